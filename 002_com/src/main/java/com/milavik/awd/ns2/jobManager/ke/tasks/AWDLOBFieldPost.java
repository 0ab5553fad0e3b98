package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.awdServer.awdFieldDefinition;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

/**
* Will post the changes made to the in memory LOB field set.
*  Relies on the utiltiy lobHelpers.BreakUpGroup...(group) method
*  to move changes and evaluates global 'collapse' setting on task
*  (boolean)
*  
* @see lobHelpers#BreakUpGroupFields
*/


public class AWDLOBFieldPost extends awdTaskBase {


   protected int awdExecute(wbDataset data, TraceFlag traceFlag)
		throws awdError
	{
		// Defaults when a parameter is blank: collapse true, keepSeqNo false, translateNames true.
		boolean collapse = true;
		boolean keepSeqNo = false;
		boolean translateNames = true;
				
		// Get the configuration setting for collapse from the task element in the config file
		// Default to true if no setting is provided
		String strCollapse = getParameter("collapse");
		if (!StringHelpers.isBlank(strCollapse)) {
			collapse = StringHelpers.isTrue(strCollapse);
		}
		
		// Get the configuration setting for keepSeqNo from the task element in the config file
		// Default to false if no setting is provided
		String strKeepSeqNo = getParameter("keepSeqNo");
		if (!StringHelpers.isBlank(strKeepSeqNo)) {
			keepSeqNo = StringHelpers.isTrue(strKeepSeqNo);
		}
		
		// Get the configuration setting for translateNames from the task element in the config file
		// Default to true if no setting is provided
		String strTranslateNames = getParameter("translateNames");
		if (!StringHelpers.isBlank(strTranslateNames)) {
			translateNames = StringHelpers.isTrue(strTranslateNames);
		}
		
		if (traceFlag.isOn(8)) {
			log.debug("collapse = " + collapse);
			log.debug("keepSeqNo\t= " + keepSeqNo);
			log.debug("translateNames = " + translateNames);
		}
		

		ArrayList list = new ArrayList(100);
		// Looks at case, transaction, folder and source nodes at any depth; items without a LOB
		// field group are skipped.
		data.datasetsByName("case",list,true);	
		data.datasetsByName("transaction",list,true);            
		data.datasetsByName("folder",list,true);		
	    data.datasetsByName("source",list,true);		

		int nItems = list.size();
		for (int i=0; i < nItems; i++){
			wbDataset item  = (wbDataset)list.get(i);
			wbDataset fieldGroup = lobHelpers.getGroup(item, false);
			if (fieldGroup != null){

				// Break up the fields and update changed values
				// not the name change
				lobHelpers.BreakUpGroupFields(fieldGroup, host, traceFlag);

				ArrayList fglist = fieldGroup.datasetsByName("field",null,false);
				ListIterator iter = fglist.listIterator();

				while(iter.hasNext()){
					wbDataset field = (wbDataset)iter.next();
					
					// Delete field
					if(StringHelpers.cmpStr(stdFields.lobUpdateFlag.get(field), "D")){
						// Remove the field from the field group that holds it.
						fieldGroup.removeChild(field);
					}
					else
					{
						// Retrieve the field name and translate to the Alias if necessary						
						// Trim any possible trailing spaces
						String fieldName = stdFields.lobName.get(field);						
						stdFields.lobValue.set(field, StringHelpers.trimRight(stdFields.lobValue.get(field)));							
						
						if(translateNames) { // Set to true by default
							awdFieldDefinition fld = host.getDefinition(fieldName);
							if (fld != null){	
								fieldName = fld.getAlias();
							}
						}	
						
       	 
						// A sequence number is added only when both flags are on. For example,
						// field X with a blank sequence becomes item attribute "X_001".
						if(keepSeqNo && collapse) {								
							// If keeping sequence numbers and collapsing fields, we need to also set the 
							// field sequences in the fields for later retrieval and use			
							String fieldSeqNo = stdFields.lobSequence.get(field);

							// If the sequence number is blank, assume 001
							if(StringHelpers.isBlank(fieldSeqNo)){
								fieldSeqNo = "001";
							}
							
							// Meta-name is in format <field_name>_<seq_no>
							fieldName = fieldName + "_" + fieldSeqNo;
						}
						
						// When collapsing, each field's value is copied onto the item under its
						// final name, and a later field with the same name overwrites an earlier
						// one. Otherwise the field keeps only its new name.
						if(collapse){				
							String fieldValue = stdFields.lobValue.get(field);	
							item.set(fieldName,fieldValue);
						} else {
							stdFields.lobName.set(field,fieldName);
						}
					}
				}
				
				if (collapse)
					// Remove the field group once its values are on the item
					item.removeDataset(fieldGroup);
			}
		}
		return 0;
	}
}
