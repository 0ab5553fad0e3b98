package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.ViewDTM;

/**
 * ViewDTMV0035 is used to get the Task Names of a particular job.
 */
public class ViewDTMV0035 extends ViewDTM
{
  /**
   * get the name of the view
   */
  public String getViewName()
  {
    return "DTMV0035";
  }

  /**
   * get the request fixed fields
   */
  public dataField[] getRequestFixedFields()
  {
    // The request order is task template, job name, then task name, and the fixed-field layout
    // follows that order.
    return requestFixed;
  }

  /**
   * get the response fixed fields
   */
  public dataField[] getResponseFixedFields()
  {
    return responseFixed;
  }

  /**
   * get the response variable fields
   */
  public dataField[] getResponseVariableFields()
  {
    // Each response record holds only a task name.
    return responseVariable;
  }

  /**
   * get the recordtype for this view
   */
  public String getRecordType( String rData, int offs)
  {
    // All response records are typed as tasks, whatever their content.
    return "task";
  }

  /**
   * get the default record set tag for this view
   */
  public String defaultRecordsetTag()
  {
    // Response records are grouped under this tag.
    return "tasks";
  }

  /**
   * List of the request fixed fields
   */
  private static final dataField requestFixed[]=
  {
  stdFields.keTaskTemplate,
  stdFields.keJobName2,
  stdFields.keTaskName
  };
  /**
   * List of the response fixed fields
   */

  private static final dataField responseFixed[] = new dataField[]
  {
  stdFields.ViewComplete
  };
  /**
   * List of the response variable fields.
   */

  private static final dataField responseVariable[] = new dataField[]
  {
  stdFields.keTaskName
  };
}
