/*
 * STAND-IN for com.milavik.websrvxml.INetServerInvoker, which can't be had here: how the Thin
 * Client (tcNetServer) reaches a NetServer. Written from tcNetServer, its only caller.
 */
package com.milavik.websrvxml;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.ecomm.ECommUtil;

import org.dom4j.Document;

public interface INetServerInvoker {

	void setTrace(TraceFlag trace);

	/** runs the request's job; the document is replaced in place by the answer */
	void executeRequest(ECommUtil util, String appName, String jobName, Document request);

	/** the image the request names; the document is replaced in place by the answer */
	byte[] getImage(ECommUtil util, String appName, Document request);

	/** uploads a source; the document is replaced in place by the answer */
	void uploadSource(ECommUtil util, String appName, Document request, byte[] source);
}
