package com.milavik.awd.JobServer.RMI;

import com.milavik.awd.JobServer.JobServer;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.iServer;
import com.milavik.awd.util.RMIHelper;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

/*******************************************************************************
 * <P>Remote interface to JobServer service</P>
 * <P>iJobServerRMI gives a remote interface to JobServer service. This allows
 * other objects and processes to call JobServer service in another JVM.
 * JobServerRMI runs in server process and registers itself in the RMI Registry
 * or a JNDI context.
 */
public class JobServerRMI extends UnicastRemoteObject implements iServer, iJobServerRMI {
	/**
	 * These are the keys read from the init dataset: service name, port, and the optional child
	 * element that selects JNDI binding.
	 */
	public final static String tagServiceName = "serviceName";
	public final static String tagPort = "port";
	public final static String tagJNDIContext = "JNDIContext";
	
	private boolean useJNDI = false;
  private Hashtable env = null;
  private String serviceName = "JobServer";
	private String URL = null;

	/**
	 * Each remote object owns its own JobServer, so request counters, byte counters and trace
	 * settings are kept per instance.
	 */
	private JobServer jobServer = new JobServer();

// public methods
	/** Constructs JobServerRMI */
	public JobServerRMI() throws RemoteException {}

	/** Runs the JobServer.
	* Blocks until the job is complete
	* @param xmlData the xml description of the job to process
	* @return String if successful, the full xml request stream
  * @exception RemoteException - java.rmi.RemoteException
	*/
	public String runJob(String xmlData) throws RemoteException {
		// The request is converted to bytes and the reply back to a String using the platform
		// default charset both ways. Non-ASCII XML therefore depends on the default encoding of
		// the server JVM.
		String response = new String(runJob(xmlData.getBytes()));
		return response;
	}

  /** Runs the JobServer.
	* Blocks until the job is complete
	* @param xmlData the xml description of the job to process
	* @return byte[] if successful, the full xml request stream
  * @exception RemoteException - java.rmi.RemoteException
	*/
	public byte[] runJob(byte[] xmlData) throws RemoteException {
		byte[] resp = jobServer.runJobs(xmlData);
		return resp;
	}
		
	/** Gets an image from the image source as text.
	* @param xmlData the xml description of the job
	* @return String the result from the JobServer
	* @exception RemoteException - java.rmi.RemoteException
	*/
	public String getTextImage(String xmlData) throws RemoteException {
		return jobServer.getTextImage(xmlData);
	}
		
	/** Gets an image from the image source.
	* @param xmlData the xml description of the job
	* @return byte[] the result from the JobServer
	* @exception RemoteException - java.rmi.RemoteException
	*/
	public byte[] getImage(String xmlData) throws RemoteException {
		return jobServer.getImage(xmlData);	
	}

	/** Uploads source to the local image source.
	* @param request the xml description of the job
	* @param source the image file
	* @return String if successful, the full xml response stream
	* @exception RemoteException - java.rmi.RemoteException
	*/
	public String uploadSource(String request, byte[] source) throws RemoteException {
		return jobServer.uploadSource(request, source);
	}

  /* iServer methods */

	/** Gets the name of the server.
 	* @return String the name of the JobServer*/
	public String getName() {
		return jobServer.getName();
	}

	/** Gets the description of the server.
		* @return String the description of the JobServer */
	public String getDesc() {
		return jobServer.getDesc();
	}

	/** Gets the number of active requests for the debug page
	* @return int the number of active requests
	*/
	public int activeRequests() {
		return jobServer.activeRequests();
	}

	/** Gets the total number of requests processed
	* @return int the number requests processed since system start
	*/
	public int totalRequests() {
		return jobServer.totalRequests();
	}

	/** Gets the bytes processed
	* @return long the number of bytes received since system start
 	*/
	public long bytesReceived() {
		return jobServer.bytesReceived();
	}

	/** Gets the bytes processed
 	* @return long the number of bytes sent since system start
 	*/
	public long bytesSent() {
		return jobServer.bytesSent();
	}

	/** Sets a new trace on the JobServer
	* @param newTrace the new trace that this debug flag will become
 	 	*/
	public void setTrace(TraceFlag newTrace) {
		jobServer.setTrace(newTrace);
	}

	/** Gets the current trace in the JobServer
 	* @return TraceFlag the current trace on the JobServer
 	*/
	public TraceFlag getTrace() {
		return jobServer.getTrace();
	}

	/** Initialises the JobServer and binds this object under its service name,
	* either in the RMI registry or, when a JNDIContext child is given, in JNDI.
	* @param initData - the initialisation data (serviceName, port, JNDIContext)
	* @exception awdError - Any error with init
	*/
	public void init(wbDataset initData) throws awdError {
		jobServer.init(initData);
		try {
			//Get serviceName and port
			if(!StringHelpers.isBlank(initData.get(tagServiceName)))
				this.serviceName = initData.get(tagServiceName);
		
			// 0 is passed as the fallback value used when the port entry cannot be read as a
			// number.
			int port = StringHelpers.intValue(initData.get(tagPort), 0);
			
			// The presence of a JNDIContext child element, not its content, decides whether the
			// service is bound in JNDI or in the RMI registry.
			wbDataset JNDIContext = initData.childByName(tagJNDIContext);
			
			if (JNDIContext == null) {
				useJNDI = false;
				// The URL returned here is kept because shutDown needs it to unbind from the
				// registry.
				URL = RMIHelper.formatURLAndBind(serviceName, this, port, getDesc(), 11);
			}
			else {
				useJNDI = true;
				// The environment returned here is kept because shutDown needs it to unbind from
				// JNDI.
				env = RMIHelper.JNDIContextAndBind(serviceName, this, getDesc(), 11, JNDIContext);
			}
		} catch (Exception e) {
			// Every failure is wrapped so that init only throws awdError. jobServer.init has
			// already run at this point, so the server may be initialised but not bound.
			throw new awdError(e, "JobServer::init");
		}
	}

	/** Unbinds the service and waits until no requests are active.
	*/
	public void shutDown() {
		try {
			// Unbinding happens first so that no new requests arrive while the active ones drain.
			if(!useJNDI)
				RMIHelper.unBind(URL);
			else
				RMIHelper.unBindJNDI(env, serviceName);
			// Polls every 500 ms with no upper limit. Shutdown waits as long as any request stays
			// active.
			while(jobServer.activeRequests()>0) {
				log.debug(getName() + " : there are " + jobServer.activeRequests() + " request(s) still active, going to pause...");
				// An interrupt during the sleep ends the wait and is only logged by the catch
				// below.
				Thread.sleep(500);
			}
		} catch (Exception e) { log.log(e,"JobServerRMI::shutDown"); }
	}
}
