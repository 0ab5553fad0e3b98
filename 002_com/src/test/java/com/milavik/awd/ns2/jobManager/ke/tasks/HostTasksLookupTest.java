/*
 * Runs lookup, association and field value domain jobs over TCP against host views fed by
 * TestServer.viewData. The view records are built with the HostData helpers pad, obj and work, and
 * answers are read with ask and at. Each test writes its view data before asking, so an answer
 * reflects the last data written for that view.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import static com.milavik.awd.ns2.jobManager.ke.tasks.HostData.*;
import static org.junit.Assert.assertEquals;

import com.milavik.awd.TestServer;

import org.dom4j.Document;
import org.junit.BeforeClass;
import org.junit.Test;

/** Lookup jobs of ns.xml (AWDLookup, AWDLookupLOB, AWDGetKEAssoc, AWDGetFVD) over TCP. */
public class HostTasksLookupTest {
	/**
	 * Two criteria: an equality on UNIT and a POL% value on POLN. Together with lookupType W they
	 * make a complete lookup request.
	 */
	static final String CRITERIA = "<lookupCriteria><lookupField><name>UNIT</name><operand>=</operand><value>BA1</value>"
			+ "</lookupField><lookupField><name>POLN</name><operand>=</operand><value>POL%</value></lookupField>"
			+ "</lookupCriteria>";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void lookupsReturnTheFoundObjects() throws Exception {
		TestServer.viewData("ACBL0024", pad("Y", 201),
				obj(T1, 'T', work("BA1", "CLAIM", "NEW", "Q1", "N"), ' ', "", "POL1"),
				obj(T2, 'T', work("BA1", "CLAIM", "DONE", "Q2", "N"), ' ', "", "POL2"));
		// Both job names read the same ACBL0024 data and must give the same results.
		for (String job : new String[] { "AWDLookup", "AWDLookupLOB" }) {
			Document a = ask("<DST><jobName>" + job + "</jobName><AWD><userID>jdoe</userID><lookupType>W</lookupType>"
					+ CRITERIA + "</AWD></DST>");
			assertEquals("NEW", at(a, "//lookupResults/transaction[1]/STAT"));
			assertEquals("POL2", at(a, "//lookupResults/transaction[2]/fieldGroup/field[name='POLN']/value"));
		}
	}

	@Test
	public void aLookupNeedsATypeAndCriteria() throws Exception {
		// Without lookupType the job stops with FIELDREQ; with a type but no criteria it gives
		// NOCRITERIA.
		Document a = ask("<DST><jobName>AWDLookup</jobName><AWD><userID>jdoe</userID>" + CRITERIA + "</AWD></DST>");
		assertEquals("FIELDREQ", at(a, "/DST/error/code"));
		a = ask("<DST><jobName>AWDLookup</jobName><AWD><userID>jdoe</userID><lookupType>W</lookupType></AWD></DST>");
		assertEquals("NOCRITERIA", at(a, "/DST/error/code"));
	}

	@Test
	public void keAssociationNamesTheJobOfTheWork() throws Exception {
		// Each row holds padded values that are matched against the transaction's UNIT, WRKT, QUEU
		// and STAT, then a job name and, in the first row, a start task. A * queue matches a
		// transaction that has no QUEU.
		TestServer.viewData("DTMV0021", "Y",
				pad("BA1", 10) + pad("CLAIM", 10) + pad("*", 8) + pad("NEW", 10) + pad("ClaimJob", 15) + "ClaimStart",
				pad("BA1", 10) + pad("CLAIM", 10) + pad("Q1", 8) + pad("NEW", 10) + pad("QueueJob", 30),
				pad("BA1", 10) + pad("POLICY", 10) + pad("*", 8) + pad("*", 10) + pad("PolicyJob", 30));
		Document a = ask("<DST><jobName>AWDGetKEAssoc</jobName><AWD><userID>jdoe</userID><transaction keObject=\"Y\">"
				+ "<UNIT>BA1</UNIT><WRKT>CLAIM</WRKT><STAT>NEW</STAT></transaction></AWD></DST>");
		assertEquals("ClaimJob", at(a, "//transaction/KEJobName"));
		assertEquals("ClaimStart", at(a, "//transaction/KEStartTask"));
		// Giving QUEU Q1 picks the row with that queue rather than the * row.
		a = ask("<DST><jobName>AWDGetKEAssoc</jobName><AWD><userID>jdoe</userID><transaction keObject=\"Y\">"
				+ "<UNIT>BA1</UNIT><WRKT>CLAIM</WRKT><QUEU>Q1</QUEU><STAT>NEW</STAT></transaction></AWD></DST>");
		assertEquals("QueueJob", at(a, "//transaction/KEJobName"));
		a = ask("<DST><jobName>AWDGetKEAssoc</jobName><AWD><userID>jdoe</userID><transaction keObject=\"Y\">"
				+ "<UNIT>BA2</UNIT><WRKT>CLAIM</WRKT></transaction></AWD></DST>");
		// There is no row for unit BA2, so the transaction gets NOJOBASSC and the job return code
		// is 1.
		assertEquals("NOJOBASSC", at(a, "//transaction/error/code"));
		assertEquals("1", at(a, "/DST/jobReturn/code"));
		// a reload that fails is an error, and the table loaded before stays in use
		TestServer.viewData("DTMV0021", "RC=DTM0001 Table unavailable");
		a = ask("<DST><jobName>AWDGetKEAssoc</jobName><AWD><userID>jdoe</userID><forceReload>Y</forceReload>"
				+ "<transaction keObject=\"Y\"><UNIT>BA1</UNIT><WRKT>CLAIM</WRKT><STAT>NEW</STAT></transaction></AWD></DST>");
		// The forced reload hits the RC= data and returns code 2.
		assertEquals("2", at(a, "/DST/jobReturn/code"));
		a = ask("<DST><jobName>AWDGetKEAssoc</jobName><AWD><userID>jdoe</userID><transaction keObject=\"Y\">"
				+ "<UNIT>BA1</UNIT><WRKT>CLAIM</WRKT><STAT>NEW</STAT></transaction></AWD></DST>");
		// Without forceReload, the table loaded before answers again.
		assertEquals("ClaimJob", at(a, "//transaction/KEJobName"));
	}

	@Test
	public void fieldValueDomainListsTheValues() throws Exception {
		// The header record names the field STAT. Each value row puts the code in a 75-wide slot
		// followed by its expansion.
		TestServer.viewData("ACBL0067", "Y" + pad("STAT", 83), pad(pad("NEW", 75) + "New item", 225),
				pad(pad("DONE", 75) + "Completed", 225));
		Document a = ask("<DST><jobName>AWDGetFVD</jobName><AWD><userID>jdoe</userID>"
				+ "<fieldValueDomain dataName=\"STAT\" retrieve=\"Y\"/></AWD></DST>");
		assertEquals("New item", at(a, "//fieldValueDomain/value[1]/codeExpand"));
		assertEquals("DONE", at(a, "//fieldValueDomain/value[2]/dataValue"));
	}
}
