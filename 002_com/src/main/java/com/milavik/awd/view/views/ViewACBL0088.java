package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.view.View;
import com.milavik.awd.view.ViewError;

/**
* Get All info on an object type
*/
public class ViewACBL0088 extends View {

  /**
   * @see com.milavik.awd.view.View#getViewName()
   */
  public String getViewName() {
    return "ACBL0088";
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
    return strVariableGroupNodeName;
  }

  /**
   * The node name used for each record returned by this view for this RecordType
   */
  public String getRecordType(String viewData, int offs) { 
    return strRecordNodeName;
  }



 /**
  * Checks the return code in the response data to determine the success or failure of the AWD request.
  * The return code is only examined when the status character at offset 27 is '0'.
  */
  protected int parseError(String viewData) throws awdError { 
    // The return code is examined only when the status character at offset 27 is '0'; otherwise
    // the method returns 27 without checking it.
    if (viewData.charAt(27) == '0') {
      try { 
        // The return code is read from offset 28 and trimmed before it is passed to checkError.
        String errCode = stdFields.ReturnCode.parse(viewData, 28).trim();
        if (checkError(errCode)) {
          // The message starts at offset 35, after the seven-character return code field.
          String errMsg = stdFields.ReturnMsg.parse(viewData, 35).trim();
          // The view error carries the trimmed code and message to the caller.
          throw new ViewError(errCode, errMsg);
        }
        return 27;
      }
      catch (ViewError ve) { throw ve; }
      catch (Exception e) {
        log.log(e, "ViewACBL0088::parseError (" + getViewName() + ")");
        // Parsing failures, including response data shorter than the offsets used, are reported as
        // internal error 105 after logging.
        throw awdError.internalError(105);
      }
    }

    return 27;
  }

  /**
   * The group and record node names are the same as in the object type list views, so both produce
   * output with the same structure.
   */
  public static final String strVariableGroupNodeName = "allObjectTypesList"; 
  public static final String strRecordNodeName = "item"; 

  /**
   * All fixed data fields in the Request data
   */
  private static final dataField[] requestFixed = { 
        stdFields.CountryCode,
         stdFields.ProcessCode,
        stdFields.LastWorkType,
        stdFields.BusinessArea,
        stdFields.ObjectName,
        stdFields.CategoryCode,
        stdFields.WorkClass,
        stdFields.CSD,
        stdFields.ICON,
        stdFields.BalanceFlag,
        stdFields.FinancialFlag,
        stdFields.RiskFlag,
        stdFields.WorkTypeCode,
        stdFields.ServiceLevelDays,
        stdFields.ServiceLevelTime,
        stdFields.MaxSuspendDays,
        stdFields.AUTOTCKDAY,
        stdFields.EXTHOST1,
        stdFields.EXTPARM1,
        stdFields.EXTDLL1,
        stdFields.EXTPROC1,
        stdFields.EXTHOST2,
        stdFields.EXTPARM2,
        stdFields.EXTDLL2,
        stdFields.EXTPROC2,
        stdFields.EXTHOST3,
        stdFields.EXTPARM3,
        stdFields.EXTDLL3,
        stdFields.EXTPROC3,
        stdFields.EXTHOST4,
        stdFields.EXTPARM4,
        stdFields.EXTDLL4,
        stdFields.EXTPROC4,
        stdFields.AUTOFLAGS,
         stdFields.DataName,
  };

  /**
   * All fixed data fields in the Response data
   */
  private static final dataField[] responseFixed = { 
        stdFields.ViewComplete,
        stdFields.ReturnCode,
        stdFields.ReturnMsg,
        stdFields.BusinessArea,
        stdFields.ObjectName,
        stdFields.CategoryCode,
        stdFields.WorkClass,
        stdFields.CSD,
        stdFields.ICON,
        stdFields.BalanceFlag,
        stdFields.FinancialFlag,
        stdFields.RiskFlag,
        stdFields.WorkTypeCode,
        stdFields.ServiceLevelDays,
        stdFields.ServiceLevelTime,
        stdFields.MaxSuspendDays,
        stdFields.AUTOTCKDAY,
        stdFields.EXTHOST1,
        stdFields.EXTPARM1,
        stdFields.EXTDLL1,
        stdFields.EXTPROC1,
        stdFields.EXTHOST2,
        stdFields.EXTPARM2,
        stdFields.EXTDLL2,
        stdFields.EXTPROC2,
        stdFields.EXTHOST3,
        stdFields.EXTPARM3,
        stdFields.EXTDLL3,
        stdFields.EXTPROC3,
        stdFields.EXTHOST4,
        stdFields.EXTPARM4,
        stdFields.EXTDLL4,
        stdFields.EXTPROC4,
        stdFields.AUTOFLAGS,
         stdFields.DataName,
  };

  /**
   * Each variable record carries only an object name, even though the fixed response already holds
   * the full object type detail.
   */
  private static final dataField[] responseVariable = { stdFields.ObjectName };
}
