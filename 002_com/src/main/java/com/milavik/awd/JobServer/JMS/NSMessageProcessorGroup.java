package com.milavik.awd.JobServer.JMS;

import com.milavik.awd.JobServer.JobServer;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.FileHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class NSMessageProcessorGroup implements IMessageProcessorGroup
{

	public NSMessageProcessorGroup(wbDataset initData, int iInterval)  throws MessagingException
	{
		String messageProcessorFactoryClassName		 	= null;
		String maxMessageProcessors						= null;
		wbDataset messageProcessorFactoryInit 			= null;
		Class messageProcessorFactoryClass				= null;

		int iNumMessageProcessors						= 0;

		iPollInterval									= iInterval;

		messageProcessorFactoryClassName		 = initData.get(MESSAGE_PROCESSOR_FACTORY_CLASS_NAME_TAG);
		maxMessageProcessors					 = initData.get(MAX_MESSAGE_PROCESSORS_TAG);
		messageProcessorFactoryInit		 		 = initData.getDatasetByName(MESSAGE_PROCROSSOR_FACTORY_INIT_TAG);

		//check for the necessity parameters for the construction of a Message Processor factory ...
		if (messageProcessorFactoryClassName 	== null || messageProcessorFactoryClassName.equals(""))
			throw new MessagingException("Unable to initialize NSMessageProcessorGroup, " + MESSAGE_PROCESSOR_FACTORY_CLASS_NAME_TAG + " parameter missing in NS.XML", "MPConfigERR");

		if (maxMessageProcessors 				== null || maxMessageProcessors.equals(""))
			throw new MessagingException("Unable to initialize NSMessageProcessorGroup, " + MAX_MESSAGE_PROCESSORS_TAG + " parameter missing in NS.XML", "MPConfigERR");

		if (messageProcessorFactoryInit 		== null)
			throw new MessagingException("Unable to initialize NSMessageProcessorGroup, " + MESSAGE_PROCROSSOR_FACTORY_INIT_TAG + " dataset missing in NS.XML", "MPConfigERR");

		try
		{
			//Create a new instance of a Message Processor factory from the class name found in the XML file ...
			messageProcessorFactoryClass = Class.forName(messageProcessorFactoryClassName);
			factory = (IMessageProcessorFactory) messageProcessorFactoryClass.newInstance();
		}
		catch(ClassNotFoundException cnfe)
		{
			 throw new MessagingException("Initialisation error loading " + messageProcessorFactoryClassName + cnfe.getMessage(), "MPInitERR");
		}
		catch(IllegalAccessException iae)
		{
			throw new MessagingException("Initialisation error loading IllegalAccessException " + iae.getMessage(), "MPInitERR");
		}
		catch(InstantiationException ie)
		{
			throw new MessagingException("Initialisation error loading factory " + ie.getMessage(), "MPInitERR");
		}

		try
		{
			//initialize the Message Processor factory ...
			factory.init(messageProcessorFactoryInit);

			// A value that is not a number makes parseInt throw NumberFormatException, which is
			// not a MessagingException and passes through unchanged.
			iNumMessageProcessors = Integer.parseInt(maxMessageProcessors);

			//create a thread list structure to support transparent group ...
			messageProcessorList 	= new IMessageProcessor[iNumMessageProcessors];
			threadList 				= new Thread[iNumMessageProcessors];
			bHasProcessed 			= new boolean[iNumMessageProcessors];

			//loop through each message processor in a data structure waiting
			for (int i = 0; i < iNumMessageProcessors; i++)
			{
				messageProcessorList[i] = factory.createMessageProcessor(iPollInterval);
				((NSMessageProcessor)messageProcessorList[i]).setProcessGroup(this);
				threadList[i] = new Thread(messageProcessorList[i]);
				bHasProcessed[i] = false;
			}

			// The group's "name" value becomes a directory name under JMSOrphans, so previously
			// saved orphans are loaded before any thread starts.
			initOrphanMsgs(initData.getChildText("name"));
		}
		catch(MessagingException me)
		{
			throw me;
		}
	}

	/**
	 * start ...
	 * @throws MessagingException
	 */

	public void start() throws MessagingException
	{
		//merge the job server's trace flags into our own ...
		trace.or(jobs.getTrace());

		//start all of the message processors at same priority level ...
		if (trace.isOn(TraceFlag.DEBUG))
		{
			log.debug("starting the message processors");
		}

		for (int i = 0; i < threadList.length; i++)
		{
			// Only the first processor is enabled at start; checkStatus enables each later one
			// once the one before it has handled a transaction, so processors come online one at a
			// time.
			if (i == 0)
				messageProcessorList[i].enableProcessor(true);

			messageProcessorList[i].setJobServer(jobs);
			threadList[i].start();
		}
	}

	public void checkStatus() throws MessagingException
	{
		boolean bAllThreadsAreDead = true;
		boolean bAThreadHasDied = false;
		if (processorGroupDisabled)
		{
			// While disabled, each call only counts up until retryInterval calls have passed, so
			// the interval is measured in checkStatus calls, not seconds.
			if (currentRetryAttempt != retryInterval)
			{
				//stay in our own polling loop until the retry interval is complete ...
				currentRetryAttempt++;
				return;
			}
			else
			{
				if (trace.isOn(TraceFlag.DEBUG))
				{
					log.debug("Attempting to reconnect to JMS Queue Manager.");
				}
				currentRetryAttempt = 1;

				//increment the interval before next connection attempt ...
				try
				{
					// The wait doubles after each attempt, e.g. 60, 120, 240, 480, then capped at
					// 600.
					incrementInterval();
				}
				catch(MessagingException msEx)
				{
					throw msEx;
				}
			}
		}

		//Check to see if the message processor threads are running ...
		for (int i = 0; i < threadList.length; i++)
		{
			if (threadList[i].isAlive())
			{
				bAllThreadsAreDead = false;
				//Check to see if the thread has been running long enough to successfully process
				//transactions.
				if (!bHasProcessed[i])
				{
					//Further check to see if the thread has actually processed transactions. If it has processed transactions
					//set the value in the array, otherwise enable the next message processor in the thread list if the processor
					//before it has begun processing
					if ((messageProcessorList[i].transactionsProcessed() + messageProcessorList[i].transactionsFailed()) > 0)
						bHasProcessed[i] = true;
					else
						if (i > 0 && bHasProcessed[i-1])
							messageProcessorList[i].enableProcessor(true);
				}
			}
			else
				bAThreadHasDied = true;
		}

		// When only some threads look dead, a pause gives the others time to update before
		// deciding whether all have stopped.
		if(bAThreadHasDied && !bAllThreadsAreDead)
		{
			//allow worker threads to run so they can update their active status before polling them again ...
			try
			{
				Thread.sleep(iPollInterval);
			}
			catch(java.lang.InterruptedException e){}

			bAllThreadsAreDead = true;
			for(int i=0; i < threadList.length; i++)
			{
				if(threadList[i].isAlive())
				{
					bAllThreadsAreDead = false;
					break;
				}
			}
		}

		// If every thread is dead only slot 0 is recreated and enabled; the other slots are
		// restarted by the loop below in this same call, as bAThreadHasDied is still set.
		if(bAllThreadsAreDead)
		{
			log.debug("All Message processor threads are disabled, something has likely happened to the queue manager, running attempt " + retryAttempt + " to restart a message processor.");
			//restart the first message processor in the thread list ...
			int i = 0;

			try
			{
				messageProcessorList[i] = factory.createMessageProcessor(iPollInterval);
				((NSMessageProcessor)messageProcessorList[i]).setProcessGroup(this);
				messageProcessorList[i].setJobServer(jobs);
				threadList[i] = new Thread(messageProcessorList[i]);
				threadList[i].start();
				messageProcessorList[i].enableProcessor(true);
				processorGroupDisabled = false;
				resetInterval();
			}
			catch(Exception except)
			{
				log.debug("Could not restart message processor thread with id:" + threadList[i].getName()  +
				          " will try again in next polling cycle.");
				// A failed restart puts the group back in backoff mode, so the next attempt waits
				// for the retry interval.
				processorGroupDisabled = true;
				return;
			}
			log.debug("Reconnection to Queue manager successful.");
		}

		if(bAThreadHasDied)
		{
			for (int i = 0; i < threadList.length; i++)
			{
				if (!threadList[i].isAlive())
				{
					log.debug("Message processor thread with id:" + threadList[i].getName() +
					          " is no longer active, attempting to restart this thread.");
					try
					{
						messageProcessorList[i] = factory.createMessageProcessor(iPollInterval);
						((NSMessageProcessor)messageProcessorList[i]).setProcessGroup(this);
						messageProcessorList[i].setJobServer(jobs);
						threadList[i] = new Thread(messageProcessorList[i]);
						threadList[i].start();
						messageProcessorList[i].enableProcessor(true);
					}
					catch(Exception except)
					{
						log.debug("Could not restart message processor thread with id:" + threadList[i].getName()  +
						          " will try again in next polling cycle.");
					}
				}
			}
		}
	}

	public void stop() throws MessagingException
	{
		log.debug("\tshutting down the message processors");

		boolean shutdownComplete = false;
		int retry = 10;

		//signal every processor to shut down before waiting on any of them
		for (int i = 0; i < threadList.length; i++)
		{
			messageProcessorList[i].shutdown();
		}


		//loop thru the active message processor threadtable and wait for all threads to complete shutdown
		//retry 5 times if they are not responding.
		while (!shutdownComplete && retry > 5)
		{
			shutdownComplete = true;

			for (int i = 0; i < threadList.length; i++)
			{
				if (!messageProcessorList[i].isShutdownComplete())
					shutdownComplete = false;
			}

			if (!shutdownComplete)
			{
				//allow worker threads to run so they can update their active status before polling them again ...
				try
				{
					Thread.sleep(iPollInterval);
				}
				catch(java.lang.InterruptedException e){}
			}

			retry--;
		}

		// retry is still 5 here when the loop ran out, so this message is logged whenever shutdown
		// did not complete.
		if (retry > 0 && !shutdownComplete)
		{
			log.debug("One or more Message Processor threads did not respond to the shutdown request after 5 retries, continuing shutdown");
		}

	}

	public void setJobServer(JobServer jobServer)
	{
		jobs = jobServer;
	}

	/**
	 * incrementInterval() - Double the retry interval between attempts
	 *                       to reconnect to the Queue Manager, capped at
	 *		         retryIntervalMax.
	 *
	 */

	protected void incrementInterval() throws MessagingException
	{
		// Once at the cap the interval is left unchanged.
		if(retryInterval == retryIntervalMax)
			return;

		retryInterval = retryInterval * 2;

		if(retryInterval > retryIntervalMax)
			retryInterval = retryIntervalMax;
	}

	/**
	 * resetInterval() - Reset the retry interval to
	 *		     retryIntervalDefault after a successful
	 *		     connection.
	 *
	 */

	protected void resetInterval()
	{
		// Called after a successful restart so the next outage starts again from the shortest
		// wait.
		retryInterval = retryIntervalDefault;
		currentRetryAttempt = 1;
		retryAttempt = 1;
	}

	  /**
		 * checkOrphans -       check messages to see if they are orphans.
		 * @msg         - NSMessage to check
		 * @return   - the orphaned message, or null if the message is not an orphan
		 */
		public NSMessage checkOrphans(NSMessage msg)
		{
			return checkOrphans(getOrphanID(msg));
		}

		/**
		 * checkOrphans -       check messages to see if they are orphans.
		 * @msgKey     - orphan ID of the message to check
		 * @return  - the orphaned message, or null if the message is not an orphan
		 */

		public NSMessage checkOrphans(String msgKey)
		{
			// The count check skips the lookup when no orphans are held; a null key would make the
			// Hashtable lookup throw.
			if(orphanCnt == 0 || msgKey == null)
				return null;

			return (NSMessage)orphanMsgs.get(msgKey);
		}

		/**
		 * addOrphan -       add an orphan message to the list of orphans
		 * @msg         - NSMessage to add
		 */

		public void addOrphan(NSMessage msg)
		{
			// The count is bumped before the put, so adding a message whose key is already present
			// raises the count without adding an entry.
			orphanCnt++;
			orphanMsgs.put(getOrphanID(msg), msg);
			try
			{
				byte[] fileText = createOrphanIndex(orphanMsgs);
				if(trace.isOn(TraceFlag.DEBUG))
				{
					log.debug("Adding orphan to in-memory list and writing to file " + orphanIndexFile);
				}

				FileHelpers.saveFile(orphanIndexFile, fileText);
			}
			catch(IOException e)
			{
				log.log(e, "NSMessageProcessor::addOrphan");
			}
		}

		/**
		 * removeOrphan -    remove a message from the list of orphans
		 * @msg         - NSMessage to remove
		 */

		public void removeOrphan(NSMessage msg)
		{
			// The key is computed before the count check so removal and the file name below use
			// the same ID that addOrphan stored under.
			String msgID = getOrphanID(msg);
			if(orphanCnt == 0 || orphanMsgs.remove(msgID) == null)
			{
				return;
			}

			// Colons are replaced so the ID can be used as a file name; createOrphanIndex and
			// getOrphanDesc apply the same mapping, so all three must change together.
			String xmlFile = msgID.replace(':', '_') + ".xml";
			if(trace.isOn(TraceFlag.DEBUG))
			{
				log.debug("Removing XML message file " + xmlFile);
			}
			FileHelpers.deleteFile(orphanDir + xmlFile);

			// When the last orphan is removed the index file is deleted rather than rewritten, so
			// a later start finds no index and initOrphanMsgs returns early with nothing to
			// recover.
			if(--orphanCnt > 0)
			{
				try
				{
					FileHelpers.saveFile(orphanIndexFile, createOrphanIndex(orphanMsgs));
				}
				catch(IOException e)
				{
					log.log(e, "NSMessageProcessor::addOrphan");
				}
			}
			else
			{
				if(trace.isOn(TraceFlag.DEBUG))
				{
					log.debug("Removing message index file " + orphanIndexFile);
				}
				FileHelpers.deleteFile(orphanIndexFile);
			}
		}

		/**
		 * getOrphanID -       Returns the ID used to identify the message used
		 *                               in the orphan hashtable.
		 * @msg               - NSMessage to get the key for
		 */

		public String getOrphanID(NSMessage msg)
		{
			// Either ID may be null; with both present the key is "corr-<corrID>_msg-<msgID>",
			// with neither it is the empty string.
			String 	corrID = msg.getInCorrID(),
							msgID = msg.getInMsgID(),
							id = "";

			if(corrID != null)
			{
				id = "corr-" + corrID;
				if(msgID != null)
					id = id + "_";
			}

			if(msgID != null)
				id = id + "msg-" + msgID;

			return id;
		}

		/**
		 * initOrphanMsgs -       Initialise all information required to recover or continue
		 *              processing
		 * @grpName        - Name of the queue that this group is servicing
		 */

		public void initOrphanMsgs(String grpName)
		{
			String fileText;
			groupName = grpName;
			try
			{
				// The directory is created even when there is no index file, so later saves of
				// orphans can write into it.
				orphanDir = "JMSOrphans" + File.separator + groupName + File.separator;
				orphanIndexFile = orphanDir + "orphanMsgsIndex.dat";
				FileHelpers.makeDirectories(orphanDir);
				fileText = FileHelpers.loadFile(orphanIndexFile);
				if(trace.isOn(TraceFlag.DEBUG))
				{
					log.debug("Directory for Orphan Backup files=" + orphanDir);
					log.debug("Orphan Index File=" + orphanIndexFile);
				}
			}
			catch(FileNotFoundException fnfEx)
			{
				if(trace.isOn(TraceFlag.DEBUG))
				{
					log.debug("Orphan Index file for Message Processing Group " + grpName + " not found.");
				}
				return;
			}
			catch(IOException ioEx)
			{
				if(trace.isOn(TraceFlag.DEBUG))
				{
					log.debug("Error occurred while reading Orphan Index file for Message Processing Group " + grpName + ".");
					log.log(ioEx, "NSMessageProcessor::initOrphanMsgs");
				}
				return;
			}

			int 	idx,
					lineEnd = 0,
					msgStart = -1;

			while(true)
			{
				// Advancing by one before searching moves past the '!' just handled; starting from
				// -1 makes the first search begin at offset 0.
				msgStart++;
				msgStart = fileText.indexOf("!", msgStart);
				if(msgStart == -1)
					break;

				// The offset skips the tag name plus the '=' written by getOrphanDesc, e.g.
				// "InCorrID=" is 9 characters; the tags and this arithmetic must stay in step.
				idx = fileText.indexOf("InCorrID", msgStart) + 9;
				lineEnd = fileText.indexOf("\n", idx);
				String tmp = fileText.substring(idx, lineEnd).trim();
				// getOrphanDesc writes a null ID as the text "null", so it is turned back into
				// null here to rebuild the same orphan key.
				tmp = (!tmp.equals("null") ? tmp : null);
				NSMessage msg = new NSMessage();
				msg.setInCorrID(tmp);

				idx = fileText.indexOf("InMsgID", msgStart) + 8;
				lineEnd = fileText.indexOf("\n", idx);
				tmp = fileText.substring(idx, lineEnd).trim();
				tmp = (!tmp.equals("null") ? tmp : null);
				msg.setInMsgID(tmp);

				idx = fileText.indexOf("MsgXML", msgStart) + 7;
				lineEnd = fileText.indexOf("\n", idx);
				String XMLFile = fileText.substring(idx, lineEnd).trim();
				// A message whose XML file cannot be read or parsed is still put in the table, so
				// it stays known as an orphan by its IDs.
				try
				{
					tmp = FileHelpers.loadFile(XMLFile);
					msg.setXMLMessage(tmp);
					msg.setWorkingTrans(Core.xmlParser.parseString(tmp));
				}
				catch(IOException ioEx)
				{
					if(trace.isOn(TraceFlag.DEBUG))
					{
						log.debug("File containing the XML message for message " + msg.getInMsgID() + " could not be read.");
						log.log(ioEx, "NSMessageProcessor::initOrphanMsgs");
					}
				}
				catch(awdError awdEx)
				{
					if(trace.isOn(TraceFlag.DEBUG))
					{
						log.debug("File containing the XML message for message " + msg.getInMsgID() + " could not be parsed by the XML parser.");
						log.log(awdEx, "NSMessageProcessor::initOrphanMsgs");
					}
				}

				orphanMsgs.put(getOrphanID(msg), msg);
				orphanCnt++;
			}
		}

		/**
		 * createOrphanIndex - Return an index used to keep a reference of orphans for possible recovery
		 * @table      - Hashtable of elements to be indexed
		 */

		public byte[] createOrphanIndex(Hashtable table)
		{
			Enumeration enm = table.keys();
			StringBuffer buf = new StringBuffer();

			try
			{
				while(enm.hasMoreElements())
				{
					String key = (String)enm.nextElement();
					NSMessage msg = (NSMessage)orphanMsgs.get(key);
					// Each entry starts with '!' and ends with a blank line; initOrphanMsgs finds
					// entries by that '!' and reads the fields by tag, so this layout is the file
					// format.
					buf.append("!" + getOrphanDesc(msg) + "\n\n");
					if(msg.getWorkingTrans() != null)
					{
						String MsgXML = msg.getWorkingTrans().xmlDoc(true);
						String fileName = getOrphanID(msg);
						fileName = fileName.replace(':', '_');
						fileName = orphanDir + fileName + ".xml";
						FileHelpers.saveFile(fileName, MsgXML.getBytes());
					}
				}
				// The trailing "$" is written as an end marker; the reader stops when no further
				// '!' is found.
				buf.append("\n$");
			}
			catch(IOException e)
			{
				log.log(e, "NSMessageProcessor::initOrphanMsgs");
			}
			return buf.toString().getBytes();
		}

		/**
		 * getOrphanDesc - Return a description of the indexed orphan message
		 * @msg           - NSMessage to get information from
		 */

		public String getOrphanDesc(NSMessage msg)
		{
			StringBuffer buf = new StringBuffer();

			buf.append("com.milavik.awd.JobServer.JMS.NSMessage Properties:\n");
			buf.append("InCorrID=" + msg.getInCorrID() + "\n");
			buf.append("InMsgID=" + msg.getInMsgID() + "\n");
			buf.append("MsgXML=" + orphanDir);
			String msgID = getOrphanID(msg);
			buf.append(msgID.replace(':', '_') + ".xml\n\n");

			Hashtable NSProperties = msg.getMessageProperties();
			Enumeration propNames = NSProperties.keys();
			if(propNames.hasMoreElements())
			{
				buf.append("com.milavik.awd.JobServer.JMS.NSMessage String Properties:\n");
				while(propNames.hasMoreElements())
				{
					String name = (String)propNames.nextElement();
					String value = (String)NSProperties.get(name);
					if(value != null)
						buf.append(name + "=" ).append(value + "\n");
				}
				buf.append("\n");
			}

			return buf.toString();
		}


	protected JobServer jobs											= null;
	protected IMessageProcessor[] messageProcessorList					= null;
	protected Thread[] threadList										= null;
	protected boolean[] bHasProcessed;
	protected int iPollInterval											= 0;
	protected IMessageProcessorFactory factory							= null;

	protected String MESSAGE_PROCESSOR_FACTORY_CLASS_NAME_TAG 			= "MessageProcessorFactoryClass";
	protected String MAX_MESSAGE_PROCESSORS_TAG							= "MaxMessageProcessors";
	protected String MESSAGE_PROCROSSOR_FACTORY_INIT_TAG 				= "MessageProcessorFactoryInit";

	protected boolean processorGroupDisabled							= false;
	protected int retryInterval 										= 60;
	protected int retryIntervalMax										= 600;
	protected int retryIntervalDefault									= 60;
	protected int currentRetryAttempt									= 1;
	protected int retryAttempt 											= 1;
	protected int retryAttemptMax 										= 450;

	private Hashtable orphanMsgs 									= new Hashtable(); // Orphaned messages keyed by orphan ID
	private int orphanCnt 									= 0;
	private String orphanDir										= ""; // Directory where we store message inputs and outputs
	private String orphanIndexFile 								= ""; // Name of file that has pointers to messages files
	private String groupName										= "";

	protected TraceFlag initTrace										= Core.initTrace;
	protected TraceFlag trace 											= Core.trace;

}
