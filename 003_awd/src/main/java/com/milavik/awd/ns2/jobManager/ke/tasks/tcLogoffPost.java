/*
 * Runs after logoff: it names tcLoggedOff as the next screen in params and returns 0, doing
 * nothing else with params.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class tcLogoffPost extends tcTaskBase
{

	@Override
	public int execute(wbDataset params, TraceFlag tlog)
	throws awdError
	{
		// Set next screen
		setNextScreen(params, "tcLoggedOff");

		// All done!
		return 0;
	}

}
