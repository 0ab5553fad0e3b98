/*
 * Sets a per-server trace level for each server node, reading a decimal number from its newTrace
 * child. On success, newTrace is replaced by a trace child echoing the value. Bad numbers and
 * unknown servers add errors to that node.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.iServer;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

public class NSSetServerTrace extends keTaskBase {
	private final String tagName = "name";
	private final String tagTrace = "trace";
	private final String tagServer = "server";
	private final String tagNewTrace = "newTrace";

	public NSSetServerTrace() {
		super();
	}

	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		ArrayList	nodes = ArrayListPool.newArrayList();
		data.childrenByName(tagServer, nodes, true);
		ListIterator	items = nodes.listIterator();
		while (items.hasNext()) {
			wbDataset source = (wbDataset)items.next();

			String serverName = source.getChildText(tagName);
			// Overwritten by the parse; the initial 0 is never applied.
			long newTrace = 0;
			try{
				// A missing child gives null, which Long.parseLong rejects, so it is reported like
				// any other non-numeric text.
				newTrace = Long.parseLong(source.getChildText(tagNewTrace));
			} catch (Exception e) {
				source.addError("INVALIDTRACE", source.getChildText(tagNewTrace) + " is an invalid trace.", getTaskName());
				// Skips the server lookup, so an invalid number leaves that server's trace
				// unchanged.
				continue;
			}
			//get the server object
			//
			iServer serv = (iServer)Core.servers.get(serverName);
			if (serv != null) {
				// Builds a new TraceFlag rather than editing the server's existing one.
				TraceFlag traceFlg = new TraceFlag(newTrace);
				serv.setTrace(traceFlg);
				source.removeChild(tagNewTrace);
				// Example: newTrace "255" becomes a trace child with text 255.
				source.newChild(tagTrace, newTrace + "");
			} else {
				// The newTrace child is kept on this path, so the request still shows what was
				// asked for.
				source.addError("SERVERNOTFOUND", "Server " + serverName + " not found.", getTaskName());
			}
		}
		ArrayListPool.free(nodes);
		return 0;
	}
}
