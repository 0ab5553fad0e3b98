/*
 * Fetches field value domains through the host view ViewACBL0067 into each fieldValueDomain
 * dataset marked with a retrieve attribute. An optional type parameter first adds such a dataset
 * for that data name. Each dataset carries its data name as an attribute. The user ID and data
 * name are set as fields for the view, and the view is repeated until complete. The helper fields
 * are then removed, so only the returned domain data stays.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

public class AWDGetFVD extends awdTaskBase {


	public static final String tagFVD = "fieldValueDomain";


	protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError {
		String type;
		type = getParameter("type");
		// The added node has retrieve set, so the search below picks it up along with any nodes
		// already in the request.
		if (type != null) {
			wbDataset temp = new wbDataset(tagFVD);
			temp.setAttribute(stdFields.DataName.getName(), type);
			temp.setAttribute("retrieve", "Y");
			data.addChild(temp);
		}

				
		wbDataset request;
		String complete;
		ArrayList nodes = ArrayListPool.newArrayList();
		data.childrenByAttribute("retrieve", null, nodes, true );
		
		// The inherited userID falls back to the host default user.
		if (StringHelpers.isBlank(userID))
			userID = host.defaultUser();
 
		ListIterator items = nodes.listIterator();
		while (items.hasNext()) {
			request = (wbDataset)items.next();			
			type = request.getNodeName();
			if (type.equalsIgnoreCase(tagFVD) == false)
				continue;				
			type = request.getAttribute(stdFields.DataName.getName());
			if (StringHelpers.isBlank(type) == false) {
				stdFields.UserID.set(request, userID);
				stdFields.DataName.set(request, type);
				do {
					ViewHelpers.sendView("ViewACBL0067", connection, request, request, getTaskName(), trace);
					complete = stdFields.ViewComplete.get(request);
				}
				while (StringHelpers.isBlank(complete) == false && complete.equalsIgnoreCase("Y") == false);
				//clean up any data in the dataset that we do not want to exist.
				request.removeChild(stdFields.UserID.getName());
				request.removeChild(stdFields.DataName.getName());
				request.removeChild(stdFields.ViewComplete.getName());
				request.removeChild(stdFields.ContinueFlag.getName());
				request.removeChild(stdFields.FVDContinueKey.getName());
				request.removeAttribute("retrieve");
			}
			else {
				if (trace.isOn(TraceFlag.DEBUG))
					log.debug("AWDGetFVD::No DataName passed in job request");
				request.addError("NODATANAME", "No DataName passed in job request", getTaskName());
			}
		}
		ArrayListPool.free(nodes);
		return 0;
	}
}
