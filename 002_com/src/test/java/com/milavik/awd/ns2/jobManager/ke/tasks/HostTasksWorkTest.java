/*
 * Runs work item jobs over TCP and checks how host view records become the XML answer; two format
 * helpers are called directly. Records are written per test with TestServer.viewData and the
 * HostData builders, so each test writes the views its job reads before asking. ask sends a
 * request and at reads one XPath value, null when nothing matches. A null from at shows that a
 * flag attribute such as create, update or lock was removed after success, and a value shows it
 * was kept on failure.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import static com.milavik.awd.ns2.jobManager.ke.tasks.HostData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.milavik.awd.TestServer;
import com.milavik.awd.util.format;

import java.io.File;

import org.dom4j.Document;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Work item jobs of ns.xml over TCP. Index field 1 is the policy number POLN in the stand-in's
 * data dictionary, read through the default user of the host in ns.xml.
 */
public class HostTasksWorkTest {
	/**
	 * Opening of a transaction element whose id is T2 followed by T01; each test closes it with
	 * attributes or children.
	 */
	static final String TX = "<transaction id=\"" + T2 + "T01\"";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void getWorkNestsTheObjectsByRelation() throws Exception {
		// Three records with distinct relation characters. The answer nests the source inside the
		// transaction and the transaction inside the folder.
		TestServer.viewData("ACBL0003", pad("Y", 117),
				obj(T1, 'F', folder("BA1", "FT1"), '1', "", ""),
				obj(T2, 'T', work("BA1", "CLAIM", "NEW", "Q1", "N"), '2', "", "POL123"),
				obj(T3, 'O', source("BA1", "MAIL", "DOC1"), '3', "", ""));
		Document a = ask("<DST><jobName>AWDGetWork</jobName><AWD><userID>jdoe</userID></AWD></DST>");
		assertEquals("FT1", at(a, "//AWD/folder/FOLD"));
		assertEquals("CLAIM", at(a, "//AWD/folder/transaction/WRKT"));
		assertEquals("POL123", at(a, "//AWD/folder/transaction/fieldGroup/field[name='POLN']/value"));
		assertEquals("MAIL", at(a, "//AWD/folder/transaction/source/OBJT"));
	}

	@Test
	public void getWorkItemReadsEachMarkedItem() throws Exception {
		// One work record followed by two LOB records. POLN comes from the work record's index
		// field and ADDR from a LOB record.
		TestServer.viewData("ACBL0018", obj(T2, 'T', work("BA1", "CLAIM", "NEW", "Q1", "N"), ' ', "", "POL9"),
				lob("AMNT", "000012345"), lob("ADDR", "1 MAIN ST"));
		// Both the transaction and the case carry retrieve=Y, so each is read.
		Document a = ask("<DST><jobName>AWDGetWorkItem</jobName><AWD><userID>jdoe</userID>" + TX + " retrieve=\"Y\"/>"
				+ "<case retrieve=\"Y\" id=\"" + T3 + "C01\"/></AWD></DST>");
		assertEquals("NEW", at(a, "//transaction/STAT"));
		assertEquals("1 MAIN ST", at(a, "//transaction/fieldGroup/field[name='ADDR']/value"));
		assertEquals("POL9", at(a, "//transaction/fieldGroup/field[name='POLN']/value"));
		assertEquals("CLAIM", at(a, "//case/WRKT"));
	}

	@Test
	public void getWorkByQueueReadsTheQueue() throws Exception {
		// A case and a transaction in queue Q1; the answer nests the transaction under the case.
		TestServer.viewData("ACBL0394", pad("Y", 117),
				obj(T1, 'C', work("BA1", "CASE", "NEW", "Q1", "N"), '1', "", ""),
				obj(T2, 'T', work("BA1", "CLAIM", "NEW", "Q1", "N"), '2', "", "POL5"));
		Document a = ask("<DST><jobName>AWDGetWorkByQ</jobName><AWD><userID>jdoe</userID><QUEU>Q1</QUEU></AWD></DST>");
		assertEquals("CASE", at(a, "//AWD/case/WRKT"));
		assertEquals("POL5", at(a, "//AWD/case/transaction/fieldGroup/field[name='POLN']/value"));
	}

