/*
 * After a lookup, names tcLookup as the next screen, detaches the AWD dataset from params and, if
 * it holds lookupResults, re-attaches that node directly under params as REPEAT_LOOKUP; the rest
 * of AWD goes with the detached node.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class tcLookupPost extends tcTaskBase
{

	@Override
	public int execute(wbDataset params, TraceFlag tlog) throws awdError
	{
		setNextScreen(params, "tcLookup");
		
		wbDataset awd = params.getDatasetByName("AWD");
		if ( awd == null )
		{
			return 0;
		}
		
		// Change the <lookupResults> to <REPEAT_LOOKUP>...</REPEAT_LOOKUP>
		// so that the screen updates repeat
		params.removeDataset(awd);
		wbDataset res = awd.getDatasetByName("lookupResults");
		if ( res != null )
		{
			awd.removeDataset(res);
			res.changeNodeName("REPEAT_LOOKUP");
			params.addDataset(res);
		}

		// All done
		return 0;
	}

}
