package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class tcUnlockPrep extends tcTaskBase
{

	@Override
	public int execute(wbDataset params, TraceFlag tlog)
	throws awdError
	{
		// Not required yet: an existing item can be found without a key.
		String objectKey = stdFields.ObjectKey.get(params);

		// Reference (or create) the AWD node
		wbDataset awd = setupAWDNode(params, false);

		// Mark the item as to be unlocked; move the lockedBy
		// data into the item.
		wbDataset item = null;
		item = awd.childByAttribute("id", objectKey);

		// Without an existing item, we had better have
		// an objectkey to work on.
		if ( objectKey == null && item == null )
		{
			// Reached only when both the key and the item are missing, so assertRequired throws
			// here.
			stdFields.ObjectKey.assertRequired(params);
		}

		String tag = awdHelpers.getObjectTag(objectKey);
		if ( item == null )
		{
			// With no existing item, the key is non-null at this point, so the new node gets a
			// real id.
			item = awd.newChild(tag);
			item.setAttribute("id", objectKey);
		}
		item.setAttribute("unlock", "Y");

		// The lock owner (stdFields.LockedBy) is moved off params and into the item marked for unlock.
		wbDataset oldOwner = params.removeChild(stdFields.LockedBy.getName());
		item.addChild(oldOwner);

		// All done!
		return 0;
	}

}
