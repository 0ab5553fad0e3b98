/*
 * Starts a remote server on a free port, maps its share, image cache and image directories into a
 * new temporary directory, and reaches its RMI services by name through RemoteServer.lookup. The
 * tests check the answers of the job server, the private job server, the view server and a
 * discovery query. Host views are supplied with TestServer.viewData before the request that reads
 * them. Image tests place files under share, which start fills before any test runs.
 */
package com.milavik.awd.JobServer.RMI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milavik.awd.RemoteServer;
import com.milavik.awd.TestServer;
import com.milavik.awd.JobServer.JAIImageConverterTest;
import com.milavik.awd.ViewServer.iViewServer;
import com.milavik.awd.util.ImageServerTest;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.discovery.DiscoveryService;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.rmi.NotBoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/** The RMI job servers, the view server and discovery of the server started from ns.xml with its remote parts. */
public class RMIServersTest {
	/**
	 * The remote server's share directory; tests write documents beneath it at the folder and
	 * subfolder paths that the ICBL0001 view data names.
	 */
	static File share;

	@BeforeClass
	public static void start() throws Exception {
		// The -P options point ./share, ./imagecache and ./images at subdirectories of one temp
		// directory, so files the tests write under share are the ones the server reads.
		File dir = Files.createTempDirectory("images").toFile();
		share = new File(dir, "share");
		RemoteServer.start(TestServer.freePort(), "-P./share=" + share.getPath(),
				"-P./imagecache=" + new File(dir, "cache").getPath(), "-P./images=" + new File(dir, "tmp").getPath());
	}

	@Test
	public void jobServerRMIRunsAJob() throws Exception {
		iJobServerRMI server = (iJobServerRMI) RemoteServer.lookup("JobServer");
		String answer = server.runJob("<DST><jobName>NSInfo</jobName></DST>");
		assertTrue(answer, answer.contains("<server><name>NetServer</name>"));
		assertTrue(answer, answer.contains("<jobReturn><process>NSInfo</process><code>0</code>"));
	}

	/** a TIFF on the share (ImageServerTest) as JPEG, as the original bytes, and an upload next to it */
	@Test
	public void jobServerRMIGetsImagesAndUploadsASource() throws Exception {
		// A two-page TIFF built from the arguments 40 and 20; page 2, read back as JPEG, is
		// expected to be 20 wide.
		byte[] twoPages = JAIImageConverterTest.tiff(40, 20);
		File doc = new File(share, "F1/S1/DOC000000001");
		doc.getParentFile().mkdirs();
		Files.write(doc.toPath(), twoPages);
		// The ICBL0001 view data places DOC000000001 under F1/S1 on the share, matching where the
		// file was just written.
		TestServer.viewData("ICBL0001", ImageServerTest.icbl0001("DOC000000001", "D", "F1", "S1", "", "", "", "", ""));
		iJobServerRMI server = (iJobServerRMI) RemoteServer.lookup("JobServer");
		String request = "<DST><userID>JDOE</userID><key>DOC000000001</key><format>JPEG</format><page>2</page></DST>";
		assertEquals(20, ImageIO.read(new ByteArrayInputStream(server.getImage(request))).getWidth());
		// getTextImage returns the unchanged bytes encoded as a string, which StringToBytes turns
		// back into the TIFF.
		assertArrayEquals(twoPages, StringHelpers.StringToBytes(server.getTextImage(request)));

		// A second key under F1/S2. uploadSource must write the bytes there, into a directory the
		// test never created.
		TestServer.viewData("ICBL0001", ImageServerTest.icbl0001("DOC000000002", "D", "F1", "S2", "", "", "", "", ""));
		String answer = server.uploadSource("<DST><userID>JDOE</userID><key>DOC000000002</key></DST>", twoPages);
		assertArrayEquals(answer, twoPages, Files.readAllBytes(new File(share, "F1/S2/DOC000000002").toPath()));
	}

	@Test
	public void privateJobServerRunsADataset() throws Exception {
		iJobServerRMIwb server = (iJobServerRMIwb) RemoteServer.lookup("PrivateJobServer");
		wbDataset request = new wbDataset("DST");
		request.set("jobName", "NSGetHosts");
		// The private server takes and returns wbDataset objects rather than XML text;
		// xmlDoc(false) renders the answer so it can be matched.
		String answer = server.runJob(request).xmlDoc(false);
		assertTrue(answer, answer.contains("<host><name>AWD</name></host>"));
		assertTrue(answer, answer.contains("<process>NSGetHosts</process><code>0</code>"));
	}

