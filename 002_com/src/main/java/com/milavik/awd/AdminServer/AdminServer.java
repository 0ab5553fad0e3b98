/*
 * Exposes server administration over RMI, working on the shared static state in Core: trace flags,
 * registered servers, hosts and connections, the job list and views. init must run first; it reads
 * serviceName, name and desc from the dataset, binds this object through RMIHelper, and registers
 * a remoteLogger with log. getRemoteLoggerUrl depends on that logger, so it needs init to have
 * completed. The other methods read or change Core on each call and keep no state of their own,
 * apart from the JVM Runtime used for memory figures.
 */
package com.milavik.awd.AdminServer;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.awdServer.awdHost;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.hostManager.iHost;
import com.milavik.awd.ns2.iServer;
import com.milavik.awd.util.RMIHelper;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.iLoadable;
import com.milavik.awd.util.log;
import com.milavik.awd.util.remoteLogger;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdminServer extends UnicastRemoteObject implements iLoadable,iAdminServer {
	public static final String defaultServiceName = "AdminServer";
    /**
     * Passed to RMIHelper.formatURLAndBind together with desc when this object is bound.
     */
    public static final int discoveryNumber = 15;
    private String serviceName;
    private String name;
    private String desc;
    private remoteLogger logger = null;
    
    private static Runtime me = Runtime.getRuntime();
	
	public String getName() {
		return name;
	}
	public AdminServer() throws RemoteException {
		super();
	}
	
	public void init(wbDataset initData) throws awdError {
        try {
            serviceName = initData.getChildText("serviceName");
            // A missing or empty serviceName setting falls back to "AdminServer".
            if (serviceName == null || serviceName.length() == 0)
                serviceName = defaultServiceName;
            name = initData.getChildText("name");
            desc = initData.getChildText("desc");
            // serviceName is replaced with the value formatURLAndBind returns, so after init it
            // holds what that call produced rather than the raw configured text.
            serviceName = RMIHelper.formatURLAndBind(serviceName, this, 0, desc, discoveryNumber);
            // The logger is created only after binding succeeds; if init fails before this point,
            // logger stays null.
            logger = new remoteLogger();
            log.addLogger(logger);
        } catch (Exception e) {
            // Any failure, including a binding failure, is wrapped in an awdError tagged with this
            // method's name.
            throw new awdError(e, "AdminServer::init");
        }
    }
	
	public String getRemoteTrace() throws RemoteException {
		return Core.trace.toString();
	}
	
	public void setRemoteTrace(String newTrace) throws RemoteException {
		// Clearing before set makes the new trace depend only on newTrace, not on flags that were
		// already on.
		Core.trace.clear();
		Core.trace.set(newTrace);
	}
	
	
	/**
	 * Scans Core.servers for the first server whose getName equals server and returns its trace as
	 * a string, or null when no server matches; server must be non-null because equals is called
	 * on it.
	 */
	public String getServerTrace(String server) throws RemoteException {
		
		Iterator iter = Core.servers.values().iterator();
		iServer serv;
		String strTrace = null;
		while (iter.hasNext() && strTrace == null) {
			serv = (iServer) iter.next();
			if (server.equals(serv.getName())) {
				TraceFlag trace = serv.getTrace();
				strTrace = trace.toString();
			}
		}
		iter = null;
		return strTrace;
	}
	
	/**
	 * Replaces the first matching server's trace with a new TraceFlag parsed from newTrace; an
	 * unknown server name changes nothing and raises no error.
	 */
	public void setServerTrace(String server, String newTrace) throws RemoteException {
		Iterator iter = Core.servers.values().iterator();
		iServer serv;
		boolean fFound = false;
		while (iter.hasNext() && !fFound) {
			serv = (iServer) iter.next();
			if (server.equals(serv.getName())) {
				TraceFlag trace = new TraceFlag(newTrace);
				serv.setTrace(trace);
				fFound = true;
			}
		}
		iter = null;
	}

	public void purgeViews() throws RemoteException {
		View.purgeViews();
	}
	
	public void purgeTasks() throws RemoteException {
		Core.jobs.purgeJobs();
	}
	
	/**
	 * Any exception here, such as a host that is not an awdHost or a null host failing in
	 * cloneOptions, yields an empty map instead.
	 */
	public Map getOptions(String hostName) throws RemoteException {
		iHost host = Core.comms.getHost(hostName);
		try {
			awdHost aHost = (awdHost)host;
			return aHost.cloneOptions();
		}
		catch(Exception e) {
			return new HashMap(0);
		}

	}
	
	public ArrayList getJobNames() throws RemoteException {
		return Core.jobs.listJobs();
	}
	
	public String getDataDictionarySummary(String hostName) throws RemoteException {
		iHost host = Core.comms.getHost(hostName);
		return  host.getDataDictionarySummary();
	}
	
	/**
	 * Builds one list with an entry per host, followed by an entry per server; server entries take
	 * their request count from totalRequests.
	 */
	public ArrayList getHostSummary() throws RemoteException {
		ArrayList list = new ArrayList();
		Iterator iter = Core.comms.iterateHosts();
		while(iter.hasNext()) {
			iHost host =(iHost)iter.next();
			HostSummary info = new HostSummary();
			info.name = host.getName();
			
			info.requests = host.numberRequests();
			info.bytesSent = host.bytesSent();
			info.bytesReceived = host.bytesReceived();
			list.add(info);
		}
		
		iter = Core.servers.values().iterator();
		while (iter.hasNext())  {
			iServer serv = (iServer)iter.next();
			HostSummary info = new HostSummary();
			info.name = serv.getName();
			info.requests = serv.totalRequests();
			info.bytesSent = serv.bytesSent();
			info.bytesReceived = serv.bytesReceived();
			list.add(info);
		}
		iter = null;
		return list;
	}
	
	public String getNetServerName() throws RemoteException {
		return Core.serverName;
	}

	public Date getServerStartTime() throws RemoteException {
		return Core.startTime;
	}

	/**
	 * Heap in use is the total minus the free memory, e.g. 64 MB total with 24 MB free gives 40
	 * MB.
	 */
	public long memoryUsed() throws RemoteException {
		return me.totalMemory()-me.freeMemory();
	}
	
	public String getRemoteLoggerUrl() throws RemoteException {
		// Result has the form ip/port.
		return new String(logger.getIP() + "/" + logger.getPort());
	}
	
	//TODO:Implement this
	public void updateJobsTables() throws RemoteException {
	}
	
	/**
	 * Keeps only connections whose host name is non-blank and equals host and whose user is
	 * non-blank; the blank check runs first, so connections without a host name are skipped.
	 */
	public ArrayList getUsers(String host) throws RemoteException {
		ArrayList retList = new ArrayList();
		iConnection[] conns = Core.comms.connections();
		
		for(int i=0; i < conns.length; i++) {
			if((!StringHelpers.isBlank(conns[i].getHostName())) && (conns[i].getHostName().equals(host))) {
				if(!StringHelpers.isBlank(conns[i].getUser())) {
					UserSummary info = new UserSummary();
					info.name = conns[i].getUser();
					info.requests = conns[i].numberRequests();
					info.bytesSent = conns[i].bytesSent();
					info.bytesReceived = conns[i].bytesReceived();
					info.lastActivityTime = conns[i].lastActivity();
					retList.add(info);
				}
			}
		}
		
		return retList;
	}
	
	public void removeUser(String user, String host) throws RemoteException {
		try{
			// Note the argument order is host then user, the reverse of this method's parameters.
			Core.comms.dropConnection(host, user);
		}
		catch(RuntimeException e) {
			throw e;
		}
	}
}
