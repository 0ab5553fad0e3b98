package com.milavik.awd.view;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.parse;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 *  @file ViewSingleAWD.java
 *  @brief View implementation of the GetSingle and other
 *    single-object commands
 */
public class ViewSingleAWD extends View {
  /**
   *  getRequestFixedFields - return field definitions for fixed request values
   *  @return dataField[]
   */
  public dataField[] getRequestFixedFields() {
    // The request names one object through its key parts plus the action and country code.
    return singleRequest;
  }

  /**
   *  getResponseFixedFields - return field definitions for fixed response values
   *  @return dataField[]
   */
  public dataField[] getResponseFixedFields() {
    return objectFields;
  }

  /**
   *  getRequestVariableFields - return field definitions for optional request values
   *  @return dataField[]
   */
  public dataField[] getRequestVariableFields() {
    return lobFields;
  }

  /**
   *  getResponseVariableFields - return field definitions for object response values
   *  @return dataField[]
   */
  public dataField[] getResponseVariableFields() {
    return lobFields;
  }

  /**
   *  getRequestVariableGroupNodeName - return name of the whiteboard group which holds
   *    optional request values
   *  @return String - variable field group node name
   */
  public String getRequestVariableGroupNodeName() {
    return "fieldGroup";
  }

  /**
   *  getReponseVariableGroupNodeName- return name of the whiteboard group which holds
   *    optional response values
   *  @return String - variable field group node name
   */
  public String getReponseVariableGroupNodeName() {
    return "fieldGroup";
  }

  /**
   *  getRecordType - get the object type based on the ViewData/position
   *  @return the object type
   */
  public String getRecordType(String viewData, int offs) {
    return "field";
  }

  /**
   *  getMaxRequestRecords - maximum number of iterations we will support
   *  @return int the max number of records
   */
  public int getMaxRequestRecords() {
    // Caps the number of repeated request records at 300.
    return 300;
  }

  /**
   *  preBuild - set up various fields in the request
   *  @param data set of whiteboard fields with values to be passed in
   *  @param trace the trace flag information
   */
  protected void preBuild(wbDataset data, TraceFlag trace)
    throws awdError
  {
    // The key is split into its parts before the checks, so a caller may supply just the object
    // ID.
    awdHelpers.parseObjectKey(data);  // extract values from the object ID
    // Throws when the record type is missing after the key was parsed.
    stdFields.RecordType.assertRequired(data);  // RecordType: required
    stdFields.CreateNode.assertRequired(data);  // CreateNode: required
    stdFields.ObjectAction.insertDefaultIfBlank(data, "R");  // default ObjectAction: Read
  }

  /**
   *  postParse - process the object set returned by the server
   *  @param viewData the View data returned by the server
   *  @param recs whiteboard values returned by the server
   *  @param trace the trace flag information
   */
  protected void postParse(String viewData, wbDataset recs, TraceFlag trace)
    throws awdError
  {
    // The whole response dataset is treated as the single object, with no iteration over children.
    processObject(recs, trace);
  }

  /**
   *  processObject - process object returned by the server
   *  @param item whiteboard values returned by the server
   *  @param trace the trace flag information
   */
  protected void processObject(wbDataset item, TraceFlag trace)
    throws awdError
  {
    // Building the key first fills RecordType, which parseObjectRecord needs to pick a layout.
    buildObjectKey(item, trace);
    parseObjectRecord(item, trace);
  }

  /**
   *  parseObjectRecord - parse the Object Record field
   *  @param item whiteboard values returned by the server
   *  @param trace the trace flag information
   */
  protected void parseObjectRecord(wbDataset item, TraceFlag trace)
    throws awdError
  {
    try {
      String type = stdFields.RecordType.get(item);
      String data = stdFields.ObjectRecord.get(item);
      // Missing type or record data skips parsing and leaves ObjectRecord in place.
      if(StringHelpers.isBlank(type) || StringHelpers.isBlank(data)) return;

      if(awdHelpers.isWork(type)) {
        parseDataset(data, 0, item, workRecord, trace);
        String amount = stdFields.Amount.get(item);
        String amtType = stdFields.AmountType.get(item);
        // Amounts default to 4 decimal places; amount type D or P uses 2, and a blank type keeps
        // 4.
        int nDecs = 4;
        if(!StringHelpers.isBlank(amtType) &&
          ((amtType.charAt(0) == 'D') || (amtType.charAt(0) == 'P'))) nDecs = 2;
        stdFields.Amount.set(item, parse.displayAMTV(amount, nDecs));
      } else if(awdHelpers.isFolder(type)) {
        parseDataset(data, 0, item, folderRecord, trace);
      } else if(awdHelpers.isSource(type)) {
        parseDataset(data, 0, item, sourceRecord, trace);
      }
      // The raw record string is removed after parsing, even when the type matched no layout.
      stdFields.ObjectRecord.remove(item);
    } catch(awdError e) {
      throw e;
    } catch(Exception e) {
      log.log(e, "ViewSingleAWD::parseObjectRecord");
      // Non-awdError failures are logged and reported as internal error 130.
      throw awdError.internalError(130);
    }
  }

