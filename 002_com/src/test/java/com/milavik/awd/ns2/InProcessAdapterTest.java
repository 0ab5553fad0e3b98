package com.milavik.awd.ns2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.SecondServer;
import com.milavik.awd.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.awdhost.AwdHostStandIn;

/**
 * The in-process API of nsLoader (runJob, getImage, uploadSource) on the server that ns.xml names
 * "In-Process Adapter", with the server started through nsLoader.startNetserver.
 */
public class InProcessAdapterTest {
	static File data, share;

	@BeforeClass
	public static void start() throws Exception {
		data = Files.createTempDirectory("awdhost").toFile();
		share = Files.createTempDirectory("share").toFile();
		AwdHostStandIn host = new AwdHostStandIn(0, data, "US-ASCII", 4);
		host.start();
		int port = TestServer.freePort();
		// The first -P inserts the imageServer block after </PrependDataLength>, and the last
		// appends the In-Process Adapter server before </NetServer>; the start must report true.
		assertTrue(nsLoader.startNetserver(new String[] {"CONFIG=ns.xml", "WRITEREPLACEDCONFIG=N",
				"-P21067=" + host.getPort(), "-P22944=" + port, "-P26420=" + TestServer.freePort(),
				"-P</PrependDataLength>=</PrependDataLength><imageServer><imageCache><rootDirectory>" + share
						+ "/cache</rootDirectory></imageCache><defaultAccessMethod>D</defaultAccessMethod></imageServer>",
				"-P</NetServer>=<Server><class>com.milavik.awd.JobServer.JobServer</class><name>In-Process Adapter</name></Server></NetServer>"}, 0));
		// The jobs are uploaded after startNetserver returns, so this waits until NSInfo no longer
		// answers NOJOB.
		SecondServer.waitForJobs(port);
	}

	static iServer adapter() {
		return (iServer) Core.servers.get("In-Process Adapter");
	}

	@Test
	public void runJobRunsOnTheInProcessAdapter() throws Exception {
		// Reading the count before and after keeps the check valid whatever requests the other
		// tests sent first.
		int before = adapter().totalRequests();
		String answer = nsLoader.runJob("<DST><jobName>NSInfo</jobName></DST>");
		assertTrue(answer, answer.contains("<process>NSInfo</process>") && answer.contains("<code>0</code>"));
		assertEquals(before + 1, adapter().totalRequests());
	}

	static String pad(String s, int n) {
		return String.format("%-" + n + "s", s);
	}

	@Test
	public void getImageAndUploadSourceReadAndReplaceTheDocumentOnTheImageShare() throws Exception {
		// ICBL0001 (fixed fields after the return code): DOC00001 is on disk (system X) at <share>/folder/sub
		Files.write(new File(data, "ICBL0001.txt").toPath(), Arrays.asList("",
				pad("", 6) + pad("DOC00001", 12) + "X" + pad("folder", 8) + pad("sub", 12) + pad("", 21) + pad("TIFF", 8)
						+ "001" + pad("", 23) + "0000004" + pad("", 70) + pad(share.getPath(), 218)));
		// The record's folder and sub fields, under the share path at its end, locate the image;
		// Files.write does not create parent directories, so they are made first.
		new File(share, "folder/sub").mkdirs();
		Files.write(new File(share, "folder/sub/DOC00001").toPath(), "II*x".getBytes());
		String request = "<DST><userID>JDOE</userID><key>DOC00001</key></DST>";
		assertEquals("II*x", new String(nsLoader.getImage(request)));
		// On success uploadSource answers with the request itself, and the file on the share then
		// holds the new bytes.
		assertEquals(request, nsLoader.uploadSource(request, "II*y".getBytes()));
		assertEquals("II*y", new String(Files.readAllBytes(new File(share, "folder/sub/DOC00001").toPath())));
	}

	@Test
	public void aRequestThatDoesNotParseGetsNoAnswer() throws Exception {
		// Unparsable XML gives null from runJob and getImage, but an empty string from
		// uploadSource.
		assertNull(nsLoader.runJob("<DST><jobName>NSInfo"));
		assertNull(nsLoader.getImage("<DST>"));
		assertEquals("", nsLoader.uploadSource("<DST>", new byte[0]));
	}
}
