package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.view.View;
import com.milavik.awd.view.ViewError;

/**
* Get All Object Types in Workgroup List
*/
public class ViewACBL0082 extends View {

  /**
   * @see com.milavik.awd.view.View#getViewName()
   */
  public String getViewName() {
    return "ACBL0082";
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
    return "allObjectTypesList";
  }

  /**
   * The node name used for each record returned by this view for this RecordType
   */
  public String getRecordType(String viewData, int offs) { 
    return "item";
  }



 /**
  * Checks the return code in the response data to determine the success or failure of the AWD request.
  * The return code is only examined when the status character at offset 27 is '0'.
  */
  protected int parseError(String viewData) throws awdError { 
    // The status character at offset 27 gates the check; any value other than '0' skips the return
    // code entirely and is treated as success.
    if (viewData.charAt(27) == '0') {
      try { 
        // The return code starts at offset 28, right after the status character, and is trimmed so
        // padded blanks do not affect checkError.
        String errCode = stdFields.ReturnCode.parse(viewData, 28).trim();
        if (checkError(errCode)) {
          // In this view the message starts at offset 35, which places it after a seven-character
          // return code field.
          String errMsg = stdFields.ReturnMsg.parse(viewData, 35).trim();
          throw new ViewError(errCode, errMsg);
        }
        // 27 is returned whether or not the return code was examined, so callers receive the same
        // offset on every successful path.
        return 27;
      }
      catch (ViewError ve) { throw ve; }
      catch (Exception e) {
        // Any other failure, such as data too short for the offsets, is logged with the view name
        // and reported as internal error 105.
        log.log(e, "ViewACBL0082::parseError (" + getViewName() + ")");
        throw awdError.internalError(105);
      }
    }

    return 27;
  }

  /**
   * All fixed data fields in the Request data
   */
  private static final dataField[] requestFixed = { 
         stdFields.CountryCode, stdFields.ProcessCode, 
         stdFields.LastUnitCode, stdFields.ListUserId, stdFields.BusinessArea,
         stdFields.UnitMgr, stdFields.Client, stdFields.WorkCSD,
         stdFields.FolderCSD, stdFields.SourceCSD, stdFields.FXObjectID,
         stdFields.PRObjectID, stdFields.ProcessedStatus, stdFields.CreatedStatus,
  };

  /**
   * All fixed data fields in the Response data
   */
  private static final dataField[] responseFixed = { 
        stdFields.ViewComplete, stdFields.ReturnCode, stdFields.ReturnMsg,
        stdFields.BusinessArea, stdFields.UnitMgr, stdFields.Client, stdFields.WorkCSD,
        stdFields.FolderCSD, stdFields.SourceCSD, stdFields.FXObjectID, stdFields.PRObjectID,
        stdFields.ProcessedStatus, stdFields.CreatedStatus,
  };

  /**
   * Each variable record carries only a business area; the fixed layouts above must keep their
   * order, since fields are laid out in sequence.
   */
  private static final dataField[] responseVariable = { 
      stdFields.BusinessArea,
  };
}
