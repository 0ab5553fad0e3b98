/*
 * Lists every host known to Core.comms, adding one host node with a name child per host directly
 * under the request root.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.iHost;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.Iterator;

public class NSGetHosts extends keTaskBase {
	public NSGetHosts() {
		super();
	}

	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		Iterator	iter = Core.comms.iterateHosts();

		while (iter.hasNext()) {
			iHost host = (iHost)iter.next();
			// A fresh node is built for each host, so several hosts give several sibling host
			// nodes.
			wbDataset hostName = new wbDataset("host");
			hostName.newChild("name", host.getName());
			data.addChild(hostName);
		}

		return 0;
	}
}
