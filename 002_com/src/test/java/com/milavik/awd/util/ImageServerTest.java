/*
 * Sends binary requests straight to the server's job port and checks the images and files that
 * come back or get stored. start creates a temporary share and an AFT server, starts TestServer
 * with paths and the AFT port set, and builds a two-page TIFF. ImageTasksTest reuses all four
 * fields. Every request is a header of three ints, then the XML, then the data. The ICBL0001
 * location answer decides where a document is read or written: drive D is the share folder, drive
 * A is the AFT server, and an optical location must be recalled first or refuses uploads.
 */
package com.milavik.awd.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.TestServer;
import com.milavik.awd.JobServer.JAIImageConverterTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.aftserver.AftServerStandIn;

/**
 * Document images through the JobServerIP of the server started from ns.xml: request types 2
 * (image), 3 (original) and 4 (upload), from the share (drive D) and from the AFT server (drive A).
 */
public class ImageServerTest {
	/**
	 * Public so that ImageTasksTest can read and write the same folders and reach the same AFT
	 * server after calling start.
	 */
	public static File share, aftFiles;
	public static AftServerStandIn aft;
	public static byte[] twoPages;

	@BeforeClass
	public static void start() throws Exception {
		// A new temporary folder each run, so files from earlier runs cannot satisfy the tests.
		File dir = Files.createTempDirectory("images").toFile();
		share = new File(dir, "share");
		aftFiles = new File(dir, "aft");
		// Port 0 lets the system choose a free port, which getPort reads back for the server
		// options and the URLs.
		aft = new AftServerStandIn(0, aftFiles);
		aft.start();
		// The -P options point ./share, ./imagecache and ./images into the temporary folder and
		// replace 22000 with the AFT server's port. That is why files put under share and aftFiles
		// are what the server reads.
		TestServer.start("-P./share=" + share.getPath(), "-P./imagecache=" + new File(dir, "cache").getPath(),
				"-P./images=" + new File(dir, "tmp").getPath(), "-P22000=" + aft.getPort());
		// Two pages, the first 40 pixels wide; the tests below rely on both facts.
		twoPages = JAIImageConverterTest.tiff(40, 20);
	}

	@AfterClass
	public static void stop() {
		// Only the AFT server is stopped here; the temporary files are left as they are.
		aft.stop();
	}

	/** the ICBL0001 answer: the document's DASD and optical location */
	public static String icbl0001(String docID, String system, String folder, String subDir, String opticalSystem,
			String opticalFolder, String opticalSubDir, String volume, String unc) {
		// Fixed columns: 6 blanks, docID 12, system 1, folder 8, subDir 12, opticalSystem 1,
		// opticalFolder 8, opticalSubDir 12, 81 blanks, volume 10, 20 blanks and unc 218, for 389
		// in all. A value longer than its width is not cut, so it would shift every later column.
		return String.format("%6s%-12s%-1s%-8s%-12s%-1s%-8s%-12s%81s%-10s%20s%-218s", "", docID, system, folder, subDir,
				opticalSystem, opticalFolder, opticalSubDir, "", volume, "", unc);
	}

	/**
	 * A location on a drive with all optical fields empty; drive D means the share, drive A the
	 * AFT server.
	 */
	static String onDrive(String docID, String drive, String folder, String subDir) {
		return icbl0001(docID, drive, folder, subDir, "", "", "", "", "");
	}

	static String onOptical(String docID) {
		// An optical location with no drive, so the server has to recall the document before it
		// can read it.
		return icbl0001(docID, "", "", "", "D", "OF1", "OS1", "VOL1", "\\\\OPT");
	}

	public static void put(File root, String path, byte[] content) throws Exception {
		File f = new File(root, path);
		// Creates the parent folders, so any nested path can be written in one call.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content);
	}

	static BufferedImage image(Object[] answer) throws Exception {
		BufferedImage im = ImageIO.read(new ByteArrayInputStream((byte[]) answer[1]));
		// A null image means the answer holds no decodable picture, and the answer's XML becomes
		// the failure message.
		assertTrue((String) answer[0], im != null);
		return im;
	}

	/** sends [type][xmlLen][dataLen] xml data; returns the answer's xml and data */
	public static Object[] request(int type, String xml, byte[] data) throws Exception {
		// Opens a new connection for each request and always closes it, even when the exchange
		// throws.
		Socket s = new Socket("127.0.0.1", TestServer.port);
		try {
			return request(s, type, xml, data);
		} finally {
			s.close();
		}
	}

