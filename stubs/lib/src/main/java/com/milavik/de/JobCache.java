/*
 * Stand-in for the Decision Engine (package com.milavik.de), the outside job engine that
 * deJobManager runs every job through and that can't be had here (see README.md, "Stand-ins").
 */
package com.milavik.de;

import java.util.HashMap;
import java.util.Map;

/**
 * The jobs already built, by application and job name.
 */
public class JobCache {
	private static final JobCache singleton = new JobCache();

	private final Map jobs = new HashMap();

	public static JobCache getSingleton() {
		return singleton;
	}

	synchronized IExecutable get(String appName, String jobName) {
		return (IExecutable) jobs.get(appName.toLowerCase() + "/" + jobName);
	}

	synchronized void put(String appName, String jobName, IExecutable job) {
		jobs.put(appName.toLowerCase() + "/" + jobName, job);
	}

	public synchronized void clear() {
		jobs.clear();
	}
}
