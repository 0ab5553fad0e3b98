package com.milavik.awd.ns2.hostManager.cluster;

import com.milavik.awd.ns2.hostManager.Request;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;

import java.rmi.RemoteException;

public class ProxyConnection implements iConnection {

	private LocalNode local;
	private String url;
	private String key;
	private String userID = null;
	private String hostName = null;
	
	public static final awdMessageFormat NOCLUSTER = new awdMessageFormat(
		"NOCLUSTER", "No connection to cluster node {0}, available for {1}.");
	public static final awdMessageFormat REMOTENODE = new awdMessageFormat(
		"REMOTENODE", "An error occured transfering request to the home cluster node.");

	protected ProxyConnection(LocalNode local, String url, String key) {
		this.local = local;
		this.url = url;
		this.key = key;
	}


	public void breakConnection() {
		// do nothing...
	}

	public void timedOut() {
		// do nothing
	}

	public int numberRequests() {
		// do nothing
		return 0;
	}

	public int bytesSent() {
		// do nothing
		return 0;
	}

	public int bytesReceived() {
		// do nothing
		return 0;
	}

	public boolean isPersistent() {
		// we know nothing about persistance here
		return false;
	}

	public long lastActivity() {
		// Reports current time so the proxy always looks active and is never timed out locally.
		return System.currentTimeMillis();
	}

	/**
	 * Returns the key of the connection on its home node
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Indicates this is just a remote connection
	 */
	public boolean isProxy() {
		return true;
	}

	/**
	 * Route the request to another server via the cluster feature.
	 */
	public void send(Request request) throws awdError {

		// The home node is looked up on each send so a node marked bad is seen straight away.
		iClusteredServer home = (iClusteredServer)local.getNode(url);
		if (home == null) {
			throw new awdError(NOCLUSTER, key, url);
		}
		
		try {
			Request response = home.send(key, request);
			
			// Only the view response and the timestamps are copied back; other fields set remotely
			// are lost.
			request.viewResponse = response.viewResponse;
			
			// now transfer all the timestamps from the response to the original request
			request.tsSendToComms = response.tsSendToComms;
			request.tsViewBuilt = response.tsViewBuilt;
			request.tsViewSent = response.tsViewSent;
			request.tsViewReceived = response.tsViewReceived;
			request.tsCommsComplete = response.tsCommsComplete;
			request.tsViewParsed = response.tsViewParsed;
		} catch (RemoteException e) {
			// The node is marked bad before the error is raised so later sends fail fast with
			// NOCLUSTER.
			local.badNode(url);
			log.log(e, "ProxyConnection");
			throw new awdError(REMOTENODE);
		}
	}

	public String getUser() {
		if (null == userID) {
			try {
				// Keys are host:user (HostManager.makeKey); without a colon idx+1 is 0, so the
				// whole key becomes the user.
				int idx = key.indexOf(':');
				userID = key.substring(idx+1);
			} catch (Exception e) {
				log.log(e, "parsing proxy connection key for user");
				userID = null;
			}
		}
		return userID;
	}

	public String getHostName() {
		if (null == hostName) {
			try {
				int idx = key.indexOf(':');
				// Without a colon indexOf gives -1, substring throws, and null is returned and
				// retried on the next call.
				hostName = key.substring(0, idx);
			} catch (Exception e) {
				log.log(e, "parsing proxy connection key for host name");
				hostName = null;
			}
		}
		return hostName;
	}

}
