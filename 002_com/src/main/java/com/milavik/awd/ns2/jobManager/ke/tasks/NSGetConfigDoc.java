/*
 * Copies the server's configuration document into the reply, under a configuration node inside the
 * server child, which is reused if present and created otherwise.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class NSGetConfigDoc extends keTaskBase {
	private static final String tagServer = "server";
	private static final String tagConfig = "configuration";

	public NSGetConfigDoc() {
		super();
	}

	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		wbDataset server = data.childByName(NSGetConfigDoc.tagServer);
		//
		//	If we didn't get a server tag then create one
		//
		if (server == null)
			server = data.newChild(NSGetConfigDoc.tagServer);

		wbDataset config = server.newChild(NSGetConfigDoc.tagConfig);
		// Adds a clone, not the shared Core.configDoc instance itself, to the reply tree.
		config.addChild((wbDataset)Core.configDoc.clone());

		return 0;
	}
}
