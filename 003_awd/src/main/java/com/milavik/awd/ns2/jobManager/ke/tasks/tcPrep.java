/*
 * Only sets up the AWD node in params through setupAWDNode(params, true) and returns 0; it checks
 * no fields and adds no item nodes.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class tcPrep extends tcTaskBase
{

	@Override
	public int execute(wbDataset params, TraceFlag tlog)
	throws awdError
	{
		// Reference (or create) the AWD node
		wbDataset awd = setupAWDNode(params, true);

		// All done!
		return 0;
	}

}
