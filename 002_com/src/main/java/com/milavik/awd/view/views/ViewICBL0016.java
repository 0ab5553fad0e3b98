package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.View;

/**
 * ViewICBL0016 is used to Collection Delete Interface
 */
public class ViewICBL0016 extends View
{
  /**
   * get view name
   */
  public String getViewName()
  {
    return "ICBL0016";
  }

  /**
   * get request fixed fields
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
   * get the request variable group nodes
   */
  public String getRequestVariableGroupNodeName()
  {
    return "collectionVersion";
  }

  /**
   * get the maximum request records
   */
  public int getMaxRequestRecords()
  {
    // Up to 999 records are sent per request.
    return 999;
  }


  /**
   * List of request fixed fields
   */
  private static final dataField requestFixed[] = new dataField[]
  {
  };

  /**
   * List of the request variable fields
   */
  private static final dataField requestVariable[] = new dataField[]
  {
  stdFields.RequestType,
  stdFields.FileID
  };

}
