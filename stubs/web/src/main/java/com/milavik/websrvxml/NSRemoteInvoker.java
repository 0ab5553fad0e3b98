/*
 * STAND-IN for com.milavik.websrvxml.NSRemoteInvoker (the Thin Client's default NetServer
 * invoker), which can't be had here. It sends the page's request to a NetServer's JobServerIP
 * over TCP in that server's framing (int type, int xmlLength, int dataLength, the XML, the data;
 * type 1 runs a job, 2 gets an image, 4 uploads a source) and puts the answer's XML in place of
 * the request. The server is named by the application configuration: NETSERVERHOST (default
 * 127.0.0.1) and NETSERVERPORT (default 12944, JobServerIP's default port).
 */
package com.milavik.websrvxml;

import com.milavik.awd.JobServer.IP.IPPacket;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.ecomm.ECommUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class NSRemoteInvoker implements INetServerInvoker {

	private static final int RUNJOB = 1;
	private static final int GETIMAGE = 2;
	private static final int UPLOADSOURCE = 4;

	private TraceFlag trace = new TraceFlag();

	public void setTrace(TraceFlag trace) {
		this.trace = trace;
	}

	public void executeRequest(ECommUtil util, String appName, String jobName, Document request) {
		send(util, appName, RUNJOB, request, new byte[0]);
	}

	public byte[] getImage(ECommUtil util, String appName, Document request) {
		return send(util, appName, GETIMAGE, request, new byte[0]);
	}

	public void uploadSource(ECommUtil util, String appName, Document request, byte[] source) {
		send(util, appName, UPLOADSOURCE, request, source);
	}

	/** sends one framed request and puts the answer's XML in place of the request; returns the answer's data */
	private byte[] send(ECommUtil util, String appName, int type, Document request, byte[] data) {
		if (appName != null && appName.length() > 0 && request.getRootElement().element("appName") == null)
			request.getRootElement().addElement("appName").setText(appName);
		String host = util.getAppCfgParameter("NETSERVERHOST");
		String port = util.getAppCfgParameter("NETSERVERPORT");
		if (host == null || host.trim().length() == 0)
			host = "127.0.0.1";
		int portNo = port == null || port.trim().length() == 0 ? 12944 : Integer.parseInt(port.trim());
		if (trace.isOn(8L))
			log.debug("NSRemoteInvoker - request type " + type + " to " + host + ":" + portNo);
		try (Socket s = new Socket(host.trim(), portNo)) {
			IPPacket packet = new IPPacket();
			packet.send(type, s, request.asXML().getBytes(), data);
			packet.receive(s);
			byte[] answer = packet.getXMLbytes();
			byte[] answerData = packet.getdata();
			Element root = DocumentHelper.parseText(new String(answer)).getRootElement();
			root.detach();
			request.setRootElement(root);
			return answerData;
		} catch (IOException e) {
			throw new UncheckedIOException("The NetServer at " + host + ":" + portNo + " could not be reached", e);
		} catch (DocumentException | awdError e) {
			throw new IllegalStateException("The NetServer's answer could not be read", e);
		}
	}
}
