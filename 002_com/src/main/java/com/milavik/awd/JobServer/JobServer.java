package com.milavik.awd.JobServer;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.iServer;
import com.milavik.awd.util.Loadable;
import com.milavik.awd.util.SafeCount;
import com.milavik.awd.util.SafeCountLong;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.xml.xmlException;

/*
	JobServer

	    This object is responsible for receiving XML requests
	from clients, processing the Response From the JobManager,
	and returning the XML response back to the client.
*/
public class JobServer implements iServer
  {
	/**
	 * Fields here are shared by all requests; the four SafeCount counters are the only per-request
	 * state updated.
	 */
	public static final String tagJobName = "jobName";
	public static final String tagTrace = "trace";
	public static final String tagReadable = "readable";
	public static final String tagImageConverter = "ImageConverter";
	public static final String tagOpticalRetriever = "OpticalRetriever";
	protected iImageConverter imageConverter = null;
	protected iOpticalRetriever  opticalRetriever= null;
	protected SafeCount totalJobs = new SafeCount();
	protected SafeCount currentJobs = new SafeCount();
	protected SafeCountLong bytesReceived = new SafeCountLong();
	protected SafeCountLong bytesSent = new SafeCountLong();
	protected String name;
	protected String desc;
	protected TraceFlag serverTrace = new TraceFlag();
	public static final String tagAuthenticator = "authenticator";
	public static final String tagExit = "exit";
	protected iAuthenticator authenticator = null;
	protected iJobServerExit jobServerExit = null;

	protected static final awdMessageFormat SERVNAMEREQ = new awdMessageFormat("SERVNAMEREQ","A name must be defined for the loadable server.");
	protected static final awdMessageFormat JOBNAMEREQ = new awdMessageFormat("JOBNAMEREQ","The name of the job to be executed is required.");
	protected static final awdMessageFormat APPPERF = new awdMessageFormat("APPPERF","JobServer request executed in {0} ms, end time: {1} ({2}).");

	/*
		SERVER INFORMATION
	*/

	//get the name of this loadable server
	public String getName()
	  {
		return name;
	  }

	//get the description of this loadable server
	public String getDesc()
	  {
		return desc;
	  }

	//how many requests currently being processed
	public int activeRequests()
	  {
		return currentJobs.getCount();
	  }

	//how many requests have ever been requested
	public int totalRequests()
	  {
		return totalJobs.getCount();
	  }

	//bytesReceived
	public long bytesReceived()
	  {
		return bytesReceived.getCount();
	  }

	//bytesSent
	public long bytesSent()
	  {
		return bytesSent.getCount();
	  }

	//turn trace stmts off and on
	public void setTrace(TraceFlag newTrace)
	  {
		//overlay trace flags
		serverTrace.base = newTrace.base;
	  }

	//turn trace stmts off and on
	public TraceFlag getTrace()
	  {
		// Returns a copy, so a caller changing the returned flag does not change this server's
		// tracing.
		return new TraceFlag(serverTrace.base);
	  }

	public void shutDown()
	  {
	  }

	//quick utility method, check for trace on
	public boolean traceIsOn(long flag)
	  {
		return serverTrace.isOn(flag);
	  }

	//load the server settings, the authenticator and the exit
	public void init(wbDataset initData)
	  	throws awdError
	  {
		name = initData.get("name");
		if(StringHelpers.isBlank(name))
			throw new awdError(SERVNAMEREQ);
		log.debug("Loading Server "+name+"...");
		desc = initData.get("desc");
		String traceFlag = initData.get("trace");
		// Global Core.trace is OR'ed in, so a flag on globally is always on for this server too.
		serverTrace.set(traceFlag);
		serverTrace.or(Core.trace);

		wbDataset authData = initData.childByName(tagAuthenticator);
		// A failed authenticator load is logged and leaves authenticator null; init still succeeds
		// and requests then skip the authenticate step.
		try
		  {
			if(authData != null)
			  {
				authenticator = (iAuthenticator)Loadable.load(authData);
				log.debug("\t"+name+": Loaded Authenticator: "+authenticator.getName());
			  }
			else
				log.debug("\t"+name+": Authenticator was not configured!");
		  }
		catch(awdError e)
		  {
			log.debug("\t"+name+": Failed to load Authenticator with init data of \n"+authData);
			log.log(e,"JobServer");
			authenticator = null;
		  }
		wbDataset data = initData.childByName(tagExit);
		try
		  {
			if(data != null)
			  {
				jobServerExit = (iJobServerExit)Loadable.load(data);
				log.debug("\t"+name+": Loaded Exit: "+jobServerExit.getName());
			  }
		  }
		catch(awdError e)
		  {
			log.debug("\t"+name+": Failed to load Exit with init data of \n"+data);
			log.log(e,"JobServer");
			jobServerExit = null;
		  }
	  }

	//call from transport when it receives XML request
	//	PROCESS:
	//		create timestamp
	//		read xml into a whiteboard
	//		pass whiteboard to job manager
	//		create xml from response whiteboard
	//		return xml response
	public void runJobs(wbDataset data)
	  {
		// Set false when the exit or the authenticator stops the request; the response exit at the
		// end still runs either way.
		boolean run = true;
		//try the request exit
		try
		  {
			if(jobServerExit != null)
				jobServerExit.processRequest(data, serverTrace);
		  }
		catch(StopJob sj)
		  {
			if(serverTrace.isOn(TraceFlag.DEBUG))
				log.debug(sj);
			run = false;
			// The StopJob's reply replaces the request element, so its content becomes the
			// response sent back.
			data.setElement(sj.getWbXML().getElement());
		  }
		catch(awdError e)
		  {
			log.log(e);
			data.addError(e,"JobServer");
			run = false;
		  }

		//try the Authenticator
		try
		  {
			// Runs even when the request exit already cleared run; its errors are added to the
			// same data.
			if(authenticator != null)
				authenticator.authenticate(data);
		  }
		catch(StopJob sj)
		  {
			if(serverTrace.isOn(TraceFlag.DEBUG))
				log.debug(sj);
			run = false;
			data.setElement(sj.getWbXML().getElement());
		  }
		catch(awdError e)
		  {
			log.log(e);
			data.addError(e,"JobServer");
			run = false;
		  }

		//run them if we can
		if(run)
		  {
			TraceFlag trace = new TraceFlag();
			try
			  {
				String jobName = data.getChildText(tagJobName);
				String jobTrace = data.get(tagTrace);
				String jobReadable = data.get(tagReadable);
				//set job level trace
				TraceFlag jobTraceFlag = new TraceFlag(jobTrace);
				// The job's own trace flags and the server's are merged, so either can turn a flag
				// on.
				trace.or(jobTraceFlag);
				trace.or(serverTrace);
				if(serverTrace.isOn(TraceFlag.DEBUG))
					log.debug("JobServer::runJobs running job "+jobName+", trace "+jobTrace+", readable "+jobReadable);
				//job has been named?
				if(StringHelpers.isBlank(jobName))
				  {
					//log if trace on
					if(trace.isOn(TraceFlag.UserError))
						log.log(JOBNAMEREQ);
					//add error to data and return it
					data.addError(JOBNAMEREQ.getCode(),JOBNAMEREQ.message(null),name);
					// This return skips the response exit, so a missing job name reaches the
					// caller without processResponse.
					return;
				  }

				// Counted only after the job name check; the finally below keeps currentJobs
				// balanced even when runJob throws.
				totalJobs.increment();
				currentJobs.increment();
				//log xml input if trace on
				if(trace.isOn(TraceFlag.XML_InOut))
					log.debug("XML input to job "+jobName+" is:\n"+data.xmlDoc(true));
				//run the job
				try
				  {
					Core.jobs.runJob(jobName,data,trace);
				  }
				finally
				  {
					currentJobs.decrement();
				  }
			  }
			catch(Throwable e)
			  {
				//unanticipated exception
				log.unanticipatedException(e,"JobServer : runJobs");
				// Any failure inside the job becomes an internal error on data, so the response
				// exit below still runs.
				data.addError(awdError.internalError(123),name);
			  }
		  }

		//try the response exit
		try
		  {
			if(jobServerExit != null)
				jobServerExit.processResponse(data, serverTrace);
		  }
		catch(awdError e)
		  {
			log.log(e);
			data.addError(e,"JobServer");
		  }
	  }

	//see previous
	public String runJobs(String request)
	  {
		// Both directions use the platform default charset.
		byte[] req = runJobs(request.getBytes());
		return new String(req);
	  }

	public byte[] runJobs(byte[] request)
	  {
		// Counts the raw bytes before the request exit rewrites them.
		bytesReceived.add(request.length);
		wbDataset data = null;

		//try the request exit
		try
		  {
			// On StopJob or awdError the reply goes back at once; runJobs, the response exit,
			// bytesSent and dispose are all skipped.
			data = doRequestExit(request);
		  }
		catch(StopJob sj)
		  {
			return sj.getXML().getBytes();
		  }
		catch(awdError e)
		  {
			return e.xml().getBytes();
		  }


		// With an exit configured, processRequest and processResponse each run twice per request:
		// once on the raw bytes and once on the parsed dataset inside runJobs.
		runJobs(data);

		//try the response exit
		byte[] response = doResponseExit(data);

		// Counts the bytes after the final exit has rewritten them.
		bytesSent.add(response.length);

		//cleanup data if we can
		data.dispose();
		data = null;

		return response;
	  }

	public boolean exitConfigured()
	  {
		//is there a jobServerExit
		if(jobServerExit != null)
			return true;
		else
			return false;
	  }

	/**
	 * The exit runs on the raw bytes first because it may rewrite them; NSAWDEncryption, for one,
	 * decrypts them, so parsing must come after.
	 */
	public wbDataset doRequestExit(byte[] request)
		throws awdError
	{
		//try the request exit
		request = doInitialExit(request);

		String strRequest = new String(request);

		//parse the request
		wbDataset requestData = parseRequest(strRequest);

		return requestData;
	}

	public byte[] doInitialExit(byte[] request)
		throws StopJob,
			   awdError
	{
		try
		{
			if(jobServerExit != null)
			{
				   // The exit may replace the array in the buffer, so message is read back rather
				   // than assumed changed in place.
				   JobServerExitBuffer req = new JobServerExitBuffer();
				   req.message = request;
				   jobServerExit.processRequest(req, serverTrace);
				   request = req.message;
			}
			return request;
		}
		catch(StopJob sj)
		{
			if(serverTrace.isOn(TraceFlag.DEBUG))
				log.debug(sj.getMessage());
			// Rethrown so each caller can turn it into its own reply.
			throw sj;
		}
		catch(awdError e)
		{
			log.log(e);
			throw e;
		}
	}

	public byte[] doResponseExit(wbDataset data)
	{
		// try the response exit
		boolean readable = StringHelpers.isTrue(data.getChildText(tagReadable));
		byte[] response = data.xmlDoc(readable).getBytes();
		if(jobServerExit != null)
		{
				try
				{
						// If the final exit fails, the error is added and the XML is serialised
						// again without the exit, so the caller gets the untransformed bytes.
						response = doFinalExit(response);
				}
				catch(awdError e)
				{
						log.log(e);
						data.addError(e,"JobServer");
						response = data.xmlDoc(readable).getBytes();
				}
		}
		return response;
	}

	public byte[] doFinalExit(byte[] response)
		throws awdError
	{
		if(jobServerExit != null)
		{
				   JobServerExitBuffer res = new JobServerExitBuffer();
				   res.message = response;
				   jobServerExit.processResponse(res, serverTrace);
				   response = res.message;
		}
		return response;
	 }

	//parse the request and return a wboard
	public wbDataset parseRequest(String request)
		throws awdError
	  {
		try
		  {
			// xmlException and awdError pass through unchanged; I/O and any other exception become
			// internal errors.
			return Core.xmlParser.parseString(request);
		  }
		catch(java.io.IOException e)
		  {
			log.unanticipatedException(e,"JobServer");
			throw awdError.internalError(0x86);
		  }
		catch(xmlException e)
		  {
			if(serverTrace.isOn(TraceFlag.UserError))
				log.log(e,"JobServer");
			throw e;
		  }
		catch(awdError e)
		  {
			log.log(e,"JobServer");
			throw e;
		  }
		catch(Exception e)
		  {
			log.unanticipatedException(e,"JobServer");
			throw awdError.internalError(0x87);
		  }
	  }
	/**
	 * Returns the StopJob or error XML if the request exit fails, and null on any later failure.
	 */
	public String getTextImage(String request)
	{
		wbDataset data = null;
		try
		  {
			data = doRequestExit(request.getBytes());
		  }
		catch(StopJob sj)
		  {
			return sj.getXML();
		  }
		catch(awdError e)
		  {
			return e.xml();
		  }
		try
		{
		bytesReceived.add(request.length());
		// remember that getAWDImage expects format equal original
		data.set("format","original");

		String ret = StringHelpers.bytesToString(getImage(data));
		//cleanup data if we can
		data.dispose();
		data = null;

		bytesSent.add(request.length());
		return ret;
		}
		catch(Throwable e)
		  {
			//unanticipated exception
			log.unanticipatedException(e,"JobServer : getTextImage");
			return null;
		  }
	}

	/**
	 * Returns null when the request exit or the authenticator stops the request, with the reason
	 * left in inputData.
	 */
	public byte[] getImage(wbDataset inputData)
	{
		// run request exit if available
		try
		  {
			if( jobServerExit != null ) jobServerExit.processRequest(inputData, serverTrace);
		  }
		catch(awdError e)
		  {
			log.log(e);
			inputData.addError(e,"JobServer");
			return null;
		  }

		//try the Authenticator
		try
		  {
			if(authenticator != null)
				authenticator.authenticate(inputData);
		  }
		catch(StopJob sj)
		  {
			if(serverTrace.isOn(TraceFlag.DEBUG))
				log.debug(sj);
			inputData.setElement(sj.getWbXML().getElement());
			return null;
		  }
		catch(awdError e)
		  {
			log.log(e);
			inputData.addError(e,"JobServer");
			return null;
		  }

		String hostName = stdFields.HostName.get(inputData);
		String userID = stdFields.UserID.get(inputData);
		TraceFlag trace = new TraceFlag(inputData.get(tagTrace));
		trace.or(serverTrace);
		// Starts empty, so a failed retrieval returns a zero-length array rather than null.
		byte[] image = new byte[ 0 ];
		iConnection connection = null;

		try
		{
		com.milavik.awd.util.imageServer myIS = new com.milavik.awd.util.imageServer();
		connection = Core.comms.getConnection(hostName,userID);
		image = myIS.getAWDImage(connection,inputData,trace);
		} catch (awdError e)
		{
			// getAWDImage logs and adds its own errors; this adds the connection's
			if(connection == null)
			{
				log.log(e,"JobServer");
				inputData.addError(e,"JobServer");
			}
		}

		// run response exit if available
		try
		  {
			if( jobServerExit != null ) jobServerExit.processResponse(inputData, serverTrace);
		  }
		catch(awdError e)
		  {
			log.log(e);
			inputData.addError(e,"JobServer");
		  }

		return image;
	}

	public byte[] getImage(String request)
	{
		wbDataset data = null;
		try
		  {
			data = doRequestExit(request.getBytes());
		  }
		catch(StopJob sj)
		  {
			return sj.getXML().getBytes();
		  }
		catch(awdError e)
		  {
			// Here a request-exit error gives an empty array with no error XML, unlike the text
			// variants.
			return new byte[0];
		  }

		try
		  {
			bytesReceived.add(request.length());
			byte[] ret = getImage(data);
			//cleanup data if we can
			data.dispose();
			data = null;
			bytesSent.add(request.length());
			return ret;
		  }
		catch(Throwable e)
		  {
			//unanticipated exception
			log.unanticipatedException(e,"JobServer : getImage");
		  }

		return new byte[0];
	}

	public String uploadSource(String request, byte[] source)
	{
		wbDataset data;
		try
		  {
			data = doRequestExit(request.getBytes());
		  }
		catch(StopJob sj)
		  {
			return sj.getXML();
		  }
		catch(awdError e)
		  {
			return e.xml();
		  }

		bytesReceived.add(request.length());
		boolean readable = StringHelpers.isTrue(data.get(tagReadable));

		// run the actual job
		uploadSource(data,source);

		// try the response exit if api configured
		byte[] resp = doResponseExit(data);
		String response = new String(resp);

		bytesSent.add(response.length());

		//cleanup data if we can
		data.dispose();
		data = null;

		return response;
	}

	/**
	 * Every outcome is recorded in data; exit or authentication failures return before the upload
	 * and the response exit.
	 */
	public void uploadSource(wbDataset data, byte[] source)
	{
		//try the request exit
		try
		  {
			if(jobServerExit != null)jobServerExit.processRequest(data, serverTrace);
		  }
		catch(awdError e)
		  {
			log.log(e);
			data.addError(e,"JobServer");
			return;
		  }

		//try the Authenticator
		try
		  {
			if(authenticator != null)
				authenticator.authenticate(data);
		  }
		catch(StopJob sj)
		  {
			if(serverTrace.isOn(TraceFlag.DEBUG))
				log.debug(sj);
			data.setElement(sj.getWbXML().getElement());
			return;
		  }
		catch(awdError e)
		  {
			log.log(e);
			data.addError(e,"JobServer");
			return;
		  }

		try
		{
			String hostName = stdFields.HostName.get(data);
			String userID = stdFields.UserID.get(data);
			TraceFlag trace = new TraceFlag(data.get(tagTrace));
			trace.or(serverTrace);

			com.milavik.awd.util.imageServer myIS  = new com.milavik.awd.util.imageServer();

			iConnection connection = Core.comms.getConnection(hostName,userID);
			myIS.setAWDImage(connection,data,source,null,trace);
		} catch (awdError awd)
		{
			data.addError(awd,"JobServer");
			log.log(awd,"JobServer");
		} catch (Exception e)
		{
			// Exceptions other than awdError are recorded under code UPLOAD_IMAGE_FAILED with
			// their message.
			data.addError("UPLOAD_IMAGE_FAILED", e.getMessage(), "JobServer");
			log.log(e,"JobServer");
		}
		//try the response exit
		try
		  {
			if(jobServerExit != null)jobServerExit.processResponse(data, serverTrace);
		  }
		catch(awdError e)
		  {
			data.addError(e,"JobServer");
		  }
	}
  }
