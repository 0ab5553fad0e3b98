/*
 * Stand-in for the Decision Engine (package com.milavik.de), the outside job engine that
 * deJobManager runs every job through and that can't be had here (see README.md, "Stand-ins").
 */
package com.milavik.de;

/**
 * A task: the engine creates it from its taskdef, names it after its process step,
 * calls init with the step's configdata, then execute with the job's data.
 */
public abstract class TaskBase {
	private String name;

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public abstract void init(String configData);

	public abstract ReturnCode execute(Object data);
}
