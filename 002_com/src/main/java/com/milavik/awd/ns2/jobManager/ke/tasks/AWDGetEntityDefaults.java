/*
 * Fills default field values into the case, transaction, folder and source children of the job
 * dataset, using the entity key each one names. The host resolves the key text into an EntityKey.
 * Its getValues supplies a map of field name to value, which is written as child text. The
 * override parameter decides whether existing children are replaced or kept.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.EntityKey;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

public class AWDGetEntityDefaults extends awdTaskBase {
	/** {0} - EntityKey */
	public static final awdMessageFormat INVALIDENTITYKEY = new awdMessageFormat("INVALIDENTITYKEY", "The Entity Key specified ( {0} ) is not valid.");
	/**
	 * Reset from the override parameter on each execute, with a default of false.
	 */
	private boolean override = false;
	
	protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError {
		try {
			String tempString;
			override = StringHelpers.isTrue(getParameter("override"), false);
			wbDataset item;
			EntityKey tempKey;
			ArrayList nodes = ArrayListPool.newArrayList();
			data.childrenByName("case", nodes, true);
			data.childrenByName("transaction", nodes, true);
			data.childrenByName("folder", nodes, true);
			data.childrenByName("source", nodes, true);
			ListIterator items = nodes.listIterator();
			while (items.hasNext()) {
				item = (wbDataset)items.next();
				tempString = stdFields.EntityKey.get(item);
				// Children with no EntityKey field get no defaults and no error.
				if (tempString == null)
					continue;
				tempKey = host.getEntityKey(tempString);
				// An unknown key is reported on that item only, and processing goes on with the
				// next one.
				if (tempKey == null) {
					awdError err = new awdError(INVALIDENTITYKEY, tempString);
					if (trace.isOn(TraceFlag.DEBUG))
						log.log(err, getTaskName());
					item.addError(err, getTaskName());
					continue;
				}
				HashMap values = tempKey.getValues(host, connection);
				Iterator it = values.keySet().iterator();
				if (override) {
					while (it.hasNext()) {
						String name = (String)it.next();
						item.setChildText(name, (String)values.get(name));
					}
				}
				else {
					// Example: values {A=1, B=2}, and the item already has child A; only B is
					// added here, while with override both would be written.
					while (it.hasNext()) {
						String name = (String)it.next();
						wbDataset tempData = item.childByName(name);
						if (tempData == null)
							item.setChildText(name, (String)values.get(name));
					}			
				}
			}
			ArrayListPool.free(nodes);
		}
		catch (Exception e) {
			e.printStackTrace();
			awdError err = new awdError(e, getTaskName());
			data.addError(err, getTaskName());
			throw err;
		}
		return 0;
	}
}
