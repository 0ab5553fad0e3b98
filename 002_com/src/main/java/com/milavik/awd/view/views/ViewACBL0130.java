package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.dataDictionary.stdFieldsQuality;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

/**
* Maintain Error Code *GET LIST*
*/
public class ViewACBL0130 extends View {

  /**
   * @see com.milavik.awd.view.View#getMaxRequestRecords()
   */
  public int getMaxRequestRecords() {
    // Allows up to 999 request records for this view.
    return 999;
  }
  
  /**
   * @see com.milavik.awd.view.View#getViewName()
   */
  public String getViewName() {
    return "ACBL0130";
  }

  /**
   * @see com.milavik.awd.view.View#getRequestFixedFields()
   */
  public dataField[] getRequestFixedFields() {
    return requestFixed;
  }

  
  /**
   * @see com.milavik.awd.view.View#getResponseFixedFields()
   */
  public dataField[] getResponseFixedFields() {
    return responseFixed;
  }


  /**
   * All fixed data fields in the Request data
   */
  private static final dataField[] requestFixed = { 
        stdFields.CountryCode,
        stdFields.LongProcessCode,
        stdFields.ContinueFlag,
        stdFields.ErrorCode,
        stdFields.ErrorImpactFlag,
        stdFields.ErrorPoints,
         stdFieldsQuality.ErrorVIPoints,
  };

  /**
   * All fixed data fields in the Response data
   */
  private static final dataField[] responseFixed = { 
        stdFields.ViewComplete,
           stdFields.ErrorCode,
         stdFields.ErrorImpactFlag,
        stdFields.ErrorPoints,
        stdFieldsQuality.ErrorVIPoints,
  };

/**
 * Defaults the continue flag and the process code when they are not supplied.
 */
@Override
protected void preBuild(wbDataset data, TraceFlag trace) throws awdError {
	// The flag is set to "N" only when the continue data is blank; otherwise the caller's flag is
	// left as it is, and it is never forced to "Y".
	if (StringHelpers.isBlank(stdFields.ContinueData.get(data))){
		stdFields.ContinueFlag.set(data, "N");
	}
	if (StringHelpers.isBlank(stdFields.LongProcessCode.get(data))){
		// A blank process code defaults to "GET", which makes the list request the default
		// operation.
		stdFields.LongProcessCode.set(data, "GET");
	}
	
}
     
}
