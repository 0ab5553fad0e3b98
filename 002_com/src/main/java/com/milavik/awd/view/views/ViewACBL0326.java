package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.View;

/**
 * A user list view whose fixed request and response share a continue resource field used for
 * paging.
 */
public class ViewACBL0326 extends View {

  /**
   * @see com.milavik.awd.view.View#getViewName()
   */
  public String getViewName() {
    return "ACBL0326";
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
   * The node name used for each record returned by this view for this RecordType
   */
  public String getRecordType(String viewData, int offs) { 
    return "user";
  }



  /**
   * All fixed data fields in the Request data
   */
  private static final dataField[] requestFixed = { 
        stdFields.CountryCode,
        stdFields.UserID,
        stdFields.UserStation,
        stdFields.ContinueResource,
  };

  /**
   * All fixed data fields in the Response data
   */
  private static final dataField[] responseFixed = { 
        stdFields.ViewComplete,
        stdFields.ContinueResource,
  };

  /**
   * Each record describes one user; the user ID is also a request field, used to filter the list.
   */
  private static final dataField[] responseVariable = { 
        stdFields.UserID,
        stdFields.UserSSN,
        stdFields.UserClassify,
        stdFields.UserLastName,
        stdFields.UserFirstName,
        stdFields.UserMiddleInitial,
        stdFields.UserPhone,
        stdFields.UserStatus,
        stdFields.QueueFlag,
  };
  
}
