package com.milavik.awd.JobServer.JMS;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * Instantiates an object of a class implementing the Message Processor interface.
 * The message processor implementation class used is defined in the MessageProcessorClass tag of the
 * configuration supplied to init.  All additional initialization parameters to the instantiated class are
 * defined in the MessageProcessorInit dataset supplied to this Factory.  The instantiated class is returned
 * to the caller through the createMessageProcessor method.
 */
public class MessageProcessorFactory implements IMessageProcessorFactory  {

  protected String messageProcessorClassName = "";
  protected String MESSAGE_PROCESSOR_INIT_TAG = "MessageProcessorInit";
  protected String MESSAGE_PROCESSOR_CLASS_TAG = "MessageProcessorClass";

  protected wbDataset factoryConfiguration = null;

  public MessageProcessorFactory() {
  }

  /**
   * init
   * Initializes the class containing the configuration information to pass to the generated Message Processors.
   * @param initData Class initialisation whiteboard DataSet.
   * @throws MessagingException if the message processor class tag is missing or empty
   */
  public void init(wbDataset initData) throws MessagingException {
    // A missing tag and an empty value are rejected alike, so a blank MessageProcessorClass entry
    // fails here rather than at class loading.
    messageProcessorClassName = initData.get(MESSAGE_PROCESSOR_CLASS_TAG);
    if (messageProcessorClassName == null || messageProcessorClassName.length() == 0) {
      throw new MessagingException("\tMissing the " + MESSAGE_PROCESSOR_CLASS_TAG +
                                   " class property tag in NS.XML", "MPConfigERR");
    }
    else {
      // The whole init dataset is kept, not just the class name, because createMessageProcessor
      // later pulls the MessageProcessorInit child from it.
      factoryConfiguration = initData;
    }
  }

  /**
   * createMessageProcessor
   * Instantiate a class conforming to the IMessageProcessor interface to handle a message off the messaging bus
   * and the required initialization.
   * @return the instantiated class as an IMessageProcessor interface object.
   * @throws MessagingException if the configuration is missing or the class cannot be created
   */
  public IMessageProcessor createMessageProcessor(int iInterval) throws MessagingException {

    IMessageProcessor processor = null;
    wbDataset configuration = null;

    // Throws a NullPointerException if init was never called or failed, since factoryConfiguration
    // stays null in that case.
    configuration = factoryConfiguration.getDatasetByName(MESSAGE_PROCESSOR_INIT_TAG);
    if (configuration != null) {
      // Repeats the check made in init so a processor is never created from a blank class name,
      // even if the field was changed after init.
      if (messageProcessorClassName != null && messageProcessorClassName.length() > 0) {
        Class messageProcessorClass = null;
        try {
          if (Core.initTrace.isOn(TraceFlag.DEBUG)) {
            log.debug("\tLoading Class " + messageProcessorClassName);
          }
          // The class is loaded by name through the default class loader, so it must be on this
          // class's classpath and have a public no-argument constructor.
          messageProcessorClass = Class.forName(messageProcessorClassName);
          processor = (IMessageProcessor)messageProcessorClass.newInstance();
          // Each created processor receives the same MessageProcessorInit dataset and the caller's
          // interval; init failures reach the caller unchanged.
          processor.init(factoryConfiguration.getDatasetByName(MESSAGE_PROCESSOR_INIT_TAG), iInterval);
        }
        catch (MessagingException me) {
          // Rethrown as is so the processor's own error code is kept instead of being replaced by
          // MPInitERR.
          throw me;
        }
        catch (ClassNotFoundException cnfm)  {
          throw new MessagingException("Class not found trying to load Message Processor " + cnfm.getMessage(),
                                       "MPInitERR");
        }
        catch (IllegalAccessException iae) {
           throw new MessagingException("IllegalAccessException raised creating Message Processor  " + iae.getMessage(),
                                      "MPInitERR");
        }
        catch (InstantiationException ie) {
           throw new MessagingException("InstantiationException creating eMessage Processor  " + ie.getMessage(),
                                       "MPInitERR");
        }
      }
      else {
        processor = null;
        throw new MessagingException("Unable to initialize MessageProcessor class, " + MESSAGE_PROCESSOR_CLASS_TAG +
                                     " tag missing or invalid in NS.XML",
                                     "MPConfigERR");
      }
    }
    else {
      throw new MessagingException("Unable to initialize MessageProcessorFactory, " +MESSAGE_PROCESSOR_INIT_TAG +
                                   " dataset missing in NS.XML",
                                   "MPConfigERR");
    }
    return processor;
  }
}
