package com.milavik.awd.JobServer.JMS;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.Hashtable;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * This is a JNDI message dequer which will connect to give queue connection infomation
 * from the NS.XML property file.
 * the required properties are as follows
 *  <property value="NSQ.REQUESTS" name="QueueName"/>
 * <property value="t3://jms.example:7001" name="JNDIProviderURL"/>
 * <property value="weblogic.jndi.WLInitialContextFactory" name="InitialContextFactory"/>
 * <property value="weblogic.jms.ConnectionFactory" name="JNDIFactoryName"/>
 * This class will extract the Messages and determine if it is of TEXT or BLobType 
 * and ecapsulates it into a NSMessage to ensure transation integrity a 
 * commit is preformed on transaction sucessfull or else for unsucessful they 
 * are rollbacked to ensure that no Messages are lost
 *
 */
public class JNDINetServerMsgDequeuer implements IMessageDequeuer {


    /**
     * this method will initialise the Message dequeuer and create 
     * a QueueConnection from the settings in the supplied property set
     * @throws MessagingException
     */
    public void init(wbDataset p) throws MessagingException
    {  
        // Both are only needed during init; the connection, session and receiver kept in fields
        // are what later calls use.
        QueueConnectionFactory factory  = null;
        Queue dequeue = null;

        if (initTrace.isOn(TraceFlag.DEBUG))
            log.debug("\tInitialising JMSNetServerMsgDequeuer");

        // Cleared on each init so markComplete does nothing until a message is actually dequeued.
        bTransactionInProgress = false;
        queueName = p.get(QUEUE_NAME_TAG);
        initCtxFactoryValue = p.get(INITIAL_CONTEXT_FACTORY_VALUE_TAG);
        JNDIProviderURL = p.get(JNDI_PROVIDER_URL_TAG);
        JNIDFactoryName = p.get(JNDI_FACTORY_NAME_TAG);

        if (queueName == null || queueName.length() == 0)
        {
          throw new MessagingException("Missing " + QUEUE_NAME_TAG + " property tag in NS.XML, unable to initialise queue connection", "MPConfigERR");
        }

        if (initCtxFactoryValue == null || initCtxFactoryValue.length() == 0)
        {
          throw new MessagingException("Missing " + INITIAL_CONTEXT_FACTORY_VALUE_TAG + " property tag in NS.XML, unable to initialise queue connection",  "MPConfigERR");
        }

        if (JNDIProviderURL == null || JNDIProviderURL.length() == 0)
        {
          throw new MessagingException("Missing " + JNDI_PROVIDER_URL_TAG + " property tag in NS.XML, unable to initialise queue connection",  "MPConfigERR");
        }

        if (JNIDFactoryName == null || JNIDFactoryName.length() == 0)
        {
          throw new MessagingException("Missing " + JNDI_FACTORY_NAME_TAG + " property tag in NS.XML, unable to initialise queue connection",  "MPConfigERR");
        }

        msgEncodingType = p.get(MESSAGE_ENCODING_TYPE_TAG);
        resubmitThreshold = p.get(RESUBMIT_THRESHOLD_TAG);

        if (msgEncodingType == null || msgEncodingType.length() == 0)
        {
            if (initTrace.isOn(TraceFlag.DEBUG))
              log.debug("\tMissing optional " + MESSAGE_ENCODING_TYPE_TAG + " property tag in NS.XML, defaulting to UTF-8");
            // default to UTF-8
            msgEncodingType = "UTF-8";
        }

        // Resubmit threshold is optional
        if(resubmitThreshold == null || resubmitThreshold.length() == 0)
        {
            if (initTrace.isOn(TraceFlag.DEBUG))
                log.debug("\tMissing optional " + RESUBMIT_THRESHOLD_TAG + " property tag in NS.XML, continuing");
            // A threshold of 1 means a message is never rolled back for retry, because the first
            // delivery count is already 1.
            iResubmitThreshold = 1;
        }
        else
        {
            try
            {
               iResubmitThreshold = Integer.parseInt(resubmitThreshold); 
               // Zero or negative values are raised to 1, giving the same no-retry behaviour.
               if (iResubmitThreshold < 1) iResubmitThreshold = 1;
            }
            catch (NumberFormatException nfExcept)
            {
                log.debug("\tOptional tag: " + RESUBMIT_THRESHOLD_TAG +
                " in NS.XML should have a numeric integer value, this is not the case so will default to 1, continuing");
                iResubmitThreshold = 1;
            }
        }

        try
        {
            if (initTrace.isOn(TraceFlag.DEBUG))
                log.debug("\tInitialising QueueConnectionFactory");

            if (initTrace.isOn(TraceFlag.DEBUG))
                log.debug("\tLooking up a ConnectionFactory Object");

            //=== set up the JNDI environment
            Hashtable env = new Hashtable();

            if (initTrace.isOn(TraceFlag.DEBUG))
              log.debug("\tSetting java.naming.factory.initial to " + initCtxFactoryValue);             
            env.put(Context.INITIAL_CONTEXT_FACTORY, initCtxFactoryValue);

            if (initTrace.isOn(TraceFlag.DEBUG))
              log.debug("\tSetting java.naming.provider.url to " + JNDIProviderURL);
            env.put(Context.PROVIDER_URL, JNDIProviderURL);

            if (initTrace.isOn(TraceFlag.DEBUG))
                log.debug("\tCreating initial directory context");             
            ctx = new InitialContext(env);

            log.debug("\tLooking up " + JNIDFactoryName); 
            factory = (QueueConnectionFactory)ctx.lookup(JNIDFactoryName);

            if (initTrace.isOn(TraceFlag.DEBUG))
                log.debug("\tCreating the Queue Connection");

            queueConnection = factory.createQueueConnection();         

            /* Since we're initializing the provider, automatically start up
             * the connection.  Otherwise, we'd have to call .start() on the
             * QueueConnection before a message is received.
             */         

            queueConnection.start();

            if (initTrace.isOn(TraceFlag.DEBUG))
                 log.debug("\tCreating a queue session");
            // Transacted session: received messages stay on the queue until markComplete commits;
            // a rollback makes them available again. The acknowledge mode is ignored for
            // transacted sessions.
            queueSession = queueConnection.createQueueSession(true, 0);

            log.debug("\tSetting Queue to '" + queueName + "'");
            dequeue = (Queue)ctx.lookup(queueName);

            if (initTrace.isOn(TraceFlag.DEBUG))
              log.debug("\tInstantiating the Queue Receiver");			

            queueReceiver = queueSession.createReceiver(dequeue);
            
            if (initTrace.isOn(TraceFlag.DEBUG))
              log.debug("\tJMS connection created");
        }
        catch (Exception e )
        {
          log.log(e, "JNDINetServerMsgDequeuer::dequeue");        
          // Any lookup or connection failure becomes a single MPInitJMSErr after the cause is
          // logged.
          throw new MessagingException("Queue Initialization Failure: " + e.getMessage(), "MPInitJMSErr");
        }  
    }

