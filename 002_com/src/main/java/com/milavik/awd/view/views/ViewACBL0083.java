package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.view.View;
import com.milavik.awd.view.ViewError;

/**
* Get All Object Types in Queue List
*/
public class ViewACBL0083 extends View {

  /**
   * @see com.milavik.awd.view.View#getViewName()
   */
  public String getViewName() {
    // The request and response fixed layouts repeat the same extension host, parameter, library
    // and procedure groups one to four in the same order; a reordering on one side must be matched
    // on the other.
    return "ACBL0083";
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
   * The complete flag stands at offset 27, before the return code (28) and its message (35); the
   * return code is only examined when the flag is '0'.
   */
  protected int parseError(String viewData) throws awdError { 
    if (viewData.charAt(27) == '0') {
      try { 
        String errCode = stdFields.ReturnCode.parse(viewData, 28).trim();
        if (checkError(errCode)) {
          throw new ViewError(errCode, stdFields.ReturnMsg.parse(viewData, 35).trim());
        }
      }
      catch (ViewError ve) { throw ve; }
      catch (Exception e) {
        log.log(e, "ViewACBL0083::parseError (" + getViewName() + ")");
        throw awdError.internalError(105);
      }
    }
    return 27;
  }


  /**
   * These node names are public constants so other code can find this view's records by the same
   * names it emits.
   */
  public static final String strVariableGroupNodeName = "allObjectTypesList"; 
  public static final String strRecordNodeName = "item"; 

  /**
   * All fixed data fields in the Request data
   */
  private static final dataField[] requestFixed = { 
        stdFields.CountryCode,
        stdFields.LongProcessCode,
        stdFields.ContinueFlag,
        stdFields.BusinessArea,
        stdFields.FolderType,
        stdFields.CSD,
        stdFields.ICON,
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
        stdFields.FolderType,
        stdFields.CSD,
        stdFields.ICON,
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
   * Each record in the list carries only an object name.
   */
  private static final dataField[] responseVariable = { stdFields.ObjectName };
}
