/*
 * Runs the quality jobs over TCP. Error codes are read from two host views and merged into one
 * processorError under the work step. History records are grouped into steps with their users.
 * Status-change history lines become quality events. Quality records are sent with the object key,
 * and each test checks fragments of the raw answer. The last tests show the two refusals of
 * QualityRecords: a delete without a review time, and an update with no events.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import static org.junit.Assert.assertTrue;

import com.milavik.awd.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The quality jobs of ns.xml (QualityErrCodes, QualityHistory, QualityStepPost, QualityRecords) over TCP. */
public class QualityTasksTest {
	/**
	 * The object id of the quality requests; QualityRecords copies it into each event's key.
	 */
	private static final String KEY = "2024-01-02-10.11.12.123456C01";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void errorCodesAndVipPointsGoUnderTheWorkStep() throws Exception {
		// ACBL0032 gives the error code, impact flag and points as "ERR01", "Y" and "005".
		// ACBL0130 repeats them and adds "007".
		TestServer.viewData("ACBL0032", "Y", "ERR01     Y005");
		TestServer.viewData("ACBL0130", "YERR01     Y005007");
		String answer = TestServer.send("<DST><jobName>QualityErrCodes</jobName><AWD><userID>JDOE</userID><UNIT name=\"TESTUNIT\">"
				+ "<type name=\"TESTWORK\"><workStep STAT=\"CREATED\" retrieve=\"Y\"/></type></UNIT></AWD></DST>");
		// errorVIPoints is "007", a value only the ACBL0130 record holds, so the VIP points come
		// from the second view.
		assertTrue(answer, answer.contains("<workStep STAT=\"CREATED\"><processorErrors><processorError><errorCode>ERR01</errorCode>"
				+ "<errorImpactFlag>Y</errorImpactFlag><errorPoints>005</errorPoints><errorVIPoints>007</errorVIPoints></processorError>"));
	}

	@Test
	public void historyRecordsAreGroupedUnderTheirStep() throws Exception {
		// The first line is a flag followed by two timestamps; the second timestamp becomes
		// reviewDateTime. The records are padded to 106 columns, and their first character, S or
		// U, sets the record kind.
		TestServer.viewData("ACBL0031", "Y2024-01-02-10.11.12.1234562024-01-03-10.11.12.123456",
				String.format("%-106s", "S 2024-01-02-10.11.12.123456STEP TESTUNIT   TESTWORK   CREATED    N"),
				String.format("%-106s", "U 2024-01-02-10.11.12.123456USER 2024-01-02 10.11.12 JDOE     J D DOE"));
		String answer = TestServer.send("<DST><jobName>QualityHistory</jobName><AWD><userID>JDOE</userID>"
				+ "<case id=\"" + KEY + "\" retrieve=\"Y\"/></AWD></DST>");
		assertTrue(answer, answer.contains("<reviewDateTime>2024-01-03-10.11.12.123456</reviewDateTime><qualityHistory><step><recordLineIndicator>S</recordLineIndicator>"));
		// The U record comes out as a user element after the step fields, inside the same step.
		assertTrue(answer, answer.contains("<STAT>CREATED</STAT><VIFL>N</VIFL><user>"));
		assertTrue(answer, answer.contains("<userID>JDOE</userID><firstInitial>J</firstInitial>"));
	}

	@Test
	public void statusChangeLinesOfTheHistoryBecomeQualityEvents() throws Exception {
		// Only the first history line has histStatusChange "Y".
		String answer = TestServer.send("<DST><jobName>QualityStepPost</jobName><AWD><userID>JDOE</userID><case retrieve=\"Y\"><history>"
				+ "<line><commentRecordType>HL</commentRecordType><histStatusChange>Y</histStatusChange><data>to CREATED</data></line>"
				+ "<line><commentRecordType>MC</commentRecordType><histStatusChange>N</histStatusChange></line></history></case>"
				+ "<transaction retrieve=\"Y\"/></AWD></DST>");
		// The MC line, whose histStatusChange is "N", gives no event, so the case has exactly one
		// qualityEvent, made from the HL line's fields.
		assertTrue(answer, answer.contains("<case><qualityEvents><qualityEvent><commentRecordType>HL</commentRecordType>"
				+ "<histStatusChange>Y</histStatusChange><data>to CREATED</data></qualityEvent></qualityEvents></case>"));
		// The transaction has no history, yet it still gets an empty qualityEvent in its
		// qualityEvents.
		assertTrue(answer, answer.contains("<transaction><qualityEvents><qualityEvent/></qualityEvents></transaction>"));
	}

	@Test
	public void qualityEventsAreSentAndTheUpdateMarkRemoved() throws Exception {
		String answer = TestServer.send("<DST><jobName>QualityRecords</jobName><AWD><userID>JDOE</userID><case id=\"" + KEY
				+ "\" update=\"Y\"><qualityEvent><UNIT>TESTUNIT</UNIT></qualityEvent></case></AWD></DST>");
		// The answer's case start tag carries only the id, so update="Y" is removed once the
		// events are sent, and each event gets the case id as its key.
		assertTrue(answer, answer.contains("<case id=\"" + KEY + "\"><qualityEvent><UNIT>TESTUNIT</UNIT><key>" + KEY + "</key>"));
		assertTrue(answer, answer.contains("<code>0</code>"));
	}

	@Test
	public void aDeleteNeedsTheReviewTime() throws Exception {
		String answer = TestServer.send("<DST><jobName>QualityRecords</jobName><AWD><userID>JDOE</userID><case id=\"" + KEY
				+ "\" update=\"Y\"><qualityDelete><UNIT>TESTUNIT</UNIT></qualityDelete></case></AWD></DST>");
		// The qualityDelete has no review time, so the request is refused with
		// INVALIDDELETEREQUEST.
		assertTrue(answer, answer.contains("<code>INVALIDDELETEREQUEST</code>"));
	}

	@Test
	public void anUpdateWithoutEventsIsRefused() throws Exception {
		String answer = TestServer.send("<DST><jobName>QualityRecords</jobName><AWD><userID>JDOE</userID><case id=\"" + KEY
				+ "\" update=\"Y\"/></AWD></DST>");
		// update="Y" with no qualityEvent or qualityDelete child is refused with
		// INVALIDQUALITYREQUEST.
		assertTrue(answer, answer.contains("<code>INVALIDQUALITYREQUEST</code>"));
	}
}