	/** one request and its answer on an open connection */
	static Object[] request(Socket s, int type, String xml, byte[] data) throws Exception {
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		// The lengths in the header are byte counts in the platform's default charset, the same
		// charset the XML is encoded with, so they match the bytes that follow.
		byte[] x = xml.getBytes();
		out.writeInt(type);
		out.writeInt(x.length);
		out.writeInt(data.length);
		out.write(x);
		out.write(data);
		// Flushing sends the buffered header and body before the blocking reads below wait for an
		// answer.
		out.flush();
		DataInputStream in = new DataInputStream(s.getInputStream());
		// The answer also begins with three ints; the first is read and not checked, and the other
		// two size the XML and data arrays.
		in.readInt();
		byte[] ax = new byte[in.readInt()];
		byte[] ad = new byte[in.readInt()];
		// readFully blocks until each part has fully arrived, so a part split over several packets
		// is read whole.
		in.readFully(ax);
		in.readFully(ad);
		return new Object[] {new String(ax), ad};
	}

	static Object[] getImage(String key, String options) throws Exception {
		// Request type 2 with the key and the format options inside DST, and no data.
		return request(2, "<DST><userID>JDOE</userID><key>" + key + "</key>" + options + "</DST>", new byte[0]);
	}

	@Test
	public void aTiffOnTheShareComesBackAsJpegPngAndTiff() throws Exception {
		put(share, "F1/S1/DOC000000001", twoPages);
		TestServer.viewData("ICBL0001", onDrive("DOC000000001", "D", "F1", "S1"));
		// Page 2 as JPEG is 20 pixels wide, half the 40 of page 1.
		BufferedImage jpeg = image(getImage("DOC000000001", "<format>JPEG</format><page>2</page>"));
		assertEquals(20, jpeg.getWidth());
		// Page 1 at scale 0.5 and turned 90 degrees: its 40-pixel width, halved to 20, becomes the
		// height, and the width comes out as 5.
		BufferedImage png = image(getImage("DOC000000001", "<format>PNG</format><scale>0.5</scale><rotation>90</rotation>"));
		assertEquals(5, png.getWidth());
		assertEquals(20, png.getHeight());
		BufferedImage tiff = image(getImage("DOC000000001", "<format>TIFF</format>"));
		assertEquals(40, tiff.getWidth());
	}

	/** with an object key, whose source record (ACBL0011) names the document */
	@Test
	public void aTiffOnTheAftServerComesBackAsJpeg() throws Exception {
		put(aftFiles, "F2/S2/DOC000000002", twoPages);
		// 58 blanks, then "O", 4 blanks, 57 blanks and the 12-column document ID, which therefore
		// starts at offset 120. The server reads that ID from the object's source record before it
		// asks ICBL0001.
		TestServer.viewData("ACBL0011", String.format("%58sO%4s%57s%-12s", "", "", "", "DOC000000002"));
		TestServer.viewData("ICBL0001", onDrive("DOC000000002", "A", "F2", "S2"));
		// The key is an object key, not a document ID, which is what makes the server look it up
		// through ACBL0011 first.
		String key = "2026-01-02-03.04.05.678901O01";
		assertEquals(20, image(getImage(key, "<format>JPEG</format><page>2</page>")).getWidth());
	}

	@Test
	public void aJobAfterAnImageOnTheSameConnectionCarriesNoImage() throws Exception {
		put(share, "F1/S6/DOC000000006", twoPages);
		TestServer.viewData("ICBL0001", onDrive("DOC000000006", "D", "F1", "S6"));
		Socket s = new Socket("127.0.0.1", TestServer.port);
		try {
			image(request(s, 2, "<DST><userID>JDOE</userID><key>DOC000000006</key><format>PNG</format></DST>", new byte[0]));
			// The second request is a job of type 1 on the same socket. Its data part must be
			// empty, so no image bytes from the earlier request are carried into the next answer.
			Object[] a = request(s, 1, "<DST><jobName>NSInfo</jobName></DST>", new byte[0]);
			assertEquals((String) a[0], 0, ((byte[]) a[1]).length);
		} finally {
			s.close();
		}
	}

	@Test
	public void theTextImageRequestReturnsTheOriginal() throws Exception {
		put(share, "F1/S3/DOC000000003", twoPages);
		TestServer.viewData("ICBL0001", onDrive("DOC000000003", "D", "F1", "S3"));
		Object[] a = request(3, "<DST><userID>JDOE</userID><key>DOC000000003</key><format>JPEG</format></DST>", new byte[0]);
		// Type 3 returns the stored bytes unchanged, even though the request names JPEG.
		assertArrayEquals((String) a[0], twoPages, (byte[]) a[1]);
	}

