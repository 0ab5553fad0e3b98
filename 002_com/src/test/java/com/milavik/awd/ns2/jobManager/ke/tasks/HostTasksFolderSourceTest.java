package com.milavik.awd.ns2.jobManager.ke.tasks;

import static com.milavik.awd.ns2.jobManager.ke.tasks.HostData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milavik.awd.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.dom4j.Document;
import org.junit.BeforeClass;
import org.junit.Test;

/** Folder and source jobs of ns.xml over TCP. */
public class HostTasksFolderSourceTest {
	/**
	 * Request openings for the folder keyed by T1 and the source keyed by T3, left unclosed so
	 * that each test can add its own attributes.
	 */
	static final String FOLDER = "<folder id=\"" + T1 + "F01\"";
	static final String SOURCE = "<source id=\"" + T3 + "O01\"";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void createFolderKeepsTheFieldsTheHostDidNotReturn() throws Exception {
		// The host's folder record carries index POL9 and a LOB field AMNT; the answer must add
		// POLN from the index and still keep ADDR, which only the request had.
		TestServer.viewData("ACBL0016", obj(T1, 'F', folder("BA1", "FT1"), ' ', "", "POL9"), lob("AMNT", "000012345"));
		Document a = ask("<DST><jobName>AWDCreateFolder</jobName><AWD><userID>jdoe</userID><folder create=\"Y\">"
				+ "<UNIT>BA1</UNIT><FOLD>FT1</FOLD><fieldGroup><field><name>ADDR</name><value>1 Main</value></field>"
				+ "</fieldGroup></folder></AWD></DST>");
		assertEquals(T1 + "F01", at(a, "//folder/@id"));
		assertEquals("POL9", at(a, "//folder/fieldGroup/field[name='POLN']/value"));
		assertEquals("1 Main", at(a, "//folder/fieldGroup/field[name='ADDR']/value"));
	}

	@Test
	public void createFolderRequiresAFolderType() throws Exception {
		Document a = ask("<DST><jobName>AWDCreateFolder</jobName><AWD><userID>jdoe</userID><folder create=\"Y\">"
				+ "<UNIT>BA1</UNIT></folder></AWD></DST>");
		// Without FOLD, the FIELDREQ code sits in the top-level error of DST rather than inside
		// the folder.
		assertEquals("FIELDREQ", at(a, "/DST/error/code"));
	}

	@Test
	public void getAndUpdateFolders() throws Exception {
		TestServer.viewData("ACBL0014", obj(T1, 'F', folder("BA1", "FT1"), ' ', "JDOE", "POL9"));
		// Only one record is written, yet the answer holds both folders, and the second one, keyed
		// by T2, shows the lock JDOE.
		Document a = ask("<DST><jobName>AWDGetFolder</jobName><AWD><userID>jdoe</userID>" + FOLDER + " retrieve=\"Y\"/>"
				+ "<folder retrieve=\"Y\" id=\"" + T2 + "F01\"/></AWD></DST>");
		assertEquals("FT1", at(a, "//folder[1]/FOLD"));
		assertEquals("JDOE", at(a, "//folder[2]/LOCK"));
		// ACBL0016 now returns folder type FT2 as the data the update view answers with.
		TestServer.viewData("ACBL0016", obj(T1, 'F', folder("BA1", "FT2"), ' ', "JDOE", "POL9"));
		a = ask("<DST><jobName>AWDUpdateFolder</jobName><AWD><userID>jdoe</userID>" + FOLDER + " update=\"Y\">"
				+ "<FOLD>FT2</FOLD></folder></AWD></DST>");
		assertEquals("U", at(a, "//folder/action"));
		assertEquals("POL9", at(a, "//folder/fieldGroup/field[name='POLN']/value"));
		assertNull(at(a, "//folder/@update"));
	}

