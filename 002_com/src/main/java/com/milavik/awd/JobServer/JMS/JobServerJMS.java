package com.milavik.awd.JobServer.JMS;

import com.milavik.awd.JobServer.JobServer;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.iServer;
import com.milavik.awd.util.FileHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;

/**
<pre>
   Title:        JobServer (JMS) 
   Description:  JobServer Server. An interface to the JMS queue
</pre>

*/
public class JobServerJMS implements iServer, Runnable
{
	public JobServerJMS()
	{
	}

	public String getName()
	{
		return jobs.getName();
	}


	/**
	   Initialise the JMS Queue and message processor, initialise the shutdown monitoring objects
	   and then execute our processing thread.
	   @param    initData	 The configuration dataset for the JMS service
	*/
	public void init(wbDataset initData) throws awdError
	{
		Thread processingThread = null;
		ArrayList messageQueueConfigurationList = null;
		String messageGroupProcessorFactoryClassName = null;
		Class messageGroupProcessorFactoryClass = null;
		IMessageProcessorGroupFactory factory = null;
		String shutdownCheckInterval = null;
		
		this.initData = initData;
		jobs = new JobServer();
		jobs.init(this.initData);
		setTrace(jobs.getTrace());
		
		
		
		shutdownFileName  =  this.initData.get(SHUTDOWN_CHECK_FILE_TAG);
		shutdownCheckInterval  =  this.initData.get(SHUTDOWN_CHECK_INTERVAL_TAG);
		messageQueueConfigurationList = this.initData.datasetsByName(MESSAGE_QUEUE_CONFIGURATION_TAG,
                                                                     messageQueueConfigurationList,
                                                                     false);

        // Loaded under a "Server" node, shutdown comes through shutDown(). Otherwise it is
        // signalled by the presence of the shutdown file, which is therefore required.
        if ("Server".equals(initData.getNodeName()))
        {
			bLoadedAsServer=true;
			if (getTrace().isOn(TraceFlag.DEBUG))
			{
				log.debug("\t" + jobs.getName() + " is loading as a JobServer.");
			}
        }
        else if ("Load".equals(initData.getNodeName()))
        {
			if (getTrace().isOn(TraceFlag.DEBUG))
			{
				log.debug("\t" + jobs.getName() + " is loading as a Loadable Service.");
			}
		}

		if ((shutdownFileName==null || shutdownFileName.equals("")) && bLoadedAsServer==false)
		{
			throw new awdError(awdError.EXCEPT, "Missing parameter tag " +
			                   SHUTDOWN_CHECK_FILE_TAG + " in NS.XML");
		}
		else if (shutdownCheckInterval!=null && !shutdownCheckInterval.equals(""))
		{
			// The interval is in milliseconds, and the default is 1000. A value that is not
			// numeric throws NumberFormatException out of init.
			iPollInterval = Integer.parseInt(shutdownCheckInterval);
		}
		else if (getTrace().isOn(TraceFlag.DEBUG))
		{
				log.debug("\t" + jobs.getName() +" is missing optional parameter value " +
			                     SHUTDOWN_CHECK_INTERVAL_TAG + " in NS.XML, " +
			                     "defaulting to 1000ms");
		}

		
		
		if (messageQueueConfigurationList.size() == 0)
		{
			throw new awdError(awdError.EXCEPT, "No MessageQueueConfiguration datasets found in NS.XML");
		}

		// Create our MessageProcessorGroups
		try
		{
			messageProcessorGroups = new IMessageProcessorGroup[messageQueueConfigurationList.size()];

			for (int i=0;i<messageQueueConfigurationList.size();i++)
			{
				wbDataset factoryNode = (wbDataset)messageQueueConfigurationList.get(i);
				wbDataset groupNode = factoryNode.childByName(MESSAGE_PROCESSOR_GROUP_INIT_TAG);

				// Unnamed groups get a positional name. For example, the third dataset becomes
				// "<service name> - Group2".
				if (groupNode.childByName("name")==null) 
				{
					groupNode.newChild("name",getName() + " - Group" + i);
				}
					
				
				
				messageGroupProcessorFactoryClassName = factoryNode.get(MESSAGE_PROCESSOR_GROUP_FACTORY_CLASS_TAG);

				if (messageGroupProcessorFactoryClassName==null || messageGroupProcessorFactoryClassName.length()==0)
				{
					throw new awdError(awdError.EXCEPT, "Missing parameter tag " +
					                   					MESSAGE_PROCESSOR_GROUP_FACTORY_CLASS_TAG +
					                   					" in NS.XML");
				}
					
				messageGroupProcessorFactoryClass = Class.forName(messageGroupProcessorFactoryClassName);
				// The configured class must be public, have a no-argument constructor and
				// implement IMessageProcessorGroupFactory. Otherwise one of the catches below, or
				// a ClassCastException, ends init.
				factory =(IMessageProcessorGroupFactory)messageGroupProcessorFactoryClass.newInstance();

				//Initialize a new MessageProcessorGroupFactory
				factory.init(factoryNode, iPollInterval);

				//Make a new instance
				messageProcessorGroups[i] = factory.createMessageProcessorGroup();  
				messageProcessorGroups[i].setJobServer(jobs);

			}//for

		}//try
		catch(java.lang.ClassNotFoundException cnfe)
		{
			log.debug("Factory class not found " + messageGroupProcessorFactoryClass + " =" 
			          + messageGroupProcessorFactoryClassName + cnfe);
			throw new awdError(awdError.EXCEPT,cnfe.getMessage());
		}
		catch(IllegalAccessException iae)
		{
			log.debug("IllegalAccessException instantiating factory class :" + iae);
			throw new awdError(awdError.EXCEPT,iae);
		}
		catch(InstantiationException ie)
		{
			log.debug("Unable to create the factory class " + ie);
			throw new awdError(awdError.EXCEPT,ie);
		}
		catch(MessagingException me)
		{
			log.debug(me.getErrorCode() + " - " + me.getMessage());
			throw new awdError(awdError.EXCEPT, me);
		}


	// Create and start the processing thread
		processingThread = new Thread(this);
		processingThread.start();

	}//init


