package com.milavik.awd.util.whiteboard;

import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.log;
import com.milavik.awd.util.nullIterator;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 *
 * The base object for the wbDataset.
 *
 */
public abstract class wbNode implements Serializable
{
	public static final String ID 		= "id";
	protected abstract void xml(Writer out, boolean readable, int level) throws IOException;

	/**
	 * Append the encapuslated XML element to the provided Writer.
	 * The <i>readable</i> flag directs the XMLWriter to eihter write a human-readable stream by
	 * inserting whitespace.
	 *
	 * @param out a valid writer object to which the data should be appended.
	 * @param readable boolean indicating if method should write readable XML.
	 * @param level integer with the tabulation level.
	 * @throws java.io.IOException if this data could not be written to the output.
	 */
	public void toXML(Writer out, boolean readable, int level) throws IOException	{
		xml(out, readable, level);
	}


	/**
	 * Abstract method to cherk if THIS wbNodeObject contains any xmlisable data..
	 * @return <b>true</b> iff THIS node has xml data attached (in any form).
	 */
	protected abstract boolean hasXMLData();


	/**
	 * Transient, so both are rebuilt on first use after deserialization.
	 */
	private transient XMLWriter writer = null;
	private transient OutputFormat format = null;

	/**
	 * Every attribute and node method dereferences this, so it must be set before use and is null
	 * after dispose().
	 */
	protected Element element = null;
	/**
	 * Prefixed attribute names are looked up under this fixed URI, so a prefixed attribute bound
	 * to any other URI is not found by name.
	 */
	private static String defaultURI = "http://www.w3.org/XML/1998/namespace";

	/**
	* Flag attributed added to all <b>Dataset</b> elements.
	* duplicated here so that we can remove it from the XML at
	* output time.
	*/
	protected static final String datasetAtt = "QWE";
	protected static final String datasetAttVal = "Y";
	protected static final String ATTRIBUTE_STRING = datasetAtt + "=" + '"'+ datasetAttVal + '"';

	/**
	 * Default constructor - so we can get a handle to the wbNode.
	 */
	protected wbNode()
	{
		super();
	}

	/**
	 * Construct the wbNodeObject base class around an existing node.
	 *  @param name The name for the wbNode to be created.
	 */
	protected wbNode(String name)
	{
		super();
		this.element = createElement(name);
	}

	/**
	 * Construct a wbNodeObject.
	 *  @param src Create a copy of this wbNode.
	 */
	protected wbNode(wbNode src)
	{
		super();
		this.element = createElement(src.getNodeName());
	}

	/**
	 * Dispose - free us up for gc.
	 */
	protected void dispose()
	{
		// remove children
		if (this.hasNodeChildren(this.element))
			this.nullChildren(this.element);
		this.writer  	= null;
		this.format  	= null;
		this.element 	= null;
	}

	/**
	 * Null out children- uses recursion..
	 */
	private void nullChildren(Element e)
	{
		Element el;
		for(Iterator iter = e.elementIterator(); iter.hasNext(); )
		{
			el = (Element) iter.next();
			if (hasNodeChildren(el))
				nullChildren(el);
			el.setText("");
			el = null;
		}
	}

	/**
	* Create an XML Element for the passed name.
	*
	* @param tag the name to associate with the new XML element.
	* @return an Element object.
	*/
	protected Element createElement(String tag)
	{
		// A fresh factory and document per element give each wbNode its own document, so
		// getDocument() is non-null from the start.
		DocumentFactory factory = new DocumentFactory();
		Element el = factory.createElement(tag);
		factory.createDocument(el);
		return el;
	}


	/**
	* Returns the Element object for this node, if
	* this node is an Element.
	@return The Element encapsulated by this wbNodeObject
	*/
	public Element getElement()
	{
		return this.element;
	}

	/**
	* Sets the element object for this node.
	* @param element The Element object to replace the present one.
	*/
	public void setElement(Element element)
	{
		this.element = element;
	}

	/**
	* Returns the Document object for this node.
	* @return The Document associated with the current element
	*/
	public Document getDocument()
	{
		return this.element.getDocument();
	}

	/**
	* Creates an XMLwirter within the private writer field, using the current format. 
	* If readable is <b>true</b>, whiteapce will be inserted into the XML stream
	 * @param readable Supplies a boolean to the XMLWriter indicating whether xml should contain whitespace (for readability). 
	* @return The XMlWriter field.
	*/
	protected XMLWriter getXMLWriter(Writer out, boolean readable)
	{
		writer = new XMLWriter( out, getOutputFormat(readable) );
		return writer;
	}

