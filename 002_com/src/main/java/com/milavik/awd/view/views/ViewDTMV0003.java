/*
 * Supplies the DTMV0003 field lists to the ViewDTM base. The request names a job and task and
 * carries the task's security name, description, experience level, pre and post exit DLL, function
 * and parameters, next task type, and good and other tasks.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.ViewDTM;

/**
 * Update a Task
 */
public class ViewDTMV0003 extends ViewDTM
{
	public String getViewName() { return("DTMV0003"); }
	
	/**
	 * @return Returns the requestFixed.
	 */
	public dataField[] getRequestFixedFields() { return requestFixed; }
	/**
	 * @return Returns the responseFixed.
	 */
	public dataField[] getResponseFixedFields() { return responseFixed; }
	
	
	/**
	 * The array order fixes the field order; Filler17 is the last entry, and the reply array below
	 * stays empty.
	 */
	private static final dataField[] requestFixed =
	{
		stdFields.CountryCode,
		stdFields.keUpdateType,
		stdFields.keJobName,
		stdFields.keTaskName,
		stdFields.keSecurityName,
		stdFields.keTaskDescription,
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
		stdFields.Filler17
	};
	
	private static final dataField[] responseFixed =
	{
	};
	
}