	@Test
	public void anUploadedSourceIsStoredOnTheShareAndConverts() throws Exception {
		TestServer.viewData("ICBL0001", onDrive("DOC000000001", "D", "F1", "S1"));
		put(share, "F1/S1/DOC000000001", twoPages);
		// Page 2 as TIFF, converted on the server, is the data uploaded below.
		byte[] converted = (byte[]) getImage("DOC000000001", "<format>TIFF</format><page>2</page>")[1];
		TestServer.viewData("ICBL0001", onDrive("DOC000000004", "D", "F4", "S4"));
		// Type 4 stores the request's data at the location that ICBL0001 gives for the key, here
		// share/F4/S4.
		Object[] a = request(4, "<DST><userID>JDOE</userID><key>DOC000000004</key></DST>", converted);
		assertArrayEquals((String) a[0], converted, Files.readAllBytes(new File(share, "F4/S4/DOC000000004").toPath()));
		// The stored single page is read back and converts again: its width of 20 is that of page
		// 2.
		assertEquals(20, image(getImage("DOC000000004", "<format>JPEG</format>")).getWidth());
	}

	@Test
	public void anUploadedSourceIsStoredOnTheAftServer() throws Exception {
		TestServer.viewData("ICBL0001", onDrive("DOC000000005", "A", "F5", "S5"));
		// On drive A the upload goes through the AFT server into aftFiles/F5/S5.
		Object[] a = request(4, "<DST><userID>JDOE</userID><key>DOC000000005</key></DST>", twoPages);
		assertArrayEquals((String) a[0], twoPages, Files.readAllBytes(new File(aftFiles, "F5/S5/DOC000000005").toPath()));
	}

	/** the host answers optical until it has been asked to recall the document (ICBL0003) */
	@Test
	public void anOpticalDocumentIsRecalledFirst() throws Exception {
		put(share, "F6/S6/DOC000000006", twoPages);
		TestServer.viewData("ICBL0001", onOptical("DOC000000006"));
		// After recall the document lies on drive D in share/F6/S6, with the share's path as the
		// UNC.
		final String recalled = icbl0001("DOC000000006", "D", "F6", "S6", "", "", "", "", share.getAbsolutePath());
		PrintStream out = System.out;
		// Wraps System.out, so that when the host logs its ICBL0003 line, the next ICBL0001 answer
		// becomes the recalled location. That line is the recall request.
		System.setOut(new PrintStream(out, true) {
			public void println(String line) {
				super.println(line);
				if (line != null && line.startsWith("AWD stand-in: ICBL0003")) {
					try {
						TestServer.viewData("ICBL0001", recalled);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		});
		// Verbose output has to be on, or the host never prints the line the wrapper waits for.
		TestServer.host.setVerbose(true);
		try {
			assertEquals(40, image(getImage("DOC000000006", "<format>PNG</format>")).getWidth());
		} finally {
			// Restores verbose output and System.out even when the assertion fails, so later tests
			// do not keep the hook.
			TestServer.host.setVerbose(false);
			System.setOut(out);
		}
	}

	@Test
	public void aRequestWithoutKeyIsRefused() throws Exception {
		String xml = (String) request(2, "<DST><userID>JDOE</userID><format>JPEG</format></DST>", new byte[0])[0];
		// The key is checked before the location is looked up, which gives FIELDREQ.
		assertTrue(xml, xml.contains("<code>FIELDREQ</code><text>The key field is required.</text>"));
	}

	@Test
	public void aDocumentThatIsNotThereIsAnError() throws Exception {
		TestServer.viewData("ICBL0001", onDrive("DOC000000007", "D", "F7", "S7"));
		String xml = (String) getImage("DOC000000007", "<format>JPEG</format>")[0];
		// A missing file on the share shows up as a FileNotFoundException in the answer, naming
		// the document.
		assertTrue(xml, xml.contains("FileNotFoundException") && xml.contains("DOC000000007"));
		TestServer.viewData("ICBL0001", onDrive("DOC000000008", "A", "F8", "S8"));
		xml = (String) getImage("DOC000000008", "<format>JPEG</format>")[0];
		// On drive A the AFT server's error number appears in AWDIMGSRVERROR, together with the
		// relative path it was asked for.
		assertTrue(xml, xml.contains("<code>AWDIMGSRVERROR</code><text>Error 2 occurred accesing F8/S8/DOC000000008"));
	}

	@Test
	public void anUploadToAnOpticalDocumentIsRefused() throws Exception {
		TestServer.viewData("ICBL0001", onOptical("DOC000000009"));
		// An upload to an optical location is refused with ON_OPTICAL and is not written anywhere.
		String xml = (String) request(4, "<DST><userID>JDOE</userID><key>DOC000000009</key></DST>", twoPages)[0];
		assertTrue(xml, xml.contains("<code>ON_OPTICAL</code>"));
	}
}
