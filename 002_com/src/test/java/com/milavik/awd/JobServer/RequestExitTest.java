/*
 * Starts the server of ns.xml with a file logger and four extra IP job servers, each with a
 * request exit, plus a second server to forward to. Each test sends to one server's port and
 * checks the answer: the encryption exit hands the job the plain password and returns it
 * encrypted, as the file log shows; the forwarding exit passes unmapped jobs to the second server
 * and runs mapped ones here under their custom job; an unreachable target answers INVLCONN; an
 * unloadable exit class leaves its server running.
 */
package com.milavik.awd.JobServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.SecondServer;
import com.milavik.awd.TestServer;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Request exits of JobServerIPs added to ns.xml: NSAWDEncryption (JAWDEncryption's ROT13 of the
 * password), AWDServerExit (forwarding to a second server, or renaming a mapped job), an
 * unreachable forward and an exit class that does not exist.
 */
public class RequestExitTest {
	static SecondServer other;
	static File logFile;
	static int encPort, fwdPort, deadPort, noExitPort;

	/**
	 * Builds one Server element; exit is inserted verbatim, so it may carry further elements such
	 * as trace.
	 */
	static String server(String name, int port, String exit) {
		return "<Server><class>com.milavik.awd.JobServer.IP.JobServerIP</class><name>" + name + "</name><desc>" + name
				+ "</desc><port>" + port + "</port>" + exit + "</Server>";
	}

	static String forward(int port) {
		return "<exit><class>com.milavik.awd.JobServer.AWDServerExit</class><address>127.0.0.1</address><port>" + port
				+ "</port><jobs><HostList customJob=\"NSGetHosts\"/></jobs></exit>";
	}

	@BeforeClass
	public static void start() throws Exception {
		other = new SecondServer("Second");
		logFile = File.createTempFile("exits", ".log");
		encPort = TestServer.freePort();
		fwdPort = TestServer.freePort();
		deadPort = TestServer.freePort();
		noExitPort = TestServer.freePort();
		// The -P argument replaces the closing NetServer tag, so the logger and servers become the
		// last children of NetServer; DeadFwdServer forwards to a further free port on which no
		// server is started, so its connection fails.
		TestServer.start("-P</NetServer>=<Logger><class>com.milavik.awd.util.fileLogger</class><fileName>" + logFile
				+ "</fileName><pauseMillis>100</pauseMillis></Logger>"
				+ server("EncServer", encPort, "<trace>16384</trace><exit><class>com.milavik.awd.JobServer.NSAWDEncryption</class><name>NSAWDEncryption</name></exit>")
				+ server("FwdServer", fwdPort, forward(other.port))
				+ server("DeadFwdServer", deadPort, forward(TestServer.freePort()))
				+ server("NoExitServer", noExitPort, "<exit><class>com.example.NoSuchExit</class></exit>")
				+ "</NetServer>");
		SecondServer.waitForJobs(TestServer.port);
	}

	@AfterClass
	public static void stop() {
		other.stop();
	}

	@Test
	public void theEncryptionExitDecryptsThePasswordForTheJobAndEncryptsItInTheAnswer() throws Exception {
		String answer = TestServer.send(encPort, "<DST><jobName>NSInfo</jobName><AWD><password>frperg</password></AWD></DST>");
		assertTrue(answer, answer.contains("<password>frperg</password>"));
		assertTrue(answer, answer.contains("<jobReturn><process>NSInfo</process><code>0</code>"));
		// The job's input, taken from the file log, must hold the plain password, while the answer
		// holds the encrypted one.
		String log = TestServer.logWith(logFile, "XML input to job NSInfo");
		assertTrue(log, log.contains("<password>secret</password>"));
	}

	@Test
	public void anUnmappedJobIsForwardedAndTheOtherServersAnswerStopsIt() throws Exception {
		String answer = TestServer.send(fwdPort, "<DST><jobName>NSInfo</jobName></DST>");
		assertTrue(answer, answer.contains("<server><name>Second</name>"));
	}

	@Test
	public void aMappedJobRunsHereUnderItsCustomJob() throws Exception {
		String answer = TestServer.send(fwdPort, "<DST><jobName>HostList</jobName></DST>");
		assertTrue(answer, answer.contains("<jobName>HostList</jobName><host><name>AWD</name></host>"));
		assertTrue(answer, answer.contains("<process>NSGetHosts</process><code>0</code>"));
		// HostList is answered here by NSGetHosts, so nothing in the answer may name AWDServer.
		assertFalse(answer, answer.contains("AWDServer"));
	}

	@Test
	public void anUnreachableServerAnswersTheExitsError() throws Exception {
		String answer = TestServer.send(deadPort, "<DST><jobName>NSInfo</jobName></DST>");
		assertTrue(answer, answer.contains("<code>INVLCONN</code>"));
	}

	@Test
	public void anUnknownExitClassLeavesTheServerRunningWithoutExit() throws Exception {
		String answer = TestServer.send(noExitPort, "<DST><jobName>NSInfo</jobName><AWD><password>frperg</password></AWD></DST>");
		assertTrue(answer, answer.contains("<jobReturn><process>NSInfo</process><code>0</code>"));
	}
}
