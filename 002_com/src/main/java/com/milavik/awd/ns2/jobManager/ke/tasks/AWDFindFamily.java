/*
 * Expands the family of each dataset flagged "expand" by calling ViewACBL0023 until the view
 * reports that it is done. With RelationFlag C the results go into a new "parents" child;
 * otherwise, including a blank flag, which defaults to P, they are merged into the item. After the
 * first call ContinueFlag is set to Y, so later calls continue the same request. The request and
 * paging fields are then removed, and the index fields of every returned child that has a
 * RecordType are parsed. The first error is recorded on its item and returns -1, so later items
 * are left unexpanded.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Expands family trees contained in the incoming dataset(s)
 * and returns the family as found in a sub-dataset.
 */
public class AWDFindFamily extends awdTaskBase
{

	protected int awdExecute(wbDataset data, TraceFlag tf) throws awdError {

		ArrayList	nodes;
 		ListIterator<wbDataset> iter;

		//---------------
		// Loop over all datasets of this type.
		nodes = data.datasetsWithAttribute("expand", null, true);

		iter = nodes.listIterator();
		while (iter.hasNext()) {
			wbDataset item = iter.next();
			String relationFlag = stdFields.RelationFlag.get(item);
			wbDataset response;
			
			if (StringHelpers.isBlank(relationFlag)) {
				relationFlag = "P";
			}
			if (relationFlag.equalsIgnoreCase("C")) {
				response = item.newDataset("parents");
			}
			else {
				response = item;
			}

			try {
				// Call the view until it reports completion.
				do {
					ViewHelpers.sendView("ViewACBL0023", connection, item, response, getTaskName(), tf);
					stdFields.ContinueFlag.set(item, "Y");
				}
				while (stdFields.ViewComplete.get(response).equalsIgnoreCase("N"));
				// Remove request fields.
				item.removeAttribute("expand");
				stdFields.CountryCode.remove(item);
				stdFields.Relation.remove(item);
				stdFields.ContinueFlag.remove(item);
				stdFields.ffContinueKey.remove(item);
				stdFields.ViewComplete.remove(item);
				stdFields.Filler84.remove(item);

				// Parse the response index fields.
				stdFields.ContinueFlag.remove(response);
				stdFields.CountryCode.remove(response);
				stdFields.ffContinueKey.remove(response);
				stdFields.ViewComplete.remove(response);
				// Children without a RecordType are skipped, which leaves parseIndexFields only
				// the object records.
				ListIterator<wbDataset> iter2 = response.iterateDatasets();
				while (iter2.hasNext()) {
					wbDataset resultNode = iter2.next();
					String type = stdFields.RecordType.get(resultNode);
					if (StringHelpers.isBlank(type))
						continue;
					lobHelpers.parseIndexFields(resultNode, host, true);
				}
			}
			catch (awdError err) {
				item.addError(err, getTaskName());
				if (tf.isOn(TraceFlag.UserError)) {
					log.log(err, getTaskName());
                }
				return -1;
			}
		}
		return 0;
	}
}