	@Test
	public void viewServerSendsAViewForAUser() throws Exception {
		TestServer.viewData("ACBL0090", "YJDOE    ", "QUEUE001YNNY");
		iViewServer server = (iViewServer) RemoteServer.lookup("ViewServer");
		// The user ID is sent in lower case and expected in upper case in workingUserID. The view
		// data line QUEUE001YNNY yields the queue QUEUE001.
		String answer = server.sendView("<AWD view='ViewACBL0090'><host>AWD</host><userID>jdoe</userID></AWD>");
		assertTrue(answer, answer.contains("<workingUserID>JDOE</workingUserID>"));
		assertTrue(answer, answer.contains("<QUEU>QUEUE001</QUEU>"));
	}

	/** ACBL0070's and ACBL0083's return code stands after the complete flag, at 28, and the message at 35 */
	@Test
	public void viewServerAnswersAViewsReturnCode() throws Exception {
		// The RC= line makes the view answer with return code 0000123; the text joins the code and
		// the message with a hyphen.
		TestServer.viewData("ACBL0070", "RC=0000123 Operator unknown");
		iViewServer server = (iViewServer) RemoteServer.lookup("ViewServer");
		String answer = server.sendView("<AWD view='ViewACBL0070'><host>AWD</host><userID>ALICE</userID><processCode>LIST</processCode></AWD>");
		assertTrue(answer, answer.contains("<code>0000123</code>"));
		assertTrue(answer, answer.contains("<text>0000123 - Operator unknown</text>"));
		TestServer.viewData("ACBL0083", "RC=0000456 Queue unknown");
		answer = server.sendView("<AWD view='ViewACBL0083'><host>AWD</host><userID>ALICE</userID></AWD>");
		assertTrue(answer, answer.contains("<code>0000456</code>"));
	}

	/** a link that DTMV0041 adds is listed by DTMV0037 under its task's name */
	@Test
	public void viewServerListsAJobsLinksByTaskName() throws Exception {
		iViewServer server = (iViewServer) RemoteServer.lookup("ViewServer");
		// Adds a flow to AWDLogoff through DTMV0041, so that the later DTMV0037 request lists it
		// keyed by the task name.
		server.sendView("<AWD view='ViewDTMV0041'><host>AWD</host><userID>ALICE</userID><updateType>A</updateType><name>AWDLogoff</name>"
				+ "<jobFlow><flow><name>AWDLogoff</name><returnCode>4</returnCode><nextTask>AWDLogoff</nextTask><updateType>A</updateType></flow></jobFlow></AWD>");
		String answer = server.sendView("<AWD view='ViewDTMV0037'><host>AWD</host><userID>ALICE</userID><name>AWDLogoff</name></AWD>");
		assertTrue(answer, answer.contains("<ReturnCode id=\"AWDLogoff\">"));
	}

	@Test
	public void viewServerAnswersAnUnknownHostAsAnError() throws Exception {
		iViewServer server = (iViewServer) RemoteServer.lookup("ViewServer");
		// An unknown host comes back as an error code in the answer, not as an exception.
		String answer = server.sendView("<AWD view='ViewACBL0090'><host>NOHOST</host><userID>jdoe</userID></AWD>");
		assertTrue(answer, answer.contains("<code>NOHOST</code>"));
	}

	@Test
	public void anUnboundNameIsNotFound() throws Exception {
		try {
			RemoteServer.lookup("NoSuchService");
			fail("looked up an unbound name");
		} catch (NotBoundException e) {
			// The exception message is exactly the name that was looked up.
			assertEquals("NoSuchService", e.getMessage());
		}
	}

	@Test
	public void discoveryAnswersOnLoopback() throws Exception {
		Map found = new HashMap();
		// Queries on the loopback broadcast address and collects every answer. Each answer is
		// keyed by its service number and an identifying value (ip for service 0, registry for 77,
		// url for the rest) and mapped to its desc.
		Iterator iter = DiscoveryService.queryServices(false, 65535, "127.255.255.255", null).iterator();
		while (iter.hasNext()) {
			DiscoveryService service = (DiscoveryService) iter.next();
			String value = service.getValue(service.getServiceNumber() == 0 ? "ip" : "url");
			if (service.getServiceNumber() == 77)
				value = service.getValue("registry");
			found.put(service.getServiceNumber() + " " + value, service.getValue("desc"));
		}
		// RMI URLs are built from the loopback address and the registry port the remote server
		// bound.
		String url = "//127.0.0.1:" + RemoteServer.rmiPort + "/";
		assertTrue(found.toString(), found.containsKey("0 127.0.0.1"));
		assertEquals(found.toString(), "RMI job server", found.get("11 " + url + "JobServer"));
		assertEquals(found.toString(), "Remote administration", found.get("15 " + url + "AdminServer"));
		assertEquals(found.toString(), "Private RMI job server", found.get("50 " + url + "PrivateJobServer"));
		// Service 77 answers with the bare registry port as its value.
		assertTrue(found.toString(), found.containsKey("77 " + RemoteServer.rmiPort));
	}
}
