/*
 * Starts a test server whose configuration adds two DirectoryWatcher servers, then drops request
 * files into the input directory and polls the output directory for the answers. One watcher's
 * input directory sits beneath a plain file, so it can't be made. The other has input, process and
 * output directories in a temporary directory. The static dir is set once in start and read by
 * every test through waitFor, so start must run first. Each test writes its own file name, so the
 * tests don't collide in the one running watcher.
 */
package com.milavik.awd.JobServer.DirectoryWatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.SecondServer;
import com.milavik.awd.TestServer;
import com.milavik.awd.ns2.Core;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** ns.xml with a DirectoryWatcher server: request files dropped in inputDir are answered in outputDir. */
public class DirectoryWatcherTest {
	static File dir;

	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("watch").toFile();
		// An empty regular file: Bad Watcher's input directory is placed beneath it, so that
		// directory can't be created.
		Files.write(new File(dir, "file").toPath(), new byte[0]);
		TestServer.start("-P</NetServer>=<Server><class>com.milavik.awd.JobServer.DirectoryWatcher.DirectoryWatcher</class>"
				+ "<name>Bad Watcher</name><inputDir>" + dir + "/file/in</inputDir></Server>"
				+ "<Server><class>com.milavik.awd.JobServer.DirectoryWatcher.DirectoryWatcher</class>"
				+ "<name>Directory Watcher</name><inputDir>" + dir + "/in</inputDir><processDir>" + dir + "/process</processDir>"
				+ "<outputDir>" + dir + "/out</outputDir><sleepPeriod>200</sleepPeriod></Server></NetServer>");
		// Waits through SecondServer.waitForJobs on the test server's port before any test drops a
		// file.
		SecondServer.waitForJobs(TestServer.port);
	}

	/**
	 * Polls every 100 ms, up to 100 times (about 10 s), until out/name has content. It then sleeps
	 * another 100 ms so a file still being written can finish. If the file never appears,
	 * readAllBytes throws and the test fails.
	 */
	static String waitFor(String name) throws Exception {
		File f = new File(dir, "out/" + name);
		for (int i = 0; i < 100 && f.length() == 0; i++)
			Thread.sleep(100);
		Thread.sleep(100);
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void aDroppedRequestIsAnsweredInTheOutputDir() throws Exception {
		Files.write(new File(dir, "in/info.xml").toPath(), "<DST><jobName>NSInfo</jobName></DST>".getBytes());
		String answer = waitFor("info.xml");
		assertTrue(answer, answer.contains("<jobReturn><process>NSInfo</process><code>0</code>"));
		// The finished request no longer sits in the process directory.
		assertTrue(!new File(dir, "process/info.xml").exists());
	}

	/** an input directory that can't be made fails the start of that watcher, which is then not listed */
	@Test
	public void aWatcherWhoseDirectoryCannotBeMadeIsNotStarted() {
		assertTrue(Core.servers.containsKey("Directory Watcher"));
		assertFalse(Core.servers.containsKey("Bad Watcher"));
	}

	/** a request whose name is still in the process directory waits in the input directory */
	@Test
	public void aNameStillBeingProcessedWaitsInTheInputDir() throws Exception {
		String running = "<DST><jobName>NSInfo</jobName></DST>";
		// A file of the same name placed in process first holds back the new request. After one
		// second (five 200 ms sleep periods) the input file is still there and the process file is
		// unchanged.
		Files.write(new File(dir, "process/same.xml").toPath(), running.getBytes());
		Files.write(new File(dir, "in/same.xml").toPath(), "<DST><jobName>NSGetHosts</jobName></DST>".getBytes());
		Thread.sleep(1000);
		assertTrue(new File(dir, "in/same.xml").exists());
		assertEquals(running, new String(Files.readAllBytes(new File(dir, "process/same.xml").toPath())));
	}

	@Test
	public void aFileThatDoesNotParseGetsAnErrFile() throws Exception {
		Files.write(new File(dir, "in/bad.xml").toPath(), "<DST><jobName>NSInfo".getBytes());
		// A truncated request yields a .err file with an EXCEPT code, next to an output file of
		// the plain name.
		String err = waitFor("bad.xml.err");
		assertTrue(err, err.contains("<code>EXCEPT</code>"));
		assertTrue(new File(dir, "out/bad.xml").exists());
	}
}
