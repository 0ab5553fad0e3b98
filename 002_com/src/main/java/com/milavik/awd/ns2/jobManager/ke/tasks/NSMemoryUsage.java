/*
 * Reports JVM heap figures in bytes as a memory node with max, total, free and used children.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class NSMemoryUsage extends keTaskBase {
	/**
	 * Captured once in the constructor; execute reads fresh figures on each call.
	 */
	private Runtime me;

	public NSMemoryUsage() {
		super();
		me = Runtime.getRuntime();
	}

	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		wbDataset	memory = new wbDataset("memory");

		long max = me.maxMemory();
		long total = me.totalMemory();
		long free = me.freeMemory();

		memory.newChild("maxMemory", String.valueOf(max));
		memory.newChild("totalMemory", String.valueOf(total));
		memory.newChild("freeMemory", String.valueOf(free));
		// Derived rather than queried: with a total of 256 MB and 100 MB free, used is 156 MB.
		memory.newChild("usedMemory", String.valueOf(total - free));
		data.addChild(memory);
		return 0;
	}
}
