package com.milavik.awd.ns2;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

public class LookupHelpers {
	
	public static final String tagLookupCriteria = "lookupCriteria";
	public static final String tagLookupField = "lookupField";
	public static final String tagLookupResults = "lookupResults";
	public static final String tagLookupFieldName = "name";
	public static final String tagLookupFieldValue = "value";
	public static final String tagLookupFieldOperand = "operand";


	// Utility to get the criteria group.
	public static wbDataset getCriteriaGroup(wbDataset data, boolean add) {
		// already a lookupCriteria group
		if (tagLookupCriteria.equals(data.getNodeName()))
			return data;

		// is there already a criteria group?
		wbDataset group = data.getDatasetByName(tagLookupCriteria);

		if ((group == null) && add) {
			return data.newDataset(tagLookupCriteria);
		} else {
			return group;
		}	// end if..else
	}	// end getCriteriaGroup


	public static wbDataset newField(String name, String operand, String value) {
		wbDataset field = new wbDataset(tagLookupField);
		field.set(tagLookupFieldName, name);
		field.set(tagLookupFieldOperand, operand);
		field.set(tagLookupFieldValue, value);

		return field;
	}	// end newField


	// Add a field name and field value to the criteria group.
	public static void addCriteria(wbDataset data, String name, String operand, String value) {
		wbDataset group = getCriteriaGroup(data, true);
		group.addDataset(newField(name, operand, value));
	}	// end addCriteria


	/**
	 * Returns the lookup fields whose name matches field. Never returns null: a missing group or
	 * any error gives an empty list, and errors are logged.
	 */
	public static ArrayList getFields(wbDataset data, dataField field) {
		try {
			wbDataset group = getCriteriaGroup(data, false);

			if (group == null) {
				return new ArrayList();
			} else {
				ArrayList nodes = group.datasetsByName(tagLookupField, null, false);
				ListIterator iter = nodes.listIterator();

				while (iter.hasNext()) {
					wbDataset item = (wbDataset) iter.next();
					String name = item.get("name");

					if (!field.isName(name))
						iter.remove();
				}	// end while

				return nodes;
			}	// end if..else
		} catch (Exception e) {
			log.log(e, "LookupHelpers::getFields");
			return new ArrayList();
		}	// end if..catch
	}	// end getFields

}	// end LookupHelpers
