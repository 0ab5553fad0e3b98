package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.ViewDTM;

/**
 * ViewDTMV0037 is used to retrieve the next task
 */
public class ViewDTMV0037 extends ViewDTM
{
  /**
   * get view name
   */
  public String getViewName()
  {
    return "DTMV0037";
  }

  /**
   * get the request fixed fields
   */
  public dataField[] getRequestFixedFields()
  {
    return requestFixed;
  }

  /**
   * get the response variable fields
   */
  public dataField[] getResponseVariableFields()
  {
    // Each record holds a return code, a task name and the next task name, in that order.
    return responseVariable;
  }

  /**
   * get the record type
   */
  public String getRecordType( String rData, int offs)
  {
    // Each variable record is typed as a return code.
    return "ReturnCode";
  }

  /**
   * get the record ID
   */
  public String getRecordID( String rData, int offs)
  {
    // The record ID is the task name, which follows the record's return code.
    return stdFields.keTaskName.parse( rData, offs + stdFields.keReturnCode.getLength());
  }

  /**
   * get the default record set tag
   */
  public String defaultRecordsetTag()
  {
    return "ReturnCodes";
  }

  /**
   * List of request fixed fields
   */
  private static final dataField requestFixed[] = new dataField[]
  {
  stdFields.keSearchType,
  stdFields.keJobName,
  stdFields.keReturnCode,
  stdFields.keContinueTask
  };

  /**
   * List of the response variable fields
   */
  private static final dataField responseVariable[] = new dataField[]
  {
  stdFields.keReturnCode,
  stdFields.keTaskName,
  stdFields.keNextTaskName
  };
}
