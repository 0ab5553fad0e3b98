package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.ViewDTM;
import com.milavik.awd.view.ViewError;

/**
 * ViewDTMV0038 is used to retrieve the fixed portion of the next task.
 */
public class ViewDTMV0038 extends ViewDTM
{
  /**
   * Get the view name
   */
  public String getViewName()
  {
    return "DTMV0038";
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
   * build method
   */
  protected void preBuild(wbDataset iData, TraceFlag traceFlag ) throws awdError
  {
    // The job key extra is forced to "01", matching the whiteboard views.
    stdFields.keJobKeyExtra.set( iData, "01");
  }
  /**
   * list of request fixed fields
   */
  private static final dataField requestFixed[]= new dataField[]
  {
    stdFields.keJobName2,
    stdFields.keJobKey,
    stdFields.keJobKeyExtra,
    stdFields.Filler19
  };
  /**
   * list of response fixed fields
   */
  private static final dataField responseFixed[] = new dataField[]
  {
    stdFields.keTaskName,
  };
  /**
   * parse errors
   */
  protected int parseError( String rData) throws awdError
  {
    // Responses of 27 characters or fewer skip the error check.
    if( rData.length() > 27)
    {
      String errcode = rData.substring( 23, 27);
      // Only code "2000" is raised as an error here. Any other code passes and parsing continues
      // at offset 27.
      if( errcode.equals("2000"))
      {
        throw new ViewError( "DTMERR", "There are no more tasks to perform for this job. ");
      }
    }
    return 27;
  }
}
