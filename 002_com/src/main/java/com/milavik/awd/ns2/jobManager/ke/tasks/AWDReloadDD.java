/*
 * Asks the host to reload its data dictionary and always returns 0; the dataset and trace flag are
 * not used.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class AWDReloadDD extends awdTaskBase
	{
	protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError
		{
		host.reloadDictionary();
		return 0;
		}
	}
