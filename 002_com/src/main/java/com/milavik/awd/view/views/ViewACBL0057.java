/*
 * Requests the system time: the request carries only CountryCode, the response is read as a single
 * fixed TimeStamp field, and no variable-record list is overridden.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.View;

/**
* Express System Time
*/

public class ViewACBL0057 extends View
{
	
	
	public String getViewName() { return "ACBL0057"; }
	public dataField[] getRequestFixedFields() { return requestFixed; }
	public dataField[] getResponseFixedFields() { return responseFixed; }
	
	// Request Field List
	private static final dataField[] requestFixed = new dataField[] {
		stdFields.CountryCode
	};
	
	// Response Fixed Field List
	private static final dataField[] responseFixed = new dataField[] {
		stdFields.TimeStamp
	};

}
