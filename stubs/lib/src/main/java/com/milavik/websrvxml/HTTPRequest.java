/*
 * Stand-in for the outside web-services package com.milavik.websrvxml, which can't be had here
 * (see README.md, "Stand-ins"): posts a request's XML to a URL and returns the answer's body.
 */
package com.milavik.websrvxml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPRequest {
	private final String url;

	public HTTPRequest(String url) {
		this.url = url;
	}

	public String sendRequest(String xml) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/xml");
		OutputStream out = con.getOutputStream();
		out.write(xml.getBytes());
		out.close();
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new Exception("HTTP " + con.getResponseCode() + " from " + url);
		InputStream in = con.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; )
			body.write(buf, 0, n);
		in.close();
		return body.toString();
	}
}
