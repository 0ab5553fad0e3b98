package com.milavik.awd.JobServer.JMS;

import com.milavik.awd.JobServer.JobServer;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * This is a common Interface definition for the processing of 
 * Messages.  These Messages can either be IN bound or OUT bound 
 * This is the thread class that  will take the incoming request and 
 * generate the reply or initiate an outbound message.  This class uses
 * the Run call to initiate the message processing.
 * All implementations of this interface will vary accordingly to the 
 * particular messaging subsystem which it will Interact with.
 *
 */
public interface IMessageProcessor extends Runnable {
    /**
     * This method will initialize and set up what is required to process the incomming message
     * @param propSet - this properties set should come from the NS.XML property file when it loaded 
     * at system startup,  the propSet should contain the required entries that are required to configure
     * the processor objects
     * @param iPollInterval - the poll interval of the processor's group
     * @throws MessagingException
     */
    public void init(wbDataset propSet, int iPollInterval) throws MessagingException;
    
    /**
     * this is the thread run() method
     */
    public void run();      
    
    /**
     * if the param is set to true then the Processor thread is allow to 
     * processes messages
     * If the param is set to false then the Processor thread pauses until it is
     * reset.
     * @param enable
     */
    public void enableProcessor(boolean enable);
    
    /**
     * return the total number of sucessful transactions processed
     */
    public int transactionsProcessed();
    
    /**
     * return the total number of failed transactions processed
     */
    public int transactionsFailed();
    
    /**
     * return the total processing time in milliseconds
     */
    public long totProcessTime();
    
    /**
     * processes an incoming message and returns the reply for the requestor
     * @param mreq
     * @throws MessagingException
     */
    public NSMessage processInboundMessage(NSMessage mreq) throws MessagingException;
    
    /**
     * processes an outbound message and returns the result for the requestor
     * @param mreq
     * @throws MessagingException
     */
    public NSMessage processOutboundMessage(NSMessage mreq) throws MessagingException;
    
    /**
     * processes a message that is in error
     * @param mreq
     * @throws MessagingException
     */
    public NSMessage processErrorMessage(NSMessage mreq) throws MessagingException;
    
    /**
     * builds the XML that represents the Error Response that will 
     * be returned to the requestor when the request was successfully run by NS
     * but the transmisson itself failed with an error
     * @param originalMessage the original message that will be returned and modified by error
     * @return a modified original message to return to the caller
     */
    public NSMessage buildErrorTransmissionXML(NSMessage originalMessage);
    
    /**
     * for performing any necessary translating on the inbound message. this message can 
     * either be XML or possible be any format workable to NS
     * @param theMessage
     * @return the message that has been translated
     */
    public NSMessage translateInboundMessage(NSMessage theMessage);
    
    /**
     * for performing any necessary translating on the outbound message. this message can 
     * either be XML or possible be any format workable to NS
     * @param theMessage
     * @return the message that has been translated
     */
    public NSMessage translateOutboundMessage(NSMessage theMessage);
    
    /**
     * for performing any necessary translating on the error message. this message can 
     * either be XML or possible be any format workable to NS
     * @param theMessage
     * @return the message that has been translated
     */
    public NSMessage translateErrorMessage(NSMessage theMessage);
    /**
     * Runs the job carried by the message and returns the result message; declared without a
     * checked exception, unlike the process methods.
     */
    public NSMessage RunNSJob(NSMessage theMessage);
    
    /**
     * this should clean up and close any messaging subsystems
     * @throws MessagingException
     */
    public void shutdown() throws MessagingException;
    
    /**
     * returns true once the processor is no longer waiting for any further
     * messages, so control can return to the Main Shutdown routine
     */
    public boolean isShutdownComplete();
    
    /**
     * used to set the JobServer object so the Message Processor wil 
     * not need to create it multiple times
     */
    public void setJobServer(com.milavik.awd.JobServer.JobServer jobServer);
}
