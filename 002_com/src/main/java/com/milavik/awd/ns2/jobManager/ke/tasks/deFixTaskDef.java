package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.ClassCache;
import com.milavik.awd.util.XMLHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

import org.dom4j.CDATA;

/**
 * Rewrites the task definitions as Java tasks, falling back to a native
 * task definition for COM objects or DLLs.
 * Input:
 *		context:
 *			de - de document
 *		result:
 *			none
 *
 *  
 */
public class deFixTaskDef extends keTaskBase
{
	/**
	 * Shared by every instance, so classes resolved for one job stay cached for later ones.
	 */
	private static ClassCache tasks = new ClassCache();
	public static final awdMessageFormat NOTASKCLASS = new awdMessageFormat("NOTASKCLASS", "The class {0} was not found.");
	public static final awdMessageFormat INSTTASKCLASS = new awdMessageFormat("INSTTASKCLASS", "The class {0} could not be instantiated.");
	public static final awdMessageFormat ACCTASKCLASS = new awdMessageFormat("ACCTASKCLASS", "The class {0} was illegaly accessed and could not be instantiated.");
	public static final awdMessageFormat INVLDBASECLASS = new awdMessageFormat("INVLDBASECLASS", "The class {0} does not extend keTaskBase.");


	/**
	 * Constructor
	 */
	public deFixTaskDef()
	{
		super();
	}


	/**
	 * Executes the task.
	 * @param data - The whiteboard dataset.
	 * @param trace - The trace object.
	 * @return - Zero for sucess, minus one for failure.
	 */
	public int execute(wbDataset data, TraceFlag trace)
	{
		try
		{
			//Get the de document.
			wbDataset de = data.childByName("de");

			//Get the job document.
			wbDataset job = de.childByName("job");

			//Get the task group.
			wbDataset taskDefGrp = job.childByName("taskdefgroup");

			//Loop through the tasks definitions.
			ArrayList list = taskDefGrp.childrenByName("taskdef", null, true);
			ListIterator i = list.listIterator();
			while (i.hasNext())
			{
				//Get the task def.
				wbDataset taskDef = (wbDataset)i.next();

				//Get the task name.
				String taskName = taskDef.getChildText("name");

				//---------------------------------------------------------------------
				// Prime the variables to determine type of object.
				//---------------------------------------------------------------------

				String functionName = taskDef.getChildText("methodname");
				// Read before the defaults overwrite codelanguage, since the COM and DLL branches
				// decide on the original value.
				String taskTemplate = taskDef.getChildText("codelanguage");
				// Kept from before the rewrite and passed to addNativeTaskDef, because objectname
				// is overwritten just below.
				String objectName   = taskDef.getChildText("objectname");

				// default them. It should be overwritten below.
				taskDef.setChildText("codelanguage", "JVA");
				taskDef.setChildText("methodname", "");
				taskDef.setChildText("objectname", functionName);

				//----------------------------------------------------------------------
				// Attempt to instantiate the class as a Java class.
				//----------------------------------------------------------------------

				String className = isJavaClass(functionName, trace);
				if (className != null)
				{
					taskDef.setChildText("objectname", className);
					// The objectname becomes the fully qualified name that actually loaded, for
					// example with the standard task package prefixed.
					continue;
				}

				//----------------------------------------------------------------------
				// Try again as a COM object (ie. log what has happened).
				//----------------------------------------------------------------------

				if (taskTemplate.equals("COM"))
				{
					if (trace.isOn(TraceFlag.DEBUG))
  					{
      					log.debug("Task " + taskName + ", failed to load task as java class, attempting to load as COM object.");
					}

					// we are added a new task def to handle this job.
					taskDef.setChildText("methodname", "com.milavik.awd.ns2.jobManager.ke.tasks.keJNI");
					addNativeTaskDef(job, taskName, "COM", "com.milavik.awd.ns2.jobManager.ke.tasks.keJNI", objectName);
					continue;
				}


				//----------------------------------------------------------------------
				// Otherwise, try as a DLL object.
				//----------------------------------------------------------------------

				if (taskTemplate.equals("DLL"))
				{
					if (trace.isOn(TraceFlag.DEBUG))
  					{
      					log.debug("Task " + taskName + ", failed to load task as java class, attempting to load as DLL.");
					}

					try
						{
    	    				//Try loading as a DLL.

							// we are added a new task def to handle this job.
							String dllName = objectName;

							// System.loadLibrary wants the bare library name, so "tasks.dll"
							// becomes "tasks"; the check is case sensitive.
							if (dllName.endsWith(".dll") )
							{
								dllName =  dllName.substring(0, (dllName.length()-4));
							}

							if (trace.isOn(TraceFlag.DEBUG))
							{
      							log.debug("deFixTaskDef - Attempting to load DLL " + dllName);
							}

							System.loadLibrary(dllName);

							// The native task def is added only when the library loaded; on any
							// failure the taskdef keeps the Java default.
							addNativeTaskDef(job, taskName, "DLL", "com.milavik.awd.ns2.jobManager.ke.tasks.keJNI", objectName);
					}
					catch (UnsatisfiedLinkError e)
					{
	    	    		log.log(e, "deFixTaskDef, loading the task dll.");

						//Continue with the next taskdef.
					}
					catch (java.lang.SecurityException e2)
					{
	    	    		log.log(e2, "deFixTaskDef, loading the task dll.");

						//Continue with the next taskdef.
					}
					catch (Exception e3)
					{
	    	    		log.log(e3, "deFixTaskDef, loading the task dll.");

						//Continue with the next taskdef.
					}

				} // try as DLL
			} // Looping through the task definitions
		}
		catch (awdError awdErr)
		{
			data.addError(awdErr, getTaskName());
			return -1;
		}
		catch (Exception e)
		{
			//Add error to message set.
			data.addError(new awdError(e, getTaskName()), getTaskName());
			return -1;
        }
        return 0;
    }

