/*
 * Describes the ACBL0012 single-item view, whose request carries the item's key, source and index
 * fields. parseVariable rebuilds the fieldGroup child of the output on every parse. Any existing
 * group is detached, and each fixed-length variable record becomes a child dataset of a new group.
 * The old group's data and children are then merged in without replacing freshly parsed field
 * entries.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.ViewSingleAWD;

import java.util.ListIterator;

public class ViewACBL0012 extends ViewSingleAWD {
 
  public String getViewName() {
    return "ACBL0012";
  }

  
  public dataField[] getRequestFixedFields() {
    return ViewACBL0012.requestFixed;
  }

  
  /**
   * Only the object key is parsed here; no fields are asserted or defaulted.
   */
  protected void preBuild(wbDataset data, TraceFlag trace) throws awdError {
    awdHelpers.parseObjectKey(data);
  }
  
  
  /**
   * Parses the variable records into a fresh "fieldGroup" node and merges
   * back the previous field group's data, fields not already present and
   * all other datasets.
   */
  protected void parseVariable(String viewData, int offs, int varRecs, int varLen, wbDataset output, TraceFlag trace)
      throws awdError {

    wbDataset groupNode = output;

    // Detaching the old group first leaves a single fieldGroup child once the new one is created,
    // while tmpFG keeps the old content for the merge.
    wbDataset tmpFG = output.getDatasetByName("fieldGroup");
    if (tmpFG != null) {
      output.removeDataset(tmpFG);
    }

    groupNode = output.newDataset("fieldGroup");

    // Record i starts at the first offs plus i times varLen, so offs 100 with varLen 50 gives
    // starts at 100, 150 and 200; zero varRecs leaves the new group empty.
    for (int i = 0; i < varRecs; i++) {
      if (trace.isOn(TraceFlag.ViewParse)) {
        log.debug("Parsing  rec # " + i + ", offs = " + offs + " : Record Type (" + getRecordType(viewData, offs) + ") Record ID (" + getRecordID(viewData, offs) + ")");
      }

      wbDataset ds = groupNode.newDataset(getRecordType(viewData, offs), getRecordID(viewData, offs));
      parseDataset(viewData, offs, ds, getResponseVariableFields(), trace);
      offs += varLen;
    }

    // With no previous group there is nothing to merge.
    if (tmpFG == null) {
      return;
    }

    groupNode.copyData(tmpFG);

    ListIterator iter = tmpFG.iterateDatasets();

    while (iter.hasNext()) {

      wbDataset ds = (wbDataset) iter.next();

      String strNodeName = ds.getNodeName();

      // A stored field child is kept only if no parsed child has the same lobName and lobSequence,
      // so parsed values win; any other child is carried over whatever its name.
      if (strNodeName.equals("field")) {
        String strName = com.milavik.awd.dataDictionary.stdFields.lobName.get(ds);
        String strSeq = com.milavik.awd.dataDictionary.stdFields.lobSequence.get(ds);

        wbDataset dsField = lobHelpers.getField(groupNode, strName, strSeq);
        if (dsField == null) {
          groupNode.addDataset(ds);
        }

      } else {
        groupNode.addDataset(ds);
      }
    }
  }


  
  
  private static final dataField[] requestFixed = new dataField[] {
    stdFields.CountryCode, 
    stdFields.HostBuildIndex,
    stdFields.BeginWork,
    stdFields.EndWork,
    stdFields.ObjectAction,
    stdFields.CommentFlag,
    stdFields.Relation,
    stdFields.Selected,
    stdFields.RelationRecordType,
    stdFields.RelationCreation,  
    stdFields.CreateTime,
    stdFields.RecordType,
    stdFields.CreateNode,
    stdFields.OwnerNode,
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
    stdFields.Index_1,
    stdFields.Index_2,
    stdFields.Index_3,
    stdFields.Index_4
  };

}
