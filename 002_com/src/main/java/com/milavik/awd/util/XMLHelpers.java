package com.milavik.awd.util;

import java.util.List;
import java.util.Vector;

import org.dom4j.CDATA;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**

    <p>Title: awdUtil</p>
    <p>Description: This class provides utilities specific to assist
    the caller in reading, writing and manipulating DOM4J XML (dom4j.xml)
    elements (nodes).</p>
**/
public class XMLHelpers
{
	/**
	<p><b>public static Element getCreateNode( Document, Element, String )</b></p>
	<p><b>Description</b>:<br>
	This allows the caller to get a node in the source document and if that
node is not available, a new one will be created.
	**/
	public static Element getCreateNode( Document doc, Element nodeSource, String strName )
	{
		List nodeList = null;
		Element element = null;
		
		// Select the nodes and take the first one returned.  If no matches, then create the node
		nodeList = nodeSource.selectNodes( strName );
		// selectNodes evaluates strName as an XPath relative to nodeSource, so any match at any
		// depth the expression reaches is returned; only the first in document order is used.
		if( nodeList != null && nodeList.size() > 0 )
		{
			element = (Element) nodeList.get( 0 );
		}
		else
		{
			// On no match the whole strName becomes the new element's name, so it must be a plain
			// element name here, not a path or predicate.
			element = nodeSource.addElement( strName );
		}
		
		return( element );
	}
	
	/**
	 * The doc argument is not used; the element is always appended, even when a sibling of the
	 * same name already exists.
	 */
	public static Element createNode( Document doc, Element nodeSource, String strName )
	{
		Element element = nodeSource.addElement( strName );
		return( element );
	}
	
	/**
	<p><b>public static String getNodeValue( Element, String )</b></p>
	<p><b>Description</b>:<br>
	Get the child node ( using the node name ) from the specified parent of this array and
return it's value.  If the node could not match or the value is null, then it returns
an empty string.
	**/
	public static String getNodeValue( Element nodeSource, String strName )
	{
		String strValue = null;

		// elementTextTrim returns null only when no child of that name exists; a present but empty
		// child yields "", so this method never returns null.
		if( (strValue = nodeSource.elementTextTrim( strName )) == null )
		{
			strValue = "";
		}
		return( strValue );
	}
	
	/**
	<p><b>public static String getNodeValue( Element, String, String )</b></p>
	<p><b>Description</b>:<br>
	Get the child node (using the node name) from the specified parent of this array and
return it's value.
	**/
	public static String getNodeValue( Element nodeSource, String strName, String strDefault )
	{
		String strValue = getNodeValue( nodeSource, strName );
		// getNodeValue never returns null, so strDefault is never used; a missing node yields ""
		// rather than the default.
		if( strValue == null )
		{
			strValue = strDefault;
		}
		
		return( strValue );
	}
	
	/**
	<p><b>public static int getNodeIntegerValue( Element, String, int )</b></p>
	<p><b>Description</b>:<br>
	Get the child node ( using the node name ) from the specified parent of this array and
return it's value.  If the node could not match or the value is null, then the default
is returned.
	**/
	public static int getNodeIntegerValue( Element nodeSource, String strName, int iDefault )
	{
		int iValue = iDefault;
		String strValue = getNodeValue( nodeSource, strName );
		try
		{
			// Because getNodeValue never returns null, a missing node reaches parseInt as "" and
			// the default comes from the NumberFormatException path.
			if( strValue != null )
			{
				// The text is trimmed first, so " 42 " parses to 42; "4.2" or a value above
				// Integer.MAX_VALUE falls back to iDefault.
				iValue = Integer.parseInt( strValue );
			}
			else
			{
				iValue = iDefault;
			}
		}
		catch( NumberFormatException ne )
		{
			iValue = iDefault;
		}

		return( iValue );
	}
	
