package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.XMLHelpers;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

import org.dom4j.CDATA;

public class deJobinJob extends keTaskBase
{
	public deJobinJob()
	{
	}


	/**
	 * Executes the task.
	 *
	 * Inputs:
	 *			- None.
	 *
	 * Returns:
	 *			- zero on success, one on failure.
	 */
	public int execute(wbDataset data, TraceFlag trace)
	{
		try
		{
			//Get the de document.
			wbDataset de = data.childByName("de");

			//Get the job document.
			wbDataset job = de.childByName("job");

			//Get the job in job tasks
			wbDataset taskDefGrp = job.childByName("taskdefgroup");
			// Only direct children are taken, unlike the recursive search in deNameLinks.
			ArrayList list = taskDefGrp.childrenByName("taskdef", null, false);
            ListIterator i = list.listIterator();
			while (i.hasNext())
			{
				wbDataset taskDef = (wbDataset)i.next();
				String methodName = taskDef.getChildText("methodname");
 				if ( methodName.equalsIgnoreCase("AWDJOBINJOB") )
				{	// Ok, they are a job in job step. See if it is DLL and "s"?
					String lang		= taskDef.getChildText("codelanguage");
					String objName	= taskDef.getChildText("objectname");
					// Only AWDJOBINJOB taskdefs declared as DLL with object name "S" are
					// converted; others are left unchanged.
					if ( lang.equalsIgnoreCase("DLL") && objName.equalsIgnoreCase("S") )
					{	// convert it. We need to find the processStep that uses this taskDef
						String taskDefName = taskDef.getChildText("name");
						wbDataset processStepGrp = job.childByName("processstepgroup");
						ArrayList PSs = processStepGrp.childrenByAttribute("name", taskDefName, null, false);
						ListIterator j = PSs.listIterator();
						while (j.hasNext())
						{	// for each
							wbDataset ps = (wbDataset)j.next();
							// Recheck by child name because the attribute lookup alone may not
							// match the step's name element.
							if ( ps.getChildText("name").equals(taskDefName) )
							{	// get the config data. That is where we need to put the inputs.
								ps.setChildText("processsteptype", "J");
								// we need to use the config node to extract the job in job stuff 
								wbDataset	configData = ps.childByName("configdata");
								CDATA cdata		= XMLHelpers.getCDataNode(configData.getElement());
								// if there is not cdata section, then it isn't the configs node.
								String configString	= cdata.getText();
								// put the xml string into a dataset
								wbDataset config = Core.xmlParser.parseString(configString);
								String params = config.getChildText("parameters");
								String jobToRun = null;
								if ( StringHelpers.isBlank(params) == false )
								{	// we have params
									parseParameters(params);
									jobToRun  = getParameter("jobToRun");
								}

								// A missing jobToRun is recorded as an error node on the job
								// rather than failing the task.
								if ( StringHelpers.isBlank(params) || StringHelpers.isBlank(jobToRun))
								{	// we had no parameters and could not get the one jobToRun parameter
									wbDataset error = job.newChild("error");
									error.newChild("name", "ParameterNotFound");
									error.newChild("desc", "jobToRun parameter could not be found.");
									error.newChild("source", taskDefName);
								}
								// whatever the jobToRun was,  save it to the job under the process node
								ps.childByName("process").setChildText("name", jobToRun);
							}
						}
						// Removes the converted taskdef from the group; iteration continues over
						// the separate list returned above.
						taskDefGrp.removeChild(taskDef);
						taskDef = null;
					} // if DLL and 's'
				} // if AWDJOBINJOB
			} // end while loop.
		}
		catch (Exception e)
		{
			log.log(e, "deNameLinks::execute");
			return 1;
		}

        // If we made it this far, then everything worked OK.
		return 0;
	}

}
