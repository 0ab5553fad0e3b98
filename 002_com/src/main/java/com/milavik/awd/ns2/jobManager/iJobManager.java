package com.milavik.awd.ns2.jobManager;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.iLoadable;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;

/**
 * Interface that job managers must meet.
 */

public interface iJobManager extends iLoadable {


	/**
	 * Called by the job to run another job.  This interface allows the network to use the
	 * job manager's scheduling capabilities.
	 * @param jobName name of job to run
	 * @param initData wbDataset of job-specific options
	 * @param trace a TraceFlag object where operations for the second job should be recorded
	 */
	public void runJob(String jobName, wbDataset initData, TraceFlag trace);
	
	/** Called by the network to run a task manager object in
	 * a separate thread.
	 * @param taskName name of task manager to run
	 * @param initData wbDataset of task-specific options
	 * @param trace a TraceFlag object where operations for this task should be recorded
	 */
	public void runTask(String taskName, wbDataset initData, TraceFlag trace);



	/**
	 * Loads the jobs the manager is to supervise.  Once this method is complete all of the jobs should
	 * be running.
	 */
	public void loadJobs()  throws awdError;
	/**
	 * Remove and stop all jobs known to the manager
	 */
	public void purgeJobs();
	/**
	 * Return the jobs currently configured
	 */
	ArrayList listJobs();
}
