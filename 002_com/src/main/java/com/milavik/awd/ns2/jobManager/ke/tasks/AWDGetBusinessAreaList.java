/*
 * Fills each dataset that has a retrieve attribute and is named businessAreaList (in any case)
 * with one item child per business area returned by the host view ViewACBL0045. Matching groups
 * are handled in turn. For each, the view is sent on a fresh request dataset until it stops
 * reporting incomplete, and the returned records are then copied out as items. The first failure
 * records an error on its group and ends the task with -1, so later groups are not processed.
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

public class AWDGetBusinessAreaList 
	extends awdTaskBase { 

	/**
	 * Error thrown when a matching group has no parent dataset.
	 */
	public static final awdMessageFormat NOPARENTNODE = new awdMessageFormat( "NOPARENTNODE", "A parent node is required and could not be found." );
	
	static public final String BALIST = "businessAreaList";

	protected int awdExecute( wbDataset data, TraceFlag trace ) throws awdError {
		String type;
		wbDataset group, item;
		// The search covers nested datasets, and nodes with other names are skipped below.
		ArrayList nodes = data.datasetsWithAttribute("retrieve", null, true );
		ListIterator baLists = nodes.listIterator();
		
		while (baLists.hasNext() ) {
			group = (wbDataset)baLists.next();			
			type = group.getNodeName();
			if (type.equalsIgnoreCase(BALIST) == false)
				continue;
			try {
				// a parent node is needed to store the retrieved data
				wbDataset parent = group.getParent();
				if (parent == null) {
					throw new awdError(NOPARENTNODE);
				}
				else {
					// userID is inherited task state, so once it is filled from the host default
					// it stays set for later groups.
					if (StringHelpers.isBlank(userID))
						userID = host.defaultUser();
					wbDataset request = new wbDataset("request");
					do {
						ViewHelpers.sendView("ViewACBL0045", connection, request, request, getTaskName(), trace);
						// A ViewComplete of "N" means more data remains, so the loop sends the
						// view again with the same request.
						if (stdFields.ViewComplete.get(request).equalsIgnoreCase("N")) {
							stdFields.balContinueKey.set(request, stdFields.balContinueKey.get(request));
						}
					}
					while (stdFields.ViewComplete.get(request).equalsIgnoreCase("N"));
					ArrayList records = request.datasetsByName(BALIST, null, true);
					ListIterator recordIterator = records.listIterator();
					while (recordIterator.hasNext()) {
						wbDataset node = (wbDataset) recordIterator.next();
						item = group.newDataset("item");
						stdFields.BusinessArea.set(item, stdFields.BusinessArea.get(node));
	
					}
				}
			}
			catch(awdError err) {
				group.addError(err, getTaskName());
				if (trace.isOn(TraceFlag.UserError))
					log.log(err, getTaskName());
				// retrieve is removed on both the failure and success paths, so a later pass does
				// not fetch the group again.
				group.removeAttribute("retrieve");
				return -1;
			}
			group.removeAttribute("retrieve");
		}
		return 0;
	}
}
