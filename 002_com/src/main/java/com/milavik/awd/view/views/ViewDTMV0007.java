/*
 * Supplies the DTMV0007 request layout to the ViewDTM base: after country code and update type
 * come the job key and its extra part, Filler19, a second job name field, task name, return code,
 * user ID, history data and next task name. The reply has no fixed fields.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.ViewDTM;

public class ViewDTMV0007 extends ViewDTM
{
	public String getViewName() { return("DTMV0007"); }
	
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
		stdFields.keJobKey,
		stdFields.keJobKeyExtra,
		stdFields.Filler19,
		stdFields.keJobName2,
		stdFields.keTaskName,
		stdFields.keReturnCode,
		stdFields.UserID,
		stdFields.keHistoryData,
		stdFields.keNextTaskName
	};
	
	private static final dataField[] responseFixed =
	{
	};
	
	/**
	 * Sets keJobKeyExtra to the constant "01" in the request dataset; the trace argument is not
	 * used.
	 */
	protected void preBuild(wbDataset data, TraceFlag trace) throws awdError
	{
		stdFields.keJobKeyExtra.set(data, "01");
	}
	
}
