package com.milavik.awd.ns2;

import com.milavik.awd.JobServer.JobServer;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

/*******************************************************************************
	<code>nsLoader</code> is the class that is used to tie the <code>JobServer</code>
	to the NetServer. It also starts up a listener thread on the control port
	number given as the <code>controlPort</code> parameter.

	@see com.milavik.awd.JobServer.JobServer

*******************************************************************************/

public class nsLoader
{
	/**
		The listening thread responsible for listening to the control port.
	*/
	private static MainServerSocket thread = null;

	/**
		The port number of the control port.
	*/
	private static String controlPort = "26420";

	/**
		The name of the control port parameter.
	*/
	private static final String paramControlPort = "controlPort";

	/**
		<code>Object</code> used to stop the main thread from terminating until
		a successful shutdown.
	*/
	private static Object sync = new Object();

	/**
		The thread running the NetServer.
	*/
	private static NetServerThread netserverThread = null;

	/**
		The parameters passed to the NetServer.
	*/
	private static String[] arglist = new String[1];

	/**
		The byte array of the NetServer configuration.
	*/
	private static byte [] nsConfig = null;
	
	/**
	 * Name of the job execution node used to store job execution time (when
	 * performance tracing is on).
	 */
	private final static String performanceXMLNodeName = "jobBeginTime";
	
	/**
   	The <code>jobServer</code> object responsible for executing jobs.
	*/
	private static JobServer jobServer = null;

	/**
	 * Name of the default job server adapter.
	 */
	private static String adapterName = "In-Process Adapter";
	
	/**
	 * This is replaced with Core.serverName once the NetServer is up. NSEXECTM below was already
	 * built at class load, so its text keeps "Server".
	 */
	private static String applicationName = "Server";
	  
	private static final awdMessageFormat NSEXECTM = new awdMessageFormat
		  ( "NSEXECTM"  
		  , applicationName + " - runJob: the job {0} took {1} milliseconds to execute."
		  );
 
	public static void main(String[] args)
	{
		// add a test parameter which allows a node to be added
		// to the dataset when scheduling jobs
		arglist = new String [args.length + 1];
		System.arraycopy(args, 0, arglist, 0, args.length);
		// An extra -P parameter is appended after the real arguments, so the NetServer always
		// receives one more argument than main did.
		String test = "-P[[TEST_REPL]]=<node att=\"val\"/>";
		arglist[args.length] = test;

		// start the NetServer and wait until it is shut down
		try
		{
			// main blocks on sync until shutdownNsLoader calls notifyAll; the NetServer and
			// listener threads are daemons and would not keep the JVM alive by themselves.
			if (startNetserver(0))
			{
				synchronized (sync)
				{
					sync.wait();
				}
				System.out.println(applicationName + " shutdown successful.");
			}
		}
		catch (InterruptedException ie)
		{
			log.log(ie, "nsLoader::main");
		}
		// The process exits with 0 whether startup succeeded, failed or was interrupted.
		System.exit(0);
	}

	/**
		Executes a job by passing it to the job server.

		@param xmlData The name of the job to run and any command line parameters
			passed as an XML string.

		@return The results of running the job as an XML string.
	**/
	public static String runJob(String xmlData)
	{
		try 
		{
			// Parse or job failures are logged and give null instead of an XML string.
			return runJob(Core.xmlParser.parseString(xmlData)).toString();
		}
		catch (Exception e)
		{
			log.log(e, "nsLoader.runJob");
		}
		return null;
	}

	/**
		Executes a job by passing it to the job server.

		@param data The name of the job to run and any command line parameters.

		@return The results of running the job.
	**/
	public static wbDataset runJob(wbDataset data)
	{
		String startTime = null;
		try 
		{
			if (nsIsRunning())
			{
				// With trace flag 32768, the start time travels inside the job dataset and is
				// removed again after the run, so the caller never sees it.
				if (Core.trace.isOn(TraceFlag.nsLoader_runJob))
				{
					data.set(performanceXMLNodeName, String.valueOf(System.currentTimeMillis()));						
				}
				// The job server is created lazily on first use. Each of the entry points repeats
				// this check.
				if (jobServer == null)
					initJobServer();
				jobServer.runJobs(data);
				if (Core.trace.isOn(TraceFlag.nsLoader_runJob))
				{		
					startTime = data.get(performanceXMLNodeName);
					data.remove(performanceXMLNodeName);
					Long l;
					try
					{
						// If a job overwrote the time node, the elapsed time is skipped, and this
						// is noted only under trace flag 8.
						l = new Long(startTime);
						Object [] params = 
							{ data.getChildText("jobName")
							, String.valueOf(System.currentTimeMillis() - l.longValue())
							};
						log.log(NSEXECTM, params);
					}
					catch (NumberFormatException ne)
					{
						if (Core.trace.isOn(TraceFlag.DEBUG))
							log.debug("startTime value has been corrupted.");
					}
				}	
			}
		}
		catch (Exception e)
		{
			log.log(e, "nsLoader::runJob");
		}
		return(data);
	}

