package com.milavik.awd.JobServer.JMS;

import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * Creates NSMessageProcessorGroup instances conforming to the IMessageProcessorGroup interface.
 * All initialization parameters to the created group are defined in the MessageProcessorGroupInit
 * dataset supplied to this Factory.
 * The created group is returned to the caller through the createMessageProcessorGroup method.
 */
public class MessageProcessorGroupFactory implements IMessageProcessorGroupFactory  {

  protected wbDataset factoryInit = null;
  protected wbDataset messageProcessorInit = null;
  protected int iPollInterval = 1000;

  public static String MESSAGE_PROCESSOR_GROUP_TAG = "MessageProcessorGroupInit";

  public MessageProcessorGroupFactory() {
  }

  /**
   * The interval is stored before the group dataset is checked, so a failed init still leaves the
   * new interval in place.
   */
  public void init(wbDataset initData, int iInterval) throws MessagingException {
    factoryInit = initData;
    // Only the MessageProcessorGroupInit child is passed on to groups; the rest of initData is
    // kept in factoryInit.
    messageProcessorInit = factoryInit.getDatasetByName(MESSAGE_PROCESSOR_GROUP_TAG);
    iPollInterval = iInterval;
    if (messageProcessorInit == null) {
      throw new MessagingException("Unable to find " + MESSAGE_PROCESSOR_GROUP_TAG +
                                   " dataset in NS.XML; initialisation failure",
                                   "MPConfigERR");
    }
  }

  public IMessageProcessorGroup createMessageProcessorGroup() throws MessagingException {
    // A new group is built on every call, all sharing the same init dataset and poll interval;
    // calling this before a successful init passes a null dataset.
    NSMessageProcessorGroup processorGroup = new NSMessageProcessorGroup(messageProcessorInit, iPollInterval);

    return processorGroup;
  }


}
