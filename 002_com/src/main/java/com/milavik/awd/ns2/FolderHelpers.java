/*
 * Retrieves and creates folder records by filling fields in a wbDataset and sending it through
 * ViewHelpers.sendView, and moves folder, case, transaction and source nodes between nested and
 * flat layouts. Retrieve and create follow the same order: set or default the request fields, send
 * the view with one dataset as both input and output, then unpack the index fields back into it.
 * removeRelationship hoists nested nodes to the top level, and parseRelationship rebuilds nesting
 * from each node's Relation code.
 */
package com.milavik.awd.ns2;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.hostManager.awdServer.awdHost;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.format;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

public class FolderHelpers {

	public static wbDataset retrieveFolderObect(iConnection connection, awdHost host, wbDataset data, boolean getLOB, TraceFlag trace) throws awdError {
		// A blank action defaults to R, and the action is removed after the view so the returned
		// data carries no action field.
		stdFields.ObjectAction.insertDefaultIfBlank(data, "R");
		ViewHelpers.sendView("ViewACBL0014", connection, data, data, "retrieveFolderObect", trace);
		lobHelpers.parseIndexFields(data, host, true);
		stdFields.ObjectAction.remove(data);

		if (getLOB) {
			wbDataset group = lobHelpers.getGroup(data, true);
			String objectKey = stdFields.ObjectKey.get(data);

			// The LOB is fetched only after the indexes are parsed, using the object key read from
			// data once the view has filled it.
			lobHelpers.getLOB(connection, group, objectKey, trace);
		}	// end if

		return data;
	}


	public static wbDataset retrieveFolderObect(iConnection connection, awdHost host, String objectKey,
		boolean getLOB, TraceFlag trace) throws awdError {
		wbDataset data = awdHelpers.createItemNode(objectKey, null);
		return retrieveFolderObect(connection, host, data, getLOB, trace);
	}


	public static wbDataset createFolder(iConnection connection, awdHost host, wbDataset data, TraceFlag trace) throws awdError {
		String type = data.getNodeName();

		// Only a node named folder, in any letter case, is created. Any other name falls through
		// to the UNSUPWT error below, which is logged first when DEBUG tracing is on.
		if (type.equalsIgnoreCase("folder")) {
			stdFields.RecordType.set(data, "F");
			String defaultWorkstation = Core.getParameter("defaultWorkstation");
			String createNode = host.getOption("CRNODE");
			String timestamp = format.awdDate();

			// Fields which are required.
			stdFields.BusinessArea.assertRequired(data);
			stdFields.FolderType.assertRequired(data);
			stdFields.UserID.assertRequired(data);

			// Override fields which the client cannot provide.
			stdFields.CreateStation.set(data, defaultWorkstation);

			// BeginWork and EndWork each default to the same awdDate timestamp when blank, so a
			// folder sent with neither gets equal start and end times.
			if (StringHelpers.isBlank(stdFields.BeginWork.get(data)))
				stdFields.BeginWork.set(data, timestamp);

			if (StringHelpers.isBlank(stdFields.EndWork.get(data)))
				stdFields.EndWork.set(data, timestamp);

			String objectAction = stdFields.ObjectAction.get(data);

			if (StringHelpers.isBlank(objectAction))
				objectAction = "C";	// default action

			stdFields.ObjectAction.set(data, objectAction);
			stdFields.HostBuildIndex.set(data, "N");
			// The host option CRNODE becomes both CreateNode and OwnerNode, and CreateTime is
			// cleared so no client value for it is sent.
			stdFields.CreateNode.set(data, createNode);
			stdFields.OwnerNode.set(data, createNode);

			stdFields.CreateTime.remove(data);

			// Build the indexes and send the view
			lobHelpers.buildIndexFields(data, host, true);
			// Indexes are built and fields processed with the A code before ViewACBL0016 is sent.
			// They are then parsed back so the caller sees the same field layout as after a
			// retrieve.
			lobHelpers.processFields(data, host, "A");
			ViewHelpers.sendView("ViewACBL0016", connection, data, data, "createFolder", trace);

			// Unpack indexes
			lobHelpers.parseIndexFields(data, host, true);
			return data;
		}	// end if

		if (trace.isOn(TraceFlag.DEBUG))
			log.log(awdHelpers.UNSUPWT, type);

		throw new awdError(awdHelpers.UNSUPWT, type);
	}	// end create - Folder


	// Moves nested folders, cases, transactions and sources up to the top level of data.
	public static void removeRelationship(wbDataset data) throws awdError {
		// The three top-level lists are taken before anything moves, so nodes later hoisted onto
		// data are not walked again by these loops. Sources already at the top level are left
		// alone.
		ArrayList topFolders = data.datasetsByName("folder", null, false);
		ArrayList topCases = data.datasetsByName("case", null, false);
		ArrayList topTransactions = data.datasetsByName("transaction", null, false);
		int i;

		for (i=0; i<topFolders.size(); i++) {
			moveFolderChildren((wbDataset) topFolders.get(i), data);
		}	// end for the top folders

		for (i=0; i<topCases.size(); i++) {
			moveCaseChildren((wbDataset) topCases.get(i), data);
		}	// end for the top cases

		for (i=0; i<topTransactions.size(); i++) {
			moveTransactionChildren((wbDataset) topTransactions.get(i), data);
		}	// end for the top transactions

	}	// end removeRelationship


