package com.milavik.awd.jca;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Used by all Loggable objects to ensure that log levels match internal ones. 
 * If a level is lower than what the adapter is set to log, it doesn't log it. 
 * 
 */
class LogAdapter extends Loggable
{
	/**
	 * Uses log level set in the adapter to decide whether to log or not.
	 * 
	 * @param logrecord - A JCALogRecord with the data to log
	 */
	public void log(java.util.logging.LogRecord logrecord)
	{
		Logger aLog = getLogger();
		// The gate is the fixed LEVEL_IN_AND_OUT_ALLMETHODS, not the record's own level, so all
		// records pass or are dropped together.
		if( aLog.isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
		{
			aLog.log(logrecord);
		}
	}
}