	/**
		This method converts a image request to a byte stream representing a single TIFF, JPG or PDF file
	    @param xmlData the name of the image to convert to a file along with additional data
		@return file byte stream of the image<br>
	*/
	public static byte[] getImage(String xmlData)
	{
	    wbDataset wbRequest = null;
	    try 
	    {
	        wbRequest =
	            Core.xmlParser.parseString(xmlData);
	    }
	    catch (Exception e)
	    {
	        log.log(e, "nsLoader.uploadSource");
	        // An unparsable request returns null before the job server is involved.
	        return null;
	    }
	    try 
	    {
	        return getImage(wbRequest);
	    }
	    catch (Exception e)
	    {
	        log.log(e, "nsLoader.getImage");
	    }
	    return null;
	}

	/**
		This method converts a image request to a byte stream representing a single TIFF, JPG or PDF file
	    @param inputData request parameter set
	    @return byte[] file byte stream of the image<br>
	*/
	public static byte[] getImage(wbDataset inputData)
	{
	    try 
	    {
	        if (nsIsRunning())
	        {
	            if (jobServer == null)
	                initJobServer();
	            return(jobServer.getImage(inputData));
	        }
	    }
	    catch (Exception e)
	    {
	        log.log(e, "nsLoader::getImage");
	    }
	    return null;
	}

	/**
		This method uploads source data through the job server.

			@param xmlData the request as an XML string.
			@param source the actual data to be uploaded.
			@return the request XML, the request XML with an error added if the
				upload failed, or an empty string if the request could not be parsed.
	*/
	public static String uploadSource(String xmlData, byte [] source)
	{
	    wbDataset wbRequest = null;
	    try 
	    {
	        wbRequest =
	            Core.xmlParser.parseString(xmlData);
	    }
	    catch (Exception e)
	    {
	        log.log(e, "nsLoader.uploadSource");
	        // An empty string marks an unparsable request; the error variant below returns the
	        // request with an error added.
	        return("");
	    }
	    try 
	    {
	        if (nsIsRunning())
	        {
	            if (jobServer == null)
	                initJobServer();
	            jobServer.uploadSource(wbRequest, source);
	        }
	        // On success the original string is returned as given, not a re-serialized dataset.
	        return xmlData;
	    }
	    catch (Exception e)
	    {
	        log.log(e, "nsLoader.uploadSource");
	        wbRequest.addError(e.toString(), e.getMessage(), "nsLoader.uploadSource");
	        xmlData = wbRequest.xmlDoc(false);
	        return(xmlData);
	    }
	}
	
	/**
		This method uploads source data through the job server.

			@param inputData the request dataset.
			@param source the actual data to be uploaded.
	*/
	public static void uploadSource(wbDataset inputData, byte [] source)
	{
	    try 
	    {
	        if (nsIsRunning())
	        {
	            if (jobServer == null)
	                initJobServer();
	            jobServer.uploadSource(inputData, source);
	        }
	    }
	    catch (Exception e)
	    {
	        log.log(e, "nsLoader::uploadSource");
	    }
	}

	/**
		Check to see if the NetServer is already running.

		@return Will return true if the NetServer thread exists and the
			core is ready, or false if it is not.
	*/
	public static boolean nsIsRunning()
	{
		// Both are required: the thread exists from startup until NetServerIsDone clears it, while
		// Core.ready is set by the NetServer itself.
		if ((netserverThread != null) && Core.ready)
			return(true);
		else
			return(false);
	}

	/**
		The main start method

		@param args The command line parameters.
		
		@param startUpCode A startup code that can be used to denote why the
			NetServer was started.
	*/
	public synchronized static boolean startNetserver(String[] args, int startUpCode)
	{
		arglist	= args;
		return(startNetserver(startUpCode));
	}
	
	/**
		The start method used with a given configuration.

		@param args The command line parameters.

		@param config The NetServer configuration.
		
		@param startUpCode A startup code that can be used to denote why the
			NetServer was started.
	*/
	public synchronized static boolean startNetserver(String[] args, byte [] config, int startUpCode)
	{
		arglist	= args;
		nsConfig = config;
		return(startNetserver(startUpCode));
	}

