package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class tcViewDetailsPost extends tcTaskBase
{

	@Override
	public int execute(wbDataset params, TraceFlag tlog)
	throws awdError
	{
		// Set next screen
		setNextScreen(params, "tcViewDetail");

		// Copy up the first AWD child's data as our local data
		wbDataset searchNode = params.getDatasetByName("AWD");
		// Only the first child of AWD is used; any further results are ignored.
		wbDataset results    = searchNode.getDataset(0);
		params.copyData(results);

		// All done!
		return 0;
	}

}
