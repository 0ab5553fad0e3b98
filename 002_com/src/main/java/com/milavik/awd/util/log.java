package com.milavik.awd.util;

import com.melvozo.timing.ITimer;
import com.melvozo.timing.TimerFactory;
import com.milavik.awd.ns2.Core;

import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
*
* <p>Contains All the logging methods and also the unanticipated exception message format object
* </p>
*
*
*/
public class log
{
	// pull the reference time out so all the calculated deltas come out right
	private final static ITimer timer = TimerFactory.newTimer();

	/**
	 * Wall-clock time captured once; every log timestamp is this value plus the elapsed timer
	 * delta, so all entries share one reference.
	 */
	private static long   m_lRefTime         = System.currentTimeMillis();
	private static double m_dRefTimeBegin    = timer.getCalcTime();

	//added this so that we can remotely log messages using an iLogger
	private static Vector list = new Vector();
	/**
	 * All logger registration, removal and dispatch go through this synchronized view of the
	 * vector.
	 */
	private static List syncList = Collections.synchronizedList(list);

	// format to use when logging exceptions
	public static awdMessageFormat exceptionFormat = new awdMessageFormat("LOGEXP", "A {0} Exception occurred in {1} : {2}\n{3}");

	// added this error for unanticipated exceptions
	public static awdMessageFormat UNEXP = 
		new awdMessageFormat("UNEXP", "Unanticipated {0} exception has occured in {1} : {2}\n{3}");


	/* Determines whether or not to print thread information in the logging.*/
	private static boolean logThreads = true;
	private static final String tagLogThreads = "logThreads";

	/**
	 * Adds a logger only once; re-reads the logThreads setting on every call when parameters are
	 * present, defaulting to true.
	 */
	public static void addLogger(iLogger newLogger)
	{
		if (!syncList.contains(newLogger)){
			syncList.add(newLogger);
		}
		if(Core.parameters != null){
			logThreads = StringHelpers.isTrue(Core.parameters.getChildText(tagLogThreads), true);
		}
	}

	/**
	 * Stops the logger before removing it; unregistered loggers are ignored and not stopped.
	 */
	public static void removeLogger(iLogger currentLogger)
	{
		if (syncList.contains(currentLogger))
		{
			currentLogger.stop();
			syncList.remove(currentLogger);
		}
	}

	public static void removeAllLoggers()
	{
		// Each logger is stopped in its own try so one failing stop does not keep the rest from
		// stopping before the list is cleared.
		Iterator i = syncList.iterator();
		iLogger tmp = null;
		while (i.hasNext())
		{
			try
			{
				tmp = (iLogger) i.next();
				tmp.stop();
			}
			catch (Exception logEx)
			{
				System.out.println("Exception thrown by a logger ");
				logEx.printStackTrace();
			}
		}
		syncList.clear();
	}


	/**
	 * Formats the message with a timestamp and dispatches it to all loggers.
	 *
	 * @param mf
	 *
	 * @param args
	 */
	synchronized public static void log(MessageFormat mf, Object args[])
	{
		try
		{
			StringBuffer logMsg = new StringBuffer(512);
			long lRefTime = m_lRefTime;
			// The integral part of the delta is added to the reference millis and the fraction is
			// passed separately, e.g. 1234.56 gives 1234 ms plus 0.56.
			double dDeltaTime = getCalcDeltaTime();
			long lDeltaTime = (long) dDeltaTime;

			new timestamp(lRefTime + lDeltaTime, dDeltaTime - lDeltaTime).toStringBuffer(logMsg).append(": ");

			//start adding the thread unique id if desired
			if (logThreads) {
				// The thread's hash code, not its name, is what identifies the thread in the line.
				logMsg.append(Thread.currentThread().hashCode()).append(": ");
			}

			// A null args array is passed straight to MessageFormat, so placeholders stay
			// unfilled.
			mf.format(args, logMsg, new FieldPosition(0));

			dispatch(logMsg.toString());

			logMsg = null;
		}
		catch (Exception e)
		{
			// A failure in formatting falls back to debug, which still reaches the loggers.
			debug("Exception in log::log( MessageFormat mf, Object args[] )" + e);
		}
	}

	public static void log(MessageFormat mf)
	{
			log(mf, null);
	}

	public static void log(MessageFormat mf, Object arg0 )
	{
			Object args[] = new Object[ 1 ];
			args[ 0 ] = arg0;
			log(mf, args);
	}

	public static void log(MessageFormat mf, Object arg0, Object arg1)
	{
			Object args[] = new Object[2];
			args[0] = arg0;
			args[1] = arg1;
			log(mf, args);
	}

