/*
 * Fetches work type lists for each dataset under data that carries the retrieve attribute and is
 * named workTypeList, ignoring case. Each such node's business area goes into a new request, view
 * ACBL0046 is sent repeatedly until ViewComplete is no longer "N", and each returned
 * workTypeAreaList record becomes an "item" child of the node. The first error is recorded on its
 * node and returns -1, leaving later nodes unprocessed.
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

/** <i>task</i> - task for getting work type list
*
* For work type list node, call ACBL0046.
*
*/
public class AWDGetWorkTypeList extends awdTaskBase {

	public static final awdMessageFormat NOPARENTNODE = new awdMessageFormat("NOPARENTNODE","A parent node is required and could not be found.");
	public static final String WorkTypeList="workTypeList";

	protected int awdExecute(wbDataset data, TraceFlag traceFlag) throws awdError {
		/*
		 * Get a list of workTypeList's
		 */

		ArrayList list = data.datasetsWithAttribute("retrieve", null, true);

		ListIterator i = list.listIterator();
		while(i.hasNext()) {

			/* Initialize node */
			wbDataset item = (wbDataset)i.next();
			String itemNode = item.getNodeName();
			// Nodes with other names are skipped and keep their retrieve attribute.
			if(!itemNode.equalsIgnoreCase(WorkTypeList)){ continue; }


			try{
				// The parent is only required to exist; the request takes nothing from it.
				wbDataset group = item.getParent();
				if (group == null) {
				  throw new awdError(NOPARENTNODE);
				}

				// The fallback user is stored on the task instance, so it also applies to later
				// nodes.
				if (StringHelpers.isBlank(this.userID)) {
					this.userID = this.host.defaultUser();
				}

				/* Initialize request */
				wbDataset request = new wbDataset("request");

				stdFields.BusinessArea.set(request, stdFields.BusinessArea.get(item));

				/* call work type list view */
				do {
					ViewHelpers.sendView("ViewACBL0046", this.connection, request, request, getTaskName(), traceFlag);
					// The same request dataset is both input and output, so copying the returned
					// continueKey into wtlContinueKey makes the next send resume where this one
					// stopped.
					if ((stdFields.ViewComplete.get(request)).equalsIgnoreCase("N")) {
		               stdFields.wtlContinueKey.set(request, request.get("continueKey"));
		            }
				} while ((stdFields.ViewComplete.get(request)).equalsIgnoreCase("N"));

				//populate work type list
				ArrayList Recs = request.datasetsByName("workTypeAreaList", null, true);

				ListIterator Record = Recs.listIterator();
				while(Record.hasNext()) {

					//create node in work type list
					wbDataset workTypeRec = (wbDataset)Record.next();
				    wbDataset workTypeItem = item.newDataset("item");
					stdFields.WorkType.set(workTypeItem,stdFields.WorkType.get(workTypeRec));
					// The item's WorkTypeCode comes from the record's RecordType field.
					stdFields.WorkTypeCode.set(workTypeItem,stdFields.RecordType.get(workTypeRec));
					stdFields.Exists.set(workTypeItem,stdFields.Exists.get(workTypeRec));
					stdFields.ViewFlag.set(workTypeItem,stdFields.ViewFlag.get(workTypeRec));
					stdFields.UpdateFlag.set(workTypeItem,stdFields.UpdateFlag.get(workTypeRec));
					stdFields.WorkSelectFlag.set(workTypeItem,stdFields.WorkSelectFlag.get(workTypeRec));
				}
			} catch (awdError awde) {
			    item.addError(awde, getTaskName());

			    if (traceFlag.isOn(2)) {
			    	log.log(awde, getTaskName());
			    }

			    item.removeAttribute("retrieve");
			    return -1;
			}
			// Clearing the flag means a later run no longer selects this node.
			item.removeAttribute("retrieve");
		}
		return 0;
	}
}
