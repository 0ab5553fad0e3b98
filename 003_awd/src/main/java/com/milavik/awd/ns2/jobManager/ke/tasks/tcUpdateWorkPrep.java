package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * Queues an update: a new item node carries a copy of all params data and update="Y".
 */
public class tcUpdateWorkPrep extends tcTaskBase
{

	@Override
	public int execute(wbDataset params, TraceFlag tlog)
	throws awdError
	{
		// Get the required ObjectKey
		String objectKey = stdFields.ObjectKey.assertRequired(params);

		// Reference the AWD node (or create) and
		// add in a new item node.
		wbDataset awd = setupAWDNode(params, false);
		// The ObjectKey was required above, so the item node is always built from a present key.
		wbDataset item = awdHelpers.createItemNode(objectKey, awd);

		// Copy in the item data
		item.copyData(params);

		// Mark the item as to be updated
		item.setAttribute("update", "Y");

		// All done!
		return 0;
	}

}
