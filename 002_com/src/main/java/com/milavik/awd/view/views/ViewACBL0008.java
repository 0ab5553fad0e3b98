/*
 * Declares the ACBL0008 request-only view: one fixed CountryCode plus repeating records under an
 * items node, each holding an ObjectKey, with 150 reported as the maximum record count.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.View;

public class ViewACBL0008 extends View {

  public String getViewName() {
    return "ACBL0008";
  }

  public dataField[] getRequestFixedFields() {
    return ViewACBL0008.requestFixed;
  }

  public dataField[] getRequestVariableFields() {
    return ViewACBL0008.requestVariable;
  }

  public String getRequestVariableGroupNodeName() {
    return "items";
  }

  public int getMaxRequestRecords() {
    return 150;
  }

  private static final dataField[] requestFixed = new dataField[] {
      stdFields.CountryCode, 
  };

  private static final dataField[] requestVariable = new dataField[] {
      stdFields.ObjectKey,
  };


}
