/*
 * Lists user groups. preBuild fills LongProcessCode with "LIST" when it is blank. The request
 * sends ProcessCode, LastGroup, UserGroup and UserIdSupr, and each variable record, named
 * "groupList", carries one UserGroup. parseError examines the return code on every reply.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;
import com.milavik.awd.view.ViewError;

/**
* User group list; the process code defaults to LIST.
*/

public class ViewACBL0081 extends View
{
	
	public String getViewName() { return "ACBL0081"; }
	public dataField[] getRequestFixedFields() { return requestFixed; }
	public dataField[] getResponseFixedFields() { return responseFixed; }
	public dataField[] getResponseVariableFields() { return responseVariable; }
	public String getRecordType(String viewData, int offs) { return "groupList"; }
	
	protected void preBuild(wbDataset data,TraceFlag trace) throws awdError
	{
		// A value the caller already set is left alone; only a blank one becomes "LIST".
		String flag = stdFields.LongProcessCode.get(data);
		if (StringHelpers.isBlank(flag)) 
			stdFields.LongProcessCode.set(data,"LIST");
	}

	/**
	 * Unlike ViewACBL0070 and ViewACBL0075, this version does not test the character at offset 27.
	 * The return code at 28 is always parsed and passed to checkError, and 27 is returned when no
	 * error is raised.
	 */
	protected int parseError(String viewData) throws awdError
	{
		
		String errCode,errMsg;
		
		try
		{
			errCode = stdFields.ReturnCode.parse(viewData,28).trim();
			if (checkError(errCode)) {
				errMsg = stdFields.ReturnMsg.parse(viewData,35).trim();
				throw new ViewError(errCode,errMsg);
			}
		} catch (ViewError ve) {
			throw ve;
		} catch (Exception e) {
			log.log(e,"View::parseError ("+getViewName()+")");
			throw awdError.internalError(105);
		}
		return 27;
	}
	
	// Request Field List
	private static final dataField[] requestFixed = new dataField[] {
		stdFields.CountryCode,
		stdFields.ProcessCode,
		stdFields.LastGroup,
		stdFields.UserGroup,
		stdFields.UserIdSupr
	};
	
	// Response Fixed Field List
	private static final dataField[] responseFixed = new dataField[] {
		stdFields.ViewComplete,
		stdFields.ReturnCode,
		stdFields.ReturnMsg,
		stdFields.LastGroup,
		stdFields.UserGroup,
		stdFields.UserIdSupr
	};

	// Variable record fields
	private static final dataField[] responseVariable = new dataField[] {
		stdFields.UserGroup
	};
	
}
