/*
 * Describes a request that sends CountryCode, ContinueFlag, BusinessArea and stlContinueKey, and
 * reads back ViewComplete, BusinessArea and stlContinueKey. It then reads a run of variable
 * records, each named "sourceTypeList" and holding a SourceType with its Exists, View, Update and
 * WorkSelect flags. preBuild sets ContinueFlag from the key before the request is built.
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
* Express list of valid Source Types for this Business Area.
*/

public class ViewACBL0048 extends View
{
	
	
	public String getViewName() { return "ACBL0048"; }
	public dataField[] getRequestFixedFields() { return requestFixed; }
	public dataField[] getResponseFixedFields() { return responseFixed; }
	public dataField[] getResponseVariableFields() { return responseVariable; }
	/**
	 * Every variable record gets this same type name; viewData and offs are not read.
	 */
	public String getRecordType(String viewData, int offs) { return "sourceTypeList"; }
	
	/**
	 * ContinueFlag is always overwritten. A blank stlContinueKey gives "N" and any non-blank key
	 * gives "Y", so resending a non-blank key turns continuation on.
	 */
	protected void preBuild(wbDataset data,TraceFlag trace) throws awdError {
		if (StringHelpers.isBlank(stdFields.stlContinueKey.get(data))) {
			stdFields.ContinueFlag.set(data,"N");
		} else {
			stdFields.ContinueFlag.set(data,"Y");
		}
	}
	
	// Request Field List
	private static final dataField[] requestFixed = new dataField[] {
		stdFields.CountryCode,
		stdFields.ContinueFlag,
		stdFields.BusinessArea,
		stdFields.stlContinueKey
	};
	
	// Response Fixed Field List
	private static final dataField[] responseFixed = new dataField[] {
		stdFields.ViewComplete,
		stdFields.BusinessArea,
		stdFields.stlContinueKey
	};

	// Variable record fields
	private static final dataField[] responseVariable = new dataField[] {
		stdFields.SourceType,
		stdFields.Exists,
		stdFields.ViewFlag,
		stdFields.UpdateFlag,
		stdFields.WorkSelectFlag
	};
	
}
