package com.milavik.awd.ns2;

import com.milavik.awd.ns2.hostManager.iHost;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.iLoadable;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.Iterator;

/**	Loadable module that writes a report to the console at a specified interval.
 *	Will include statistics about host and server requests, and data movement.
 */
public class ConsoleMonitor implements iLoadable, Runnable {
	// Sleep interval between reports, milliseconds - default 5 seconds.
	private long sleepPeriod = 5000;

	// Monitor thread, if running.
	private Thread me = null;

	// Always go unless an uncaught error occurs.
	private boolean go = true;

	/** Message format for host reports. */
	public static final awdMessageFormat HOSTRPT = new awdMessageFormat("HOSTRPT",
		"Host {0} has had {1} requests, sending {2} bytes - receiving {3} bytes.");

	/** Message format for server reports. */
	public static final awdMessageFormat SERVRPT = new awdMessageFormat("SERVRPT",
		"Server {0} has had {1} requests, {2} currently active.");


	/**
	 * Runs until go is false. An exception is logged and the loop goes on, so one bad host or
	 * server does not end reporting.
	 */
	public void run() {
		while (go) {
			try {
				// Host Request Reports.
				log.debug("Hello from the console monitor");
				// Each cycle reports every host first, then every server.
				java.util.Iterator i = Core.comms.iterateHosts();

				while (i.hasNext()) {
					iHost host = (iHost) i.next();
					log.log(HOSTRPT, new Object[] {host.getName(), new Integer(host.numberRequests()),
						new Integer((int) host.bytesSent()), new Integer((int) host.bytesReceived())});
				}

				// Server Reports.
				Iterator i1 = Core.servers.values().iterator();

				while (i1.hasNext()) {
					iServer server = (iServer) i1.next();
					log.log(SERVRPT, new Object[] {server.getName(), new Integer(server.totalRequests()),
						new Integer(server.activeRequests())});
				}

				// Wait for next report cycle.
				Thread.sleep(sleepPeriod);
			} catch (Exception e) {
				log.log(e, "ConsoleMonitor::run");
			}	// end try..catch
		}	// end while
	}	// end run


	/**
	 * Also used as the monitor thread name.
	 */
	public String getName() {
		return "Console Monitor";
	}


	/**
	 * A blank or missing sleepPeriod keeps the 5000 ms default. Any failure, including a bad
	 * number, is rethrown as awdError.
	 */
	public void init(wbDataset initData) throws awdError {
		try {
			String sp = initData.get("sleepPeriod");

			if (!StringHelpers.isBlank(sp))
				sleepPeriod = StringHelpers.intValue(sp);

			me = new Thread(this);
			// One step above the lowest priority, so reporting yields to request work.
			me.setPriority(Thread.MIN_PRIORITY + 1);
			// As a daemon thread, the monitor never keeps the JVM alive on its own.
			me.setDaemon(true);
			me.setName(getName());
			me.start();
		} catch (Exception e) {
			throw new awdError(e, "Console Monitor::init");
		}	// end try..catch
	}	// end init

}	// end ConsoleMonitor
