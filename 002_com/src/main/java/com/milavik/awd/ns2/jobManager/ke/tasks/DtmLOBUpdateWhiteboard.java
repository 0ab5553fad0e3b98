/*
 * Copies one LOB field of the current work object into a whiteboard entry, using a parameter of
 * the form wbTag=@LOBfield. parseParameters fills wbTag and fieldName, which keObjectExecute then
 * reads. It fetches the field value through getKEObjectField, trims it, and writes it with
 * setWhiteBoardValue, returning 0 when no error is thrown.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keObjectTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

public class DtmLOBUpdateWhiteboard extends keObjectTaskBase 
{
	private final static awdMessageFormat NOWBFLD = new awdMessageFormat("NOWBFLD", "Could not write to whiteboard because no whiteboard field was defined.");
	private final static awdMessageFormat NOLOB = new awdMessageFormat("NOLOB", "Could not write to whiteboard field {0} because no LOB field was defined.");
	private final static awdMessageFormat BADPARM = new awdMessageFormat("BADPARM", "The parameter {0} is not in the correct format.  Expected wbTag=@LOBfield");

	private String wbTag;
	private String fieldName;
	
	public int keObjectExecute(wbDataset currentAWDObject, TraceFlag trace) throws awdError
	{
		// get the LOB value to write to the whiteboard
		String lobValue = getKEObjectField(currentAWDObject, this.fieldName, null, trace);

		// A missing field is written as an empty string rather than skipped, so the whiteboard
		// entry is still set.
		if (lobValue == null)
			lobValue = "";
		else
			lobValue = lobValue.trim();

		if (trace.isOn(TraceFlag.DEBUG))
			log.debug("setting whiteboard value " + this.wbTag + " = " + lobValue);
		
		// write the value to the whiteboard
		setWhiteBoardValue(this.wbTag, lobValue);

		// return good
		return 0;	
	}
	
	protected void parseParameters(String parameters, TraceFlag trace) throws awdError
	{
		if (StringHelpers.isBlank(parameters))
			throw new awdError(BADPARM, parameters);

		int i = parameters.indexOf("=");
		if (i == -1)							// no equals sign
			throw new awdError(BADPARM, parameters);

		// For "dest=@POLNUM", i is 4, so wbTag is "dest" and fieldName starts at index 6, giving
		// "POLNUM". Whatever single character follows '=' is skipped. "dest=" and "dest=@" both
		// leave fieldName empty, so NOLOB is raised below.
		this.wbTag = parameters.substring(0, i);
		// skip the '=' and the '@' in front of the LOB field name
		this.fieldName = i + 2 <= parameters.length() ? parameters.substring(i + 2) : "";
		
		// check if any of the values are blank
		if (StringHelpers.isBlank(this.wbTag))
			throw new awdError(NOWBFLD);
		
		if (StringHelpers.isBlank(this.fieldName))
			throw new awdError(NOLOB, this.wbTag);
		
		if (trace.isOn(TraceFlag.DEBUG))
		{
			log.debug(getTaskName() + " Parsing parameters...");
			log.debug("whiteboard tag = " + this.wbTag);
			log.debug("LOB field = " + this.fieldName);
		}
	}

}
