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

public class PrivateJobServer extends UnicastRemoteObject implements iServer, iJobServerRMIwb
{
	public final static String tagServiceName = "serviceName";
	public final static String tagPort = "port";
		
    private String serviceName = "PrivateJobServer";
	private String URL = null;

	private JobServer jobServer = new JobServer();
	
	/** Constructs PrivateJobServer */
	public PrivateJobServer() throws RemoteException {}

	/** Runs the JobServer. Blocks until the job is complete
	* @param data wbDataset with os toplevel - containing job element as first child
	* @return wbDataset the same dataset after the job has been run on it
	* @exception RemoteException  Any java.rmi.RemoteException will get thrown in here
	*/	
	public wbDataset runJob(wbDataset data) throws RemoteException
	{
		// The dataset passed in is run in place and the same object is returned, so results are
		// written into it rather than into a new dataset.
		jobServer.runJobs(data);
		return data;
	}

  /** Runs the JobServer. Blocks until the job is complete
 	* @param data - wbDataset with os toplevel - containing job element as first child
	* @return String, the image data in its original format as a string
  * @exception RemoteException  Any java.rmi.RemoteException will get thrown in here
 	*/
	public String getTextImage(wbDataset data) throws RemoteException
	{
		// The format entry is set on the caller's dataset before the image is fetched, so any
		// format the caller requested is replaced by the original format.
		data.set("format", "original"); // request the image in its original format
		// The image bytes are turned into text by StringHelpers, so the result is only meaningful
		// for images that are text in their original format.
		return StringHelpers.bytesToString(jobServer.getImage(data));
	}

  /** Runs the JobServer. Blocks until the job is complete
 	* @param data - wbDataset with os toplevel - containing job element as first child
	* @return	byte[] the processed image data
 	* @exception RemoteException  Any java.rmi.RemoteException will get thrown in here
 	*/
	public byte[] getImage(wbDataset data) throws RemoteException
	{
		return jobServer.getImage(data);
	}
	
  /** Uploads source to the local image source.
 	* @param inputData - wbDataset with os toplevel - containing job element as first child
	* @param source the image file
  * @exception RemoteException  Any java.rmi.RemoteException will get thrown in here
 	*/
	public void uploadSource(wbDataset inputData, byte[] source) throws RemoteException
	{
		jobServer.uploadSource(inputData, source);
	}
	

  /* iServer methods */

	/** Gets the name of the server. @return String the name of the JobServer*/
	public String getName() {
		return jobServer.getName();	
	} 
	
	/** Gets the description of the server. @return String the description of the JobServer */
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

	/** Initialises the JobServer and binds this object in the RMI registry.
	* @param initData - the initialisation data (serviceName, port)
	* @exception awdError - Any error with init
	*/
	public void init(wbDataset initData) throws awdError
	{
		jobServer.init(initData);
		try {
			//Get serviceName and port
			if(!StringHelpers.isBlank(initData.get(tagServiceName)))
				this.serviceName = initData.get(tagServiceName);
			// 0 is passed as the fallback value used when the port entry is missing or not
			// numeric.
			int port = StringHelpers.intValue(initData.get(tagPort), 0);
			// Only registry binding is done here; this class has no JNDI option. The URL is kept
			// for unbinding in shutDown.
			URL = RMIHelper.formatURLAndBind(serviceName, this, port, getDesc(), 50);
		} catch (Exception e) {
			// Every failure is wrapped in awdError after jobServer.init has already run, so a
			// failed bind can leave the server initialised but unregistered.
			throw new awdError(e, "PrivateJobServer::init");
		}
	}

	/** Unbinds the service and waits until no requests are active.
	*/
	public void shutDown()
	{
		try
		{
			// The service is unbound before draining so that no new requests arrive during the
			// wait.
			RMIHelper.unBind(URL);
			// Polls every 500 ms with no upper limit until the active request count reaches zero.
			while(jobServer.activeRequests()>0) {
				log.debug(getName() + " : there are " + jobServer.activeRequests() + " request(s) still active, going to pause...");
				Thread.sleep(500);
			}
		} catch (Exception e) { log.log(e,"PrivateJobServer::shutDown"); }
	}
}
