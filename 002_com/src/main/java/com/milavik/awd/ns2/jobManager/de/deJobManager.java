/*
 * Runs decision-engine jobs and keeps a list of job names read from the host. init must run first:
 * it stores the host and user that ViewLoader falls back to, may replace the admin application
 * name, builds the DEMaster singleton from the de element of Core.configDoc and creates the engine
 * runJob uses. runJob wraps the dataset in a deObject, converts the trace flag, executes the job,
 * and writes failures as errors plus a jobReturn child back into that same dataset. loadJobs
 * replaces the job list from paged ViewDTMV0008 replies, and purgeJobs clears the job cache.
 */
package com.milavik.awd.ns2.jobManager.de;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.jobManager.iJobManager;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.de.DEMaster;
import com.milavik.de.DecisionEngine;
import com.milavik.de.JobCache;
import com.milavik.de.ReturnCode;

import java.util.ArrayList;
import java.util.Iterator;

public class deJobManager implements iJobManager {


    public static final awdMessageFormat NOTASKNAME = new awdMessageFormat("NOTASKNAME", "The job {0} has a blank task name associated with it..");
    public static final awdMessageFormat NOJOB      = new awdMessageFormat("NOJOB",      "The job {0} is not defined.");

    /**
     * Public so that ViewLoader can read them when its own loader entry gives no host.
     */
    public String hostName    = null;
    public String hostUserID  = null;
    protected String hostUserPW = null;

    protected DecisionEngine de = null;

    /**
     * Static, so an init on any instance changes the admin name that every instance returns;
     * ViewLoader passes it as the appName when it runs deProcessJobXML.
     */
    private static String appName_Admin = "dnadmin";
	private static String tagAppName = "appName";
	private static String NODENAME_ADMIN_APP_NAME = "appName_Admin";
	            
	public String getDefaultAdminAppName (){
		return appName_Admin;
	}

    public String getName (){
        return "deJobManager";
    }

    public void init(wbDataset parameters) throws awdError{
    	
        log.debug("Initializing Decision Engine...");

        this.hostName      = parameters.getChildText("host");
        this.hostUserID    = parameters.getChildText("userID");
        
        log.debug("getting admin app name ");
		if (!StringHelpers.isBlank(parameters.getChildText(NODENAME_ADMIN_APP_NAME))) {
			appName_Admin = parameters.getChildText(NODENAME_ADMIN_APP_NAME);
			log.debug(new StringBuffer("deJobManager - appName_Admin: ").append(appName_Admin).toString());		
		} else {
			log.debug(new StringBuffer("using default admin app name ").append(appName_Admin).toString());
        }	
        
		DEMaster.getSingleton(Core.configDoc.getElement().element("de"));
		this.de = new DecisionEngine();
 
    }

	/**
	 * Takes the application from the dataset's appName child, using an empty name when that child
	 * is absent, and never asks for a reload.
	 */
	public void runJob(String jobName, wbDataset data, TraceFlag trace) {
		String appName = data.getChildText(tagAppName);
		if ( appName == null ) appName = "";
		this.runJob(appName, jobName, false, data, trace);
	}
	
    /**
     * Changes the caller's dataset in place: failing codes add errors, and every call appends a
     * jobReturn child with the process, code and description, so repeated runs on one dataset add
     * one jobReturn each.
     */
    public void runJob(String appName, String jobName, boolean reload, wbDataset data, TraceFlag trace) {
    	deObject obj = new deObject(data,trace);
    	com.milavik.de.tracing.TraceFlag deTrace = translateTrace(trace);

    	ReturnCode rc = de.execute(appName, jobName, reload, obj, deTrace);

    	int code = rc.getCode();
    	// Code 0 adds no error, and neither does any code not listed in the switch; such codes
    	// show up only in jobReturn.
    	switch (code) {
    
    		case 0 : {
    			break;
    		}
    		
    		// This value is Integer.MIN_VALUE + 1. The one description matched exactly becomes a
    		// NOJOB error naming the job; any other keeps the engine's code, description and
    		// object.
    		case -2147483647 : {
    			if (rc.getDescription().equals("No valid job was passed.")) {
    				data.addError(new awdError(NOJOB, jobName), "Decision Engine Job Manager");
    			} else {
        			data.addError(String.valueOf(code), rc.getDescription(), rc.getObject());  				
    			}
    			break;
    		}

    		// For these two codes an error is added only when the return code carries an
    		// exception, with the internal error number chosen by its type; without an exception
    		// the case adds nothing.
    		case Integer.MIN_VALUE :
    		case -2147483646 : {
    			Exception e = rc.getException();
    			if (e != null) {
    				if (e instanceof ClassNotFoundException) {
    					log.log(e, getName());
    					data.addError(awdError.internalError(119), e.getMessage());
    				} else if (e instanceof InstantiationException) {
    					log.log(e, getName());
    					data.addError(awdError.internalError(120), e.getMessage());
    				} else if (e instanceof IllegalAccessException) {
    					log.log(e, getName());
    					data.addError(awdError.internalError(121), e.getMessage());
    				} else {
    					log.log(e, getName());
    					data.addError(awdError.internalError(141), e.getMessage());
    				}
    			}
    			break;
    		}
    	}
    	
        wbDataset jobRetData = data.newChild("jobReturn");
        jobRetData.setChildText("process", rc.getObject());
        jobRetData.setChildText("code", String.valueOf(code));
        jobRetData.setChildText("description", rc.getDescription());
    }

