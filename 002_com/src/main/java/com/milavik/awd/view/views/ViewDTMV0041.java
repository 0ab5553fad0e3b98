package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.ViewDTM;

/**
 * ViewDTMV0041 is used to change correspondence between next task with return code
 * for a particular task.
 */
public class ViewDTMV0041 extends ViewDTM
{
  /**
   * get the name of the view
   */
  public String getViewName()
  {
    return "DTMV0041";
  }

  /**
   * get the request fixed fields
   */
  public dataField[] getRequestFixedFields()
  {
    return requestFixed;
  }

  /**
   * get the request variable fields
   */
  public dataField[] getRequestVariableFields()
  {
    return requestVariable;
  }

  /**
   * get the response fixed fields
   */
  public dataField[] getResponseFixedFields()
  {
    return responseFixed;
  }

  /**
   * get the request variable group nodes
   */
  public String getRequestVariableGroupNodeName()
  {
    // Flow rows must sit under a "jobFlow" node.
    return "jobFlow";
  }

  /**
   * get the maximum request records
   */
  public int getMaxRequestRecords()
  {
    // At most 20 flow rows are sent per request.
    return 20;
  }

  /**
   * List of request fixed fields
   */
  private static final dataField requestFixed[] = new dataField[]
  {
  stdFields.keUpdateType,
  stdFields.keJobName,
  stdFields.ContinueFlag
  };

  /**
   * List of the request variable fields
   */
  private static final dataField requestVariable[] = new dataField[]
  {
  stdFields.keOldTaskName,
  stdFields.keTaskName,
  stdFields.keReturnCode,
  stdFields.keNextTaskName,
  stdFields.keUpdateType
  };

  /**
   * List of the response fixed fields
   */
  private static final dataField responseFixed[] = new dataField[]
  {
  };

}
