/*
 * init takes the property set and poll interval, then createMessageProcessorGroup builds each
 * group.
 */
package com.milavik.awd.JobServer.JMS;

import com.milavik.awd.util.whiteboard.wbDataset;

public interface IMessageProcessorGroupFactory {

    public void init(wbDataset propSet, int iPollInterval) throws MessagingException;
    public IMessageProcessorGroup createMessageProcessorGroup() throws MessagingException;
}
