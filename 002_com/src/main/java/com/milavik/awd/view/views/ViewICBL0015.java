package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.View;

/**
 * ViewICBL0015 is used to Collection Update
 */
public class ViewICBL0015 extends View
{
  /**
   * get view name
   */
  public String getViewName()
  {
    return "ICBL0015";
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
    // Up to 999 file IDs are sent per request.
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
  stdFields.FileID
  };

  /**
   * List of the response fixed fields
   */
  private static final dataField responseFixed[] = new dataField[]
  {
  stdFields.ReasonCode,
  stdFields.CollectionID
  };

}