    // Maps the AWD trace bits onto the corresponding Decision Engine trace bits
    private com.milavik.de.tracing.TraceFlag translateTrace(TraceFlag trace) {
    	com.milavik.de.tracing.TraceFlag deTrace = new com.milavik.de.tracing.TraceFlag();
    	long traceVal = 0;
    	long tempFlag = 0;
    	
    	// When isAllOff reports the 0xFFFFFFFF mask as all off, no DE bits are set and deTrace
    	// stays as constructed.
    	if (!trace.isAllOff(4294967295L)) {
    		// With DEBUG on, the DE value is 1024, plus 4096 when base bit 0x80000 is set; the
    		// other base bits are then ignored.
    		if (trace.isOn(TraceFlag.DEBUG)) {
    			traceVal = 1024L;
    			tempFlag = (trace.base & 0x80000L) / 524288L;
        		traceVal |= tempFlag * 4096L;
    		} else {
        		// Each step isolates one base bit as 0 or 1 by masking and dividing by that bit's
        		// value, then ORs in its DE value when the result is 1. For example, base 0x30
        		// gives 4098 from 0x10 and 2 from 0x20, and 4098 | 2 is still 4098.
        		tempFlag = (trace.base & 1L) / 1L;
        		traceVal |= tempFlag * 1L;
        		tempFlag = (trace.base & 0x10L) / 16L;
        		traceVal |= tempFlag * 4098L;        		
        		tempFlag = (trace.base & 0x20L) / 32L;
        		traceVal |= tempFlag * 2L;
        		tempFlag = (trace.base & 0x40L) / 64L;
        		traceVal |= tempFlag * 2048L;
        		tempFlag = (trace.base & 0x80L) / 128L;
        		traceVal |= tempFlag * 2048L;
        		tempFlag = (trace.base & 0x400L) / 1024L;
        		traceVal |= tempFlag * 32L;
        		tempFlag = (trace.base & 0x800L) / 2048L;
        		traceVal |= tempFlag * 64L;
        		tempFlag = (trace.base & 0x4000L) / 16384L;
        		traceVal |= tempFlag * 16L;
        		tempFlag = (trace.base & 0x80000L) / 524288L;
        		traceVal |= tempFlag * 4096L;
    		}
    		deTrace.set(traceVal);
    	}
    	if (trace.isOn(TraceFlag.DEBUG))
    		log.debug(new StringBuffer("DE trace set to ").append(deTrace.toString()).append(" for current job").toString());
    	return deTrace;
    }

    public void purgeJobs() {
        try {
            JobCache jobCache = JobCache.getSingleton();
            jobCache.clear();
        } catch ( Exception e ){
            log.log ( e, "deJobManager::purgeJobs" );
        }

    }
    
    private ArrayList jobList = new ArrayList();

    /**
     * Uses the host and user stored by init and the global trace flag.
     */
    public void loadJobs() throws awdError {
        iConnection comm = Core.comms.getConnection(this.hostName, this.hostUserID);
        this.loadJobs(comm, Core.trace);
    }
    
    /**
     * Pages through all job names with search type L, resuming each request from the last name on
     * the previous page. The new list replaces jobList only after the loop, so if a request fails,
     * the names gathered so far are kept and the exception is logged, not thrown.
     */
    public void loadJobs(iConnection comm, TraceFlag trace) throws awdError {

        ArrayList newJobs = new ArrayList();        
        wbDataset input = new wbDataset(); 
        String jobName = "";

        try{
        	stdFields.keSearchType.set(input,    "L");
            stdFields.CountryCode.set(input,     Core.defaultCountryCode);

    		while (true){
	        	wbDataset output         = new wbDataset();
	        	ViewHelpers.sendView("ViewDTMV0008", comm, input, output, "keJobLoader::loadJobs", trace);
	        	
	        	Iterator i = output.iterateChildren();
	            while ( i.hasNext() ) {    
	                wbDataset jobInfo = (wbDataset)i.next();
	            	jobName = stdFields.keJobName.get(jobInfo);
	            	newJobs.add(jobName);
	        	} 
	            if (StringHelpers.isTrue(stdFields.ViewComplete.get(output))) {
	            	break;
	            }  
	            stdFields.keContinueJob.set(input, jobName);
        	}
            
        } catch ( Exception e ){
            log.log ( e, "loading jobs" );
        }

        jobList = newJobs;

    }
    
    /**
     * Returns the field itself, which each loadJobs call replaces wholesale.
     */
    public ArrayList listJobs() {
        return this.jobList;
    }

    public void runTask( String taskName, wbDataset data, TraceFlag trace ){
    }

}