	/**
	 * Utility function for logging
	 */
	public static void log(Throwable e, String location)
	{
			// Throws NullPointerException if e is null, before anything is logged.
			log(exceptionFormat, new Object[]{
				e.getClass().getName(),
				location,
				e.getMessage() ,
				StringHelpers.strStackTrace(e)
				}
			);
	}

	/**
	 * utility function for logging unanticipated exceptions
	 */
	public static void unanticipatedException(Throwable e, String location)
	{
			log(UNEXP, new Object[]{
					e.getClass().getName() ,
					location,
					e.getMessage() ,
					StringHelpers.strStackTrace(e) }
			);
	}

	public static void log(awdError err)
	{
			// Sends the error's own report without a timestamp or thread prefix.
			dispatch(err.report());
	}

	/**
	 * Appends the arguments after a timestamp and dispatches them to all loggers.
	 *
	 * @param args
	 */
	synchronized public static void debug(Object args[])
	{
		try
		{
			StringBuffer logMsg = new StringBuffer(512);
			// Unlike the other methods this takes the current time directly rather than the
			// reference time plus timer delta.
			new timestamp().toStringBuffer(logMsg).append(": ");

			//start adding the thread unique id if desired
			if (logThreads) {
				logMsg.append(Thread.currentThread().hashCode()).append(": ");
			}

			// A null args array throws here and is caught below, so nothing is dispatched.
			for (int i = 0; i < args.length; i++)
			{
				logMsg.append(args[i]);
			}
			dispatch(logMsg.toString());
		}
		catch (Exception e)
		{
			System.out.println("Exception in log::debug( Object args[] ) " + e);
		}
	}

	/**
	 * Appends the message after a timestamp and dispatches it to all loggers.
	 *
	 * @param msg
	 */
	synchronized public static void debug(String msg)
	{
		try
		{
			StringBuffer logMsg = new StringBuffer(512);
			long lRefTime     = m_lRefTime;
			double dDeltaTime = getCalcDeltaTime();
			long lDeltaTime   = (long) dDeltaTime;

			new timestamp(lRefTime + lDeltaTime, dDeltaTime - lDeltaTime).toStringBuffer(logMsg).append(": ");

			//start adding the thread unique id if desired
			if (logThreads) {
				logMsg.append(Thread.currentThread().hashCode()).append(": ");
			}

			logMsg.append(msg);
			dispatch(logMsg.toString());
		}
		catch (Exception e)
		{
			System.out.println("Exception in log::debug ( String  msg )" + e);
		}
	}

	/**
	* Prints out any exception into the framework consuming classes (iLogger) for review
	*
	* @param exp
	*/
	public static void debug(Throwable exp)
	{
		// An empty location fills the second placeholder of exceptionFormat.
		log(exp, "");
	}

//	added this so that I could remotely log messages using an iLogger object
	synchronized private static void dispatch(String msg)
	{
		try
		{
			// Iterating a synchronizedList needs outside locking; the loop holds the list's
			// lock, which addLogger and removeLogger also take through the list.
			synchronized (syncList) {
			Iterator i = syncList.iterator();
			iLogger tmp = null;
			while (i.hasNext())
			{
				try
				{
					// One logger's exception is printed and skipped so the rest still receive the
					// message.
					tmp = (iLogger) i.next();
					tmp.log(msg);
				}
				catch (Exception logEx)
				{
					System.out.println("Exception thrown by a logger ");
					logEx.printStackTrace();
				}
			}
			}
		}
		catch (Exception e)
		{
			System.out.println("Exception thrown in log.dispatch( String Msg )");
			e.printStackTrace();
		}
	}

	/**
	 * Returns the time elapsed since the reference beginning time. If the timer has gone
	 * backwards, the reference times are reset.
	 *
	 * @return double - the elapsed time since the reference beginning time
	 */
	synchronized private static double getCalcDeltaTime()
	{
		double dRefTimeEnd   = timer.getCalcTime();
		double dRefTimeDelta = dRefTimeEnd - m_dRefTimeBegin;

		// A negative delta means the timer went backwards; both reference values are reset.
		if (dRefTimeDelta < 0)
		{
			// reset the reference time
			m_lRefTime = System.currentTimeMillis();

			// Double.MAX_VALUE plus a small negative number stays Double.MAX_VALUE in double
			// precision.
			dRefTimeDelta = Double.MAX_VALUE + (dRefTimeEnd - m_dRefTimeBegin);
			// reset the beginning time
			m_dRefTimeBegin = timer.getCalcTime();
		}
		return dRefTimeDelta;
	}

}
