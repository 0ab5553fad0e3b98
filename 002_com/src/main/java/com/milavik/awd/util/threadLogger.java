package com.milavik.awd.util;

import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Allows the user to place each thread's logging information into its own separate log file.</p>
 *
 *
 */
public class threadLogger implements iLogger, Runnable
{
	private Map logLists = new HashMap();
	/**
	 * Every access goes through syncMap; newMap swaps both fields together.
	 */
	private Map syncMap = Collections.synchronizedMap(logLists);
	private String baseDir = "./";
	private boolean stop = false;
	private long sleepLength = 5000;

	/**
	 * Generic Constructor.
	 */
	public threadLogger()
	{
	}

	/** Constructor that initializes the object with the given base directory. */
	public threadLogger(String baseDir)
	{
		wbDataset wb = new wbDataset();
		wb.set("baseDirectory", baseDir);

		try
		{
			init(wb);
		}
		catch (awdError e)
		{
			System.out.println("fileLogger::fileLogger - " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Method used to initialize the threadLogger.
	 * <p>This is a callback function and should not be called through direct reference.</p>
	 *
	 * @param params wbDataset
	 *
	 * @throws awdError
	 */
	public void init(wbDataset params) throws awdError
	{
		String tempBaseDir = params.get("baseDirectory");
		String pauseMillis = params.get("pauseMillis");

		if ( ! StringHelpers.isBlank(tempBaseDir)) baseDir = tempBaseDir;
		// A non-numeric pause value throws NumberFormatException from init.
		if ( ! StringHelpers.isBlank(pauseMillis)) sleepLength = new Long(pauseMillis);

		Thread thread = new Thread(this);
		// Daemon thread, so pending entries not yet flushed are lost when the JVM exits.
		thread.setPriority(4);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Utility method that adds a given entry to the appropriate list.
	 *
	 * @param threadID
	 * @param message
	 */
	synchronized private void addLog(String threadID, String message)
	{
		// Synchronized with newMap, so a message cannot land in a map being handed to the writer.
		Object obj = syncMap.get(threadID);

		if (obj == null)
		{
			List list = new ArrayList();
			list.add(message);
			syncMap.put(threadID, list);
		}
		else
		{
			List list = (List)obj;

			//NOTE: Entries beyond 5000 are dropped because the log could become unmanageable when
			//it cannot be written out for some reason.
			if (list.size() < 5000)
			{
				list.add(message);
			}
		}
	}

	/**
	 * Utility method that returns the old map and sets up the new map.
	 *
	 * @return Map
	 */
	synchronized private Map newMap()
	{
		Map oldMap = null;

		// An empty map is kept and null returned, so the writer skips that round.
		if (syncMap.size() > 0)
		{
			oldMap = logLists;
			logLists = new HashMap();
			syncMap = Collections.synchronizedMap(logLists);
		}

		return oldMap;
	}

	/**
	 * Writes the message to the array list currently associated with the thread identifier.
	 * <p>This is a callback function and should not be called through direct reference.</p>
	 */
	public void log(String message)
	{
		// Thread names are used as file names, so threads sharing a name share one file.
		String threadID = Thread.currentThread().getName();
		addLog(threadID, message);
	}

	/**
	 * Stops the message bottleneck.
	 * <p>This is a callback function and should not be called through direct reference.</p>
	 */
	public void stop()
	{
		stop = true;
	}

	/**
	 * Returns the unique name of this logger.
	 * <p>This is a callback function and should not be called through direct reference.</p>
	 */
	public String getName()
	{
		return "Thread Logger";
	}

	/**
	 * Bottleneck log files.
	 */
	public void run()
	{
		try
		{
			while (stop == false)
			{
				try
				{
					Map tmp = newMap();

					if (tmp != null)
					{
						Iterator iter = tmp.entrySet().iterator();

						while (iter.hasNext())
						{
							Map.Entry pair = (Map.Entry)iter.next();
							String id = (String)pair.getKey();
							List list = (List)pair.getValue();

							if (list != null && list.size() > 0)
							{
								int numItems = list.size();
								// baseDir is concatenated directly and must end with a separator,
								// as the default "./" does.
								String logFileName = baseDir + id + ".log";
								FileWriter logFile = new FileWriter(logFileName, true);

								for (int i = 0; i < numItems; i++)
								{
									logFile.write((String)list.get(i));
									logFile.write("\n");
								}

								logFile.flush();
								logFile.close();
							}
						}

						tmp.clear();
					}
				}
				catch (Exception ex)
				{
					System.out.println("Exception, in threadLogger, run ==> " + ex.getMessage());
				}

				// Interruption during sleep ends the writer loop; entries still in the map are not
				// written.
				Thread.sleep(sleepLength);
			}
		}
		catch (InterruptedException ex)
		{
			System.out.println("Exception in run of threadLogger, " + ex.getMessage());
		}
	}
}
