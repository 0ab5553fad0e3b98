/*
 * Supplies the DTMV0002 field lists to the ViewDTM base: the request sends country code, update
 * type and the task's name, module, function, parameters, host and template, in array order, and
 * the reply declares no fixed fields.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.ViewDTM;

/**
 * Update a Task
 */
public class ViewDTMV0002 extends ViewDTM
{
	public String getViewName() { return("DTMV0002"); }
	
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
		stdFields.keTaskName,
		stdFields.keModuleName,
		stdFields.keFunctionName,
		stdFields.keParameters,
		stdFields.keHost,
		stdFields.keTaskTemplate
	};
	
	private static final dataField[] responseFixed =
	{
	};
	
}
