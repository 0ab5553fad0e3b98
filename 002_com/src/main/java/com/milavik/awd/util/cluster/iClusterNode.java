package com.milavik.awd.util.cluster;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This is an interface to a rmi exportable object for a cluster node.
 * A clustered node allows multiple vm's to act as a unit by talking to 
 * each other.
 * 
 * During initialization a node is uniquely identified via URL and bound
 * to the RMI registry so it can be found by clients.
 * 
 * This interface allows the code to query a node for itself to learn its
 * URL.  Once a node's service is discovered via the DiscoveryService
 * the node's URL can be extracted and it can be looked up.
 * 
 * A node can be queried for a list of its neighboring nodes.
 * 
 * A node can be 'reported' to another node so that the other node can learn of
 * it.  When a node receives a report it can then query the list of neighbors of
 * the reported node to learn of the new nodes.
 * 
 * This 'self reporting on arrival' results in a complete set of nodes
 * in the cluster being known.
 */
public interface iClusterNode extends Remote {
	
	/**
	 * Returns the URL the node was bound under. In ClusterNode this is null when binding in
	 * initCluster failed.
	 */
	public String queryURL() throws RemoteException;
	
	/**
	 * Tells this node that remoteURL exists. ClusterNode then looks it up and walks its
	 * neighbours.
	 */
	public void reportIn(String remoteURL) throws RemoteException;
	
    /**
     * Returns the URLs of the peers this node knows, without its own.
     */
    public String[] queryCluster() throws RemoteException;
    
}
