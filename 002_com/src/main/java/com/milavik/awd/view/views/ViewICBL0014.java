package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.View;

/**
 * ViewICBL0014 is used to Data Collection Version Check
 */
public class ViewICBL0014 extends View
{
  /**
   * get view name
   */
  public String getViewName()
  {
    return "ICBL0014";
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
   * get the response variable fields
   */
  public dataField[] getResponseVariableFields()
  {
    return responseVariable;
  }

  /**
   * get reponse group node name
   */
  public String getReponseVariableGroupNodeName()
  {
    // Both the response and request groups use the "collectionVersion" name.
    return "collectionVersion";
  }

  /**
   * get record type
   */
  public String getRecordType( String rData, int offs)
  {
    // Every response record is typed "file".
    return "file";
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
    // At most 150 file entries are sent per request.
    return 150;
  }


  /**
   * List of request fixed fields
   */
  private static final dataField requestFixed[] = new dataField[]
  {
  stdFields.AdapterID
  };

  /**
   * List of the request variable fields
   */
  private static final dataField requestVariable[] = new dataField[]
  {
  stdFields.Sequence,
  stdFields.FileFormat,
  stdFields.FileIndexCount
  };

  /**
   * List of the response fixed fields
   */
  private static final dataField responseFixed[] = new dataField[]
  {
  stdFields.ReasonCode,
  stdFields.AFTHost,
  stdFields.AFTPort,
  };

  /**
   * List of the response variable fields
   */
  private static final dataField responseVariable[] = new dataField[]
  {
  stdFields.Sequence,
  stdFields.FileID,
  stdFields.URL
  };

}
