/*
 * Configures the ACBL0003 multi-item view, whose request names a user, queue and work selection
 * and whose response returns completion status together with GetWorkContinueKey.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.ViewMultipleAWD;

public class ViewACBL0003 extends ViewMultipleAWD {

  public String getViewName() {
    return "ACBL0003";
  }

  public dataField[] getRequestFixedFields() {
    return ViewACBL0003.requestFixed;
  }

  public dataField[] getResponseFixedFields() {
    return ViewACBL0003.responseFixed;
  }

  /**
   * Superclass setup runs first, then UserID must be present. UserWorkSelect and ObjectAction
   * default to 1, and LockFlag to Y, only when blank, so non-blank caller values are kept.
   */
  protected void preBuild(wbDataset data, TraceFlag trace) throws awdError {
    super.preBuild(data, trace);
    stdFields.UserID.assertRequired(data);
    stdFields.UserWorkSelect.insertDefaultIfBlank(data, "1");
    stdFields.LockFlag.insertDefaultIfBlank(data, "Y");
    stdFields.ObjectAction.insertDefaultIfBlank(data, "1");
  }

  
  private static final dataField[] requestFixed = new dataField[] {
      stdFields.CountryCode, 
      stdFields.UserID, 
      stdFields.ObjectAction, 
      stdFields.Queue,
      stdFields.UserWorkSelect, 
      stdFields.LockFlag, 
      stdFields.ContinueFlag,
      stdFields.GetWorkContinueKey,
  };

  /**
   * GetWorkContinueKey appears in both the request and the response, so the key from one response
   * can be set into the next request.
   */
  private static final dataField[] responseFixed = new dataField[] {
      stdFields.ViewComplete,
      stdFields.GetWorkContinueKey, 
  };


}
