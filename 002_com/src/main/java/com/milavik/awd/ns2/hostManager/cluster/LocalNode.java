/*
 * Acts as this server's member of the cluster, joined under service number 49, and keeps
 * ClusterHostManager's connection list in step with the other nodes. Local connection changes are
 * pushed to every known node through informConnectionAdded and informConnectionDropped. Incoming
 * announcements add or remove ProxyConnection entries. Requests routed through a remote proxy
 * arrive at send and run on the real local connection. newNodeFound pulls a new node's local keys
 * and replays them as additions.
 */
package com.milavik.awd.ns2.hostManager.cluster;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.Request;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.cluster.ClusterNode;
import com.milavik.awd.util.cluster.iClusterNode;
import com.milavik.awd.util.log;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class LocalNode extends ClusterNode implements iClusteredServer {

	private ClusterHostManager manager;
	
	public static final int serviceNumber = 49;
	
	public LocalNode(ClusterHostManager manager, String ClusterName, String ServiceName) throws RemoteException {
		super();

		this.manager = manager;
		
		initCluster(ClusterName, ServiceName, serviceNumber);

	}
	
	public void connectionAdded(String url, String key) throws RemoteException {
		if (Core.trace.isOn(TraceFlag.DEBUG)) {
			log.debug(new StringBuffer("Remote connection added ")
			.append(url).append(":").append(key).toString());
		}
		// If the announcing node is not known, checkForNew is called with its URL, and the proxy
		// is registered either way.
		if (getNode(url) == null) {
			if (Core.trace.isOn(TraceFlag.DEBUG)) {
				log.debug(new StringBuffer("Request for connectionAdded from node (")
					.append(url)
					.append(") not in list.")
					.toString());
			}		
			checkForNew(url);
		}
		
		ProxyConnection proxy = new ProxyConnection(this, url, key);
		// ProxyConnection.isProxy returns true, so addConnection does not call
		// informConnectionAdded again and the announcement is not echoed back to the cluster.
		manager.addConnection(key, proxy);
	}
	
	
	public void connectionDropped(String key) throws RemoteException {
		if (Core.trace.isOn(TraceFlag.DEBUG)) {
			log.debug(new StringBuffer("Remote connection dropped ")
				.append(key).toString());
		}
		iConnection conn = manager.lookupConnection(key);
		if (conn != null) {
			// Only proxies are removed here; a local entry under the same key is left in place and
			// only logged.
			if (conn.isProxy()) {
				manager.removeConnection(key);
			} else {
				log.debug(new StringBuffer("Request to dropConnection on local connection. (")
					.append(key)
					.append(").").toString());
			}
		} else {
			log.debug(new StringBuffer("Request to dropConnection, does not exist (")
					.append(key)
					.append(").").toString());
		}
	}

	/**
	 * When first connecting to the cluster node request all connections be reported
	 */
	public String[] refreshInformation() throws RemoteException {
		iConnection[] conns = manager.connections();
		ArrayList list = new ArrayList();
		for (int i=0; i < conns.length; i++) {
			// Proxies are skipped so that a node reports only the connections it owns; with three
			// connections, one of them a proxy, two keys are returned.
			if (conns[i].isProxy()) continue;
			list.add(conns[i].getKey());
		}
		int nItems = list.size();
		String[] keys = new String[nItems];
		for (int i=0; i < nItems; i++) {
			keys[i] = (String)list.get(i);
		}
		return keys;
	}
	
	public Request send(String key, Request request) throws RemoteException, awdError {

		if (Core.trace.isOn(TraceFlag.DEBUG)) {
			log.debug(new StringBuffer("Received request ")
				.append(key).append(" ").append(request.viewName).toString());
		}

		iConnection connection = manager.lookupConnection(key);
		// A request must run on the connection's home node, so a proxy entry here is refused with
		// awdError.internalError(124) rather than forwarded again.
		if (connection.isProxy()) {
			log.debug("Remote request to send conection is remote.");
			throw awdError.internalError(124);
		}

		// The connection fills in this same Request object, which is then returned.
		// ProxyConnection on the calling node copies its viewResponse and timestamps back.
		connection.send(request);
		return request;
		
	}

	public void dropConnection(String key) throws RemoteException {
		if (Core.trace.isOn(TraceFlag.DEBUG)) {
			log.debug(new StringBuffer("Remote drop connection request ")
				.append(key).toString());
		}

		iConnection connection = manager.lookupConnection(key);
		if (connection == null) {
			log.debug(new StringBuffer("Request to drop non-existant connection (")
				.append(key).append(")").toString());
			return;
		}
		if (connection.isProxy()) {
			log.debug(new StringBuffer("Request to drop remote connection (")
				.append(key).append(")").toString());
			return;
		}
		if (connection.isPersistent()) return;  // don't allow client sides to drop a persistent connection
		// Removing the entry first makes removeConnection broadcast the drop, because the
		// connection is local, before breakConnection closes it.
		manager.removeConnection(key);
		connection.breakConnection();
		
		
	}

	// add/drop connection are protected methods to the ClusterHostManager object
	// these method inform all the nodes .
	protected void informConnectionAdded(String key) {
		// Iterates over an array copy of the node set. A node that throws RemoteException is
		// skipped so the remaining nodes are still told.
		Object[] nodes = nodesSet.toArray();
		iClusteredServer node;
		for (int i=0; i < nodes.length; i++) {
			node = (iClusteredServer) nodes[i];
			try {
				node.connectionAdded(myURL, key);
			} catch (RemoteException e) {
				continue;
			}
		}
	}
	
	protected void informConnectionDropped(String key) {
		Object[] nodes = nodesSet.toArray();
		iClusteredServer node;
		for (int i=0; i < nodes.length; i++) {
			node = (iClusteredServer) nodes[i];
			try {
				node.connectionDropped(key);
			} catch (RemoteException e) {
				continue;
			}
		}
	}
	
	/**
	 * when a new node is found the system will 
	 * 1  ask it to refresh information
	 * 2  simulate the connections added events to catch recent changes
	 */
	public void newNodeFound(iClusterNode node) {
		try {
			iClusteredServer serv = (iClusteredServer) node;
			// The new node's refreshInformation lists only its non-proxy keys, and each one is
			// replayed through connectionAdded with that node's URL to create a local proxy. A
			// RemoteException abandons the rest of the list.
			String[] connections = serv.refreshInformation();
			
			String url = node.queryURL();
			if (connections != null) {
				for (int i=0; i < connections.length; i++) {
					connectionAdded(url, connections[i]);
				}
			}
		} catch (RemoteException e) {
			// the node is ignored; it will be picked up again if it is still reachable
			return;
		}
	}

}
