package com.milavik.awd.ns2;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.hostManager.awdServer.awdFieldDefinition;
import com.milavik.awd.ns2.hostManager.awdServer.awdHost;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

///////////////////////////////////////////////////////////////////////////////
/**
	This class provides helper functions for managing and using
	LOB fields for an imaged object outside of ExecJobs.

	@see com.milavik.awd.ns2.hostManager.awdServer.awdHost

**/
public class lobHelpers
{
	/**
	 * Message formats for LOB field checks; {0} is replaced by the field name where one is passed.
	 */
	static public final awdMessageFormat REQFIELDVALUE = new awdMessageFormat
		( "REQFIELDVALUE"
		, "A value for the LOB field {0} is required."
		);

	static public final awdMessageFormat REQFIELDNAME = new awdMessageFormat
		( "REQFIELDNAME"
		, "A LOB field is missing or blank."
		);

	static public final awdMessageFormat UNKNLOB = new awdMessageFormat
		( "UNKNLOB"
		, "The LOB field {0} is unknown."
		);

	///////////////////////////////////////////////////////////////////////////
	/**
		 The data dictionary tag name for group properties in the
		 <code>wbDataset</code>.
	**/
	static public final String tagFieldGroup = "fieldGroup";

	///////////////////////////////////////////////////////////////////////////
	/**
		 The data dictionary tag name for field properties in the
		 <code>wbDataset</code>.
	**/
	static public final String tagField = "field";

	// convenience array for looping through index fields
	static public final dataField [] indexes = new dataField [5];
	/**
	 * Slot 0 is left null so an index number 1 to 4 can be used directly as the array position.
	 */
	static
	{
		indexes[1] = stdFields.Index_1;
		indexes[2] = stdFields.Index_2;
		indexes[3] = stdFields.Index_3;
		indexes[4] = stdFields.Index_4;
	}

	///////////////////////////////////////////////////////////////////////////
	/**
		Used to create a field <code>wbDataset</code> so it will be added to an
		LOB directory element.

		@param fieldName The name of the field.
		@param seqNo The field sequence number for multi-instanced fields, this
			can be <code>null</code> or blank, in which case "001" will be used.
		@param fieldValue The value of the field.

		@return A dataset ready to be used to add a new field to a
			fieldGroup.
	**/
	static public wbDataset newField
		( String fieldName
		, String seqNo
		, String fieldValue
		)
	{
		// Builds a detached field node; the caller must add it to a fieldGroup itself. The
		// sequence is normalized the same way getField does it, so a later lookup will match.
		wbDataset node = new wbDataset(tagField);
		stdFields.lobName.set(node, fieldName);
		stdFields.lobValue.set(node, fieldValue);
		stdFields.lobSequence.set(node, formatSequenceNo(seqNo));
		return(node);
	}

	///////////////////////////////////////////////////////////////////////////
	/**
		Used to retrieve a field <code>wbDataset</code> from an LOB directory
		element.

		@param data Any parent dataset that could hold a field group, or the
			group itself.
		@param fieldName The name of the field.
		@param seqNo The field sequence number for multi-instanced fields, this
			can be <code>null</code> or blank, in which case "001" will be used.

		@return <code>null</code> if the field doesn't exist, or if the field
			group doesn't exist, otherwise the <code>wbDataset</code> that holds
			the field.
	**/
	static public wbDataset getField
		( wbDataset data
		, String fieldName
		, String seqNo
		)
	{
		// Returns null when there is no fieldGroup, because getGroup is called without create.
		// fieldName must not be null, since equals is called on it.
		wbDataset node = getGroup(data, false);	
		if (node == null)
			return(null);

		// The sequence is normalized once so that "1", null and "001" all find the same field.
		seqNo = formatSequenceNo(seqNo);

		int subFields = node.numberDatasets();
		for (int lc = 0; lc < subFields; ++lc)
		{
			wbDataset field = node.getDataset(lc);
			if (fieldName.equals(stdFields.lobName.get(field)))
			{
				String tempSeq = stdFields.lobSequence.get(field);
				// A stored field with a blank sequence is treated as "001", matching the default
				// used for the requested sequence.
				if (StringHelpers.isBlank(tempSeq))
					tempSeq = "001";

				// The first field matching both name and sequence wins, so if there are
				// duplicates, later ones are never returned.
				if (seqNo.equals(tempSeq))
					return(field);
			}
		}

		return(null);
	}

