/*
 * Runs the whiteboard and routing jobs over TCP, on one case marked keObject="Y", with jobs loaded
 * from whiteboard-jobs.xml at start. A whiteboard is a keWhiteboard node under AWD that jobs
 * write, read and copy to and from LOB fields. Routers compare a value with their configuration
 * and return code 0 on a match or 2 otherwise. The host views for work creation and suspension are
 * set before the jobs that use them. Some jobs have configurations that only produce errors, and
 * these are checked for their error codes.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import static org.junit.Assert.assertTrue;

import com.milavik.awd.TestServer;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The whiteboard and routing jobs of ns.xml (Dtm*, GetVResponse) over TCP, on the work object
 * marked keObject, and two jobs with faulty parameters uploaded by keLoadDB from a RUN= file.
 */
public class WhiteboardTasksTest {
	private static final String KEY = "2024-01-02-10.11.12.123456C01";
	/**
	 * A one-field group with POLN = P0001, used wherever a job reads or writes that LOB field.
	 */
	private static final String POLN = "<fieldGroup><field><name>POLN</name><sequence>001</sequence><value>P0001</value></field></fieldGroup>";

	@BeforeClass
	public static void start() throws Exception {
		// The server gets the path of the job file as a RUN= argument, so the Bad* jobs exist only
		// in this class's server.
		TestServer.start("RUN=" + new File(WhiteboardTasksTest.class.getResource("/whiteboard-jobs.xml").toURI()).getPath());
	}

	/**
	 * Puts the request nodes inside AWD, after a fixed user ID.
	 */
	private static String run(String job, String inside) throws Exception {
		return TestServer.send("<DST><jobName>" + job + "</jobName><AWD><userID>JDOE</userID>" + inside + "</AWD></DST>");
	}

	/**
	 * Marks the case as the work object, which every job here needs: GetVResponse on an unmarked
	 * case fails with NOKEOBJT.
	 */
	private static String work(String fields) {
		return "<case id=\"" + KEY + "\" keObject=\"Y\">" + fields + "</case>";
	}

	@Test
	public void whiteboardTagsAreWrittenAndRoutedOn() throws Exception {
		String answer = run("DtmWBUpdate", work(""));
		// DtmWBUpdate writes route 3 into a new keWhiteboard element at the end of AWD, and the
		// job returns 0.
		assertTrue(answer, answer.contains("<keWhiteboard><route>3</route></keWhiteboard></AWD><jobReturnCode>0</jobReturnCode>"));
		answer = run("DtmWBTaskRouter", "<keWhiteboard><route>9</route></keWhiteboard>" + work(""));
		// Route 9 does not match, so the router returns 2, both in jobReturnCode and in its
		// jobReturn.
		assertTrue(answer, answer.contains("<jobReturnCode>2</jobReturnCode><jobReturn><process>DtmWBTaskRouter</process><code>2</code>"));
		answer = run("DtmWBTaskRouter", "<keWhiteboard><route>3</route></keWhiteboard>" + work(""));
		// Route 3, which DtmWBUpdate writes, matches, so the router returns 0.
		assertTrue(answer, answer.contains("<jobReturn><process>DtmWBTaskRouter</process><code>0</code>"));
	}

	@Test
	public void lobFieldsAndTheWhiteboardAreCopiedBothWays() throws Exception {
		String answer = run("DtmLOBUpdateWB", work(POLN));
		// DtmLOBUpdateWB copies POLN into the whiteboard under the tag policy.
		assertTrue(answer, answer.contains("<keWhiteboard><policy>P0001</policy></keWhiteboard>"));
		answer = run("DtmWBUpdateLOB", "<keWhiteboard><route>7</route></keWhiteboard>" + work(POLN));
		// The reverse copy: route 7 from the whiteboard replaces POLN's value, and the sequence
		// stays 001.
		assertTrue(answer, answer.contains("<name>POLN</name><sequence>001</sequence><value>7</value>"));
		answer = run("DtmUpdateLOB", work(POLN));
		// DtmUpdateLOB writes the value P0002 into POLN.
		assertTrue(answer, answer.contains("<name>POLN</name><sequence>001</sequence><value>P0002</value>"));
	}

