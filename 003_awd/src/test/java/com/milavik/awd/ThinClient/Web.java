package com.milavik.awd.ThinClient;

import com.milavik.awd.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the stand-in AWD host and the NetServer (TestServer, from ns.xml), then Jetty with the
 * Thin Client web application as web.xml sets it up, its NETSERVERPORT pointed at that server;
 * and sends a browser's form posts to it, one cookie jar (session) per Web object.
 */
public class Web {
	/**
	 * Set once by start() and shared by every Web object.
	 */
	public static String base;

	/**
	 * Each Web gets its own cookie jar, so each new Web() is a fresh session that has to log on.
	 */
	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	public static void start() throws Exception {
		// Must run first: its port goes into the override descriptor.
		TestServer.start();
		File override = File.createTempFile("override-web", ".xml");
		override.deleteOnExit();
		// Merged over web.xml, so the application's NETSERVERPORT is the test server's port.
		Files.writeString(override.toPath(), "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">"
				+ "<context-param><param-name>NETSERVERPORT</param-name><param-value>" + TestServer.port
				+ "</param-value></context-param></web-app>");
		// Port 0 takes a free port; it is read back from the first connector below.
		Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		// A path relative to the working directory, so the tests run from the repository root.
		WebAppContext app = new WebAppContext("003_awd/src/main/webapp", "/ThinClient");
		app.setOverrideDescriptor(override.getPath());
		// Classes on the test's class path are loaded before the web application's own.
		app.setParentLoaderPriority(true);
		jetty.setHandler(app);
		jetty.start();
		base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/ThinClient/tc/";
	}

	/** a form post (name, value, name, value, ...) to a page object; the answer's body */
	public String post(String page, String... form) throws Exception {
		StringBuilder b = new StringBuilder();
		// The form comes as name, value pairs; an odd count throws. Only the values are encoded.
		for (int i = 0; i < form.length; i += 2)
			b.append(b.length() == 0 ? "" : "&").append(form[i]).append('=')
					.append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
		HttpRequest r = HttpRequest.newBuilder(URI.create(base + page))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(b.toString())).build();
		return http.send(r, HttpResponse.BodyHandlers.ofString()).body();
	}

	/** a GET of a page object with a query string; the whole answer */
	public HttpResponse<byte[]> get(String pageAndQuery) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create(base + pageAndQuery)).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/** a multipart/form-data post with the fields (name, value, ...) and one file part */
	public String upload(String page, String fileField, String fileName, byte[] file, String... form) throws Exception {
		// Neither the field values nor the file may contain this boundary line, or the body splits
		// in the wrong place.
		String boundary = "----tcBoundary";
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < form.length; i += 2)
			b.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + form[i] + "\"\r\n\r\n" + form[i + 1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		b.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		b.write(file);
		// The final boundary ends with "--" to close the body.
		b.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpRequest r = HttpRequest.newBuilder(URI.create(base + page))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(b.toByteArray())).build();
		return http.send(r, HttpResponse.BodyHandlers.ofString()).body();
	}

	/** logs on as JDOE and returns the menu */
	public String logon() throws Exception {
		return post("tcMain", "job", "tcLogon", "userID", "jdoe", "DATA_password", "secret");
	}
}
