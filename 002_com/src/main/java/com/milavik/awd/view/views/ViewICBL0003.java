package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.View;

/**
 * ViewICBL0003 is used to delete a particular document.
 */
public class ViewICBL0003 extends View
{
  /**
   * get view name
   */
  public String getViewName()
  {
    return "ICBL0003";
  }
  /**
   * get request fixed fields
   */
  public dataField[] getRequestFixedFields()
  {
    return requestFixed;
  }
  /**
   * get response fixed fields
   */
  public dataField[] getResponseFixedFields()
  {
    return responseFixed;
  }
  /**
   * List of the request fixed fields
   */
  private static final dataField requestFixed[] = new dataField[]
  {
    stdFields.DocumentID
  };
  /**
   * List of the response fixed fields
   */
  private static final dataField responseFixed[] = new dataField[]
  {
    stdFields.ImageReasonCode
  };

}
