/*
 * Writes a fixed value to one whiteboard tag. parseParameters splits a wbTag=value parameter at
 * its first '=' and checks both parts. keObjectExecute then writes that value on every call,
 * ignoring the current AWD object, and always returns 0.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keObjectTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * Writes a value to a whiteboard tag.
 *
 */
public class DtmWhiteboardUpdate extends keObjectTaskBase {
	// Error messages
	private static final awdMessageFormat NOWBFLD = new awdMessageFormat("NOWBFLD", "Could not write to whiteboard because no whiteboard field was defined.");
	private static final awdMessageFormat NOVALUE = new awdMessageFormat("NOVALUE", "Could not write to whiteboard field {0} because no value was defined.");
	private static final awdMessageFormat BADPARM1 = new awdMessageFormat("BADPARM1", "The parameter {0} is not in the correct format.  Expected wbTag=value");

	// The whiteboard tag to write
	private String wbTag;

	// The value to write
	private String wbValue;

	/**
	 * Updates the whiteboard
	 */
	public int keObjectExecute(wbDataset currentAWDObject, TraceFlag trace) throws awdError {
		setWhiteBoardValue(wbTag, wbValue);
		return 0;
	}

	protected void parseParameters(String parameters, TraceFlag trace) throws awdError {
		if (StringHelpers.isBlank(parameters))
			throw new awdError(BADPARM1, parameters);

		// Only the first '=' splits, so "Mode=a=b" gives tag "Mode" and value "a=b"; neither part
		// is trimmed.
		int idx = parameters.indexOf("=");

		if (idx == -1) {
			throw new awdError(BADPARM1, parameters);
		}

		wbTag = parameters.substring(0, idx);
		wbValue = parameters.substring(idx+1);

		if(trace.isOn(TraceFlag.DEBUG)) {
			log.debug(new StringBuffer(String.valueOf(getTaskName())).append(" Parsing parameters...").toString());
			log.debug(new StringBuffer("Whiteboard tag = ").append(wbTag).toString());
			log.debug(new StringBuffer("Value = ").append(wbValue).toString());
		}

		// Both checks follow the split, so "=X" fails with NOWBFLD and "Mode=" fails with NOVALUE
		// naming "Mode".
		if (StringHelpers.isBlank(wbTag))
			throw new awdError(NOWBFLD);

		if (StringHelpers.isBlank(wbValue))
			throw new awdError(NOVALUE, wbTag);
	}
}
