/*
 * Replaces the global Core.trace with the value in the request's newTrace child, then swaps that
 * child for a trace child echoing the same text.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class NSSetTrace extends keTaskBase {
	private final String tagNewTrace = "newTrace";
	private final String tagTrace = "trace";

	public NSSetTrace() {
		super();
	}

	/**
	 * [Kernel Execution]
	 * @param data
	 * @param trace
	 * @return int
	 * @throws awdError
	 */
	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		// Passed to set as raw text with no numeric check, unlike the per-server trace task.
		String newTrace = data.getChildText(tagNewTrace);
		// Clearing first keeps earlier global flags out of the final state.
		Core.trace.clear();
		Core.trace.set(newTrace);
		data.removeChild(tagNewTrace);
		data.newChild(tagTrace, newTrace);

		return 0;
	}
}
