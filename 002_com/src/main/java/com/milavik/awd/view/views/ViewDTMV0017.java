/*
 * Describes DTMV0017 to the ViewDTM base as a lookup of exits. The request sends country code,
 * search type and an exit name. Each reply record holds exit name, description, DLL, function name
 * and parameters, grouped under "keExits" and tagged "keExit".
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.ViewDTM;

public class ViewDTMV0017 extends ViewDTM
{
	public ViewDTMV0017()
	{
		super();
	}
	
	public String getViewName() { return("DTMV0017"); }
	
	/**
	 * @return Returns the requestFixed.
	 */
	public dataField[] getRequestFixedFields() { return requestFixed; }
	/**
	 * @return Returns the responseVariable.
	 */
	public dataField[] getResponseVariableFields() { return responseVariable; }
	public String getRecordType(String viewData, int offs) { return("keExit"); }

	public String defaultRecordsetTag() { return("keExits"); }

	
	private static final dataField[] requestFixed =
	{
		stdFields.CountryCode,
		stdFields.keSearchType,
		stdFields.keExitName
	};
	
	/**
	 * keExitName is both the request's last field and the first field of each reply record.
	 */
	private static final dataField[] responseVariable =
	{
		stdFields.keExitName,
		stdFields.keExitDescription,
		stdFields.keExitDLL,
		stdFields.FunctionName,
		stdFields.keParameters
	};
	
}
