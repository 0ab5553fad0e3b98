package com.milavik.awd;

import com.milavik.awd.ns2.Main;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.awdhost.AwdHostStandIn;

/**
 * Starts the stand-in AWD host and the NetServer from the root ns.xml, as the README does, on
 * free ports (each test class runs in its own JVM), and sends requests to its JobServerIP.
 */
public class TestServer {
	public static AwdHostStandIn host;
	public static File data;
	public static int port;
	/** the stand-in host's charset and length prefix (ns.xml's Host must say the same) */
	public static String hostEncoding = "US-ASCII";
	public static int hostPrefixLength = 4;

	/**
	 * All state is static, so there is one server per test JVM.
	 */
	public static void start(String... extraArgs) throws Exception {
		data = Files.createTempDirectory("awdhost").toFile();
		// HostTest changes hostEncoding and hostPrefixLength before calling start.
		host = new AwdHostStandIn(0, data, hostEncoding, hostPrefixLength);
		host.start();
		port = freePort();
		List args = new ArrayList(Arrays.asList("CONFIG=ns.xml", "WRITEREPLACEDCONFIG=N",
				"-P21067=" + host.getPort(), "-P22944=" + port, "-P26420=" + freePort()));
		args.addAll(Arrays.asList(extraArgs));
		final String[] argv = (String[]) args.toArray(new String[0]);
		// Main.main does not return while serving, so it runs on a daemon thread that does not
		// keep the JVM alive.
		Thread main = new Thread(() -> Main.main(argv));
		main.setDaemon(true);
		main.start();
		// the <run> entries and RUN= files run after Core.ready; Main then waits on its lock
		for (int i = 0; i < 600 && main.isAlive() && !waitingInMain(main); i++)
			Thread.sleep(100);
		// The job port must then accept a connection within 10 s.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("The server did not start");
	}

	/**
	 * True when main is WAITING and the frame below the Object frames (the wait itself) is Main's.
	 * This means Main is waiting on its lock, not some call it made. i > 0 requires at least one
	 * Object frame.
	 */
	private static boolean waitingInMain(Thread main) {
		StackTraceElement[] st = main.getStackTrace();
		int i = 0;
		while (i < st.length && st[i].getClassName().equals("java.lang.Object"))
			i++;
		return main.getState() == Thread.State.WAITING && i > 0 && i < st.length
				&& st[i].getClassName().equals(Main.class.getName());
	}

	/**
	 * Binds port 0 so the system picks a free port, then closes it so the server can bind it.
	 */
	public static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	/** sends the XML-only framing (length, XML) and returns the answer's XML */
	public static String send(String xml) throws Exception {
		return send(port, xml);
	}

	public static String send(int toPort, String xml) throws Exception {
		Socket s = new Socket("127.0.0.1", toPort);
		try {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			// The frame is a 4-byte big-endian length, then the bytes in the platform charset.
			// "<DST/>" goes as 00 00 00 06 followed by 6 bytes. The answer comes back framed the
			// same way.
			byte[] b = xml.getBytes();
			out.writeInt(b.length);
			out.write(b);
			out.flush();
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] answer = new byte[in.readInt()];
			in.readFully(answer);
			return new String(answer);
		} finally {
			s.close();
		}
	}

	/** the log file's text once it holds the given text, or after 5 s */
	public static String logWith(File logFile, String text) throws Exception {
		String log = "";
		// Re-reads every 100 ms up to 50 times. It returns the last text even without a match, so
		// callers assert on it.
		for (int i = 0; i < 50 && !log.contains(text); i++) {
			Thread.sleep(100);
			log = new String(Files.readAllBytes(logFile.toPath()));
		}
		return log;
	}

	/** writes a view's data file for the stand-in host: fixed line, then records */
	public static void viewData(String view, String... lines) throws Exception {
		Files.write(new File(data, view + ".txt").toPath(), Arrays.asList(lines));
	}
}
