/*
 * Job server exit that routes requests for an AWDServer. init reads the address, the port and an
 * optional map from job names to custom job names. For a raw request buffer, a job whose name has
 * no mapping is forwarded whole over a socket; StopJob is then thrown carrying the reply XML,
 * which ends local processing. For a parsed dataset request, a mapped job is renamed to its custom
 * job, and an AWDServer child records the address, the port and the original name. processResponse
 * on the dataset later restores that name and removes the child, so it must follow the matching
 * request call.
 */
package com.milavik.awd.JobServer;

import com.milavik.awd.JobServer.IP.IPPacket;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Default AWDServerExit. Used to forward all requests to an AWDServer. Can
 * be customized, as desired. 
 * 
 * <jobServerExit type="com.milavik.awd.JobServer.AWDServerExit">
 * 		<address>localhost</address>
 * 		<port>1974</port>
 * 		<jobs type="map">
 * 			<jobName1 customJob="AWDCustomJob.Nsi1"/>
 * 		</jobs>
 * 	</jobServerExit>
 */
public class AWDServerExit implements iJobServerExit {

	protected static awdMessageFormat INVLADDR	= new awdMessageFormat("INVLADDR", "AWDServerExit - No host address found in initData."); 
	protected static awdMessageFormat INVLPORT	= new awdMessageFormat("INVLPORT", "AWDServerExit - No port found in initData.");
	/**
	 * Takes {0} address and {1} port; sendRequest throws it on any connection or exchange failure.
	 */
	public static awdMessageFormat INVLCONN	= new awdMessageFormat("INVLCONN", "AWDServerExit - An error occured connecting to {0} on port {1}.");
	/**
	 * Parameters are {0} job name, {1} address and {2} port, matching the parms array built in
	 * processRequest.
	 */
	protected static awdMessageFormat SENDREQ	= new awdMessageFormat("SENDREQ", "AWDServerExit - Sending request: {0} to {1}:{2}.");
	protected static awdMessageFormat REPLJOB	= new awdMessageFormat("REPLJOB", "AWDServerExit - Recieved AWDServer job request. Replacing jobName: {0} with {1}.");
	
	protected static final String tagJobs = "jobs";
	protected static final String tagCustomJob = "customJob";
	/**
	 * These literal tags are searched for in the raw message text, so the job name is found
	 * without parsing the XML.
	 */
	protected static final String nodeJobName = "<jobName>";
	protected static final String endNodeJobName = "</jobName>";
	public static final String tagAddress = "address";
	public static final String tagPort = "port";
	/**
	 * Name of the child that the dataset processRequest adds and processResponse removes.
	 */
	public static final String tagAWDServer = "AWDServer";
	public static final String tagOrigJob = "originalJobName";
	
	/**
	 * Maps each job node name under jobs to its customJob attribute, which may be null when the
	 * attribute is absent.
	 */
	protected Map jobMap;
	protected String address;
	protected int port;
	/**
	 * An empty array, passed unchanged to every sendRequest call.
	 */
	protected byte[] source = new byte[0];
	
	public void init(wbDataset initData) throws awdError {
		this.jobMap = new HashMap();
		this.address = initData.getChildText(tagAddress);
		if (StringHelpers.isBlank(this.address)) throw new awdError(INVLADDR);
		// A missing or unparsable port defaults to 0, which is rejected just below.
		this.port = StringHelpers.intValue(initData.getChildText(tagPort), 0);
		if (this.port == 0) throw new awdError(INVLPORT);
		//read in ignored job mappings.
		wbDataset jobs = initData.childByName(tagJobs);
		// The jobs section is optional; without it the map stays empty, so every raw request that
		// carries a jobName is forwarded.
		Iterator iter = (jobs == null) ? null : jobs.iterateChildren();
		while(iter != null && iter.hasNext()) {
			wbDataset job = (wbDataset)iter.next();
			//current node name is the name of the job.
			this.jobMap.put(job.getNodeName(),job.getAttribute(tagCustomJob));
		}
	}
	
