package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.ViewDTM;

/**
 * ViewDTMV0033 View to retrieve the whiteboard variables from a job.
 */
public class ViewDTMV0033 extends ViewDTM
{
  /**
   * Build the name for the view
   */
  public String getViewName()
  {
    return "DTMV0033";
  }

  /**
   * Build the request fixed fields
   */
  public dataField[] getRequestFixedFields()
  {
    return requestFixed;
  }

  /**
   * Build the response fixed fields
   */
  public dataField[] getResponseFixedFields()
  {
    return responseFixed;
  }

  /**
   * Build the response variable fields
   */
  public dataField[] getResponseVariableFields()
  {
    // Each response record carries an identifier followed by its data, in that order.
    return responseVariable;
  }

  /**
   * Set the record type
   */
  public String getRecordType( String rData, int offset)
  {
    // Every response record gets the same type, whatever its data or offset.
    return "whiteBoardItem";
  }

  /**
   * Set default record set tag
   */
  public String defaultRecordsetTag()
  {
    // Matches the group name the update view uses for its request items.
    return "whiteBoardItems";
  }

  /**
   * <CODE>pre build</CODE> is used to set the jobKeyExtra for
   * retrieve whiteboard data
   */
  protected void preBuild(wbDataset iData, TraceFlag traceFlag) throws awdError
  {
    // Retrieval uses the same "01" job key extra as the update view, so both address the same
    // whiteboard.
    stdFields.keJobKeyExtra.set(iData, "01");
  }

  /**
   * List of the request fixed fields
   */
  private static final dataField requestFixed[] = new dataField[]
  {
  stdFields.keJobName2,
  stdFields.keJobKey,
  stdFields.keJobKeyExtra,
  stdFields.Filler19,
  stdFields.keDataIdentifier
  };

  /**
   * List of the response fixed fields
   */
  private static final dataField responseFixed[] = new dataField[]
  {
  stdFields.ViewComplete
  };

  /**
   * List of the response variable fields
   */
  private static final dataField responseVariable[] = new dataField[]
  {
  stdFields.keDataIdentifier,
  stdFields.keData
  };
}
