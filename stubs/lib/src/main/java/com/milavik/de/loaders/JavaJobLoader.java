/*
 * Stand-in for the Decision Engine (package com.milavik.de), the outside job engine that
 * deJobManager runs every job through and that can't be had here (see README.md, "Stand-ins").
 */
package com.milavik.de.loaders;

import com.milavik.de.IExecutable;
import com.milavik.de.javajob.JavaJobBase;

/**
 * Loads Java jobs: the job name is the name of a JavaJobBase class, which is given the
 * application name and builds its own job XML.
 */
public class JavaJobLoader extends LoaderBase {
	public IExecutable getJob(String jobName) {
		try {
			JavaJobBase job = (JavaJobBase) Class.forName(jobName).getDeclaredConstructor().newInstance();
			job.init(getAppName());
			return instantiateJob(job.getJobElement().asXML());
		} catch (Exception e) {
			return null;
		}
	}
}