	public void processRequest(JobServerExitBuffer request, TraceFlag trace) throws awdError, StopJob {
		//forward and stop the job if jobName has no customJob mapping.
		//Peek to see if jobname is in the message.
		String req = new String(request.message);
		// Example: for "<req><jobName>Foo</jobName></req>", idx1 is 5 and start is 5 + 9 = 14;
		// idx2 is 17, so jobName is "Foo".
		int idx1 = req.indexOf(nodeJobName);
		int idx2 = req.indexOf(endNodeJobName,idx1);
		// A message without both tags is left untouched and continues normally.
		if (idx1 < 0 || idx2 < 0) {
			return;
		}
		int start = idx1 + nodeJobName.length();
		String jobName = req.substring(start, idx2);
		String customJob = (String)this.jobMap.get(jobName);
		// An unmapped job, or one mapped to a blank customJob, is forwarded as is rather than
		// renamed.
		if (StringHelpers.isBlank(customJob)) {
			Object[] parms = new Object[] {jobName, this.address, String.valueOf(this.port)};
			if (trace.isOn(TraceFlag.DEBUG)) log.log(SENDREQ, parms);
			// The message bytes are decoded with the platform default charset on both conversions.
			String xml = AWDServerExit.sendRequest(new String(request.message), this.address, this.port, this.source);
			throw new StopJob(SENDREQ.getCode(), SENDREQ.message(parms), xml);
		}
	}
	
	public void processRequest(wbDataset data, TraceFlag trace) throws awdError, StopJob {
		// Unmapped jobs pass through unchanged here; forwarding them is the raw-buffer method's
		// job.
		String jobName = data.getChildText("jobName");
		if (StringHelpers.isBlank(jobName)) return;
		String customJob = (String)this.jobMap.get(jobName);
		if (!StringHelpers.isBlank(customJob)) {
			if (trace.isOn(TraceFlag.DEBUG)) log.log(REPLJOB, jobName, customJob);
			data.setChildText("jobName", customJob);
			//staple additional information to the request.
			wbDataset awdServer = data.newChild(tagAWDServer);
			awdServer.setChildText(AWDServerExit.tagAddress, this.address);
			awdServer.setChildText(AWDServerExit.tagPort, String.valueOf(this.port));
			awdServer.setChildText(AWDServerExit.tagOrigJob, jobName);
		}
	}
	
	/**
	 * Opens a new socket for each call, sends xml through an IPPacket, waits for one reply and
	 * returns its XML. Any exception is logged and turned into INVLCONN with the address and port.
	 */
	public static String sendRequest(String xml, String address, int port, byte[] source) throws awdError {
		String resp = null;
		try {
			InetAddress host = InetAddress.getByName(address);
			Socket socket = new Socket(host, port);
			IPPacket test = new IPPacket();
			test.send(1, socket, xml, source);
			test.receive(socket);
			resp = test.getXML();
			socket.close();
			return resp;
		} catch (Exception e) {
			log.log(e, "AWDServerExit");
			throw new awdError(INVLCONN, address, String.valueOf(port));
		}
	}

	public void processResponse(JobServerExitBuffer response, TraceFlag trace) throws awdError {
		
	}
	
	/**
	 * If origJob is blank the jobName is left as it is, but the AWDServer child is still removed.
	 */
	public void processResponse(wbDataset data, TraceFlag trace) throws awdError {
		//unstaple additional information of AWDServer from the response.
		wbDataset awdServer = data.childByName(tagAWDServer);
		if (awdServer != null) {
			String origJob = awdServer.getChildText(AWDServerExit.tagOrigJob);
			if (!StringHelpers.isBlank(origJob)) data.setChildText("jobName", origJob);
			data.removeChild(awdServer);
		}
	}

	public String getName() {
		return "AWDServerExit";
	}
}
