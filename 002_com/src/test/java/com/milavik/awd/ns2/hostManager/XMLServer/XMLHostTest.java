/*
 * Starts a second server in its own JVM, whose SRVGetColl job runs NSInfo and whose trace is
 * raised so that its log records requests. It then starts this JVM's server with an XMLHost named
 * XMLSRV pointing at the second server's port, and with a GetColl job. The test checks that the
 * answer keeps the request's fields, that exactly one request reached XMLSRV, and what the second
 * server logged.
 */
package com.milavik.awd.ns2.hostManager.XMLServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.SecondServer;
import com.milavik.awd.TestServer;
import com.milavik.awd.ns2.Core;

import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A second server used as a host: ns.xml's AWD host names an XMLHost (XMLSRV), and the task
 * AWDGetColl_CS sends its SRVGetColl request there over TCP and takes the sources of the answer.
 * The XMLHost's connection exit NSAWDEncryption encrypts the password on the way there.
 */
public class XMLHostTest {
	static SecondServer other;

	/**
	 * Builds the run entries for a task with the given function and a job of the same name whose
	 * only task it is; the callers splice the result in before </run> in ns.xml.
	 */
	static String job(String name, String function) {
		return "<addTask><name>" + name + "</name><function>" + function + "</function><description>" + name
				+ "</description></addTask><addJob><name>" + name + "</name><description>" + name + "</description><defaultTask>"
				+ name + "</defaultTask><tasks><task><name>" + name + "</name></task></tasks></addJob>";
	}

	@BeforeClass
	public static void start() throws Exception {
		other = new SecondServer("Second", "-P</run>=" + job("SRVGetColl", "NSInfo") + "</run>",
				"-P<trace>0</trace>=<trace>16384</trace>");
		TestServer.start("-P</PrependDataLength>=</PrependDataLength><XMLHost>XMLSRV</XMLHost>",
				"-P</run>=" + job("GetColl", "AWDGetColl_CS") + "</run>",
				"-P</NetServer>=<Host><class>com.milavik.awd.ns2.hostManager.XMLServer.XMLHost</class><name>XMLSRV</name>"
						+ "<address>127.0.0.1</address><port>" + other.port + "</port>"
						+ "<connectionExit>com.milavik.awd.JobServer.NSAWDEncryption</connectionExit></Host></NetServer>");
		// The GetColl job is uploaded after the server starts, so this waits until it no longer
		// answers NOJOB.
		SecondServer.waitForJobs(TestServer.port);
	}

	@AfterClass
	public static void stop() {
		other.stop();
	}

	@Test
	public void theTasksRequestGoesToTheXMLHostAndItsAnswerComesBack() throws Exception {
		String answer = TestServer.send("<DST><jobName>GetColl</jobName><AWD><userID>jdoe</userID><password>secret</password>"
				+ "<source retrieveCollection=\"Y\"><collection id=\"F1\"/></source></AWD></DST>");
		assertTrue(answer, answer.contains("<password>secret</password><source><collection id=\"F1\"/></source>"));
		assertTrue(answer, answer.contains("<process>GetColl</process><code>0</code>"));
		// XMLSRV counts exactly one request, so the task sent a single SRVGetColl.
		assertEquals(1, Core.comms.getHost("XMLSRV").numberRequests());
		String log = new String(Files.readAllBytes(other.log.toPath()));
		// The second server's log must show the SRVGetColl job and a password that differs from
		// the one the client sent, as produced by the connection exit.
		assertTrue(log, log.contains("<jobName>SRVGetColl</jobName>") && log.contains("<password>frperg</password>"));
	}
}
