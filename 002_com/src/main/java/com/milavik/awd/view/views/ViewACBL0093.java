package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

/**
*  List All System Defaults for User
*/
public class ViewACBL0093 extends View {

  /**
   * @see com.milavik.awd.view.View#getViewName()
   */
  public String getViewName() {
    return "ACBL0093";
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
   * The name of the group of records that comprise the variable data returned by this view
   */
  public String getReponseVariableGroupNodeName() { 
    // The group and record nodes share the name "defaults".
    return "defaults";
  }

  /**
   * The node name used for each record returned by this view for this RecordType
   */
  public String getRecordType(String viewData, int offs) { 
    return "defaults";
  }

/*
 * Sets the continue flag depending on whether a continue key is present.
 * @see com.milavik.awd.view.View#preBuild(com.milavik.awd.util.whiteboard.wbDataset, com.milavik.awd.ns2.TraceFlag)
 */
protected void preBuild(wbDataset data, TraceFlag trace) throws awdError {
  // A blank continue key means the first page is requested, so the flag is set to "N"; any other
  // value asks the host to continue from that key with "Y".
  if (StringHelpers.isBlank(stdFields.defContinueKey.get(data))) {
    // The flag is always overwritten here, so a continue flag supplied by the caller has no
    // effect.
    stdFields.ContinueFlag.set(data, "N");
  } else {
    stdFields.ContinueFlag.set(data, "Y");
  }
}
 
  /**
   * All fixed data fields in the Request data
   */
  private static final dataField[] requestFixed = { 
        stdFields.CountryCode,
        stdFields.ContinueFlag,
        stdFields.DefaultKey,
        stdFields.defContinueKey,
  };

  /**
   * All fixed data fields in the Response data
   */
  private static final dataField[] responseFixed = { 
        stdFields.ViewComplete,
        stdFields.DefaultKey,
        stdFields.defContinueKey,
  };

  /**
   * Each record is a data name and value pair.
   */
  private static final dataField[] responseVariable = { stdFields.DataName, stdFields.DataValue };
}
