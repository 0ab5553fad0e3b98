/*
 * Drives the Thin Client web application over HTTP the way a browser would: each test logs on with
 * its own Web session, posts forms to tcMain or another page, and checks the HTML that comes back.
 * The host's answers are set per view name with TestServer.viewData, built from fixed-width
 * records by work() and pad(). start() sets the data every test relies on, and a test that changes
 * shared view data restores it in a finally block, since all tests use the same server.
 */
package com.milavik.awd.ThinClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.TestServer;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Thin Client's jobs as a browser runs them: form posts to the dispatcher servlet in Jetty, the
 * page objects run the tc* jobs on the NetServer (from ns.xml), which asks the stand-in AWD host.
 */
public class ThinClientTest {

	/**
	 * Key the pages show for the first item of workList(): its creation stamp, type T and 01.
	 */
	static final String KEY = "2024-01-15-10.30.00.000000T01";

	@BeforeClass
	public static void start() throws Exception {
		// Starts TestServer and Jetty once for all tests.
		Web.start();
		workList();
		// ACBL0024 answers with the single COMPLETE item that lookUpWorkWithCriteria expects;
		// ACBL0002 answers with the two history lines the history pages are expected to show.
		TestServer.viewData("ACBL0024", "Y" + pad("", 200), work("2024-01-17-08.00.00.000000", 'T', "", "COMPLETE"));
		TestServer.viewData("ACBL0002", "Y" + pad("", 58),
				"MH2024-01-15-10.30.00.000000001 " + pad("2024-01-15 10:30:00 JDOE     John Doe", 78),
				"MC2024-01-15-10.30.00.000000002 " + pad("Please review this claim.", 78));
	}

	/** the work that ACBL0003 (get work) answers: two items */
	static void workList() throws Exception {
		// Two unlocked items, CREATED and PENDING; leavingTheWorkListRunsTheUnlockJob calls this
		// again to put the list back.
		TestServer.viewData("ACBL0003", "Y" + pad("", 116), work("2024-01-15-10.30.00.000000", 'T', "", "CREATED"),
				work("2024-01-16-09.00.00.000000", 'T', "", "PENDING"));
	}

	/** a work object record (views ACBL0003, 0018, 0024): key, business area, work type, status, queue, lock */
	static String work(String crda, char type, String lock, String status) {
		// The object part holds 10 + 10 + 10 + 8 characters of business area, work type, status
		// and queue, then a fixed 26-character tail, 64 in all, padded to 93.
		String obj = pad("TESTUNIT", 10) + pad("NEWBUS", 10) + pad(status, 10) + pad("GENERAL", 8) + "050000NND00000000000012500";
		// The record is 6 + 26 + 26 (creation stamp) + 1 (type) + 4 + 93 + 4 + 8 (lock) + 374 =
		// 542 characters; pad() never cuts, so a crda or lock longer than its width would shift
		// every later field.
		return "N N   " + pad("", 26) + crda + type + "0101" + pad(obj, 93) + "YYYY" + pad(lock, 8) + pad("", 374);
	}

	static String pad(String s, int n) {
		// Appends spaces up to n, and a longer string comes back unchanged; pad("TESTUNIT", 10)
		// gives TESTUNIT plus two spaces.
		StringBuilder b = new StringBuilder(s);
		while (b.length() < n)
			b.append(' ');
		return b.toString();
	}

	@Test
	public void logonShowsTheMenu() throws Exception {
		// A new Web has an empty cookie jar, so each test starts its own session.
		String page = new Web().logon();
		assertTrue(page, page.contains("<title>Thin Client - Menu</title>"));
		assertTrue(page, page.contains("Welcome, TEST JDOE (JDOE)."));
	}

	@Test
	public void theMenuIsAScreen() throws Exception {
		Web web = new Web();
		web.logon();
		// scr asks for a screen and job for a job; here the menu screen is requested again after
		// logon.
		String page = web.post("tcMain", "scr", "tcMenu");
		assertTrue(page, page.contains("<title>Thin Client - Menu</title>"));
		assertTrue(page, page.contains("(JDOE)."));
	}

