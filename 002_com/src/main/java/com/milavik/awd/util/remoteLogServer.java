/*
 * Runs a standalone RMI service that receives log lines from remote clients and writes each one to
 * the console, to a single append-mode file, to a per-day file, or to any mix of these. main reads
 * command-line switches into the static settings. It then creates the server, starts or reuses an
 * RMI registry on the port, and binds the server under the service name. Only after that does init
 * open the file writers. sendMessage is synchronized, so calls from concurrent clients reach the
 * shared writers one at a time.
 */
package com.milavik.awd.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Calendar;

/**
*
* <p>Receives logged messages from various classes using the remoteLogger class used to log data
* </p>
*
*
*/
public class remoteLogServer extends UnicastRemoteObject implements iRemoteLogger
{
	/**
	 * These static settings are shared by every instance and by the inner loggers; main overwrites
	 * them from the command line before any server object is built.
	 */
	private static int port = 1089;
	private static String fileName = "ns.log";
	private static String pathName = ".";
	private static String serviceName = "remoteLogger";
	private static boolean printToConsole = false;
	private static boolean printToLog = false;
	private static boolean printToDailyLog = false;

	/**
	 * Each writer stays null unless its matching print flag was set when init ran.
	 */
	private fileLogger fl = null;
	private dailyFileLogger dfl = null;

	public remoteLogServer()
		throws RemoteException
	{
		super();
	}

	private void init()
	{
		try
		{
			if (printToLog)
			{
				fl = new fileLogger();
			}
			if (printToDailyLog)
			{
				dfl = new dailyFileLogger();
			}
		}
		catch (IOException ioe)
		{
			System.out.println(ioe);
		}
	}

