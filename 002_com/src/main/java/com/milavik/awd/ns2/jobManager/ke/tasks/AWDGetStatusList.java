package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

/** <i>task</i> - task for getting status lists
*
* Select all status items in <b>data</b> whose name matches <b>statusList</b>.<br>
* For those status items with the <b>retrieve</b> attribute, call ACBL0044<br>
* to get the status list for the object key of the parent node.<br>
*
*/
public class AWDGetStatusList extends awdTaskBase {

	public static final awdMessageFormat NOPARENTNODE = new awdMessageFormat("NOPARENTNODE","A parent node is required and could not be found.");
	public static final String STATLIST = "statusList";

	protected int awdExecute(wbDataset data, TraceFlag traceFlag) throws awdError {
		/*
		 * Get a list of statusList's
		 */

		ArrayList list = data.datasetsWithAttribute("retrieve", null, true);

		// Only nodes named "statusList" (any case) among those marked "retrieve" are handled;
		// other marked nodes are left for other tasks.
		ListIterator i = list.listIterator();
		while(i.hasNext()) {

			/* Initialize statList node */
			wbDataset statList = (wbDataset)i.next();
			String statListStr = statList.getNodeName();
			if(!statListStr.equalsIgnoreCase(STATLIST)){ continue; }


			try{
				wbDataset parentNode = statList.getParent();
				if (parentNode == null) {
				  // The object key comes from the parent, so a status list with no parent cannot
				  // be resolved.
				  throw new awdError(NOPARENTNODE);
				}

				// A blank user id is replaced with the host default and kept on the task for later
				// calls.
				if (StringHelpers.isBlank(this.userID)) {
					this.userID = this.host.defaultUser();
				}

				/* Initialize statList request */
				String objectKey = awdHelpers.extractObjectKey(parentNode);
				wbDataset statListRequest = new wbDataset("request");

				stdFields.Queue.set(statListRequest, stdFields.Queue.get(statList));

				stdFields.ObjectKey.set(statListRequest, objectKey);

                /* call status list views */
				do {
					ViewHelpers.sendView("ViewACBL0044", this.connection, statListRequest, statListRequest, getTaskName(), traceFlag);
					if ((stdFields.ViewComplete.get(statListRequest)).equalsIgnoreCase("N")) {
		               stdFields.slContinueKey.set(statListRequest, statListRequest.get("continueKey"));
		            }
				} while ((stdFields.ViewComplete.get(statListRequest)).equalsIgnoreCase("N"));

				//populate status list
				ArrayList Recs = statListRequest.datasetsByName("statusList", null, true);

				ListIterator Record = Recs.listIterator();
				while(Record.hasNext()) {

					//create node in status list
					wbDataset statusRec = (wbDataset)Record.next();
				    // Each returned record becomes a new "item" child of the statusList node,
				    // holding only status, queue, quality system and end status.
				    wbDataset statusItem = statList.newDataset("item");
					stdFields.Status.set(statusItem,stdFields.Status.get(statusRec));
					stdFields.Queue.set(statusItem,stdFields.Queue.get(statusRec));
					stdFields.QualitySystem.set(statusItem,stdFields.QualitySystem.get(statusRec));
					stdFields.EndStatus.set(statusItem,stdFields.EndStatus.get(statusRec));
				}

			} catch (awdError awde) {
			    // On the first failure the error is put on the node, "retrieve" is cleared so the
			    // node is not retried, and the task returns -1 without touching the remaining
			    // nodes.
			    statList.addError(awde, getTaskName());

			    if (traceFlag.isOn(2)) {
			    	log.log(awde, getTaskName());
			    }

			    statList.removeAttribute("retrieve");
			    return -1;
			}
			statList.removeAttribute("retrieve");
		}
		return 0;
	}
}