	///////////////////////////////////////////////////////////////////////////
	/**
		Used to set (replace) a field in a <code>wbDataset</code>.

		@param data The parent dataset to put the fieldGroup under.
		@param fieldName The name of the field.
		@param seqNo The field sequence number for multi-instanced fields, this
			can be <code>null</code> or blank, in which case "001" will be used.
		@param fieldValue The value of the field.

		@return The field dataset that was set.
	**/
	static public wbDataset setField
		( wbDataset data
		, String fieldName
		, String seqNo
		, String fieldValue
		)
	{
		wbDataset fieldGroup = null;

		// The group is created if missing. An existing field with the same name and sequence is
		// overwritten in place; otherwise a new one is appended, so there is at most one entry per
		// name and sequence.
		fieldGroup = getGroup(data, true);
		data = getField(fieldGroup, fieldName, seqNo);
		if (data == null)
		{
			data = new wbDataset(tagField);
			fieldGroup.addDataset(data);
		}

		stdFields.lobName.set(data, fieldName);
		stdFields.lobValue.set(data, fieldValue);
		stdFields.lobSequence.set(data, formatSequenceNo(seqNo));

		return(data);
	}

	///////////////////////////////////////////////////////////////////////////
	/**
		Used to move the index fields into the field group. It gets them from
		the &lt;index_n> location in the dataset, and updates the field group
		with the fields from the host's index field definitions.

		@param data The part of the dataset that holds the lob directory
			element.
		@param host The host configuration to get the index field names from.
		@param remove If <code>true</code> then the &lt;index_n> fields are
			removed from the dataset.
	**/
	static public void parseIndexFields
		( wbDataset data
		, awdHost host
		, boolean remove
		)
	{
		try
		{
			awdFieldDefinition fld;
			wbDataset fieldGroup = null;
			String tempValue = null;

			// Values are read from the &lt;index_n> nodes of data itself, so data must be the
			// element holding both those nodes and the group.
			fieldGroup = getGroup(data, true);
			if (fieldGroup == null)
				fieldGroup = data.newDataset(tagFieldGroup);

			// loop through each index field
			for (int idx = 1; idx <= 4; ++idx)
			{
				fld = host.getIndexFieldDefinition(idx);		// get the index field
				if (fld == null)										// this index not defined, keep going
					continue;
	
				tempValue = indexes[idx].get(data);			// get the value of the index field
				if (StringHelpers.isBlank(tempValue))		// no value for index field, keep going
					continue;

				if (fld.isGroup())									// if the index is a group
				{
					// Splits the index value by member lengths. For example, with lengths 3 and 5
					// and the value "ABCDEF", the members get "ABC" and "DEF", and any later
					// members get "".
					int offs = 0;										// keep the current offset in the group value
					String subst = null;
					awdFieldDefinition member;
					Iterator i = fld.iterateSubFields();
					while (i.hasNext())								// build a field for each member of group
					{
						member = (awdFieldDefinition) i.next();

						int len = member.getLength();					// get length of this member

						if (offs >= tempValue.length())			// out of data, blank filled
							subst = "";
						else												// there's more data
						{
							// A short value gives a short last piece rather than failing on
							// substring.
							if ((offs + len) > tempValue.length())// past end, keep up to end
								subst = tempValue.substring(offs);
							else											// can squeeze another field in
							{
								subst = tempValue.substring(offs, offs + len);
							}
						}
						
						offs += len;									// move offset to after this field

						setField
							( fieldGroup										// put the field under the fieldGroup tag
							, member.getName()						// get the field name from the group format
							, "001"									// always set sequence to "001", that's all which is supported
							, member.parse(subst)					// parse the data from the group member to LOB format
							);
					}
				}
				else
					setField
						( fieldGroup										// put the field under the fieldGroup tag
						, fld.getName()						// get the field name from the index definition
						, "001"									// always set sequence to "001", that's all which is supported
						, tempValue								// use the value of the index field so as not to change case
						);
			}

			// Removal happens only after the loop, because every pass still reads from the
			// &lt;index_n> nodes.
			if (remove)												// remove from dataset?
			{
				stdFields.Index_1.remove(data);				// remove each index field
				stdFields.Index_2.remove(data);
				stdFields.Index_3.remove(data);
				stdFields.Index_4.remove(data);
			}
		}
		catch (Exception e)
		{
			// Failures are logged and swallowed, so the caller gets no signal, and the group may
			// be partly updated.
			log.log(e, "lobHelpers::parseIndexFields");
		}
	}

