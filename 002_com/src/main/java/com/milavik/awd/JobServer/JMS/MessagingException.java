/*
 * Carries a messaging failure as a checked exception with a string error code and, when given, the
 * JMS message and NSMessage involved, so callers can report or handle the failing message. Each
 * getter returns what the constructor stored, and fields a constructor does not set stay null.
 */
package com.milavik.awd.JobServer.JMS;

import javax.jms.Message;

/**
 * General class implementation of an exception in the Message Queuing system.
 */
public class MessagingException extends Exception {

  protected Message agitatorMessage;
  protected String sErrorCode = "";
  protected NSMessage NSMsg;

  public MessagingException (String errMessage, String sErrCode) {
    super(errMessage);
    sErrorCode = sErrCode;
    agitatorMessage = null;
  }

  public MessagingException (String errMessage, Message message, String sErrCode) {
    super(errMessage);
    sErrorCode = sErrCode;
    agitatorMessage = message;
  }
  public MessagingException (String errMessage, Message message, String sErrCode, NSMessage nsMsg) {
    super(errMessage);
    sErrorCode = sErrCode;
    agitatorMessage = message;
    NSMsg = nsMsg;
  }

  public Message getAgitatorMsg() {
    return agitatorMessage;
  }
  public String getErrorCode() {
    return sErrorCode;
  }
  public NSMessage getNSMsg() {
    return NSMsg;
  }
}
