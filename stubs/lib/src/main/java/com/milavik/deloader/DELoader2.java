/*
 * Stand-in for the job engine's loader class com.milavik.deloader.DELoader2 (part of the Decision
 * Engine, which can't be had here; see README.md, "Stand-ins"). Only getLogger() is called.
 */
package com.milavik.deloader;

/**
 * Gives the engine's trace logger to the tasks that extend com.milavik.de.TaskBase directly.
 */
public class DELoader2 {
	private static final TraceLogger logger = new TraceLogger();

	public static TraceLogger getLogger() {
		return logger;
	}
}