	///////////////////////////////////////////////////////////////////////////
	/**
		Used to build the &lt;index_n> fields in the dataset using the
		contents of the field group for the index fields. All fields in the
		fieldGroup which are in the host's list of index fields will be
		removed if the remove boolean is <code>true</code>

		@param data The part of the dataset that holds the LOB directory
			element.
		@param host The host configuration to get the index field names from.
		@param remove If <code>true</code> then the index fields are removed
			from the field group.
	**/
	static public void buildIndexFields
		( wbDataset data
		, awdHost host
		, boolean remove
		)
	{
		try
		{
			awdFieldDefinition fld;
			wbDataset fieldGroup = null;
			String tempValue = null;

			fieldGroup = getGroup(data, true);
			if (fieldGroup == null)
				return;

			// loop through each index field
			for (int idx = 1; idx <= 4; ++idx)
			{
				fld = host.getIndexFieldDefinition(idx);		// get the index field
				tempValue = null;

				if (fld != null)										// if the index is defined
				{
					if (fld.isGroup())								// if the index is a group, then go through each member
					{
						// The length is only an initial capacity; each member's format decides how
						// much is actually appended.
						StringBuffer sb = new StringBuffer
							(fld.getLength());					// make a buffer large enough to hold the entire group

						awdFieldDefinition member;
						Iterator i = fld.iterateSubFields();
						while (i.hasNext())							// get each member and add it to the buffer
						{
							member = (awdFieldDefinition) i.next();
							String subst = null;

							// A member missing from the group is passed to format as null, so its
							// slot is still filled by format.
							wbDataset subField = getField		// get the field from the fieldGroup
								( fieldGroup
								, member.getName()						// name is from the group format definition
								, "001");								// always expect value "001", that's all which is supported

							if (subField != null)					// found data for a part of field
							{
								subst = stdFields.lobValue.get(subField); // get the member value, no formatting required
								if (remove)
									fieldGroup.removeDataset(subField);	// remove the member from the data tree immediately
							}

							sb.append(member.format(subst));		// format the part and add it to the buffer
						}

						// The trim is only used to test for an all-blank result; the stored value
						// keeps its padding so member positions stay fixed.
						String temp = sb.toString();				// get the group field string
						temp = temp.trim();						// trim off any spaces
						if (temp.length() > 0)					// don't set index field if all spaces
							tempValue = sb.toString();			// full group string (as populated)
					}
					else														// not a group, just get the field
					{
						wbDataset subField = getField			// get the field from the fieldGroup
							( fieldGroup
							, fld.getName()						// name is from the index definition
							, "001");								// always expect value "001", that's all which is supported

						if (subField != null)						// found the field
						{
							// Unlike group members, a single index value is passed through the
							// index definition's format.
							tempValue = fld.format(stdFields.lobValue.get(subField)); // get value formatted as per index rules
							if (remove)
								fieldGroup.removeDataset(subField);		// remove it immediately to make next passes faster
						}
					}

					// Indexes with no data leave any existing &lt;index_n> value untouched.
					if (tempValue != null)
						indexes[idx].set(data, tempValue);	// set the index field;
				}
			}

			// A group emptied by the removals is detached from its parent so that no empty
			// fieldGroup is left behind.
			if (remove && (fieldGroup.numberDatasets() == 0))
			{
				data = fieldGroup.getParent();							// get the parent dataset of the field group
				if (data != null)									// if has a parent
					data.removeDataset(fieldGroup);						// remove the group from it
			}
		}
		catch (Exception e)
		{
			log.log(e, "lobHelpers::buildIndexFields");
			log.debug(StringHelpers.strStackTrace(e));
		}
	}

