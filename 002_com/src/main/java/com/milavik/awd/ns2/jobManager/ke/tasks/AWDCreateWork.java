package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.WorkHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * An awdTask to create Work Objects from the data in a whiteboard dataset.
 */
public class AWDCreateWork extends awdTaskBase
{
	/**
	 * Creates work for each node flagged "create" that is a transaction or case (case ignored);
	 * other nodes are skipped. An error from createWork stops the remaining nodes, and only
	 * created nodes lose the create flag.
	 */
	protected int awdExecute(wbDataset data, TraceFlag tf) throws awdError {
		// First thing check for nodes with the attribute of "create"
		
		ArrayList nodes = data.datasetsWithAttribute("create", null, true);

		// default user if not set
		if (StringHelpers.isBlank(userID)) {
			// Assigns the task's field, so the host default also applies to every later node.
			userID = host.defaultUser();
		}
		ListIterator items = nodes.listIterator();
		while (items.hasNext()) {
			wbDataset item = (wbDataset) items.next();
			String type = item.getNodeName();
			if (!(type.equalsIgnoreCase("transaction")
			|| type.equalsIgnoreCase("case"))) {
				if (tf.isOn(TraceFlag.DEBUG)) {
					log.debug(new StringBuffer("CreateWork : Skipping node ")
						.append(type).toString());
            	}
				continue;
			}
			// node type 'transaction|case' 
            if (tf.isOn(TraceFlag.DEBUG)) {
				log.debug(new StringBuffer("CreateWork : creating node ")
					.append(type)
					.append(" for ")
					.append(userID).toString());
            }
            stdFields.UserID.set(item, userID);
			WorkHelpers.createWork(connection, host, item, tf);
			item.removeAttribute("create");
		}
		return 0;
	}
}
