/*
 * Presents a host's shared anonymous connection under one user's key, so callers can use it like
 * that user's own connection. The constructor fetches the shared connection once; send and every
 * counter delegate to it, while breakConnection and timedOut do nothing, so this wrapper never
 * affects the shared connection's state.
 */
package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.ns2.hostManager.CommInitException;
import com.milavik.awd.ns2.hostManager.HostManager;
import com.milavik.awd.ns2.hostManager.Request;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.hostManager.iHost;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;

public class AnonymousConnection implements iConnection
{
	private String userID;
	private iHost myHost;
	private awdConnection defConnection;
	private String myKey;
	
	private static final awdMessageFormat MUSTANON = new awdMessageFormat("MUSTANON", "Host: {0} must allow anonymous connections to support ContactHostManager.");
	
	public AnonymousConnection(String userID, iHost host) throws CommInitException
	{
		this.userID = userID;
		this.myHost = host;
		myKey = HostManager.makeKey(host.getName(), userID);
		
		try
		{
			// Only awdError is caught, so the host's anonymous connection must be an awdConnection
			// or this cast fails.
			defConnection = (awdConnection)myHost.getAnonymousConnection();
		}
		catch (awdError e)
		{
			// A host that refuses anonymous requests turns into a CommInitException naming the
			// host, so no wrapper is built without a shared connection.
			log.log(MUSTANON, getHostName());
    		Object[] parms = {getHostName()};
    		
    		throw new CommInitException(MUSTANON, parms);
		}
	}

	public void send(Request request) throws awdError
	{
		defConnection.send(request);
	}

	public void breakConnection()
	{
		// do nothing
	}

	public String getKey()
	{
		return(myKey);
	}

	public String getUser()
	{
		return(userID);
	}

	public String getHostName()
	{
		return(myHost.getName());
	}

	public boolean isProxy()
	{
		return(false);
	}

	public void timedOut()
	{
		// do nothing
	}

	public int numberRequests()
	{
		// These counters cover all traffic on the shared connection, not only this user's
		// requests.
		return(defConnection.numberRequests());
	}

	public int bytesSent()
	{
		return(defConnection.bytesSent());
	}

	public int bytesReceived()
	{
		return(defConnection.bytesReceived());
	}

	public long lastActivity()
	{
		return(defConnection.lastActivity());
	}

	public boolean isPersistent()
	{
		return(false);
	}
}
