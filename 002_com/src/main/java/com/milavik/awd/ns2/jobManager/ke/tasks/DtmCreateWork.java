package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.WorkHelpers;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.hostManager.awdServer.awdFieldDefinition;
import com.milavik.awd.ns2.jobManager.ke.keObjectTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Job manager task that creates a new work object from business area, work type and status, copies
 * or overrides LOB fields, and optionally relates it to the current object ('P') or to that
 * object's parent ('G').
 */
public class DtmCreateWork extends keObjectTaskBase 
{
	private final static awdMessageFormat CANTRLT = new awdMessageFormat("CANTRLT", "The work object {0} can not be a child of {1}");
	private final static awdMessageFormat NOPARENT = new awdMessageFormat("NOPARENT", "No Parent records found for {0}");
	private final static awdMessageFormat NOBAFLD = new awdMessageFormat("NOBAFLD", "The Business Area field is missing from the parameter {0} ");
	private final static awdMessageFormat NOWTFLD = new awdMessageFormat("NOWTFLD", "The Work Type field is missing from the parameter {0} ");
	private final static awdMessageFormat NOSTFLD = new awdMessageFormat("NOSTFLD", "The Status field is missing from the parameter {0} ");
	private final static awdMessageFormat BADPARM6 = new awdMessageFormat("BADPARM6", "The parameter {0} is not in the correct format. \nExpected BusinessArea|WorkType|Status|Relationship|LOB fields");

	private String businessArea;
	private String workType;
	private String status;
	private char relationship;
	private HashMap lobFields = new HashMap(10);

	/**
	 * Returns 0 on success and 2 when the requested relationship cannot be made; the new work is
	 * created before any relationship check, so a 2 still leaves the created object in place.
	 */
	public int keObjectExecute(wbDataset currentAWDObject, TraceFlag trace) throws awdError 	
	{
		wbDataset newWork = new wbDataset("case");
		stdFields.BusinessArea.set(newWork, this.businessArea);
		stdFields.WorkType.set(newWork, this.workType);
		stdFields.Status.set(newWork, this.status);
		stdFields.UserID.set(newWork, this.userID);

		// add the LOB field group
		AddLOBFields(newWork, currentAWDObject, trace);

		// assure that all group fields are filled in, with at least blanks
		lobHelpers.buildGroupFields(newWork, this.host, false);

		// Create the new work object.
		WorkHelpers.createWork(this.connection, this.host, newWork, trace);  

		// The node name is set from the tag of the key the host assigned, since the dataset was
		// built as "case" before the real object type was known.
		String newType = awdHelpers.getObjectTag(stdFields.ObjectKey.get(newWork));
		String newKey = awdHelpers.extractObjectKey(newWork);

		newWork.changeNodeName(newType);

		String origKey = awdHelpers.extractObjectKey(currentAWDObject);
		String origType = awdHelpers.getObjectTag(origKey);

		// if we are establishing a parent child relationship.
		if (this.relationship == 'P') 
		{
			boolean canRelate = false;
			// Only case->transaction, folder->transaction and folder->case pairings are accepted;
			// any other pairing, such as case->case, returns 2 without relating.
			if (newType.equals("transaction"))
			{
				if (origType.equals("case") || origType.equals("folder")) 
				{
					canRelate = true;
				}
			} 
			else 
			{
				if (newType.equals("case")) 
				{
					if (origType.equals("folder")) 
					{
						canRelate = true;
					}
				}
			}

			// relationships are only allowed for case->transaction, folder->transaction & folder->case
			if (!canRelate)
			{
				if (trace.isOn(TraceFlag.DEBUG))
					log.log(CANTRLT, newKey, origKey);
				return 2;
			}

			// Add the new work object to the incoming object so that it will be returned to the calling JobItem.
			currentAWDObject.addDataset(newWork);

			// relate the objects
			RelateObjects(currentAWDObject, newWork, trace);
		} 
		else 
		{
			// establish group relationship
			if (this.relationship == 'G') 
			{
				// With 'G', the new work is related to a parent of the current object rather than
				// to the current object itself.
				wbDataset parents = getParents(currentAWDObject, trace);

				// if we have no parent records
				if (parents.numberDatasets() == 0) 
				{
				    // add an error that says we did not find any parent records for this object
					currentAWDObject.addError(new awdError(NOPARENT, origKey), getTaskName());
					if (trace.isOn(TraceFlag.DEBUG))
						log.log(NOPARENT, origKey);
					return 2;
				}

				// For a current object that is neither a transaction nor a case, parent stays null
				// and the task ends with NOPARENT.
				wbDataset parent = null;
				// if this is a transaction
				if (origType.equals("transaction")) 
				{
				    // see if we have a case object
					parent = parents.getDatasetByName("case");
					if (parent == null) 
					{
					    // no case object, so we'll grab the latest parent folder record
						parent = getLatestParent(parents);
					}					
				} 
				else 
				{
				    // if this is a case, grab the latest parent folder record
					if (origType.equals("case")) 
					{
						parent = getLatestParent(parents);
					}
				}

				// if we don't have a parent
				if (parent == null) 
				{
				    // issue an error that we have no parent records for this object.
					currentAWDObject.addError(new awdError(NOPARENT, origKey), getTaskName());
					if (trace.isOn(TraceFlag.DEBUG))
						log.log(NOPARENT, origKey);
					return 2;
				}

				// ok, now relate the objects
				RelateObjects(parent, newWork, trace);
			} // end if to just establish grouping relationship
		} // end if to establish parent child relationship
		
		return 0;
	}

