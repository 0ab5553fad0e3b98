/*
 * Describes the ACBL0023 multi-item view, which sends an item's key fields with a relation flag
 * and continuation data and reads completion status and a continuation key back. preBuild adds
 * checks and a default on top of the superclass setup. postParse clears the key once the view
 * reports completion. checkError treats two system codes as non-errors.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.ViewMultipleAWD;

public class ViewACBL0023 extends ViewMultipleAWD {

  public String getViewName() {
    return "ACBL0023";
  }



  public dataField[] getRequestFixedFields() {
    return ViewACBL0023.requestFixed;
  }



  public dataField[] getResponseFixedFields() {
    return ViewACBL0023.responseFixed;
  }



  /**
   * Superclass setup runs before the object key parse and the three required checks. RelationFlag
   * becomes P only when blank, so a caller value such as C is kept.
   */
  protected void preBuild(wbDataset data, TraceFlag trace) throws awdError {

    super.preBuild(data, trace);

    awdHelpers.parseObjectKey(data);
    stdFields.CreateTime.assertRequired(data);
    stdFields.RecordType.assertRequired(data);
    stdFields.CreateNode.assertRequired(data);

    String relation = stdFields.RelationFlag.get(data);
    if (StringHelpers.isBlank(relation)) {
      stdFields.RelationFlag.set(data, "P");
    }    

  }



  /**
   * Once the superclass has parsed the response, a ViewComplete of Y or y clears ffContinueKey, so
   * a finished result returns no key to continue from.
   */
  protected void postParse(String viewData, wbDataset recs, TraceFlag trace) throws awdError {

    super.postParse(viewData, recs, trace);

    if (stdFields.ViewComplete.get(recs).equalsIgnoreCase("Y")) {
      stdFields.ffContinueKey.set(recs, "");
    }
  }


  /**
   * Only codes the superclass flags are examined: SYS0022 and SYS0023 then give false, any other
   * flagged code gives true, and codes the superclass clears stay false.
   */
  protected boolean checkError(String errCode) {

    if (super.checkError(errCode)) {
      if (errCode.equals("SYS0022")) {
        // not treated as an error
      }
      else if (errCode.equals("SYS0023")) {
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
      stdFields.RelationFlag,
      stdFields.CreateTime, 
      stdFields.RecordType, 
      stdFields.CreateNode,
      stdFields.ContinueFlag, 
      stdFields.ffContinueKey,
  };


  /**
   * Filler84 follows the continuation key in the fixed response.
   */
  private static final dataField[] responseFixed = new dataField[] {
      stdFields.ViewComplete,
      stdFields.ffContinueKey, 
      stdFields.Filler84, 
  };




}
