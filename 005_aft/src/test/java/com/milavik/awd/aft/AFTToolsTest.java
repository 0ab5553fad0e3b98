/*
 * Tests that run the AFTPut and AFTGet command-line entry points against an AftServerStandIn on
 * the local host. One temp directory holds both the local source files and the server's storage
 * folder. The server is started once for the class, and every test builds its arguments through
 * args. Results are checked by reading files straight from the storage folder and from a local
 * target directory.
 */
package com.milavik.awd.aft;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.aftserver.AftServerStandIn;

/** The command-line tools AFTPut and AFTGet against the AFT server stand-in. */
public class AFTToolsTest {
	static AftServerStandIn server;
	static File dir, stored;

	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("afttools").toFile();
		stored = new File(dir, "server");
		// args reads the port back through getPort after start instead of using the 0 given here.
		server = new AftServerStandIn(0, stored);
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * Puts the three connection options in front of the test's own options, so args("-s:x",
	 * "-d:y") gives five elements with "-s:x" at index 3.
	 */
	static String[] args(String... a) {
		String[] all = new String[a.length + 3];
		all[0] = "-a:127.0.0.1";
		// getPort is read on each call, so args may only be used after start has run.
		all[1] = "-p:" + server.getPort();
		all[2] = "-u:jdoe";
		System.arraycopy(a, 0, all, 3, a.length);
		return all;
	}

	@Test
	public void aFilePutIsGotBackWithItsContent() throws Exception {
		File source = new File(dir, "letter.txt");
		Files.write(source.toPath(), "first version".getBytes());
		AFTPut.main(args("-s:" + source.getPath(), "-d:docs/letter.txt"));
		// a second put of the same name is refused unless it may replace
		Files.write(source.toPath(), "second version".getBytes());
		AFTPut.main(args("-s:" + source.getPath(), "-d:docs/letter.txt"));
		// The second put had no -r option, so the stored file must still hold the first content.
		assertArrayEquals("first version".getBytes(), Files.readAllBytes(new File(stored, "docs/letter.txt").toPath()));
		AFTPut.main(args("-s:" + source.getPath(), "-d:docs/letter.txt", "-r:yes"));
		File back = new File(dir, "back");
		back.mkdirs();
		AFTGet.main(args("-s:docs/letter.txt", "-d:" + back.getPath(), "-o:/"));
		// The get writes the file under its last name part, letter.txt, inside the target
		// directory.
		assertArrayEquals("second version".getBytes(), Files.readAllBytes(new File(back, "letter.txt").toPath()));
	}

	@Test
	public void namesKeepTheirCase() throws Exception {
		File source = new File(dir, "Mixed/Note.txt");
		source.getParentFile().mkdirs();
		Files.write(source.toPath(), "mixed case".getBytes());
		AFTPut.main(args("-s:" + source.getPath(), "-d:Docs/Note.txt", "-r:YES"));
		// The stored path must keep the exact case of the -d value, Docs/Note.txt.
		assertArrayEquals("mixed case".getBytes(), Files.readAllBytes(new File(stored, "Docs/Note.txt").toPath()));
		File back = new File(dir, "Back");
		back.mkdirs();
		AFTGet.main(args("-s:Docs/Note.txt", "-d:" + back.getPath(), "-o:/"));
		assertArrayEquals("mixed case".getBytes(), Files.readAllBytes(new File(back, "Note.txt").toPath()));
	}
}
