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
 * View for AFD004CB. The request is prefixed with the user station, a single space and the user
 * ID, and the response returns role permission records.
 */
public class ViewAFD004CB extends View
{
	public String getViewName() { return("AFD004CB"); }
	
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

	public static final dataField ReturnItem				= new dataField("name"				, null, 20, true);  
	public static final dataField ContinueRoleName			= new dataField("continueRoleName"	, null, 20, true);  
	public static final dataField ContinueUserName			= new dataField("continueUserName"	, null,  8, true);  
	/**
	 * This one-character field keeps the single space between UserStation and UserID in the
	 * request.
	 */
	public static final dataField OneSpace					= new dataField("oneSpace",null, 1, true);		
	/**
	 * The order of this array is the request layout, and the leading three fields shift the
	 * offsets of all fields that follow.
	 */
	private static final dataField[] requestFixed =
	{
		stdFields.UserStation,
		OneSpace,
		stdFields.UserID,       		
		stdFields.CountryCode,       	
		stdFields.RecordType,        	
		stdFields.BusinessArea,
		stdFields.WorkType,
        stdFields.ContinueFlag,		
        stdFields.LastUnitCode,		
        stdFields.keContinueWT,		
		stdFields.ReviseFlag,        
        stdFields.RoleName    		
	};
	
	private static final dataField[] responseFixed =
	{
			stdFields.ViewComplete   
	};
	
	private static final dataField[] responseVariable =
	{
		    stdFields.RoleName,
		    stdFields.RecordType,
			stdFields.BusinessArea,
			stdFields.WorkType,
			stdFields.Exists,
			stdFields.ViewFlag,
			stdFields.UpdateFlag,
			stdFields.WorkSelectFlag,
			stdFields.MaintDateTime
	};

	/**
	 * Parses the variable records, always starting at offset 141.
	 */
	protected void parseVariable(String viewData, int offs, int varRecs, int varLen, wbDataset output, TraceFlag trace) throws awdError
	{
		// The offset passed in is ignored and parsing always starts at 141, so this constant must
		// follow any change to the fixed response length.
		super.parseVariable(viewData, 141, varRecs, varLen, output, trace); // Need to process at same offset as variable record
	}

	
	/**
	 * Parses the fixed fields; a blank ViewComplete is set to "Y".
	 */
	protected void parseFixed(String viewData, int offs, wbDataset output, TraceFlag trace) throws awdError
	{
		// ViewComplete is parsed only when the data extends past the fixed offset, and shorter
		// data leaves it unset.
		if (viewData.length() > offs)
		{
			parseDataset(viewData, offs, output, getResponseFixedFields(), trace);
		}
		
		// A missing ViewComplete defaults to "Y", so a truncated response ends paging.
		if (StringHelpers.isBlank(stdFields.ViewComplete.get(output)))
			stdFields.ViewComplete.set(output, "Y");
	}

	/**
	 * Throws a ViewError for an error return code, otherwise returns the message offset.
	 */
	protected int parseError(String viewData) throws awdError
	{
		// The code is read at 27 and the message at 34, and 112 is returned when there is no error
		// or the data is too short to hold a code.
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
			// A ViewError is rethrown so the general catch does not turn it into internal error
			// 105.
			throw ve;
		}
		catch (Exception e)
		{
			// Any other exception, such as data too short for the message field, is logged with
			// the view name and reported as internal error 105.
			log.log(e, "View::parseError (" + getViewName() + ")");
			throw awdError.internalError(105);
		}
	}

}
