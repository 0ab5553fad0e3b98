/*
 * Stand-in for the Decision Engine (package com.milavik.de), the outside job engine that
 * deJobManager runs every job through and that can't be had here (see README.md, "Stand-ins").
 */
package com.milavik.de;

import com.milavik.de.loaders.LoaderBase;
import com.milavik.de.tracing.TraceFlag;

/**
 * Runs a job of an application: the job comes from the JobCache, or from the application's
 * loader, which builds it (and then it is cached).
 */
public class DecisionEngine {
	public static final String NO_JOB = "No valid job was passed.";

	private static final ThreadLocal running = new ThreadLocal();

	/** the trace flag of the job running on this thread, or null */
	public static TraceFlag getRunningTrace() {
		return (TraceFlag) running.get();
	}

	public ReturnCode execute(String appName, String jobName, boolean reload, Object data, TraceFlag trace) {
		DEMaster master = DEMaster.getSingleton();
		IExecutable job = reload ? null : JobCache.getSingleton().get(appName, jobName);
		if (job == null) {
			LoaderBase loader = master.getLoader(appName);
			try {
				job = loader == null || jobName == null ? null : loader.getJob(jobName);
			} catch (Exception e) {
				master.log("loading job " + jobName + " failed: " + e);
				ReturnCode rc = new ReturnCode(Integer.MIN_VALUE + 2, jobName, "execute", e.toString());
				rc.setException(e);
				return rc;
			}
			if (job == null)
				return new ReturnCode(Integer.MIN_VALUE + 1, jobName, "execute", NO_JOB);
			JobCache.getSingleton().put(appName, jobName, job);
		}
		if (trace != null && trace.isOn(1024))
			master.log("running job " + jobName + " of application " + appName);
		Object outer = running.get();
		running.set(trace);
		try {
			return job.execute(appName, data, trace);
		} finally {
			running.set(outer);
		}
	}
}
