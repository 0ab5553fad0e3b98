/*
 * Describes the ACBL0002 view: a request that needs CreateTime, RecordType and CreateNode plus
 * continuation data, and a response whose variable records take their type from the record text
 * itself. preBuild checks and fills the request fields, and requestFixed gives their order. The
 * header-error check lets code 999 through. The public component arrays hold further field
 * sequences, with Filler1 between the named fields.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

public class ViewACBL0002 extends View {

  public String getViewName() {
    return "ACBL0002";
  }

  

  public dataField[] getRequestFixedFields() {
    return ViewACBL0002.requestFixed;
  }

  public dataField[] getResponseFixedFields() {
    return ViewACBL0002.responseFixed;
  }

  public dataField[] getResponseVariableFields() {
    return ViewACBL0002.responseVariable;
  }

  public String getReponseVariableGroupNodeName() {
    return "history";
  }
  
  /**
   * The record type is the two characters starting at offs, so "AB12..." at offs 0 gives "AB";
   * viewData must reach offs + 2, or substring throws.
   */
  public String getRecordType(String viewData, int offs) {
		return viewData.substring(offs, offs + 2);
	}
  


  
  /**
   * Reports an error only when the superclass does and the code is not 999. A superclass error
   * with 999 gives false, a superclass error with 12 gives true, and any code the superclass
   * clears stays false.
   */
  protected boolean checkHeaderError(int errCode) {
    if (super.checkHeaderError(errCode)) {
      // header error 999 is not treated as an error

      if (errCode == 999) {
        return false;
      } else {
        return true;
      }
    } else {
      return false;
    }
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
    
    // ContinueFlag is always derived here, overwriting any caller value: blank ContinueData gives
    // N and anything else gives Y.
    if (StringHelpers.isBlank(stdFields.ContinueData.get(data))) {
      stdFields.ContinueFlag.set(data, "N");
    } else {
      stdFields.ContinueFlag.set(data, "Y");
    }
    
  }

  /**
   * Delegates to parseDataset and returns true whenever that call does not throw.
   */
  public boolean parseDS(String viewData, int offs, wbDataset data,
      dataField[] fields, TraceFlag trace) throws awdError {
    parseDataset(viewData, offs, data, fields, trace);
    return true;
  }

  
  /**
   * Fixed request fields in order; ContinueFlag comes before the ContinueData that preBuild
   * derived it from.
   */
  private static final dataField[] requestFixed = new dataField[] {
      stdFields.CountryCode, 
      stdFields.CreateTime, 
      stdFields.RecordType, 
      stdFields.CreateNode,
      stdFields.ContinueFlag,
      stdFields.ContinueData,
  };

  private static final dataField[] responseFixed = new dataField[] {
      stdFields.ViewComplete, 
      stdFields.ContinueData, 
  };

  private static final dataField[] responseVariable = new dataField[] {
      stdFields.CommentRecordType, 
      stdFields.CommentDateTime,
      stdFields.SequenceNumber, 
      stdFields.HistoryStatusChange,
      stdFields.HistoryData,
  };

  /**
   * Nine entries, in which Filler1 separates five named fields.
   */
  public static final dataField[] headerComponents = {
      stdFields.HistoryStart, 
      stdFields.Filler1, 
      stdFields.UserID, 
      stdFields.Filler1, 
      stdFields.UserName, 
      stdFields.Filler1, 
      stdFields.CreateStation, 
      stdFields.Filler1, 
      stdFields.HistoryHeaderDesc
  };

  /**
   * A one-entry sequence holding only HistoryEnd.
   */
  public static final dataField[] ehComponents = {
    stdFields.HistoryEnd
  };

  /**
   * Seventeen entries: nine named fields with Filler1 between each pair.
   */
  public static final dataField[] hlComponents = {
    stdFields.BusinessArea, 
    stdFields.Filler1, 
    stdFields.WorkType, 
    stdFields.Filler1, 
    stdFields.Status, 
    stdFields.Filler1, 
    stdFields.Queue, 
    stdFields.Filler1, 
    stdFields.Priority, 
    stdFields.Filler1, 
    stdFields.ExperienceLevel, 
    stdFields.Filler1, 
    stdFields.EndStation, 
    stdFields.Filler1, 
    stdFields.QualitySampled, 
    stdFields.Filler1, 
    stdFields.Selected
  };


}
