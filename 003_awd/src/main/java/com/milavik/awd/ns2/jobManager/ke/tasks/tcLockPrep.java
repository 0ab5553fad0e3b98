package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * Marks the item keyed by the required ObjectKey for locking, reusing an item already under the
 * AWD node so the same key never gets a second node.
 */
public class tcLockPrep extends tcTaskBase
{

	@Override
	public int execute(wbDataset params, TraceFlag tlog)
	throws awdError
	{
		// Get the required ObjectKey
		String objectKey = stdFields.ObjectKey.assertRequired(params);

		// Reference (or create) the AWD node
		wbDataset awd = setupAWDNode(params, false);

		// Lock an existing item or create a new one
		wbDataset job = null;                             
		String tag = awdHelpers.getObjectTag(objectKey);
		// Lookup is by the "id" attribute; only a miss creates a node, named by the key's object
		// tag.
		wbDataset item = awd.getDatasetByAttribute("id", objectKey);
		if (item == null)
		{
			item = awd.newDataset(tag, objectKey);
			
		}
		item.setAttribute("lock", "Y");
		
		// All done!
		return 0;
	}

}
