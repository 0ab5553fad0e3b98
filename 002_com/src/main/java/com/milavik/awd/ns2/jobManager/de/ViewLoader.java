/*
 * Builds executable decision-engine jobs from job and task definitions read from a host through
 * views. getJob first calls readConfig once to pick the host and user. It then has getJobXML page
 * through ViewDTMV0011 to assemble a dst/de/job document, using getDefaultTask for the initial
 * step and loadReturnCodes for each step's links. processJobXML passes that document, as a
 * dataset, to the deProcessJobXML job on the shared deJobManager, and getJob logs and strips any
 * error children before passing the serialized XML to instantiateJob. Any failure along the way
 * makes getJob return null rather than throw.
 */
package com.milavik.awd.ns2.jobManager.de;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.ViewError;
import com.milavik.de.IExecutable;
import com.milavik.de.loaders.LoaderBase;

import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.CDATA;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ViewLoader extends LoaderBase {

    /**
     * Both formats take the job name as {0}: getJob logs NOJOB when getJobXML returns null, and
     * getJobXML logs NOTASKNAME when a view page holds no tasks.
     */
    public static final awdMessageFormat NOTASKNAME = new awdMessageFormat("NOTASKNAME", "The job {0} has a blank task name associated with it.");
    public static final awdMessageFormat NOJOB      = new awdMessageFormat("NOJOB",      "The job {0} is not defined.");

    /**
     * Static, so one flag is shared by every loader instance; each constructor call points it at
     * Core.trace again.
     */
    protected static TraceFlag loaderTrace = null;

    protected String countryCode = null;
    protected String hostName    = null;
    protected String hostUserID  = null;
    /**
     * Set on the first readConfig call, so the configuration is read at most once per instance.
     */
    private boolean initialized = false;

    public ViewLoader() {
        super();
        // countryCode defaults from Core and is sent with every view request this loader makes.
        loaderTrace = Core.trace;
        countryCode = Core.defaultCountryCode;

    }

    protected void readConfig() {
        if (initialized) return;
        initialized = true;

        String appName = getAppName();

        wbDataset configDoc = Core.configDoc;

        // Use the loader entry whose app matches this loader's application; without one, host and
        // user come from the job manager below.
        ArrayList loaders = configDoc.childrenByName("loader",null,true);
        wbDataset loader = null;
        Iterator iter = loaders.iterator();
        // Stops at the first match, so with duplicate app entries the earliest one wins.
        while (iter.hasNext() && loader == null) {
            wbDataset entry = (wbDataset)iter.next();
            if (appName.equalsIgnoreCase(entry.getChildText("app"))) loader = entry;
        }

        // Any non-blank trace child, whatever its value, triggers the or on the shared flag; a
        // missing loader entry leaves the flag unchanged.
        String traceValue = loader == null ? null : loader.getChildText("trace");
        if (! StringHelpers.isBlank(traceValue)){
            loaderTrace.or(new TraceFlag());
        }

        // Without a loader entry both stay null, which sends control into the job-manager fallback
        // below.
        hostName      = loader == null ? null : loader.getChildText("host");
        hostUserID    = loader == null ? null : loader.getChildText("userID");
        
        if (loaderTrace.isOn(TraceFlag.DEBUG)) {
        	log.debug(new StringBuffer("Jobs for loader ").append(appName).append(
        			" will be loaded from host ").append(hostName).append(
        					" by user ").append(hostUserID).toString());
        }        
        // The fallback is keyed on hostName only, so a loader entry with a host but no userID
        // keeps a null user.
        if (hostName == null) {
            // Core.jobs must be a deJobManager here or the cast throws, and its init must already
            // have run for the host fields to hold values.
            deJobManager manager = (deJobManager) Core.jobs;
            hostName      = manager.hostName;
            hostUserID    = manager.hostUserID;		
            if (loaderTrace.isOn(TraceFlag.DEBUG)) {
            	log.debug(new StringBuffer("Retrieval of defaults failed,").append(
            			" attempting to set defaults to the value of the jobManager.").append(
            					"\n  host = ").append(hostName).append(
            							"\n  user = ").append(hostUserID).toString());
            }        
        }
        
    }    
   
    /**
     * Returns null when the job is unknown or any step fails; these failures are logged only when
     * the DEBUG bit is on, so they can pass without a log entry.
     */
    public IExecutable getJob(String jobName) {

        IExecutable newJob = null;
        String info = null;
        wbDataset data;

        // Must run before getJobXML, which opens its connection with hostName and hostUserID.
        readConfig();

        try {
            if (loaderTrace.isOn(TraceFlag.DEBUG)) {
                log.debug(new StringBuffer("Assembling job XML for ").append(jobName).toString());
            }
            Document doc = this.getJobXML(jobName, loaderTrace);
            // A null document means either getDefaultTask found no default task or getJobXML
            // caught an error.
            if (doc == null){
                if (loaderTrace.isOn(TraceFlag.DEBUG)) {
                    log.log(NOJOB, jobName);    
                }
                return null;
            }
            if (loaderTrace.isOn(TraceFlag.DEBUG)) {
                log.debug(new StringBuffer("Job XML after lookup on KE returned as:\n").append(doc.asXML()).toString());
            }

            // If processJobXML returns null, the childrenByName call below throws, which lands in
            // the catch and makes getJob return null.
            data = this.processJobXML(jobName, doc, loaderTrace);
            // Error children left by deProcessJobXML are logged along with the full dataset and
            // removed one by one, so they never reach instantiateJob; they do not stop the load.
            ArrayList list = data.childrenByName("error", null, true);
            Iterator i = list.iterator();
            wbDataset err;
            while (i.hasNext()){
            	err = (wbDataset)i.next();
                log.debug(new StringBuffer("\n\tError found while converting KE job XML to DE format:\n\tError Name:   ").append(err.getChildText("name")).append(
                		"\n\tDescription:  ").append(err.getChildText("desc")).append(
                				"\n\tError Source: ").append(err.getChildText("source")).append(
                						"\n\tJob XML:\n").append(data.xmlDoc(true)).toString());
                data.removeChild(err);

            }

          info = data.xmlDoc(true);
          if (loaderTrace.isOn(TraceFlag.DEBUG)) {
                log.debug(new StringBuffer("Job XML after converting to run in DE returned as:\n").append(info).toString());
          }

            newJob = instantiateJob(info);

        } catch (Exception e) {
            if (loaderTrace.isOn(TraceFlag.DEBUG)) {
                log.log(new awdError(e, "ViewLoader:getJob(String)"));
            }
            return null;
        }
        return newJob;
    }

    /**
     * Round-trips the job document through the deProcessJobXML job, which runs on this same
     * dataset and changes it in place. The runJob overload used reads the appName child to pick
     * the application, so both temporary children are added before the call and removed after it.
     * The jobReturn child that runJob appends stays in the result. Any exception is logged and
     * gives null.
     */
    protected wbDataset processJobXML(String jobName, Document doc, TraceFlag trace) {
        try {
            wbDataset data = new wbDataset(doc.getRootElement());
            deJobManager manager = (deJobManager) Core.jobs;

            data.newChild("jobName","com.milavik.awd.ns2.jobManager.de.jobs.deProcessJobXML");
            data.newChild("appName", manager.getDefaultAdminAppName());

            manager.runJob("com.milavik.awd.ns2.jobManager.de.jobs.deProcessJobXML", data, trace);
            data.removeChild("jobName");
            data.removeChild("appName");

            return data;
            
        } catch ( Exception ex ) {
            log.log ( new awdError( ex, "ViewLoader::processJobXML" ) );
            return null;
        }        
            
    }

    // Builds the DE job document from the task definitions returned by the host views
    protected synchronized Document getJobXML(String jobName, TraceFlag trace) {
        try {

            // The connection uses the host and user chosen by readConfig.
            iConnection comm = Core.comms.getConnection(this.hostName, this.hostUserID);

            Document doc = DocumentHelper.createDocument();
            // The finished document is dst/de/job with name, initprocessstep, app, joborigin,
            // processstepgroup and taskdefgroup children, added in that order.
            Element root  = doc.addElement("dst");
            Element de   = root.addElement("de");
            Element job   = de.addElement("job");

            job.addElement("name").setText(jobName);

            Element step;

            // Added before the default task is known so that it sits ahead of app in the document;
            // its text is filled in once getDefaultTask succeeds.
            Element initStep = job.addElement("initprocessstep");
            
            String defaultTask = this.getDefaultTask(comm, jobName,trace);
            
            // With no default task the job counts as undefined, and no task views are sent.
            if ( defaultTask == null )
            {
              	return null;
            }

            initStep.setText(defaultTask);
            job.addElement("app").setText( this.getAppName() );
            job.addElement("joborigin").setText(new StringBuffer("Knowledge Enabler - Host:").append(comm.getHostName()).toString());
            Element stepGroup     = job.addElement("processstepgroup");
            Element taskDefGroup  = job.addElement("taskdefgroup");
            
            Element processElement         = null;
            Element taskdef         = null;
            Element linkGroup     = null;
 
            wbDataset input = new wbDataset();
            // Search type L plus the job name asks ViewDTMV0011 for that job's tasks;
            // keContinueTask is added to the same input after each incomplete page.
            stdFields.keSearchType.set(input,       "L");
            stdFields.CountryCode.set(input,        this.countryCode);
            stdFields.keJobName.set(input, jobName);

            ArrayList list;
            String taskName;
            wbDataset taskInfo;
            wbDataset output;

            // Pages through the task list. Each pass sends the view and adds one processstep and
            // one taskdef per task, stopping when ViewComplete is true. Otherwise the page's last
            // task name becomes keContinueTask so the next request resumes after it; for example,
            // a first page ending in task B sends B as the continuation key.
            while (true){
            	output = new wbDataset();
                ViewHelpers.sendView("ViewDTMV0011", comm, input, output, "ViewLoader::getJobXML", trace);

                list = output.childrenByName("task",null,false);
                taskName = null;
                // An empty page ends the loop with NOTASKNAME logged, but the document is still
                // returned with any steps added from earlier pages.
                if (list.size() == 0) {
                    log.log(NOTASKNAME, jobName);
                    break;
                }
                
                Iterator i = list.iterator();
                while (i.hasNext()){
                	taskInfo = (wbDataset) i.next();
                   	taskName = stdFields.keTaskName.get(taskInfo);
                    // Each task yields a processstep named after the task. Its configdata holds
                    // the task's fields, serialized as a config dataset inside CDATA, so that
                    // markup is carried as text within the job document.
                    step = stepGroup.addElement("processstep");
                    step.addAttribute("name", taskName);
                    step.addElement("name").setText(taskName);
                    step.addElement("processsteptype").setText("T");
                    wbDataset config = new wbDataset("config");
                    stdFields.keTaskName.set(config,            taskName);
                    stdFields.keTaskDescription.set(config,     stdFields.keTaskDescription.get(taskInfo));
                    stdFields.keParameters.set(config,          stdFields.keParameters.get(taskInfo));
                    stdFields.keHost.set(config,                stdFields.keHost.get(taskInfo));
                    stdFields.keSecurityName.set(config,        stdFields.keSecurityName.get(taskInfo));
                    stdFields.keExperienceLevel.set(config,     stdFields.keExperienceLevel.get(taskInfo));
                    stdFields.kePreDLL.set(config,              stdFields.kePreDLL.get(taskInfo));
                    stdFields.kePreFunction.set(config,         stdFields.kePreFunction.get(taskInfo));
                    stdFields.kePreParameters.set(config,       stdFields.kePreParameters.get(taskInfo));
                    stdFields.kePostDLL.set(config,             stdFields.kePostDLL.get(taskInfo));
                    stdFields.kePostFunction.set(config,        stdFields.kePostFunction.get(taskInfo));
                    stdFields.kePostParameters.set(config,      stdFields.kePostParameters.get(taskInfo));
                    stdFields.keNextTaskType.set(config,        stdFields.keNextTaskType.get(taskInfo));
                    stdFields.keTaskTemplate.set(config,        stdFields.keTaskTemplate.get(taskInfo));
                    stdFields.keGoBackFlag.set(config,          stdFields.keGoBackFlag.get(taskInfo));
                    stdFields.keSaveWhiteboard.set(config,      stdFields.keSaveWhiteboard.get(taskInfo));
                    stdFields.keGroupName.set(config,      stdFields.keGroupName.get(taskInfo));

                    String configString = config.xmlDoc(false);
                    CDATA cdata = DocumentHelper.createCDATA(configString);
                    step.addElement("configdata").add(cdata);

                    processElement = step.addElement("process");
                    processElement.addElement("name").setText(stdFields.keTaskName.get(taskInfo));

                    linkGroup = step.addElement("linkgroup");
                    
                    // For next task type M this sends further views over the same connection, and
                    // an awdError thrown there abandons the whole document.
                    this.loadReturnCodes(linkGroup, taskInfo, jobName, comm, trace);
                    
                    // The taskdef shares the step's name and carries the task template as its code
                    // language, plus the module and function names.
                    taskdef = taskDefGroup.addElement("taskdef");
                    taskdef.addAttribute("name", taskName);
                    String taskNameTemp = taskName;
                    taskdef.addElement("name").setText(taskNameTemp);
                    taskdef.addElement("codelanguage").setText(stdFields.keTaskTemplate.get(taskInfo));

                    taskdef.addElement("objectname").setText(stdFields.keModuleName.get(taskInfo));
                    taskdef.addElement("methodname").setText(stdFields.keFunctionName.get(taskInfo));

                }

                if (StringHelpers.isTrue(stdFields.ViewComplete.get(output))){
                	break;
                }
                stdFields.keContinueTask.set(input,     taskName);
            }
            
            comm = null;
             
            return doc;

        } catch (awdError awdE) {
        	log.log(awdE);
        } catch (Exception e) {
            log.log(e, "ViewLoader::getJobXML()");
        }
        
        return null;
    }


    /**
     * Adds link elements under linkGroup that map a return code to a next step. keGoodTask gives
     * an '=' 0 link and keOtherTask a '<>' 0 link. Next task type M also adds one '=' link per
     * return code that ViewDTMV0037 lists for this task; blank next-task names add no link.
     */
    protected void loadReturnCodes(Element linkGroup, wbDataset taskInfo, String jobName, iConnection comm, TraceFlag trace) throws awdError {
        Element link    = null;
        String taskNextTaskType;
        
        if (!StringHelpers.isBlank(stdFields.keGoodTask.get(taskInfo))) {
	    link = linkGroup.addElement("link");
	    link.addElement("operator").setText("=");
	    link.addElement("returncode").setText("0");
	    link.addElement("nextstep").setText(stdFields.keGoodTask.get(taskInfo));
        }                    
                    
        if (!StringHelpers.isBlank(stdFields.keOtherTask.get(taskInfo))) {
	    link = linkGroup.addElement("link");
	    link.addElement("operator").setText("<>");
	    link.addElement("returncode").setText("0");
	    link.addElement("nextstep").setText(stdFields.keOtherTask.get(taskInfo));
        }

        taskNextTaskType = stdFields.keNextTaskType.get(taskInfo);
        
        // Multiple next tasks: read the return code links for this task from the host
        if (taskNextTaskType.equalsIgnoreCase("M")) {
            String taskName = stdFields.keTaskName.get(taskInfo);
            String retCode = "";

            // The request names only the job, so rows for other tasks come back as well and are
            // skipped by the name check below.
            wbDataset input = new wbDataset();
            stdFields.keSearchType.set(input,       "L");
            stdFields.CountryCode.set(input,        this.countryCode);
            stdFields.keJobName.set(input, jobName);
            
            while (true){
	            wbDataset output = new wbDataset();
	            ViewHelpers.sendView("ViewDTMV0037", comm, input, output, "ViewLoader::loadReturnCodes", trace);
	            
	            wbDataset linkInfo = null;
                
                Iterator i = output.iterateChildren();
                while (i.hasNext()){
                    linkInfo = (wbDataset)i.next();
                    
                    if (taskName.equalsIgnoreCase(stdFields.keTaskName.get(linkInfo))) {
                        
                        if ((!StringHelpers.isBlank(stdFields.keNextTaskName.get(linkInfo)))) {
			    link = linkGroup.addElement("link");
			    link.addElement("operator").setText("=");
	                    
			    retCode = stdFields.keReturnCode.get(linkInfo);
			    // A leading plus is dropped, so a host value of +4 becomes 4, while -4 is kept as
			    // it is.
			    if (retCode.charAt(0) == '+') 
			    	retCode = retCode.substring(1); 
	                        
			    link.addElement("returncode").setText(retCode);
			    link.addElement("nextstep").setText(stdFields.keNextTaskName.get(linkInfo));
			 }
		    }
                }
                if (StringHelpers.isTrue(stdFields.ViewComplete.get(output))){
                	break;
                }
                // Resumes from the continuation key of the last row seen on this page.
                stdFields.keContinueTask.set(input, stdFields.keContinueTask.get(linkInfo));
            }
        }            
    }
    
    /**
     * Sends ViewDTMV0008 with search type D and the job name as the continuation key, and returns
     * the default task of the reply's first job child. Returns null when no job child comes back;
     * any exception is logged and also yields null, because taskName is set only on success.
     */
    public String getDefaultTask(iConnection comm, String jobName, TraceFlag trace) throws ViewError {
        String taskName = null;

        try {
            wbDataset input = new wbDataset();
            stdFields.keSearchType.set(input,    "D");
            stdFields.CountryCode.set(input,     this.countryCode);
            stdFields.keContinueJob.set(input,   jobName);
        
            wbDataset output = new wbDataset();
            ViewHelpers.sendView("ViewDTMV0008", comm, input, output, "ViewLoader::getDefaultTask", trace);
    
            wbDataset jobInfo = output.childByName("job");
            if (jobInfo == null) 
                return null;
    
            taskName = stdFields.keDefaultTask.get(jobInfo);

        } catch ( Exception e ) {
            log.log ( e, "getting default task" );
        }
        
        return taskName;

    }
}
