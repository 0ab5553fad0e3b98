/*
 * Declares the RMI contract that AdminServer implements. Its two nested Serializable classes are
 * plain data holders: getHostSummary returns an ArrayList of HostSummary and getUsers returns an
 * ArrayList of UserSummary. Because they are Serializable, the lists can be marshalled to remote
 * callers. Every method declares RemoteException, as RMI requires.
 */
package com.milavik.awd.AdminServer;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public interface iAdminServer extends Remote {
    /**
     * AdminServer fills one of these for each host and for each server; for servers, requests
     * holds totalRequests.
     */
    public class HostSummary implements Serializable {
            public String name;
            public int requests;
            public long bytesSent;
            public long bytesReceived;
    }
    /**
     * AdminServer fills one of these for each connection on the requested host that has a
     * non-blank user.
     */
    public class UserSummary implements Serializable {
        public String name;
        public int requests;
        public long bytesSent;
        public long bytesReceived;
        /**
         * Copied from the connection's lastActivity value.
         */
        public long lastActivityTime;    
    }
	
    public void purgeViews() throws RemoteException;
    public void purgeTasks() throws RemoteException;
    public Map getOptions(String hostName) throws RemoteException;
	public ArrayList getJobNames() throws RemoteException;
    public String getDataDictionarySummary(String hostName) throws RemoteException;
    public ArrayList getHostSummary() throws RemoteException;
    public Date getServerStartTime() throws RemoteException;
    public long memoryUsed() throws RemoteException;
    public String getNetServerName() throws RemoteException;
    public void updateJobsTables() throws RemoteException;
    public String getRemoteLoggerUrl() throws RemoteException;
    public void setRemoteTrace(String newTrace) throws RemoteException;
    public String getRemoteTrace() throws RemoteException;
    public String getServerTrace(String server) throws RemoteException;
    public void setServerTrace(String server, String newTrace) throws RemoteException;
    
    /**
     * Returns usage summaries of the users connected to the host.
     */
    public ArrayList getUsers(String host) throws RemoteException ;
    /**
     * Removes connection with the user @ host
     */
	public void removeUser(String user, String host) throws RemoteException ;
}
