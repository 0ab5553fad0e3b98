/*
 * Describes the ACBL0010 view, which sends an item's key fields together with suspend, TCK and
 * activate values and gets the same group back in its fixed response. preBuild checks the key
 * fields before the request is built. checkError treats the NoSuspendData code as a non-error and
 * passes every other code to the superclass.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

public class ViewACBL0010 extends View {

  /**
   * Error code matched exactly in checkError; a match returns false before the superclass is
   * asked.
   */
  protected static final String NoSuspendData = "W16I101";
  
  public String getViewName() {
    return "ACBL0010";
  }

  

  public dataField[] getRequestFixedFields() {
    return ViewACBL0010.requestFixed;
  }

  public dataField[] getResponseFixedFields() {
    return ViewACBL0010.responseFixed;
  }

  
  protected boolean checkError(String errCode) {
    if (NoSuspendData.equals(errCode)) {
      // no suspend data is not an error
      return false;
    }

    // rely on superclass
    return super.checkError(errCode);
  }

  
  
  /**
   * The object key is parsed before the three required checks, so those checks see whatever that
   * parse leaves in data.
   */
  protected void preBuild(wbDataset data, TraceFlag trace) throws awdError {
    awdHelpers.parseObjectKey(data);
    stdFields.CreateTime.assertRequired(data);
    stdFields.RecordType.assertRequired(data);
    stdFields.CreateNode.assertRequired(data);
  }

  private static final dataField[] requestFixed = new dataField[] {
      stdFields.CountryCode, 
      stdFields.ObjectAction, 
      stdFields.CreateTime, 
      stdFields.RecordType,
      stdFields.CreateNode,
      stdFields.suspendDateTime,
      stdFields.suspendCode,
      stdFields.suspendUserID,
      stdFields.TCKDATTIM,
      stdFields.TCKUserId,
      stdFields.activateDateTime,
      stdFields.activateStatus,
  };

  /**
   * The response repeats the request fields except CountryCode and ObjectAction, with UserID in
   * the place of suspendUserID.
   */
  private static final dataField[] responseFixed = new dataField[] {
      stdFields.CreateTime, 
      stdFields.RecordType,
      stdFields.CreateNode,
      stdFields.suspendDateTime,
      stdFields.suspendCode,
      stdFields.UserID,
      stdFields.TCKDATTIM,
      stdFields.TCKUserId,
      stdFields.activateDateTime,
      stdFields.activateStatus,
  };


}
