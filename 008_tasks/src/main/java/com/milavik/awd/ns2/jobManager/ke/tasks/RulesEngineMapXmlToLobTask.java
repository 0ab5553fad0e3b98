package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.dsti.rulesengine.logger.RulesLogger;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This task takes the best rule plan XML document and creates a lob update XML document.
 * The mapping between rule tags and lob fields is found in the mapping file RulesEngineMapper.xml.
 * If no mapping is found then the field is ignored.
 */
public class RulesEngineMapXmlToLobTask extends keTaskBase
{
	//Class variables for logging messages and accessing configuration data
	private static RulesLogger ruleLog = RulesLogger.getInstance(); 
	private static String clsName = "RulesEngineMapXmlToLobTask";
	private static XmlTagMapperSingleton mapper = XmlTagMapperSingleton.getInstance();
	/**
	 * Provide the name of the task
	 *
	 * @return The task name	
	 */
	public String getTaskName()
	{ 
		return "RulesEngineMapXmlToLobTask"; 
	}

	/**
	 * This task takes the best rule plan XML document and creates a lob update XML document.
	 * The mapping between rule tags and lob fields is found in the mapping file RulesEngineMapper.xml.
	 * If no mapping is found then the field is ignored.
	 *
	 * @return an int indicating the success of the operation
	 * @exception awdError
	 */
	public int execute(wbDataset rootDataset, TraceFlag autTraceFlags) throws awdError
	{	
		String strMethodName = "execute";
			
		try
		{
			if(ruleLog.isInfoEnabled())
			{
				ruleLog.info("-------------------------------------------------------------", clsName, strMethodName);
				ruleLog.info("---- Running NetServer Task: RulesEngineMapXmlToLobTask  ----", clsName, strMethodName);
				ruleLog.info("-------------------------------------------------------------", clsName, strMethodName);
			}
			
			//Get the input and return datasets from the whiteboard
			wbDataset resultDs = rootDataset.getDatasetByName("result");
			wbDataset rulesDs = resultDs.childByName("rules");
			wbDataset rule = rulesDs.getDatasetByName("rule");
	
			// A missing best rule is not an error; the task logs it and returns 0.
			if(rule != null)
			{				
			    //Initialise the mapper - loads the mapping file once only
		        if (!mapper.isMapperLoaded())
		        {
		        	// The mapping file path is relative to the working directory.
		        	mapper.loadMapper("./RulesEngineMapper.xml","mappings");	
		        }
			
				//Create an xml document from the rule dataset				
				Document ruleDoc = RulesEngineTaskUtils.createXmlDocument(rule.toString());
				NodeList ruleNode = ruleDoc.getElementsByTagName("rule");
				
				if(ruleNode.getLength() > 0)
				{
					//get the rule child nodes - these are used to display rule plan tags
					NodeList ruleTagsNodes = ruleNode.item(0).getChildNodes();
				
					//Get the return datasets for the update lob
					wbDataset updateLob = resultDs.childByName("lobsUpdate");
				
					for(int idx=0; idx<ruleTagsNodes.getLength(); idx++)
					{
						Node item = ruleTagsNodes.item(idx);
						String itemName = item.getNodeName();
					
						//Check if we have a text node - ignore these
						if(itemName.compareToIgnoreCase("#text") != 0)
						{
							//Look up the mapped field name - either mapped field name or blank
							String mappedFieldName = mapper.getMapping(itemName);						
							
							//Only process if we have a mapped field name
							if (mappedFieldName != "")
							{
								//Put field into update lob white board dataset
								String fieldValue = (item.getFirstChild() == null) ? "" : item.getFirstChild().getNodeValue();
								// The "lobsUpdate" dataset must already exist under "result".
								updateLob.set(mappedFieldName, fieldValue);
									
								if(ruleLog.isInfoEnabled())
								{
								    ruleLog.info("Adding rule tag to updateLob white board dataset - Name:'"+mappedFieldName+
								    			"' Value:'"+fieldValue+"'", clsName, strMethodName);
								}
							}
						}
					} //end for loop
				} //end if ruleNode.getLength() > 0
				else
				{
					if (ruleLog.isInfoEnabled())
					    ruleLog.info("No rule node found, therefore unable to run mapping functionality", clsName, strMethodName);
				}
			} //end if rule != null
			else
			{
				if (ruleLog.isInfoEnabled())
				    ruleLog.info("No best rule found", clsName, strMethodName);
			}
			
			if(ruleLog.isInfoEnabled())
				ruleLog.info("-------------------------------------------------------------", clsName, strMethodName);
		}
		catch (Exception e)
		{
			//Log the error
			e.printStackTrace();
			log.log(new awdError(e, getTaskName()));
			ruleLog.error("Exception - "+e.getMessage(),clsName, strMethodName);
			throw new awdError(e, getTaskName());
		}		
		return 0;
	} //end execute()
	
} //end RulesEngineMapXmlToLobTask