	private static void moveFolderChildren(wbDataset topFolder, wbDataset data) {
		ArrayList folders = topFolder.datasetsByName("folder", null, false);
		ArrayList cases = topFolder.datasetsByName("case", null, false);
		ArrayList transactions = topFolder.datasetsByName("transaction", null, false);
		ArrayList sources = topFolder.datasetsByName("source", null, false);
		int i;

		// Each nested node is added to data before its own children are hoisted and before it is
		// removed from its parent. For a folder holding a case that holds a transaction with a
		// source, data ends up with the folder, case, transaction and source side by side.
		for (i=0; i<folders.size(); i++) {
			wbDataset folder = (wbDataset) folders.get(i);
			data.addDataset(folder);
			moveFolderChildren(folder, data);
			topFolder.removeDataset(folder);
		}

		for (i=0; i<cases.size(); i++) {
			wbDataset curCase = (wbDataset) cases.get(i);
			data.addDataset(curCase);
			moveCaseChildren(curCase, data);
			topFolder.removeDataset(curCase);
		}	// end for the cases

		for (i=0; i<transactions.size(); i++) {
			wbDataset transaction = (wbDataset) transactions.get(i);
			data.addDataset(transaction);
			moveTransactionChildren(transaction, data);
			topFolder.removeDataset(transaction);
		}	// end for the transactions

		for (i=0; i<sources.size(); i++) {
			wbDataset source = (wbDataset) sources.get(i);
			data.addDataset(source);
			topFolder.removeDataset(source);
		}	// end for the source
	}	// end moveFolderChildren


	private static void moveCaseChildren(wbDataset topCase, wbDataset data) {
		ArrayList transactions = topCase.datasetsByName("transaction", null, false);
		ArrayList sources = topCase.datasetsByName("source", null, false);
		int i;

		for (i=0; i<transactions.size(); i++) {
			wbDataset transaction = (wbDataset) transactions.get(i);
			data.addDataset(transaction);
			moveTransactionChildren(transaction, data);
			topCase.removeDataset(transaction);
		}	// end for the transactions

		for (i=0; i<sources.size(); i++) {
			wbDataset source = (wbDataset) sources.get(i);
			data.addDataset(source);
			topCase.removeDataset(source);
		}	// end for the source
	}	// end moveCaseChildren


	private static void moveTransactionChildren(wbDataset topTrans, wbDataset data) {
		ArrayList sources = topTrans.datasetsByName("source", null, false);

		for (int i=0; i<sources.size(); i++) {
			wbDataset source = (wbDataset) sources.get(i);
			data.addDataset(source);
			topTrans.removeDataset(source);
		}	// end for the source
	}	// end moveTransactionChildren


	// Put the children back in place, based on the relation code
	public static void parseRelationship(wbDataset data) throws awdError {
		wbDataset parent = null;	// This is the level-1 parent
		wbDataset child1 = null;	// This is the level-2 parent
		wbDataset child2 = null;	// This is the level-3 parent
		wbDataset child3 = null;	// This is the level-4 parent

		try {
			ListIterator iter = data.iterateDatasets();

			// Relation codes 1 to 5 give the depth, and each node attaches to the most recent node
			// one level up. For codes 1,2,3,2,5 in order: the 1 stays on top, the first 2 goes
			// under it, the 3 goes under that 2, the second 2 goes under the 1 and clears the
			// deeper slots, and the 5 stays on top because no level-4 node is current.
			while (iter.hasNext()) {
				wbDataset item = (wbDataset) iter.next();
				String rel = stdFields.Relation.get(item);

				// Nodes with a blank Relation stay in place and do not reset the current parents.
				if (StringHelpers.isBlank(rel))
					continue;

				// Top level separate from main group
				if (rel.equals("1")) {
					parent = item;
					child1 = null;
					child2 = null;
					child3 = null;
				} else if (rel.equals("2")) {
					if (parent != null) {
						child1 = item;
						// The node leaves the top level through the iterator itself, so the walk
						// continues over the same list.
						iter.remove();
						parent.addDataset(item);
						child2 = null;
						child3 = null;
					}
				} else if (rel.equals("3")) {
					if (parent != null && child1 != null) {
						child2 = item;
						iter.remove();
						child1.addDataset(item);
						child3 = null;
					}
				} else if (rel.equals("4")) {
					if (parent != null && child2 != null) {
						child3 = item;
						iter.remove();
						child2.addDataset(item);
					}
				} else if (rel.equals("5")) {
					if (parent != null && child3 != null) {
						iter.remove();
						child3.addDataset(item);
					}
				}
			}	// end while for the current data set
		} catch (Exception e) {
			log.log(e, "FolderHelpers::parseRelationship");
			// Any failure is logged and replaced by an internal-error awdError.
			throw awdError.internalError(117);
		}	// end try..catch
	}	// end parseRelationship

}	// end FolderHelpers