	@Test
	public void theRouterComparesTheLobFieldWithoutCase() throws Exception {
		// Lower case "p0001" still matches, so the comparison ignores case.
		String answer = run("DtmTaskRouter", work(POLN.replace("P0001", "p0001")));
		assertTrue(answer, answer.contains("<jobReturn><process>DtmTaskRouter</process><code>0</code>"));
		// With no POLN at all there is nothing to match, so the router returns 2.
		answer = run("DtmTaskRouter", work(""));
		assertTrue(answer, answer.contains("<jobReturn><process>DtmTaskRouter</process><code>2</code>"));
	}

	@Test
	public void createdWorkIsRelatedToTheCase() throws Exception {
		// The ACBL0059 answer is 32 blank columns followed by the key of the work created.
		TestServer.viewData("ACBL0059", String.format("%-32s%s", "", "2024-05-06-07.08.09.101112T01"));
		String answer = run("DtmCreateWork", work(POLN));
		// The new transaction takes the host's key and the unit, work type and status from the
		// job's configuration.
		assertTrue(answer, answer.contains("<transaction id=\"2024-05-06-07.08.09.101112T01\"><UNIT>TESTUNIT</UNIT><WRKT>TESTWORK</WRKT><STAT>CREATED</STAT>"));
		assertTrue(answer, answer.contains("<jobReturn><process>DtmCreateWork</process><code>0</code>"));
	}

	@Test
	public void aCaseCannotBeTheChildOfACase() throws Exception {
		// This differs from the previous test only in the last three characters of the returned
		// key, and that alone turns the result into code 2.
		TestServer.viewData("ACBL0059", String.format("%-32s%s", "", "2024-05-06-07.08.09.101112C01"));
		String answer = run("DtmCreateWork", work(POLN));
		assertTrue(answer, answer.contains("<jobReturn><process>DtmCreateWork</process><code>2</code>"));
	}

	@Test
	public void commentsSuspensionAndMessageBoxReachTheirEnd() throws Exception {
		// An empty ACBL0010 answer carries no return code, so comments and suspension both
		// succeed.
		TestServer.viewData("ACBL0010", "");
		assertTrue(run("DtmDoComments", work("")).contains("<jobReturn><process>DtmDoComments</process><code>0</code>"));
		assertTrue(run("DtmDoSuspension", work("")).contains("<jobReturn><process>DtmDoSuspension</process><code>0</code>"));
		assertTrue(run("GetVResponse", work("")).contains("<jobReturn><process>GetVResponse</process><code>0</code>"));
	}

	@Test
	public void aSuspensionTheHostRefusesIsNotedOnTheWork() throws Exception {
		TestServer.viewData("ACBL0010", "RC=0000210 Work is locked");
		String answer = run("DtmDoSuspension", work(""));
		// A refused suspension puts the host's code, 0000210, in an error on the keObject case,
		// and the job returns 2 rather than -1.
		assertTrue(answer, answer.contains("keObject=\"Y\"><error><code>0000210</code>"));
		assertTrue(answer, answer.contains("<jobReturn><process>DtmDoSuspension</process><code>2</code>"));
	}

	@Test
	public void aRequestWithoutTheWorkObjectIsRefused() throws Exception {
		String answer = run("GetVResponse", "<case id=\"" + KEY + "\"/>");
		assertTrue(answer, answer.contains("<code>NOKEOBJT</code>"));
	}

	@Test
	public void faultyParametersAreReported() throws Exception {
		String answer = run("BadWBUpdate", work(""));
		// BadWBUpdate's configuration is refused with BADPARM1.
		assertTrue(answer, answer.contains("<code>BADPARM1</code>"));
		answer = run("BadRouter", work(POLN));
		// The router's comparison symbol "?" is not a valid comparison, which gives BADCMPAR, with
		// the symbol named in the text.
		assertTrue(answer, answer.contains("<code>BADCMPAR</code><text>The symbol ? does not represent a valid comparison.</text>"));
	}
}
