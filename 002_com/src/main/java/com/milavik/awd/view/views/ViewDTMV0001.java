/*
 * Supplies the DTMV0001 field lists to the ViewDTM base: the request is country code, update type,
 * job name and default task, in array order, and the reply declares no fixed fields because
 * responseFixed is empty.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.ViewDTM;

public class ViewDTMV0001 extends ViewDTM
{
	public String getViewName() { return("DTMV0001"); }
	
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
		stdFields.keDefaultTask
	};
	
	private static final dataField[] responseFixed =
	{
	};
	
}
