/*
 * Declares the ACBL0022 request-only view that sends one comment: fixed key, user and comment-code
 * fields, then repeating CommentText and CommentLength records grouped under history, with 100
 * reported as the maximum record count.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

public class ViewACBL0022 extends View {

  public String getViewName() {
    return "ACBL0022";
  }

  

  public dataField[] getRequestFixedFields() {
    return ViewACBL0022.requestFixed;
  }

  
  public dataField[] getRequestVariableFields() {
    return ViewACBL0022.requestVariable;
  }

  public int getMaxRequestRecords() {
    return 100;
  }
    
  public String getRequestVariableGroupNodeName() {
    return "history";
  }
  

  /**
   * After the object key parse, UserID joins the three key fields as required. StickyFlag is
   * always set to N, overwriting any caller value, while a non-blank CommentCode from the caller
   * is kept.
   */
  protected void preBuild(wbDataset data, TraceFlag trace) throws awdError {
    // comment code defaults to M
    awdHelpers.parseObjectKey(data);
    stdFields.CreateTime.assertRequired(data);
    stdFields.RecordType.assertRequired(data);
    stdFields.CreateNode.assertRequired(data);
    stdFields.UserID.assertRequired(data);
    stdFields.CommentCode.insertDefaultIfBlank(data, "M");
    stdFields.StickyFlag.set(data, "N");
    
  }





  private static final dataField[] requestFixed = new dataField[] {
    stdFields.CountryCode,
    stdFields.CreateTime, 
    stdFields.RecordType, 
    stdFields.CreateNode,
    stdFields.UserID, 
    stdFields.CommentCode, 
    stdFields.StickyFlag, 
  };


  private static final dataField[] requestVariable = new dataField[] {
    stdFields.CommentText, 
    stdFields.CommentLength,
  };



}
