/*
 * Sends the XML content of an NSMessage to a JMS queue found through JNDI. The target is either a
 * fixed queue opened once in init or, when the configured queue name is REPLYTO, the reply-to
 * destination carried by each message. init reads and checks the settings, builds an
 * InitialContext and looks up the connection factory; for a fixed queue it also opens the shared
 * connection, transacted session and sender that enqueue reuses. enqueue turns the message into
 * text, buildMessage wraps it as a TextMessage or BytesMessage, a correlation ID is set, and the
 * send is committed. init must run before enqueue or shutdown, and shutdown closes the shared
 * connection.
 */
package com.milavik.awd.JobServer.JMS;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

public class JNDINetServerMsgEnqueuer implements IMessageEnqueuer
{

	public JNDINetServerMsgEnqueuer()
	{
	}

		
	/**
	 * Reads the settings into fields, then sets up JNDI and JMS. A missing or empty required value
	 * throws MessagingException with code MPConfigERR before any JNDI work; any failure during the
	 * lookups or JMS setup is rethrown with code MPInitJMSErr and the original message text.
	 */
	public void init(wbDataset initData) throws MessagingException
	{
		if (initTrace.isOn(TraceFlag.DEBUG))
			log.debug("\tInitialising JMSNetServerResponseErrorMsgEnqueuer");
	
		Queue enQueue = null;
		
		// The queue name, context factory class, provider URL and connection factory name are all
		// required; each is rejected below if null or empty.
		queueName = initData.get(QUEUE_NAME_TAG); 
		initCtxFactoryValue = initData.get(INITIAL_CONTEXT_FACTORY_VALUE_TAG);
		JNDIProviderURL = initData.get(JNDI_PROVIDER_URL_TAG);
		JNIDFactoryName = initData.get(JNDI_FACTORY_NAME_TAG);
		
		
		if (queueName == null || queueName.length()==0)
			throw new MessagingException("Missing " + QUEUE_NAME_TAG + 
			                             " property tag in NS.XML, unable to initialise queue connection",
			                             "MPConfigERR");
			                             
			                             
			
		if (initCtxFactoryValue == null || initCtxFactoryValue.length() == 0)
			throw new MessagingException("Missing " + INITIAL_CONTEXT_FACTORY_VALUE_TAG + 
			                             " property tag in NS.XML, unable to initialise queue connection",
			                             "MPConfigERR");

		if (JNDIProviderURL == null || JNDIProviderURL.length() == 0)
			throw new MessagingException("Missing " + JNDI_PROVIDER_URL_TAG + 
			                             " property tag in NS.XML, unable to initialise queue connection",
			                             "MPConfigERR");
			                             
		if (JNIDFactoryName == null || JNIDFactoryName.length() == 0)
			throw new MessagingException("Missing " + JNDI_FACTORY_NAME_TAG + 
		                                 " property tag in NS.XML, unable to initialise queue connection",
		                                 "MPConfigERR");

		// Keep the UTF-8 default when no encoding is configured
		String encodingType = initData.get(MESSAGE_ENCODING_TYPE_TAG);
		// Encoding is optional and only takes effect for BYTE messages; an unknown encoding name
		// is not detected here but fails later in buildMessage.
		if (encodingType != null && encodingType.length() != 0)
			msgEncodingType = encodingType;
		
		msgType = initData.get(MESSAGE_TYPE_TAG);

		// Message type is optional and falls back to TEXT.
		if ((msgType == null || msgType.length() == 0))
		{
			if (initTrace.isOn(TraceFlag.DEBUG))
				log.debug("\tMissing optional " + MESSAGE_TYPE_TAG + " property tag in NS.XML, " +
			          "defaulting to TEXT");

			msgType = "TEXT";
		}
		else
		{
			// The comparison ignores case, so "byte" is kept as given and still selects bytes in
			// buildMessage; any other value, for example "XML", is replaced with TEXT.
			if (msgType.compareToIgnoreCase("TEXT")!=0 && msgType.compareToIgnoreCase("BYTE")!=0)
			{
				log.debug("\t" + MESSAGE_TYPE_TAG + " property tag in NS.XML must be set to either BYTE or TEXT, defaulting to TEXT");
				msgType = "TEXT";
			}
		}
		
		try
		{
			if (initTrace.isOn(TraceFlag.DEBUG))
				log.debug("\tLooking Up a ConnectionFactory Object for enqueuer");

			// create the environment
			Hashtable env = new Hashtable();
            // populate the naming environment
            // the class name of the InitialContextFactory implementation
            // class
            // is used for the value of the property
                
			if (initTrace.isOn(TraceFlag.DEBUG))
				log.debug("\tSetting java.naming.factory.initial to " + initCtxFactoryValue);
	
			// Standard JNDI environment keys: the provider's InitialContextFactory class and the
			// naming service URL.
			env.put(Context.INITIAL_CONTEXT_FACTORY, initCtxFactoryValue);
	
			if (initTrace.isOn(TraceFlag.DEBUG))
				log.debug("\tSetting java.naming.provider.url to " + JNDIProviderURL);
	
			env.put(Context.PROVIDER_URL, JNDIProviderURL);
	
			if (initTrace.isOn(TraceFlag.DEBUG))
				log.debug("\tCreating initial directory context");
	
			// The context is kept in a field; the fixed queue is looked up through it below.
			ctx = new InitialContext(env);
		

			if (initTrace.isOn(TraceFlag.DEBUG))
				log.debug("\tInitialising QueueConnectionFactory");

			// Lookup connection factory
			if (initTrace.isOn(TraceFlag.DEBUG))
				log.debug("\tLooking up " + JNIDFactoryName);

			// The factory is kept even for REPLYTO, because enqueue creates a fresh connection
			// from it for every reply.
			queueConnectionFactory = (QueueConnectionFactory)ctx.lookup(JNIDFactoryName);

			if (initTrace.isOn(TraceFlag.DEBUG))
				log.debug("\tQueueConnectionFactory retrieved.");

			// With REPLYTO no connection, session or sender is created here, so those fields stay
			// null.
			if (queueName.equalsIgnoreCase("REPLYTO") == false)
			{

				if (initTrace.isOn(TraceFlag.DEBUG))
					log.debug("\tCreating the Queue Connection");

				// Create queue connection
				queueConnection = queueConnectionFactory.createQueueConnection();
				queueConnection.start();
				
				if (initTrace.isOn(TraceFlag.DEBUG))
					log.debug("\tCreating a queue session");
				
				// A transacted session: sends are not delivered until commit is called, which is
				// why enqueue commits after each send. For transacted sessions JMS ignores the
				// acknowledge mode, so 0 has no effect.
				queueSession = queueConnection.createQueueSession(true, 0);

				log.debug("\tSetting Queue to '" + queueName + "'");

				// Lookup the queue
				enQueue = (Queue)ctx.lookup(queueName);

				if (initTrace.isOn(TraceFlag.DEBUG))
					log.debug("\tInstantiating the Queue Receiver");

				// Create the queue sender
				queueSender = queueSession.createSender(enQueue);
				
				if (initTrace.isOn(TraceFlag.DEBUG))
					log.debug("\tJMS connection created");
			
			}
		}
		catch(Exception e)
		{
			throw new MessagingException("Queue Initialization Failure: " + e.getMessage(),
		                             "MPInitJMSErr");

		}
	
	}//init()






