/*
 * Stand-in for the Decision Engine (package com.milavik.de), the outside job engine that
 * deJobManager runs every job through and that can't be had here (see README.md, "Stand-ins").
 */
package com.milavik.de.javajob;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * A job written in Java: it builds its job XML with the create* helpers
 * (dst/de/job with processstepgroup, linkgroups and taskdefgroup).
 */
public abstract class JavaJobBase {
	private final String jobName;
	private final String jobOrigin;
	private final String initialStep;
	private String app = "";

	public JavaJobBase(String jobName, String jobOrigin, String initialStep) throws ClassNotFoundException {
		Class.forName(jobName);
		this.jobName = jobName;
		this.jobOrigin = jobOrigin;
		this.initialStep = initialStep;
	}

	/** the job element, with its parents dst/de */
	public abstract Element getJobElement();

	/** takes the application name */
	public abstract void init(String appName);

	public void setApp(String app) {
		this.app = app;
	}

	public DocumentFactory verifyFactory(DocumentFactory factory) {
		return factory == null ? DocumentFactory.getInstance() : factory;
	}

	public Element createJobAndParentElements(DocumentFactory factory) {
		Element job = factory.createDocument().addElement("dst").addElement("de").addElement("job");
		job.addElement("name").setText(jobName);
		job.addElement("initprocessstep").setText(initialStep);
		job.addElement("app").setText(app);
		job.addElement("joborigin").setText(jobOrigin);
		return job;
	}

	public Element createProcessSteps(DocumentFactory factory) {
		return factory.createElement("processstepgroup");
	}

	public Element createLink(DocumentFactory factory, String linkName, String operator, int returnCode, String nextStep) {
		Element link = factory.createElement("link");
		link.addElement("name").setText(linkName);
		link.addElement("operator").setText(operator);
		link.addElement("returncode").setText(String.valueOf(returnCode));
		link.addElement("nextstep").setText(nextStep);
		return link;
	}

	public Element createLinks(DocumentFactory factory, Element[] links) {
		Element group = factory.createElement("linkgroup");
		for (int i = 0; i < links.length; i++)
			group.add(links[i]);
		return group;
	}

	/** a process step; with asCData the configdata is kept as a CDATA section */
	public Element createProcessStep(DocumentFactory factory, String name, String type, String configData,
			boolean asCData, Element process, Element links) {
		Element step = factory.createElement("processstep");
		step.addAttribute("name", name);
		step.addElement("name").setText(name);
		step.addElement("processsteptype").setText(type);
		Element config = step.addElement("configdata");
		if (asCData)
			config.addCDATA(configData);
		else
			config.setText(configData);
		step.add(process);
		step.add(links);
		return step;
	}

	public Element createTaskProcess(DocumentFactory factory, String name) {
		Element process = factory.createElement("process");
		process.addElement("name").setText(name);
		return process;
	}

	public Element createTaskDefsElement(DocumentFactory factory, Element[] taskDefs) {
		Element group = factory.createElement("taskdefgroup");
		for (int i = 0; i < taskDefs.length; i++)
			group.add(taskDefs[i]);
		return group;
	}

	public Element createTaskDef(DocumentFactory factory, String name, String codeLanguage, String methodName, String objectName) {
		Element taskDef = factory.createElement("taskdef");
		taskDef.addAttribute("name", name);
		taskDef.addElement("name").setText(name);
		taskDef.addElement("codelanguage").setText(codeLanguage);
		taskDef.addElement("methodname").setText(methodName);
		taskDef.addElement("objectname").setText(objectName);
		return taskDef;
	}
}
