package com.milavik.awd;

import java.io.File;
import java.rmi.Naming;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the server from ns.xml with its remote parts added by -P, as README.md does (RMI registry,
 * RMI job servers, view server, admin server, remote logger, cluster host manager, discovery on the
 * loopback broadcast address), through TestServer, with the registry and the remote logger on the
 * given ports.
 */
public class RemoteServer {
	/**
	 * Registry port of the last start; url and lookup use it.
	 */
	public static int rmiPort;

	/** the -P arguments that add the remote parts to ns.xml */
	public static String[] remoteParts(int registryPort, int logPort) {
		// Each -P replaces one text of ns.xml by another. The first widens discovery to the
		// loopback broadcast and starts the registry. The second swaps in the cluster host
		// manager. The third adds the logger, servers and admin load before the closing NetServer
		// tag.
		return new String[] {
				"-P<discoveryMask>127.0.0.1</discoveryMask>=<discoveryMask>127.255.255.255</discoveryMask>"
						+ "<startRMIRegistry>true</startRMIRegistry><RMIRegistryPort>" + registryPort + "</RMIRegistryPort>",
				"-PhostManager.HostManager</class>=hostManager.cluster.ClusterHostManager</class>"
						+ "<cluster>awdcluster</cluster><clusterServiceName>cluster</clusterServiceName>",
				"-P</NetServer>=<Logger><class>com.milavik.awd.util.remoteFileLogger</class><name>remote</name>"
						+ "<remoteLoggerURL>//127.0.0.1:" + logPort + "/remoteLogger</remoteLoggerURL></Logger>"
						+ "<Server><class>com.milavik.awd.JobServer.RMI.JobServerRMI</class><name>RMIServer</name>"
						+ "<desc>RMI job server</desc><serviceName>JobServer</serviceName></Server>"
						+ "<Server><class>com.milavik.awd.JobServer.RMI.PrivateJobServer</class><name>PrivateServer</name>"
						+ "<desc>Private RMI job server</desc><serviceName>PrivateJobServer</serviceName></Server>"
						+ "<Server><class>com.milavik.awd.ViewServer.ViewServer</class><name>ViewServer</name>"
						+ "<desc>View server</desc><serviceName>ViewServer</serviceName></Server>"
						+ "<Load><class>com.milavik.awd.AdminServer.AdminServer</class><name>AdminServer</name>"
						+ "<desc>Remote administration</desc><serviceName>AdminServer</serviceName></Load>"
						+ "<discovery><service>77</service><registry>" + registryPort + "</registry></discovery></NetServer>" };
	}

	public static void start() throws Exception {
		start(TestServer.freePort());
	}

	/**
	 * @param logPort the port of the remoteLogServer registry the server logs to
	 * @param extraArgs more arguments of Main, e.g. -P replacements
	 */
	public static void start(int logPort, String... extraArgs) throws Exception {
		// A new registry port is taken on every start.
		rmiPort = TestServer.freePort();
		List args = new ArrayList(Arrays.asList(remoteParts(rmiPort, logPort)));
		args.addAll(Arrays.asList(extraArgs));
		TestServer.start((String[]) args.toArray(new String[0]));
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
		// Uses this JVM's java and class path, so the child sees the same test classes.
		List cmd = new ArrayList(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd);
		// env holds name/value pairs, e.g. {"DISPLAY", ":1"} sets DISPLAY=:1. With null the child
		// only inherits this environment.
		for (int i = 0; env != null && i < env.length; i += 2)
			pb.environment().put(env[i], env[i + 1]);
		// The path is relative to the working directory, so the tests run from the repository
		// root. Stdout and stderr share the file.
		File out = new File("002_com/target/" + name + ".log");
		pb.redirectErrorStream(true).redirectOutput(out);
		return pb.start();
	}

	/** starts a second server from the same configuration in its own JVM (Core is static) */
	public static Process forkServer(String name, int registryPort) throws Exception {
		List args = new ArrayList(Arrays.asList("CONFIG=ns.xml", "WRITEREPLACEDCONFIG=N", "-P21067=" + TestServer.host.getPort(),
				"-P22944=" + TestServer.freePort(), "-P26420=" + TestServer.freePort()));
		args.addAll(Arrays.asList(remoteParts(registryPort, TestServer.freePort())));
		Process p = fork(name, null, "com.milavik.awd.ns2.Main", (String[]) args.toArray(new String[0]));
		// The server counts as started once its AdminServer is bound in its own registry, polled
		// for up to 30 s. Otherwise the child is killed and the error names its log.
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
