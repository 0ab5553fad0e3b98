/*
 * Loads a table that maps XML tag names to text values from a configuration file into one shared
 * instance, then answers lookups against it. Callers get the instance from getInstance, call
 * loadMapper with a file and a parent element name, then query getMapping. The table and the
 * parsed document are kept as instance state, and the loaded flag turns true only after every
 * child element has been read.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.dsti.rulesengine.logger.RulesLogger;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlTagMapperSingleton {

	private String mapperFileName;
	private Hashtable mapperHashTable;
	private Document mapperDocument;
	private boolean bMapperLoaded = false;
	private static RulesLogger ruleLog = RulesLogger.getInstance();
	private static String clsName = "XmlTagMapperSingleton";
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static XmlTagMapperSingleton instance=null;
	
	public static XmlTagMapperSingleton getInstance()
	{
			String methodName = "getInstance";
			if(ruleLog.isDebugEnabled())
			{
				ruleLog.debug("Entered Method",clsName,methodName);				
			}
			
		if(instance==null)
			instance=new com.milavik.awd.ns2.jobManager.ke.tasks.XmlTagMapperSingleton();
		return instance;
	}
	
	public boolean isMapperLoaded()
	{
		
		String methodName = "isMapperLoaded";
		if(ruleLog.isDebugEnabled())
		{
			ruleLog.debug("Entered Method",clsName,methodName);				
		}
		if(bMapperLoaded==true)
		{
			ruleLog.debug("its loaded",clsName,methodName);
			return true;
		}
		
		else
			return false;
	}
	
public void loadMapper(String xmlMapperFileName, String parentMapperNodeName) throws Exception
{

		String methodName = "loadMapper";
	    if(ruleLog.isDebugEnabled())
	    {
			ruleLog.debug("Entered Method",clsName,methodName);
			ruleLog.debug("Input Parameter 1 - xmlMapperFileName:'"+xmlMapperFileName+"'",clsName,methodName);	
			ruleLog.debug("Input Parameter 2 - parentMapperNodeName:'"+parentMapperNodeName+"'",clsName,methodName);	

	    }
		this.mapperFileName = xmlMapperFileName;
		try
		{
			// Cleared first so that a failed reload leaves the flag false, even if an earlier load
			// succeeded.
			this.bMapperLoaded = false;
			this.mapperDocument = RulesEngineTaskUtils.loadXmlDocument(mapperFileName);
			this.mapperHashTable = new Hashtable();
			
			NodeList parentNode = this.mapperDocument.getElementsByTagName(parentMapperNodeName);
			// Only the first element with the parent name is used. If none exists, item(0) is
			// null, and the resulting exception is logged and rethrown below.
			NodeList mapperNodes = parentNode.item(0).getChildNodes();
			
			if(mapperNodes.getLength() == 0)
			{
				ruleLog.error("Configuration Error - No child mapper nodes found for '"+parentMapperNodeName+"' in xml document '"+xmlMapperFileName+"'",clsName,methodName);			
			}
			
			for(int i=0; i<mapperNodes.getLength(); i++)
			{
				Node tmpNode = mapperNodes.item(i);
				String tagName = tmpNode.getNodeName();
				// Keeps element children whose first child has a value, so <ABC> LIFE </ABC> is
				// stored as ABC mapped to LIFE after trimming.
				if(tagName != "#text" && tmpNode.getNodeType() == Node.ELEMENT_NODE
						&& tmpNode.getFirstChild() != null && tmpNode.getFirstChild().getNodeValue() != null)
				{
					String tmpVal = tmpNode.getFirstChild().getNodeValue().trim();
					
					if(tmpVal.compareToIgnoreCase("") != 0)
					{
						// A repeated tag name replaces the earlier value, so the last occurrence
						// wins.
						this.mapperHashTable.put(tagName, tmpVal);
						if(ruleLog.isInfoEnabled())
						{
							ruleLog.info("Adding TAG to LOB mapping - Tag:'"+tagName+"' Lob:'"+tmpVal+"'",clsName,methodName);
						}
					}				
				}
			}
			this.bMapperLoaded = true;
			
		}
		catch(Exception exc)
		{
			ruleLog.error("Exception - "+exc.getMessage(),clsName,methodName);
			ruleLog.error("Exception - "+exc.toString(),clsName,methodName);
			throw exc;
		}
		
		
	}

	public String getMapping(String valToMap)
	{
		
		String methodName = "getMap";
		if(ruleLog.isDebugEnabled())
		{
			ruleLog.debug("Entered Method",clsName,methodName);
			ruleLog.debug("Input Parameter - valueToMap:'"+valToMap+"'",clsName,methodName);
		}
		
		String retVal="";
		
		// The key is trimmed, so ' ABC ' finds ABC. An absent key yields an empty string rather
		// than null.
		String valueToMap = valToMap.trim();
		
		String tmpMapping = (String)this.mapperHashTable.get(valueToMap);

		if(ruleLog.isDebugEnabled())
		{
			ruleLog.debug("Mapped Value:'"+tmpMapping+"' ValueToMap:'"+valueToMap+"'",clsName,methodName);			
		}
		
		if(tmpMapping != null && tmpMapping != "")
		{
			retVal = tmpMapping.trim();
		}
		
		return retVal.trim();
	}
	/**
	 * Returns the live table rather than a copy, so changes made by callers affect later lookups.
	 */
	public Hashtable getMapperHashTable()
	{
		return mapperHashTable;
	}
	
	public Document getMapperDocument()
	{
		return mapperDocument;
	}
	
	
}
