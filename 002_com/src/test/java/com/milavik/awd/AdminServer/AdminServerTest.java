/*
 * Exercises the admin server through its RMI stub, looked up once after the server with its remote
 * parts is started. Tests read host and user summaries, set the whole server's trace and one
 * server's trace and compare them with the live Core objects, remove a logged-on user, and read
 * the live log over a socket from the URL the admin reports. Tests share the running server's
 * state, so the global trace is set back to 0 once checked.
 */
package com.milavik.awd.AdminServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.RemoteServer;
import com.milavik.awd.TestServer;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.iServer;
import com.milavik.awd.util.log;

import java.io.ObjectInputStream;
import java.net.Socket;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

/** The admin server of the server of ns.xml with its remote parts, called over RMI as RemoteAdmin calls it. */
public class AdminServerTest {
	static iAdminServer admin;

	@BeforeClass
	public static void start() throws Exception {
		RemoteServer.start();
		admin = (iAdminServer) RemoteServer.lookup("AdminServer");
	}

	/**
	 * Joins the names of the host's user summaries, each followed by a space, so a check for a
	 * name plus space cannot match a longer name that begins with it.
	 */
	static String users(String host) throws Exception {
		String names = "";
		for (Iterator iter = admin.getUsers(host).iterator(); iter.hasNext();)
			names += ((iAdminServer.UserSummary) iter.next()).name + " ";
		return names;
	}

	@Test
	public void showsHostsAndServers() throws Exception {
		assertEquals("NetServer", admin.getNetServerName());
		String names = "";
		for (Iterator iter = admin.getHostSummary().iterator(); iter.hasNext();)
			names += ((iAdminServer.HostSummary) iter.next()).name + " ";
		assertTrue(names, names.startsWith("AWD "));
		assertTrue(names, names.contains("IPServer ") && names.contains("RMIServer ") && names.contains("ViewServer "));
	}

	@Test
	public void setsTheTrace() throws Exception {
		// The string "0x8" must end up as the flag value 8, as isOn(8L) checks.
		admin.setRemoteTrace("0x8");
		assertTrue(Core.trace.isOn(8L));
		assertEquals(Core.trace.toString(), admin.getRemoteTrace());
		admin.setRemoteTrace("0");
		admin.setServerTrace("IPServer", "0x10");
		TraceFlag trace = ((iServer) Core.servers.get("IPServer")).getTrace();
		assertTrue(trace.isOn(0x10L));
		assertEquals(trace.toString(), admin.getServerTrace("IPServer"));
	}

	@Test
	public void dropsAUser() throws Exception {
		TestServer.send("<DST><jobName>AWDLogon</jobName><AWD><userID>jdoe</userID><password>secret</password></AWD></DST>");
		assertTrue(users("AWD"), users("AWD").contains("jdoe "));
		admin.removeUser("jdoe", "AWD");
		assertTrue(users("AWD"), !users("AWD").contains("jdoe "));
	}

	@Test
	public void streamsTheLiveLog() throws Exception {
		String url = admin.getRemoteLoggerUrl();
		assertTrue(url, url.startsWith("127.0.0.1/"));
		// The URL has the form host/port; the text after the slash is the port of the log socket.
		Socket s = new Socket("127.0.0.1", Integer.parseInt(url.substring(url.indexOf('/') + 1)));
		// the logger takes the client on its own thread: log until the line arrives
		Thread lines = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				log.debug("admin test line");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		try {
			s.setSoTimeout(10000);
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			lines.start();
			String line = "";
			// Each object read is one log line; lines logged before the client is taken may never
			// arrive, hence the repeating logger thread and the 10 s timeout that ends a failed
			// wait.
			while (!line.endsWith("admin test line"))
				line = (String) in.readObject();
		} finally {
			lines.interrupt();
			s.close();
		}
	}

	@Test
	public void unknownServerAndHostGiveNoTraceAndNoOptions() throws Exception {
		assertNull(admin.getServerTrace("NoSuchServer"));
		assertTrue(admin.getOptions("NOHOST").isEmpty());
	}
}
