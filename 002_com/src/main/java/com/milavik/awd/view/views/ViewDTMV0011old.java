/*
 * Keeps DTMV0011's view name, request fields and task record handling, but swaps the reply record
 * layout for a shorter list. That list uses the OLD variants of module name and of the parameter
 * fields, and it stops at keOtherTask.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;

public class ViewDTMV0011old extends ViewDTMV0011
{

	public ViewDTMV0011old()
	{
		super();
	}

	private static final dataField[] responseVariable =
	{
		stdFields.keTaskName,
		stdFields.keTaskDescription,
		stdFields.keModuleNameOLD,
		stdFields.keFunctionName,
		stdFields.keParametersOLD,
		stdFields.keHost,
		stdFields.keSecurityName,
		stdFields.keExperienceLevel,
		stdFields.kePreDLL,
		stdFields.kePreFunction,
		stdFields.kePreParametersOLD,
		stdFields.kePostDLL,
		stdFields.kePostFunction,
		stdFields.kePostParametersOLD,
		stdFields.keNextTaskType,
		stdFields.keGoodTask,
		stdFields.keOtherTask
	};
	
	/**
	 * @return Returns the responseVariable.
	 */
	public dataField[] getResponseVariableFields() { return responseVariable; }
}
