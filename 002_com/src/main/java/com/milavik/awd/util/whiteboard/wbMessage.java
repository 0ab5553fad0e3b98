/*
 * Builds error, warning and performance messages as an XML element holding three text children:
 * code, text and task. A message is either standalone or appended straight to a parent dataset's
 * element. Performance messages store the code PERF and the elapsed time as decimal text, which
 * getTime parses back.
 */
package com.milavik.awd.util.whiteboard;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

import org.dom4j.Element;
import org.dom4j.io.XMLWriter;

/**
 * Provides methods for dealing with XML errors and performance data.
 *
 */
public class wbMessage extends wbNode
  implements Serializable
{
  public static final String tagCode = "code";
  public static final String tagText = "text";
  public static final String tagTask = "task";
  public static final String tagPERF = "PERF";

  public wbMessage(String tag, String code, String text, String task)
  {
    super(tag);
    set(element, tagCode, code);
    set(element, tagText, text);
    set(element, tagTask, task);
  }
  
  /**
   * Create a performance message in this object.
   */
  public wbMessage(long time, String task)
  {
    super(wbDataset.nodePerformance);
    set(element, tagCode, tagPERF);
    set(element, tagText, String.valueOf(time));
    set(element, tagTask, task);
  }

  /**
   * The message is attached to the parent as it is built, so the parent must be non-null.
   */
  public wbMessage(long time, String task, wbDataset parent)
  {
    Element e = parent.getElement();
    
    element = e.addElement(wbDataset.nodePerformance);
    set(element, tagCode, tagPERF);
    set(element, tagText, String.valueOf(time));
    set(element, tagTask, task);
  }

  public wbMessage(String tag, String code, String text, String task, wbDataset parent)
  {
    Element e = parent.getElement();
    // A null tag is turned into the empty string before the element is added.
    if (tag == null) tag = "";
    
    element = e.addElement(tag);
    set(element, tagCode, code);
    set(element, tagText, text);
    set(element, tagTask, task);
  }

  
  
  /**
   * Always appends a new child and never replaces one, so get reads only the first of any repeats;
   * a null value is stored as empty text.
   */
  protected void set(Element e, String tag, String value)
  {
    Element newChild = e.addElement(tag);
    if (value == null) value = "";
    newChild.setText(value);
  }
  
  protected String get(String tag)
  {
    Element e = element.element(tag);
    if (e == null) return null;
    return e.getText();
  }
  
  public String getCode() { return get(tagCode); }
  public String getText() { return get(tagText); }
  public String getTask() { return get(tagTask); }
  
  public long getTime()
  {
    try {
      // Text "125" gives 125; non-numeric or missing text yields 0.
      return Long.parseLong(get(tagText));  
    } catch (Exception e) {
      return 0;
    }
  }
  
  protected void xml(Writer out, boolean readable, int level)
      throws IOException
  {
    XMLWriter writer = getXMLWriter(out, readable);
    writer.write(element);
  }

  protected boolean hasXMLData()
  {
    return true;
  }
  
  public Object clone()
  {
    // Builds a detached copy from only the node name and the three child texts.
    return new wbMessage(getNodeName(), get(tagCode), get(tagText), get(tagTask));  
  }
  
}
