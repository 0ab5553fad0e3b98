package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.ViewDTM;

/**
 * Job select Creates and updated the Job File
 */
public class ViewDTMV0014 extends ViewDTM
{
	public String getViewName() { return("DTMV0014"); }
	
	/**
	 * @return Returns the requestFixed.
	 */
	public dataField[] getRequestFixedFields() { return requestFixed; }
	/**
	 * @return Returns the responseFixed.
	 */
	public dataField[] getResponseFixedFields() { return responseFixed; }
	
	/**
	 * The order of this array is the request layout, so reordering it changes what the host reads.
	 */
	private static final dataField[] requestFixed =
	{
		stdFields.CountryCode,
		stdFields.keUpdateType,
		stdFields.keJobName,
		stdFields.keJobDescription
	};
	
	/**
	 * The empty array means no fixed fields are parsed from the response.
	 */
	private static final dataField[] responseFixed =
	{
	};
	
}
