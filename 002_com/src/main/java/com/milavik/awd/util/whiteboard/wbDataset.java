package com.milavik.awd.util.whiteboard;

import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.nullIterator;
import com.milavik.awd.util.nullListIterator;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.Text;
import org.dom4j.io.XMLWriter;

 /**
 * <h3>wbDataset</h3>
 * A wbDataset is an XML element that may have child elements.  Any 
 * elements with child elements or attributes are also datasets.  Elements with no child 
 * elements and without attributes are not datasets, but are data elements.
 */
public class wbDataset extends wbNode
    implements Serializable
{
  /** Default identifier for errors nodes in datasets */
  public static String nodeError = "error";

  /** Default identifier for warning nodes in datasets */
  public static final String nodeWarning = "warning";  

  /** Default identifier for performance nodes in datasets */    
  public static final String nodePerformance = "performance";  

  /** 
   * Default initial size of an ArrayList structure used to contain references to children elements.
   */
  private static final int initialArraySize = 30;

  /**
   * Default constructor
   * A wbDataset is an XML element named "data".  If the code would like
   * to manipulate the root node of an XML document, the wbDocument constructor
   * should be used instead.
   */
  public wbDataset()
  {
    super("data");
  }

  /** 
   * Specialized constructor, allows code to assign a tag name to the
   * managed element at construction time.
   */
  public wbDataset(String name)
  {
    super(name);
  }

  /** 
   * Specialized constructor, allows code to assign a tag name and
   * to set the 'id' attribute at construction time.
   */
  public wbDataset(String name, String id)
  {
    super(name);
    if (id != null) setID(id);
  }

  /**
   * Wraps the element managed by an existing dataset.
   */
  protected wbDataset(wbDataset src)
  {
    element = src.getElement();
  }

  /**
   * Wraps an existing element.
   */
  public wbDataset(Element src)
  {
    element = src;
  }

  
  
  protected void finalize()
      throws Throwable
  {
    // Drops the wrapper's reference to the element before the superclass finalizer runs; the
    // element itself is not detached from its parent document.
    element = null;
    super.finalize();
  }

  
  
  public void dispose()
  {
    super.dispose();
  }

  
  
  /**
   * Climbs one parent at a time through new wrappers, so the result wraps the topmost element of
   * the tree, or this object if it has no parent.
   */
  public wbDataset getRoot()
  {
    wbDataset parent = getParent();
    if (parent != null) return parent.getRoot();
    return this;
  }

  
  
  public void changeNodeName(String tagName)
  {
    // A blank tag name is ignored, so the element always keeps a non-blank name.
    if (StringHelpers.isBlank(tagName)) return;
    element.setName(tagName);
  }
  
  /**
   * Adds a new child element to this dataset
   *
   * @param tagName tag name of child; "data" is used if blank
   * @return newly created wbDataset (child node)
   */
  public wbDataset newChild(String tagName)
  {
    // A blank tag name falls back to "data", matching the default constructor's element name.
    if (StringHelpers.isBlank(tagName)) tagName = "data";
    return new wbDataset(element.addElement(tagName));
  }

  /**
   * Adds a new child element with the given text to this dataset
   *
   * @param tagName tag name of child
   * @return newly created wbDataset (child node), null if the tag name is blank
   */
  public wbDataset newChild(String tagName
      , String textValue)
  {
    // Unlike the single-argument overload, a blank tag name here adds nothing and returns null.
    if (StringHelpers.isBlank(tagName)) return null;

    // A null text value yields an element with no text rather than a null text node.
    if (textValue == null) return newChild(tagName);

    Element newChild = element.addElement(tagName);
    newChild.setText(textValue);
    return new wbDataset(newChild);
  }

  /**
   * Add a dataset as a child dataset.
   *
   * @param ds  dataset to add as a child to this object.
   * @return dataset that was added (NULL if no dataset added).
   */
  public wbDataset addChild(wbDataset ds)
  {
    if (ds == null) return null;
    // The element is attached directly and not copied, so later changes made through ds show up in
    // this dataset.
    element.add(ds.getElement());
    return ds;
  }

  /**
   * Retrieve a wbDataset child object by its element name.
   *
   * @return null if tag not found
   */
  public wbDataset childByName(String name)
  {
    // Only the first direct child with this name is returned; deeper descendants are not searched.
    Element e = element.element(name);
    if (e == null) return null;
    return new wbDataset(e);
  }
  
  
  public wbDataset childByAttribute(String attr, String value)
  {
    // Only direct children are scanned, and the first match in document order wins.
    if (StringHelpers.isBlank(attr)) return null;
    
    Iterator iter = element.elementIterator();
    while (iter.hasNext()) {
      Element e = (Element) iter.next();
      String attrValue = e.attributeValue(attr);
      if (attrValue == null) continue;
      // A null value matches any child that carries the attribute, whatever its value.
      if (value == null) return new wbDataset(e);
      if (attrValue.equals(value)) return new wbDataset(e);
    }
    return null;
  }
  
  
  public String getChildText(String name)
  {
    if (name != null) {
      Element e = element.element(name);
      if (e == null) return null;
      return e.getText();
    }
    return null;
  }

  /**
   * Locates an existing child element by name (tag), or adds a new tag with the specified value.
   * If the value is null, method is equivalent to calling remove( name);
   */
  public void setChildText(String name, String textValue)
  {
    if (name == null) return;
    if (textValue == null) {
      remove(name);
      return;
    }
    // Only children without attributes or child elements are candidates, so a dataset with the
    // same tag is never overwritten; if none qualifies, a new element is appended.
    List list = element.elements(name);
    for (int i = 0; i < list.size(); i++) {
      Element e = (Element) list.get(i);
      if (!isDataset(e)) {
        e.setText(textValue);
        return;
      }
    }
    Element e = element.addElement(name);
    e.setText(textValue);
  }

  /**
   * Returns an iterator containing all of the child elements
   * of this wbDataset, each wrapped as a wbDataset.
   */
  public Iterator iterateChildren()
  {
    ArrayList list = new ArrayList();
    
    Iterator iter = element.elementIterator();
    while (iter.hasNext()) {
      list.add(new wbDataset((Element) iter.next()));
    }
    // An empty child list returns the shared empty iterator type rather than an empty list
    // iterator.
    if (list.size() == 0) return new nullIterator();
    return list.iterator();
  }
  
  /**
   * Return a list of wbDataset objects whose node names match the specified string.  The list
   * passed to this method is returned by this method and should be non-null if you would
   * like existing entries already stored in this list to be retained.
   * 
   * @param searchChildren if true, will recurse into entire tree looking for tags which match.
   * @return list; a new list is created if the given list is null.
   */
  public ArrayList childrenByName(String name, ArrayList list, boolean searchChildren)
  {
    if (list == null) list = new ArrayList(initialArraySize);
    
    Iterator iter = element.nodeIterator();
    while (iter.hasNext()) {
      Node node = (Node) iter.next();
      if (node instanceof Element) {
        Element e = (Element) node;
        // A leaf element whose name differs cannot hold a match, so it is skipped without
        // descending into it.
        boolean bHasChildren = hasElementChildren(e);
        boolean bNameEquals = e.getName().equals(name);
        
        // An element with children is kept in the loop even when its name differs, because its
        // descendants may still match.
        if (!bNameEquals && !bHasChildren) continue;
        
        if (bNameEquals) list.add(new wbDataset(e));
        
        if (!searchChildren || !bHasChildren) continue;
        
        // The recursive walk matches every descendant by name, whether or not it has attributes or
        // children.
        treeWalkName(e, name, list);
      }
    }
    return list;
  }
  
  
  /**
   * 
   * Return a list of wbDataset objects whose specified attributes match the
   * specified values.
   * 
   * @param list list is returned by this method, and should be non-null if the client
   * has list data entries previously stored in the list it would like
   * to keep.
   * 
   * @return list; a new list is created if the given list is null.
   */
  public ArrayList childrenByAttribute(String attr, String value, ArrayList list, boolean searchChildren)
  {
    if (list == null) list = new ArrayList(initialArraySize);
    if (StringHelpers.isBlank(attr)) return list;
    
    Iterator iter = element.nodeIterator();
    while (iter.hasNext()) {
      Node node = (Node) iter.next();
      
      if (node instanceof Element) {
        Element e = (Element) node;
        boolean bHasChildren = hasElementChildren(e);
        
        // An element with neither attributes nor child elements can neither match nor contain a
        // match, so it is skipped.
        if (!hasAttributes(e) && !bHasChildren) continue;
        
        String attrValue = e.attributeValue(attr);
        if (attrValue != null) {
          // A null value collects every element that carries the attribute, whatever its value.
          if (value == null) list.add(new wbDataset(e));
          else if (attrValue.equals(value)) list.add(new wbDataset(e));
        }
        if (!searchChildren || !bHasChildren) continue;
        treeWalkAttribute(e, attr, value, list);
      }
    }
    return list;
  }
  
  
  
  private void treeWalkName(Element el, String strName, ArrayList list)
  {
    // The recursion is depth-first and adds matches in document order, parent before its
    // descendants.
    int size = el.nodeCount();
    for (int i = 0; i < size; i++) {
      Node node = el.node(i);
      if (node instanceof Element) {
        Element e = (Element) node; 
        if (node.getName().equals(strName)) list.add(new wbDataset(e));
        treeWalkName(e, strName, list);
      }
    }
  }
  
  
  private void treeWalkAttribute(Element el, String strAttr, String strValue, ArrayList list)
  {
    int size = el.nodeCount();
    for (int i = 0; i < size; i++) {
      Node node = el.node(i);
      if (node instanceof Element) {
        Element e = (Element) node;
        
        String attrValue = e.attributeValue(strAttr);
        if (attrValue != null) {
          if (strValue == null) list.add(new wbDataset(e));
          else if (attrValue.equals(strValue)) list.add(new wbDataset(e));
        }
        treeWalkAttribute(e, strAttr, strValue, list);
      }
    }
  }
  
  
  /**
   * Remove a dataset object from this wbDataset.
   */
  public wbDataset removeChild(wbDataset ds)
  {
    if (ds == null) return null;
    element.remove(ds.getElement());
    return ds;
  }

  public wbDataset removeChild(String tag)
  {
    if (tag == null) return null;
    wbDataset ds = childByName(tag);
    return removeChild(ds);
  }

  public void removeChildren(boolean removeBranches, boolean removeTextElements)
  {
    List list  = element.elements();
    // This loop removes from the live list while indexing forward, which changes which later
    // elements get visited.
    for (int i = 0; i < list.size(); i++) {
      Element e = (Element) list.get(i);
      if (removeBranches && removeTextElements) {
        element.remove(e);
      } else {
        // Here "branch" means any element with child nodes, text included, so an element with only
        // text counts as a branch, not a text element.
        boolean bHasChildren = hasNodeChildren(e);
        if (removeBranches && bHasChildren) element.remove(e);
        else if (removeTextElements && !bHasChildren) element.remove(e);
      }
    }
  }

  /**
   * Return the number of children under this element.
   */
  public int numberChildren()
  {
    List l = element.elements();
    return l.size();
  }

  /**
   * Return true if this element has 1 or more children only; attributes are ignored.
   */
  public boolean hasChildren()
  {
    // Only child elements count; text content and attributes do not.
    if (hasElementChildren(element)) return true;
    return false;
  }

  /**
   * Return this object's parent dataset.
   */
  public wbDataset getParent()
  {
    // Each call builds a new wrapper, so two calls never return the same object even for the same
    // parent.
    Element e = element.getParent();
    if (e == null) return null;
    return new wbDataset(e);
  }

  public String getParentName()
  {
    Element e = element.getParent();
    if (e == null) return null;
    return e.getName();
  }
  
  /**
   * Sets the text for this element.  If the element has child elements,
   * its existing text nodes are removed and the new text is appended.
   */
  public void setText(String value)
  {
    // With mixed content, setText on the element would replace its child elements, so only the
    // text nodes are stripped and the new text is appended.
    if (hasElementChildren(element)) {
      String txt = element.getText();
      // Text nodes are removed only when the combined text is non-blank; whitespace-only text
      // stays in place and the new value is appended after it.
      if (!StringHelpers.isBlank(txt)) {
        Iterator iter = element.nodeIterator();
        while (iter.hasNext()) {
          Node n = (Node) iter.next();
          if (n instanceof Text) {
            iter.remove();
          }
        }        
      }
      element.addText(value);
    } else {
      element.setText(value);  
    }
  }

  /**
   * @return the first text instance for this element with white space trimmed.
   */
  public String getTextTrim()
  {
    return element.getTextTrim();
  }
  
  
  public String getText()
  {
    return element.getText();
  }
  
  public void removeText()
  {
    setText("");
  }
  
  /**
   * This will only overwrite the existing text for this dataset if it
   * does not currently have any text.
   */
  public void combine(wbDataset src)
  {
    // The text is copied only when the source has text and this dataset's text is blank; existing
    // text is never overwritten.
    if (!StringHelpers.isBlank(src.getText())) {
      if (StringHelpers.isBlank(getText())) {
        setText(src.getText());
      }
    }
    super.combine(src);
    // Source children are cloned and appended, so both trees stay independent and existing
    // children with the same tag are kept, which can leave duplicates.
    Iterator iter = src.getElement().elementIterator();
    while (iter.hasNext()) {
      Element e = (Element) iter.next();
      Element eClone = (Element) e.clone();
      element.add(eClone);
    }
  }
  
  public Object clone()
  {
    // This makes a deep copy of the element; the copy has no parent.
    return new wbDataset((Element) element.clone());
  }
  
  public void clear()
  {
    List list = element.elements();
    for (int i = 0; i < list.size(); i++) {
      Element e = (Element) list.get(i);
      element.remove(e);
    }
    super.clear();
    // removeText runs after the superclass clear, so the text is emptied last.
    removeText();
  }
  

  protected boolean hasXMLData()
  {
    // True when the element holds any content other than plain text, for example child elements.
    if (element.hasContent() && !element.isTextOnly()) return true;
    return false;
  }
  
  protected boolean hasXMLText()
  {
    String txt = element.getText();
    if ((txt != null) && txt.length() > 0) return true;
    return false;
  }
  
  protected void xml(Writer out, boolean readable, int level)
      throws IOException
  {
    // The level argument is not used; the layout depends only on the readable flag.
    XMLWriter writer = getXMLWriter(out, readable);
    writer.write(element);
  }
  
  /**
   * Returns true if this wbDataset has child elements
   * or attributes.
   */
  public boolean isDataset()
  {
    // This checks the wrapped element itself, while isDataset(Element) checks any element given to
    // it.
    if (hasChildren() || hasAttribute()) return true;
    return false;
  }

  protected boolean isDataset(Element e)
  {
    if (hasAttributes(e)) return true;
    if (hasElementChildren(e)) return true;
    return false;
  }

  /**
   * Moves the dataset from its current parent into this dataset and
   * marks it as a dataset.
   */
  public wbDataset addDataset(wbDataset ds)
  {
    if (ds == null) return ds;
    
    wbDataset parent = ds.getParent();
    // The element is detached from its old parent first, so it never ends up with two parents.
    if (parent != null) parent.removeDataset(ds);

    Element e = ds.getElement();
    element.add(e);
    // The "QWE" attribute also makes the element count as a dataset even when it has no children,
    // because having attributes is enough.
    e.addAttribute("QWE", "Y");  
    
    return ds;
  }

  protected wbMessage addMessage(wbMessage msg)
  {
    if (msg == null) return msg;
    element.add(msg.getElement());

    return msg;
  }
  
  /**
   * Creates a new wbDataset as a child of this dataset.
   */
  public wbDataset newDataset(String name)
  {
    Element e = element.addElement(name);
    // The attribute lets an element with no children count as a dataset.
    e.addAttribute("QWE", "Y");
    return new wbDataset(e);
  }

  /**
   * Create a new wbDataset and set the 'id' attribute.
   */
  public wbDataset newDataset(String name, String id)
  {
    Element e = element.addElement(name);
    e.addAttribute("QWE", "Y");
    wbDataset data = new wbDataset(e);
    if (id != null) data.setID(id);
    return data;
  }

  /**
   * Return the number of datasets in this node.
   */
  public int numberDatasets()
  {
    int count = 0;
    Iterator iter = element.elementIterator();
    while (iter.hasNext()) {
      Element e = (Element) iter.next();
      
      if (isDataset(e)) count++;
    }
    return count;
  }

  
  /**
   * An index out of range returns null instead of throwing.
   */
  public wbDataset getDataset(int idx)
      throws IndexOutOfBoundsException
  {
    int count = 0;
    Iterator iter = element.elementIterator();
    while (iter.hasNext()) {
      Element e = (Element) iter.next();
      
      if (isDataset(e)) {
        // The index counts only dataset children, so idx 0 is the first dataset, not the first
        // element.
        if (count == idx) {
          return new wbDataset(e);
        }
        count++;
      }
    }
    return null;
  }
  
  
  public void removeDataset(wbDataset ds)
  {
    if (ds == null) return;
    element.remove(ds.getElement());
  }

  public wbDataset removeDataset(int idx)
  {
    wbDataset ds = getDataset(idx);
    if (ds != null) removeDataset(ds);
    return ds;
  }

  public wbDataset getDatasetByName(String name)
  {
    if (StringHelpers.isBlank(name)) return null;

    List list = element.elements(name);
    for (int i = 0; i < list.size(); i++) {
      Element e = (Element) list.get(i);
      if (isDataset(e)) {
        return new wbDataset(e);  
      }
    }
    return null;
  }
  
  public wbDataset getDatasetByID(String id)
  {
    if (id == null) return null;

    // The search covers all descendants and returns the first match in document order.
    return getDatasetByAttribute("id", id);
  }
  
  
  public wbDataset getDatasetByAttribute(String attr, String value)
  {
    ArrayList nodes;
    // The walk runs on a new wrapper of the same element, so this object itself is not changed.
    wbDataset temp = new wbDataset(element);
    nodes = temp.childrenByAttribute(attr, value, null, true);
    if (nodes.size() > 0) return (wbDataset) nodes.get(0);
    return null;
  }
  
  
  public ListIterator iterateDatasets()
  {
    ArrayList list = new ArrayList();
    
    Iterator iter = element.elementIterator();
    while (iter.hasNext()) {
      Element e = (Element) iter.next();
      if (isDataset(e)) list.add(new wbDataset(e));
    }
    
    // An empty result returns the empty list iterator type instead of the list's own iterator.
    if (list.size() == 0) return new nullListIterator();
    
    return list.listIterator();
  }
  
  
  /**
   * Return a list of wbDataset objects whose node names match the specified string.  The list
   * passed to this method is returned by this method and should be non-null if you would
   * like existing entries already stored in this list to be retained.
   * 
   * @param searchChildren if true, will recurse into child datasets looking for tags which match.
   * @return list; a new list is created if the given list is null.
   */
  public ArrayList datasetsByName(String name, ArrayList list, boolean searchChildren)
  {
    if (list == null) list = new ArrayList(initialArraySize);

    ListIterator iter = iterateDatasets();
    while (iter.hasNext()) {
      wbDataset ds = (wbDataset) iter.next();
      // Matches are checked at each level before going down into that dataset, giving depth-first,
      // parent-first order.
      if (ds.getNodeName().equals(name)) list.add(ds);
      if (!searchChildren) continue;
      
      ds.datasetsByName(name, list, true);
    }
    return list;
  }

  /**
   * 
   * Return a list of wbDataset objects whose specified attributes match the
   * specified values.
   * 
   * @return list; a new list is created if the given list is null.
   */
  public ArrayList datasetsByAttribute(String attr, String value, ArrayList list, boolean searchChildren)
  {
    if (list == null) list = new ArrayList(initialArraySize);
    if (StringHelpers.isBlank(attr)) return list;
    Iterator iter = iterateDatasets();
    while (iter.hasNext()) {
      wbDataset ds = (wbDataset) iter.next();
      String attrValue = ds.getAttribute(attr);
      if (attrValue != null) {
        // A null value never matches here, unlike childrenByAttribute where null matches any
        // value.
        if (attrValue.equals(value)) list.add(ds);
      }
      if (!searchChildren) continue;
      
      ds.datasetsByAttribute(attr, value, list, true);
    }
    return list;
  }

  /** 
   * Return a list of datasets with the specified attribute.  If
   * the attribute name is blank, the list is returned unchanged.
   */
  public ArrayList datasetsWithAttribute(String attr, ArrayList list, boolean searchChildren)
  {
    if (list == null) list = new ArrayList(initialArraySize);
    if (StringHelpers.isBlank(attr)) return list;
    
    ListIterator iter = iterateDatasets();
    while (iter.hasNext()) {
      wbDataset ds = (wbDataset) iter.next();
      String attrValue = ds.getAttribute(attr);
      if (attrValue != null) list.add(ds);
      if (!searchChildren) continue;
      
      ds.datasetsWithAttribute(attr, list, true);
    }
    return list;
  }

  /**
   * This is a convenience method which converts the parameters to a valid
   * error message for XML.
   * 
   * @return the wbMessage object created by this method so that the caller
   * can make further adjustments as needed.  The message will be added
   * already.
   */
  public wbMessage addError(String code, String text, String task)
  {
    // The wbMessage constructor attaches the new element to this dataset.
    return new wbMessage(nodeError, code, text, task, this);
  }

  public wbMessage addError(awdError err, String task)
  {
    return addError(err.getCode(), err.getMessage(), task);
  }
  
  
  /** 
   * Return the number of errors for this dataset.
   * 
   * @param includeChildren if true, will search children datasets 
   * for error as well.
   */
  public int numberErrors(boolean includeChildren)
  {
    // The error elements themselves hold code, text and task children, so they count as datasets
    // and show up in datasetsByName.
    ArrayList list = datasetsByName(nodeError, null, includeChildren);
    if (list == null) return 0;
    return list.size();
  }
  
  
  public ArrayList getAllErrors(boolean includeChildren)
  {
    ArrayList list = new ArrayList(initialArraySize);
    return getAllErrors(list, includeChildren);
  }

  public ArrayList getAllErrors(ArrayList list, boolean includeChildren)
  {
    ArrayList datasets = datasetsByName(nodeError, null, includeChildren);
    for (int i = 0; i < datasets.size(); i++) {
      wbDataset data = (wbDataset) datasets.get(i);
      String code = data.getChildText("code");
      String text = data.getChildText("text");
      String task = data.getChildText("task");
      // The result messages are detached copies; changing them does not change this tree.
      list.add(new wbMessage(nodeError, code, text, task));
    }
    return list;
  }
  
  
  public void clearErrors(boolean clearChildren)
  {
    List list = element.elements(nodeError);
    // Clearing the list returned by elements(name) relies on dom4j backing that list with the
    // element's content, so the children are removed from the tree.
    list.clear();
    if (clearChildren) {
      Iterator iter = iterateDatasets();
      while (iter.hasNext()) {
        wbDataset item = (wbDataset) iter.next();
        item.clearErrors(true);
      }
    }
  }

  /**
   * This is a convenience method which converts the parameters to a valid
   * warning message for XML.
   * 
   * @return the wbMessage object created by this method so that the caller
   * can make further adjustments as needed.  The message will be added
   * already.
   */
  public wbMessage addWarning(String code, String text, String task)
  {
    return new wbMessage(nodeWarning, code, text, task, this);
  }

  public wbMessage addWarning(awdError err, String task)
  {
    return addWarning(err.getCode(), err.getMessage(), task);
  }
  
  
  /** 
   * Return the number of warning messages for this dataset.
   * 
   * @param includeChildren if true, will search children datasets 
   * for warnings as well.
   */
  public int numberWarnings(boolean includeChildren)
  {
    ArrayList list = datasetsByName(nodeWarning, null, includeChildren);
    if (list == null) return 0;
    return list.size();
  }
  
  
  public ArrayList getAllWarnings(boolean includeChildren)
  {
    ArrayList list = new ArrayList(initialArraySize);
    return getAllWarnings(list, includeChildren);
  }

  public ArrayList getAllWarnings(ArrayList list, boolean includeChildren)
  {
    ArrayList datasets = datasetsByName(nodeWarning, null, includeChildren);
    for (int i = 0; i < datasets.size(); i++) {
      wbDataset data = (wbDataset) datasets.get(i);
      String code = data.getChildText("code");
      String text = data.getChildText("text");
      String task = data.getChildText("task");
      list.add(new wbMessage(nodeWarning, code, text, task));
    }
    return list;
  }
  
  
  public void clearWarnings(boolean clearChildren)
  {
    List list = element.elements(nodeWarning);
    list.clear();
    if (clearChildren) {
      Iterator iter = iterateDatasets();
      while (iter.hasNext()) {
        wbDataset item = (wbDataset) iter.next();
        item.clearWarnings(true);
      }
    }
  }


  /**
   * Same as {@link #clearWarnings(boolean) clearWarnings}.  
   */
  public void clearwarnings(boolean clearChildren)
  {
    clearWarnings(clearChildren);
  }
  
  
  /**
   * This is a convenience method which converts the parameters to a valid
   * performance message for XML.
   * 
   * @return the wbMessage object created by this method so that the caller
   * can make further adjustments as needed.  The message will be added
   * already.
   */
  public wbMessage addPerformance(wbMessage perf)
  {
    return addPerformance(perf.getTask(), perf.getTime());
  }

  public wbMessage addPerformance(String task, long time)
  {
    return new wbMessage(time, task, this);
  }

  
  /** 
   * Return the number of performance messages for this dataset.
   * 
   * @param includeChildren if true, will search children datasets 
   * for performance messages as well.
   */
  public int numberPerformances(boolean includeChildren)
  {
    ArrayList list = datasetsByName(nodePerformance, null, includeChildren);
    if (list == null) return 0;
    return list.size();
  }
  
  
  public ArrayList getAllPerformances(boolean includeChildren)
  {
    ArrayList list = new ArrayList(initialArraySize);
    return getAllPerformances(list, includeChildren);
  }

  public ArrayList getAllPerformances(ArrayList list, boolean includeChildren)
  {
    ArrayList datasets = datasetsByName(nodePerformance, null, includeChildren);
    for (int i = 0; i < datasets.size(); i++) {
      wbDataset data = (wbDataset) datasets.get(i);
      // Performance entries keep the time in the "text" child, so it ends up as text in the copy.
      String code = data.getChildText("code");
      String text = data.getChildText("text");
      String task = data.getChildText("task");
      list.add(new wbMessage(nodePerformance, code, text, task));
    }
    return list;
  }
  
  
  public void clearPerformances(boolean clearChildren)
  {
    List list = element.elements(nodePerformance);
    list.clear();
    if (clearChildren) {
      Iterator iter = iterateDatasets();
      while (iter.hasNext()) {
        wbDataset item = (wbDataset) iter.next();
        item.clearPerformances(true);
      }
    }
  }

  /**
   * Returns an iterator for the performance messages stored
   * in this dataset.
   */
  public ListIterator iteratePerformances()
  {
    // Only direct children are included, because this passes false for children.
    return getAllPerformances(false).listIterator();
  }
  
  

  /**
   * Locates an existing child element by its tag name, 
   * or adds a new tag with the specified value.
   * If the value is null, method is equivalent to calling remove( name);
   * we're careful not to retrieve any elements representing datasets, since
   * datasets are strictly branches and not data containers.
   */
  public void set(String tag, String value)
  {
    if (tag == null) return;
    if (value == null) {
      remove(tag);
      return;
    }
    // The first child that is not a dataset gets the value; if none exists, a new element is
    // appended even when datasets share the tag.
    List list = element.elements(tag);
    for (int i = 0; i < list.size(); i++) {
      Element e = (Element) list.get(i);
      if (!isDataset(e)) {
        e.setText(value);
        return;
      }
    }
    Element e = element.addElement(tag);
    e.setText(value);
  }

  
  /**
   * Returns the value of an element within this wbDataset.
   * Child elements with attributes are not considered 
   * for this method call.
   */
  public String get(String tag)
  {
    if (tag == null) return null;
    // Only a plain data element can supply the value; datasets with the same tag are skipped.
    List list = element.elements(tag);
    for (int i = 0; i < list.size(); i++) {
      Element e = (Element) list.get(i);
      if (!isDataset(e)) {
        return e.getText();
      }
    }
    return null;
  }
  

  /**
   * Returns the first data element with the given name.  Elements with
   * child elements or attributes are not "data" elements, so getDataElement
   * represents elements without child elements or attributes.
   */
  public wbDataset getDataElementByName(String name)
  {
    if (StringHelpers.isBlank(name)) return null;

    List list = element.elements(name);
    for (int i = 0; i < list.size(); i++) {
      Element e = (Element) list.get(i);
      if (!isDataset(e)) {
        return new wbDataset(e);  
      }
    }
    return null;
  }
  
  
  /**
   * Removes one or more data elements with the specified tag name.
   */
  public void remove(String tag)
  {
    if (tag == null) return;
    List list = element.elements(tag);
    // Removing while indexing forward over the live list can skip the element that follows each
    // removed one.
    for (int i = 0; i < list.size(); i++) {
      Element e = (Element) list.get(i);
      if (!isDataset(e)) element.remove(e);
    }
  }
  
  
  /** 
   * Returns an iterator for the name/value pairs in this dataset.
   */
  public Iterator iterateData()
  {
    // An element with only text, or no content, produces an empty iterator.
    if (!hasXMLData()) return new nullIterator();

    HashMap map = new HashMap();
    // A map keeps one value per name, so with repeated tags the last one in document order wins.
    copyDataToMap(map);
    return map.entrySet().iterator();
  }


  /** 
   * Removes all data elements, keeping child datasets.
   */
  public void removeAllData()
  {
    List list = element.elements();
    for (int i = 0; i < list.size(); i++) {
      Element e = (Element) list.get(i);
      if (!isDataset(e)) element.remove(e);  
    }
  }
  
  
  /**
   * Copies dataset information from 'src' into this dataset.  This will not copy
   * attributes associated with the physical XML node.
   */
  public void copyData(wbDataset src)
  {
    Iterator iter = src.iterateData();
    while (iter.hasNext()) {
      Map.Entry pair = (Map.Entry) iter.next();
      String key = (String) pair.getKey();
      // set assigns each key to the first data element with that tag, so duplicate tags collapse
      // to one value.
      String value = (String) pair.getValue();
      set(key, value);
    }
  }
  
  
  public void copyDataToMap(Map dst)
  {
    Iterator iter = element.elementIterator();
    while (iter.hasNext()) {
      Element e = (Element) iter.next();
      if (!isDataset(e)) dst.put(e.getName(), e.getText());
    }
  }

}
