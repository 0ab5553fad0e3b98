/*
 * Asks the shared Core.jobs cache to purge its jobs, ignoring both arguments, and returns 0.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * Clears the cached jobs
 *
 */
public class NSClearJobCache extends keTaskBase {

	/**
	 * Purges all cached jobs
	 */
	public int execute(wbDataset currentAWDObject, TraceFlag trace) throws awdError {
		Core.jobs.purgeJobs();
		return 0;
	}
}
