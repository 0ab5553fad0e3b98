package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.ViewDTM;

/**
 * ViewDTMV0040 Change task definition
 */
public class ViewDTMV0040 extends ViewDTM
{
 /**
  * get the view name
  */
  public String getViewName()
  {
    return "DTMV0040";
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
   * get the request variable group node name
   */
  public String getRequestVariableGroupNodeName()
  {
    // Caller items must sit under a "tasks" node to be sent.
    return "tasks";
  }
  /**
   * get the max request records
   */
  public int getMaxRequestRecords()
  {
    // At most 20 task records are sent per request.
    return 20;
  }
  /**
   * list of request fixed fields
   */
  private static final dataField requestFixed[] = new dataField[]
  {
    stdFields.keUpdateType,
    stdFields.keJobName,
    stdFields.ContinueFlag
   };
  /**
   * list of request variable fields
   */
  private static final dataField requestVariable[] = new dataField[]
  {
    stdFields.keTaskName,
    stdFields.keSecurityName,
    stdFields.keExperienceLevel,
    stdFields.kePreDLL,
    stdFields.kePreFunction,
    stdFields.kePreParameters,
    stdFields.kePostDLL,
    stdFields.kePostFunction,
    stdFields.kePostParameters,
    stdFields.keNextTaskType,
    stdFields.keGoodTask,
    stdFields.keOtherTask,
    stdFields.keGoBackFlag,
    stdFields.keSaveWhiteboard,
    stdFields.keGroupName,
    stdFields.keUpdateType
   };
  /**
   * list of response fixed fields
   */
  private static final dataField responseFixed[] = new dataField[]
  {
  };
}
