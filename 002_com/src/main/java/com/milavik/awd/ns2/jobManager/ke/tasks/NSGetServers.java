/*
 * Lists each registered server from the Core.servers map as a server node with name and desc
 * children, added directly under the request root.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.iServer;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.Iterator;

public class NSGetServers extends keTaskBase {
	public NSGetServers() {
		super();
	}

	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		// Only the map's values are used, and their order follows the map's iteration order.
		Iterator	iter = Core.servers.values().iterator();

		while (iter.hasNext()) {
			iServer serv = (iServer)iter.next();
			wbDataset serverName = new wbDataset("server");
			serverName.newChild("name", serv.getName());
			serverName.newChild("desc", serv.getDesc());

			data.addChild(serverName);
		}

		return 0;
	}
}