	///////////////////////////////////////////////////////////////////////////
	/**
		Used to validate the field group for required values when the caller
		wants to process the fields.

		@param data The part of the dataset that holds the lob directory
			element.
		@param host The host configuration to get the field names from.
		@param action Used to set the action attribute (set, delete) based on
			the caller of this method.
	**/
	static public void processFields
		( wbDataset data
		, awdHost host
		, String action
		)
		throws awdError
	{
		// get the field group
		wbDataset fieldGroup = data.getDatasetByName("fieldGroup");
		// This looks up a direct "fieldGroup" child only; unlike getGroup, it does not accept data
		// being the group itself.
		if (fieldGroup == null)													// nothing to do
			return;

		// loop through each field in the group and verify the fields
		ListIterator iter = fieldGroup.iterateDatasets();
		while (iter.hasNext())
		{
			data = (wbDataset) iter.next();

			String fldName = stdFields.lobName.get(data);
			awdFieldDefinition fldDef = host.getDefinition(fldName);

			// The blank-name check comes before the unknown-field check, so a missing name reports
			// REQFIELDNAME rather than UNKNLOB.
			if (StringHelpers.isBlank(fldName))
				throw new awdError(REQFIELDNAME);

			if (fldDef == null)
				throw new awdError(UNKNLOB, fldName);

			// Index fields are accepted but left without action, sequence or length.
			if (fldDef.isIndex())
				continue;

			// field is ok 

			// blank sequence means sequence 1
			stdFields.lobSequence.insertDefaultIfBlank(data, "001");

			// set the update action to the one we were given
			stdFields.lobUpdateFlag.set(data, action);
			
			// make sure the length of the field is set
			stdFields.lobLength.set
				( data
				, StringHelpers.zeroPad(String.valueOf(fldDef.getLength()), 2));
		}
	}

	///////////////////////////////////////////////////////////////////////////
	/**
		Used to format the sequence number.

		@param seqNo The field sequence number for multi-instanced fields, this
			can be <code>null</code> or blank, in which case "001" will be used.

		@return Formatted sequence string.
	**/
	static public String formatSequenceNo(String seqNo)
	{
		// 1 is the fallback passed to intValue for a null or blank sequence, and the result is
		// padded to 3 digits; for example, "7" becomes "007".
		int nseqNo = StringHelpers.intValue(seqNo, 1);
		return(StringHelpers.zeroPad(String.valueOf(nseqNo), 3));
	}

	///////////////////////////////////////////////////////////////////////////
	/**
		Used to get the fieldGroup element from a dataset.

		@param data The XML dataset.
		@param create If <code>true</code> and fieldGroup is missing, the
			fieldGroup is created.

		@return Either the fieldGroup for the data, or <code>null</code>.
	**/
	static public wbDataset getGroup
		( wbDataset data
		, boolean create
		)
	{
		// When data is already the group it is returned as is, so callers may pass either the
		// parent or the group.
		if (tagFieldGroup.equals(data.getNodeName()))
			return(data);
		else
		{
			wbDataset fieldGroup = data.childByName("fieldGroup");
			if ((fieldGroup == null) && create)
				fieldGroup = data.newDataset("fieldGroup");
			return(fieldGroup);
		}
	}
	
