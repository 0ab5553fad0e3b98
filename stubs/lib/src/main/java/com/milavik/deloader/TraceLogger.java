/*
 * Stand-in for the Decision Engine's trace logger (returned by DELoader2.getLogger()), which
 * can't be had here (see README.md, "Stand-ins").
 */
package com.milavik.deloader;

import com.milavik.de.DEMaster;
import com.milavik.de.DecisionEngine;
import com.milavik.de.tracing.TraceFlag;

/**
 * A level is on when that bit is set in the trace flag of the job running on this thread; lines
 * go to the engine's logger (the &lt;logger&gt; of &lt;de&gt;).
 */
public class TraceLogger {
	public boolean isOn(int level) {
		TraceFlag trace = DecisionEngine.getRunningTrace();
		return trace != null && trace.isOn(level);
	}

	public void log(int level, String className, String method, String message) {
		DEMaster.getSingleton(null).log(className + "." + method + " " + message);
	}
}
