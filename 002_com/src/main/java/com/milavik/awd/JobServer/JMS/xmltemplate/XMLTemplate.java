package com.milavik.awd.JobServer.JMS.xmltemplate;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.util.whiteboard.wbTransformer;

import java.io.IOException;

/********************************************************************************
 *
 * FILE: XMLTemplate.java
 *
 *
 * DESCRIPTION : This class is similar to an XSLTransformer in that it provides
 *               an object that provides for the transformation of xml. This
 *				 class can also provide transformation capabilities against xsl
 *				 templates.
 *
 *
 * ISSUES: none
 *
 *
 *******************************************************************************/



public class XMLTemplate
{
	/**
	 * This is the actual style sheet used for transformations.
  	 */
  	private String strXSLStyleSheetContent;

	/**
	 * This is the location of the DTD file to use during transformations. There
	 * is not a standard and uniform way to validate the transformed XML so
	 * using a post transformation DTD is not supported yet.
	 */
	private String strDTDFile;

	/**
	 * This is the preferred constructor that takes as paramters the style sheet
	 * content and the DTD location.
	 */
	public XMLTemplate(String strXSLStyleSheetContent, String strDTDFile)
	{
		// use setStyleSheetString function to set strXSLStyleSheetContent
		setStyleSheetString(strXSLStyleSheetContent);

		// use setDTDFile function to set strDTDFile
		setDTDFile(strDTDFile);
	}//end of public XMLTemplate


	/********************************************************************************
 	*
 	* FUNCTION: String xmlParse
 	*
	*
 	* DESCRIPTION : This function provides the basic functionality to transform an
 	*               	 XML document using an XSL stylesheet
	 *
 	*
 	* PRE: The XMLTemplate should have been configured and the xml data passed in the
 	*	method.
 	* INPUT: XMLData
 	* OUTPUT: none
 	* POST: none
 	*
 	* RETURN: The transformed XML.
	*
 	*******************************************************************************/
	public String xmlParse(String XMLData) throws IllegalArgumentException
	{
		// Starts empty so that a transformation producing no text is caught by the emptiness check
		// below instead of being returned to the caller.
		String strXMLStructure = "";

		if(Core.trace.isOn(TraceFlag.DEBUG)) { log.debug("Entered xmlParse Method"); }

		// The style sheet and the data are both parsed again on every call. Only the raw style
		// sheet text is kept, so no parsed state carries over between calls.
		try
		{
			// Parse the XSL style sheet
			wbDataset xslDataset = Core.xmlParser.parseString(getStyleSheetString());

			// Parse the XML data

			wbDataset xmlDataset = Core.xmlParser.parseString(XMLData);

			// The transformer is built from the parsed style sheet and then applied to the parsed
			// data. The style sheet must be parsed first because it defines the transformation.
			wbTransformer transformer = new wbTransformer(xslDataset);
			wbDataset xsltDataset = transformer.transform(xmlDataset);

			strXMLStructure = xsltDataset.toString();

		}catch(IOException ioEx) {
			// Parse failures are logged at debug level and rethrown as IllegalArgumentException,
			// so callers only have to handle one unchecked exception type. The original exception
			// is not attached as the cause, so its details exist only in the log.
			log.debug("IOException occured parsing the xml or style sheet");
			log.debug("IOException message: "+ioEx.getMessage());
			throw new IllegalArgumentException("Unable to parse the XML data. Please see error log entries.");
		}catch(awdError awdErr) {
			// An awdError raised while parsing or transforming is converted to
			// IllegalArgumentException in the same way.
			log.debug("AWDError occured during the translation of the xml style sheet");
			log.debug("AWDError message: "+awdErr.getMessage());
			throw new IllegalArgumentException("Unable to translate the XML data. Please see error log entries.");
		}

		// An empty transformation result counts as a failure, so a successful call never returns
		// an empty string.
		if(strXMLStructure.length() ==0 || strXMLStructure == null)
		{
			// No data parsed from template
			log.debug("No XML data returned from the translation process");
			throw new IllegalArgumentException("No XML data returned from the translation process. Please see error log entries.");
		}

		// The full result is logged only when trace flag 8 is on, because the transformed document
		// may be large.
		if(Core.trace.isOn(TraceFlag.DEBUG)) { log.debug("Translated XML Structure: "+strXMLStructure); }
		return (strXMLStructure);
	}//end of xmlParse