	/**
	 * Collapses the group member fields in the field group into their group fields.
	 * 
	 * @param data
	 * @param host
	 * @param doIndexed true - build all group fields regardless of whether they are index fields,
	 * false - build only non index fields (regular group fields)
	 * @return the data object passed in
	 */
	static public wbDataset buildGroupFields
		( wbDataset data
		, awdHost host
		, boolean doIndexed
		)
	{
		// With no group there is nothing to collapse, and data comes back unchanged.
		wbDataset fieldGroup = getGroup(data, false);
		if (fieldGroup == null)
			return(data);
		
		awdFieldDefinition fld;
		
		ArrayList groupFieldMemberList = new ArrayList();

		Iterator iter = fieldGroup.iterateChildren();
		while (iter.hasNext())
		{
			wbDataset field = (wbDataset) iter.next();
			// skip the nodes that aren't dataset fields
			if (!field.getNodeName().equals(tagField))
				continue;
			
			// Only members of a group definition are gathered. Group fields and unknown names stay
			// as they are.
			fld = host.getDefinition(stdFields.lobName.get(field));	// get the field definition
			// no field def or field def isn't a group member
			if (fld == null || !fld.isGroupMember())
				continue;

			awdFieldDefinition grp = host.getDefinition(fld.getGroupName());
			
			// save non index group members for later
			if (!grp.isIndex())
			{
				groupFieldMemberList.add(field);
				continue;
			}
				
			// if it is an index and we are processing index fields, save it for later
			if (grp.isIndex() && doIndexed)
				groupFieldMemberList.add(field);	
			
		}

		// Each pass takes the first pending member and rebuilds its entire group for that member's
		// sequence. Every sibling found is dropped from both the list and the tree, so the loop
		// shrinks until it is empty.
		while (groupFieldMemberList.size() > 0)
		{
			wbDataset field = (wbDataset) groupFieldMemberList.get(0);
			
			String fieldName = stdFields.lobName.get(field);
			String seqNum = stdFields.lobSequence.get(field);
			
			fld = host.getDefinition(fieldName);
			String grpName = fld.getGroupName();     // group name
			
			awdFieldDefinition groupField = host.getDefinition(grpName);

			StringBuffer sb = new StringBuffer(groupField.getLength()); // make a buffer large enough to hold the entire group
			String tempValue = "";
			String subst = null;

			Iterator j = groupField.iterateSubFields();
			while (j.hasNext())						// get each member and add it to the buffer
			{
				fld = (awdFieldDefinition) j.next();
				subst = null;
				
				// Siblings are matched on the same sequence, so each instance of a multi-instanced
				// group is rebuilt separately.
				wbDataset subField = getField(fieldGroup, fld.getName(), seqNum);	// get the field from the fieldGroup

				if (subField != null)								// found data for a part of field
				{
					subst = stdFields.lobValue.get(subField);		// get the member value, no formatting required
					groupFieldMemberList.remove(groupFieldMemberList.indexOf(subField));
					fieldGroup.removeDataset(subField);	// remove the member from the data tree immediately
				}

				// A member that is absent is still formatted with null, so the group value keeps
				// every member's position.
				sb.append(fld.format(subst));		// format the part and add it to the buffer
			}
			
			tempValue = sb.toString();				// full group string (as populated)
			
			// The collapsed value is stored under the group's name with the member's sequence,
			// replacing any existing field with that name and sequence.
			setField															// put the field under the fieldGroup tag
			( fieldGroup
			, grpName					// get the field name from the group format
			, seqNum
			, tempValue
			);
			
		}
			
		return(data);
	}
	
	///////////////////////////////////////////////////////////////////////////
	/**
		Used to request an object's LOB data (field values) with the
		ViewACBL0021 view.

		@param connection the iConnection to use for the request
		@param data the wbDataset to store the results of the request
		@param objectKey the object key to send with the request.
		@param trace the trace flag settings.

		@return data The wbDataset where the results were stored
	**/
	static public wbDataset getLOB(iConnection connection, wbDataset data, String objectKey, TraceFlag trace) throws awdError
	{
		// When no target is given, the results go into a new standalone fieldGroup dataset.
		if(data == null)
		{
			data = new wbDataset(lobHelpers.tagFieldGroup);
		}	

		// Build the object request structure
		wbDataset objReq = awdHelpers.createItemNode(objectKey,null);
		
		// Make the request for field data
		ViewHelpers.sendView("ViewACBL0021",connection,objReq,data,"lobHelpers::getLOB",trace);

		return data;
	}
	
