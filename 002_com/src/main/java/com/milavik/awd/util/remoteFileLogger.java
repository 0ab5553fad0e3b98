package com.milavik.awd.util;

import com.milavik.awd.util.whiteboard.wbDataset;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
* <p>Used for remote logging of framework messages (to be collected by remoteLogServer)
*
*
*/
public class remoteFileLogger implements iLogger
{
	public static final awdMessageFormat CONNECTERROR =
		new awdMessageFormat("CONNECTERROR", "{0} was unable to connect to URL {1}");

	private String hostname = null;
	private String URL = null;
	private String loggerName = null;

	private iRemoteLogger logger = null;

	//These are needed to implement code that will eventually drop the connection if the logger
	//stops running.
	private boolean logMessages = true;
	private int exceptionCount = 0;

	/**
	 * Only a ConnectException becomes an awdError; other lookup failures leave logger null and are
	 * printed.
	 */
	public void init(wbDataset params) throws awdError
	{
		loggerName = params.get("name");
		URL = params.get("remoteLoggerURL");

		//make the connection to the remote logger
		try
		{
			this.hostname = InetAddress.getLocalHost().getHostName();
			this.logger = (iRemoteLogger) Naming.lookup(URL);
		}
		catch (ConnectException ce)
		{
			throw new awdError(CONNECTERROR, "remoteFileLogger", URL);
		}
		catch (MalformedURLException murle)
		{
			System.out.println(murle);
		}
		catch (UnknownHostException uhe)
		{
			System.out.println(uhe);
		}
		catch (RemoteException re)
		{
			System.out.println(re);
		}
		catch (NotBoundException nbe)
		{
			System.out.println(nbe);
		}
	}

	public void log(String message)
	{
		if (logMessages)
		{
			try
			{
				// Each message is sent prefixed with the local host name and ">".
				logger.sendMessage(hostname + ">" + message);
			}
			catch (RemoteException re)
			{
				//How we should process the exception.
				exceptionCount++;
				// After the third RemoteException the logger stops sending for good; nothing
				// resets the count.
				if (exceptionCount > 2)
				{
					logMessages = false;
					log.debug("Lost connection to remote logger " + loggerName + ". Messages" + " are no longer being logged to remote logger " + loggerName + ".\n" + re);
				}
			}
			catch (Exception e)
			{
				// Other exceptions, including a null logger, drop the message silently without
				// counting.
				return;
			}
		}
	}

	public void stop()
	{
	}

	public String getName()
	{
		return loggerName;
	}

}