	/**
	<p><b>public static long getNodeLongValue( Element, String, long )</b></p>
	<p><b>Description</b>:<br>
	Get the child node ( using the node name ) from the specified parent of this array and
return it's value.  If the node could not match or the value is null, then the default
is returned.
	**/
	public static long getNodeLongValue( Element nodeSource, String strName, long lDefault )
	{
		long lValue = lDefault;
		String strValue = getNodeValue( nodeSource, strName );
		try
		{
			if( strValue != null )
			{
				// Values outside the long range, or with a decimal point, throw and fall back to
				// lDefault.
				lValue = Long.parseLong( strValue );
			}
			else
			{
				lValue = lDefault;
			}
		}
		catch( NumberFormatException ne )
		{
			lValue = lDefault;
		}

		return( lValue );
	}
	
	/**
	<p><b>public static float getNodeFloatValue( Element, String, float )</b></p>
	**/
	public static float getNodeFloatValue( Element nodeSource, String strName, float fltDefault )
	{
		String strValue = getNodeValue( nodeSource, strName );
		float fltValue = 0.0f;
		try
		{
			if( strValue != null )
			{
				// Float.parseFloat accepts forms such as "1e3" or "NaN", which return a value
				// instead of the default.
				fltValue = Float.parseFloat( strValue );
			}
			else
			{
				fltValue = fltDefault;
			}
		}
		catch( NumberFormatException ne )
		{
			fltValue = fltDefault;
		}
		
		return( fltValue );
	}//getNodeFloatValue
	
	/**
	<p><b>public static boolean getNodeBooleanValue( Element, String, boolean )</b></p>
	<p><b>Description</b>:<br>
	Get the child node ( using the node name ) from the specified parent of this array and
return it's value.  If the node could not match or the value is null, then the default
is returned.
	**/
	public static boolean getNodeBooleanValue( Element nodeSource, String strName, boolean fDefault )
	{
		// A missing node reaches isTrue as "", not null.
		return( StringHelpers.isTrue( getNodeValue( nodeSource, strName ), fDefault ) );
	}
	
