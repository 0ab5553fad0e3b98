/*
 * Exchanges object-type definitions for a business area. The request sends ProcessCode,
 * LastObjectType and a full object-type record with storage, retention, icon and four sets of
 * external host, parameter, DLL and procedure fields. The response returns ViewComplete,
 * ReturnCode, ReturnMsg and the same record. Each variable record holds one ObjectName, is named
 * "item", and is grouped under "allObjectTypesList". parseError works as in ViewACBL0070, checking
 * the return code only when offset 27 holds '0'.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.view.View;
import com.milavik.awd.view.ViewError;

/**
* Retrieve Object Types (class definitions)
* based on Business Area
*/

public class ViewACBL0075 extends View
{
	
	public String getViewName() { return "ACBL0075"; }
	public dataField[] getRequestFixedFields() { return requestFixed; }
	public dataField[] getResponseFixedFields() { return responseFixed; }
	public dataField[] getResponseVariableFields() { return responseVariable; }
	/**
	 * The group node name comes from the public constant below, so code that reads the parsed
	 * output can refer to the same string.
	 */
	public String getReponseVariableGroupNodeName() { return strVariableGroupNodeName; }
	public String getRecordType(String viewData, int offs) { return strRecordNodeName; }
	
	/**
	 * Both names are public constants, so other code can locate the list node and its items
	 * without repeating the literals.
	 */
	public static final String strVariableGroupNodeName = "allObjectTypesList";
	public static final String strRecordNodeName = "item";
		
	protected int parseError(String viewData) throws awdError
	{
		String errCode,errMsg;
		
			// Only a '0' at offset 27 triggers the return-code check; any other character falls
			// straight through to return 27. A viewData shorter than 28 characters throws from
			// charAt before the try is entered.
			if (viewData.charAt(27) == '0') {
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
					log.log(e,"ViewACBL0075::parseError ("+getViewName()+")");
					throw awdError.internalError(105);
				}
		}
		return 27;
	}

	// Request Field List
	private static final dataField[] requestFixed = new dataField[] {
		stdFields.CountryCode,
		stdFields.ProcessCode,
		stdFields.LastObjectType,
		stdFields.BusinessArea,
		stdFields.ObjectType,
		stdFields.CSD,
		stdFields.ObjectFormat,
		stdFields.OpticalStatus,
		stdFields.ReviseFlag,
		stdFields.SecurityLevel,
		stdFields.DataName,
		stdFields.OpticalPool,
		stdFields.DASDRetainDays,
		stdFields.DASDDeleteDays,
		stdFields.ICON,
		stdFields.LOBObjectID,
		stdFields.EXTHOST1,
		stdFields.EXTPARM1,
		stdFields.EXTDLL1,
		stdFields.EXTPROC1,
		stdFields.EXTHOST2,
		stdFields.EXTPARM2,
		stdFields.EXTDLL2,
		stdFields.EXTPROC2,
		stdFields.EXTHOST3,
		stdFields.EXTPARM3,
		stdFields.EXTDLL3,
		stdFields.EXTPROC3,
		stdFields.EXTHOST4,
		stdFields.EXTPARM4,
		stdFields.EXTDLL4,
		stdFields.EXTPROC4,
		stdFields.AUTOFLAGS
	};
	
	// Response Fixed Field List
	private static final dataField[] responseFixed = new dataField[] {
		stdFields.ViewComplete,
		stdFields.ReturnCode,
		stdFields.ReturnMsg,
		stdFields.BusinessArea,
		stdFields.ObjectType,
		stdFields.CSD,
		stdFields.ObjectFormat,
		stdFields.OpticalStatus,
		stdFields.ReviseFlag,
		stdFields.SecurityLevel,
		stdFields.DataName,
		stdFields.OpticalPool,
		stdFields.DASDRetainDays,
		stdFields.DASDDeleteDays,
		stdFields.ICON,
		stdFields.LOBObjectID,
		stdFields.EXTHOST1,
		stdFields.EXTPARM1,
		stdFields.EXTDLL1,
		stdFields.EXTPROC1,
		stdFields.EXTHOST2,
		stdFields.EXTPARM2,
		stdFields.EXTDLL2,
		stdFields.EXTPROC2,
		stdFields.EXTHOST3,
		stdFields.EXTPARM3,
		stdFields.EXTDLL3,
		stdFields.EXTPROC3,
		stdFields.EXTHOST4,
		stdFields.EXTPARM4,
		stdFields.EXTDLL4,
		stdFields.EXTPROC4,
		stdFields.AUTOFLAGS
	};

	// Variable record fields
	private static final dataField[] responseVariable = new dataField[] {
		stdFields.ObjectName
	};
	
}