	/**
	 * Builds a "fieldGroup" child holding one "field" entry per LOB value; a null map value means
	 * the value is copied from the original object, otherwise the given value is formatted and
	 * used.
	 */
	private void AddLOBFields(wbDataset newObject, wbDataset origObject, TraceFlag trace) throws awdError
	{
		if (this.lobFields.size() == 0)
			return;

		// Group members are held back until every entry has been seen, because a member name alone
		// gives the whole group, and an override for a sibling may come later in the map.
		ArrayList groupMemberList = new ArrayList(6);
		wbDataset fieldGroup = newObject.newDataset("fieldGroup");
		Iterator iter = this.lobFields.entrySet().iterator();
		while (iter.hasNext()) 
		{
			Map.Entry pair = (Map.Entry)iter.next();
			String name = (String)pair.getKey();
			String value = (String)pair.getValue();
			
			awdFieldDefinition fld = this.host.getDefinition(name);
						
			// if this field is a group field
			if (fld.isGroup()) 
			{
				if (value == null) 
				{
				    // get the fields that make up the group and their value from the orginal work object
					Iterator subFieldIter = fld.iterateSubFields();
					while (subFieldIter.hasNext()) 
					{
						wbDataset field = fieldGroup.newChild("field");
						awdFieldDefinition member = (awdFieldDefinition)subFieldIter.next();
						String val = getKEObjectField(origObject, member.getName(), null, true, trace);
						stdFields.lobName.set(field, member.getName());
						stdFields.lobValue.set(field, val);
					}
				} 
				// if the new object is overriding the value
				else 
				{
				    // we need to divy this up into it's component parts and make them the field group
					int begin = 0;
					int end = 0;
					Iterator subFieldIter = fld.iterateSubFields();
					do 
					{
						// stop when there are no more sub fields
						if (!subFieldIter.hasNext())
							break;

						// get the next field
						wbDataset field = fieldGroup.newChild("field");
						awdFieldDefinition member = (awdFieldDefinition)subFieldIter.next();
						end += member.getLength();
						
						// if we are past the end of the value
						if (end > value.length())
							end = value.length();
						
						String val = member.format(value.substring(begin, end));
						stdFields.lobName.set(field, member.getName());
						stdFields.lobValue.set(field, val);
							
						begin = end;
					} 
					while (begin <= value.length());					
				}
			}
			// if this field is a field that is also part of a field group
			else if (fld.isGroupMember())
			{
				// since we do not know the order in which we will encounter group member and the group field itself
				groupMemberList.add(name);
			}
			// else the field is a regular field.
			else
			{
				// if we are not overriding the value
				if (value == null) 
				{
				    // we'll get it's value from the orginal work object
					value = getKEObjectField(origObject, name, null, true, trace);
				}
				// if we are are overriding the value
				else
				{
				    value = fld.format(value);
				}

				wbDataset field = fieldGroup.newChild("field");
				stdFields.lobName.set(field, name);
				stdFields.lobValue.set(field, value);
			}

		} // end loop through fields to add		
		
		// Process the field group memeber list. 
		while (groupMemberList.size() > 0)
		{
			// Each pass writes every member of this entry's group and removes them from the list,
			// so members of the same group are written only once and the loop always shrinks.
			String name = (String)groupMemberList.get(0);
			String value = null;
		
			// get the member field
			awdFieldDefinition member = this.host.getDefinition(name);

			// yank the field group def, and get the field that belong to the group		
			awdFieldDefinition group = this.host.getDefinition(member.getGroupName());  
			
			// loop through all the sub fields and add them.
			Iterator subFieldIter = group.iterateSubFields();
			while (subFieldIter.hasNext()) 
			{
				wbDataset field = fieldGroup.newDataset("field");				
				member = (awdFieldDefinition)subFieldIter.next();
				String memberName = member.getName(); 
				
				// look and see if the this member was explicity overidden and get the value or get the orig value
				value = (String)this.lobFields.get(memberName);
				
				// if we are not overriding the value
				if (value == null)
				{
				    // we'll get it's value from the orginal work object
					value = getKEObjectField(origObject, memberName, null, true, trace);
				}
				// if we are are overriding the value
				else
				{
				    value = member.format(value);
				}
				
				stdFields.lobName.set(field, memberName);
				stdFields.lobValue.set(field, value);
				groupMemberList.remove(memberName);
			}				
		}		
	}
	
