package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

/**
 * Maintain Print Destination *GETLIST*
 */
public class ViewACBL0145 extends View {

	/**
	 * @see com.milavik.awd.view.View#getViewName()
	 */
	public String getViewName() {
		return "ACBL0145";
	}

	/**
	 * @see com.milavik.awd.view.View#getRequestFixedFields()
	 */
	public dataField[] getRequestFixedFields() {
		return requestFixed;
	}

	/**
	 * @see com.milavik.awd.view.View#getResponseFixedFields()
	 */
	public dataField[] getResponseFixedFields() {
		return responseFixed;
	}

	/**
	 * Filler of 130 characters in the fixed response data
	 */
	public static final dataField admFiller130 = new dataField("admFiller130",
			null, 130, true, null);

	/**
	 * All fixed data fields in the Request data
	 */
	private static final dataField[] requestFixed = { 
		stdFields.LongProcessCode,
		stdFields.UserID, };

	/**
	 * All fixed data fields in the Response data
	 */
	private static final dataField[] responseFixed = { 
		stdFields.ViewComplete,
		admFiller130, };

	/**
	 * Defaults the process code to GETLIST when it is not supplied.
	 */
	@Override
	protected void preBuild(wbDataset data, TraceFlag trace) throws awdError {
		// The process code is filled in only when it is blank, so a code supplied by the caller is
		// kept.
		if (StringHelpers.isBlank(stdFields.LongProcessCode.get(data))){
			stdFields.LongProcessCode.set(data,"GETLIST");
		}
		
	}

}
