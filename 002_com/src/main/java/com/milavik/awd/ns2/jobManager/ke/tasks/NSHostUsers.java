/*
 * Lists the users connected to each requested host: every host element found under the dataset
 * gets one user child per connection to that host whose user name is not blank, holding its
 * request count, bytes received and last activity. A blank host name is replaced by the default
 * host. An unknown host gets an error attached instead.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

public class NSHostUsers extends keTaskBase {
	private final String tagHost = "host";
	private final String tagName = "name";

	public static final awdMessageFormat INVALIDHOST = new awdMessageFormat("INVALIDHOST", "The host [{0}] is not a valid host name.");

	public NSHostUsers() {
		super();
	}

	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		// The connection list is read once, so each host is matched against the same snapshot.
		iConnection[] conns = Core.comms.connections();

		// The list is pooled and must be handed back with ArrayListPool.free once the loop is
		// done.
		ArrayList	nodes = ArrayListPool.newArrayList();
		data.childrenByName(tagHost, nodes, true);

		if (nodes.size() == 0) {
			// With no host elements given, a default host element is added to the dataset so the
			// default host is still reported.
			wbDataset defaultHost = data.newChild("host");
			defaultHost.setChildText("name", Core.defaultHost);
			nodes.add(defaultHost);
		}

		ListIterator	items = nodes.listIterator();
		while (items.hasNext()) {
			wbDataset source = (wbDataset)items.next();
			String		host = source.getChildText(tagName);

			//	if no host given the use the default
			//
			if (StringHelpers.isBlank(host)) {
				host = Core.defaultHost;
				source.setChildText(tagName, host);
			}

			// An unknown host only gets an error added to its own element, and the loop goes on to
			// the next host.
			if (Core.comms.getHost(host) == null) {
				awdError	err = new awdError(INVALIDHOST, host);

				if (trace.isOn(TraceFlag.DEBUG))
					log.log(err, getTaskName());
				source.addError(err, getTaskName());
			} else {

				for (int i = 0; i < conns.length; i++) {
					// Host names must match exactly, since equals is case-sensitive.
					if (!StringHelpers.isBlank(conns[i].getHostName()) && conns[i].getHostName().equals(host)) {
						if (!StringHelpers.isBlank(conns[i].getUser())) {
							wbDataset user = new wbDataset("user");
							user.newChild("name", conns[i].getUser());
							user.newChild("requests", String.valueOf(conns[i].numberRequests()));
							user.newChild("bytesReceived", String.valueOf(conns[i].bytesReceived()));
							user.newChild("lastActivity", String.valueOf(conns[i].lastActivity()));
							source.addChild(user);
						}
					}
				}
			}
		}

		ArrayListPool.free(nodes);

		// Always returns 0, because per-host failures are attached to the dataset instead.
		return 0;
	}
}
