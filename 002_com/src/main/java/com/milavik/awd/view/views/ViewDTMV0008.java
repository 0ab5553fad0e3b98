/*
 * Describes DTMV0008 to the ViewDTM base as a list lookup. The request sends country code, search
 * type and continue job. The reply is a set of job records, each with name, description and
 * default task, grouped under "jobs" and tagged "job".
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.ViewDTM;

public class ViewDTMV0008 extends ViewDTM
{
	public ViewDTMV0008()
	{
		super();
	}
	
	public String getViewName() { return("DTMV0008"); }
	
	/**
	 * @return Returns the requestFixed.
	 */
	public dataField[] getRequestFixedFields() { return requestFixed; }
	/**
	 * @return Returns the responseVariable.
	 */
	public dataField[] getResponseVariableFields() { return responseVariable; }
	public String getRecordType(String viewData, int offs) { return("job"); }

	/**
	 * The record ID is the keJobName value parsed from viewData at offs.
	 */
	public String getRecordID(String viewData, int offs)
	{
		return(stdFields.keJobName.parse(viewData, offs));
	}

	public String defaultRecordsetTag() { return("jobs"); }
	
	private static final dataField[] requestFixed =
	{
		stdFields.CountryCode,
		stdFields.keSearchType,
		stdFields.keContinueJob	
	};

	private static final dataField[] responseVariable =
	{
		stdFields.keJobName,
		stdFields.keJobDescription,
		stdFields.keDefaultTask
	};
	
}
