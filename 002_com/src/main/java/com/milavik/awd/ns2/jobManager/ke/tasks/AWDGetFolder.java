/*
 * Retrieves folder objects for datasets that have a retrieve attribute and whose node name is
 * folder or blank, then parses their index fields. The first retrieval failure is recorded on its
 * dataset and ends the task with -1.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.FolderHelpers;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

public class AWDGetFolder extends awdTaskBase { 
	protected int awdExecute(wbDataset data, TraceFlag trace)
		throws awdError {
			wbDataset item;
			String type;
			ArrayList nodes = data.datasetsWithAttribute("retrieve", null, true);
			ListIterator items = nodes.listIterator();
			while (items.hasNext()) {
				item = (wbDataset)items.next();
				type = item.getNodeName();
				if(StringHelpers.isBlank(type) || type.equalsIgnoreCase("folder")) {
					try {
						FolderHelpers.retrieveFolderObect(connection, host, item, false, trace);
					}
					catch(awdError err) {
						item.addError(err, getTaskName());
						return -1;
					}
					finally {
						item.removeAttribute("retrieve");
					}
					// Reached only after a successful retrieval.
					lobHelpers.parseIndexFields(item, host, true);
				}
			}
			return 0;
	}
}
