package com.milavik.awd.JobServer.JMS;

import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * This is a common Interface definition for the enqueuing of 
 * Messages onto the similar outgoing message streams.  It is used
 * to facilitate sending reply NSMessage onto an outgoing queue.
 * All implementations of this interface will vary accordingly to the  
 * particular messaging subsystem which it will Interact with.
 *
 */
public interface IMessageEnqueuer {
    
    /**
     * Initialize Enqueuer from wbDataSet
     * @throws MessagingException
     */
    public void init(wbDataset propSet) throws MessagingException;
    
    /**
     * this method will enqueue the contents of the message object
     * @param theMessage - NSMessage object that has the contents 
     * of the message to be placed on the outbound message subsystem
     * @throws MessagingException
     */
    public void enqueue(NSMessage theMessage) throws MessagingException;
    
    /**
     * sets the encoding type of enqueued messages
     * @param encodeType
     */
    public void setMessageEncodingType(String encodeType);
    
    /**
     * terminate connection to messaging subsystem and close transport
     * @throws MessagingException
     */
    public void shutdown() throws MessagingException;
    
}
