/*
 * Copies a whiteboard tag's value into one LOB field of the current AWD object. parseParameters
 * reads a fieldName=@wbTag parameter and keeps both names. keObjectExecute writes only when the
 * inherited lookup of the LOB field returns non-null. It reads the tag at that moment, and it
 * returns 0 whether or not it writes.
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
 * Updates a lob field from a whiteboard tag
 *
 */
public class DtmWhiteboardUpdateLOB extends keObjectTaskBase {
	// Error messages
	private static final awdMessageFormat NOWBFLD1 = new awdMessageFormat("NOWBFLD1", "Could not set LOB field {0} because no whiteboard field was defined.");
	private static final awdMessageFormat NOLOB1 = new awdMessageFormat("NOLOB1", "Could not set LOB field because no LOB field was defined.");
	private static final awdMessageFormat BADPARM2 = new awdMessageFormat("BADPARM2", "The parameter {0} is not in the correct format.  Expected fieldName=@wbTag");

	// The LOB field to set
	private String fieldName;

	// The whiteboard tag supplying the value
	private String wbTag;

	/**
	 * Updates a lob field from a white board value
	 */
	public int keObjectExecute(wbDataset currentAWDObject, TraceFlag trace) throws awdError {
		String lobValue = getKEObjectField(currentAWDObject, fieldName, null, trace);
		// A null lookup result skips the update entirely, so the whiteboard is not read.
		if (lobValue == null)
			return 0;

		String wbValue = getWhiteBoardValue(wbTag);

		// A null whiteboard value is written as an empty string, so the LOB field is still set.
		if (wbValue == null)
			wbValue = "";

		if(trace.isOn(TraceFlag.DEBUG))
			log.debug(new StringBuffer(String.valueOf(getTaskName())).append(" - setting LOB field: ").append(fieldName).append(" = ").append(wbValue).toString());

		setKEObjectField(currentAWDObject, fieldName, null, wbValue, trace);

		return 0;
	}

	protected void parseParameters(String parameters, TraceFlag trace) throws awdError {
		if (StringHelpers.isBlank(parameters))
			throw new awdError(BADPARM2, parameters);

		// Trace: "Amount=@Total" gives idx 6, fieldName "Amount", and wbTag "Total" starting at
		// index 8.
		int idx = parameters.indexOf("=");

		if (idx == -1) {
			throw new awdError(BADPARM2, parameters);
		}

		fieldName = parameters.substring(0, idx);
		// skip the "=@" separator
		wbTag = parameters.substring(idx+2);

		if(trace.isOn(TraceFlag.DEBUG)) {
			log.debug(new StringBuffer(String.valueOf(getTaskName())).append(" Parsing parameters...").toString());
			log.debug(new StringBuffer("Whiteboard tag = ").append(wbTag).toString());
			log.debug(new StringBuffer("LOB field = ").append(fieldName).toString());
		}

		// Both names are checked after the split; a blank tag reports NOWBFLD1 with the field
		// name.
		if (StringHelpers.isBlank(fieldName))
			throw new awdError(NOLOB1);

		if (StringHelpers.isBlank(wbTag))
			throw new awdError(NOWBFLD1, fieldName);
	}
}
