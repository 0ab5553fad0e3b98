package com.milavik.awd.ns2;

import static org.junit.Assert.assertTrue;

import com.milavik.awd.TestServer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.awdhost.AwdHostStandIn;

/** nsLoader started as the README's start.sh starts it, stopped by controlNS action=kill. */
public class LoaderTest {
	@Test
	public void controlNsKillStopsTheLoader() throws Exception {
		AwdHostStandIn host = new AwdHostStandIn(0);
		host.start();
		int controlPort = TestServer.freePort();
		Process loader = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "com.milavik.awd.ns2.nsLoader", "CONFIG=ns.xml",
				"WRITEREPLACEDCONFIG=N", "-P21067=" + host.getPort(), "-P22944=" + TestServer.freePort(),
				"-P26420=" + controlPort).redirectErrorStream(true).redirectOutput(new File("002_com/target/nsLoader.log")).start();
		try {
			// the control listener ends at a connection that sends nothing, so it is not probed:
			// the kill is sent until the loader has started its listener and stops
			for (int i = 0; i < 60 && loader.isAlive(); i++) {
				controlNS.main(new String[] { "host=127.0.0.1", "port=" + controlPort, "action=kill" });
				loader.waitFor(1, TimeUnit.SECONDS);
			}
			assertTrue("nsLoader is still running", loader.waitFor(10, TimeUnit.SECONDS));
		} finally {
			loader.destroyForcibly();
			host.stop();
		}
	}
}
