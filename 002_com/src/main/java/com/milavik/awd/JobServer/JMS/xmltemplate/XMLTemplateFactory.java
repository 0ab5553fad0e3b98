package com.milavik.awd.JobServer.JMS.xmltemplate;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.FileHelpers;
import com.milavik.awd.util.log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

/********************************************************************************
 *
 * FILE: XMLTemplateFactory.java
 *
 *
 * DESCRIPTION : This is the class which will load XSL style sheets used in XML
 *               transformations from disk and cache those style sheets in
 *				 memory to provide for continued use without having to go to disk.
 *
 * ISSUES: none
 *
 *
 *******************************************************************************/
public class XMLTemplateFactory
{

	// The DTD location handed to every XMLTemplate created
	protected String strDTDFile;

	// Store the available style sheet files currently in memory
	protected Hashtable styleSheetCache = new Hashtable();


	/**
	 * The DTD stays null until setDTD is called. Templates created before that call receive null.
	 */
	public XMLTemplateFactory()
	{
		strDTDFile = null;
	}


	/********************************************************************************
 	*
 	* FUNCTION: XMLTemplate createXMLTemplate
 	*
	*
 	* DESCRIPTION : This function creates an XMLTemplate for further xml transformations.
 	*
	*
 	* PRE: none
 	* INPUT: strXSLTemplate - the style sheet file to load
 	* OUTPUT: XMLTemplate
 	* POST: none
 	*
 	* RETURN: XMLTemplate is the populated XMLTemplate instance.
 	*
 	*******************************************************************************/
	public XMLTemplate createXMLTemplate(String strXSLTemplate) throws IllegalArgumentException
	{

		if(Core.trace.isOn(TraceFlag.DEBUG)) { log.debug("Entered createXMLTemplate Method"); }

		String strXSLStyleSheetContent = null;

		// A null name is rejected before any cache access, because a Hashtable lookup with a null
		// key throws NullPointerException.
		if(strXSLTemplate == null)
		{
			log.debug("createXMLTemplate method called with null (strXSLTemplate) parameter");
			throw new IllegalArgumentException("Null value passed to createXMLTemplate in parameter list. Please see error log entries.");
		}

		try
		{
			// When this returns normally, the cache holds an entry under this exact key, so the
			// lookup below finds the content just loaded or cached earlier.
			loadResource(strXSLTemplate);
		}catch (IOException e) {
    		// loadResource already turns file errors into IllegalArgumentException, and those pass
    		// through this catch unchanged.
    		log.debug(e.getMessage());
    		throw new IllegalArgumentException("InValid XSL Template Unable to Load resource. Please see error log entries");
  		}

			// Retrieve the template from the available template hashtable
		strXSLStyleSheetContent = (String)styleSheetCache.get(strXSLTemplate);

		// This logs the whole style sheet, but only when trace flag 8 is on.
		if(Core.trace.isOn(TraceFlag.DEBUG)) { log.debug("XSL Style Sheet Content: "+strXSLStyleSheetContent); }

		// Create an XMLTemplate, provide the template string and DTD string to the constructor
		XMLTemplate xTemplate = new XMLTemplate(strXSLStyleSheetContent, strDTDFile);
		return (xTemplate);

  }//end of function createXMLTemplate


	/**
	 * Convenience method to set the DTD location that all XMLTemplates
	 * produced from this factory will use.
	 */
	public void setDTD(String strDTDFile) {
		this.strDTDFile = strDTDFile;
	}//end of setDTD



/********************************************************************************
 *
 * FUNCTION: void loadResource
 *
 *
 * DESCRIPTION : This function loads the XLST template from disk. If the XLST template
 *               is already loaded into memory this function will skip loading it
 *               from disk and just return.
 *
 * PRE: none
 * INPUT: strXSLStyleSheetFile is the file to be parsed.
 * OUTPUT: none
 * POST: none
 *
 * RETURN: none
 *
 *******************************************************************************/
	protected void loadResource(String strXSLStyleSheetFile) throws IOException, IllegalArgumentException
	{

		byte	byteFileContents[] = (byte[])null;
		String	strXSLStyleSheetContent = null;

		if(Core.trace.isOn(TraceFlag.DEBUG)) { log.debug("Entered loadResource Method"); }


		// check for the template in memory
		strXSLStyleSheetContent = (String)styleSheetCache.get(strXSLStyleSheetFile);
		// The cache is keyed by the exact path string. Two different spellings of the same file
		// are loaded and cached separately. Entries are never removed, so edits to a file on disk
		// are not picked up after its first load.
		if(strXSLStyleSheetContent == null)
		{

			if(Core.trace.isOn(TraceFlag.DEBUG))
			{
				log.debug("Loading template from file"); log.debug("XSLStyleSheet file location : "+strXSLStyleSheetFile);
			}

			try {
				// Two threads can both miss the cache and both read the file. The later put simply
				// replaces the earlier one with the same content.
				strXSLStyleSheetContent = FileHelpers.loadFile(strXSLStyleSheetFile);
				} catch (java.io.FileNotFoundException e) {
					log.debug("File not found trying to load xsl style sheet");
					log.debug("File - "+strXSLStyleSheetFile);
					log.debug("Error message - "+e.getMessage());
					// FileNotFoundException must be caught before IOException because it is a
					// subclass; otherwise the more specific message would never be used.
					throw new IllegalArgumentException("Unable to load a style sheet from disk "+strXSLStyleSheetFile);
				} catch (IOException e) {
					log.debug("Error reading xsl style sheet from disk with following lookup and lookup value: ");
					log.debug("File - "+strXSLStyleSheetFile);
					throw new IllegalArgumentException("Error reading style sheet from disk "+strXSLStyleSheetFile);
			}

			// Cache the file for later, using strXSLStyleSheetFile (full file path) as the lookup value
			styleSheetCache.put(strXSLStyleSheetFile, strXSLStyleSheetContent);

			if(Core.trace.isOn(TraceFlag.DEBUG))
			{
				log.debug("XSLStyleSheet loaded from file and cached in memory");
				log.debug("Loaded from file : "+strXSLStyleSheetFile);
				log.debug("Loaded "+strXSLStyleSheetContent.length()+" bytes");
				log.debug("Style sheet loaded.");
			}

		} else {
				if(Core.trace.isOn(TraceFlag.DEBUG))
				{
					log.debug("XSL style sheet already loaded in memory");
				}
		 }

	}//end of loadResource


}//end of class XMLTemplateFactory