	/**
	   The processing thread for the JMS Queue and message processor
	*/
	public void run()
	{
		try
		{
			//Start our processing threads
			for(int i=0;i<messageProcessorGroups.length;i++)
			{
				if (getTrace().isOn(TraceFlag.DEBUG))
				{
					log.debug("\t" + jobs.getName() + ": starting message processor group");
				}
				messageProcessorGroups[i].start();
			}

		// Enter the monitoring loop
			while(isShutdownInitiated()==false)
			{
				try 
				{
					// The loop checks the shutdown condition and each group's status once every
					// iPollInterval milliseconds. An interrupt only shortens one wait.
					Thread.sleep(iPollInterval);
				}
				catch(java.lang.InterruptedException e) 
				{
				}
					
				for(int i=0;i<messageProcessorGroups.length;i++)
				{
					try
					{
						messageProcessorGroups[i].checkStatus();
					}
					catch(Exception e)
					{
						// Setting this flag only ends the loop when the service is loaded as a
						// server. In file mode the loop keeps waiting for the shutdown file.
						bShutdownInitiated = true;  //A failure in any processorGroup means everybodys going down
					}
				}
			
			}//while

			// We have detected our shutdown request, stop all our processing
			// and instatiate the shutdown process
			for (int j=0; j<messageProcessorGroups.length; j++)
			{
				if (bLoadedAsServer==false)
				{
					log.debug(jobs.getName() + " located shutdown file " + shutdownFileName + " shutting down processors");
				}
				else 
				{
					log.debug("\tNetserver has notified " + jobs.getName() + " of a shutdown request, shutting down processors");  
				}

				log.debug("\tShutting down " + jobs.getName() + " message processor group");

				messageProcessorGroups[j].stop();
			}

			// The shutdown file is deleted after the groups stop, so the next start does not find
			// it and shut down straight away.
			if (bLoadedAsServer==false)
			{
				FileHelpers.deleteFile(shutdownFileName);
				log.debug(jobs.getName() + " shutdown complete.");
			}

			// shutDown() spins until this is set. It is also set if a MessagingException comes
			// out of start or stop.
			bShutdownComplete = true;
		}
		catch(MessagingException me)
		{
			log.debug(me.getErrorCode() + " - " + me.getMessage());
			bShutdownComplete = true;
		}




	}//run


