/*
 * Supplies the DTMV0005 field lists to the ViewDTM base: the request carries country code, update
 * type, task name, task description and a trailing Filler256 field, while responseFixed is empty,
 * so no fixed reply fields are declared.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.ViewDTM;

public class ViewDTMV0005 extends ViewDTM
{
	public String getViewName() { return("DTMV0005"); }
	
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
		stdFields.keTaskDescription,
		stdFields.Filler256
	};
	
	private static final dataField[] responseFixed =
	{
	};
	
}
