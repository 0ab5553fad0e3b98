/*
 * Appends a clone of the shared Core.parameters dataset to the request, leaving the original
 * unattached.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class NSGetParameters extends keTaskBase {
	public NSGetParameters() {
		super();
	}

	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		wbDataset parms = (wbDataset)Core.parameters.clone();

		data.addChild(parms);

		return 0;
	}
}
