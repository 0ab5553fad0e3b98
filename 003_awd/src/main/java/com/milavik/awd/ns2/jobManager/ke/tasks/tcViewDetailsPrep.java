package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * Builds the item node for the required key and flags its group with retrieve="Y" so its details
 * are fetched.
 */
public class tcViewDetailsPrep extends tcTaskBase
{

	@Override
	public int execute(wbDataset params, TraceFlag tlog)
	throws awdError
	{
		// Do we have an object key?
		String objectKey = stdFields.ObjectKey.assertRequired(params);

		// Reference (or create) the AWD node, add the item node
		// and mark its group to be retrieved.
		wbDataset awd = setupAWDNode(params, false);
		wbDataset item = awdHelpers.createItemNode(objectKey, awd);
		// The true argument is passed so getGroup yields a group node that can be flagged.
		wbDataset group = lobHelpers.getGroup(item, true);
		group.setAttribute("retrieve", "Y");

		// All done!
		return 0;
	}

}
