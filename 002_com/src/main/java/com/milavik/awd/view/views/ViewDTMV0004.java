/*
 * Supplies the DTMV0004 field lists to the ViewDTM base: a request of country code, update type,
 * job name, task name, return code and next task name, and an empty fixed reply list, so the reply
 * declares no fixed fields.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.ViewDTM;

public class ViewDTMV0004 extends ViewDTM
{
	public String getViewName() { return("DTMV0004"); }
	
	/**
	 * @return Returns the requestFixed.
	 */
	public dataField[] getRequestFixedFields() { return requestFixed; }
	/**
	 * @return Returns the responseFixed.
	 */
	public dataField[] getResponseFixedFields() { return responseFixed; }
	
	private static final dataField[] requestFixed =
	{
		stdFields.CountryCode,
		stdFields.keUpdateType,
		stdFields.keJobName,
		stdFields.keTaskName,
		stdFields.keReturnCode,
		stdFields.keNextTaskName
	};
	
	private static final dataField[] responseFixed =
	{
	};
	
}