	/**
	   Has a shutdown been requested
	   @return	bool	true if we have been  requested to shutdown, false if not
	   				If booting as a service, we check if the shutdown file exists, 
	   				otherwise return the value of our bShutdownInitiated.
	*/
	protected boolean isShutdownInitiated()
	{

		// Server mode uses the in-memory flag. File mode checks for the shutdown file on every
		// poll.
		boolean bRetVal = false;

		if (bLoadedAsServer==true)
		{
			bRetVal = bShutdownInitiated;
		}
		else 
		{
			bRetVal = FileHelpers.abstractFileExists(shutdownFileName);
		}

		return bRetVal;

	}//isShutdownInitiated

	/**
	   Set this services trace flags to match those received
	   @param	newTraceFlag	TraceFlag object for the ministry
	*/
	public void setTrace(TraceFlag newTraceFlag)
	{
		localTrace = newTraceFlag;
	}

	/**
	   Get this services trace flags as a TraceFlag object
	   @return	TraceFlag	The trace object for this service
	*/
	public TraceFlag getTrace()
	{
		return localTrace;
	}


	/**
	   Notification from the NetServer class that our services is to be shutdown
	*/
	public void shutDown()
	{
		if (jobs.getTrace().isOn(TraceFlag.DEBUG))
		{
			log.debug(jobs.getName() + " received Netserver Shutdown request");
		}

		bShutdownInitiated = true;

		while (bShutdownComplete==false)
		{
			// Wait for the processing thread to finish shutting down
		}

	}//shutDown()


   /**
			@return
					 The description of this ministry.
	*/
	public  String  getDesc()
	{
		return jobs.getDesc();
	}

   /**
			@return
					 The number of active requests that are currently being used in the service.
	*/
	public int activeRequests()
	{
		return 0;
	}


   /**
			@return
					 The total number of requests that have been deliverd to the ministry since inception
	*/
	public int totalRequests()
	{
		return 0;
	}


   /**
			@return
					 The total number of bytes recevied by the ministry since inception
	*/
	public long bytesReceived()
	{
		return 0;
	}


   /**
			@return
					 The total number of bytes sent by the ministry since inception
	*/
	public long bytesSent()
	{
		return 0;
	}


	protected wbDataset initData = null;
	protected IMessageProcessorGroup [] messageProcessorGroups = null;
	protected int   iPollInterval = 1000;
	protected String shutdownFileName="";
	protected TraceFlag localTrace; 
	protected boolean bLoadedAsServer = false;
	protected boolean bShutdownInitiated = false;
	protected volatile boolean bShutdownComplete = false;
	protected JobServer jobs = null;

	public static final String MESSAGE_QUEUE_CONFIGURATION_TAG 		= "MessageQueueConfiguration";
	public static final String MESSAGE_PROCESSOR_GROUP_FACTORY_CLASS_TAG = "MessageProcessorGroupFactoryClass";
	public static final String MESSAGE_PROCESSOR_GROUP_INIT_TAG			 = "MessageProcessorGroupInit";
	public static final String SHUTDOWN_CHECK_FILE_TAG 				= "ShutdownCheckFile";
	public static final String SHUTDOWN_CHECK_INTERVAL_TAG 		= "ShutdownCheckInterval";
	public static final String LOG4J_CONFIG_FILE_NAME_TAG = "Log4JConfig";
		

	
}// class
