/*
 * Placeholder task that prints Test to standard output and returns 0 without touching the dataset.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class Test extends keTaskBase {
	public Test() {
		super();
	}

	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		System.out.println("Test");
		return 0;
	}
}
