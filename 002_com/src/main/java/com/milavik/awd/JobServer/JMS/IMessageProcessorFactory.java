package com.milavik.awd.JobServer.JMS;

import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * This is a common Interface definition for creating the processors of 
 * Messages.  These Messages can either be IN bound or OUT bound 
 * All implementations of this interface will vary accordingly to the 
 * particular messaging subsystem which it will Interact with.
 *
 */
public interface IMessageProcessorFactory {

    /**
     * Reads the factory settings from the property set; call before createMessageProcessor.
     */
    public void init(wbDataset propSet) throws MessagingException;
    /**
     * The poll interval is handed to each new processor.
     */
    public IMessageProcessor createMessageProcessor(int iPollInterval) throws MessagingException;
}
