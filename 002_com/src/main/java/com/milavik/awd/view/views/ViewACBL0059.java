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

/**
* Query object.
* Retrieve requested information about the user, case, folder, chit, or tran
* requested.
*
* NOTE: for Variable records the parseVariable method has been redone.
* The variable records are placed under a new 'fieldGroup' node; data and
* nodes of a previously existing 'fieldGroup' are merged into it.
*/

public class ViewACBL0059 extends ViewSingleAWD
{
	
	public String getViewName() { return "ACBL0059"; }
	public dataField[] getRequestFixedFields() { return requestFixed; }
	
	/**
	 * Builds a fresh fieldGroup from the variable records, then merges in the data and nodes of
	 * any fieldGroup that existed before.
	 */
	protected void parseVariable(String viewData, int offs,int varRecs,int varLen,wbDataset output,TraceFlag trace) throws awdError
	{
		wbDataset ds;
		wbDataset groupNode = output, tmpFG;
		String strNodeName;
		
		// The old fieldGroup is detached before the new one is created, so the output never holds
		// two nodes of that name while parsing.
		tmpFG = output.getDatasetByName("fieldGroup");

		if(tmpFG != null) {
			output.removeDataset(tmpFG);
		}
		
		groupNode = output.newDataset("fieldGroup");
		
		for (int i=0;i<varRecs;i++)
		{
			if (trace.isOn(TraceFlag.ViewParse))
				log.debug(new StringBuffer("Parsing  rec # ").append(i).append(", offs = ").append(offs).append(" : Record Type (").append(getRecordType(viewData,offs)).append(") Record ID (").append(getRecordID(viewData,offs)).append(")").toString());
			ds = groupNode.newDataset(getRecordType(viewData,offs),getRecordID(viewData,offs));			
			parseDataset(viewData,offs,ds,getResponseVariableFields(),trace);
			// Records are fixed width: record i starts at the first offset plus i × varLen.
			offs+=varLen;
		}
		
		// With no earlier fieldGroup there is nothing to merge.
		if(tmpFG == null) {
			return;
		}
		
		// The old group's own data is copied onto the new group.
		groupNode.copyData(tmpFG);
		
		ListIterator iter = tmpFG.iterateDatasets();
		
		while(iter.hasNext()) {
			ds = (wbDataset)iter.next();
			strNodeName = ds.getNodeName();
			if(strNodeName.equals("field")) {
				String strName = stdFields.lobName.get(ds);
				String strSeq = stdFields.lobSequence.get(ds);
				// An old field is kept only when the host's reply has no field with its name and
				// sequence.
				wbDataset dsField = lobHelpers.getField(groupNode,strName,strSeq);
				if(dsField==null) {
					groupNode.addDataset(ds);
				}
			} else {
				// Child nodes other than "field" are carried over without any check.
				groupNode.addDataset(ds);
			}

		}
	}
	
	// Request Field List
	private static final dataField[] requestFixed = new dataField[] {
		stdFields.CountryCode,
		stdFields.UserID,
		stdFields.CreateStation,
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
		stdFields.Index_1,
		stdFields.Index_2,
		stdFields.Index_3,
		stdFields.Index_4
	};
	
}
