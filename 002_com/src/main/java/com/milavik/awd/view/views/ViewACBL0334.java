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
 * View for ACBL0334. The request pages through roles with a continue flag and continue role and
 * user names, and the response returns a list of names.
 */
public class ViewACBL0334 extends View
{
	public String getViewName() { return("ACBL0334"); }
	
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
	public String getReponseVariableGroupNodeName() { return strVariableGroupNodeName; }
	public String getRecordType(String viewData, int offs) { return(strRecordNodeName); }

	public static final String strVariableGroupNodeName		= "returnList";
	public static final String strRecordNodeName			= "item";

	/**
	 * Each returned record holds only this 20-character field, so the variable record length the
	 * parser is given should match it.
	 */
	public static final dataField ReturnItem				= new dataField("name"				, null, 20, true);  
	public static final dataField ContinueRoleName			= new dataField("continueRoleName"	, null, 20, true);  
	public static final dataField ContinueUserName			= new dataField("continueUserName"	, null,  8, true);  
	/**
	 * The order of this array is the order the fields are laid out in the request, so reordering
	 * it shifts every later field.
	 */
	private static final dataField[] requestFixed =
	{
		stdFields.CountryCode,
		stdFields.LongProcessCode,
		stdFields.ContinueFlag,  
		ContinueRoleName,        
		ContinueUserName,        
		stdFields.RoleName,      
		stdFields.UserName       
	};
	
	private static final dataField[] responseFixed =
	{
			stdFields.ViewComplete
	};
	
	private static final dataField[] responseVariable =
	{
			ReturnItem,
	};

	/**
	 * Parses the variable records, always starting at offset 141.
	 */
	protected void parseVariable(String viewData, int offs, int varRecs, int varLen, wbDataset output, TraceFlag trace) throws awdError
	{
		// The offset passed in is ignored and records are always read from 141, so a change in the
		// fixed response layout must also change this constant.
		super.parseVariable(viewData, 141, varRecs, varLen, output, trace);
	}

	
	/**
	 * Parses the fixed fields; a blank ViewComplete is set to "Y".
	 */
	protected void parseFixed(String viewData, int offs, wbDataset output, TraceFlag trace) throws awdError
	{
		// A response that ends at or before the fixed area leaves ViewComplete unparsed instead of
		// reading past the end of the data.
		if (viewData.length() > offs)
		{
			parseDataset(viewData, offs, output, getResponseFixedFields(), trace);
		}
		
		// A blank or missing ViewComplete is treated as "Y", so a short response counts as
		// complete and paging stops.
		if (StringHelpers.isBlank(stdFields.ViewComplete.get(output)))
			stdFields.ViewComplete.set(output, "Y");
	}

	/**
	 * Throws a ViewError for an error return code, otherwise returns the message offset.
	 */
	protected int parseError(String viewData) throws awdError
	{
		// The return code is read at offset 27 and the message at offset 34, and 112 is returned
		// as the message offset both when the code is not an error and when the data is too short
		// to hold a code.
		try
		{
			if (viewData.length() > 27)
			{
				String errCode = stdFields.ReturnCode.parse(viewData, 27).trim();
				if (checkError(errCode))
				{
					String errMsg  = stdFields.ReturnMsg.parse(viewData,34).trim();
					throw new ViewError(errCode, errMsg);
				}
				else		// If it is a safe code then the message will be in at 112
					return(112);
			}
			else
				return(112);					// No error, message starts at 112.
		}
		catch (ViewError ve)
		{
			// A ViewError is rethrown unchanged so that the general catch below does not turn it
			// into an internal error.
			throw ve;
		}
		catch (Exception e)
		{
			// Any other failure while parsing, such as data too short for the code or message
			// field, is logged and reported as internal error 105.
			log.log(e, "View::parseError (" + getViewName() + ")");
			throw awdError.internalError(105);
		}
	}
}
