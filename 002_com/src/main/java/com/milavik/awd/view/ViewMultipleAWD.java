package com.milavik.awd.view;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ListIterator;

/**
 *  @file ViewMultipleAWD.java
 *  @brief View implementation for GetMultiple
 */
public class ViewMultipleAWD extends ViewSingleAWD {
  /**
   *  getRequestVariableFields - return field definitions for optional request values
   *  @return dataField[]
   */
  public dataField[] getRequestVariableFields() {
    // Overrides the single-object lob fields so a multiple request sends no optional variable
    // group.
    return empty;  // clear out the default behavior for single
  }

  /**
   *  getResponseVariableFields - return field definitions for object response values
   *  @return dataField[]
   */
  public dataField[] getResponseVariableFields() {
    // Each repeated response record is a full object record rather than lob callback data.
    return objectFields;  // clear out the default behavior for single
  }

  /**
   *  getRecordType - figure out the object type from a range of View data
   *    (override in base classes to do something other than default behavior)
   *  @param viewData the View data from the server
   *  @param offs the starting offset
   *  @return the object type
   */
  public String getRecordType(String viewData, int offs) {
    // The type tag is the single character 58 positions into the record; the record must be at
    // least 59 characters from offs or charAt throws.
    return awdHelpers.getObjectTag(viewData.charAt(offs+58));
  }

  /**
   *  getRecordID - figure out the object ID from a range of View data 
   *    (override in base classes to do something other than default behavior)
   *  @param viewData the View data from the server
   *  @param offs the starting offset
   *  @return the object ID
   */
  public String getRecordID(String viewData, int offs) {
    // The object key starts 32 characters into each record.
    return stdFields.ObjectKey.parse(viewData, offs+32);
  }

  /**
   *  getReponseVariableGroupNodeName- return name of the whiteboard group which holds
   *    optional response values
   *  @return String - variable field group node name
   */
  public String getReponseVariableGroupNodeName() {
    // Null means responses have no named group for variable values, unlike the single view's
    // "fieldGroup".
    return null;
  }

  /**
   *  preBuild - set up various fields in the request
   *  @param data values to be sent to the server
   *  @param trace trace flag information
   */
  protected void preBuild(wbDataset data, TraceFlag trace)
    throws awdError
  {
    // Unlike the single view, no object key is parsed or required here; only the continue flag
    // defaults to N when blank.
    stdFields.ContinueFlag.insertDefaultIfBlank(data, "N");
  }

  /**
   *  postParse - process the object set returned by the server
   *  @param viewData the view data returned by the server
   *  @param recs the object set data
   *  @param trace trace flag information
   */
  protected void postParse(String viewData, wbDataset recs, TraceFlag trace)
    throws awdError
  {
    try {
      // Each child dataset is one returned object; an empty set leaves nothing to process.
      ListIterator iter = recs.iterateDatasets();
      while(iter.hasNext()) { // for each object in the set...
        wbDataset item = (wbDataset)iter.next();
        processObject(item, trace);
      }
    } catch(awdError e) {
      // Errors already of type awdError pass through unchanged so their codes survive; anything
      // else is logged and reported as internal error 126.
      throw e;
    } catch(Exception e) {
      log.log(e, "ViewMultipleAWD::processObjectSet");
      throw awdError.internalError(126);
    }
  }
}