    /**
     * Gets a NSMessage and if type message is different from TEXT
     * then the contents of the message will placed in a byteArray 
     * @throws MessagingException
     */
    public NSMessage dequeue(int timeOut)  throws MessagingException 
    {
        Message theMessage = null;
        byte[] bInboundMsg = null;
        BytesMessage bMess = null;
        NSMessage retMsg = null;
        Properties messageProperties = new Properties();
        // Reset before the receive so a failed or empty poll leaves no earlier message attached to
        // a later exception or commit.
        currentMessage = null;

        iRedeliveryCount = 0;
        // The receive timeout doubles as the pause markComplete takes after a rollback.
        iPollInterval = timeOut;

        try
        { 
            String sReceiveType = "";
            // Blocks up to timeOut milliseconds; a null result means nothing was pending.
            theMessage = queueReceiver.receive(timeOut);
            if(theMessage == null)
            {
                sReceiveType = " No pending message found.";
                // Zero marks that no message was taken on this poll.
                lTimeDequeued = 0;
            }
            else
            {
                sReceiveType = " Message " + theMessage.getJMSMessageID() + " found, now processing this message.";
                lTimeDequeued = System.currentTimeMillis();
            }
            if (trace.isOn(TraceFlag.DEBUG))
                log.debug("Polling " + queueReceiver.getQueue().getQueueName() +
                    sReceiveType);            
        }
        catch (javax.jms.JMSException e )
        {
            // A receive failure closes the connection, so init must be run again before the next
            // dequeue.
            this.shutdown();

            throw new MessagingException("JMS Error occured reading a message: " + e, "MPReadJMSErr");
        }

        if(theMessage == null) return null;
        // From here a transaction is open and markComplete must be called to commit or roll it
        // back.
        bTransactionInProgress = true;
        currentMessage = theMessage;   

        try
        {
            // JMSXDeliveryCount is optional for providers; when it is missing the redelivered flag
            // is the fallback, and a redelivered message is given 9999 so any threshold check
            // treats it as over the limit.
            iRedeliveryCount = theMessage.getIntProperty ("JMSXDeliveryCount");        
        }
        catch (javax.jms.JMSException jmsExcept)
        {
            try
            {
               if(theMessage.getJMSRedelivered())
               {
                    // set to a large number
                    iRedeliveryCount = 9999;
               } 
            }
            catch (javax.jms.JMSException embedExcept)
            {
                throw new MessagingException(
                "Error extracting message header:" + embedExcept.getMessage(), "MPReadJMSErr");
            }
        }
        catch (Exception ex)
        {
            try
            {
               if(theMessage.getJMSRedelivered())
               {
                    // set to a large number
                    iRedeliveryCount = 9999;
               } 
            }
            catch (javax.jms.JMSException embedExcept)
            {
                throw new MessagingException(
                "Error extracting message header:" + embedExcept.getMessage(), "MPReadJMSErr");
            }
        }

        // Only logged when the message has been delivered more than once.
        if(iRedeliveryCount > 1)
        {
            if (trace.isOn(TraceFlag.DEBUG))
                log.debug("Message submit count=" + Integer.toString(iRedeliveryCount));
        }

        // The first submission will not be flagged as a redelivery, if
        // the redelivery flag is not set then this message is the 1st submission
        if(iRedeliveryCount == 0)
        {
            // Without a delivery count or redelivered flag this is the first attempt, counted as 1
            // so the comparison with the threshold starts at one.
            iRedeliveryCount = 1;
        }

        // setup mock properties to hold submission count and pass it to statistics
        messageProperties.setProperty("submitCount", Integer.toString(iRedeliveryCount));

        // get the message
        if (theMessage instanceof BytesMessage) 
        {
            // measure the message by reading it in segments of this size
             int iSegmentSize = 1000;
             // First pass only measures the body: reading stops at the first short segment. For
             // example, a 2,500-byte body reads 1000, 1000, 500, giving 2500.
             byte[] bTempInboundMsg = new byte[iSegmentSize];
             int lMsgSize = 0;
             int iCurReadSize = iSegmentSize;

             try
             {
                  bMess = (BytesMessage) theMessage;
                  bMess.reset();
                  while (iCurReadSize == iSegmentSize)
                  {
                      iCurReadSize = bMess.readBytes(bTempInboundMsg, iSegmentSize);
                      // readBytes returns -1 once the end of the message is reached
                      if (iCurReadSize > 0)
                          lMsgSize = lMsgSize + iCurReadSize;
                  }
                  if (trace.isOn(TraceFlag.DEBUG))
                      log.debug("Message of length " + lMsgSize + " extracted");

                  // re-read the whole message into a buffer of the measured size
                 if (lMsgSize > 0)
                 {             
                     // reset rewinds the body to the start so the second pass reads it into a
                     // buffer of exactly the measured size.
                     bMess.reset();
                     bInboundMsg = new byte[lMsgSize];
                     bMess.readBytes(bInboundMsg, lMsgSize);
                 } 
                 // null is passed where the message attachments would exist.
                 retMsg = new NSMessage(messageProperties, null, bInboundMsg, null);
                 // assign message attributes to retMsg
                 retMsg.setInMsgID(theMessage.getJMSMessageID());
                 retMsg.setInCorrID(theMessage.getJMSCorrelationID());
                 retMsg.setReplyTo(theMessage.getJMSReplyTo());

                 if (trace.isOn(TraceFlag.DEBUG)) 
                     log.debug("message read |id:" + theMessage.getJMSMessageID());
                 // Byte bodies carry no charset, so the configured encoding travels with the
                 // message for whoever decodes it.
                 retMsg.addProperty("Encoding", msgEncodingType);
                 return retMsg;
             }
             catch (java.lang.Throwable t)
             {
                 throw new MessagingException(
                 "General exception caught extracting message contents: " + t.toString(), currentMessage, "MPGenErr");
             }
        } 
        else if (theMessage instanceof TextMessage) 
        {
            try
            {
                if (trace.isOn(TraceFlag.DEBUG))
                    log.debug("Message is instanceof of text get it");
                String bInText = ((TextMessage)theMessage).getText();

                if (trace.isOn(TraceFlag.DEBUG))
                    log.debug("Request=" + bInText);
                // getText may return null for an empty text message, in which case trim throws and
                // the failure is reported as MPGenErr.
                bInText = bInText.trim();

                // null is passed where the message attachments would exist.
                retMsg = new NSMessage(messageProperties, bInText, null, null);
                // now assign message id and correl to retMsg
                retMsg.setInMsgID(theMessage.getJMSMessageID());
                retMsg.setInCorrID(theMessage.getJMSCorrelationID());
                retMsg.setReplyTo(theMessage.getJMSReplyTo());

                if (trace.isOn(TraceFlag.DEBUG)) 
                    log.debug("message reply address:" + theMessage.getJMSReplyTo());
                return retMsg;
            }
            catch (java.lang.Throwable t)
            {
              log.log(t, "JNDINetServerMsgDequeuer::dequeue");        
              throw new MessagingException(
              "General exception caught extracting message contents: " + t.toString(), currentMessage, "MPGenErr");
            }			
        }
        else
        {
          // Any other JMS message type is rejected, but the transaction is still open and must be
          // completed by markComplete.
          throw new MessagingException("Invalid Message Provided",  "MPBadMsgFormat");
        } 
    }