	/**
	* Get the current output format to use when converting AWDDataObjects to XML.
	 * @param readable Boolean indicating if this wbNodeObject should be readable.
	* @return OutputFormat with whitespace value.
	*/
	protected OutputFormat getOutputFormat(boolean readable)
	{
		// One format is reused and changed on every call, so an XMLWriter built earlier sees the
		// settings of the latest readable flag.
		if (format==null)
			format = new OutputFormat();

		if (readable)
		{
			// Matches the three spaces per level written by xmlTab.
			format.setIndent("   "); // Use 3 spaces for indentation
			format.setNewlines(true);
			String separator = System.getProperty("line.separator");
			format.setLineSeparator(separator);
		}
		else
		{
			format.setIndent(null);
			format.setNewlines(false);
		}

		// The declaration is suppressed because xmlDoc writes its own before the body.
		format.setOmitEncoding(true);
		format.setSuppressDeclaration( true );
		return format;
	}

	/**
	* <i>Combine</i> the values from the passed wbNode's Element with
	* those of this wbNode.  Loop through the attributes of the src,
	* if a value of the same name exists, replace it,	otherwise add the new
	* value.
	*
	* @param src  Source wbNode for the attributes.
	*/
	protected void combine(wbNode src)
	{
		// Nothing is copied when src has no attributes; attributes already on this node are kept
		// or overwritten and never removed.
		if (! src.hasAttribute())
			return;

		List list = src.getElement().attributes();
		Attribute a;

		for (int i=0; i<list.size(); i++)
		{
			a = (Attribute) list.get(i);
			// setAttribute replaces an existing value of the same name.
			this.setAttribute(a.getName(), a.getValue() );
		}
	}

	/**
	 * Return the XML name of the wbNodeObject, i.e.<tag>node name</tag>
	 * @return the XML name
	 */
	 public String getNodeName()
	{
		return element.getName();
	}

	/**
	 * Generic attribute-existence and -value check.
	 * @param attr the atttribute name to check for
	 * @param value for this attribute to be matched to
	 * @return boolean iff the input value matches the valuein the parameter
	 */
	public boolean hasAttribute(String attr, String value)
	{
		if( StringHelpers.isBlank(attr))
			return false;

		String attrValue = this.element.attributeValue(attr);
		if (attrValue == null)
			return false;

		if ( attrValue.equals(value) )
			return true;
		else
			return false;
	}

	/**
	* Return whether THIS wbNode contains any attributes.
	*
	* @return boolean indicator if this node has attributes.
	*/
	public boolean hasAttribute()
	{
		if (this.element.attributeCount() > 0)
			return true;
		return false;
	}

	/**
	 * Return whether the input (child) Element contains any attributes.
	 * @param e Supplied Element
	 * @return boolean which is true iff the supplied Element has attributes
	 */
	protected boolean hasAttributes(Element e)
	{
		if (e.attributeCount() > 0)
			return true;
		return false;
	}

	/**
	 * Set or delete the attrbibute.
	 * A new attribute is added if no attribute already exists with the supplied tag.
	 * Conversely an atribute is removed if the value passed in is null.
	 * @param tag String defining the name of the attribute.
	 * @param value String defining the value of the attribute.
	 */
	public void setAttribute(String tag, String value)
	{
		// A blank tag is ignored and a null value removes the attribute, so setting null is the
		// way to delete one.
		if( StringHelpers.isBlank(tag))
			return;

		// Null value means -> remove attribute
		if( value == null) {
			this.removeAttribute(tag);
			return;
		}

		//Get the current value is there is one
		String currentAtt = this.element.attributeValue(tag);

		// If there is an existing attribute with this name -> which is what you'd think
		if( currentAtt != null)
		{
			// Removed first so the new value replaces the old one rather than sitting beside it.
			this.removeAttribute(tag);
			this.element.addAttribute( tag, value);
			return;
		}

		// No match so see if I can find one namespasced
		Attribute a = attributeByNamespace(tag);

		if( a != null)
		{
			//If we got one just replace the value.
			this.removeAttribute(tag);

			// Re-add under the attribute's qualified name so the namespace is kept.
			this.setAttributeByNamespace(a,value);
			return;
		}

		// Default case where there is no match in name or namespace
		this.element.addAttribute( tag, value);

		return;
	}

