/*
 * Holds one message moving over the messaging bus: string properties in a Hashtable, XML text,
 * binary content, the original and working transaction datasets, the incoming message and
 * correlation IDs, and the reply destination. Fields are filled through the setters or the
 * four-argument constructor. toString dumps the IDs, the properties and the working transaction as
 * text for logging.
 */
package com.milavik.awd.JobServer.JMS;

import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.Destination;

/**
 * Message objects containing the message properties, message text, binary content, transactions and message identity
 * that were associated with a message passing over the messaging bus.
 */
public class NSMessage {

  protected Hashtable messageProperties = null;
  protected String xmlMessage = null;
  protected wbDataset wbOrigTrans = null;
  protected wbDataset wbWorkingTrans = null;
  protected String inMessageID = null;
  protected Destination msgReplyTo = null;
  protected byte[] binary = null;
  protected String inCorrelationID = null;

  /**
   * The constructor should always be used in conjunction with the setters and getters rather than just as a raw object allocation
   */
  public NSMessage() {
    // The empty property table lets addProperty and setProperty be called straight away; the
    // four-argument constructor instead keeps the caller's table, so both sides see later changes.
    messageProperties = new Hashtable();
    xmlMessage = null;
    binary = null;
    wbOrigTrans = null;
  }


  public NSMessage(Hashtable messageProperties, java.lang.String ResponseXML,
                   byte[] binary, wbDataset wbOrigTransact) {
    this.messageProperties = messageProperties;
    this.xmlMessage = ResponseXML;
    this.binary = binary;
    this.wbOrigTrans = wbOrigTransact;
  }

  public Hashtable getMessageProperties() {
    return messageProperties;
  }

  /**
   * A null name or value is skipped, since Hashtable rejects null keys and values; an existing
   * name has its value replaced by put.
   */
  public void addProperty(String name, String value) {
    if (value != null && name != null) {
      messageProperties.put(name, value);
    }
  }
  /**
   * A null value leaves any existing entry in place rather than clearing it.
   */
  public void setProperty(String name, String value) {
    if (value != null && name != null) {
      if (messageProperties.get(name) != null) {
        messageProperties.remove(name);
      }
      addProperty(name, value);
    }
  }
  /**
   * Returns an empty string, never null, when the name is null, the table is null or no entry
   * exists; otherwise it returns the stored value's toString.
   */
  public String getProperty(String name) {
    String sPropertyVal = "";
    Object tempObj;
    if (name != null && messageProperties != null) {
      tempObj = messageProperties.get(name);
      if (tempObj != null) {
        sPropertyVal = tempObj.toString();
      }
    }
    return sPropertyVal;
  }

  public void setXMLMessage(String XML) {
    xmlMessage = XML;
  }

  public String getXMLMessage() {
    return xmlMessage;
  }

  public wbDataset getOrigTrans() {
    return wbOrigTrans;
  }

  public void setOrigTrans(wbDataset wbOrigTransact) {
    this.wbOrigTrans = wbOrigTransact;
  }

  public wbDataset getWorkingTrans() {
    return wbWorkingTrans;
  }

  public void setWorkingTrans(wbDataset wbTransact) {
    this.wbWorkingTrans = wbTransact;
  }

  public byte[] getBinary() {
    return binary;
  }

  public void setBinary(byte[] inBinary) {
    this.binary = inBinary;
  }

  public String getInMsgID() {
    return inMessageID;
  }

  public void setInMsgID(String msgID) {
    this.inMessageID = msgID;
  }

  public Destination getReplyTo() {
    return msgReplyTo;
  }

  public void setReplyTo (Destination replyTo) {
    msgReplyTo = replyTo;
  }

  public void setInCorrID(String corrID) {
    inCorrelationID = corrID;
  }

  public String getInCorrID() {
    return inCorrelationID;
  }

  /**
   * Properties are listed in Hashtable enumeration order, which is unspecified. The heading and
   * the trailing blank line appear only when at least one property exists, and unset IDs print as
   * "null".
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("com.milavik.awd.JobServer.JMS.NSMessage Properties:\n");
    buf.append("InCorrID=").append(getInCorrID()).append("\n");
    buf.append("InMsgID=").append(getInMsgID()).append("\n\n");

    Hashtable NSProperties = getMessageProperties();
    Enumeration propNames = NSProperties.keys();
    if (propNames.hasMoreElements()) {
      buf.append("com.milavik.awd.JobServer.JMS.NSMessage String Properties:\n");
      while (propNames.hasMoreElements()) {
        // addProperty and setProperty store only Strings, so these casts hold for entries added
        // through them.
        String name = (String)propNames.nextElement();
        String value = (String)NSProperties.get(name);
        if (value != null) {
          buf.append(name + "=").append(value).append("\n");
        }
      }
      buf.append("\n");
    }
    buf.append("***********************\n");
    buf.append("**   Text Message   ***\n");
    buf.append("***********************\n");
    // The working transaction is appended only when one has been set.
    if (this.getWorkingTrans() != null) {
      buf.append(this.getWorkingTrans().xmlDoc(true));
    }

    return buf.toString();
  }

}
