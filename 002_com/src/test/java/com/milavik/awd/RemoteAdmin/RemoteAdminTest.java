/*
 * Starts a virtual X server when Xvfb runs, else falls back to an existing DISPLAY or skips, then
 * starts the server with its remote parts, logs a user on and keeps logging a marker line every
 * 200 ms. The driver runs in a forked JVM on that display, and its printed output, read back from
 * a log file, is checked line by line, along with the trace flag it set on the live IPServer. The
 * log thread and Xvfb are stopped whatever the outcome.
 */
package com.milavik.awd.RemoteAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.RemoteServer;
import com.milavik.awd.TestServer;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.iServer;
import com.milavik.awd.util.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

/**
 * The remote admin GUI on a display (Xvfb, which .ci/run installs) against the admin server of the
 * server of ns.xml with its remote parts in this JVM.
 */
public class RemoteAdminTest {
	@Test
	public void theGuiShowsTheServerAndDropsAUserAndSetsATrace() throws Exception {
		Process xvfb = null;
		String display = System.getenv("DISPLAY");
		try {
			xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1024x768x24", "-nolisten", "tcp")
					.redirectError(Redirect.DISCARD).start();
			// With -displayfd 1 Xvfb writes the display number it chose to stdout once ready, so
			// reading one line both waits for it and names the display.
			display = ":" + new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine().trim();
		} catch (java.io.IOException e) {
			// Reached when Xvfb cannot be started; the test is skipped unless a display was
			// already set.
			Assume.assumeTrue("no Xvfb and no display", display != null);
		}
		RemoteServer.start();
		TestServer.send("<DST><jobName>AWDLogon</jobName><AWD><userID>jdoe</userID><password>secret</password></AWD></DST>");
		Thread lines = new Thread(() -> {
			while (!Thread.interrupted()) {
				log.debug("gui test line");
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		lines.start();
		try {
			Process gui = RemoteServer.fork("remote-admin", new String[] { "DISPLAY", display },
					RemoteAdminDriver.class.getName(), RemoteServer.url(RemoteServer.rmiPort, "AdminServer"), "jdoe", "IPServer");
			// The driver exits on its own, with 1 on any timeout, so waiting 60 s bounds a hung
			// GUI.
			assertTrue("the GUI did not finish", gui.waitFor(60, TimeUnit.SECONDS));
			String out = new String(Files.readAllBytes(new File("002_com/target/remote-admin.log").toPath()));
			assertEquals(out, 0, gui.exitValue());
			assertTrue(out, out.contains("start: Server Start Time:  " + Core.startTime));
			assertTrue(out, out.contains("hosts: [NetServer, AWD, "));
			assertTrue(out, out.contains("IPServer") && out.contains("RMIServer"));
			assertTrue(out, out.contains("users: [") && out.contains("jdoe"));
			assertTrue(out, out.contains("users after removal: [KEUSER]"));
			assertTrue(out, out.contains("status: New logging options applied."));
			assertTrue(((iServer) Core.servers.get("IPServer")).getTrace().isOn(TraceFlag.DEBUG));
		} finally {
			lines.interrupt();
			if (xvfb != null)
				xvfb.destroy();
		}
	}
}
