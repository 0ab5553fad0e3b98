/*
 * Runs remoteLogServer in process with command-line style arguments on a free RMI port, then
 * starts a server that logs to it through remoteFileLogger. The test checks that the server's
 * start line and a line logged from this JVM both reach the main file, and that the daily copy is
 * written too.
 */
package com.milavik.awd.util;

import static org.junit.Assert.assertTrue;

import com.milavik.awd.RemoteServer;
import com.milavik.awd.TestServer;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;

/** remoteLogServer started as its command line does; the server of ns.xml with its remote parts logs to it through remoteFileLogger. */
public class RemoteLogTest {
	@Test
	public void theServersLogLinesArriveInTheLogServersFiles() throws Exception {
		File dir = Files.createTempDirectory("remotelog").toFile();
		File file = new File(dir, "ns.log");
		int port = TestServer.freePort();
		// fileName names the main log file; path is the directory under which the dailyLogs tree
		// appears.
		remoteLogServer.main(new String[] { "log", "dailyLog", "fileName=" + file, "path=" + dir, "rmiPort=" + port });
		RemoteServer.start(port);
		log.debug("remote log test line");

		String text = new String(Files.readAllBytes(file.toPath()));
		assertTrue(text, text.contains("Core : Initialized and ready to go!"));
		// Each line carries the sending host's name followed by '>'.
		assertTrue(text, text.contains(InetAddress.getLocalHost().getHostName() + ">"));
		assertTrue(text, text.contains("remote log test line"));
		Calendar now = Calendar.getInstance();
		// MONTH counts from zero, hence the +1; the parts are not zero-padded.
		File daily = new File(dir, "dailyLogs/" + now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/"
				+ now.get(Calendar.DATE) + ".log");
		String dailyText = new String(Files.readAllBytes(daily.toPath()));
		assertTrue(dailyText, dailyText.contains("remote log test line"));
	}
}
