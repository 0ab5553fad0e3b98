/*
 * Runs the image jobs of the job engine against files placed on the share and on the AFT server
 * that ImageServerTest sets up. The setup reuses that class's temporary folders, AFT server and
 * two-page TIFF, and writes the documents each test reads. The host's ICBL0001 answer, set before
 * each job, tells the server where a document lives. The tests compare parts of the raw answer
 * text with the file contents, base64-encoded with AWDBase64 just as the server encodes them.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.TestServer;
import com.milavik.awd.util.AWDBase64;
import com.milavik.awd.util.ImageServerTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.aftserver.AftServerStandIn;

/** The image jobs of ns.xml, run over the JobServerIP with the host's data from the stand-in host. */
public class ImageTasksTest {
	/**
	 * Copied from ImageServerTest after its start, so both classes read and write the same
	 * folders.
	 */
	static File share, aftFiles;
	static AftServerStandIn aft;
	static byte[] twoPages;

	@BeforeClass
	public static void start() throws Exception {
		// Starts the server and the AFT server, which must happen before the fields below are
		// read: they are only set by this start.
		ImageServerTest.start();
		share = ImageServerTest.share;
		aftFiles = ImageServerTest.aftFiles;
		aft = ImageServerTest.aft;
		twoPages = ImageServerTest.twoPages;
		// Both share documents lie under F1/S1, the folder and subdirectory that onShare gives for
		// every document.
		put(share, "F1/S1/DOC000000001", twoPages);
		put(share, "F1/S1/DOC000000002", "Dear Sir,\nsee the policy.\n".getBytes());
		// The AFT server serves files from aftFiles, so this path is what the aft URL in
		// getSrcDocCSFetchesAFileOverAft names.
		put(aftFiles, "CS/F1/FILE00000001", twoPages);
	}

	@AfterClass
	public static void stop() {
		// Stops only the AFT server, through ImageServerTest.
		ImageServerTest.stop();
	}

	static void put(File root, String path, byte[] content) throws Exception {
		ImageServerTest.put(root, path, content);
	}

	/**
	 * Sets the location answer to drive D, folder F1, subdirectory S1, which resolves to
	 * share/F1/S1/docID.
	 */
	static void onShare(String docID) throws Exception {
		TestServer.viewData("ICBL0001", ImageServerTest.icbl0001(docID, "D", "F1", "S1", "", "", "", "", ""));
	}

	static String job(String name, String awd) throws Exception {
		// The request fixes the user ID inside AWD. The job must end with return code 0, or the
		// test fails with the whole answer as its message.
		String answer = TestServer.send("<DST><jobName>" + name + "</jobName><AWD><userID>JDOE</userID>" + awd + "</AWD></DST>");
		assertTrue(answer, answer.contains("<jobReturn><process>" + name + "</process><code>0</code>"));
		return answer;
	}

	static String base64(byte[] b) {
		return new AWDBase64().encode(b);
	}

	@Test
	public void getSourceDocPutsTheImageOrTheTextIntoTheSource() throws Exception {
		onShare("DOC000000001");
		String answer = job("AWDGetSourceDoc", "<source retrieveDoc=\"Y\"><key>DOC000000001</key><encoding>base64</encoding></source>");
		// A TIFF comes back as a base64 image element, with the encoding attribute taken from the
		// request.
		assertTrue(answer, answer.contains("<image encoding=\"base64\">" + base64(twoPages) + "</image>"));
		onShare("DOC000000002");
		answer = job("AWDGetSourceDoc", "<source retrieveDoc=\"Y\"><key>DOC000000002</key></source>");
		// A plain text document comes back as a text element with its content unchanged, newlines
		// included.
		assertTrue(answer, answer.contains("<text>Dear Sir,\nsee the policy.\n</text>"));
	}

	@Test
	public void getImagePathGivesTheDocumentsPath() throws Exception {
		onShare("DOC000000001");
		String answer = job("AWDGetImagePath", "<source retrieve=\"Y\"><key>DOC000000001</key></source>");
		// The path is the share folder joined with the folder, subdirectory and document ID from
		// the location answer.
		assertTrue(answer, answer.contains("<path>" + share.getPath() + "/F1/S1/DOC000000001</path>"));
	}

	@Test
	public void getImageTypeGivesFormatAndPages() throws Exception {
		onShare("DOC000000001");
		String answer = job("AWDGetImageType", "<key>DOC000000001</key>");
		// Two pages, because twoPages holds two TIFF pages.
		assertTrue(answer, answer.contains("<pages>2</pages><format>Image</format>"));
	}

	@Test
	public void getSrcDocCSFetchesAFileOverAft() throws Exception {
		// The URL carries the AFT server's port and the same relative path under which
		// FILE00000001 was written to aftFiles.
		String url = "aft://127.0.0.1:" + aft.getPort() + "/CS/F1/FILE00000001";
		String answer = job("AWDGetSrcDoc_CS", "<password>secret</password><encoding>base64</encoding><source><file retrieve=\"Y\"><URL>"
				+ url + "</URL></file></source>");
		assertTrue(answer, answer.contains("<image>" + base64(twoPages) + "</image><pages>2</pages>"));
	}

	/** NSBuildCrtSrcCS builds the source, AWDCreateSrc_CS stores its file over AFT and creates it */
	@Test
	public void createSrcCSStoresTheFileAndCreatesTheSource() throws Exception {
		// The first ICBL0014 line is 6 blanks, a 25-column host and a 6-column port. The second is
		// a 3-column "1", a 14-column file ID and a 200-column path. The server stores the
		// uploaded file at that path on the AFT server.
		TestServer.viewData("ICBL0014", String.format("%6s%-25s%-6s", "", "127.0.0.1", aft.getPort()),
				String.format("%-3s%-14s%-200s", "1", "FILE00000002", "CS/F2/FILE00000002"));
		// 6 blanks, then the 14-column collection ID that the answer must report.
		TestServer.viewData("ICBL0015", String.format("%6s%-14s", "", "COLL00000002"));
		// The user ID and password sit directly under DST here, not inside an AWD element.
		String answer = TestServer.send("<DST><jobName>AWDCreateSrc_CS</jobName><userID>JDOE</userID><password>secret</password>"
				+ "<dataFile>" + base64(twoPages) + "</dataFile><UNIT>CLAIMS</UNIT><OBJT>LETTER</OBJT></DST>");
		assertTrue(answer, answer.contains("<collection id=\"COLL00000002\"><collectionVersion><file id=\"FILE00000002\">"));
		assertTrue(answer, answer.contains("<OBJI>COLL00000002</OBJI>"));
		assertTrue(answer, answer.contains("<jobReturn><process>AWDCreateSrc_CS</process><code>0</code>"));
		// The uploaded bytes must arrive unchanged at the path that ICBL0014 named.
		assertArrayEquals(twoPages, Files.readAllBytes(new File(aftFiles, "CS/F2/FILE00000002").toPath()));
	}

	/** the collection is asked from a Collection Services server (an XMLHost), which ns.xml does not name */
	@Test
	public void getCollCSNeedsACollectionServicesHost() throws Exception {
		String answer = TestServer.send("<DST><jobName>AWDGetColl_CS</jobName><AWD><userID>JDOE</userID><password>secret</password>"
				+ "<source retrieveCollection=\"Y\"><fileName>COLL00000002</fileName></source></AWD></DST>");
		// No XML host is set up for Collection Services, so the job fails with INVALIDXMLHOST.
		assertTrue(answer, answer.contains("<code>INVALIDXMLHOST</code>"));
	}
}