	/**
	<p><b>public static Element createTargetPath( Element, String, boolean, boolean )</b></p>
	<p><b>Description</b>:<br>
	Allow the caller to specify a path such as /x/y/z/abc/def and make sure that the
nodes exist.  Missing nodes are automatically created below the source node.
	**/
	public static Element createTargetPath( Element nodeSource, String strPath, boolean fAddNode, boolean fPrependPattern )
	{
		Element nodeTarget = null;
		Element node = null;
		String strSelect = "";
		int iOffset = 0;
		int iBegOffset = 0;
		int iEndOffset = 0;
		String strTemp = null;
		Vector vParms = new Vector( 2 );
		
		// Check to see if we have an absolute or relative path
		if( !strPath.startsWith ( ".//" ) && !strPath.startsWith ( "//" ) && fPrependPattern )
		{
			strSelect = new StringBuffer( ".//" ).append( strPath ).toString();
		}
		else
		{
			strSelect = strPath;
		}
		nodeTarget = (Element)nodeSource.selectSingleNode( strSelect );
		
		// If no target match was made, build the path starting at the source node
		if( nodeTarget == null )
		{
			// Only the first path segment is checked anywhere below the source; every later
			// segment is looked up or created only as a direct child of the node before it.
			String strTmp = strPath;
			String strPath2 = strTmp;
			nodeTarget = nodeSource;
			vParms.add( 0, strPath2 );
			vParms.add( 1, new Integer( iOffset ) );
			// For "/x/y/z" this returns 3 and puts "x" in vParms[0]; the offset counts from the
			// start of strPath including the skipped prefix.
			iOffset = XMLHelpers.getNodeName( strPath, vParms );
			strPath2 = (String)vParms.elementAt( 0 );

			if( !strPath2.startsWith( ".//" ) && !strPath2.startsWith ( "//" ) && fPrependPattern )
			{
				strSelect = new StringBuffer( ".//" ).append( strPath2 ).toString();
			}
			else
			{
				strSelect = strPath2;
			}
			
			if( (node = (Element)nodeSource.selectSingleNode( strSelect )) != null )
			{
				nodeTarget = node;
			}
			else
			{
				// Strip any predicate ( [...] ) from the node name
				iBegOffset = strPath2.indexOf( '[' );
				// A predicate is removed before creating, so "item[@id='1']" creates a bare "item"
				// element without the attribute; only the first [...] pair is removed.
				if( iBegOffset > 0 )
				{
					iEndOffset = strPath2.indexOf( ']' );
					strTemp = strPath2.substring( 0, iBegOffset );
					strTemp = new StringBuffer( strTemp ).append( strPath2.substring( iEndOffset + 1 ) ).toString();
					strPath2 = strTemp;
					strTemp = null;
				}
				nodeTarget = XMLHelpers.getCreateNode( null, nodeTarget, strPath2 );
			}
			
			// Walk the rest of the path, creating the missing nodes
			while( iOffset < strPath.length() )
			{
				vParms.setElementAt( strPath2, 0 );
				vParms.setElementAt( new Integer( iOffset ), 1 );
				iOffset = XMLHelpers.getNodeName( strPath, vParms );
				strPath2 = (String)vParms.elementAt( 0 );
				
				iBegOffset = strPath2.indexOf( '[' );
				if( iBegOffset > 0 )
				{
					iEndOffset = strPath2.indexOf( ']' );
					strTemp = strPath2.substring( 0, iBegOffset );
					strTemp = new StringBuffer( strTemp ).append( strPath2.substring( iEndOffset + 1 ) ).toString();
					strPath2 = strTemp;
					strTemp = null;
				}
				
				nodeTarget = XMLHelpers.getCreateNode( null, nodeTarget, strPath2 );
			}
		}
		else
		{
			// Only add a new node under the parent of the match if we asked for it.
			if( fAddNode )
			{
				String strPath2 = "";
				vParms.add( 0, strPath2 );
				vParms.add( 1, new Integer( iOffset ) );
				// This walks only to find the last segment name, which becomes the name of the new
				// sibling.
				while( iOffset < strPath.length() )
				{
					vParms.setElementAt( strPath2, 0 );
					vParms.setElementAt( new Integer( iOffset ), 1 );
					iOffset = XMLHelpers.getNodeName( strPath, vParms );
				}
				
				// A root element has no parent, so the matched node itself is returned and nothing
				// is added.
				if( (node = nodeTarget.getParent()) != null )
				{
					strPath2 = (String)vParms.elementAt( 0 );
					iBegOffset = strPath2.indexOf( '[' );
					if( iBegOffset > 0 )
					{
						iEndOffset = strPath2.indexOf( ']' );
						strTemp = strPath2.substring( 0, iBegOffset );
						strTemp = new StringBuffer( strTemp ).append( strPath2.substring( iEndOffset + 1 ) ).toString();
						strPath2 = strTemp;
						strTemp = null;
					}
					nodeTarget = node.addElement( strPath2 );
				}
			}
		}
		
		vParms = null;
		return( nodeTarget );
	}//createTargetPath
	