	// This is the only method that actually gets called through RMI
	public synchronized void sendMessage(String message) throws RemoteException
	{
		if (printToConsole)
		{
			System.out.println(message);
		}

		// A failure from either writer is printed here and not sent back to the remote caller, so
		// a bad write never fails the client's call.
		try
		{
			if (printToLog)
			{
				fl.writeToLog(message);
			}
			if (printToDailyLog)
			{
				dfl.writeToLog(message);
			}
		}
		catch (IOException ioe)
		{
			System.out.println(ioe);
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
	}

	// this creates the URL
	public static void formatURLAndBind(remoteLogServer server)
	{
		try
		{
			// With the defaults this yields //<local IP>:1089/remoteLogger, which is the string
			// clients pass to Naming.lookup.
			String URL = "//" + InetAddress.getLocalHost().getHostAddress() + ":" + port + "/" + serviceName;

			// This uses bind rather than rebind, so a name already bound in the registry makes the
			// call throw, and that failure is only printed.
			Naming.bind( URL, server );
		}
		catch (MalformedURLException murle)
		{
			System.out.println(murle);
		}
		catch (RemoteException re)
		{
			System.out.println(re);
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
	}

	public static void startRMIRegistry()
	{
		try
		{
			System.out.println("Starting RMIRegistry on port " + port);
			LocateRegistry.createRegistry(port);
		}
		catch (ExportException e)
		{
			// This just means that the RMIRegistry is already running on the specified port.
		}
		catch (Exception e)
		{
			System.out.println("Failed to Start RMIRegistry on port " + port);
		}
	}

	public static boolean isParam(String arg, String param, StringBuffer buf)
	{
		// Only the prefix test ignores case; the value copied into buf comes from the untouched
		// argument, so fileName=App.log yields App.log.
		String arg2 = arg.toUpperCase();
		// Any argument that starts with the parameter matches, so an argument such as logfile is
		// taken as LOG.
		if (arg2.startsWith(param))
		{
			if (buf != null)
			{
				buf.setLength(0);
				buf.append(arg.substring(param.length()));
			}
			return true;
		}
		return false;
	}

	public static void main(String[] args)
	{

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < args.length; i++)
		{
			if (args[i] != "" && args[i] != null)
			{
				// Options are tested in this order and the first matching prefix wins. An RMIPORT=
				// value goes through Integer.parseInt, which throws on non-numeric text and ends
				// main.
				if (isParam(args[i], "CONSOLE", buf))       {printToConsole  = true;}
				else if (isParam(args[i], "LOG", buf))      {printToLog      = true;}
				else if (isParam(args[i], "DAILYLOG", buf)) {printToDailyLog = true;}
				else if (isParam(args[i], "FILENAME=", buf)){fileName        = buf.toString();}
				else if (isParam(args[i], "PATH=", buf))    {pathName        = buf.toString();}
				else if (isParam(args[i], "RMIPORT=", buf)) {port            = Integer.parseInt(buf.toString());}
				else if (isParam(args[i], "SERVICENAME=", buf)){serviceName  = buf.toString();}
				else if (   isParam(args[i], "HELP",null)
				         || args[i].equalsIgnoreCase("?")
				         || args[i].equalsIgnoreCase("-")
				         || args[i].equalsIgnoreCase("-?")
				         || args[i].equalsIgnoreCase("/?"))
				{
					// Help message;
					System.out.println("Usage:  java com.milavik.awd.util.remoteLogServer [console] [log] [dailyLog] [fileName=name] [path=path] [serviceName=name] [rmiPort=port] [help,-?,/?,?]\n");
					System.out.println("  - console sends output to the console. (default: off)");
					System.out.println("  - log sends output to a log file. (default: off)");
					System.out.println("  - dailyLog sends output to a daily log file. (default: off)");
					System.out.println("  - fileName=name is the name used for the log file. (default: ns.log)");
					System.out.println("  - path=path is the path to the daily log files. (default: current path)");
					System.out.println("  - serviceName=name is the service name used by RMI. (default: remoteLogger)");
					System.out.println("  - rmiPort=port is the port used for RMI Registry. (default: 1089)");
					System.out.println("  - help prints this message.");
					return; // end the program.
				}

				else
				{
					// An unknown option stops the program before any registry or server is
					// started.
					System.out.println("Unknown command line parameter (" + args[i] + ")");
					return;
				}
			}
		}

		try
		{
			remoteLogServer rls = new remoteLogServer();
			// The registry must exist before bind, and init runs after binding, so the log writers
			// are opened only once the service is reachable.
			startRMIRegistry();
			formatURLAndBind(rls);
			rls.init();
		}
		catch (RemoteException re)
		{
			System.out.println(re);
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
	}


	private class fileLogger{
		/**
		 * The file is opened in append mode using fileName alone, so it lands in the working
		 * directory rather than under pathName.
		 */
		FileWriter logFile = new FileWriter(fileName, true);

		public fileLogger() throws IOException{
		}

		protected void writeToLog(String message) throws IOException{
			logFile.write(message);
			logFile.write("\n");
			logFile.flush();
		}
	}

	private class dailyFileLogger{
		private Calendar date = null;
		private int day = 0;
		private String baseDir = "dailyLogs";
		private FileWriter logFile = null;

			public dailyFileLogger() throws IOException
			{
				// The first day's file is opened here; writeToLog uses getFileName to roll over
				// to a new file when the day changes.
				logFile = new FileWriter(buildFileName(), true);
			}

			protected void writeToLog(String message) throws Exception
			{
				// A non-null name means the day has changed since the last file was opened, so the
				// old writer is closed before the new one replaces it.
				String newFileName = getFileName();
				if (newFileName != null)
				{
					logFile.close();
					logFile = new FileWriter(newFileName, true);
				}
				logFile.write(message);
				logFile.write("\n");
				logFile.flush();
			}

			/**
			 * Builds pathName/dailyLogs/year/month/day.log and records the day for getFileName.
			 * Calendar months count from zero, so the third month gives folder 3. The directories
			 * are created before the file name is appended so that FileWriter can open the file.
			 */
			private String buildFileName()
			{
				date = Calendar.getInstance();

				int year  = date.get(Calendar.YEAR );
				int month = date.get(Calendar.MONTH);
				day       = date.get(Calendar.DATE );

				StringBuffer buf = new StringBuffer();
				buf.append(pathName).append(File.separator).append(baseDir).append(File.separator);
				buf.append(String.valueOf(year)).append(File.separator);

				buf.append(String.valueOf(month+1));

				File base = new File(buf.toString());

				base.mkdirs();

				buf.append(File.separator).append(String.valueOf(day)).append(".log");

				return buf.toString();
			}

			protected String getFileName()
			{
				String logFileName = null;

				date = Calendar.getInstance();

				// Only the day of the month is compared, and it differs between any two
				// consecutive days.
				if (date.get(Calendar.DATE) != day)
				{
					logFileName = buildFileName();
				}

				return logFileName;
			}

		}
}