	@Test
	public void createWorkKeepsTheFieldsTheHostDidNotReturn() throws Exception {
		// The host's record has AMNT but no ADDR. The answer merges the host fields with the ADDR
		// from the request and takes the host's id.
		TestServer.viewData("ACBL0059", obj(T2, 'T', work("BA1", "CLAIM", "NEW", "Q1", "N"), ' ', "", "POL9"),
				lob("AMNT", "000012345"));
		Document a = ask("<DST><jobName>AWDCreateWork</jobName><AWD><userID>jdoe</userID><transaction create=\"Y\">"
				+ "<UNIT>BA1</UNIT><WRKT>CLAIM</WRKT><STAT>NEW</STAT><fieldGroup><field><name>POLN</name><value>POL9</value>"
				+ "</field><field><name>ADDR</name><value>1 Main</value></field></fieldGroup></transaction></AWD></DST>");
		assertEquals(T2 + "T01", at(a, "//transaction/@id"));
		assertEquals("000012345", at(a, "//transaction/fieldGroup/field[name='AMNT']/value"));
		assertEquals("1 Main", at(a, "//transaction/fieldGroup/field[name='ADDR']/value"));
		assertNull(at(a, "//transaction/@create"));
	}

	@Test
	public void createWorkRequiresAStatus() throws Exception {
		// A STAT of one blank counts as missing.
		Document a = ask("<DST><jobName>AWDCreateWork</jobName><AWD><userID>jdoe</userID><transaction create=\"Y\">"
				+ "<UNIT>BA1</UNIT><WRKT>CLAIM</WRKT><STAT> </STAT></transaction></AWD></DST>");
		assertEquals("The STAT field is required.", at(a, "/DST/error/text"));
	}

	@Test
	public void updateWorkNeedsTheLockOfTheUser() throws Exception {
		TestServer.viewData("ACBL0018", obj(T2, 'T', work("BA1", "CLAIM", "NEW", "Q1", "N"), ' ', "JDOE", ""));
		TestServer.viewData("ACBL0059", obj(T2, 'T', work("BA1", "CLAIM", "DONE", "Q2", "N"), ' ', "JDOE", ""));
		// Both users send the same update, but the view data marks the item as locked by JDOE. The
		// other user gets OBJECTLOCKED and keeps the update flag.
		String update = TX + " update=\"Y\"><STAT>DONE</STAT></transaction></AWD></DST>";
		Document a = ask("<DST><jobName>AWDUpdateWork</jobName><AWD><userID>jdoe</userID>" + update);
		assertEquals("Q2", at(a, "//transaction/QUEU"));
		assertNull(at(a, "//transaction/@update"));
		a = ask("<DST><jobName>AWDUpdateWork</jobName><AWD><userID>other</userID>" + update);
		assertEquals("OBJECTLOCKED", at(a, "//transaction/error/code"));
		assertEquals("Y", at(a, "//transaction/@update"));
	}

	@Test
	public void lockThenUnlock() throws Exception {
		TestServer.viewData("ACBL0018", obj(T2, 'T', work("BA1", "CLAIM", "NEW", "Q1", "N"), ' ', "JDOE", ""));
		TestServer.viewData("ACBL0014", obj(T1, 'F', folder("BA1", "FT1"), ' ', "JDOE", ""));
		String folder = "<folder id=\"" + T1 + "F01\"";
		Document a = ask("<DST><jobName>AWDLock</jobName><AWD><userID>jdoe</userID>" + TX + " lock=\"Y\"/>" + folder
				+ " lock=\"Y\"/></AWD></DST>");
		assertEquals("JDOE", at(a, "//transaction/LOCK"));
		assertEquals("JDOE", at(a, "//folder/LOCK"));
		assertNull(at(a, "//folder/@lock"));
		// Empty ACBL0008 data answers the unlock. Afterwards the transaction's LOCK is empty and
		// the unlock flag is gone.
		TestServer.viewData("ACBL0008", "");
		a = ask("<DST><jobName>AWDUnlock</jobName><AWD><userID>jdoe</userID>" + TX + " unlock=\"Y\"><LOCK>JDOE</LOCK>"
				+ "</transaction>" + folder + " unlock=\"Y\"><LOCK>JDOE</LOCK></folder></AWD></DST>");
		assertEquals("", at(a, "//transaction/LOCK"));
		assertNull(at(a, "//folder/@unlock"));
	}

