package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.View;

/**
 * ViewICBL0013 is used to Add a page to a document
 */
public class ViewICBL0013 extends View
{
  /**
   *  get view name
   */
  public String getViewName()
  {
    return "ICBL0013";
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
  stdFields.ImageSystemID,
  stdFields.DocumentSize,
  stdFields.ICBL0013Filler,
  stdFields.NumberPages
  };

  /**
   * List of the response fixed fields
   */
  private static final dataField responseFixed[] = new dataField[]
  {
  stdFields.ImageReasonCode,
  stdFields.DocumentID,
  stdFields.ImageSystemID,
  stdFields.ImageFolder,
  stdFields.ImageSubDir,
  stdFields.ImageUNC
  };

}
