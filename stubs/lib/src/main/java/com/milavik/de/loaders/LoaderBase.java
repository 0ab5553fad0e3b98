/*
 * Stand-in for the Decision Engine (package com.milavik.de), the outside job engine that
 * deJobManager runs every job through and that can't be had here (see README.md, "Stand-ins").
 */
package com.milavik.de.loaders;

import com.milavik.de.IExecutable;
import com.milavik.de.Job;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Finds the jobs of one application and builds them from their job XML.
 */
public abstract class LoaderBase {
	private String appName = "";

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/** the job of that name, or null when there is none */
	public abstract IExecutable getJob(String jobName);

	/** builds a job from its XML: a &lt;job&gt; element, at the root or below it (dst/de/job) */
	public IExecutable instantiateJob(String jobXml) throws Exception {
		Document doc = DocumentHelper.parseText(jobXml);
		Element job = doc.getRootElement();
		if (!"job".equals(job.getName()))
			job = (Element) doc.selectSingleNode("//job");
		if (job == null)
			throw new IllegalArgumentException("The job XML has no job element.");
		return new Job(job);
	}
}
