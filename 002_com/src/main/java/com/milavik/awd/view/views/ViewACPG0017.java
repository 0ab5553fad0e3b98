/*
 * Describes the ACPG0017 request and reply as ordered field lists exposed through getters. The
 * request sends country code, long process code, continue flag, working user ID, user status and
 * forward queue. The reply's fixed part holds only ViewComplete, and each variable record carries
 * a user ID, status and forward queue, tagged as a userStatus record.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;
import com.milavik.awd.view.View;

public class ViewACPG0017 extends View
{
	public String getViewName() { return("ACPG0017"); }
	
	private static final dataField[] requestFixed =
	{
		stdFields.CountryCode,
		stdFields.LongProcessCode,
		stdFields.ContinueFlag,
		stdFields.WorkingUserID,
		stdFields.UserStatus,
		stdFields.ForwardQueue
	};
	
	private static final dataField[] responseFixed =
	{
			stdFields.ViewComplete
	};
	
	private static final dataField[] responseVariable =
	{
			stdFields.UserID,
			stdFields.UserStatus,
			stdFields.ForwardQueue
	};
	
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
	public String getRecordType(String viewData, int offs) { return("userStatus"); }

	/**
	 * Overrides the inherited response check with an immediate return, so no reply is rejected
	 * here.
	 */
	public void checkResponse(String viewData, TraceFlag trace) throws awdError
	{
		return;
	}
}
