package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.JobServer.AWDServerExit;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * Task that forwards the whole request to the server named in the AWDServer node and replaces this
 * dataset with the parsed reply.
 */
public class NSSendRequest extends keTaskBase {
	public static awdMessageFormat	NSPRSERR = new awdMessageFormat("NSPRSERR", "NSSendRequest - Error occured parsing response from server.");
	public static awdMessageFormat	NODATAST = new awdMessageFormat("NODATAST", "NSSendRequest - Did not find {0} dataset. Can not send request.");

	public NSSendRequest() {
		super();
	}

	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		wbDataset awdServer = data.childByName("AWDServer");
		//If failed to get AWDServer Tag - Report Error and get out.
		if (awdServer == null) {
			log.log(NODATAST, "AWDServer");
			// Without an AWDServer node, nothing is sent and the data is left unchanged.
			return -1;
		}
		//
		// Save the original job name to replace it.
		//
		String jobName = data.getChildText("jobName");
		String address = awdServer.getChildText("address");
		String port = awdServer.getChildText("port");
		// The remote server is asked to run originalJobName rather than this task's own job.
		String origJob = awdServer.getChildText("originalJobName");
		//
		//Send the request under the original job name
		//
		data.setChildText("jobName", origJob);
		//
		//Send the request and get the response
		//
		if (trace.isOn(TraceFlag.DEBUG))
			log.debug("NSSendRequest - Sending request@@: " + origJob + " to " + address +":" + port + ".");
		byte[] source = new byte[0];
		String response = AWDServerExit.sendRequest(data.xmlDoc(false), address, StringHelpers.intValue(port), source);

		//Parse the response string and create a dataset for the reponse.
		//Add the response to the passed in dataset.
		//
		wbDataset res = null;
		try {
			// If parsing fails, the error is logged and -1 is returned, and data keeps origJob as
			// its jobName.
			res = Core.xmlParser.parseString(response);
		} catch (Exception e) {
			awdError awde = new awdError(NSPRSERR);
			log.log(awde);
			return -1;
		}
		// The reply's element replaces this dataset's content, and only then is the saved job name
		// restored on it.
		data.setElement(res.getElement());
		data.setChildText("jobName", jobName);

		return 0;
	}
}
