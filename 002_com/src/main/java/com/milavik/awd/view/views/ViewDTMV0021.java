/*
 * Describes DTMV0021 to the ViewDTM base as a search of awdAssociation records. The request
 * filters by business area, work type, queue, status, job and task. Each reply record repeats
 * those six values and is grouped under "awdAssociations" and tagged "awdAssociation".
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.ViewDTM;

public class ViewDTMV0021 extends ViewDTM
{
	public ViewDTMV0021()
	{
		super();
	}
	
	public String getViewName() { return("DTMV0021"); }
	
	/**
	 * @return Returns the requestFixed.
	 */
	public dataField[] getRequestFixedFields() { return requestFixed; }
	/**
	 * @return Returns the responseVariable.
	 */
	public dataField[] getResponseVariableFields() { return responseVariable; }
	public String getRecordType(String viewData, int offs) { return("awdAssociation"); }
	
	public String defaultRecordsetTag() { return("awdAssociations"); }
	
	/**
	 * Each filter has a matching keContinue field, from keContinueBA to keContinueTask, sent after
	 * the six filters in the same order.
	 */
	private static final dataField[] requestFixed =
	{
	    stdFields.CountryCode,
	    stdFields.keSearchType,
	    stdFields.BusinessArea,
	    stdFields.WorkType,
	    stdFields.Queue,
	    stdFields.Status,
	    stdFields.keJobName2,
	    stdFields.keTaskName,
	    stdFields.keContinueBA,
	    stdFields.keContinueWT,
	    stdFields.keContinueQueue,
	    stdFields.keContinueStatus,
	    stdFields.keContinueJob,
	    stdFields.keContinueTask
	};


	private static final dataField[] responseVariable =
	{
			stdFields.BusinessArea,
			stdFields.WorkType,
			stdFields.Queue,
		 	stdFields.Status,
			stdFields.keJobName2,
			stdFields.keTaskName
	};
	
}
