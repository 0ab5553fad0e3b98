package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.ViewDTM;

import java.util.Iterator;

/**
 * ViewDTMV0032 is used to update the whiteboard in a particular job.
 */
public class ViewDTMV0032 extends ViewDTM
{
  /**
   * Build the name for this Dtm View
   */

  public String getViewName()
  {
    return "DTMV0032";
  }
  /**
   * Build the request fixed fields.
   */

  public dataField[] getRequestFixedFields()
  {
    return requestFixed;
  }
  /**
   * Build the request variable fields.
   */

  public dataField[] getRequestVariableFields()
  {
    return requestVariable;
  }
  /**
   * Build the response fixed fields.
   */

  public dataField[] getResponseFixedFields()
  {
    return responseFixed;
  }
  /**
   * Set the request variable group node name
   */

  public String getRequestVariableGroupNodeName()
  {
    return "whiteBoardItems";
  }
  /**
   * Set the maximum request records
   */

  public int getMaxRequestRecords()
  {
    // Must stay equal to the padding limit in preBuild.
    return 10;
  }
  /**
   * <CODE>pre build</CODE> is used to set the jobKeyExtra for
   * update whiteboard.
   */

  protected void preBuild(wbDataset iData, TraceFlag traceFlag) throws awdError
  {
    // Every update request is sent with the job key extra fixed at "01", so any value the caller
    // supplied is overwritten.
    stdFields.keJobKeyExtra.set(iData, "01");
    // Mark the existing items with the reserved identifier, then pad the group with empty items.
    wbDataset iChild = iData.childByName( getRequestVariableGroupNodeName());
    Iterator iter = iChild.iterateChildren();
    int count = 0;

    for( ; iter.hasNext(); )
    {
      wbDataset iWb = (wbDataset)iter.next();
      // Each item the caller supplied is stamped with the reserved identifier, replacing any
      // identifier it already had.
      stdFields.keDataIdentifier.set( iWb, "RESERVEDDTMBOARDIDENTIFIER");
      count++;
    }
    // Pads the group up to 10 items, matching getMaxRequestRecords. With 3 supplied items, 7 blank
    // items are added. If 10 or more are supplied, none are added.
    for( ; count < 10; count++ )
    {
      wbDataset iWb = iChild.newChild( "item");
      // Blank items carry empty strings in all three variable fields, so every record has the same
      // layout.
      stdFields.keUpdateType.set( iWb, "");
      stdFields.keData.set( iWb, "");
      stdFields.keDataIdentifier.set( iWb, "");
    }
  }
  /**
   * List of request fixed fields
   */

  private static final dataField requestFixed[] = new dataField[]
  {
  stdFields.keJobName2,
  stdFields.keJobKey,
  stdFields.keJobKeyExtra,
  stdFields.Filler19
  };
  /**
   * List of request variable fields
   */

  private static final dataField requestVariable[] = new dataField[]
  {
  stdFields.keUpdateType,
  stdFields.keData,
  stdFields.keDataIdentifier
  };
  /**
   * List of response fixed fields
   */

  private static final dataField responseFixed[] = new dataField[]
  {
  };
}
