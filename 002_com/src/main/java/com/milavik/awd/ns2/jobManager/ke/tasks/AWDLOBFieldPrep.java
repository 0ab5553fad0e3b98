/*
 * Moves LOB (index) field values found as child nodes of case, transaction, folder and source
 * datasets into each object's field group, then reconciles that group with the copy held on the
 * host. awdExecute drives the steps for each object. First LOBDataElementsExpand renames and moves
 * the matching children. Then, when the object has a key and syncWithHost is on, the host's group
 * is fetched and broken up. Last, CleanupFieldGroup sets the A, C or D update flags, drops empty
 * fields and merges group members back into one group value. A failed host fetch only marks and
 * skips that object, but an unknown field name propagates out of awdExecute and stops the
 * remaining objects.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.hostManager.awdServer.awdFieldDefinition;
import com.milavik.awd.ns2.hostManager.awdServer.awdHost;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * AWDLOBFieldPrep prepares lob (index) fields within the wbDataset. Fields
 * are renamed to the awd object field name and the instance number is
 * normalized.
 */
public class AWDLOBFieldPrep extends awdTaskBase {
	protected int awdExecute(wbDataset tree, TraceFlag trace) throws awdError {
		// Defaults to true, so host reconciliation runs unless the parameter turns it off.
		boolean syncWithHost = StringHelpers.isTrue(getParameter("syncWithHost"), true);

		ArrayList objects = new ArrayList(100);
		tree.datasetsByName("case", objects, true);
		tree.datasetsByName("transaction", objects, true);
		tree.datasetsByName("folder", objects, true);
		tree.datasetsByName("source", objects, true);


		int nItems = objects.size();
		for (int i = 0; i < nItems; i++) {
			wbDataset object = (wbDataset) objects.get(i);
			// Expansion runs before the host fetch, so if the fetch fails the object's children
			// have already been moved into its field group.
			LOBDataElementsExpand(object, host, trace);

			wbDataset nodefieldsGroup = lobHelpers.getGroup(object, true);
			// Stays null when there is no key or sync is off, which makes CleanupFieldGroup skip
			// the C/D marking pass.
			wbDataset hostFieldsGroup = null;

			String strKey = awdHelpers.extractObjectKey(object);
			if (!StringHelpers.isBlank(strKey) && syncWithHost) {
				try {
					hostFieldsGroup = lobHelpers.getLOB(connection, null, strKey, trace);
				} catch (awdError ae) {
					object.addError(ae, getTaskName());
					// The object keeps the recorded error and gets no cleanup; the loop moves on
					// to the next object.
					continue;
				}
				lobHelpers.BreakUpGroupFields(hostFieldsGroup, host, trace);
			}
			CleanupFieldGroup(nodefieldsGroup, hostFieldsGroup, host, trace);
		}
		return 0;
	}

	/**
	 * LOBDataElementsExpand expands LOB data elements on the supplied object.
	 * 
	 * @param object
	 *            Object
	 * @param host
	 *            Server
	 * @param trace
	 */
	private void LOBDataElementsExpand(wbDataset object, awdHost host, TraceFlag trace) {
		Iterator iter = object.iterateChildren();
		while (iter.hasNext()) {
			wbDataset data = (wbDataset) iter.next();
			String key = data.getNodeName();

			String seqNum = "0";

			// Child names are read as a key, a separator and a three-digit sequence. For
			// "AMNT_002" the tail "002" gives 2, so the key becomes "AMNT". A name of four
			// characters or fewer, or one whose tail is not a positive number, keeps its full name
			// and gets sequence "001".
			if (key.length() > 4) {
				seqNum = key.substring(key.length() - 3);
			}
			int s = StringHelpers.intValue(seqNum, 0);
			if (s > 0) {
				key = key.substring(0, key.length() - 4);
			} else {
				seqNum = "001";
			}

			awdFieldDefinition fieldDef = host.getDefinition(key);
			// Only children whose key maps to a LOB field or LOB group definition are moved,
			// stored under the definition's name and removed from the object; other children stay
			// in place.
			if (fieldDef != null && (fieldDef.getType() == awdFieldDefinition.FIELD_TYPE_LOB_FIELD || fieldDef.getType() == awdFieldDefinition.FIELD_TYPE_LOB_GROUP)) {
				key = fieldDef.getName();
				lobHelpers.setField(object, key, seqNum, data.getText());
				object.removeChild(data);
			}
		}
	}

