/*
 * Reloads the entity keys through the inherited host object, and the task always returns 0.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * Reloads the entity key cache
 *
 */
public class NSClearEntityCache extends awdTaskBase {

	/**
	 * Reloads the entity keys from the host
	 */
	protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError {
		// Any exception from the reload is printed and swallowed, so the task still reports 0. The
		// debug check reads the global Core.trace, not the trace argument.
		try {
			host.loadEntityKeys();
			if(Core.trace.isOn(TraceFlag.DEBUG))
			log.debug("Entity Key cache has been cleared");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
		
	}
}
