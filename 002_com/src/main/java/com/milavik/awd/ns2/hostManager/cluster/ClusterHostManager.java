package com.milavik.awd.ns2.hostManager.cluster;

import com.milavik.awd.ns2.hostManager.HostManager;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.rmi.RemoteException;

/**
 * This subclass of hostManager handles the clustered services.
 * <P> 
 * 
 * the init dataset may contain
 * <OL>
 * <LI>"cluster" --- the name that all nodes in the cluster should join.  The
 * default will be "NetServerCluster".
 * <LI>"clusterServiceName" --- the name to use for this server's service in the node.  The
 * default will be "cluster"- it is not necessary to define this, but for more clarity in the log
 * file key this you may.
 * </OL>
 * This
 * class handles the communication to the other members of
 * the cluster group.
 */
public class ClusterHostManager extends HostManager {

	/** the name that all cluster nodes in the cluster service group should use, string */
	public static final String tagCluster = "cluster";
	/** the default clusterName variable setting "NetServerCluster" */
	public static final String defaultClusterName = "NetServerCluster";
	
	private String clusterName = defaultClusterName;
	
	/** the name to use for this server's service in the node, string */
	public static final String tagClusterService = "clusterServiceName";
	/** the default value for the serviceName variable setting "cluster" */
	public static final String defaultClusterService = "cluster";

	private String serviceName = defaultClusterService;

	private LocalNode myNode;	
		
	/**
	 * Blank or missing settings fall back to the defaults; the node is created only after
	 * super.init so the connection list already exists.
	 */
	public void init(wbDataset initData) throws awdError {
		
		super.init(initData);

		clusterName  = initData.getChildText(tagCluster);
		if (StringHelpers.isBlank(clusterName))  clusterName = defaultClusterName;
		
		serviceName = initData.getChildText(tagClusterService);
		if (StringHelpers.isBlank(serviceName)) serviceName = defaultClusterService;
		
		try {
			myNode = new LocalNode(this, clusterName, serviceName);
		} catch (RemoteException e) {
			// A failure to export the node for RMI aborts init; the manager is then left without a
			// node.
			throw new awdError(e, "ClusterHostManager::init");
		}		
		
		
	}

	
	// Command list utilities to allow for the cluster
	// 
	// these methods are protected, except connections()
	//

	protected iConnection lookupConnection(String key) {
		return (iConnection)commList.get(key);
	}
	/**
	 * Only locally owned connections are announced to the cluster; proxies describe connections
	 * owned elsewhere and are never announced again, which would otherwise echo between nodes.
	 */
	protected void addConnection(String key, iConnection connection) {
		commList.put(key, connection);
		if (! connection.isProxy()) {
			myNode.informConnectionAdded(key);
		}
	}
	protected iConnection removeConnection(String key) {
		// Assumes the key is present; removing an unknown key fails on the isProxy call.
		iConnection connection = (iConnection)commList.remove(key);

		if (! connection.isProxy()) {
			myNode.informConnectionDropped(key);
		}
		return connection;
	}
	/**
	 * Returns a snapshot array, so callers may iterate while connections are added or removed.
	 */
	public iConnection[] connections() {
		Object[] objs = commList.values();
		iConnection[] cons = new iConnection[objs.length];
		for (int i=0; i < objs.length; i++) {
			cons[i] = (iConnection) objs[i];
		}
		return cons;
	}

	
	
	
}