	@Test
	public void aLockOfAnotherUserIsTheErrorOfTheItem() throws Exception {
		// A host return code on the lock read becomes the item's OBJECTNOTLOCKED error, not a job
		// error, and the lock flag stays.
		TestServer.viewData("ACBL0018", "RC=SYS0091 Locked by OTHER");
		Document a = ask("<DST><jobName>AWDLock</jobName><AWD><userID>jdoe</userID>" + TX + " lock=\"Y\"/></AWD></DST>");
		assertEquals("OBJECTNOTLOCKED", at(a, "//transaction/error/code"));
		assertEquals("Y", at(a, "//transaction/@lock"));
	}

	@Test
	public void suspendRetrieveReadsTheSuspension() throws Exception {
		TestServer.viewData("ACBL0018", obj(T2, 'T', work("BA1", "CLAIM", "NEW", "Q1", "Y"), ' ', "JDOE", ""));
		// The item's id followed by fixed-width fields. The answer takes SUSC from WAITDOC and
		// activationDateTime from the T3 value near the end.
		TestServer.viewData("ACBL0010", T2 + "T01" + T1 + pad("WAITDOC", 10) + pad("JDOE", 8) + pad("", 34) + T3
				+ "REVIEW");
		// The case asks to activate and suspend at once and gets INCOMPATIBLEATTRIBUTES.
		Document a = ask("<DST><jobName>AWDSuspend</jobName><AWD><userID>jdoe</userID>" + TX + " retrieve=\"Y\"/>"
				+ "<case id=\"" + T3 + "C01\" activate=\"Y\" suspend=\"Y\"/></AWD></DST>");
		assertEquals("WAITDOC", at(a, "//transaction/SUSC"));
		assertEquals(T3, at(a, "//transaction/activationDateTime"));
		assertEquals("INCOMPATIBLEATTRIBUTES", at(a, "//case/error/code"));
	}

	@Test
	public void setFlagsMarksEveryObject() throws Exception {
		// ns.xml gives the task /attributeName=retrieve /attributeValue=Y
		Document a = ask("<DST><jobName>AWDSetFlags</jobName><AWD>" + TX + "/><folder/></AWD></DST>");
		assertEquals("Y", at(a, "//transaction/@retrieve"));
		assertEquals("Y", at(a, "//folder/@retrieve"));
	}

	@Test
	public void commentsAreAddedAndHistoryIsRead() throws Exception {
		// Empty ACBL0022 data is enough for the add, after which the create flag is gone.
		TestServer.viewData("ACBL0022", "");
		Document a = ask("<DST><jobName>AWDAddComments</jobName><AWD><userID>jdoe</userID>" + TX + "><history>"
				+ "<manualComment create=\"Y\"><text>First</text></manualComment></history></transaction></AWD></DST>");
		assertNull(at(a, "//manualComment/@create"));
		// Header and line bodies in fixed widths; each follows the type, id and sequence prefix of
		// its record.
		String header = pad("2024-01-01 10:00:00", 20) + pad("JDOE", 9) + pad("John Doe", 29) + pad("WS1", 9) + "Comment";
		String line = pad("BA1", 11) + pad("CLAIM", 11) + pad("NEW", 11) + pad("Q1", 9) + "000 1 WS1      N N";
		// records are 110 wide: type, time, sequence, status change, 78 of data
		TestServer.viewData("ACBL0002", pad("Y", 59), "MH" + T1 + "001 " + header, "MC" + T1 + "002 line one",
				"MC" + T1 + "003 line two", "BH" + T2 + "001 " + header, "HL" + T2 + "002 " + line,
				pad("EH" + T3 + "003 2024-01-01 11:00:00", 110));
		// The assertions read userName from the MH header, text from the MC lines, WRKT from the
		// HL line and endTime from the EH record.
		a = ask("<DST><jobName>AWDGetHistory</jobName><AWD><userID>jdoe</userID>" + TX + "><history retrieve=\"Y\"/>"
				+ "</transaction></AWD></DST>");
		assertEquals("John Doe", at(a, "//history/manualComment/userName"));
		// Only the first 8 characters are compared, so whatever follows line one in the text
		// doesn't matter.
		assertEquals("line one", at(a, "//history/manualComment/text").substring(0, 8));
		assertEquals("CLAIM", at(a, "//history/line/WRKT"));
		assertEquals("2024-01-01 11:00:00", at(a, "//history/line/endTime"));
	}

