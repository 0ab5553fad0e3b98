/*
 * Sets one LOB field on the current AWD object to a fixed value taken from a fieldName=value
 * parameter. parseParameters splits and checks the parameter once. keObjectExecute later writes
 * the stored value, but only when the inherited lookup of that field returns non-null, and it
 * returns 0 in both cases.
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
 * Updates a lob field
 *
 */
public class DtmUpdateLOB extends keObjectTaskBase {
	// Error messages
	private static final awdMessageFormat NOVALUE = new awdMessageFormat("NOVALUE", "Could not set LOB field {0} because no value was defined.");
	private static final awdMessageFormat NOLOB1 = new awdMessageFormat("NOLOB1", "Could not set LOB field because no LOB field was defined.");
	private static final awdMessageFormat BADPARM5 = new awdMessageFormat("BADPARM5", "The parameter {0} is not in the correct format.  Expected LOBfield=value");

	// The LOB field to set
	private String fieldName;

	// The value to set it to
	private String fieldValue;

	/**
	 * Updates a lob field with the configured value
	 */
	public int keObjectExecute(wbDataset currentAWDObject, TraceFlag trace) throws awdError {
		String lobValue = getKEObjectField(currentAWDObject, fieldName, null, trace);
		// A null lookup result skips the write, so the field is only updated when the lookup
		// returns a value.
		if (lobValue == null)
			return 0;

		setKEObjectField(currentAWDObject, fieldName, null, fieldValue, trace);
		return 0;
	}

	protected void parseParameters(String parameters, TraceFlag trace) throws awdError {
		if (StringHelpers.isBlank(parameters))
			throw new awdError(BADPARM5, parameters);

		// Only the first '=' splits, so "Status=A=B" gives field "Status" and value "A=B"; neither
		// part is trimmed.
		int idx = parameters.indexOf("=");

		if (idx == -1) {
			throw new awdError(BADPARM5, parameters);
		}

		fieldName = parameters.substring(0, idx);
		fieldValue = parameters.substring(idx+1);

		if(trace.isOn(TraceFlag.DEBUG)) {
			log.debug(new StringBuffer(String.valueOf(getTaskName())).append(" Parsing parameters...").toString());
			log.debug(new StringBuffer("field Name = ").append(fieldName).toString());
			log.debug(new StringBuffer("field Value = ").append(fieldValue).toString());
		}

		// Both checks run after the split, so "=X" fails with NOLOB1 and "Status=" fails with
		// NOVALUE naming "Status".
		if (StringHelpers.isBlank(fieldName))
			throw new awdError(NOLOB1);

		if (StringHelpers.isBlank(fieldValue))
			throw new awdError(NOVALUE, fieldName);
	}
}
