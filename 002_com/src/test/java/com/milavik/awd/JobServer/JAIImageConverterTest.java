/*
 * Drives the image converter on files written into one temporary directory, which init also hands
 * it as imageDir. Sources are built in memory: a multi-page TIFF written by ImageIO, one page per
 * given width, and a minimal MO:DCA document wrapping one image segment. getImageInfo must tell
 * TIFF, MO:DCA and text apart with page counts, getImage must convert pages to PNG, JPEG or TIFF,
 * and refused formats, sources or pages must surface as an awdError whose XML holds the expected
 * code or text.
 */
package com.milavik.awd.JobServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The branches of the image converter: source formats, output formats, pages. */
public class JAIImageConverterTest {
	static File dir;
	static JAIImageConverter converter = new JAIImageConverter();

	@BeforeClass
	public static void init() throws Exception {
		dir = Files.createTempDirectory("conv").toFile();
		wbDataset cfg = new wbDataset("Load");
		cfg.newChild("imageDir", dir.getPath());
		converter.init(cfg);
	}

	/** a TIFF of one page per width (height 10), as ImageIO writes it (big-endian, "MM") */
	public static byte[] tiff(int... widths) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageOutputStream out = ImageIO.createImageOutputStream(bos);
		w.setOutput(out);
		// Writing a sequence rather than a single image is what gives the TIFF several pages.
		w.prepareWriteSequence(null);
		for (int width : widths)
			w.writeToSequence(new IIOImage(new BufferedImage(width, 10, BufferedImage.TYPE_BYTE_BINARY), null, null), null);
		w.endWriteSequence();
		out.close();
		return bos.toByteArray();
	}

	/** a MO:DCA document of one page holding one uncompressed IOCA image of 16 x 2 pixels */
	static byte[] modca() {
		byte[] ioca = bytes(0x70, 0x00, 0x91, 0x01, 0xFF, 0x94, 0x09, 0x00, 0x0B, 0xB8, 0x0B, 0xB8, 0x00, 0x10, 0x00, 0x02,
				0x95, 0x02, 0x03, 0x01, 0x96, 0x01, 0x01, 0xFE, 0x92, 0x00, 0x04, 0xF0, 0x0F, 0xFF, 0x00, 0x93, 0x00);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		field(b, 0xA8, 0xA8, new byte[0]); // begin document
		field(b, 0xA8, 0xAF, new byte[0]); // begin page
		field(b, 0xEE, 0xFB, ioca); // image picture data
		field(b, 0xA9, 0xAF, new byte[0]); // end page
		field(b, 0xA9, 0xA8, new byte[0]); // end document
		return b.toByteArray();
	}

	static void field(ByteArrayOutputStream b, int type, int category, byte[] data) {
		// The length counts the eight header bytes written after 0x5A plus the data, stored high
		// byte first; an empty field gives length 8, the bytes 0x00 0x08.
		int len = 8 + data.length;
		b.write(0x5A);
		b.writeBytes(bytes(len >> 8, len & 0xFF, 0xD3, type, category, 0, 0, 0));
		b.writeBytes(data);
	}

	static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			b[i] = (byte) v[i];
		return b;
	}

	static String file(String name, byte[] content) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), content);
		return f.getPath();
	}

	static BufferedImage image(byte[] b) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(b));
	}

	@Test
	public void theInfoTellsTiffModcaAndTextApart() throws Exception {
		Map tiff = converter.getImageInfo(file("two.tif", tiff(40, 20)));
		assertEquals("TIFF", tiff.get("format"));
		assertEquals(2, tiff.get("pages"));
		Map modca = converter.getImageInfo(file("one.afp", modca()));
		assertEquals("MODCA", modca.get("format"));
		assertEquals(1, modca.get("pages"));
		Map text = converter.getImageInfo(file("letter.txt", "Dear Sir,\nsee the policy.\n".getBytes()));
		assertEquals(Boolean.TRUE, text.get("isText"));
	}

	@Test
	public void aModcaPageIsConvertedThroughTiff() throws Exception {
		// A one-page MO:DCA source converted to PNG keeps the 16 x 2 size of its embedded image.
		BufferedImage im = image(converter.getImage(file("page.afp", modca()), "PNG", 1.0, 0, 1));
		assertEquals(16, im.getWidth());
		assertEquals(2, im.getHeight());
	}

	@Test
	public void theConvertersTiffOutputConvertsAgain() throws Exception {
		// Page 2 of widths 40, 20 is the 20-wide page; reading page 1 of the output back gives
		// width 20, so the output's first page is the requested one.
		byte[] out = converter.getImage(file("in.tif", tiff(40, 20)), "TIFF", 1.0, 0, 2);
		BufferedImage im = image(converter.getImage(file("out.tif", out), "JPEG", 1.0, 0, 1));
		assertEquals(20, im.getWidth());
	}

	@Test
	public void anUnknownOutputFormatIsRefused() throws Exception {
		assertError("<errCode>INVALIDFORMATREQ</errCode>", file("gif.tif", tiff(8)), "GIF", 1);
	}

	@Test
	public void aSourceThatIsNeitherTiffNorModcaIsRefused() throws Exception {
		assertError("is not supported for conversion", file("note.txt", "plain text".getBytes()), "JPEG", 1);
	}

	@Test
	public void aPageOutOfRangeIsAnError() throws Exception {
		String two = file("range.tif", tiff(40, 20));
		// Pages are numbered from 1: with two pages, 3 lies past the end and 0 before the start,
		// and both fail with the same code.
		assertError("<errCode>EXCEPT</errCode>", two, "JPEG", 3);
		assertError("<errCode>EXCEPT</errCode>", two, "JPEG", 0);
	}

	static void assertError(String expected, String file, String format, int page) throws Exception {
		try {
			converter.getImage(file, format, 1.0, 0, page);
			// Reached only when getImage returns normally; fail throws an AssertionError, which is
			// not an awdError and so is not caught below.
			fail("no error for " + format + " page " + page);
		} catch (awdError e) {
			assertTrue(e.xml(), e.xml().contains(expected));
		}
	}
}
