/*
 * Lists folder types for each folderTypeList dataset marked with a retrieve attribute, using the
 * business area taken from that dataset. The host view ViewACBL0047 is sent on a fresh request
 * until it no longer reports incomplete. Every folderTypeList record it returns becomes an item
 * child of the group, carrying the folder type and the exists, view, update and work select flags.
 * A failure records the error on the group, logs it when user error tracing is on, and stops the
 * task with -1.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

public class AWDGetFolderTypeList 
	extends awdTaskBase 
{ 

	public static final awdMessageFormat NOPARENTNODE = new awdMessageFormat( "NOPARENTNODE", "A parent node is required and could not be found." );
	
	static public final String FOLDERList = "folderTypeList";

	protected int awdExecute( wbDataset data, TraceFlag trace )
	throws awdError {
		String type;
		wbDataset group, item, request;
		ArrayList nodes = data.datasetsWithAttribute("retrieve", null, true );
		ListIterator items = nodes.listIterator();
		while (items.hasNext() ) {
			group = (wbDataset)items.next();			
			type = group.getNodeName();
			if (type.equalsIgnoreCase(FOLDERList) == false)
				continue;
			try {
				group.getParent();
				if (group == null) {
					throw new awdError(NOPARENTNODE);
				}
				if (StringHelpers.isBlank(userID))
					userID = host.defaultUser();
				
				request = new wbDataset("request");
				// The business area is the only input copied from the group into the request.
				stdFields.BusinessArea.set(request, stdFields.BusinessArea.get(group));

				do {
					ViewHelpers.sendView("ViewACBL0047", connection, request, request, getTaskName(), trace);
					// While ViewComplete is "N", the continueKey value in the request is copied
					// into ftlContinueKey before the view is sent again.
					if (stdFields.ViewComplete.get(request).equalsIgnoreCase("N")) {
						stdFields.ftlContinueKey.set(request, request.get("continueKey"));
					}
				}
				while (stdFields.ViewComplete.get(request).equalsIgnoreCase("N"));
				// Tease out the nodes into the item datasets
				// under group.
				ArrayList records = request.datasetsByName(FOLDERList, null, true);
				wbDataset node;
				ListIterator recordIterator = records.listIterator();
				while (recordIterator.hasNext()) {
					node = (wbDataset)recordIterator.next();
					item = group.newDataset("item");
					stdFields.FolderType.set(item, stdFields.FolderType.get(node));
					stdFields.Exists.set(item, stdFields.Exists.get(node));
					stdFields.ViewFlag.set(item, stdFields.ViewFlag.get(node));
					stdFields.UpdateFlag.set(item, stdFields.UpdateFlag.get(node));
					stdFields.WorkSelectFlag.set(item, stdFields.WorkSelectFlag.get(node));

				}
			}
			catch(awdError err) {
				group.addError(err, getTaskName());
				if (trace.isOn(TraceFlag.UserError))
					log.log(err, getTaskName());
				// retrieve is cleared on failure as well, matching the success path below.
				group.removeAttribute("retrieve");
				return -1;
			}
			group.removeAttribute("retrieve");
		}
		return 0;
	}
}