	@Test
	public void getSourceItemsWithTheirFields() throws Exception {
		TestServer.viewData("ACBL0011", obj(T3, 'O', source("BA1", "MAIL", "DOC1"), ' ', "", "POL7"));
		// This file starts with an empty fixed line, then one field record per line: sequence 001,
		// a four-letter name, then the value, with AMNT's value padded to 75 as lob pads it.
		TestServer.viewData("ACBL0021", "", "001AMNT" + pad("000000500", 75), "001ADDR1 Main");
		Document a = ask("<DST><jobName>AWDGetSrcItem</jobName><AWD><userID>jdoe</userID>" + SOURCE
				+ " retrieve=\"Y\"/><source retrieve=\"Y\"/></AWD></DST>");
		assertEquals("DOC1", at(a, "//source[1]/OBJI"));
		assertEquals("1 Main", at(a, "//source[1]/fieldGroup/field[name='ADDR']/value"));
		assertEquals("POL7", at(a, "//source[1]/fieldGroup/field[name='POLN']/value"));
		// The second source has no id, so it alone gets NOKEY while the first is still answered.
		assertEquals("NOKEY", at(a, "//source[2]/error/code"));
	}

	@Test
	public void updateSourceKeepsTheFieldsTheHostDidNotReturn() throws Exception {
		TestServer.viewData("ACBL0011", obj(T3, 'O', source("BA1", "MAIL", "DOC1"), ' ', "JDOE", ""));
		// ACBL0012 answers with OBJT CHECK and AMNT but not ADDR, so the answer must carry ADDR
		// over from the request.
		TestServer.viewData("ACBL0012", obj(T3, 'O', source("BA1", "CHECK", "DOC1"), ' ', "JDOE", ""),
				lob("AMNT", "000000500"));
		Document a = ask("<DST><jobName>AWDUpdateSource</jobName><AWD><userID>jdoe</userID>" + SOURCE + " update=\"Y\">"
				+ "<OBJT>CHECK</OBJT><fieldGroup><field><name>ADDR</name><value>2 Main</value></field></fieldGroup>"
				+ "</source></AWD></DST>");
		assertEquals("CHECK", at(a, "//source/OBJT"));
		assertEquals("000000500", at(a, "//source/fieldGroup/field[name='AMNT']/value"));
		assertEquals("2 Main", at(a, "//source/fieldGroup/field[name='ADDR']/value"));
	}

	@Test
	public void createSourceWritesTheTextAndTheImage() throws Exception {
		// This path is relative to the working directory, so the test must run from the directory
		// that holds ns.xml.
		File images = new File("share"); // ns.xml: the host's imageServer keeps every document under ./share
		new File(images, "F1/S1").mkdirs();
		// The ICBL0013 record puts DOC0001 on system X under F1/S1 below the share's absolute
		// path, which is the directory made just above.
		TestServer.viewData("ICBL0013", pad("", 6) + pad("DOC0001", 12) + "X" + pad("F1", 8) + pad("S1", 12)
				+ images.getAbsolutePath());
		TestServer.viewData("ACBL0012", obj(T3, 'O', source("BA1", "MAIL", "DOC0001"), ' ', "", ""));
		Document a = ask("<DST><jobName>AWDCreateSource</jobName><AWD><userID>jdoe</userID><source create=\"Y\">"
				+ "<UNIT>BA1</UNIT><OBJT>MAIL</OBJT><text>Hello source</text></source></AWD></DST>");
		assertEquals(T3 + "O01", at(a, "//source/@id"));
		File doc = new File(images, "F1/S1/DOC0001");
		// The request's text element becomes the document's content on the share.
		assertEquals("Hello source", new String(Files.readAllBytes(doc.toPath())));
		// NSBuildCrtSrc moves the request under a new AWD node, then AWDCreateSource runs
		String image = Base64.getEncoder().encodeToString("scanned page".getBytes());
		// The views still answer DOC0001, so the decoded dataFile bytes replace the same document
		// that the first request wrote.
		a = ask("<DST><jobName>NSBuildCrtSrc</jobName><userID>jdoe</userID><UNIT>BA1</UNIT><OBJT>MAIL</OBJT>"
				+ "<dataFile>" + image + "</dataFile></DST>");
		assertEquals("DOC0001", at(a, "/DST/AWD/source/OBJI"));
		assertEquals("scanned page", new String(Files.readAllBytes(doc.toPath())));
	}
}
