package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

/**
* User Privileges for Process List
*/
public class ViewACBL0094 extends View {

  /**
   * @see com.milavik.awd.view.View#getViewName()
   */
  public String getViewName() {
    return "ACBL0094";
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
    return strVariableGroupNodeName;
  }

  /**
   * The node name used for each record returned by this view for this RecordType
   */
  public String getRecordType(String viewData, int offs) { 
    return strRecordNodeName;
  }



  /**
   * Public constants so other code can find this view's privilege records.
   */
  public static final String strVariableGroupNodeName = "privilegeList"; 
  public static final String strRecordNodeName = "privilege"; 

  /**
   * All fixed data fields in the Request data
   */
  private static final dataField[] requestFixed = { 
        stdFields.CountryCode,
        stdFields.LongProcessCode,
        stdFields.ContinueFlag,
        stdFields.WorkingUserID,
        stdFields.RecordType,
        stdFields.BusinessArea,
        stdFields.WorkType,
        stdFields.Exists,
        stdFields.ViewFlag,
        stdFields.UpdateFlag,
        stdFields.WorkSelectFlag,
  };

  /**
   * All fixed data fields in the Response data
   */
  private static final dataField[] responseFixed = { 
        stdFields.ViewComplete,
  };

  /**
   * The record layout mirrors the request filter fields from the record type onward, in the same
   * order.
   */
  private static final dataField[] responseVariable = { 
    stdFields.RecordType,
    stdFields.BusinessArea,
    stdFields.WorkType,
    stdFields.Exists,
    stdFields.ViewFlag,
    stdFields.UpdateFlag,
    stdFields.WorkSelectFlag,
  };

  
  /**
   * Parses the fixed response fields; an empty "view complete" flag is treated as "Y".
   * 
   *  @see com.milavik.awd.view.View#parseFixed(java.lang.String, int, com.milavik.awd.util.whiteboard.wbDataset, com.milavik.awd.ns2.TraceFlag)
   */
  protected void parseFixed ( String viewData, int offset, wbDataset output, TraceFlag trace ) throws awdError {
    // The base class fills the fixed fields first; the default below has to run afterwards or the
    // parse would overwrite it.
    super.parseFixed(viewData, offset, output, trace);
    // An empty completion flag after parsing is treated as complete, which stops callers from
    // requesting further pages.
    if (stdFields.ViewComplete.get(output).equals("")) {
      stdFields.ViewComplete.set(output, "Y");
    }
  }
 
}
