/*
 * Looks up a data field's values by DataName, paging with FVDContinueKey, and reads each variable
 * record, named "value", as DataValue, CodeExpand and ClientArea. preBuild derives ContinueFlag
 * from the key. checkError removes SYS0155 from the codes the inherited check reports as errors.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

/**
* Express data field value from field ID
* Allows expansion of field value
*/

public class ViewACBL0067 extends View
{
	
	public String getViewName() { return "ACBL0067"; }
	public dataField[] getRequestFixedFields() { return requestFixed; }
	public dataField[] getResponseFixedFields() { return responseFixed; }
	public dataField[] getResponseVariableFields() { return responseVariable; }
	public String getRecordType(String viewData, int offs) { return "value"; }
	
	/**
	 * A blank FVDContinueKey sets ContinueFlag to "N" and any other key sets "Y", overwriting
	 * whatever the caller put there.
	 */
	protected void preBuild(wbDataset data,TraceFlag trace) throws awdError {
		if (StringHelpers.isBlank(stdFields.FVDContinueKey.get(data))) {
			stdFields.ContinueFlag.set(data,"N");
		} else {
			stdFields.ContinueFlag.set(data,"Y");
		}
	}
	
	// Request Field List
	private static final dataField[] requestFixed = new dataField[] {
		stdFields.CountryCode,
		stdFields.ContinueFlag,
		stdFields.DataName,
		stdFields.FVDContinueKey
	};
	
	// Response Fixed Field List
	private static final dataField[] responseFixed = new dataField[] {
		stdFields.ViewComplete,
		stdFields.DataName,
		stdFields.FVDContinueKey
	};

	// Variable record fields
	private static final dataField[] responseVariable = new dataField[] {
		stdFields.DataValue,
		stdFields.CodeExpand,
		stdFields.ClientArea
	};
	
	// SYS0155 is not treated as an error
	protected boolean checkError(String errCode)
	{
		// Only codes the inherited check already calls errors reach the SYS0155 test, so that code
		// can only be demoted, never added. Every other code keeps the inherited answer.
		if (super.checkError(errCode))
		{
			if (errCode.equals("SYS0155")) return(false);
			return(true);
		}
		else
			return(false);
	}
	
}
