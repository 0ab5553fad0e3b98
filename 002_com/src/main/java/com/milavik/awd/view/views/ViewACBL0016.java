/*
 * Describes the ACBL0016 single-item view, whose request carries the key, user, folder type and
 * index fields. parseVariable replaces the output's fieldGroup child with one built from the
 * fixed-length variable records. It then merges back the previous group's data and children,
 * keeping a stored field entry only when no parsed entry matches it.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.ViewSingleAWD;

import java.util.ListIterator;

public class ViewACBL0016 extends ViewSingleAWD {

  public String getViewName() {
    return "ACBL0016";
  }



  public dataField[] getRequestFixedFields() {
    return ViewACBL0016.requestFixed;
  }



  /**
   * Same logic as ViewACBL0012
   */
  protected void parseVariable(String viewData, int offs, int varRecs, int varLen, wbDataset output, TraceFlag trace)
      throws awdError {

    wbDataset groupNode = output;

    // The old group is removed before the new one is made, so output ends with one fieldGroup, and
    // tmpFG holds the old content for the merge.
    wbDataset tmpFG = output.getDatasetByName("fieldGroup");
    if (tmpFG != null) {
      output.removeDataset(tmpFG);
    }

    groupNode = output.newDataset("fieldGroup");

    // Each record is varLen characters after the previous one; with offs 0 and varLen 40, records
    // 0, 1 and 2 start at 0, 40 and 80. Each becomes a child named by its record type and ID.
    for (int i = 0; i < varRecs; i++) {
      if (trace.isOn(TraceFlag.ViewParse)) {
        log.debug("Parsing  rec # " + i + ", offs = " + offs + " : Record Type (" + getRecordType(viewData, offs) + ") Record ID (" + getRecordID(viewData, offs) + ")");
      }

      wbDataset ds = groupNode.newDataset(getRecordType(viewData, offs), getRecordID(viewData, offs));
      parseDataset(viewData, offs, ds, getResponseVariableFields(), trace);
      offs += varLen;
    }

    // Merging only happens when a previous group existed.
    if (tmpFG == null) {
      return;
    }

    groupNode.copyData(tmpFG);

    ListIterator iter = tmpFG.iterateDatasets();

    while (iter.hasNext()) {

      wbDataset ds = (wbDataset) iter.next();

      String strNodeName = ds.getNodeName();

      // Field children are matched on lobName plus lobSequence: a stored field is added only when
      // the new group has no such field, and non-field children are always added.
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
    stdFields.BeginWork, 
    stdFields.EndWork, 
    stdFields.ObjectAction,
    stdFields.HostBuildIndex, 
    stdFields.CommentFlag, 
    stdFields.Relation, 
    stdFields.Selected,
    stdFields.RelationRecordType, 
    stdFields.RelationCreation, 
    stdFields.CreateTime, 
    stdFields.RecordType,
    stdFields.CreateNode, 
    stdFields.OwnerNode,
    stdFields.UserID,
    stdFields.CreateStation, 
    stdFields.BusinessArea, 
    stdFields.FolderType, 
    stdFields.Index_1, 
    stdFields.Index_2, 
    stdFields.Index_3, 
    stdFields.Index_4, 
  };


}
