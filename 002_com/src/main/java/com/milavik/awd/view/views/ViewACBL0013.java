/*
 * Declares the ACBL0013 single-item view, which sends user, key, routing, amount and index fields
 * and patches one part of the response before the standard single-item parse.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.ViewSingleAWD;

public class ViewACBL0013 extends ViewSingleAWD {

  public String getViewName() {
    return "ACBL0013";
  }

  

  public dataField[] getRequestFixedFields() {
    return ViewACBL0013.requestFixed;
  }
  
    
  private static final dataField[] requestFixed = new dataField[] {
      stdFields.CountryCode, 
      stdFields.UserID,
      stdFields.CreateStation,
      stdFields.BeginWork,
      stdFields.EndWork,
      stdFields.ObjectAction,
      stdFields.HostBuildIndex,
      stdFields.CommentFlag,
      stdFields.Relation,
      stdFields.Selected,
      stdFields.RelationRecordType,
      stdFields.activateRelationCreation,
      stdFields.CreateTime,
      stdFields.RecordType,
      stdFields.CreateNode,
      stdFields.OwnerNode,
      stdFields.BusinessArea,
      stdFields.WorkType,
      stdFields.Status,
      stdFields.Queue,
      stdFields.Priority,
      stdFields.PriorityIncrease,
      stdFields.VIP,
      stdFields.Suspended,
      stdFields.AmountType,
      stdFields.Amount,
      stdFields.Index_1,
      stdFields.Index_2,
      stdFields.Index_3,
      stdFields.Index_4,
  };
  
  /**
   * viewData must hold at least 13 characters, or substring throws before any parsing happens.
   */
  public void parseResponse(String viewData, wbDataset output, TraceFlag trace)
      throws awdError {

    // blank characters 10 to 12 of the response are replaced by '000'
    if (viewData.substring(10, 13).equals("   ")) {
      // The replacement is as long as the span it overwrites, so every later field keeps its
      // offset. Only exactly three spaces trigger it, so "  7" stays as it is.
      StringBuffer buf = new StringBuffer(viewData);
      buf.replace(10, 13, "000");
      viewData =  buf.toString();
    }

    // The superclass parses the patched string into output when a patch was made, and the original
    // string otherwise.
    super.parseResponse(viewData, output, trace);
  
  } 
}