	///////////////////////////////////////////////////////////////////////////
	/**
		Used to request an object's LOB data (field values) with the
		ViewACBL0021 view.

		@param hostName the host name to connect to
		@param userID the userID to use for the connection to the host
		@param data the wbDataset to store the results of the request
		@param objectKey the object key to send with the request.
		@param trace the trace flag settings.

		@return data The wbDataset where the results were stored
	**/
	static public wbDataset getLOB(String hostName,String userID, wbDataset data, String objectKey, TraceFlag trace) throws awdError
	{
		// Get a connection to the host
		iConnection connection = Core.comms.getConnection(hostName,userID);
		
		// This opens a connection for the host and user, then makes the same request as the
		// connection-based overload.
		return getLOB(connection,data,objectKey,trace);
	}
	
	///////////////////////////////////////////////////////////////////////////
	/**
		Loops through all fields in a field group and breaks up any fields that
		are multi-part group fields.  Doing this makes it easier to work with
		the group fields as you don't have to handle logic to assign parts to
		the fields when they are in the collapsed form 
	
		@param fieldGroup the wbDataset of field group nodes
		@param host the host awdHost definition object  
	**/
	static public void BreakUpGroupFields(wbDataset fieldGroup, awdHost host, TraceFlag trace)
	{
		// The fields are snapshotted into a list first, so adding and removing nodes below does
		// not disturb this iteration.
		ArrayList list = fieldGroup.datasetsByName(tagField, null, false);
		Iterator iterFields = list.iterator();
		
		// field groups that need to be removed, we can't remove 
		// them from the list as we are looping through the list of them!
		ArrayList groupFields = new ArrayList();
		
		// new field parts that need to be added
		ArrayList groupFieldMembers = new ArrayList();
		
		while (iterFields.hasNext())
		{
			wbDataset field = (wbDataset) iterFields.next();
			
			String fieldName = stdFields.lobName.get(field);
			awdFieldDefinition fld = host.getDefinition(fieldName);
			if (fld == null)
				continue;
			
			if (!fld.isGroup())
				continue;
			
			// keep track of the fields to remove
			groupFields.add(field);

			// deleted group fields are removed without being broken up
			if (StringHelpers.cmpStr(stdFields.lobUpdateFlag.get(field), "D"))
				continue;			
			
			// Splits the group value by member lengths. For example, with lengths 3 and 4 and the
			// value "ABCDEFG", the members get "ABC" and "DEFG". Each member keeps the group's
			// sequence.
			String value = stdFields.lobValue.get(field);
			String seq = stdFields.lobSequence.get(field);
			
			int begin = 0;
			int end = 0;

			Iterator j = fld.iterateSubFields();
			while (j.hasNext())
			{
				awdFieldDefinition sub = (awdFieldDefinition) j.next();
				String subName = sub.getName();
				
				// A blank group value gives every member " " before format, so no substring is
				// taken.
				String subValue = " ";
				if (!StringHelpers.isBlank(value))
				{
					end += sub.getLength();
					if (end > value.length())
						end = value.length();
					
					subValue = value.substring(Math.min(begin, end), end);
					begin += sub.getLength();
				}
				
				wbDataset newField = new wbDataset(tagField);
				stdFields.lobName.set(newField, subName);
				stdFields.lobValue.set(newField, sub.format(subValue));
				stdFields.lobSequence.set(newField, seq);
				
				// save the new fields for later
				groupFieldMembers.add(newField);
			}
		}
		
		// loop through the field parts that need to be added
		for (int i = 0; i < groupFieldMembers.size(); i++) 
		{
			// The new members are added before the group fields are removed, and they go at the
			// end of the group.
			wbDataset groupFieldMember = (wbDataset) groupFieldMembers.get(i);
			// add the new part 
			fieldGroup.addDataset(groupFieldMember);		
		}
		
		// loop through the field groups that need to be removed
		for (int i = 0; i < groupFields.size(); i++) 
		{
			wbDataset groupField = (wbDataset) groupFields.get(i);
			
			// remove the field group
			fieldGroup.removeDataset(groupField);		
		}
	}
}
