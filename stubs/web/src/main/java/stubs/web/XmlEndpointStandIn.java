/*
 * STAND-IN for the XML-over-HTTP endpoint of a NetServer (the servlet that the JCA adapter's
 * AWDManagedConnectionFactory_Servlet posts to with com.milavik.websrvxml.HTTPRequest), which
 * can't be had here. Written from that caller: it takes the XML request posted to any path on
 * 127.0.0.1, runs it on the NetServer it is given by sending it to its JobServerIP as a job
 * (framing: int type 1, int xmlLength, int dataLength 0, the XML; the answer comes back the same
 * way) and answers 200 with the answer's XML (text/xml). A NetServer it can't reach gives 502.
 *
 * Command line: java stubs.web.XmlEndpointStandIn port netServerHost netServerPort
 * In Java: new XmlEndpointStandIn(port, host, netServerPort) (port 0 takes a free one), start(),
 * getPort(), stop().
 */
package stubs.web;

import com.milavik.awd.JobServer.IP.IPPacket;
import com.milavik.awd.util.awdError;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class XmlEndpointStandIn {
	private final int port;
	private final String netServerHost;
	private final int netServerPort;
	private HttpServer server;

	public XmlEndpointStandIn(int port, String netServerHost, int netServerPort) {
		this.port = port;
		this.netServerHost = netServerHost;
		this.netServerPort = netServerPort;
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public synchronized void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] request = exchange.getRequestBody().readAllBytes();
		int status = 200;
		byte[] answer;
		try {
			answer = runJob(request);
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
		} catch (IOException e) {
			status = 502;
			answer = ("The NetServer at " + netServerHost + ":" + netServerPort + " could not be reached: " + e).getBytes();
		}
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private byte[] runJob(byte[] xml) throws IOException {
		try (Socket s = new Socket(netServerHost, netServerPort)) {
			IPPacket packet = new IPPacket();
			packet.send(1, s, xml, new byte[0]);
			packet.receive(s);
			return packet.getXMLbytes();
		} catch (awdError e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: java stubs.web.XmlEndpointStandIn port netServerHost netServerPort");
			System.exit(1);
		}
		XmlEndpointStandIn endpoint = new XmlEndpointStandIn(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]));
		endpoint.start();
		System.out.println("XML endpoint on 127.0.0.1:" + endpoint.getPort() + " -> NetServer " + args[1] + ":" + args[2]);
	}
}
