package com.milavik.awd.JobServer.JMS;

import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * The count sets how many processors the created group should hold.
 */
public interface IMessageProcessorGroupFactory {

    public void init(wbDataset propSet, int iMPCount) throws MessagingException;
    public IMessageProcessorGroup createMessageProcessorGroup() throws MessagingException;
}