    public long getTimeDequeued()
    {
        return lTimeDequeued;
    }

    /**
     * get number of times current message has been retried 
     */    
    public int getDeliveryCount()
    {
        return iRedeliveryCount;
    }

    public int getDeliveryThreshold()
    {
        return iResubmitThreshold;
    }

    /**
     * Returns true when the message was committed and false when it was rolled back. For example,
     * with threshold 3 an error on delivery 2 rolls back, while an error on delivery 3 commits so
     * the message stops blocking the queue. Without an open transaction it does nothing and
     * returns true.
     */
    public boolean markComplete (boolean bDueToError)
    throws MessagingException    
    {
        // Determine if commit or rollback of messages is to be performed.
        boolean bRollback = false;

        if(bTransactionInProgress)
        {        
            //--- if this error is not permanent in nature, then we need to compare iRedeliveryCount 
            // against the threshold to determine whether we need to perform a rollback on this message or 
            // if we need to commit this message to prevent message blockages and deadlocking
            if (bDueToError)
            {        
                //--- we need to rollback this message dequeue so that it can be retried
                if (iRedeliveryCount < iResubmitThreshold) bRollback = true;
            }

            if (bRollback == false)
            {
                // commit operation so that the new message can take affect
                try
                {
                    if (trace.isOn(TraceFlag.DEBUG))    
                        log.debug("Performing commit on message.");
                    // Cleared before the commit call, so a failed commit is not attempted again by
                    // a later markComplete.
                    bTransactionInProgress = false;
                    queueSession.commit();                
                 }
                 catch (Exception e)
                 {
                     throw new MessagingException(
                     "Unable to commit message. Error: " + e.getMessage(), 
                     currentMessage, "MPCompleteJMSTrans");                    
                 }
            }else
            {
                try
                {
                    // we are not commiting the current message
                    // release transaction back to the Messageprocessor
                    log.debug(
                    "Commit due to error: Message submit count(" + iRedeliveryCount + 
                    ") less than threshold("+ iResubmitThreshold + ") so performing a rollback on message dequeue");
                    bTransactionInProgress = false;
                    queueSession.rollback();

                    //--- place a short delay so other message can be attempted -----------                
                    try
                    {
                        // bDueToError is always true on this path, so every rollback pauses for
                        // the last poll timeout before the message can be picked up again.
                        if (bDueToError) Thread.sleep(iPollInterval);
                    }
                    catch (java.lang.InterruptedException ioExcept)
                    {
                        // do nothing handle, this is very rare
                    }                
                }catch (Exception e)
                {
                    throw new MessagingException(
                    "Unable to rollback message. Error: " + e.getMessage(), currentMessage, 
                    "MPRollbackJMSTrans");                        
                }
            }
       }
       // we need to return true for commit (no error) or false for rollback message (error).
       return (bRollback == false);
    }

