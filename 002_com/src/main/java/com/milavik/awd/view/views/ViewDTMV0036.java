package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.view.ViewDTM;
import com.milavik.awd.view.ViewError;

/**
 * ViewDTMV0036 is used to obtain Job Parameters
 */
public class ViewDTMV0036 extends ViewDTM
{
  /**
   * get the name of the view
   */
  public String getViewName()
  {
    return "DTMV0036";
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
  stdFields.CountryCode,
  stdFields.keTaskName
  };


  /**
   * List of response fixed fields
   */
  private static final dataField responseFixed[] = new dataField[]
  {
  stdFields.keTaskDescription,
  stdFields.keModuleName,
  stdFields.keFunctionName,
  stdFields.keParameters,
  stdFields.keHost,
  stdFields.keTaskTemplate,
  stdFields.keTaskHelp,
  stdFields.keTaskComments
  };


  /**
   * Verify if the view generated an error.
   * May throw either a ViewError or an awdError.
   */
  protected int parseError(String iData) throws awdError
  {
    // Shorter responses are never checked for an error code and are treated as successful.
    if( iData.length() > 27 )
    {
      // The error code is the four characters at offsets 23 to 26. For example, "0012" is a
      // failure and "0000" is success.
      String errCode = iData.substring( 23, 27 );
      if (StringHelpers.intValue(errCode) > 0)
      {
        // The message is whatever follows offset 28, trimmed.
        String msg = iData.substring(28).trim();
        throw new ViewError( "DTMERR", msg);
      }
    }
    // The fixed fields are parsed from offset 27 whether or not an error code was present.
    return 27;
  }
}