	/********************************************************************************
 	*
 	* FUNCTION: void setStyleSheetString
 	*
 	* DESCRIPTION : This function provides the method to set the content of the style sheet
	*				to utilize.
 	*
 	* PRE: none
 	* INPUT: strXSLStyleSheetContent - The content of the style sheet.
 	* OUTPUT: none
 	* POST: none
 	*
 	* RETURN: none
 	*
 	*******************************************************************************/
	public void setStyleSheetString(String strXSLStyleSheetContent) throws IllegalArgumentException
	{
		// The constructor goes through this setter, so a template can never hold null style sheet
		// content.
		if(strXSLStyleSheetContent==null)
		{
			// style sheet content was null
			log.debug("setStyleSheetString called with a null parameter");
			log.debug("strXSLStyleSheetContent : "+strXSLStyleSheetContent);
			throw new IllegalArgumentException("Null value passed to setStyleSheetString in parameter list. Please see error log entries.");
		}
		if(strXSLStyleSheetContent=="")
		{
			// style sheet content was blank
			log.debug("setStyleSheetString called with a blank parameter string");
			log.debug("strXSLStyleSheetContent : "+strXSLStyleSheetContent);
			throw new IllegalArgumentException("Blank value passed to setStyleSheetString in parameter list. Please see error log entries.");
		}
		// The text is stored as given and not parsed here. A malformed style sheet is therefore
		// only reported on the first call to xmlParse.
		this.strXSLStyleSheetContent = strXSLStyleSheetContent;

	}//end of setStyleSheetString


	/********************************************************************************
 	*
 	* FUNCTION: void setDTDFile
 	*
 	* DESCRIPTION : This function provides the method to set the location of the DTD file
	*				to utilize for transformations. Note that the DTD is not used for any
	*				pre-transformations in this class.
 	*
 	* PRE: none
 	* INPUT: strDTDFile - The location of the DTD
 	* OUTPUT: none
 	* POST: none
 	*
 	* RETURN: none
 	*
 	*******************************************************************************/
	public void setDTDFile(String strDTDFile)
	{
		// Null is accepted. The value is stored and returned by getDTDFile, but xmlParse does not
		// read it.
		this.strDTDFile = strDTDFile;
	}//end of setDTDFile


	/********************************************************************************
 	*
 	* FUNCTION: String getStyleSheetString
 	*
 	* DESCRIPTION : This function provides the method to retrieve the content of
	*				the style sheet for use in other areas of the code.
 	*
 	* PRE: none
 	* INPUT: none
 	* OUTPUT: strXSLStyleSheetContent - The content of the style sheet.
 	* POST: none
 	*
 	* RETURN: String value of the style sheet content in memory.
 	*
 	*******************************************************************************/
	public String getStyleSheetString()
	{
		return(strXSLStyleSheetContent);
	}//end of getStyleSheetString



	/********************************************************************************
 	*
 	* FUNCTION: String getDTDFile
 	*
	*
 	* DESCRIPTION : This function provides the method to retrieve the location of the DTD file
	*				to utilize for transformations. Note that the DTD is not used for any
	*				pre-transformations in this class.
 	*
 	* PRE: none
 	* INPUT: none
 	* OUTPUT: strDTDFile - The location of the DTD
 	* POST: none
 	*
 	* RETURN: strDTDFile - The location of the DTD.
 	*
 	*******************************************************************************/
	public String getDTDFile()
	{
		return(strDTDFile);
	}//end of getDTDFile

}//end of class XMLTemplate
