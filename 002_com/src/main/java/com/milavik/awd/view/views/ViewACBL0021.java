/*
 * Describes the ACBL0021 view: a request made of CountryCode and the three key fields, and a
 * response of repeating records, each parsed as a field dataset holding lobSequence, lobName and
 * lobValue.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

public class ViewACBL0021 extends View {

  public String getViewName() {
    return "ACBL0021";
  }

  

  public dataField[] getRequestFixedFields() {
    return ViewACBL0021.requestFixed;
  }

  
  public dataField[] getResponseVariableFields() {
    return ViewACBL0021.responseVariable;
  }

  /**
   * Object key parsing comes before the three required checks, so those checks see whatever it
   * leaves in data.
   */
  protected void preBuild(wbDataset data, TraceFlag trace) throws awdError {

    awdHelpers.parseObjectKey(data);
    stdFields.CreateTime.assertRequired(data);
    stdFields.RecordType.assertRequired(data);
    stdFields.CreateNode.assertRequired(data);
    
  }


  /**
   * Ignores viewData and offs, so every variable record gets the type field whatever its content.
   */
  public String getRecordType(String viewData, int offs) {
    return "field";
  }
  
  private static final dataField[] requestFixed = new dataField[] {
    stdFields.CountryCode, 
    stdFields.CreateTime, 
    stdFields.RecordType, 
    stdFields.CreateNode,
  };

  private static final dataField[] responseVariable = new dataField[] {
    stdFields.lobSequence, 
    stdFields.lobName, 
    stdFields.lobValue,
  };



}
