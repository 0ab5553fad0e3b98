package com.milavik.awd.ns2;

import static org.junit.Assert.assertTrue;

import com.milavik.awd.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The server as the README starts it (ns.xml, with its ports replaced by -P), over TCP. */
public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		// One server serves every test of the class, so no test may rely on another's order; logon
		// and logoff are therefore paired within a single test.
		TestServer.start();
	}

	@Test
	public void nsInfoAnswersTheServerBlock() throws Exception {
		String answer = TestServer.send("<DST><jobName>NSInfo</jobName></DST>");
		assertTrue(answer, answer.contains("<server><name>NetServer</name>"));
		assertTrue(answer, answer.contains("<jobReturn><process>NSInfo</process><code>0</code>"));
	}

	@Test
	public void aRequestWithoutJobNameIsRefused() throws Exception {
		String answer = TestServer.send("<DST><noJob/></DST>");
		assertTrue(answer, answer.contains("<code>JOBNAMEREQ</code>"));
	}

	@Test
	public void anUnknownJobIsNotDefined() throws Exception {
		String answer = TestServer.send("<DST><jobName>NoSuchJob</jobName></DST>");
		assertTrue(answer, answer.contains("<code>NOJOB</code><text>The job NoSuchJob is not defined.</text>"));
		// An unknown job yields two error parts: the job manager's NOJOB text and a numeric code
		// with its own description.
		assertTrue(answer, answer.contains("<code>-2147483647</code><description>No valid job was passed.</description>"));
	}

	@Test
	public void logonThenLogoffReachTheHost() throws Exception {
		String answer = TestServer.send("<DST><jobName>AWDLogon</jobName><AWD><userID>jdoe</userID><password>secret</password></AWD></DST>");
		assertTrue(answer, answer.contains("<lastName>JDOE</lastName>"));
		// The host answers with the user ID upper-cased as the last name, jdoe giving JDOE, and
		// with the logon view's option list.
		assertTrue(answer, answer.contains("<option id=\"CRNODE\">"));
		assertTrue(answer, answer.contains("<code>0</code>"));
		answer = TestServer.send("<DST><jobName>AWDLogoff</jobName><AWD><userID>jdoe</userID></AWD></DST>");
		assertTrue(answer, answer.contains("<jobReturn><process>AWDLogoff</process><code>0</code>"));
	}

	@Test
	public void logonWithoutPasswordIsTheTasksError() throws Exception {
		String answer = TestServer.send("<DST><jobName>AWDLogon</jobName><AWD><userID>jdoe</userID></AWD></DST>");
		assertTrue(answer, answer.contains("<code>FIELDREQ</code><text>The password field is required.</text>"));
	}
}