	private void setAttributeByNamespace( Attribute a, String value)
	{
		QName q = a.getQName();
		this.element.addAttribute( q, value);
	}

	/**
	 * Attempt to remove the designated attribute.
	 * @param tag String defining the name (or namespace)  of the attribute.
	 */
	public String removeAttribute(String tag)
	{

		if (tag == null)
			 return null;

		// The plain name is tried first, then the namespaced form.
		Attribute att = element.attribute(tag);
		if (att!= null) {
			element.remove(att);
			return att.getValue();
		}

		att = this.attributeByNamespace(tag);
		if( att != null)
		{
			element.remove(att);
			return att.getValue();
		}
		return null;
	}

	/**
	* Return the value of the given attribute for THIS node.
	*
	* @param tag the name of the attribute to retrieve.
	* @return String containing the value of this attribute, or null.
	*/
	public String getAttribute(String tag)
	{

		if( StringHelpers.isBlank(tag))
			return null;

		String att = element.attributeValue(tag);
		if(att != null)
			return att;

		//Ok then what about namesapce
		Attribute a = attributeByNamespace(tag);
		if( a == null)
			return null;

		// The namespaced fallback only applies to "prefix:name" tags.
		return a.getText();
	}

	private Attribute attributeByNamespace(String tag)
	{
		// Only "prefix:name" tags with a non-empty prefix are looked up here; a leading colon or
		// no colon returns null.
		int idx = tag.indexOf(':');
		if (idx > 0)
		{
			String prefix = tag.substring(0,idx);
			String name = tag.substring(idx+1);
			Namespace ns = Namespace.get(prefix, defaultURI);
			if(ns == null)
				return null;
			QName q = QName.get(name,ns);
			if (q == null)
				return null;
			return element.attribute(q);
		}

		return null;
	}

	/**
	* Returns a String iterator over defined attributes of THIS node.
	*
	* @return Iterator with attributes.
	*/
	protected Iterator iterateAttributes()
	{
		if (! hasAttribute()) {
			// Gives callers an iterator even when there are no attributes.
			Iterator it = new nullIterator();
			return it;
		}
		Iterator it = element.attributeIterator();
		return it;
	}


	/**
	* Remove all attributes from THIS wbNode.
	*/
	public void removeAllAttributes()
	{
		Attribute a;
		List list = element.attributes();
		// Always removes index 0, so removal never shifts past an attribute still to be removed.
		while( list.size() > 0) {
			a = (Attribute) list.get(0);
			element.remove(a);
		}
	}

	/**
	* Return a HashMap containing all attributes of THIS node
	*
	* @return HashMap of all attributes, or null if there are none.
	*/
	public HashMap getAttributes()
	{
		HashMap hMap = new HashMap();
		Attribute a;
		// Returns null, not an empty map, when there are no attributes.
		if (! hasAttribute())
			return null;
		List list = element.attributes();
		for (int i=0; i<list.size(); i++) {
			a = (Attribute) list.get(i);
			// Keyed by local name, so two attributes with the same local name but different
			// prefixes keep only the later value.
			hMap.put( a.getName(), a.getValue() );
		}
		return hMap;
	}

	/**
	 * Set tje value of the ID attribute.
	 */
	public void setID(String id) {
		this.setAttribute(ID,id);
	}

	/**
	* Returns the value of the <b>id</b> attribute of THIS wbNode
	*
	* @return String with the value of the "id" attribute.
	*/
	public String getID()
	{
		return 	getAttribute( ID);

	}

	/**
	***************************************************************************
		Node Functions
	***************************************************************************
	*/
	/**
	* Returns whether there are element-like children for this element.
	*
	* @param e the element to check for children.
	* @return boolean indicating whether node has children.
	*/
	protected boolean hasNodeChildren(Element e)
	{
		// Counts all node kinds, text included, so a text-only element counts as having children.
		if (e.nodeCount() > 0)
			return true;
		return false;
	}

	/**
	* Returns whether there are element children for this element.
	*
	* @param e the element to check for children.
	* @return boolean indicating whether node has children.
	*/
	protected boolean hasElementChildren(Element e)
	{
		// Unlike hasNodeChildren, text and other non-element nodes do not count.
		if (e.nodeCount() == 0 ) {
			return false;
		}
		Node nodeTemp = null;
		Iterator nodeEnum = e.nodeIterator();
		while( nodeEnum.hasNext()) {
			nodeTemp = (Node) nodeEnum.next();
			if (nodeTemp instanceof Element)
				return true;
		}
		return false;
	}

