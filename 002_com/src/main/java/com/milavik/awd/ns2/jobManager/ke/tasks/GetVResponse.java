/*
 * Records the title and message of a message box step in the trace log and does nothing else with
 * them. keObjectExecute always returns 0.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keObjectTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.StringTokenizer;

/**
 * Gets the KE Message Box Data
 */
public class GetVResponse extends keObjectTaskBase {
	private static final awdMessageFormat MSGBOX = new awdMessageFormat("MSGBOX", "A Knowledge Enabler Message Box was defined at this step in the job. The title is {0}. The message is {1}." );
	private String title = null;
	private String message = null;

	public int keObjectExecute(wbDataset currentAWDObject, TraceFlag trace) throws awdError {
		// Logs only when DEBUG tracing is on; a part missing from the parameter is logged as null.
		if(trace.isOn(TraceFlag.DEBUG))
			log.log(MSGBOX, title, message);
		return 0;
	}

	protected void parseParameters(String parameters, TraceFlag trace) throws awdError {
		// The first pipe-separated token is the title and the second the message. Later tokens are
		// ignored, and a missing token leaves that field unchanged.
		StringTokenizer tok = new StringTokenizer(parameters, "|");
		if (!tok.hasMoreTokens())
			return;

		title = tok.nextToken();
		if (!tok.hasMoreTokens())
			return;

		message = tok.nextToken();
	}
}
