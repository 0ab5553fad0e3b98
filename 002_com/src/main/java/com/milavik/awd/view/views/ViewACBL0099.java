package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

/**
*  List Default Defaults for Country
*/
public class ViewACBL0099 extends View {

  /**
   * @see com.milavik.awd.view.View#getViewName()
   */
  public String getViewName() {
    return "ACBL0099";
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
   * @see com.milavik.awd.view.View#getResponseVariableFields()
   */
  public dataField[] getResponseVariableFields() {
    return responseVariable;
  }

  /**
   * The node name used for each record returned by this view for this RecordType
   */
  public String getRecordType(String viewData, int offs) { 
    // Every record is emitted under the same node name no matter what the data contains.
    return "defaultKeys";
  }



  /**
 * Sets the continue flag depending on whether a continue key is present.
 * @see com.milavik.awd.view.View#preBuild(com.milavik.awd.util.whiteboard.wbDataset, com.milavik.awd.ns2.TraceFlag)
 */
protected void preBuild(wbDataset input, TraceFlag trace) throws awdError {
  // The flag follows the list's own continue key: blank sends "N", meaning start from the
  // beginning, and any other value sends "Y".
  if (StringHelpers.isBlank(stdFields.dkContinueKey.get(input))) {
    stdFields.ContinueFlag.set(input, "N");
  } else {
    stdFields.ContinueFlag.set(input, "Y");
  }
}

  /**
   * All fixed data fields in the Request data
   */
  private static final dataField[] requestFixed = { 
        stdFields.CountryCode,
         stdFields.ContinueFlag,
        stdFields.dkContinueKey,
  };

  /**
   * All fixed data fields in the Response data
   */
  private static final dataField[] responseFixed = { 
        stdFields.ViewComplete,
        stdFields.dkContinueKey,
  };

  /**
   * Each record carries a single default key.
   */
  private static final dataField[] responseVariable = { stdFields.DefaultKey };
}