	@Test
	public void getWorkListsTheWork() throws Exception {
		Web web = new Web();
		web.logon();
		String page = web.post("tcMain", "job", "tcGetWork");
		assertTrue(page, page.contains("<tr><td>" + KEY + "</td><td>TESTUNIT</td><td>NEWBUS</td><td>CREATED</td><td>GENERAL</td>"));
		assertTrue(page, page.contains("<td>2024-01-16-09.00.00.000000T01</td><td>TESTUNIT</td><td>NEWBUS</td><td>PENDING</td>"));
	}

	@Test
	public void lookUpWorkWithCriteria() throws Exception {
		Web web = new Web();
		web.logon();
		String page = web.post("tcMain", "scr", "tcLookup");
		// The status select lists an empty option and then the three statuses, in this order.
		assertTrue(page, page.contains("<select name=DATA_EQ_status>\n<option>\n<option>CREATED\n<option>PENDING\n<option>COMPLETE\n</select>"));
		page = web.post("tcMain", "job", "tcLookup", "DATA_lookupType", "W", "DATA_EQ_status", "COMPLETE", "DATA_EQ_businessArea", "");
		assertTrue(page, page.contains("<tr><td>2024-01-17-08.00.00.000000T01</td><td>TESTUNIT</td><td>NEWBUS</td><td>COMPLETE</td>"));
	}

	@Test
	public void viewAWorkItemAndItsHistory() throws Exception {
		Web web = new Web();
		web.logon();
		// Two 82-character field records for the details page, which is expected to show them as
		// Policy Number P0001 and Amount 000012345.
		TestServer.viewData("ACBL0021", "", pad("001POLNP0001", 82), pad("001AMNT000012345", 82));
		String page = web.post("tcMain", "job", "tcViewDetails", "DATA_key", KEY);
		assertTrue(page, page.contains("<h2>Work item " + KEY + "</h2>"));
		assertTrue(page, page.contains("<tr><td>Created</td><td>2024-01-15-10.30.00.000000</td></tr>"));
		assertTrue(page, page.contains("<tr><td>Policy Number</td><td>P0001</td></tr>"));
		assertTrue(page, page.contains("<tr><td>Amount</td><td>000012345</td></tr>"));
		// The history page shows the ACBL0002 lines set in start().
		page = web.post("tcMain", "job", "tcGetHistory", "DATA_key", KEY);
		assertTrue(page, page.contains("<tr><td>2024-01-15 10:30:00</td><td>JDOE</td><td>John Doe</td><td>Please review this claim."));
	}

	@Test
	public void lockAndUnlockAWorkItem() throws Exception {
		Web web = new Web();
		web.logon();
		// ACBL0018 now answers with the item locked by JDOE.
		TestServer.viewData("ACBL0018", work("2024-01-15-10.30.00.000000", 'T', "JDOE", "CREATED"));
		String page = web.post("tcMain", "job", "tcLock", "DATA_key", KEY);
		assertTrue(page, page.contains("<tr><td>Locked by</td><td>JDOE</td></tr>"));
		assertTrue(page, page.contains("value=\"Unlock\""));
		// DATA_LOCK passes the current lock holder along with the unlock.
		page = web.post("tcMain", "job", "tcUnlock", "DATA_key", KEY, "DATA_LOCK", "JDOE");
		assertTrue(page, page.contains("<tr><td>Locked by</td><td></td></tr>"));
		assertTrue(page, page.contains("value=\"Lock\""));
	}

	@Test
	public void leavingTheWorkListRunsTheUnlockJob() throws Exception {
		// Replaces the work list with one item locked by JDOE and makes ACBL0008 answer with a
		// refusal.
		TestServer.viewData("ACBL0003", "Y" + pad("", 116), work("2024-01-15-10.30.00.000000", 'T', "JDOE", "CREATED"));
		TestServer.viewData("ACBL0008", "RC=0000123 Unlock refused by the host");
		try {
			Web web = new Web();
			web.logon();
			web.post("tcMain", "job", "tcGetWork");
			// Leaving for the menu with unlock=GETWORK is expected to run the unlock job, whose
			// refusal text then appears on the menu page.
			String page = web.post("tcMain", "scr", "tcMenu", "unlock", "GETWORK");
			assertTrue(page, page.contains("Unlock refused by the host"));
		} finally {
			// Removes the ACBL0008 answer file and restores the two-item list, so later tests see
			// the shared data as start() set it.
			new File(TestServer.data, "ACBL0008.txt").delete();
			workList();
		}
	}

