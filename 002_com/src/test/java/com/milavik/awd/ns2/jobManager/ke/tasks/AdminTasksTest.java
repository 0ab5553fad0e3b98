/*
 * Sends administration jobs to a running test server as DST XML over TCP and checks the answer
 * text. run wraps a job name and inner XML into a request. hostRequests reads host AWD's request
 * counter from NSHostInfo, so a test can see whether a job reached the host. Tests that change
 * traces or the data dictionary set them back before they end.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.SecondServer;
import com.milavik.awd.TestServer;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.Function;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The server administration jobs of ns.xml over TCP, as NSSendXML sends them. */
public class AdminTasksTest {
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Builds a DST request with the job name. inside is inserted unescaped, so callers pass
	 * well-formed XML or an empty string.
	 */
	private static String run(String job, String inside) throws Exception {
		return TestServer.send("<DST><jobName>" + job + "</jobName>" + inside + "</DST>");
	}

	/**
	 * Takes the first requests count in the answer. Asserting find makes a missing count fail the
	 * test here instead of surfacing as an IllegalStateException from group.
	 */
	private static int hostRequests() throws Exception {
		Matcher m = Pattern.compile("<requests>(\\d+)</requests>").matcher(run("NSHostInfo", "<host><name>AWD</name></host>"));
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void serversAndHostsAreReported() throws Exception {
		// Two servers in one request: the known one gets its statistics and the unknown one an
		// INVALIDSERVER error, so each entry is answered on its own.
		String answer = run("NSServerInfo", "<server><name>IPServer</name></server><server><name>Nope</name></server>");
		assertTrue(answer, answer.contains("<server><name>IPServer</name><requests>"));
		assertTrue(answer, answer.contains("<server><name>Nope</name><error><code>INVALIDSERVER</code>"));
		answer = run("NSHostInfo", "<host><name>AWD</name></host><host><name>XX</name></host>");
		assertTrue(answer, answer.contains("<host><name>AWD</name><requests>"));
		assertTrue(answer, answer.contains("<host><name>XX</name><error><code>INVALIDHOST</code>"));
		answer = run("NSGetServers", "");
		assertTrue(answer, answer.contains("<server><name>IPServer</name><desc>IP job server</desc></server>"));
		answer = run("NSGetHosts", "");
		assertTrue(answer, answer.contains("<host><name>AWD</name></host>"));
	}

	@Test
	public void aUserIsListedUntilRemoved() throws Exception {
		// Logging on makes the user a host connection with one request. The byte count is then
		// checked against the connection object the server holds.
		run("AWDLogon", "<AWD><userID>jdoe</userID><password>secret</password></AWD>");
		String answer = run("NSHostUsers", "");
		assertTrue(answer, answer.contains("<user><name>jdoe</name><requests>1</requests>"));
		for (iConnection conn : Core.comms.connections())
			if ("jdoe".equals(conn.getUser()))
				assertTrue(answer, answer.contains("<requests>1</requests><bytesReceived>" + conn.bytesReceived() + "<"));
		// With no host name, the removal is answered under AWD, the defaultHost that
		// NSGetParameters reports.
		answer = run("NSRemoveUser", "<host><user><name>jdoe</name></user></host>");
		assertTrue(answer, answer.contains("<host><name>AWD</name></host>"));
		answer = run("NSHostUsers", "<host><name>AWD</name></host><host><name>XX</name></host>");
		assertFalse(answer, answer.contains("<name>jdoe</name>"));
		assertTrue(answer, answer.contains("<host><name>XX</name><error><code>INVALIDHOST</code>"));
	}

	@Test
	public void tracesAreSet() throws Exception {
		// 0x1 is accepted as hex and turns on trace bit 1. The trace is then put back to 0 so
		// other tests run untraced.
		String answer = run("NSSetTrace", "<newTrace>0x1</newTrace>");
		assertTrue(answer, answer.contains("<trace>0x1</trace>"));
		assertTrue(Core.trace.isOn(1L));
		run("NSSetTrace", "<newTrace>0</newTrace>");
		// Three entries: a valid decimal, a non-numeric value that gives INVALIDTRACE, and an
		// unknown server that gives SERVERNOTFOUND.
		answer = run("NSSetSrvTrace", "<server><name>IPServer</name><newTrace>16</newTrace></server>"
				+ "<server><name>IPServer</name><newTrace>x</newTrace></server><server><name>No</name><newTrace>1</newTrace></server>");
		assertTrue(answer, answer.contains("<server><name>IPServer</name><trace>16</trace></server>"));
		assertTrue(answer, answer.contains("<code>INVALIDTRACE</code>"));
		assertTrue(answer, answer.contains("<code>SERVERNOTFOUND</code>"));
		answer = run("NSServerInfo", "<server><name>IPServer</name></server>");
		assertTrue(answer, answer.contains("<decTrace>16</decTrace>"));
		run("NSSetSrvTrace", "<server><name>IPServer</name><newTrace>0</newTrace></server>");
	}

	@Test
	public void theRuntimeIsDescribed() throws Exception {
		assertTrue(run("NSMemoryUsage", "").contains("<memory><maxMemory>"));
		String answer = run("NSGetClassPath", "");
		assertTrue(answer, answer.contains("<directory>"));
		// The class path listing gives each jar a date and a size attribute, and a dom4j jar must
		// be among them.
		assertTrue(answer, answer.matches("(?s).*<file date=\"[^\"]+\" size=\"\\d+\">[^<]*dom4j[^<]*\\.jar</file>.*"));
		assertTrue(run("NSGetConfigDoc", "").contains("<server><configuration><NetServer name=\"NetServer\"><Parameters>"));
		assertTrue(run("NSGetParameters", "").contains("<Parameters><defaultHost>AWD</defaultHost>"));
		assertTrue(run("NSGetPath", "").contains("<server><path><value>" + System.getProperty("java.library.path") + "</value>"));
		assertTrue(run("NSGetProperties", "").contains("<property name=\"java.version\">" + System.getProperty("java.version") + "</property>"));
		assertTrue(run("Test", "").contains("<jobReturn><process>Test</process><code>0</code>"));
	}

	@Test
	public void entityKeysAreLoadedAgain() throws Exception {
		// The first clear settles any earlier state, so the counter read next is a baseline. The
		// second clear must reach the host and raise it.
		run("NSClearEntCache", "<AWD/>");
		int before = hostRequests();
		String answer = run("NSClearEntCache", "<AWD/>");
		assertTrue(answer, answer.contains("<code>0</code>"));
		assertTrue(hostRequests() > before);
	}

	@Test
	public void theDataDictionaryIsLoadedAgain() throws Exception {
		// ZZZZ is not in the dictionary yet, so field prep answers UNKNLOB until a reload reads
		// the new ACBL0049 record.
		String prep = "<AWD><case><fieldGroup><field><name>ZZZZ</name><value>1</value></field></fieldGroup></case></AWD>";
		assertTrue(run("AWDLOBFieldPrep", prep).contains("<code>UNKNLOB</code>"));
		// Writes the fixed-width ACBL0049 record that defines ZZZZ. The finally block deletes it
		// and reloads, so the dictionary returns to its earlier contents even if an assertion
		// fails.
		TestServer.viewData("ACBL0049", "", String.format("%-4sA010000%85sN2%164sNN%5s%-10s%-10sN%15s%-20s%-78s",
				"ZZZZ", "", "", "", "ZZZZ", "ZZZZ", "", "New field", "New field"));
		try {
			assertTrue(run("AWDReloadDD", "<AWD/>").contains("<jobReturn><process>AWDReloadDD</process><code>0</code>"));
			String answer = run("AWDLOBFieldPrep", prep);
			// After the reload, the field comes back with its sequence, length and update flag
			// filled in from the dictionary.
			assertTrue(answer, answer.contains("<field><name>ZZZZ</name><value>1</value><sequence>001</sequence><length>10</length><updateFlag>A</updateFlag>"));
		} finally {
			new File(TestServer.data, "ACBL0049.txt").delete();
			run("AWDReloadDD", "<AWD/>");
		}
	}

	@Test
	public void aChangedJobIsLoadedAgainOnlyAfterTheJobCacheIsCleared() throws Exception {
		// Runs keLoadDB directly through Function.execute with an addJob or addTask element,
		// rather than through a TCP request.
		String load = "<run><class>com.milavik.awd.ns2.jobManager.ke.keLoadDB</class>%s</run>";
		Function.execute(Core.xmlParser.parseString(String.format(load, "<addJob><name>CacheProbe</name><description>Probe</description>"
				+ "<defaultTask>ProbeTask</defaultTask><tasks><task><name>ProbeTask</name></task></tasks></addJob>")));
		// the job's task is not in the host's task table yet
		String answer = run("CacheProbe", "");
		assertTrue(answer, answer.contains("<description>java.lang.ClassNotFoundException: </description>"));
		Function.execute(Core.xmlParser.parseString(String.format(load, "<addTask><name>ProbeTask</name><function>NSMemoryUsage</function>"
				+ "<description>Probe</description></addTask>")));
		// the job as first loaded is kept in the cache
		answer = run("CacheProbe", "");
		assertTrue(answer, answer.contains("<description>java.lang.ClassNotFoundException: </description>"));
		// The job cache still holds the job as first loaded. Only after it is cleared does the
		// next run pick up the task, whose function NSMemoryUsage puts memory in the answer.
		assertTrue(run("NSClearJobCache", "").contains("<jobReturn><process>NSClearJobCache</process><code>0</code>"));
		answer = run("CacheProbe", "");
		assertTrue(answer, answer.contains("<memory>"));
	}

	@Test
	public void aRequestIsForwardedToAnotherServer() throws Exception {
		// Without AWDServer details, the forward fails with code -1.
		String answer = run("NSSendRequest", "");
		assertTrue(answer, answer.contains("<jobReturn><process>NSSendRequest</process><code>-1</code>"));
		// A second server named SecondNS on its own port, stopped in finally so it doesn't outlive
		// the test.
		SecondServer second = new SecondServer("SecondNS");
		try {
			answer = run("NSSendRequest", "<AWDServer><address>127.0.0.1</address><port>" + second.port
					+ "</port><originalJobName>NSInfo</originalJobName></AWDServer>");
			// The answer carries the forwarding job's name, while the inner jobReturn comes from
			// NSInfo run on the second server.
			assertTrue(answer, answer.contains("<jobName>NSSendRequest</jobName>"));
			assertTrue(answer, answer.contains("<server><name>SecondNS</name>"));
			assertTrue(answer, answer.contains("<jobReturn><process>NSInfo</process><code>0</code>"));
		} finally {
			second.stop();
		}
	}

	@Test
	public void aRequestIsPostedOverHttpUnderItsNewJobName() throws Exception {
		final StringBuilder received = new StringBuilder();
		// An HTTP server on an ephemeral loopback port records the posted body and echoes it back
		// with an added httpAnswer element.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/ns", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes());
			received.append(body);
			byte[] reply = body.replace("</DST>", "<httpAnswer>done</httpAnswer></DST>").getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		http.start();
		try {
			String answer = run("TestHTTP", "<newJobName>RemoteJob</newJobName><config><URL>http://127.0.0.1:"
					+ http.getAddress().getPort() + "/ns</URL></config>");
			// The recorded body shows the request was renamed to newJobName before posting. The
			// echoed httpAnswer shows the reply was merged into the answer under the original job
			// name.
			assertTrue(received.toString(), received.toString().contains("<jobName>RemoteJob</jobName>"));
			assertTrue(answer, answer.contains("<jobName>TestHTTP</jobName>"));
			assertTrue(answer, answer.contains("<httpAnswer>done</httpAnswer>"));
		} finally {
			http.stop(0);
		}
	}
}
