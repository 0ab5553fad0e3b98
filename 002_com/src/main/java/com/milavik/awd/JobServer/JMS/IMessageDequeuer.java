package com.milavik.awd.JobServer.JMS;

import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * This is a common Interface definition for the dequeuing of 
 * Messages from incoming messaging streams.
 * All implementations of this interface will vary accordingly to the  
 * particular messaging subsystem which it will Interact with.
 *
 */
public interface IMessageDequeuer {

    /**
     * initializes the Dequeuer from NS.XML properties
     */
    public void init(wbDataset propSet) throws MessagingException;

    /**
     * Gets a XML String and Array of Byte if type message is different from TEXT
     * @throws MessagingException
     */
    public NSMessage dequeue(int timeOut) throws MessagingException;

    /**
     * returns the time (in milliseconds) at which the message was dequeued
     */
    public long getTimeDequeued();

    /**
     * get number of times current message has been retried 
     */
    public int getDeliveryCount();

    /**
     * get max number of allowed retries before message is considered a poisonous message.
     */
    public int getDeliveryThreshold();
    
    /**
     * Determines if current message is to be commited or rolledback depending on whether the
     * message was in error during processing
     * If the error impacting flag is set to true, then comparison to the number of retries 
     * versus the resubmit threshold will determine whether the message is to be commited immediately
     * or whether the message is to be rolled back and retried again
     * 
     * @param bErrorImpacting set to true if the error state might have had a temporary impact on processing
     * If the error state is known to be definitive and permanent, then set to false.
     * A definitive permanent error would indicate that the message is definately poisonous or unrecoverable.
     * 
     * @throws MessagingException
     */
    public boolean markComplete (boolean bErrorImpacting) throws MessagingException;

    /**
     * This call allows MessageProcessor to direct the Dequeuer to set the encoding type of dequeued messages
     */
    public void setMessageEncodingType(String encodeType);

    /**
     * close queue message connection
     * @throws MessagingException
     */
    public void shutdown() throws MessagingException ;
}