	/**
	 * CleanupFieldGroup cleans up the field group specified. This entails
	 * setting update flags and removing unused fields.
	 * 
	 * @param nodefieldsGroup
	 *            wbDataset
	 * @param hostFieldsGroup
	 *            wbDataset
	 * @param host
	 *            awdHost
	 * @param trace
	 *            TraceFlag
	 * @throws awdError
	 */
	private void CleanupFieldGroup(wbDataset nodefieldsGroup, wbDataset hostFieldsGroup, awdHost host, TraceFlag trace) throws awdError {
		ArrayList groupFieldMemberList = null;

		// Mark fields known to the host as C (change) or D (delete)
		if (hostFieldsGroup != null) {
			ArrayList fglist = hostFieldsGroup.datasetsByName("field", null, false);

			ListIterator iLOB = fglist.listIterator();
			while (iLOB.hasNext()) {
				wbDataset field = (wbDataset) iLOB.next();
				String fieldName = stdFields.lobName.get(field);
				String seqNo = stdFields.lobSequence.get(field);
				String value = stdFields.lobValue.get(field);
				wbDataset modField = lobHelpers.getField(nodefieldsGroup, fieldName, seqNo);
				// A host field missing from the request is added with the host value, so it is
				// kept and flagged C. A request field with a blank value is flagged D.
				if (modField == null) {
					modField = lobHelpers.setField(nodefieldsGroup, fieldName, seqNo, value);
				}
				if (!StringHelpers.isBlank(stdFields.lobValue.get(modField))) {
					stdFields.lobUpdateFlag.set(modField, "C");
				} else {
					stdFields.lobUpdateFlag.set(modField, "D");
				}
			}
		}

		// Remove fields that have neither a value nor an update flag; normalize
		// the rest and collect group members for the post process.
		ListIterator iLOB = nodefieldsGroup.iterateDatasets();
		while (iLOB.hasNext()) {
			wbDataset field = (wbDataset) iLOB.next();
			// Remove unused fields.
			if (StringHelpers.isBlank(stdFields.lobValue.get(field)) && StringHelpers.isBlank(stdFields.lobUpdateFlag.get(field))) {
				// A field with neither a value nor a flag was set by neither the host nor the
				// request with any content, so it is dropped.
				nodefieldsGroup.removeChild(field);
				continue;
			}

			String fieldName = stdFields.lobName.get(field);
			awdFieldDefinition fieldDef = host.getDefinition(fieldName);
			// An undefined name is fatal: the error leaves awdExecute, so objects after this one
			// are not processed.
			if (fieldDef == null) {
				awdError err = new awdError(lobHelpers.UNKNLOB, fieldName);
				if (trace.isOn(TraceFlag.UserError)) {
					log.log(err);
				}
				throw err;
			}

			stdFields.lobName.set(field, fieldDef.getName());
			stdFields.lobSequence.set(field, lobHelpers.formatSequenceNo(stdFields.lobSequence.get(field)));
			if (fieldDef.isGroupMember()) {
				if (groupFieldMemberList == null) {
					groupFieldMemberList = new ArrayList();
				}
				groupFieldMemberList.add(field);
			}
			// Length comes from the definition, zero-padded to two digits; a length of 8 becomes
			// "08".
			stdFields.lobLength.set(field, StringHelpers.zeroPad(String.valueOf(fieldDef.getLength()), 2));
			if (StringHelpers.isBlank(stdFields.lobUpdateFlag.get(field))) {
				// Fields still unflagged here exist only in the request, so they are adds.
				stdFields.lobUpdateFlag.set(field, "A");
			}
		}

		/*
		 * Post process, organizing groups.
		 */
		if (groupFieldMemberList != null) {
			while (groupFieldMemberList.size() > 0) {
				wbDataset field = (wbDataset) groupFieldMemberList.get(0);

				String fieldName = stdFields.lobName.get(field);
				String seqNum = stdFields.lobSequence.get(field);

				awdFieldDefinition fieldDef = host.getDefinition(fieldName);
				String grpName = fieldDef.getGroupName();
				awdFieldDefinition groupField = host.getDefinition(grpName);

				// Members of an index group stay as separate fields; only this member is dropped
				// from the work list.
				if (groupField.isIndex()) {
					groupFieldMemberList.remove(field);
					continue;
				}

				StringBuffer buf = new StringBuffer(groupField.getLength());
				String value = "";
				String lobUpdateFlag = "A";

				// Concatenates each subfield's formatted value, in definition order and for the
				// same sequence, passing null for missing subfields. Every subfield found is
				// removed from both the work list and the node group, so it is merged only once.
				Iterator j = groupField.iterateSubFields();
				while (j.hasNext()) {
					awdFieldDefinition sub = (awdFieldDefinition) j.next();

					wbDataset subField = lobHelpers.getField(nodefieldsGroup, sub.getName(), seqNum);
					String subValue = null;
					if (subField != null) {
						subValue = stdFields.lobValue.get(subField);
						groupFieldMemberList.remove(groupFieldMemberList.indexOf(subField));
						nodefieldsGroup.removeDataset(subField);
						// Any changed member makes the group C, otherwise it stays A; a blank
						// combined value overrides both with D.
						if (stdFields.lobUpdateFlag.get(subField).equals("C")) {
							lobUpdateFlag = "C";
						}
					}
					buf.append(sub.format(subValue));
				}
				value = buf.toString();
				if (StringHelpers.isBlank(value)) {
					lobUpdateFlag = "D";
				}
				wbDataset newGroupField = lobHelpers.setField(nodefieldsGroup, grpName, seqNum, value);
				stdFields.lobLength.set(newGroupField, StringHelpers.zeroPad(String.valueOf(groupField.getLength()), 2));
				stdFields.lobUpdateFlag.set(newGroupField, lobUpdateFlag);
			}
		}
	}
}
