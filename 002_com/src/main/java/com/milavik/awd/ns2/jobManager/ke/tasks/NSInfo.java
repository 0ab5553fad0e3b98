/*
 * Adds a server node describing this process: its name, start time, the global trace flags in
 * decimal, hex and text form, and the configuration file name.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class NSInfo extends keTaskBase {
	public NSInfo() {
		super();
	}

	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		wbDataset	server = new wbDataset("server");

		// String.valueOf turns a null name into the text "null" rather than failing.
		server.newChild("name", String.valueOf(Core.serverName));
		server.newChild("startTime", String.valueOf(Core.startTime));
		// The same Core.trace value is reported in three encodings.
		server.newChild("decTrace", Core.trace.toDec());
		server.newChild("hexTrace", Core.trace.toHex());
		server.newChild("stringTrace", Core.trace.toString());
		server.newChild("configFileName", Core.configFileName);

		data.addChild(server);

		return 0;
	}
}