	/**
	   Send a message to the JMS Queue using either the ReplyTo property supplied with the message of the 
	   Default queue if not supplied.
	   @param	message					  The message to send
	   @exception	MessagingException   If problems are encountered when communicating with the message queue
	*/
	public void enqueue(NSMessage message) throws MessagingException
	{
		// msg stays null until buildMessage returns; the JMSException handler below reads it.
		Message msg = null;
		String  messageXMLstr;
		Destination replyTo = message.getReplyTo();

		if (trace.isOn(TraceFlag.DEBUG))
			log.debug("Entry: enqueue, for message " + message.getInMsgID());
	
		// The prepared XML string is preferred; otherwise the working transaction is serialised
		// with xmlDoc(true). If neither exists, MPGenErr is thrown before any JMS work.
		if (message.getXMLMessage() == null)
		{
			if (message.getWorkingTrans()!=null)
			{
				messageXMLstr = message.getWorkingTrans().xmlDoc(true);
			}
			else
			{
				throw new MessagingException("Unexpected null found attempting to extract Message detail from NSMessage",
				                             "MPGenErr");
			}
		}
		else
		{
			messageXMLstr = message.getXMLMessage();
		}

		if (trace.isOn(TraceFlag.DEBUG))
		{
			log.debug("Response=" + messageXMLstr);
		}

		try
		{
			// Both conditions are needed for the reply path: a message with no reply-to goes down
			// the default path even when the queue name is REPLYTO.
			if (replyTo!=null && queueName.equalsIgnoreCase("REPLYTO"))
			{
				if (trace.isOn(TraceFlag.DEBUG))
				{
					log.debug("Creating ReplyTo Queue Connection to " + replyTo);
				}

				// Each reply opens its own connection and session. The finally block closes the
				// connection whether or not the send or commit succeeds.
				QueueConnection  replyToQueueConnection = queueConnectionFactory.createQueueConnection();
				try
				{
				replyToQueueConnection.start();
				
				if (trace.isOn(TraceFlag.DEBUG))
					log.debug("Creating a queue session");
				
				QueueSession replyToQueueSession = replyToQueueConnection.createQueueSession(true, 0);

				msg = buildMessage(msgType,
				                   replyTo,
				                   messageXMLstr,
				                   replyToQueueSession);

				// The inbound correlation ID is reused when it has non-blank text; otherwise the
				// inbound message ID becomes the correlation ID. For example, a correlation ID of
				// "  " trims to empty, so the message ID is used.
				if (message.getInCorrID()!=null && message.getInCorrID().trim().length()!=0)
				{
					msg.setJMSCorrelationID(message.getInCorrID());
				}
				else
				{
					msg.setJMSCorrelationID(message.getInMsgID());
				}

				msg.setJMSReplyTo(replyTo);

				if (trace.isOn(TraceFlag.DEBUG))
					log.debug("Setting Queue to '" + replyTo + "'");

				// A reply-to destination that is not a Queue raises ClassCastException here, which
				// the generic catch at the end logs rather than rethrows.
				Queue replyToEnQueue = (Queue)replyTo;

				if (trace.isOn(TraceFlag.DEBUG))
					log.debug("Instantiating the Queue Receiver");

				// Create the reply-to queue sender
				QueueSender replyToQueueSender = replyToQueueSession.createSender(replyToEnQueue);

				replyToQueueSender.send(msg);

				// Commit is what actually delivers the message from this transacted session.
				replyToQueueSession.commit();

				replyToQueueConnection.stop();
				}
				finally
				{
					replyToQueueConnection.close();
				}

				if (trace.isOn(TraceFlag.DEBUG))
					log.debug(msgType + " message created and sent");
			
			}
			else 
			{
				// Default path: reuses the session and sender opened in init, so replyTo is not
				// applied to the outgoing message here.
				msg = buildMessage(msgType, replyTo, messageXMLstr, queueSession);

				if (message.getInCorrID()!=null && message.getInCorrID().trim().length()!=0)
				{
					msg.setJMSCorrelationID(message.getInCorrID());
				}
				else
				{
					msg.setJMSCorrelationID(message.getInMsgID());
				}

				if (message.getInMsgID()!=null)
				{
					msg.setJMSMessageID(message.getInMsgID());
				}

				queueSender.send(msg);

				if (trace.isOn(TraceFlag.DEBUG))
					log.debug(msgType + " message created and sent");

				// The commit comes after the send; a JMSException from either goes to the handler
				// below.
				queueSession.commit();
			}

		}

		catch(JMSException jmsExcept)
		{
			// The header dump is built only under debug trace. Its own failures are swallowed so
			// they cannot replace the original JMSException.
			if (trace.isOn(TraceFlag.DEBUG))
			{
				try
				{
					log.debug("Enqueue of message failed! Message properties used were:\n");
					StringBuffer buf = new StringBuffer();
					buf.append("javax.jms.Message Properties:\n");
					buf.append("JMSCorrelationID="+msg.getJMSCorrelationID()).append("\n");
					buf.append("JMSRedelivered="+msg.getJMSRedelivered()).append("\n");
					buf.append("JMSDeliveryMode="+msg.getJMSDeliveryMode()).append("\n");
					buf.append("JMSDestination="+msg.getJMSDestination()).append("\n");
					buf.append("JMSExpiration="+msg.getJMSExpiration()).append("\n");
					buf.append("JMSMessageID="+msg.getJMSMessageID()).append("\n");
					buf.append("JMSPriority="+msg.getJMSPriority()).append("\n");
					buf.append("JMSReplyTo="+msg.getJMSReplyTo()).append("\n");
					buf.append("JMSTimestamp="+msg.getJMSTimestamp()).append("\n");
					buf.append("JMSType="+msg.getJMSType()).append("\n\n");
					String fileText = buf.toString() + message;
					log.debug(fileText);
				}
				catch(Exception e)
				{
				}
			}


			// The rethrown error carries the built JMS message and the original NSMessage so
			// callers can inspect both.
			throw new MessagingException("Error enqueueing message:" + jmsExcept.getMessage(),
			                             msg, 
			                             "MPjmsSendERR", 
			                             message);

		}
		catch (Exception ex)
		{
			// Any non-JMSException failure is only logged, and enqueue then returns normally.
			log.log(ex, "JNDINetServerMsgEnqueuer::enqueue");
		}

		if (trace.isOn(TraceFlag.DEBUG))
			log.debug("enqueue finished execution");

	}//enqueue


