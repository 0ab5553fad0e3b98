/*
 * Builds a parent-to-child relationship request from two object keys. preBuild splits each
 * 29-character key into create time, record type and create node, and runs assertRequired on all
 * six parts. It then defaults ObjectAction to "A" and picks RelationType from the pair of record
 * types. A disallowed pair or an unknown parent type becomes an awdError, which is logged when
 * UserError tracing is on and is then thrown.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

/**
* Creates a parent to child relationship between two objects
* (transaction, case or folder as parent).
*/

public class ViewACBL0052 extends View
{
	/**
	 * preBuild throws these four message formats. Only INVLDOBJTYPE has a {0} slot, which is
	 * filled with the parent's record type character.
	 */
	public static final awdMessageFormat INVLDTRANREL = new awdMessageFormat(
		"INVLDTRANREL","An invalid relationship has been requested.  A transaction can only have sources as children.");
	public static final awdMessageFormat INVLDCASEREL = new awdMessageFormat(
		"INVLDCASEREL","An invalid relationship has been requested.  A case can only have transactions or sources as children.");
	public static final awdMessageFormat INVLDFOLDREL = new awdMessageFormat(
		"INVLDFOLDREL","An invalid relationship has been requested.  A folder can only have transactions, sources, case, or folders as children.");
	public static final awdMessageFormat INVLDOBJTYPE = new awdMessageFormat(
		"INVLDOBJTYPE","Object type {0} is not defined.");
	
	public String getViewName() { return "ACBL0052"; }
	public dataField[] getRequestFixedFields() { return requestFixed; }

	protected void preBuild(wbDataset data,TraceFlag trace) throws awdError
	{
		awdError err = null;
		// Keys are 26 chars create time, 1 char record type, 2 chars create node
		String key = stdFields.ParentKey.get(data);
		// A key is split only when it is exactly 29 characters: chars 0-25 become the create time,
		// char 26 the record type and chars 27-28 the create node. A null or other-length key
		// leaves the separate fields as the caller set them.
		if (key != null && key.length() == 29) {
			stdFields.ParentCreateTime.set(data,key.substring(0,26));
			stdFields.ParentRecordType.set(data,key.substring(26,27));
			stdFields.ParentCreateNode.set(data,key.substring(27,29));
		}
		key = stdFields.ChildKey.get(data);
		if (key != null && key.length() == 29) {
			stdFields.ChildCreateTime.set(data,key.substring(0,26));
			stdFields.ChildRecordType.set(data,key.substring(26,27));
			stdFields.ChildCreateNode.set(data,key.substring(27,29));
		}
		// These checks run after splitting, so each part may come either from ParentKey/ChildKey
		// or from the individual fields set directly.
		stdFields.ParentCreateTime.assertRequired(data);
		stdFields.ParentRecordType.assertRequired(data);
		stdFields.ParentCreateNode.assertRequired(data);
		stdFields.ChildCreateTime.assertRequired(data);
		stdFields.ChildRecordType.assertRequired(data);
		stdFields.ChildCreateNode.assertRequired(data);
		stdFields.ObjectAction.insertDefaultIfBlank(data,"A");
		// Only the first character of each record type takes part in the relationship rules.
		char typeParent = stdFields.ParentRecordType.get(data).charAt(0);	
		char typeChild = stdFields.ChildRecordType.get(data).charAt(0);	
		// Allowed pairs and the RelationType they set: a T parent with an O child gives 001, a C
		// parent with O or T gives 002, and an F parent with O, T, F or C gives 003. For example,
		// parent C with child T sets "002", while parent T with child T raises INVLDTRANREL and
		// leaves RelationType unset.
		if (typeParent=='T') {
			if (typeChild != 'O') {
				err = new awdError(INVLDTRANREL);
			} else {
				stdFields.RelationType.set(data,"001");
			}
		} else if (typeParent == 'C') {
			if (typeChild != 'O' && typeChild != 'T') {
				err = new awdError(INVLDCASEREL);
			} else {
				stdFields.RelationType.set(data,"002");
			}
		} else if (typeParent == 'F') {
			if ((typeChild != 'O') && (typeChild != 'T') && (typeChild != 'F') && (typeChild != 'C')) {
				err = new awdError(INVLDFOLDREL,String.valueOf(typeChild));
			} else {
				stdFields.RelationType.set(data,"003");
			}
		} else {
			// A parent type other than T, C or F is rejected whatever the child type is.
			err = new awdError(INVLDOBJTYPE,String.valueOf(typeParent));
		}
		// Errors are gathered in err so that logging and throwing happen in one place. Logging
		// depends on the UserError trace flag; throwing does not.
		if (err!=null) {
			if (trace.isOn(TraceFlag.UserError)) {
				log.log(err,getViewName());
			}
			throw err;
		}
	}

	
	// Request Field List
	private static final dataField[] requestFixed = new dataField[] {
		stdFields.CountryCode,
		stdFields.ObjectAction,
		stdFields.ParentCreateTime,
		stdFields.ParentRecordType,
		stdFields.ParentCreateNode,
		stdFields.RelationType,
		stdFields.ChildCreateTime,
		stdFields.ChildRecordType,
		stdFields.ChildCreateNode

	};
	
}