	/**
		The start method.

		@param startUpCode A startup code that can be used to denote why the
			NetServer was started.

		@return Will return true if successful or false if it is not.
	*/
	public synchronized static boolean startNetserver(int startUpCode)
	{
		log.debug(applicationName + " - A startup request has been made, " +
					   " startup request has a startup code of " + 
					   String.valueOf(startUpCode));
				  
		// A second start while running is refused with false, not treated as success.
		if (nsIsRunning())
		{
			if (Core.trace.isOn(TraceFlag.DEBUG))
			{
				log.debug(applicationName + " - Attempt to start "
						  + applicationName + " ignored.");
			}
			return(false);
		}
			
		try
		{
			// look for request to print the usage
			for (int i=0; i < arglist.length; i++)
				if (!StringHelpers.isBlank(arglist[i]))
					if (Main.shouldPrintUsage(arglist[i]))
					{
						// A usage request stops the startup before any thread is created.
						Main.printUsage("com.milavik.awd.ns2.nsLoader");
						return(false);
					}	
						
			// start the NetServer thread
			netserverThread = new NetServerThread(arglist, nsConfig);
			// A daemon thread, so the JVM can exit without joining it.
			netserverThread.setDaemon(true);
			netserverThread.start();
			
			// wait for the NetServer's start up routine to run
			// otherwise this method could attempt to start the
			// listening thread before the NetServer is ready.
			while (!Core.ready)
			{
				if (netserverThread == null)
				{
					return(false);
				}
				else
				{
					Thread.sleep(1000);
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("nsLoader::startNetserver " + e.getMessage());
			e.printStackTrace();
			return(false);
		}	

		try
		{
			// get the application's name
			applicationName = Core.serverName; 

			// get the control port parameter from the configuration file
			// if there is one.
			String tempPort = Core.getParameter(paramControlPort);

			// if no parameter then use default
			if (!StringHelpers.isBlank(tempPort))
			{
				controlPort = tempPort;

				// start the listening thread
				if (thread == null)
					startListeningThread();
			}
			return(true);
		}
		catch (Exception e)
		{
			log.log(e, "nsLoader::startNetserver");
		}
		return(false);
	}
	
	/**
		The private call to start the listening thread.
	*/
	private static void startListeningThread()
	{
		// start the listening thread
		thread = new MainServerSocket(controlPort);
		thread.setDaemon(true);
		thread.start();
	}

	/**
		The shutdown method.

		@param args The command line parameters.
	*/
	public synchronized static void shutdownNetserver(String[] args)
	{
		shutdownNetserver(0);
	}

	/**
		The shutdown method.

		@param shutdownCode A shutdown code that can be used to denote why the
			NetServer was shutdown.

		@return Will return true if successful or false if it is not.
	*/
	public synchronized static boolean shutdownNetserver(int shutdownCode)
	{
		log.debug(applicationName + " - The " + applicationName +
				  " shutdown request has a shutdown code of " +
				  String.valueOf(shutdownCode));

		// Returns false when the NetServer is not running. Otherwise it only asks Main to shut
		// down and does not wait for it to finish.
		if (!nsIsRunning())
			return(false);

		// call the NetServer's own shutdown to give it
		// an opportunity to shutdown on its own
		Main.shutdown(shutdownCode);	

		return(true);
	}

	/**
		The method called when the NetServer has finished running.

		@param shutdownCode The code used to shutdown the NetServer.

	*/
	protected static void NetServerIsDone(int shutdownCode)
	{
		// Clearing this makes nsIsRunning false and ends the startup wait loop.
		netserverThread = null;
	}

	// shutdown and no longer running
	protected synchronized static void shutdownNsLoader(int shutdownCode)
	{
		// an attempt to shutdown the NetServer
		shutdownNetserver(shutdownCode);

		// log when the shutdown request was made and the shutdown code
		log.debug(applicationName + " - The " + applicationName +
				  " shutdown request has a shutdown code of " +
				  String.valueOf(shutdownCode));

		// shutdown the listening thread, it is only started when a control port is configured
		if (thread != null)
			thread.shutDown();

	   synchronized(sync) 
	   {
			// Releases main, which then exits the process.
			sync.notifyAll();
	   }
	}

	/**
		Initializes the job server from the configured adapter, creating
		one if the adapter was not configured.
	*/
	protected static void initJobServer()
		throws Exception
	{
		// A configured adapter with this name is preferred; only if none exists is a new JobServer
		// built and initialized with that name.
		jobServer = (JobServer) Core.servers.get(adapterName);
		if (jobServer == null)
		{
			if (Core.trace.isOn(TraceFlag.DEBUG))
			{
				log.debug("nsLoader::initJobServer - '" + adapterName + "' adapter was not configured, going to create one...");
			}
			wbDataset jobServerData = new wbDataset();
			jobServerData.set("name", adapterName);
			jobServer = new JobServer();
			jobServer.init(jobServerData);
		}
	}
}