	/** Add the native task definitions. */
	public void addNativeTaskDef(wbDataset job, String stepName, String taskTemplate, String functionName, String objectName)
	{
		try
		{
			// we are added a new task def to handle this job.
			// Get the processstepgroup.
			wbDataset processStepGrp = job.childByName("processstepgroup");

			// we need to get the step that this will fit into.
			wbDataset processStep = processStepGrp.childByAttribute("name", stepName);

			// we need to get the config node of this step
			wbDataset configData = processStep.childByName("configdata");

			// need to get the CDATA section
			CDATA cdata = XMLHelpers.getCDataNode(configData.getElement());
			String configString = cdata.getText();

			// put the xml string into a dataset
			wbDataset config = Core.xmlParser.parseString(configString);
			wbDataset nativeTaskDef = new wbDataset("nativetaskdef");
			nativeTaskDef.newChild("codelanguage", taskTemplate);
			nativeTaskDef.newChild("methodname", functionName);
			nativeTaskDef.newChild("objectname", objectName);
			config.addChild(nativeTaskDef);
			// The CDATA text is replaced with the reserialised config; the parsed copy is not
			// attached to the document.
			cdata.setText(config.xmlDoc(true));
		}
		catch (Exception e)
		{
			log.log(e, "deTaskDef::addNativeTaskDef");
		}
	}


	/**
	 * Attempts to instantiate taskName as a java class.
	 * @param taskName The name of the java class.
	 * @param trace
	 * @return String The name of the fully qualified class name.
	 */
	public String isJavaClass(String taskName, TraceFlag trace)
		throws awdError
	{
		String taskPackage = "com.milavik.awd.ns2.jobManager.ke.tasks.";

		//----------------------------------------------------------------------
		//First, try to instantiate the name as given.
		//----------------------------------------------------------------------

		try
		{
			if (trace.isOn(TraceFlag.DEBUG))
  			{
      			log.debug("Attempting to instantiate " + taskName);
			}

			tasks.newClass(taskName);
		}
		catch (ClassNotFoundException CNFE)
		{
			try
  			{
				//----------------------------------------------------------------------
				//The task took a failure, try adding the standard package name to
				//the name and re-attempt to instantiate.
				//----------------------------------------------------------------------
              	taskName = taskPackage + taskName;
				if (trace.isOn(TraceFlag.DEBUG))
				{
      				log.debug("Attempt failed, attempting to instantiate " + taskName);
				}

				tasks.newClass(taskName);
            } catch (ClassNotFoundException CNFEx)
            {
				if (trace.isOn(TraceFlag.DEBUG)) log.log(NOTASKCLASS, taskName);
				return null;
            }
			catch (java.lang.InstantiationException IEx)
            {
				if (trace.isOn(TraceFlag.DEBUG)) log.log(INSTTASKCLASS, taskName);
				throw awdError.internalError(120);
            }
			catch (java.lang.IllegalAccessException IAEx)
            {
				if (trace.isOn(TraceFlag.DEBUG)) log.log(ACCTASKCLASS, taskName);
				throw awdError.internalError(121);
            }
			catch (java.lang.ClassCastException CCEx)
            {
				if (trace.isOn(TraceFlag.DEBUG)) log.log(INVLDBASECLASS, taskName);
				throw awdError.internalError(132);
            }
			catch (Exception Ex)
            {
				if (trace.isOn(TraceFlag.DEBUG)) log.unanticipatedException(Ex, "deFixTaskDef::isJavaClass");
				throw awdError.internalError(133);
            }

		}
		catch (Exception ex)
		{
			if (trace.isOn(TraceFlag.DEBUG)) log.unanticipatedException(ex, "deFixTaskDef::isJavaClass");
				throw awdError.internalError(133);
		}

		if (trace.isOn(TraceFlag.DEBUG)) log.debug(taskName + " was successfully instantiated.");
		return taskName;
	}

}