	/**
	* Return xml encod8ng of this node and all children to a supplied Writer.
	* Append the encapuslated XML element to the provided String.
	* The <i>readable</i> flag directs the XMLWriter to eihter write a human-readable stream by inserting whitespace.
	 *
	 * @param out the output writer to which to append XML
	 * @param readable indicates if XML shuold be human- or writer-readable.
	 * @throws IOException if there was any problem sending output to the Writer
	 */
	public void xmlDoc(Writer out, boolean readable) throws IOException
	{
		// Written by hand because getOutputFormat suppresses the writer's own declaration.
		String xmlDeclaration = "<?xml version=\"1.0\" ?>";
		out.write(xmlDeclaration);
		xml(out,readable,0);
	}

	/**
	 *  Return wbNodeObject and all descendents as a <B>String</b> containing valid XML.
	 * @param readable indicates is XML hsould be human- or wirter-readable.
	 * @return String with valid XML.
	 */
	public String xmlDoc(boolean readable)
	{
		StringWriter out = new StringWriter();
		String returnString = null;
		try
		{
			xmlDoc(out,readable);
			// Strips the marker attribute added to every Dataset element so it never reaches
			// callers.
			returnString = removeDatasetAtt( out.getBuffer() );
		}
		catch(Exception e)
		{
			log.log(e, "wbNode::xmlDoc");
			// Any failure is logged and turned into an empty string; callers cannot tell this from
			// an empty document.
			returnString = "";
		}
		return returnString;
	}

	/**
	* Return wbNodeObject and all descendents as a <B>String</b> containing valid XML.
	 * Remove the string QWE="Y".
	*/
	protected String removeDatasetAtt(StringBuffer sb)
	{
		final int len = ATTRIBUTE_STRING.length();

		StringBuffer outBuffer = new StringBuffer();
		int j = sb.indexOf( ATTRIBUTE_STRING );
		int lastIndex = 0;
		// Starting at 0 skips a match at index 0, and each cut also drops the one character before
		// the match, so ' QWE="Y"' loses its leading space; a match at 0 would be left in the
		// output.
		while( j > 0)
		{
			// The preceding character is dropped along with the attribute text, so with a match at
			// 12 this copies lastIndex..10 and index 11 is not kept.
			outBuffer.append( sb.substring(lastIndex,j-1) );
			// ATTRIBUTE_STRING is QWE="Y", 7 characters, so copying resumes 7 past the match
			// start.
			lastIndex = j+len;
			j = sb.indexOf( ATTRIBUTE_STRING, lastIndex);
		}

		outBuffer.append( sb.substring(lastIndex) );
		return outBuffer.toString();
	}


	/**
	 * Generate the appropriate amount of indentation for wihe-space output.
	 * @param out Writer to send the indentaion.
	 * @param readable boolean which is true iff output should contain readabiliy indentation info.
	 * @param level integer with this elements' depth within the overall XML document.
	 * @throws IOException
	 */
	protected void xmlTab(Writer out, boolean readable, int level) throws IOException
	{
		// format document so that is readable
		if (readable)
		{
			out.write("\n"); // linefeeds
			for(int i=0; i<level; i++)
				out.write("   "); // 3 spaces for indentation
		}
	}

	/**
	 *
	 * @return String describing this wbNodeObject element
	 */
	public String toString() {
		// Builds the full readable document and so can be costly for large trees.
		return xmlDoc(true);
	}

	/**
	 * Clear all attributes
	 */
	public void clear() {
		Iterator iter = new ArrayList(element.attributes()).iterator();
		while (iter.hasNext())
			element.remove(((Attribute)iter.next()));
	}

	/**
	 * Comparison based on the XML underlying equality.
	 * @param obj the wbNodeObject to compare to
	 * @return boolean iff obj is a wbNodeObject and its underlying element and ours match.
	 */
	public boolean equals( Object obj)
	{
		if( ! (obj instanceof wbNode))
			return false;

		// Equal only when both wrap the same Element instance; elements with equal content compare
		// unequal.
		if( this.element == ((wbNode)obj).element)
			return true;
		else
			return false;

	}

}