	/**
	<p><b>public static int getNodeName( String, Vector )</b></p>
	<p><b>Description</b>:<br>
	Given an ordinal position to start, the target string (<b>(.|..)/x/y/z</b>) and a vector
of parameters, find the next token in the string.  This is used be the creteTargetPath(...)
Method to locate the node names in a string.  The vector passed in must be a two entry
vector element.  The first entry will be populated with the node name and the second will
be populated with the offset location to start looking on the next call.
	**/
	public static int getNodeName( String strPath, Vector vParms )
	{
		// vParms[1] holds the start offset in, vParms[0] receives the segment name; both entries
		// must already exist or setElementAt throws.
		Integer iTmp = ( Integer )vParms.elementAt( 1 );
		int iOffset = iTmp.intValue();
		int iPreOffset = 0;
		boolean fFound = false;
		
		// Validate the offset
		if( iOffset == 0 )
		{
			// Skip a leading .//, //, ./, . or /
			if( strPath.startsWith ( ".//" ) )
			{
				iOffset += 3;
			}
			else
			{
				if( strPath.startsWith ( "//" ) )
				{
					iOffset += 2;
				}
				else
				{
					if( strPath.startsWith( "./" ) )
					{
						iOffset += 2;
					}
					else if( strPath.startsWith( "." ) )
					{
						iOffset += 1;
					}
					else if( strPath.startsWith( "/" ) )
					{
						iOffset += 1;
					}
				}
			}
		}
		
		// Check to see if we have an embedded offset
		if( iOffset > 0 )
		{
			// Offsets below are relative to the substring; iPreOffset is added back so the
			// returned offset is relative to the full path.
			strPath = new String( strPath.substring( iOffset ) );
			iPreOffset = iOffset;
			iOffset = 0;
		}
		
		for( ; iOffset < strPath.length(); iOffset++ )
		{
			if( strPath.charAt( iOffset ) == '/' )
			{
				vParms.setElementAt( strPath.substring( 0, iOffset ), 0 );
				vParms.setElementAt( new Integer( iOffset + iPreOffset + 1 ), 1 );
				fFound = true;
				break;
			}
		}
		
		// The last segment has no trailing '/', so the rest of the string is the name and the
		// offset becomes length + 1, which ends the caller's loop.
		if( !fFound )
		{
			vParms.setElementAt( strPath, 0 );
			vParms.setElementAt( new Integer( iOffset + iPreOffset + 1 ), 1 );
		}
		
		return( iOffset + iPreOffset + 1 );
	}//getNodeName
	
	/**
	<p><b>public static CDATA getCDataNode( Element )</b></p>
	<p><b>Description</b>:<br>
	Allow the caller to get the first CDATA element in the specified node.
	**/
	public static CDATA getCDataNode( Element nodeSource )
	{
		CDATA cData = null;
		Node node = null;
		int iSize = nodeSource.nodeCount();
		
		for( int i = 0; i < iSize; i++ )
		{
			node = nodeSource.node( i );
			if( node.getNodeType() == Node.CDATA_SECTION_NODE )
			{
				cData = (CDATA)node;
				break;
			}
		}
		
		return( cData );
	}// getCDataNode()
	
	/**
	 * Unlike getCDataNode this joins the text of every CDATA child in order; text nodes between
	 * them are skipped. Returns an empty buffer when there is none.
	 */
	public static StringBuffer readCData( Element nodeSource )
	{
		Node node = null;
		CDATA cData = null;
		int iSize = nodeSource.nodeCount();
		StringBuffer strData = new StringBuffer( 10240 );
		
		for( int i = 0; i < iSize; i++ )
		{
			node = nodeSource.node( i );
			if( node.getNodeType() == Node.CDATA_SECTION_NODE )
			{
				cData = (CDATA)node;
				strData.append( cData.getText() );
			}
		}
		
		return( strData );
	}
	
	/**
	<p><b>public Element firstChild( Element node )</b></p>
	**/
	public static Element firstChild( Element nodeSource )
	{
		int iSize = nodeSource.nodeCount();
		Node node = null;
		Element element = null;

		try
		{
			for( int i = 0; i < iSize; i++ )
			{
				node = nodeSource.node( i );
				// Text, comment and CDATA children before the first element are skipped; null is
				// returned when there is no element child.
				if( node.getNodeType() == Node.ELEMENT_NODE )
				{
					element = (Element)node;
					break;
				}
			}
		}
		catch( Exception e )
		{
			log.debug(new StringBuffer("Exception caught: ").append(e.toString()).toString());
		}

		return( element );
	}
	
	/**
	<p><b>public static void setNodeValue( Document, String, String )</b></p>
	<p><b>Description:</b><br>
	Finds the node with the specified name and change it's text value.
	**/
	public static void setNodeValue( Document doc, String strName, String strValue )
	{
		// strName is an XPath from the document root; if nothing matches, the call does nothing
		// and reports nothing.
		Element node = (Element)doc.selectSingleNode( strName );
		if( node != null )
		{
			// A null value clears the text instead of passing null to setText.
			if( strValue == null )
			{
				strValue = "";
			}
			node.setText( strValue );
		}
	}//setNodeValue
}
