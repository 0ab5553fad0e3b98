/*
 * Supplies the DTMV0006 field lists to the ViewDTM base: the request is country code, update type
 * and task name followed by Filler3000, and the reply declares no fixed fields since responseFixed
 * is empty.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.ViewDTM;

public class ViewDTMV0006 extends ViewDTM
{
	public String getViewName() { return("DTMV0006"); }
	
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
		stdFields.Filler3000
	};
	
	private static final dataField[] responseFixed =
	{
	};
	
}
