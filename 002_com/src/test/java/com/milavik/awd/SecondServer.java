package com.milavik.awd;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.awdhost.AwdHostStandIn;

/**
 * A second NetServer from ns.xml (named by its root attribute), in its own JVM since Core is
 * static, with its own stand-in AWD host; for the jobs that call another server.
 */
public class SecondServer {
	public final int port;
	/** its console output */
	public final File log;
	private final Process process;
	private final AwdHostStandIn host;

	public SecondServer(String name, String... extraArgs) throws Exception {
		File data = Files.createTempDirectory("awdhost2").toFile();
		// Port 0 gives the host a free port of its own, read back by getPort.
		host = new AwdHostStandIn(0, data, "US-ASCII", 4);
		host.start();
		port = TestServer.freePort();
		// The last -P renames the root's quoted "NetServer" to the given name.
		List cmd = new ArrayList(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "com.milavik.awd.ns2.Main",
				"CONFIG=ns.xml", "WRITEREPLACEDCONFIG=N", "-P21067=" + host.getPort(), "-P22944=" + port,
				"-P26420=" + TestServer.freePort(), "-P\"NetServer\"=\"" + name + "\""));
		cmd.addAll(Arrays.asList(extraArgs));
		log = new File(data, "server.log");
		process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		// The shutdown hook stops the child and the host even if no test calls stop.
		Runtime.getRuntime().addShutdownHook(new Thread(this::stop));
		waitForJobs(port);
	}

	public void stop() {
		process.destroy();
		host.stop();
	}

	/** waits until the server on that port answers and keLoadDB has uploaded its jobs */
	public static void waitForJobs(int port) throws Exception {
		// Waits up to 30 s. A refused connection and a NOJOB answer both mean not ready yet.
		for (int i = 0; i < 300; i++) {
			try {
				if (!TestServer.send(port, "<DST><jobName>NSInfo</jobName></DST>").contains("NOJOB"))
					return;
			} catch (Exception e) {
				// not listening yet
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("The server on port " + port + " did not start");
	}
}
