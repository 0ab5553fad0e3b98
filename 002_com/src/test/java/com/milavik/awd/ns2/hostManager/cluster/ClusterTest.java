package com.milavik.awd.ns2.hostManager.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.RemoteServer;
import com.milavik.awd.TestServer;
import com.milavik.awd.ViewServer.iViewServer;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.hostManager.iConnection;

import java.rmi.Naming;

import org.junit.Test;

/**
 * Two servers of ns.xml with its remote parts (this JVM and another one) with the cluster host
 * manager, on the same host: a user logged on at this server is served by the other one through this server's connection.
 */
public class ClusterTest {
	/**
	 * Request count of the user's own, non-proxy connection on this server; -1 if there is none.
	 */
	static int requests(String user) {
		iConnection[] conns = Core.comms.connections();
		for (int i = 0; i < conns.length; i++)
			if (user.equals(conns[i].getUser()) && !conns[i].isProxy())
				return conns[i].numberRequests();
		return -1;
	}

	@Test
	public void theOtherServerSendsThroughThisServersConnection() throws Exception {
		RemoteServer.start();
		int otherPort = TestServer.freePort();
		Process other = RemoteServer.forkServer("cluster-other", otherPort);
		try {
			String answer = TestServer.send("<DST><jobName>AWDLogon</jobName><AWD><userID>mary</userID><password>secret</password></AWD></DST>");
			assertTrue(answer, answer.contains("<lastName>MARY</lastName>"));
			// The logon is the first request on mary's connection here.
			assertEquals(1, requests("mary"));

			// A view sent to the other server must go out through mary's connection on this
			// server, so the count here rises to 2.
			iViewServer view = (iViewServer) Naming.lookup(RemoteServer.url(otherPort, "ViewServer"));
			answer = view.sendView("<AWD view='ViewACBL0035'><host>AWD</host><userID>mary</userID><password>secret</password></AWD>");
			assertTrue(answer, answer.contains("<lastName>MARY</lastName>"));
			assertEquals(2, requests("mary"));
		} finally {
			other.destroy();
			// Waits for the other JVM to exit before the test ends.
			other.waitFor();
		}
	}
}
