/*
 * Each test tells which link ran by which block appears in the answer: a server block comes from
 * NSInfo, a host block from NSGetHosts. Code 0 and FIELDREQ are the AWDLogon results that choose
 * between them.
 */
package com.milavik.awd.ns2.jobManager.de;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine's link rules and error codes, on host jobs that a RUN= file uploads with keLoadDB
 * (LinkJob: AWDLogon, = 0 to NSInfo, <> 0 to NSGetHosts; JobInJob; BadJob).
 */
public class EngineTest {
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start("RUN=002_com/src/test/resources/engine-jobs.xml");
		// TestServer.start can return before keLoadDB has uploaded the RUN= jobs, so this polls
		// for up to about 10 s until BadJob is defined.
		for (int i = 0; i < 100 && TestServer.send("<DST><jobName>BadJob</jobName></DST>").contains("NOJOB"); i++)
			Thread.sleep(100);
	}

	@Test
	public void theEqualsLinkFollowsAGoodCodeAndNoLinkEndsTheJob() throws Exception {
		String answer = TestServer.send("<DST><jobName>LinkJob</jobName><AWD><userID>JDOE</userID><password>secret</password></AWD></DST>");
		assertTrue(answer, answer.contains("<server><name>NetServer</name>"));
		// With a password the logon returns 0, so only the equals link runs; the missing host
		// block shows that NSGetHosts did not.
		assertFalse(answer, answer.contains("<host><name>AWD</name></host>"));
		assertTrue(answer, answer.contains("<jobReturn><process>NSInfo</process><code>0</code>"));
	}

	@Test
	public void theNotEqualsLinkFollowsAnyOtherCode() throws Exception {
		// Without a password the logon fails with FIELDREQ, which takes the not-equals link to
		// NSGetHosts.
		String answer = TestServer.send("<DST><jobName>LinkJob</jobName><AWD><userID>JDOE</userID></AWD></DST>");
		assertTrue(answer, answer.contains("<code>FIELDREQ</code>"));
		assertTrue(answer, answer.contains("<host><name>AWD</name></host>"));
		assertFalse(answer, answer.contains("<server>"));
	}

	@Test
	public void aJobStepRunsTheJobItNames() throws Exception {
		String answer = TestServer.send("<DST><jobName>JobInJob</jobName></DST>");
		assertTrue(answer, answer.contains("<server><name>NetServer</name>"));
		assertTrue(answer, answer.contains("<code>0</code>"));
	}

	@Test
	public void aMissingTaskClassIsAnInternalError() throws Exception {
		String answer = TestServer.send("<DST><jobName>BadJob</jobName></DST>");
		assertTrue(answer, answer.contains("<text>Internal error 119 has occurred.</text>"));
		assertTrue(answer, answer.contains("<code>-2147483648</code>"));
	}
}
