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

import java.util.ListIterator;

/**
 *  @file ViewObjectAWD.java
 *  @brief Base View implementation of views which use object ID/Tag syntax
 */
public class ViewObjectAWD extends View {
  /**
   *  processObject - format the returned object
   *  @param item the whiteboard fields representing the object
   *  @param trace trace and tracing information
   */
  protected void processObject(wbDataset item, TraceFlag trace)
    throws awdError
  {
    // The key must be built first because parseObjectRecord reads RecordType from the item and
    // returns early when it is blank.
    buildObjectKey(item, trace);
    parseObjectRecord(item, trace);
    try {
      String type = stdFields.RecordType.get(item);
      // This repeats the amount formatting done in parseObjectRecord, so Amount goes through
      // displayAMTV a second time.
      if(awdHelpers.isWork(type)) {
        String amount = stdFields.Amount.get(item);
        String amntType = stdFields.AmountType.get(item);
        int nDecs = 4;
        // No blank check on amntType here: a null or empty value throws, which the catch below
        // logs and ignores.
        if((amntType.charAt(0) == 'D') || (amntType.charAt(0) == 'P')) nDecs = 2;
        stdFields.Amount.set(item, parse.displayAMTV(amount, nDecs));
      }
    } catch(Exception e) {
      // Error - ignore, non-fatal
      log.log(e, "ViewObjectAWD::processObject");
    }
    
  }

  /**
   *  processObjectSet - process the object set returned by the server
   *  @param recs the object set data
   *  @param trace trace flag information
   */
  protected void processObjectSet(wbDataset recs, TraceFlag trace)
    throws awdError
  {
    try {
      // Each child dataset is one returned object; errors are handled as in processObject's
      // callers, with 126 for unexpected failures.
      ListIterator iter = recs.iterateDatasets();
      while(iter.hasNext()) { // for each object in the set...
        wbDataset item = (wbDataset)iter.next();
        processObject(item, trace);
      }
    } catch(awdError e) {
      throw e;
    } catch(Exception e) {
      log.log(e, "ViewObjectAWD::processObjectSet");
      throw awdError.internalError(126);
    }
  }

  /**
   *  parseObjectRecord - parse the structured object data
   *  @param item object fields
   *  @param trace trace flag information
   */
  protected void parseObjectRecord(wbDataset item, TraceFlag trace)
    throws awdError
  {
    try {
      String type = stdFields.RecordType.get(item);
      String data = stdFields.ObjectRecord.get(item);
      // Without both a type and a record string there is nothing to parse, and ObjectRecord is
      // left on the item.
      if(StringHelpers.isBlank(type) || StringHelpers.isBlank(data)) return;

      if(awdHelpers.isWork(type)) {
        // The record string is split from offset 0 into the field list chosen by the object type.
        parseDataset(data, 0, item, workRecord, trace);
        String amount = stdFields.Amount.get(item);
        String amtType = stdFields.AmountType.get(item);
        // Amounts default to 4 decimal places; type codes D and P use 2. A blank type keeps 4.
        int nDecs = 4;
        if(!StringHelpers.isBlank(amtType) &&
          ((amtType.charAt(0) == 'D') || (amtType.charAt(0) == 'P'))) nDecs = 2;
        stdFields.Amount.set(item, parse.displayAMTV(amount, nDecs));
      } else if(awdHelpers.isFolder(type)) {
        parseDataset(data, 0, item, folderRecord, trace);
      } else if(awdHelpers.isSource(type)) {
        parseDataset(data, 0, item, sourceRecord, trace);
      }
      // The raw record string is dropped once parsed, including for types that matched no branch.
      stdFields.ObjectRecord.remove(item);
    } catch(awdError e) {
      throw e;
    } catch(Exception e) {
      log.log(e, "ViewObjectAWD::parseObjectRecord");
      // Unexpected failures become internal error 130, while awdError is rethrown as is.
      throw awdError.internalError(130);
    }
  }

  /**
   *  parseObjectKey - parse the object id field
   *  @param item object field data
   *  @param trace trace flag information
   */
  protected void parseObjectKey(wbDataset item, TraceFlag trace) {
    String key = item.getID();
    // An ID already on the dataset wins and is copied into ObjectKey; otherwise the stored
    // ObjectKey field is used.
    if(key != null) {
      stdFields.ObjectKey.set(item, key);
    } else {
      key = stdFields.ObjectKey.get(item);
    }
    // A key is 29 characters: 26 of create time, one of record type, then the remaining 2 of
    // create node.
    if((key != null) && (key.length() == 29)) {
      stdFields.CreateTime.set(item, key.substring(0,26));
      stdFields.RecordType.set(item, key.substring(26,27));
      stdFields.CreateNode.set(item, key.substring(27));
    }
  }

  /**
   *  buildObjectKey - build the object id
   *  @param item object field data
   *  @param trace trace flag information
   */
  protected void buildObjectKey(wbDataset item, TraceFlag trace) {
    // Build the ObjectKey
    String key = awdHelpers.extractObjectKey(item);
    // Keys that are blank or not 29 characters are only logged; ObjectKey and the dataset ID are
    // left unchanged.
    if(!StringHelpers.isBlank(key) && (key.length() == 29)) {
      stdFields.ObjectKey.set(item, key);
      item.setID(key);
    } else log.debug("Invalid object key ("+key+"), ViewObjectAWD::buildObjectKey");
  }

  /**
   * Unknown type characters map to an empty string.
   */
  protected String getObjectType(char type) {
    switch(type) {
      case 'C':
        return "case";
      case 'F':
        return "folder";
      case 'O':
        return "source";
      case 'T':
        return "transaction";
    }
    return "";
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
