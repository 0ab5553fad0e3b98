/*
 * Joins this JVM to a named cluster of RMI nodes. initCluster binds the node through RMIHelper
 * with its cluster name as discovery data. It then queries discovery and passes the URL of each
 * service in the same cluster to checkForNew. checkForNew looks up an unknown URL, stores it in
 * nodeMap, reports this node to it and recurses over that node's own list, so peers learn of each
 * other from both sides. Subclasses receive each newly found peer through newNodeFound.
 */
package com.milavik.awd.util.cluster;

import com.milavik.awd.util.RMIHelper;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.discovery.Discovery;
import com.milavik.awd.util.discovery.DiscoveryService;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ClusterNode extends UnicastRemoteObject implements iClusterNode {
    
    protected String myURL = null;
    /**
     * Keyed by node URL. It is synchronized because incoming RMI calls such as reportIn run on
     * other threads than local lookups.
     */
    protected Map nodeMap = Collections.synchronizedMap(new HashMap());
    /**
     * A live view of nodeMap's values, so it changes as nodes are added or removed.
     */
    protected Collection nodesSet =nodeMap.values();
    
    public ClusterNode() throws RemoteException {
        super();
    }
    
    public void initCluster(String clusterName, String serviceName, int discoveryServiceNumber) {
        // Bind us to discovery
        wbDataset data = new wbDataset();
        data.newChild("cluster",clusterName);
        try {
            // If this fails, myURL stays null and no peers are sought. checkForNew relies on myURL
            // having been set here.
            myURL = RMIHelper.formatURLAndBind(serviceName,  this,0,"Clustered Node",data,discoveryServiceNumber);
        } catch (awdError err) {
            log.log(err,"ClusterNode::initCluster");
            return;
        }
        
        // Query the discovery service for the cluster named clusterName
        // and add those nodes to our cluster
        ArrayList list = Discovery.queryServices(discoveryServiceNumber,null);
        int nItems = list.size();
        for( int i = 0; i < nItems; i++ ) {
            DiscoveryService serv = (DiscoveryService)list.get(i);
            String remoteCluster = serv.getValue("cluster");
            if( clusterName.equals(remoteCluster) ) {
                checkForNew(serv.getValue("url"));
            }
        }
    }
    
    protected void checkForNew(String url) {
        // Skips our own URL, compared case-insensitively, and any URL already known. The second
        // check is what ends the mutual recursion between nodes.
        if( myURL.equalsIgnoreCase(url) ) return;
        if( !nodeMap.containsKey(url) ) {
            try {
                // The node is stored before reportIn is called. The remote side answers by calling
                // checkForNew back toward us, and finding this URL already present stops that from
                // looping. If a later call throws, the entry stays in the map.
                iClusterNode node = (iClusterNode)Naming.lookup(url);
                // Add this node to our table of cluster nodes.
                nodeMap.put(url,node);
                // Report our existence
                node.reportIn(myURL);
                // Ask for the nodes in the remote guys cluster.
                String[] remoteNodeUrls = node.queryCluster();
                
                // Called after the remote node's list is fetched but before recursing into it.
                newNodeFound(node);
                
                // Check for more new nodes
                for( int i = 0; i < remoteNodeUrls.length; i++ ) checkForNew(remoteNodeUrls[i]);
            }
            catch( Exception e ) {
                log.log(e,new StringBuffer("Connecting to remote cluster node ").append(url).toString());
            }
        }
    }

    public abstract void newNodeFound(iClusterNode node);
    
    public iClusterNode getNode(String url) {
        return (iClusterNode)nodeMap.get(url);
    }
    
    
    /**
     * Remove this node so we don't try to talk to it anymore.
     */
    public void badNode(String url) {
        nodeMap.remove(url);
    }
    
    
    // iClusterNode interfaces
    
    public String queryURL() throws RemoteException {
        return myURL;
    }
    public void reportIn(String remoteURL) throws RemoteException {
        checkForNew(remoteURL);
    }
    public String[] queryCluster() throws RemoteException {
        // Iterating a key view of a synchronized map must hold the map's lock, or a concurrent put
        // or remove could break the iteration.
        synchronized( nodeMap ) {
            String[] retVals = new String[nodeMap.size()];
            int nItem = 0;
            Iterator iter = nodeMap.keySet().iterator();
            while( iter.hasNext() ) retVals[nItem++] = (String)iter.next();
            return retVals;
        }
    }
}