	@Test
	public void addAComment() throws Exception {
		Web web = new Web();
		web.logon();
		// Adding a comment is expected to end on the history page, which still shows the ACBL0002
		// line.
		String page = web.post("tcMain", "job", "tcAddComment", "DATA_key", KEY, "DATA_text", "Looks fine");
		assertTrue(page, page.contains("<title>Thin Client - History</title>"));
		assertTrue(page, page.contains("Please review this claim."));
	}

	@Test
	public void uploadASourceFileAndViewTheImage() throws Exception {
		File share = new File("share"); // ns.xml: the host's imageServer reads and writes every document under ./share
		// After six zeros, the ICBL0013 record holds the document name, a flag, folder FOLDER1,
		// subfolder SUB1 and the share path in widths of 12, 1, 8, 12 and 218; the upload is
		// expected under share/FOLDER1/SUB1/DOC0001.
		TestServer.viewData("ICBL0013", "000000" + pad("DOC0001", 12) + "D" + pad("FOLDER1", 8) + pad("SUB1", 12) + pad(share.getPath(), 218));
		// Same 542-character layout as work(), with type O, DOC0001 placed 57 characters into the
		// 93-character object part, and the lock field left blank.
		String source = "N N   " + pad("", 26) + "2024-01-18-11.00.00.000000O0101"
				+ pad(pad("", 57) + "DOC0001", 93) + "YYYY" + pad("", 382);
		TestServer.viewData("ACBL0012", source);
		TestServer.viewData("ACBL0011", source);
		TestServer.viewData("ICBL0001", "000000" + pad("DOC0001", 12) + "D" + pad("FOLDER1", 8) + pad("SUB1", 12) + pad("", 21)
				+ pad("JPEG", 8) + "001" + pad("", 95) + pad(share.getPath(), 218));
		Web web = new Web();
		web.logon();
		// ISO-8859-1 turns each byte into one character, so the string comparisons below check
		// these eight bytes exactly.
		byte[] image = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4 };
		String page = web.upload("tcUploadSource", "fileData", "letter.jpg", image, "job", "tcCreateSource", "DATA_UNIT", "TESTUNIT",
				"DATA_OBJT", "LETTER", "DATA_SourceFlag", "upload");
		assertTrue(page, page.contains("<tr><td>Source</td><td>2024-01-18-11.00.00.000000O01</td></tr>"));
		assertTrue(page, page.contains("<tr><td>File</td><td>DOC0001</td></tr>"));
		assertEquals(new String(image, "ISO-8859-1"), new String(Files.readAllBytes(new File(share, "FOLDER1/SUB1/DOC0001").toPath()), "ISO-8859-1"));
		// Fetched back by GET with format original, and the body is compared with the uploaded
		// bytes.
		HttpResponse<byte[]> got = web.get("tcGetImage?DATA_key=2024-01-18-11.00.00.000000O01&DATA_format=original");
		assertEquals("image/jpeg", got.headers().firstValue("Content-Type").orElse(""));
		assertEquals(new String(image, "ISO-8859-1"), new String(got.body(), "ISO-8859-1"));
	}

	@Test
	public void logoffShowsTheLoggedOffScreen() throws Exception {
		Web web = new Web();
		web.logon();
		String page = web.post("tcMain", "job", "tcLogoff");
		assertTrue(page, page.contains("<p>JDOE has logged off.</p>"));
	}

	@Test
	public void aBlankPasswordShowsTheError() throws Exception {
		// Posted without logging on first.
		String page = new Web().post("tcMain", "job", "tcLogon", "userID", "jdoe", "DATA_password", "");
		assertTrue(page, page.contains("<title>Thin Client - Error</title>"));
		assertTrue(page, page.contains("Error <b>FIELDREQ</b>"));
		assertTrue(page, page.contains("The password field is required."));
	}

	@Test
	public void aPostWithoutScreenOrJobShowsTheError() throws Exception {
		// The form has neither scr nor job.
		String page = new Web().post("tcMain", "DATA_x", "1");
		assertTrue(page, page.contains("Error <b>MISSINGPARAM</b>"));
		assertTrue(page, page.contains("A screen ( scr=xxx ) or job ( job=xxx ) parameter was missing in the URL."));
	}
}
