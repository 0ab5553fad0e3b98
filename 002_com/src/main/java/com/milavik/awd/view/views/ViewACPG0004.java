package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;
import com.milavik.awd.view.View;

/**
 * View for ACPG0004, which lists users and their access type for a resource, with each user
 * written as a "user" record under "records".
 */
public class ViewACPG0004 extends View
{
	public String getViewName() { return("ACPG0004"); }
	
	/**
	 * @return Returns the requestFixed.
	 */
	public dataField[] getRequestFixedFields() { return requestFixed; }
	/**
	 * @return Returns the responseFixed.
	 */
	public dataField[] getResponseFixedFields() { return responseFixed; }
	/**
	 * @return Returns the responseVariable.
	 */
	public dataField[] getResponseVariableFields() { return responseVariable; }
	public String getReponseVariableGroupNodeName() { return("records"); }
	public String getRecordType(String viewData, int offs) { return("user"); }
	
	/**
	 * Returns without checking the response, so a response without
	 * records is not treated as an error.
	 * @param viewData
	 * @param trace
	 * @throws awdError
	 */
	public void checkResponse(String viewData, TraceFlag trace) throws awdError
	{
		// Overriding this with an empty body skips the base response check, so an empty result is
		// returned without an error.
		return;
	}

	/**
	 * This field is declared but not listed in any of the layouts below.
	 */
	public static final dataField resourceParm              = new dataField("resourceParm", null, 17, false, null);  
	
	/**
	 * The order of this array is the request layout, so adding or moving a field changes every
	 * offset after it.
	 */
	private static final dataField[] requestFixed =
	{
		stdFields.CountryCode,
		stdFields.LongProcessCode,
		stdFields.ContinueFlag,
		stdFields.ResourceName
	};
	
	private static final dataField[] responseFixed =
	{
			stdFields.ViewComplete
	};
	
	private static final dataField[] responseVariable =
	{
			stdFields.UserID,
			stdFields.AccessType
	};
	
}
