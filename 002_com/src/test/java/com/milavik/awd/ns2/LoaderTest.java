package com.milavik.awd.ns2;

import static org.junit.Assert.assertTrue;

import com.milavik.awd.TestServer;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.awdhost.AwdHostStandIn;

/** nsLoader started as the README's start.sh starts it, stopped by controlNS action=kill. */
public class LoaderTest {
	@Test(timeout = 120000)
	public void controlNsKillStopsTheLoader() throws Exception {
		AwdHostStandIn host = new AwdHostStandIn(0);
		host.start();
		int controlPort = TestServer.freePort();
		// The loader runs in its own JVM because the kill ends that process. Its output goes to
		// target/nsLoader.log.
		Process loader = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "com.milavik.awd.ns2.nsLoader", "CONFIG=ns.xml",
				"WRITEREPLACEDCONFIG=N", "-P21067=" + host.getPort(), "-P22944=" + TestServer.freePort(),
				"-P26420=" + controlPort).redirectErrorStream(true).redirectOutput(new File("002_com/target/nsLoader.log")).start();
		try {
			// the control port is probed with connections that send nothing until the listener
			// is up; it goes on serving, so one kill stops the loader
			for (int i = 0; i < 600; i++) {
				try {
					new Socket("127.0.0.1", controlPort).close();
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			controlNS.main(new String[] { "host=127.0.0.1", "port=" + controlPort, "action=kill" });
			// The loader must exit on its own within 10 s. destroyForcibly in finally only cleans
			// up after a failed run.
			assertTrue("nsLoader is still running", loader.waitFor(10, TimeUnit.SECONDS));
		} finally {
			loader.destroyForcibly();
			host.stop();
		}
	}
}
