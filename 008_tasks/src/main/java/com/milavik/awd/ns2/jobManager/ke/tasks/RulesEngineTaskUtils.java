/*
 * Helpers for the rules-engine task that move XML between strings, files and W3C DOM documents and
 * copy node contents into a whiteboard dataset. createXmlDocument and loadXmlDocument parse
 * through a factory built by newDocumentBuilderFactory, and documentToString turns a document back
 * into text that writeXmlToFile hands to writeToFile. Parse, write and serialisation errors are
 * logged to the rules logger and end in a null result or a skipped write rather than being thrown,
 * so callers check for null. The two whiteboard methods match the element-based ones in
 * RulesEngineRunTask but store each child's name and first-child value through wbDataset.set.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.dsti.rulesengine.logger.RulesLogger;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class 						
RulesEngineTaskUtils
{
  	private static RulesLogger ruleLog = RulesLogger.getInstance();  	  	

	private static String clsName = "RulesEngineTaskUtils"; 
  
  
  //************************************************************************
  //************************************************************************
  //
  // createXmlDocument
  //
  //************************************************************************
  //************************************************************************
  protected static org.w3c.dom.Document createXmlDocument(String dataStr)  
  {
    
  	// Returns null when the text cannot be parsed or the parser cannot be built; both cases are
  	// logged to the rules logger and through log.log.
  	Document domXML = null;
  	final String methodName = "createDataDocument";

	if (ruleLog.isDebugEnabled()) {        
		ruleLog.debug("Entered Method", clsName, methodName);
	}

    try
    {    	
    	// The string is encoded as UTF-8 and the parser is fed those bytes with a matching
    	// declared encoding, so the result does not depend on the platform charset.
    	String str = dataStr;
    	DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();

      	DocumentBuilder db = dbFactory.newDocumentBuilder();
      	ByteArrayInputStream in = new ByteArrayInputStream( str.getBytes( "UTF-8" ) );
      	
      	InputSource source = new InputSource();
      	source.setEncoding( "UTF-8" );
      	source.setByteStream(in);
      	
      	// For example, the text <policy><age>30</age></policy> yields a document whose root is
      	// policy with one age child.
      	domXML=db.parse(source);
            
    }			    
	catch (ParserConfigurationException e)
    {
		ruleLog.error("ParserConfigurationException - " + e.toString(), clsName, methodName);
        log.log(new awdError(e, "CTUtil"));
    }
  	catch (Exception e)
  	{
  		ruleLog.error("Exception - " + e.toString(), clsName, methodName);
		log.log(new awdError(e, "CTUtil"));
  	} 
  	
    return domXML; 
    
  }

  /**
   * Builds the factory both parsers here use, with external general and parameter entities turned
   * off and external DTD loading disabled, so these are not fetched while parsing. A parser that
   * lacks one of these features makes setFeature throw ParserConfigurationException, which both
   * callers catch and turn into null.
   */
  private static DocumentBuilderFactory newDocumentBuilderFactory()
    throws ParserConfigurationException
  {
    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return dbFactory;
  }



  //************************************************************************
  //************************************************************************
  //
  // getDoubleValue
  //
  //************************************************************************
  //************************************************************************
  protected static double
  getDoubleValue( String  strValue )
  {
  // Throws NumberFormatException, not caught here, when the text is not a number; e.g. "1e3" gives
  // 1000.0.
  return( new Double(strValue).doubleValue() );
  }

  //************************************************************************
  //************************************************************************
  //
  // getIntValue
  //
  //************************************************************************
  //************************************************************************
  protected static int
  getIntValue( String  strValue )
  {
  // Accepts an optional sign and decimal digits within int range; e.g. "42" gives 42, while "4.2"
  // or "2147483648" throw NumberFormatException to the caller.
  return( new Integer(strValue).intValue() );
  }

  //************************************************************************
  //************************************************************************
  //
  // writeXmlToFile
  //
  //************************************************************************
  //************************************************************************
  protected static void 
  writeXmlToFile( org.w3c.dom.Document doc, 
                  String fileName )
  {
  	final String methodName = "writeXmlToFile";
  	
  	if (ruleLog.isDebugEnabled())
  	{
    		ruleLog.debug("Entered Method", clsName, methodName);
  	}
  	// A null doc makes documentToString return null; writeToFile then logs the resulting
  	// NullPointerException, leaving the file created or emptied but with no content.
  	writeToFile(documentToString(doc), fileName);
  }
  
  
  protected static void 
  writeToFile
  (
    String fileContent, String fileName
  )
  {
  	final String methodName = "writeToFile";
  	
  	if (ruleLog.isDebugEnabled())
  	{
    		ruleLog.debug("Entered Method", clsName, methodName);
  	}
  	DataOutputStream outDos = null;
  	try
  	{
		// createNewFile only creates a missing file; the FileOutputStream then truncates any
		// existing content, so the file ends up holding exactly fileContent. A missing parent
		// directory raises an IOException, which is logged.
		File f = new File(fileName);
		f.createNewFile();
		outDos = new DataOutputStream( new FileOutputStream(f) );
		
		// The text is written as UTF-8, matching the serialiser's default encoding.
		outDos.write(fileContent.getBytes("UTF-8"));
		outDos.close();
	} 
	catch (IOException e)
	{
		ruleLog.error("IOException - "+e.toString(), clsName, methodName);
	}
    catch (NullPointerException npe)
    {
		ruleLog.error("NullPointerException - "+npe.toString(), clsName, methodName);
	}
  }	
	/** 
     * <p> 
     * This method converts an org.w3c.dom.Document object to its XML text.
     * </p> 
     * @param inDoc org.w3c.dom.Document   The document to convert 
     * @return the XML text, or null if the document is null or cannot be converted
     */
    public static String documentToString( Document inDoc)
    {
    	final String methodName = "documentToString";
    	
    	if (ruleLog.isDebugEnabled())
    	{
      		ruleLog.debug("Entered Method", clsName, methodName);
    	}
    	
    	String content = null;
    	if (inDoc != null)
    	{
	    	try
	    	{
	    		// The output format is taken from the document itself, and only the document
	    		// element and its subtree are serialised.
	    		OutputFormat format = new OutputFormat(inDoc);
	    		StringWriter outString = new StringWriter();  
	    		XMLSerializer serial = new XMLSerializer(outString, format);
	    		serial.serialize(inDoc.getDocumentElement());
	    		content = outString.toString(); 
	    	}
	    	catch(Exception e)
	    	{
	    		ruleLog.error("Error in converting an XML document to text - "+e.getMessage(), clsName, methodName);
	    	}
	    } 	
	    return content;   	     			
    }
  

	/**
	 * Parses the named file with the same factory as createXmlDocument; a missing, unreadable or
	 * malformed file is logged and gives null.
	 */
	protected static org.w3c.dom.Document loadXmlDocument(String fileName)
	{	
		final String methodName = "loadXmlDocument";
		
		// The entry messages are written at debug level but gated on isInternalEnabled.
		if (ruleLog.isInternalEnabled())
		{
  			ruleLog.debug("Entered Method", clsName, methodName);
  			ruleLog.debug("Input Parameter - fileName:'" + fileName + "'", clsName, methodName);
		}
		int inTag=0;
		int cdDataIndex=0;
		int begElemIndex=0;
		int endElemIndex=0;
		int posColon=0;
		org.w3c.dom.Document doc = null;
		try
		{
	    		    
		    DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
		    DocumentBuilder db = dbFactory.newDocumentBuilder();
		    String filePathAndName = "file:" + new File(fileName);
		    FileInputStream is = new FileInputStream(fileName);
		    doc = db.parse(is);		    
		} 
		
	    catch (ParserConfigurationException e) 
	    {
			ruleLog.error("Exception - "+e.toString(), clsName, methodName);
	        // Any failure to load is logged and null is returned, so callers must check the result.
	        return null;
	    } 
	    catch (Exception e) 
	    {
			ruleLog.error("Exception - "+e.toString(), clsName, methodName);
			ruleLog.error("Stack Dump - " + e.getMessage(), clsName, methodName);
	        return null;
	    }
	    return doc;	
  }



  // ****************************************************************************
  // ****************************************************************************
  //
  // set the nodes as WhiteBoard Data
  //
  // ****************************************************************************
  // ****************************************************************************
  public static void
  setNodeChildrenAsWBData(  wbDataset	wbData,
                            Node   n )
  {
    // Passes each direct child of n, in document order, to setNodeAsWhiteBoardData; n must not be
    // null because its child list is read without a check, and a node without children sets
    // nothing.
    NodeList nlChildren= null;
    final String methodName = "setNodeChildrenAsWBData";


    if(ruleLog.isDebugEnabled())
    {
      ruleLog.debug("Entered Method", clsName, methodName);
    }

    nlChildren = n.getChildNodes();

    if (ruleLog.isDebugEnabled() && nlChildren.getLength() == 0) 
    {          
      ruleLog.debug("No child nodes found", clsName, methodName);
    }

    for( int i = 0; i < nlChildren.getLength(); i++ )
    {
      setNodeAsWhiteBoardData( wbData, nlChildren.item(i) );
    }
   	return;
	}	

  public static void
  setNodeAsWhiteBoardData(  wbDataset	wbData,
                            Node   n )
  {
    String  strValue      =  null;
    String strName				=  null;
    final String methodName = "setNodeAsWhiteBoardData";


    if(ruleLog.isDebugEnabled())
    {
      ruleLog.debug("Entered Method", clsName, methodName);
    }

    // One whiteboard entry per node, named after it with its first child's value; e.g.
    // <state>TX</state> calls wbData.set("state", "TX") and <flag/> calls wbData.set("flag", "").
    // Siblings with the same name each call set in turn.
    strName = n.getNodeName();

    // The value of the first child, if any, becomes the whiteboard value, so element content
    // beyond the first child is ignored. A node without children yields an empty value.
    Node firstChild = n.getFirstChild();
    strValue = (firstChild == null) ? "" : firstChild.getNodeValue();


    if (strName != "#text")
    {
      wbData.set( strName, strValue );

      if (ruleLog.isInfoEnabled()) 
      {
        ruleLog.info("Setting white board data - Name:'" + strName + "' Value:'" + strValue + "'", clsName, methodName);
      }
    }
  }  
	
}