	/** a timestamp typed with a two-digit year, as the history view's CRDA takes it, keeps its century */
	@Test
	public void aTwoDigitYearTakesItsCentury() {
		// Dates with the year at either end are read: 01 becomes 2001 and 99 becomes 1999, and
		// both are written with microseconds.
		assertEquals("2001-01-01-00.00.00.000000", format.awdDate("1/1/01"));
		assertEquals("1999-12-31-00.00.00.000000", format.awdDate("99/12/31"));
	}

	/** an amount past the int range, as a work item's AMTV takes it, keeps its value */
	@Test
	public void aLargeAmountKeepsItsValue() {
		// 3000000000 is above Integer.MAX_VALUE (2147483647). The result is 17 digits: the whole
		// part zero-padded to 13, then the fraction .125 as 1250.
		assertEquals("00030000000001250", format.formatAMTV("3000000000.125"));
		assertEquals("00030000000000000", format.formatAMTV("3000000000"));
	}

	/**
	 * The 30 s timeout makes a hang fail the test. A missing data file must give an empty history
	 * with code 0.
	 */
	@Test(timeout = 30000)
	public void historyWithoutHostDataIsEmpty() throws Exception {
		new File(TestServer.data, "ACBL0002.txt").delete();
		Document a = ask("<DST><jobName>AWDGetHistory</jobName><AWD><userID>jdoe</userID>" + TX + "><history retrieve=\"Y\"/>"
				+ "</transaction></AWD></DST>");
		assertEquals("0", at(a, "/DST/jobReturn/code"));
		assertNull(at(a, "//history/*"));
	}

	@Test
	public void relateThenFindTheFamily() throws Exception {
		TestServer.viewData("ACBL0052", "");
		// The transaction is related into the folder, and the relate flag is gone on success.
		Document a = ask("<DST><jobName>AWDRelationship</jobName><AWD><userID>jdoe</userID><folder id=\"" + T1 + "F01\">"
				+ TX + " relate=\"Y\"/></folder></AWD></DST>");
		assertNull(at(a, "//transaction/@relate"));
		TestServer.viewData("ACBL0023", pad("Y", 117),
				obj(T1, 'F', folder("BA1", "FT1"), '1', "", ""),
				obj(T3, 'O', source("BA1", "MAIL", "DOC1"), '2', "", ""));
		a = ask("<DST><jobName>AWDFindFamily</jobName><AWD><userID>jdoe</userID>" + TX + " expand=\"Y\"/></AWD></DST>");
		assertEquals("FT1", at(a, "//transaction/folder/FOLD"));
		assertEquals("MAIL", at(a, "//transaction/source/OBJT"));
	}

	@Test
	public void aHostReturnCodeEndsGetWork() throws Exception {
		// The host return code becomes the job's error code, and the request's userID stays in the
		// answer.
		TestServer.viewData("ACBL0003", "RC=0000123 No work available");
		Document a = ask("<DST><jobName>AWDGetWork</jobName><AWD><userID>jdoe</userID></AWD></DST>");
		assertEquals("0000123", at(a, "/DST/error/code"));
		assertNotNull(at(a, "/DST/AWD/userID"));
	}
}
