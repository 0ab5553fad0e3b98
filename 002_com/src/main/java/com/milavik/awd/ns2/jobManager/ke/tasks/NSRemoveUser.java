package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Task that drops the named users' connections on each requested host and removes each handled
 * user node from the request. A request with no host nodes does nothing.
 */
public class NSRemoveUser extends keTaskBase {
	private final String tagName = "name";
	private final String tagHost = "host";
	private final String tagUser = "user";
	public static final awdMessageFormat INVALIDHOST = new awdMessageFormat("INVALIDHOST", "The host [{0}] is not a valid host name.");

	public NSRemoveUser() {
		super();
	}

	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		ArrayList	nodes = ArrayListPool.newArrayList();

		//	Get all the host tags under this node
		//
		data.childrenByName(tagHost, nodes, true);

		ListIterator	items = nodes.listIterator();

		//	Go through each host
		//
		while (items.hasNext()) {
			wbDataset	source = (wbDataset)items.next();

			String	host = source.getChildText(tagName);

			//	if no host given the use the default
			//
			if (StringHelpers.isBlank(host)) {
				// A blank or missing name falls back to the default, which is written back so the
				// response names the host.
				host = Core.defaultHost;
				source.setChildText(tagName, host);
			}

			//	If host is invalid then report error
			//
			if (Core.comms.getHost(host) == null) {
				awdError	err = new awdError(INVALIDHOST, host);

				if (trace.isOn(TraceFlag.DEBUG))
					log.log(err, getTaskName());
				source.addError(err, getTaskName());
			} else {
				//	Have a valid host. Now get all user tags under this host
				//
				if (!StringHelpers.isBlank(host)) {
					ArrayList	users = ArrayListPool.newArrayList();
					source.childrenByName(tagUser, users, false);
					ListIterator	tempLI = users.listIterator();

					//	Go through all user tags
					//
					while (tempLI.hasNext()) {
						wbDataset	userName = (wbDataset)tempLI.next();

						String	user = userName.getChildText(tagName);

						// A user node with no name child passes null as the user.
						Core.comms.dropConnection(host, user);
						// Removing through source does not disturb the loop, because tempLI walks
						// the separate pooled users list.
						source.removeChild(userName);
					}
					ArrayListPool.free(users);
				}
			}
		}

		ArrayListPool.free(nodes);

		return 0;
	}
}