	/**
	 * Creates the message from the given session, so it belongs to whichever session will send it.
	 * The replyTo argument is not used here.
	 */
	public javax.jms.Message buildMessage(String sMessageType, Destination replyTo, String messageXMLstr, QueueSession localQueueSession) throws MessagingException
	{
		BytesMessage bytesMsg = null;
		TextMessage textMessage = null;
		Message msg = null;

		try
		{
			byte[] byteBuff;

			// BYTE, in any case, encodes the text with msgEncodingType and writes all of it. Any
			// other type, including TEXT, yields a TextMessage.
			if (sMessageType.compareToIgnoreCase("BYTE")==0)
			{
				try
				{
					// An unsupported encoding name becomes MessagingException with code
					// MPEncodingErr.
					byteBuff = messageXMLstr.getBytes(msgEncodingType);
				}
				catch(UnsupportedEncodingException encodingExcept)
				{
					throw new MessagingException("Error encoding building transmission message in " + msgEncodingType + 
					 					     ": "+encodingExcept.getMessage(),
					 					     "MPEncodingErr");
				}

				bytesMsg = localQueueSession.createBytesMessage();
				bytesMsg.writeBytes(byteBuff, 0, byteBuff.length);
				msg = bytesMsg;
			}
			else
			{
				
				textMessage = localQueueSession.createTextMessage();
				textMessage.setText(messageXMLstr);
				msg = textMessage;
			}
			

		}//try
		catch(JMSException jmsExcept)
		{
			// JMS failures while creating or filling the message are reported with the same
			// MPjmsSendERR code used for send failures.
			throw new MessagingException("Error encountered while building the JMS message:" + 
			                             jmsExcept.getMessage(),
			                             "MPjmsSendERR");
		}

		return msg;

	}//buildMessage




