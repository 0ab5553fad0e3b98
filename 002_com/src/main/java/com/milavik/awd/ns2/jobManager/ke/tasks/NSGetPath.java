/*
 * Reports java.library.path, the JVM's native library search path, as the value of a path node
 * under the server child, creating that child if absent.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class NSGetPath extends keTaskBase {
	private static final String tagServer = "server";
	private static final String tagPath = "path";

	public NSGetPath() {
		super();
	}

	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		wbDataset server = data.childByName(NSGetPath.tagServer);
		//
		//	If we didn't get a server tag then create one
		//
		if (server == null)
			server = data.newChild(NSGetPath.tagServer);

		// Stored as one unsplit string, unlike the class path task, which lists each entry.
		String path = System.getProperty("java.library.path");
		wbDataset p = server.newChild(NSGetPath.tagPath);
		p.setChildText("value", path);

		return 0;
	}
}
