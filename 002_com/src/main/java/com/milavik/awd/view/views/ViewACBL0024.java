/*
 * Declares the ACBL0024 multi-item lookup view: the request carries user, lookup type, access,
 * bypass and SQL fields with a continuation key, and the response returns completion status and
 * that key.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.ViewMultipleAWD;

public class ViewACBL0024 extends ViewMultipleAWD {

  public String getViewName() {
    return "ACBL0024";
  }



  public dataField[] getRequestFixedFields() {
    return ViewACBL0024.requestFixed;
  }



  public dataField[] getResponseFixedFields() {
    return ViewACBL0024.responseFixed;
  }


  /**
   * Codes the superclass flags count as errors, except SYS0189, SYS0190 and SYS0191, which give
   * false; codes the superclass clears also give false.
   */
  protected boolean checkError(String errCode) {

    if (super.checkError(errCode)) {
      if (errCode.equals("SYS0190") ||
          errCode.equals("SYS0189") ||
          errCode.equals("SYS0191")) {
        // not treated as an error
      }
      else {
        return true;
      }
    } 

    return false;
  }

  
  

  private static final dataField[] requestFixed = new dataField[] {
      stdFields.CountryCode,
      stdFields.UserID,
      stdFields.LookupType,
      stdFields.AccessType,
      stdFields.BypassGov,
      stdFields.ContinueFlag,
      stdFields.LookupContinueKey,
      stdFields.SQL,
  };

  private static final dataField[] responseFixed = new dataField[] {
      stdFields.ViewComplete,
      stdFields.LookupContinueKey,
  };

}
