package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.dsti.rulesengine.Business.BusinessProperties;
import com.dsti.rulesengine.logger.RulesLogger;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This task populates engine fields in the white board with values from the Business Properties
 *
 */
public class RulesEngineLoadBusinessPropsTask extends keTaskBase
{
	////Class Variables for logging messages ////
	private static RulesLogger ruleLog = RulesLogger.getInstance(); 
	/**
	 * Copies Business Properties whose "type" attribute is "engine" into the engine dataset of the
	 * white board.
	 */
	private static String clsName = "RulesEngineLoadBusinessPropsTask";

	/**
	 * Provide the name of the task
	 * @return A <code>String</code> constant "RulesEngineLoadBusinessPropsTask"
	*/ 
	public String getTaskName() { return "RulesEngineLoadBusinessPropsTask"; }

	/**
	 * This method will populate engine fields in white board with values from Business Properties file
	 * @return an int indicating the success of the operation
	*/
	public int execute(wbDataset rootDataset, TraceFlag autTraceFlags) throws awdError
	{	
		String strMethodName = "execute";
		int nResultCode = 0;
		if(ruleLog.isInfoEnabled())
		{
			ruleLog.info("--------------------------------------------------------------------", clsName, strMethodName);
			ruleLog.info("---- Running NetServer Task: RulesEngineLoadBusinessPropsTask   ----", clsName, strMethodName);
			ruleLog.info("--------------------------------------------------------------------", clsName, strMethodName);
		}
		if (ruleLog.isDebugEnabled())
			ruleLog.debug("Entered Method", clsName, strMethodName);
	
		try
		{
			wbDataset serviceDs = rootDataset.getDatasetByName("service");
			wbDataset containerDs = serviceDs.getDatasetByName("container");
			wbDataset engineDs = containerDs.getDatasetByName("engine");
			// The engine dataset is created on demand, so this task can run before anything else
			// has built it.
			if (engineDs==null)
			{
				engineDs = containerDs.newDataset("engine");
				if (ruleLog.isDebugEnabled())
					ruleLog.debug("engine is null - creating a new White board node",clsName, strMethodName);
			}
			// retrieve the Business properties data
			Hashtable allProps =  BusinessProperties.getInstance().getBusinessPropertiesNodes();
			if (allProps.isEmpty()&&(ruleLog.isInfoEnabled()))
				ruleLog.info("Business Properties are empty.", clsName, strMethodName);
			
			Enumeration hashEnum = allProps.elements();
		
			while(hashEnum.hasMoreElements())
			{
				Node curNode = (Node)hashEnum.nextElement();
				String nodeName = curNode.getNodeName();
				// A property node without a child holding its value gets empty text.
				String nodeValue = (curNode.getFirstChild() == null) ? "" : curNode.getFirstChild().getNodeValue();
				NamedNodeMap nMap = curNode.getAttributes();
				String typeAttribute = "null";
				// When a node has any attributes, it must have a "type" attribute, otherwise
				// getNamedItem returns null and this throws. Nodes with no attributes keep the
				// literal "null" and are never copied.
				if (nMap.getLength() > 0)
				{
					typeAttribute = nMap.getNamedItem("type").getNodeValue();
					if(ruleLog.isDebugEnabled())
						ruleLog.debug("Attribute - Type:'"+typeAttribute+"' Name:'"+nodeName+"'",clsName, strMethodName);
				}
				// The "errorCodes" property is skipped even when its type is "engine".
				if(nodeName.compareToIgnoreCase("errorCodes")==0)
					continue;
				if (typeAttribute.compareToIgnoreCase("engine")==0)
				{
					// An existing engine field with the same name is overwritten.
					engineDs.set(nodeName, nodeValue);
					if(ruleLog.isInfoEnabled())
					ruleLog.info("Setting engine tag - Name:'"+nodeName+"' Value:'"+nodeValue+"'",clsName, strMethodName);
				}
			}
			if(ruleLog.isInfoEnabled())
				ruleLog.info("--------------------------------------------------------------------", clsName, strMethodName);
		}		
		catch (Exception e)
		{
			// Any failure is logged twice and rethrown as awdError, so the task never returns a
			// non-zero code.
			e.printStackTrace();
			ruleLog.error("Exception - "+e.getMessage(),clsName, strMethodName);
			//Log the error
			log.log(new awdError(e, getTaskName()));
			throw new awdError(e, getTaskName());
		}
		return nResultCode;
	} //end execute()

} //end RulesEngineLoadBusinessPropsTask