    public void setMessageEncodingType(String encodeType)
    {
      // A null argument throws NullPointerException here; an empty one selects UTF-8.
      if (encodeType.length() == 0)
      {
          if (trace.isOn(TraceFlag.DEBUG)) 
          {
              log.debug("Message encoding type supplied as blank, defaulting to UTF-8.");          
          }        
          msgEncodingType = "UTF-8";              
          return;
      }
      if (trace.isOn(TraceFlag.DEBUG)) 
        log.debug("Setting Message encoding type to " + encodeType);
      msgEncodingType = encodeType;
    }

    public void shutdown() 
    throws MessagingException
    {
      try
      {
         // Stopping before closing halts delivery first; either call failing is reported as
         // MPShutdown.
         queueConnection.stop();
         queueConnection.close();
      }
      catch (Exception e)
      {
          throw new MessagingException(e.getMessage() + " Error while shutting down Dequeuer ", "MPShutdown");
      }  
    }

    protected QueueSession queueSession = null;
    protected QueueConnection queueConnection = null;
    protected QueueReceiver queueReceiver = null;
    protected Message currentMessage = null;
    protected Context ctx = null;

    // Transaction completion variables
    protected int iResubmitThreshold = 1;   
    protected int iRedeliveryCount = 0;
    protected long lTimeDequeued = 0;
    /**
     * Overwritten by each dequeue call; 5000 is used only if markComplete rolls back before any
     * dequeue.
     */
    protected int iPollInterval = 5000;
    protected boolean bTransactionInProgress = false;

    // constants
    protected String QUEUE_NAME_TAG = "QueueName";
    protected String JNDI_PROVIDER_URL_TAG = "JNDIProviderURL";
    protected String INITIAL_CONTEXT_FACTORY_VALUE_TAG = "InitialContextFactory";
    protected String JNDI_FACTORY_NAME_TAG = "JNDIFactoryName";
    protected String MESSAGE_ENCODING_TYPE_TAG="MessageEncoding";
    protected String MESSAGE_TYPE_TAG="MessageType";
    protected String RESUBMIT_THRESHOLD_TAG="resubmitThreshold";
    
    // Properties
    protected String queueName = null;
    protected String JNDIProviderURL = null;
    protected String initCtxFactoryValue = null;
    protected String JNIDFactoryName = null;
    protected String msgEncodingType = "UTF-8";
    /**
     * Not read by any code in this class.
     */
    protected String msgType = "TEXT";
    protected String resubmitThreshold = "";
    protected TraceFlag initTrace = Core.initTrace;
    protected TraceFlag trace = Core.trace;   
}
