/*
 * Stand-in for the Decision Engine (package com.milavik.de), the outside job engine that
 * deJobManager runs every job through and that can't be had here (see README.md, "Stand-ins").
 */
package com.milavik.de;

import com.milavik.de.tracing.TraceFlag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * A job built from its XML (&lt;job&gt; with initprocessstep, processstepgroup, taskdefgroup).
 * It runs from the initial step: a task step (type T) creates its taskdef's Java class
 * (codelanguage JVA, objectname), calls init(configdata) then execute(data); a job step (type J)
 * runs the job named by its process. The first link whose operator (= or &lt;&gt;) and return code
 * match the step's code gives the next step; when none matches the job ends with that code.
 */
public class Job implements IExecutable {
	private final String name;
	private final String initialStep;
	private final Map steps = new HashMap();
	private final Map taskDefs = new HashMap();

	private static class Step {
		String name, type, configData, process;
		List links = new ArrayList();
	}

	private static class Link {
		String operator, nextStep;
		int returnCode;
	}

	public Job(Element job) {
		name = job.elementTextTrim("name");
		initialStep = job.elementTextTrim("initprocessstep");
		Element group = job.element("processstepgroup");
		for (Iterator i = group == null ? new ArrayList().iterator() : group.elements("processstep").iterator(); i.hasNext(); ) {
			Element e = (Element) i.next();
			Step step = new Step();
			step.name = e.elementTextTrim("name");
			step.type = e.elementTextTrim("processsteptype");
			step.configData = e.elementText("configdata");
			step.process = e.element("process") == null ? step.name : e.element("process").elementTextTrim("name");
			Element links = e.element("linkgroup");
			for (Iterator j = links == null ? new ArrayList().iterator() : links.elements("link").iterator(); j.hasNext(); ) {
				Element l = (Element) j.next();
				Link link = new Link();
				link.operator = l.elementTextTrim("operator");
				link.returnCode = Integer.parseInt(l.elementTextTrim("returncode"));
				link.nextStep = l.elementTextTrim("nextstep");
				step.links.add(link);
			}
			steps.put(step.name, step);
		}
		group = job.element("taskdefgroup");
		for (Iterator i = group == null ? new ArrayList().iterator() : group.elements("taskdef").iterator(); i.hasNext(); ) {
			Element e = (Element) i.next();
			taskDefs.put(e.elementTextTrim("name"), e);
		}
	}

	public ReturnCode execute(String appName, Object data, TraceFlag trace) {
		DEMaster master = DEMaster.getSingleton();
		String stepName = initialStep;
		ReturnCode rc = new ReturnCode(Integer.MIN_VALUE + 1, name, "execute", DecisionEngine.NO_JOB);
		while (stepName != null) {
			Step step = (Step) steps.get(stepName);
			if (step == null)
				return failed(Integer.MIN_VALUE + 2, stepName, new IllegalStateException("Job " + name + " has no process step " + stepName));
			if (trace != null && trace.isOn(1024))
				master.log("job " + name + " step " + step.name);
			if ("J".equals(step.type)) {
				rc = new DecisionEngine().execute(appName, step.process, false, data, trace);
			} else {
				try {
					rc = runTask(step, data);
				} catch (ClassNotFoundException e) {
					return failed(Integer.MIN_VALUE, step.name, e);
				} catch (InstantiationException e) {
					return failed(Integer.MIN_VALUE, step.name, e);
				} catch (IllegalAccessException e) {
					return failed(Integer.MIN_VALUE, step.name, e);
				} catch (Exception e) {
					return failed(Integer.MIN_VALUE + 2, step.name, e);
				}
				if (rc == null)
					return failed(Integer.MIN_VALUE + 2, step.name, new InterruptedException("Task " + step.name + " was interrupted"));
			}
			stepName = nextStep(step, rc.getCode());
		}
		return rc;
	}

	private ReturnCode runTask(Step step, Object data) throws Exception {
		Element taskDef = (Element) taskDefs.get(step.process);
		if (taskDef == null)
			throw new IllegalStateException("Job " + name + " has no taskdef " + step.process);
		String language = taskDef.elementTextTrim("codelanguage");
		if (!"JVA".equalsIgnoreCase(language))
			throw new IllegalStateException("Task " + step.name + " has codelanguage " + language + "; only JVA runs here");
		TaskBase task = (TaskBase) Class.forName(taskDef.elementTextTrim("objectname")).newInstance();
		task.setName(step.name);
		task.init(step.configData);
		return task.execute(data);
	}

	private static String nextStep(Step step, int code) {
		for (Iterator i = step.links.iterator(); i.hasNext(); ) {
			Link link = (Link) i.next();
			if ("=".equals(link.operator) ? code == link.returnCode : "<>".equals(link.operator) && code != link.returnCode)
				return link.nextStep;
		}
		return null;
	}

	private static ReturnCode failed(int code, String object, Exception e) {
		DEMaster.getSingleton().log(object + " failed: " + e);
		ReturnCode rc = new ReturnCode(code, object, "execute", e.toString());
		rc.setException(e);
		return rc;
	}
}
