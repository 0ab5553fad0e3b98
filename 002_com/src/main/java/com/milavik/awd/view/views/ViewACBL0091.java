package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.view.View;
import com.milavik.awd.view.ViewError;

/**
*  Get Specific Default
*/
public class ViewACBL0091 extends View {

  /**
   * @see com.milavik.awd.view.View#getViewName()
   */
  public String getViewName() {
    return "ACBL0091";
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
    return "entityDefault";
  }



 /**
  * Checks the return code in the response data to determine the success or failure of the AWD request
  */
  protected int parseError(String viewData) throws awdError { 

    // Unlike the other views, this one has no check on the status character, so the return code is
    // always parsed, starting at offset 28.
    try { 
      String errCode = stdFields.ReturnCode.parse(viewData, 28).trim();
      if (checkError(errCode)) {
        // The message starts at offset 35.
        String errMsg = stdFields.ReturnMsg.parse(viewData, 35).trim();
        throw new ViewError(errCode, errMsg);
      }
      // 27 is returned only when checkError does not report an error.
      return 27;
    }
    catch (ViewError ve) { throw ve; }
    catch (Exception e) {
      log.log(e, "ViewACBL0091::parseError (" + getViewName() + ")");
      // Any other parsing failure is logged and becomes internal error 105.
      throw awdError.internalError(105);
    }
  }

  /**
   * All fixed data fields in the Request data
   */
  private static final dataField[] requestFixed = { 
        stdFields.CountryCode,
         stdFields.ProcessCode,
        stdFields.LastDefaultKey,
        stdFields.LastDataName,
        stdFields.DefaultKey,
        stdFields.DataName,
         stdFields.DataValue,
  };

  /**
   * All fixed data fields in the Response data
   */
  private static final dataField[] responseFixed = { 
        stdFields.ViewComplete,
        stdFields.ReturnCode,
        stdFields.ReturnMsg,
        stdFields.DefaultKey,
        stdFields.DataName,
         stdFields.DataValue,
  };

  /**
   * Each variable record carries only an entity data name.
   */
  private static final dataField[] responseVariable = { stdFields.EntityDataName };
}
