package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.View;

/**
 * ViewICBL0001 is used to obtain the image details for a particular document.
 */
public class ViewICBL0001 extends View
{
  /**
   * get view name
   */
  public String getViewName()
  {
    return "ICBL0001";
  }

  /**
   * get the request fixed fields
   */
  public dataField[] getRequestFixedFields()
  {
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
   * List of request fixed fields.
   */
  private static final dataField requestFixed[] = new dataField[]
  {
  stdFields.DocumentID
  };

  /**
   * List of response fixed fields
   */
  private static final dataField responseFixed[] = new dataField[]
  {
     stdFields.ImageReasonCode,
     stdFields.DocumentID,
     stdFields.ImageSystemID,
     stdFields.ImageFolder,
     stdFields.ImageSubDir,
     stdFields.OpticalSystemID,
     stdFields.OpticalFolder,
     stdFields.OpticalSubDir,
     stdFields.DocumentType,
     stdFields.NumberPages,
     stdFields.DocumentDate,
     stdFields.DocumentTime,
     stdFields.UserID,
     stdFields.DocumentRequests,
     stdFields.DocumentSize,
     stdFields.DocumentDescription,
     stdFields.DocumentVolumeID_1,
     stdFields.DocumentVolumeID_2,
     stdFields.DocumentVolumeID_3,
     stdFields.ImageUNC
  };
}
