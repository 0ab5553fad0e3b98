/*
 * For each server node in the request, looks the name up in Core.servers. It adds request and byte
 * counters plus the server's own trace flags in text, hex and decimal form. Unknown names get an
 * INVALIDSERVER error on that node.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.iServer;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

public class NSServerInfo extends keTaskBase {
	public static final awdMessageFormat INVALIDSERVER = new awdMessageFormat("INVALIDSERVER", "The server [{0}] is not a valid server name.");
	private final String tagServer = "server";
	private final String tagName = "name";

	public NSServerInfo() {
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
		//
		//	Go through all the server tags in the request
		//
		ArrayList	nodes = ArrayListPool.newArrayList();
		// Uses false for the third argument, unlike the host task, which passes true.
		data.childrenByName(tagServer, nodes, false);
		ListIterator	items = nodes.listIterator();
		while (items.hasNext()) {
			wbDataset source = (wbDataset)items.next();

			// No default is substituted here; a missing name goes straight to the map lookup.
			String serverName = source.getChildText(tagName);
			//	get the server object
			//
			iServer serv = (iServer)Core.servers.get(serverName);

			if (serv != null) {
				// This is the per-server trace, distinct from the global Core.trace.
				TraceFlag traceFlg = serv.getTrace();

				source.newChild("requests", String.valueOf(serv.totalRequests()));
				source.newChild("bytesSent", String.valueOf(serv.bytesSent()));
				source.newChild("bytesReceived", String.valueOf(serv.bytesReceived()));
				source.newChild("stringTrace", traceFlg.toString());
				source.newChild("hexTrace", traceFlg.toHex());
				source.newChild("decTrace", traceFlg.toDec());

			} else {
				// {0} receives the name as read, which may be null.
				awdError	err = new awdError(INVALIDSERVER, serverName);

				if (trace.isOn(TraceFlag.DEBUG))
					log.log(err, getTaskName());

				// Errors stay on the node and execute still returns 0, so other servers are
				// reported normally.
				source.addError(err, getTaskName());
			}
		}

		ArrayListPool.free(nodes);

		// Failures for individual servers are visible only as errors on their nodes.
		return 0;
	}
}
