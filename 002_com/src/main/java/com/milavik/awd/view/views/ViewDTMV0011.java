/*
 * Describes DTMV0011 to the ViewDTM base as a lookup of a job's tasks. The request sends country
 * code, search type, job name and continue task. Each reply record is one task with its module,
 * function, parameters, host, security, exit and next-task settings, grouped under "tasks" and
 * tagged "task".
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.ViewDTM;

/**
 * Get Job Data from Job File
 */
public class ViewDTMV0011 extends ViewDTM
{
	public ViewDTMV0011()
	{
		super();
	}
	
	public String getViewName() { return("DTMV0011"); }
	
	/**
	 * @return Returns the requestFixed.
	 */
	public dataField[] getRequestFixedFields() { return requestFixed; }
	/**
	 * @return Returns the responseVariable.
	 */
	public dataField[] getResponseVariableFields() { return responseVariable; }
	public String getRecordType(String viewData, int offs) { return("task"); }

	/**
	 * Identifies each record by the keTaskName value parsed at offs.
	 */
	public String getRecordID(String viewData, int offs)
	{
		return(stdFields.keTaskName.parse(viewData, offs));
	}

	public String defaultRecordsetTag() { return("tasks"); }

	
	private static final dataField[] requestFixed =
	{
		stdFields.CountryCode,
		stdFields.keSearchType,  
		stdFields.keJobName,     
		stdFields.keContinueTask 
	};
	
	/**
	 * ViewDTMV0011old extends this class but overrides the getter, so this list is not used there.
	 */
	private static final dataField[] responseVariable =
	{
		stdFields.keTaskName,
		stdFields.keTaskDescription,
		stdFields.keModuleName,
		stdFields.keFunctionName,
		stdFields.keParameters,
		stdFields.keHost,
		stdFields.keSecurityName,
		stdFields.keExperienceLevel,
		stdFields.kePreDLL,
		stdFields.kePreFunction,
		stdFields.kePreParameters,
		stdFields.kePostDLL,
		stdFields.kePostFunction,
		stdFields.kePostParameters,
		stdFields.keNextTaskType,
		stdFields.keGoodTask,
		stdFields.keOtherTask,
		stdFields.keTaskTemplate,
		stdFields.keGoBackFlag,
		stdFields.keSaveWhiteboard,
		stdFields.keGroupName
	};
	
}
