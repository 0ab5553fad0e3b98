package com.milavik.awd;

import java.io.File;
import java.rmi.Naming;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the server with its remote parts (002_com/src/test/resources/remote.xml: RMI registry,
 * RMI job servers, view server, admin server, remote logger, cluster host manager) through
 * TestServer, with the registry and the remote logger on the given ports.
 */
public class RemoteServer {
	public static final String CONFIG = "002_com/src/test/resources/remote.xml";
	public static int rmiPort;

	public static void start() throws Exception {
		start(TestServer.freePort());
	}

	/** @param logPort the port of the remoteLogServer registry the server logs to */
	public static void start(int logPort) throws Exception {
		rmiPort = TestServer.freePort();
		TestServer.start("CONFIG=" + CONFIG, "-P21099=" + rmiPort, "-P21089=" + logPort);
		// the jobs are uploaded after the server is ready: wait for them
		for (int i = 0; i < 300 && !TestServer.send("<DST><jobName>NSInfo</jobName></DST>").contains("<code>0</code>"); i++)
			Thread.sleep(100);
	}

	public static String url(int registryPort, String service) {
		return "//127.0.0.1:" + registryPort + "/" + service;
	}

	public static Remote lookup(String service) throws Exception {
		return Naming.lookup(url(rmiPort, service));
	}

	/** starts a Java main class in another JVM with this class path, output to target/name.log */
	public static Process fork(String name, String[] env, String mainClass, String... args) throws Exception {
		List cmd = new ArrayList(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd);
		for (int i = 0; env != null && i < env.length; i += 2)
			pb.environment().put(env[i], env[i + 1]);
		File out = new File("002_com/target/" + name + ".log");
		pb.redirectErrorStream(true).redirectOutput(out);
		return pb.start();
	}

	/** starts a second server from the same configuration in its own JVM (Core is static) */
	public static Process forkServer(String name, int registryPort) throws Exception {
		Process p = fork(name, null, "com.milavik.awd.ns2.Main", "CONFIG=" + CONFIG, "WRITEREPLACEDCONFIG=N",
				"-P21067=" + TestServer.host.getPort(), "-P22944=" + TestServer.freePort(),
				"-P26420=" + TestServer.freePort(), "-P21099=" + registryPort, "-P21089=" + TestServer.freePort());
		for (int i = 0; i < 300; i++) {
			try {
				Naming.lookup(url(registryPort, "AdminServer"));
				return p;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		p.destroy();
		throw new IllegalStateException("The second server did not start, see 002_com/target/" + name + ".log");
	}
}