	/**
	 * Sends a parent key and child key pair to the relate view; the order of the two arguments
	 * decides which object becomes the parent.
	 */
	private void RelateObjects(wbDataset parent, wbDataset child, TraceFlag trace) throws awdError
	{
		// create the objects to send to the view
		wbDataset item = new wbDataset();							
		stdFields.ParentKey.set(item, awdHelpers.extractObjectKey(parent));  // the parent key.
		stdFields.ChildKey.set(item, awdHelpers.extractObjectKey(child));  // the child key.
					
		// call the view that relates the objects
		ViewHelpers.sendView("ViewACBL0052", this.connection, item, item, getTaskName() + "::RelateObjects", trace);
	}

	/**
	 * Uses the enclosing dataset as the parent when its node type may legally parent the child,
	 * and otherwise asks the host for the child's parents with relation flag "C".
	 */
	private wbDataset getParents(wbDataset child, TraceFlag trace) throws awdError
	{
		String childKey = awdHelpers.extractObjectKey(child);
		wbDataset parents = new wbDataset("parents");

		// is the parent in the metadata?
		wbDataset parent = child.getParent();
		if (parent != null)
		{
			String childType = awdHelpers.getObjectTag(childKey);
			if ("transaction".equals(childType))
			{
				if ("case".equals(parent.getNodeName()) || "folder".equals(parent.getNodeName()))
				{
					// A clone is added so that adding it to the result does not move the original
					// out of the current tree.
					parents.addChild((wbDataset)parent.clone());
					return parents;
				}
			}
			else if ("case".equals(childType))
			{
				if ("folder".equals(parent.getNodeName()))
				{
					parents.addChild((wbDataset)parent.clone());
					return parents;
				}
			}
		}

		// if we have no parent information, make the call to the subsystem to get it.
		wbDataset item = new wbDataset();							
		stdFields.ObjectKey.set(item, childKey);
		stdFields.RelationFlag.set(item, "C");					
		ViewHelpers.sendView("ViewACBL0023", this.connection, item, item, getTaskName() + "::getParents", trace);

		Iterator iter = item.iterateDatasets();
		while (iter.hasNext())
			parents.addDataset((wbDataset)iter.next());

		return parents;
	}
	
	/**
	 * Returns the folder with the largest key by string comparison, or null when no folder is
	 * found; non-folder parents are ignored.
	 */
	private wbDataset getLatestParent(wbDataset parents)
	{
		int num = parents.numberDatasets();
		int hold = 0;
		// The "0" start value also works as the no-folder marker; a folder key that does not
		// compare above "0" is treated as absent.
		String max = "0";
		
		for (int i=0; i < num; i++)
		{
			wbDataset parent = parents.getDataset(i);
			String key = awdHelpers.extractObjectKey(parent);
			String type = awdHelpers.getObjectTag(key);
			
			if (type.equals("folder"))
			{
				// the latest parent is taken to be the folder with the highest key
				if (key.compareTo(max) > 0)
				{
					max = key;
					hold = i;
				}
			}
		}
		
		// if we didn't find any folders
		if (max.equals("0"))
			return null;
		
		return parents.getDataset(hold);
	}
	
	
	/**
	 * Format is BusinessArea|WorkType|Status followed by any mix of "P" or "G" and LOB entries
	 * "name" or "name=value"; the last P or G wins and a later entry with the same name replaces
	 * an earlier one.
	 */
	protected void parseParameters(String parameters, TraceFlag trace) throws awdError
	{
		if (StringHelpers.isBlank(parameters))
			throw new awdError(BADPARM6, parameters);

		try
		{
			int idx;
			// Cleared because the task object can be parsed again, and stale overrides would
			// otherwise carry over.
			lobFields.clear();
			StringTokenizer tok = new StringTokenizer(parameters, "|");
			this.businessArea = tok.nextToken().trim();
			this.workType = tok.nextToken().trim();
			this.status = tok.nextToken().trim();
			// A blank relationship means the work is only created and related to nothing.
			this.relationship = ' ';

			while (tok.hasMoreTokens())
			{
				String value = tok.nextToken().trim();
				if (value.equals("P") || value.equals("G"))
					this.relationship = value.charAt(0);
				else
				{
				    // see if we are overriding the field value
					idx = value.indexOf("=");
					if (idx != -1)
					{
						String lobName = value.substring(0, idx);
						String lobValue = value.substring(idx+1);
						lobFields.put(lobName, lobValue);
					}
					// no override value, just the field name
					else
						lobFields.put(value, null);
				}
			}
			
			if (trace.isOn(TraceFlag.DEBUG))
			{
				log.debug(getTaskName() + " Parsing parameters...");
				log.debug("businessArea = " + businessArea);
				log.debug("workType = " + workType);
				log.debug("status = " + status);
				log.debug("relationship = " + relationship);
				log.debug("lobFields = " + lobFields);
			}
		}
		catch (NoSuchElementException e) 
		{
			throw new awdError(BADPARM6, parameters);
		}

		if (StringHelpers.isBlank(this.businessArea))
			throw new awdError(NOBAFLD, parameters);

		if (StringHelpers.isBlank(this.workType))
			throw new awdError(NOWTFLD, parameters);
	
		if (StringHelpers.isBlank(this.status))
			throw new awdError(NOSTFLD, parameters);
	}
}
