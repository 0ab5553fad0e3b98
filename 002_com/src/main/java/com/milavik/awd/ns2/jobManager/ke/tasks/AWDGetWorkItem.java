package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.WorkHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

/** <i>task</i> - task for retrieving a work object from AWD<p>
 *
 *		Input:
 *		Any object address data structure (ie: &lt;case , &lt;folder)
 *
 *
 * This class is a wrapper around the WorkHelpers.retrieveWorkObect static method
 * rather than coded directly.
 *
 *
 *
 * @see com.milavik.awd.ns2.WorkHelpers
 *
 */

public class AWDGetWorkItem extends awdTaskBase {

 /** Overriding method for Get Work Item
  */
	protected int awdExecute(wbDataset data, TraceFlag traceFlag) throws awdError {

        /*
         * Get a list of objects that are described with the wbDataset
         */
		ArrayList list =  data.datasetsWithAttribute("retrieve", null, true);


       /*
        * Iterate and fill
        */
		ListIterator i = list.listIterator();

		//iterate through the list and get work item
		while(i.hasNext()) {

			// Handles only transaction and case nodes marked "retrieve"; a node with a blank name
			// is not filtered out and still gets retrieved.
			wbDataset dsWorkItem = (wbDataset)i.next();
			String workType = dsWorkItem.getNodeName();
			if(!StringHelpers.isBlank(workType)){
				if (!workType.equalsIgnoreCase("transaction") && !workType.equalsIgnoreCase("case")) { continue; }
			}

			try {

				//Get the work item
				WorkHelpers.retrieveWorkObect( connection, host, dsWorkItem, false, traceFlag);

			} catch (awdError awde) {
				dsWorkItem.addError(awde,getTaskName());

				return -1;

			} finally {
				/*
				 * only want to do this once
				 */
				dsWorkItem.removeAttribute("retrieve");
			}

			lobHelpers.parseIndexFields(dsWorkItem, host, true);
		}
	  return 0;
	}
}
