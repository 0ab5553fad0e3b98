/*
 * STAND-IN for com.milavik.ecomm.ECommUtil of the EComm web framework, which can't be had here.
 * Written from its callers in 003_awd (the ThinClient page objects). One is made for each request
 * by the dispatcher servlet (web.ECommServlet). It gives a page:
 *  - the application configuration: the web application's context parameters (web.xml);
 *  - the client configuration: <basePath>/<client>/client.cfg, "name=value" lines, where
 *    ${basePath} stands for the base path; basePath is the servlet's init parameter "basePath" (a
 *    folder of the web application, e.g. /WEB-INF/clients), client its init parameter "client";
 *  - the form data: request parameters and, for multipart/form-data posts, the parts (a file part
 *    as a ByteArrayOutputStream of its bytes, any other part as a String);
 *  - the user's session (EComm3Session);
 *  - parse(page, writer, flush): renders the screen <basePath>/<client>/html/<page>.html, asking
 *    the registered page object (registerTPObject) for each tag. The template tags are:
 *      $(KEY)                               the page object's getValue(KEY)
 *      <!--IF cond--> ... <!--ELSE--> ... <!--ENDIF-->   conditionIsTrue(cond)
 *      <!--REPEAT name--> ... <!--ENDREPEAT-->           repeated while recordIsAvailable(name)
 *    A screen without a template is shown as the error screen tcError with error NOSCREEN.
 */
package com.milavik.ecomm;

import com.milavik.ecomm.web.DefaultTemplateProcessing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.GenericServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

public class ECommUtil {

	public static final String errorScreen = "tcError";

	private static final Pattern TAG = Pattern.compile(
			"<!--\\s*(IF|ELSE|ENDIF|REPEAT|ENDREPEAT)\\b\\s*(.*?)\\s*-->|\\$\\(([^)]*)\\)");

	private final GenericServlet servlet;
	private final HttpServletRequest request;
	private final String basePath;
	private final String client;
	private Properties clientCfg;
	private Map formData;
	private EComm3Session session;
	private ECommError error;
	private DefaultTemplateProcessing tp;

	public ECommUtil(GenericServlet servlet, HttpServletRequest request) {
		this.servlet = servlet;
		this.request = request;
		String base = servlet.getInitParameter("basePath");
		String real = servlet.getServletContext().getRealPath(base == null ? "/WEB-INF/clients" : base);
		this.basePath = real == null ? base : real;
		String c = servlet.getInitParameter("client");
		this.client = c == null ? "tc" : c;
	}

	// ---------------------------------------------------------------------------------------
	// configuration

	public String getAppCfgParameter(String name) {
		return servlet.getServletContext().getInitParameter(name);
	}

	public String getClientCfgData(String name) {
		if (clientCfg == null) {
			clientCfg = new Properties();
			File f = new File(new File(basePath, client), "client.cfg");
			try (InputStream in = Files.newInputStream(f.toPath())) {
				clientCfg.load(in);
			} catch (IOException e) {
				servlet.log("ECommUtil: no client configuration " + f);
			}
		}
		String value = clientCfg.getProperty(name);
		return value == null ? null : value.replace("${basePath}", basePath);
	}

	public String getBasePath() {
		return basePath;
	}

	public String getClient() {
		return client;
	}

	/** the client this request is served for */
	public String getCZ() {
		return client;
	}

	// ---------------------------------------------------------------------------------------
	// form data

	public Object getMultipartFormData(String name) {
		return formData().get(name);
	}

	public Enumeration getMultipartParameterNames() {
		return Collections.enumeration(new ArrayList(formData().keySet()));
	}

	private Map formData() {
		if (formData != null)
			return formData;
		formData = new LinkedHashMap();
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			formData.put(name, request.getParameter(name));
		}
		String type = request.getContentType();
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			try {
				for (Part part : request.getParts()) {
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					try (InputStream in = part.getInputStream()) {
						in.transferTo(buf);
					}
					if (part.getSubmittedFileName() != null)
						formData.put(part.getName(), buf);
					else
						formData.put(part.getName(), new String(buf.toByteArray(), StandardCharsets.UTF_8));
				}
			} catch (Exception e) {
				servlet.log("ECommUtil: the multipart form data could not be read", e);
			}
		}
		return formData;
	}

	// ---------------------------------------------------------------------------------------
	// session and errors

	public EComm3Session getSession() {
		if (session == null)
			session = new EComm3Session(request.getSession(true));
		return session;
	}

	public void setECommError(ECommError error) {
		this.error = error;
	}

	public ECommError getECommError() {
		return error;
	}

	// ---------------------------------------------------------------------------------------
	// screens

	/** the page object that answers the tags of the screens parsed next */
	public void registerTPObject(EComm3Object object) {
		tp = object instanceof DefaultTemplateProcessing ? (DefaultTemplateProcessing) object : null;
	}

	public void parse(String page, PrintWriter out, boolean flush) throws IOException {
		if (tp == null)
			tp = new DefaultTemplateProcessing();
		tp.setTemplateUtil(this);
		File f = new File(new File(new File(basePath, client), "html"), page + ".html");
		if (page == null || page.indexOf('/') >= 0 || page.indexOf('\\') >= 0 || !f.isFile()) {
			ECommError e = new ECommError(2, "NOSCREEN");
			e.setUserText("The screen " + page + " does not exist.");
			setECommError(e);
			f = new File(new File(new File(basePath, client), "html"), errorScreen + ".html");
		}
		String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		List nodes = new ArrayList();
		build(tokens(text), new int[1], nodes);
		render(nodes, out);
		if (flush)
			out.flush();
	}

	/** a piece of a template: text, a $(KEY) value, or an IF or REPEAT with the pieces inside */
	private static class Node {
		String kind;
		String arg;
		List body = new ArrayList();
		List other = new ArrayList();
	}

	/** splits a template into its text and tags */
	private static List tokens(String text) {
		List tokens = new ArrayList();
		Matcher m = TAG.matcher(text);
		int from = 0;
		while (m.find()) {
			tokens.add(text.substring(from, m.start()));
			Node n = new Node();
			n.kind = m.group(1) == null ? "VALUE" : m.group(1);
			n.arg = m.group(1) == null ? m.group(3).trim() : m.group(2);
			tokens.add(n);
			from = m.end();
		}
		tokens.add(text.substring(from));
		return tokens;
	}

	/** moves tokens from 'at' into 'into' up to an ELSE, ENDIF or ENDREPEAT, which it returns (null at the end) */
	private static String build(List tokens, int[] at, List into) {
		while (at[0] < tokens.size()) {
			Object t = tokens.get(at[0]++);
			if (!(t instanceof Node) || ((Node) t).kind.equals("VALUE")) {
				into.add(t);
				continue;
			}
			Node n = (Node) t;
			if (n.kind.startsWith("END") || n.kind.equals("ELSE"))
				return n.kind;
			into.add(n);
			if ("ELSE".equals(build(tokens, at, n.body)))
				build(tokens, at, n.other);
		}
		return null;
	}

	private void render(List nodes, PrintWriter out) {
		for (Object o : nodes) {
			if (o instanceof String) {
				out.write((String) o);
				continue;
			}
			Node n = (Node) o;
			if (n.kind.equals("VALUE")) {
				String v = tp.getValue(n.arg);
				out.write(v == null ? "" : v);
			} else if (n.kind.equals("IF")) {
				render(tp.conditionIsTrue(n.arg) ? n.body : n.other, out);
			} else {
				while (tp.recordIsAvailable(n.arg))
					render(n.body, out);
			}
		}
	}
}
