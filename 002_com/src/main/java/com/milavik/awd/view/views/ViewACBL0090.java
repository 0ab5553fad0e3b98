package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.View;

/**
 * A queue privilege list view for a working user; each variable record describes one queue and its
 * access flags.
 */
public class ViewACBL0090 extends View {

  public ViewACBL0090() { 
  }

  /**
   * @see com.milavik.awd.view.View#getViewName()
   */
  public String getViewName() {
    return "ACBL0090";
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
    // The group node name is taken from a public constant, while the record node name is a literal
    // that is not shared.
    return strVariableNodeNamePriv;
  }

  /**
   * The node name used for each record returned by this view for this RecordType
   */
  public String getRecordType(String viewData, int offs) { 
    return "queuePriv";
  }


  /**
   * All fixed data fields in the Request data
   */
  private static final dataField[] requestFixed = { 
      stdFields.CountryCode,
      stdFields.LongProcessCode,
      stdFields.ContinueFlag,
      stdFields.WorkingUserID,
      stdFields.Queue, 
      stdFields.Exists, 
      stdFields.ViewFlag, 
      stdFields.UpdateFlag, 
      stdFields.WorkSelectFlag
  };

  /**
   * This constant is public so other code can locate the queue privilege group by the same name.
   */
  public static final String strVariableNodeNamePriv = "VariableQueuePriv"; 
  /**
   * All fixed data fields in the Response data
   */
  private static final dataField[] responseFixed = { 
    stdFields.ViewComplete,
    stdFields.WorkingUserID
  };

  /**
   * The five queue fields here also appear at the end of the request layout, in the same order.
   */
  private static final dataField[] responseVariable = { 
      stdFields.Queue, 
      stdFields.Exists, 
      stdFields.ViewFlag, 
      stdFields.UpdateFlag, 
      stdFields.WorkSelectFlag
  };
  
}
