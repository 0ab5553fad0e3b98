/*
 * Describes a request keyed by CountryCode, ddType and the continuation fields ContinueFlag,
 * ddContinueType and ddContinueKey. Its response carries ViewComplete and a run of data-dictionary
 * records. Each record is named "DDRecord", is identified by its ddName, and holds that field's
 * format, length, mask, its pre, post, validation and list procedure and DLL names, grouping,
 * index and help text. This class defines no preBuild, so it never derives ContinueFlag from the
 * key itself.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.View;

/**
* Express BDL
*/

public class ViewACBL0049 extends View
{
	
	public String getViewName() { return "ACBL0049"; }
	public dataField[] getRequestFixedFields() { return requestFixed; }
	public dataField[] getResponseFixedFields() { return responseFixed; }
	public dataField[] getResponseVariableFields() { return responseVariable; }
	public String getRecordType(String viewData, int offs) { return "DDRecord"; }
	/**
	 * The record ID is the ddName field parsed out of viewData at the record's offset offs, so
	 * each record node is keyed by its own field name.
	 */
	public String getRecordID(String viewData, int offs) { return stdFields.ddName.parse(viewData,offs); }
		
	// Request Field List
	private static final dataField[] requestFixed = new dataField[] {
		stdFields.CountryCode,
		stdFields.ddType,
		stdFields.ContinueFlag,
		stdFields.ddContinueType,
		stdFields.ddContinueKey
	};
	
	// Response Fixed Field List
	private static final dataField[] responseFixed = new dataField[] {
		stdFields.ViewComplete
	};

	// Variable record fields
	private static final dataField[] responseVariable = new dataField[] {
		stdFields.ddName,
		stdFields.ddFormat,
		stdFields.ddLength,
		stdFields.ddDecimals,
		stdFields.ddMask,
		stdFields.ddClass,
		stdFields.ddRequired,
		stdFields.ddType,
		stdFields.ddPreProc,
		stdFields.ddPreDLL,
		stdFields.ddPostProc,
		stdFields.ddPostDLL,
		stdFields.ddValidProc,
		stdFields.ddValidDLL,
		stdFields.ddListProc,
		stdFields.ddListDLL,
		stdFields.ddUniqueness,
		stdFields.ddGroupFlag,
		stdFields.ddGroupName,
		stdFields.ddGroupSeq,
		stdFields.ddV14Name,
		stdFields.ddV21Name,
		stdFields.ddIndexFlag,
		stdFields.ddIndexName,
		stdFields.ddCSDFlags,	
		stdFields.ddMediumNname,
		stdFields.ddHelpText
	};
	
}
