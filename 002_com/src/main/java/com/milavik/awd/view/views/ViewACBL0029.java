/*
 * Declares a view whose request is only CountryCode and whose fixed response is the single
 * TimeStamp field defined in this class.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.View;

public class ViewACBL0029 extends View {
	/**
	 * Built here rather than taken from stdFields; within this class, only responseFixed uses it.
	 */
	public static final dataField TimeStamp = new stdFields.awdCRDA("timeStamp",null,26, new String[] {});

	
    /**
     * The name reported is ACBL0057.
     */
    public String getViewName() {
      return "ACBL0057";
    }

  
	public dataField[] getRequestFixedFields() {
	  return ViewACBL0029.requestFixed;
	}

	public dataField[] getResponseFixedFields() {
	    return ViewACBL0029.responseFixed;
	  }

	  private static final dataField[] requestFixed = new dataField[] {
	      stdFields.CountryCode,
	    };
	  
	  private static final dataField[] responseFixed = new dataField[] {
		      TimeStamp,
		    };
	
}