  /**
   *  buildObjectKey - build the object ID field
   *  @param item whiteboard values returned by the server
   *  @param trace the trace flag information
   */
  protected void buildObjectKey(wbDataset item, TraceFlag trace) {
    // Build the ObjectKey
    String key = awdHelpers.extractObjectKey(item);
    // Only a non-blank 29-character key is stored as ObjectKey and dataset ID; anything else is
    // logged and ignored.
    if(!StringHelpers.isBlank(key) && (key.length() == 29)) {
      stdFields.ObjectKey.set(item, key);
      item.setID(key);
    } else log.debug("Invalid object key ("+key+"), ViewSingleAWD::buildObjectKey");
  }

  /**
   * singleRequest - parsed values for request - singular object id + actions
   */
  protected static dataField[] singleRequest = {
    stdFields.CountryCode,
    stdFields.ObjectAction,
    stdFields.CreateTime,
    stdFields.RecordType,
    stdFields.CreateNode,
  };

  /**
   * lobFields - parsed values for request/response - Line of Business (Callback) information
   */
  protected static dataField[] lobFields = {
    stdFields.lobUpdateFlag,
    stdFields.lobSequence,
    stdFields.lobName,
    stdFields.lobValue,
    stdFields.lobLength,
  };

  /**
   * objectFields - parsed values for response - single object record
   */
  protected static dataField[] objectFields = {
    stdFields.CommentFlag,
    stdFields.Relation,
    stdFields.Selected,
    stdFields.RelationRecordType,
    stdFields.RelationCreation,
    stdFields.CreateTime,
    stdFields.RecordType,
    stdFields.CreateNode,
    stdFields.OwnerNode,
    stdFields.ObjectRecord,
    stdFields.Exists,
    stdFields.ViewFlag,
    stdFields.UpdateFlag,
    stdFields.WorkSelectFlag,
    stdFields.LockedBy,
    stdFields.CSD,
    stdFields.ICON,
    stdFields.AUTOFLAGS,
    stdFields.LOBCALL1,
    stdFields.LOBCALL2,
    stdFields.LOBCALL3,
    stdFields.LOBCALL4,
    stdFields.Index_1,
    stdFields.Index_2,
    stdFields.Index_3,
    stdFields.Index_4,
  };

  /**
   *  workRecord - parsed values for work object record
   */
  protected static dataField[] workRecord = {
    stdFields.BusinessArea,
    stdFields.WorkType,
    stdFields.Status,
    stdFields.Queue,
    stdFields.Priority,
    stdFields.PriorityIncrease,
    stdFields.VIP,
    stdFields.Suspended,
    stdFields.AmountType,
    stdFields.Amount,
  };

  /**
   *  sourceRecord - parsed values for source object record
   */
  protected static dataField[] sourceRecord = {
    stdFields.CreateStation,
    stdFields.CreateUser,
    stdFields.ReceiveDate,
    stdFields.SourceFormat,
    stdFields.MailType,
    stdFields.ArchiveBox,
    stdFields.ArchivePage,
    stdFields.OpticalStatus,
    stdFields.FileName,
    stdFields.BusinessArea,
    stdFields.SourceType,
    stdFields.ReviseFlag,
    stdFields.SecurityLevel,
    };

  /**
   *  folderRecord - parsed values for folder object record
   */
  protected static dataField[] folderRecord = {
    stdFields.CreateStation,
    stdFields.CreateUser,
    stdFields.BusinessArea,
    stdFields.FolderType,
  };
}
