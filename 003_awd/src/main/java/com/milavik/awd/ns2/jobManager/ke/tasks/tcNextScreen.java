/*
 * Names tcError as the next screen in params and returns 0; it reads nothing else from params and
 * sets up no AWD node.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class tcNextScreen extends tcTaskBase
{

	@Override
	public int execute(wbDataset params, TraceFlag tlog)
	throws awdError
	{
		// Determine the next screen
		setNextScreen(params, "tcError");

		// All done!
		return 0;
	}

}
