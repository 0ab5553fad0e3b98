package com.milavik.awd.ns2.hostManager.cluster;

import com.milavik.awd.ns2.hostManager.Request;
import com.milavik.awd.util.awdError;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface between cluster nodes; every call may fail with RemoteException when a node is
 * unreachable.
 */
public interface iClusteredServer extends Remote {

	/**
	 * Inform this server of a new connection on a different server.
	 * @param url the URL of the server this connection exists on.
	 * @param key the key this server has assigned to the connection.
	 * @throws RemoteException
	 */
	public void connectionAdded(String url, String key)
		throws RemoteException;
	
	/**
	 * Inform this server to drop any connection with the given key.
	 * @param key
	 * @throws RemoteException
	 */
	public void connectionDropped(String key) throws RemoteException;
	
	
	/**
	 * Ask this server to re-send all it's connections.
	 * @return an array of connection keys.
	 */
	public String[] refreshInformation() throws RemoteException;
	
	/**
	 * Process the request over this connection.
	 * @param key key of connection to send request
	 * @param request the request
	 */
	public Request send(String key, Request request) throws RemoteException, awdError;
	

	/**
	 * Drop the connection.
	 * @param key the connection key
	 */
	public void dropConnection(String key) throws RemoteException;
}
