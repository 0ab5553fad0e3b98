package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.dsti.rulesengine.logger.RulesLogger;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import org.w3c.dom.Document;

/**
 * This task looks through the rule plans in the result dataset and finds
 * the highest priority plan. All other rule plans are removed, so only the
 * best rule is left in the white board.
 */
public class RulesEnginePriorityTask extends keTaskBase
{
	//Class variables for logging messages and accessing configuration data
	private static RulesLogger ruleLog = RulesLogger.getInstance(); 
	private static String clsName = "RulesEnginePriorityTask";

	/**
	 * Provide the name of the task
	 *
	 * @return The task name	
	 */
	public String getTaskName()
	{ 
		return "RulesEnginePriorityTask"; 
	}

	/**
	 * This task looks through the rule plans in the result dataset and finds
	 * the highest priority plan. Rule plans with a lower or equal priority
	 * are removed from the dataset.
	 *
	 * @return an int indicating the success of the operation
	 * @exception awdError
	 */
	public int execute(wbDataset rootDataset, TraceFlag autTraceFlags) throws awdError
	{	
		String strMethodName = "execute";
			
		try
		{
			if (ruleLog.isInfoEnabled())
			{
				ruleLog.info("---------------------------------------------------------", clsName, strMethodName);
				ruleLog.info("---- Running NetServer Task: RulesEnginePriorityTask ----", clsName, strMethodName);
				ruleLog.info("---------------------------------------------------------", clsName, strMethodName);
			}
			wbDataset myRoot = rootDataset;
			// This parsed document and the one built at the end are never read. They only fail the
			// task if the white board does not parse.
			Document whiteBoardDoc = RulesEngineTaskUtils.createXmlDocument(myRoot.toString());

			String rulePriority;
			// The starting value is -1, so a first plan with priority -1 or lower is removed and
			// never becomes the best plan.
			double bestPlanPriority	= -1.0;
			boolean planFound 		= true;
			wbDataset bestPlan 		= null;

			//Get the node returned with all the rules
			wbDataset resultDsNode 	= rootDataset.getDatasetByName("result");
			wbDataset rulesDsNode 	= resultDsNode.childByName("rules");
			
			//Check if we have any rules returned 
			if((ruleLog.isInfoEnabled()) && (rulesDsNode.numberDatasets() <= 0))
			{
				ruleLog.info("No rules have been returned therefore unable to run priority functionality", clsName, strMethodName);
				planFound = false;
			}
			
			//Iterate through all child nodes for each rule to see which rule has the best priority
			for (int idx = 0;idx < rulesDsNode.numberDatasets(); idx++)
			{
				//Get rule plan nodes
				wbDataset rulePlan = rulesDsNode.getDataset(idx);
				rulePriority = rulePlan.getAttribute("priority");
				// Every plan needs a numeric "priority" attribute. A missing or non-numeric value
				// throws and the task fails.
				double ruleplanPriority = new Double(rulePriority).doubleValue();
								
				if(ruleLog.isDebugEnabled())
					ruleLog.debug("Rule:'"+rulePlan.getAttribute("name")+"' Priority:'"+rulePriority+"'", clsName, strMethodName);
				
				//Set this rule as the best plan if the rule has a higher priority than the previous one
				if (ruleplanPriority  > bestPlanPriority)
				{
					//Set the value of the new best rule
					bestPlanPriority = ruleplanPriority;
					
					//Set the best plan
					if (idx == 0) //first in the loop						
						bestPlan = rulesDsNode.getDataset(idx);
					else  //not first in the loop
					{
						//Remove previous best plan from the dataset
						rulesDsNode.removeDataset(bestPlan);
						ruleLog.debug("Rule:'"+bestPlan.getAttribute("name")+"' removed ", clsName, strMethodName);
						idx--;
						
						//Get the reference node for the next best plan.
						bestPlan = rulesDsNode.getDataset(idx);
					}
					
					if(ruleLog.isDebugEnabled())
						ruleLog.debug("Rules:'"+bestPlan.getAttribute("name")+"' - Set as best plan (Priority:'"+rulePriority+"')", clsName, strMethodName);
				}
				else
				{
					//Remove this rule plan from the dataset
					rulesDsNode.removeDataset(rulePlan);
					// Removing the current plan shifts the next plan into this slot, so the index
					// steps back to visit that plan next.
					idx--;
					if(ruleLog.isDebugEnabled())
						ruleLog.debug("Rule:'"+rulePlan.getAttribute("name")+"' removed ", clsName, strMethodName);
				}
			} //end for
			
			if (planFound && ruleLog.isInfoEnabled())
			{
				String bestRuleName = bestPlan.getAttribute("name");
				ruleLog.info("Best Rule:'"+bestPlan.getAttribute("name")+"'", clsName, strMethodName);
			}
			
			Document ruleDoc = RulesEngineTaskUtils.createXmlDocument(rootDataset.toString());
			
			if(ruleLog.isInfoEnabled())
			{
				ruleLog.info("---------------------------------------------------------", clsName, strMethodName);
			}
			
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

}
