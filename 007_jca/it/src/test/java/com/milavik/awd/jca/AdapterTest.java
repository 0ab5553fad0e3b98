/*
 * Starts a NetServer with a file logger and an extra JobServerIP named EncServer whose exit is
 * NSAWDEncryption, puts an XmlEndpointStandIn in front of the main port and an AftServerStandIn
 * over a temporary directory, then deploys the adapter with its IP factory aimed at EncServer with
 * Encrypt on and its Servlet factory aimed at the endpoint. Each test builds an input record with
 * Container.record, runs it on one factory with Container.execute, and checks the output record,
 * the server's log or the files. start() must finish first, because the deployed properties carry
 * the ports it picked.
 */
package com.milavik.awd.jca;

import static com.milavik.awd.jca.Container.execute;
import static com.milavik.awd.jca.Container.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.SecondServer;
import com.milavik.awd.TestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.resource.cci.Record;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.aftserver.AftServerStandIn;
import stubs.web.XmlEndpointStandIn;

/**
 * The adapter in the container: a job through the IP factory (Encrypt on, to a JobServerIP whose
 * request exit is NSAWDEncryption) and through the Servlet factory (via the XML endpoint), a
 * store, retrieve and delete through the AFT factory, and the adapter's error for input of a
 * type it does not take.
 */
public class AdapterTest {
	/**
	 * logFile receives the fileLogger's output, which the first test reads; aftFiles is the
	 * directory the AFT server stores documents under.
	 */
	static File logFile, aftFiles;
	static AftServerStandIn aft;

	@BeforeClass
	public static void start() throws Exception {
		logFile = File.createTempFile("jca", ".log");
		int encPort = TestServer.freePort();
		TestServer.start("-P</NetServer>=<Logger><class>com.milavik.awd.util.fileLogger</class><fileName>" + logFile
				+ "</fileName><pauseMillis>100</pauseMillis></Logger><Server><class>com.milavik.awd.JobServer.IP.JobServerIP</class>"
				+ "<name>EncServer</name><desc>EncServer</desc><port>" + encPort + "</port><trace>16384</trace>"
				+ "<exit><class>com.milavik.awd.JobServer.NSAWDEncryption</class><name>NSAWDEncryption</name></exit></Server></NetServer>");
		SecondServer.waitForJobs(TestServer.port);
		// Port 0 lets the endpoint pick a free port, read back with getPort() for the Servlet
		// factory's URL.
		XmlEndpointStandIn endpoint = new XmlEndpointStandIn(0, "127.0.0.1", TestServer.port);
		endpoint.start();
		aftFiles = Files.createTempDirectory("aft").toFile();
		// Port 0 again, with documents kept under aftFiles.
		aft = new AftServerStandIn(0, aftFiles);
		aft.start();
		// Names and values alternate: the IP factory goes to EncServer's port with Encrypt on, and
		// the Servlet factory goes to the endpoint.
		Container.deploy("AWD_IP.Port", String.valueOf(encPort), "AWD_IP.Encrypt", "true",
				"AWD_Servlet.URL", "http://127.0.0.1:" + endpoint.getPort() + "/");
	}

	@Test
	public void theIPFactoryRunsAJobAndEncryptsThePasswordForTheServersExit() throws Exception {
		// A String request, one of the input types the adapter takes.
		Record out = execute("AWD_IP", record("request", "<DST><jobName>NSInfo</jobName><AWD><password>secret</password></AWD></DST>"));
		String answer = (String) ((AWDMappedRecord) out).get("response");
		assertTrue(answer, answer.contains("<jobReturn><process>NSInfo</process><code>0</code>"));
		// The answer holds the password in clear.
		assertTrue(answer, answer.contains("<password>secret</password>"));
		String log = TestServer.logWith(logFile, "XML input to job NSInfo");
		// sent rotated by the adapter, restored by the exit: the job saw the password as given
		assertTrue(log, log.contains("<password>secret</password>"));
	}

	@Test
	public void theServletFactoryPostsADocumentToTheEndpointAndGetsTheAnswer() throws Exception {
		Document request = DocumentHelper.parseText("<DST><jobName>NSGetHosts</jobName></DST>");
		Record out = execute("AWD_Servlet", record("request", request));
		String answer = ((Document) ((AWDMappedRecord) out).get("response")).asXML();
		assertTrue(answer, answer.contains("<host><name>AWD</name>"));
		assertTrue(answer, answer.contains("<process>NSGetHosts</process><code>0</code>"));
	}

	@Test
	public void theAFTFactoryStoresRetrievesAndDeletesADocument() throws Exception {
		// The path after host and port, docs/letter.txt, is where the document is expected under
		// aftFiles.
		String url = "aft://127.0.0.1:" + aft.getPort() + "/docs/letter.txt";
		byte[] text = "Dear customer".getBytes();
		// An InputStream as datastream stores its bytes.
		Record stored = execute("AWD_AFT", record("url", url, "userid", "JDOE", "password", "secret",
				"datastream", new ByteArrayInputStream(text)));
		assertEquals(0, ((AWDMappedRecord) stored).get("return code"));
		assertArrayEquals(text, Files.readAllBytes(new File(aftFiles, "docs/letter.txt").toPath()));

		ByteArrayOutputStream back = new ByteArrayOutputStream();
		// With an OutputStream as datastream, the stored bytes are written into it and the record
		// hands that stream back.
		Record retrieved = execute("AWD_AFT", record("url", url, "userid", "JDOE", "password", "secret", "datastream", back));
		assertEquals(0, ((AWDMappedRecord) retrieved).get("return code"));
		assertArrayEquals(text, ((ByteArrayOutputStream) ((AWDMappedRecord) retrieved).get("datastream")).toByteArray());

		// delete set to TRUE removes the document, again with return code 0.
		Record deleted = execute("AWD_AFT", record("url", url, "userid", "JDOE", "password", "secret", "delete", Boolean.TRUE));
		assertEquals(0, ((AWDMappedRecord) deleted).get("return code"));
		assertFalse(new File(aftFiles, "docs/letter.txt").exists());
	}

	@Test
	public void inputOfATypeTheAdapterDoesNotTakeGivesNoAnswerAndTheAdaptersError() throws Exception {
		// This call's result is ignored; the assertions read only what the calls after each
		// execute return.
		Container.logged();
		// An Integer is none of String, dom4j Document or W3C Document, so there is no output
		// record.
		assertNull(execute("AWD_IP", record("request", Integer.valueOf(42))));
		String errors = Container.logged();
		assertTrue(errors, errors.contains("Input type not supported. Must be of type: String, DOM4J Document or W3C Document."));
		String url = "aft://127.0.0.1:" + aft.getPort() + "/docs/letter.txt";
		// A String as datastream is neither an input nor an output stream, so the AFT factory also
		// gives no output and logs a ResourceException.
		assertNull(execute("AWD_AFT", record("url", url, "userid", "JDOE", "password", "secret", "datastream", "Dear customer")));
		errors = Container.logged();
		assertTrue(errors, errors.contains("javax.resource.ResourceException: Invalid stream type:java.lang.String"));
	}
}