	/**
	   Set the Message encoding type to be used. If not set, UTF-8 is used.
	   @param	encodeType   The string to set the message encoding type to
	*/
	public void setMessageEncodingType(String encodeType)
	{
		// An empty string resets the encoding to UTF-8. The argument must not be null, since
		// length() is called on it directly.
		if (encodeType.length()==0)
		{

			if (trace.isOn(TraceFlag.DEBUG))
				log.debug("Message encoding type supplied as blank, defaulting to UTF-8.");

			msgEncodingType = "UTF-8";
			return;
		}

		if (trace.isOn(TraceFlag.DEBUG))
			log.debug("Setting Message encoding type to " + encodeType);

		msgEncodingType = encodeType;

	}//setMessageEncodingType



	/**
	   Shut down the message enqueuer object, release any resources
	   @exception	MessagingException   If problems are encountered
	*/
	public void shutdown() throws MessagingException
	{

		try
		{
			// Stops and closes only the shared connection from init; reply connections are already
			// closed in enqueue. Any failure is rethrown with code MPShutdown.
			queueConnection.stop();
			queueConnection.close();
		}
		catch(Exception e)
		{
			throw new MessagingException(e.getMessage() +
			                             "Shutting down Message Enqueuer ",
			                             "MPShutdown");
		}

	}//shutdown()


	/**
	 * Names of the configuration entries read from the init dataset.
	 */
	protected String QUEUE_NAME_TAG = "QueueName";
	protected String JNDI_PROVIDER_URL_TAG = "JNDIProviderURL";
	protected String INITIAL_CONTEXT_FACTORY_VALUE_TAG = "InitialContextFactory";
	protected String JNDI_FACTORY_NAME_TAG = "JNDIFactoryName";
	protected String MESSAGE_ENCODING_TYPE_TAG = "MessageEncoding";
	protected String MESSAGE_TYPE_TAG = "MessageType";

	protected String queueName = null;
	protected String JNDIProviderURL = null;
	protected String initCtxFactoryValue = null;
	protected String JNIDFactoryName = null;
	/**
	 * UTF-8 and TEXT are the defaults used when init finds no value.
	 */
	protected String msgEncodingType = "UTF-8";
	protected String msgType = "TEXT";

	/**
	 * JNDI and JMS objects created by init and shared by every enqueue call on the default path.
	 */
	protected Context ctx = null;
	protected QueueConnectionFactory queueConnectionFactory = null;
	protected QueueSession queueSession = null;
	protected QueueConnection queueConnection = null;
	protected QueueSender queueSender = null;
	protected javax.jms.Message currentMessage = null;

	/**
	 * initTrace gates the logging during init; trace gates the logging in the other methods.
	 */
	protected TraceFlag initTrace = Core.initTrace;
	protected TraceFlag trace = Core.trace;
	

}//class
