/*
 * Before a lookup, sets up the AWD node and moves the lookupCriteria dataset from params into it,
 * throwing AWDLookup.NOCRITERIA when params has none.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class tcLookupPrep extends tcTaskBase
{

	@Override
	public int execute(wbDataset params, TraceFlag tlog) throws awdError
	{
		wbDataset awd = setupAWDNode(params, true);
		
		wbDataset crit = params.getDatasetByName("lookupCriteria");
		if ( crit == null )
		{
			throw new awdError(AWDLookup.NOCRITERIA);
		}
		
		// Move the lookup criteria into the AWD node
		params.removeDataset(crit);
		
		awd.addDataset(crit);

		return 0;
	}

}
