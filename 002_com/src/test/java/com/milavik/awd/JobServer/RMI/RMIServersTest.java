package com.milavik.awd.JobServer.RMI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milavik.awd.RemoteServer;
import com.milavik.awd.TestServer;
import com.milavik.awd.ViewServer.iViewServer;
import com.milavik.awd.util.discovery.DiscoveryService;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.rmi.NotBoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The RMI job servers, the view server and discovery of the server started from remote.xml. */
public class RMIServersTest {
	@BeforeClass
	public static void start() throws Exception {
		RemoteServer.start();
	}

	@Test
	public void jobServerRMIRunsAJob() throws Exception {
		iJobServerRMI server = (iJobServerRMI) RemoteServer.lookup("JobServer");
		String answer = server.runJob("<DST><jobName>NSInfo</jobName></DST>");
		assertTrue(answer, answer.contains("<server><name>NetServer</name>"));
		assertTrue(answer, answer.contains("<jobReturn><process>NSInfo</process><code>0</code>"));
	}

	@Test
	public void privateJobServerRunsADataset() throws Exception {
		iJobServerRMIwb server = (iJobServerRMIwb) RemoteServer.lookup("PrivateJobServer");
		wbDataset request = new wbDataset("DST");
		request.set("jobName", "NSGetHosts");
		String answer = server.runJob(request).xmlDoc(false);
		assertTrue(answer, answer.contains("<host><name>AWD</name></host>"));
		assertTrue(answer, answer.contains("<process>NSGetHosts</process><code>0</code>"));
	}

	@Test
	public void viewServerSendsAViewForAUser() throws Exception {
		TestServer.viewData("ACBL0090", "YJDOE    ", "QUEUE001YNNY");
		iViewServer server = (iViewServer) RemoteServer.lookup("ViewServer");
		String answer = server.sendView("<AWD view='ViewACBL0090'><host>AWD</host><userID>jdoe</userID></AWD>");
		assertTrue(answer, answer.contains("<workingUserID>JDOE</workingUserID>"));
		assertTrue(answer, answer.contains("<QUEU>QUEUE001</QUEU>"));
	}

	@Test
	public void viewServerAnswersAnUnknownHostAsAnError() throws Exception {
		iViewServer server = (iViewServer) RemoteServer.lookup("ViewServer");
		String answer = server.sendView("<AWD view='ViewACBL0090'><host>NOHOST</host><userID>jdoe</userID></AWD>");
		assertTrue(answer, answer.contains("<code>NOHOST</code>"));
	}

	@Test
	public void anUnboundNameIsNotFound() throws Exception {
		try {
			RemoteServer.lookup("NoSuchService");
			fail("looked up an unbound name");
		} catch (NotBoundException e) {
			assertEquals("NoSuchService", e.getMessage());
		}
	}

	@Test
	public void discoveryAnswersOnLoopback() throws Exception {
		Map found = new HashMap();
		Iterator iter = DiscoveryService.queryServices(false, 65535, "127.255.255.255", null).iterator();
		while (iter.hasNext()) {
			DiscoveryService service = (DiscoveryService) iter.next();
			String value = service.getValue(service.getServiceNumber() == 0 ? "ip" : "url");
			if (service.getServiceNumber() == 77)
				value = service.getValue("registry");
			found.put(service.getServiceNumber() + " " + value, service.getValue("desc"));
		}
		String url = "//127.0.0.1:" + RemoteServer.rmiPort + "/";
		assertTrue(found.toString(), found.containsKey("0 127.0.0.1"));
		assertEquals(found.toString(), "RMI job server", found.get("11 " + url + "JobServer"));
		assertEquals(found.toString(), "Remote administration", found.get("15 " + url + "AdminServer"));
		assertEquals(found.toString(), "Private RMI job server", found.get("50 " + url + "PrivateJobServer"));
		assertTrue(found.toString(), found.containsKey("77 " + RemoteServer.rmiPort));
	}
}
