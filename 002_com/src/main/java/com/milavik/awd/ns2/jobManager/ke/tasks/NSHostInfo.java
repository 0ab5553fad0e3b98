/*
 * For each host node in the request, fills in request and byte counters from the matching host
 * object. A missing name is replaced by Core.defaultHost. Unknown names get an INVALIDHOST error
 * attached to that node instead.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.iHost;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

public class NSHostInfo extends keTaskBase {
	/**
	 * {0} is filled with the host name that failed lookup.
	 */
	public static final awdMessageFormat INVALIDHOST = new awdMessageFormat("INVALIDHOST", "The host [{0}] is not a valid host name.");
	private final String tagHost = "host";
	private final String tagName = "name";

	public NSHostInfo() {
		super();
	}

	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		//
		//	Go through all the host tags in the request
		//
		ArrayList	nodes = ArrayListPool.newArrayList();
		data.childrenByName(tagHost, nodes, true);
		ListIterator	items = nodes.listIterator();
		while (items.hasNext()) {
			wbDataset source = (wbDataset)items.next();
			// null only when the name child is absent; an empty name is not replaced here.
			String		hostName = source.getChildText(tagName);

			//
			//	if no host given the use the default
			//
			if (hostName == null) {
				hostName = Core.defaultHost;
				// The default is written back so the reply shows which host was queried.
				source.setChildText(tagName, hostName);
			}

			//
			//	get the host object
			//
			iHost	host = Core.comms.getHost(hostName);

			if (host != null) {
				source.newChild("requests", String.valueOf(host.numberRequests()));
				source.newChild("bytesSent", String.valueOf(host.bytesSent()));
				source.newChild("bytesReceived", String.valueOf(host.bytesReceived()));
			}
			else {
				// The failure is recorded on the request node rather than thrown, so the remaining
				// hosts are still processed.
				awdError	err = new awdError(INVALIDHOST, hostName);

				if (trace.isOn(TraceFlag.DEBUG))
					log.log(err, getTaskName());
				source.addError(err, getTaskName());
			}
		}

		// Returns the borrowed list to ArrayListPool; nodes must not be used after this.
		ArrayListPool.free(nodes);

		return 0;
	}
}
