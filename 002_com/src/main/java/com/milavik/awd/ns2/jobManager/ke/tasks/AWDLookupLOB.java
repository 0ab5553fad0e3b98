/*
 * Builds a lookup request from the search criteria in a dataset, sends it to the view
 * ViewACBL0024, and stores the returned records in a new lookupResults child. parseCriteria checks
 * each criterion and resolves its field definition. awdExecute then turns the criteria that are
 * not yet processed into condition objects, merging group members through buildGroupField. Each
 * condition writes itself either as a fixed-width native segment or as an SQL WHERE term.
 * parseCriteria also sets lookingUpOnLOBFields, which feeds the choice between SQL and native
 * lookup, so parsing must come before that choice.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.LookupHelpers;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.hostManager.awdServer.awdFieldDefinition;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.ListIterator;

public class AWDLookupLOB extends awdTaskBase
	{
	public static final awdMessageFormat INVLTYPE = new awdMessageFormat("INVLTYPE", "Lookup type {0} is not valid. Please specify 'S', 'W' or 'F'.");
	public static final awdMessageFormat INVATYPE = new awdMessageFormat("INVATYPE", "Access type {0} is not valid. Please specify 'S' or 'R'.");
	public static final awdMessageFormat NOCRITERIA = new awdMessageFormat("NOCRITERIA", "No search criteria was specified.");
	public static final awdMessageFormat NOCRITERIANAME = new awdMessageFormat("NOCRITERIANAME", "There was no criteria field name specified.");
	public static final awdMessageFormat NOCRITERIAOP = new awdMessageFormat("NOCRITERIAOP", "There was no criteria field operand specified for {0}.");
	public static final awdMessageFormat NOCRITERIAVALUE = new awdMessageFormat("NOCRITERIAVALUE", "There was no criteria field value specified for {0}.");
	public static final awdMessageFormat FIELDNOT = new awdMessageFormat("FIELDNOT", "The field, {0} is not supported for lookups.");
	public static final awdMessageFormat NODEFINITION = new awdMessageFormat("NODEFINITION", "No field definition found for the field {0}, or its aliases.");
	public static final awdMessageFormat NOGROUP = new awdMessageFormat("NOGROUP", "No group definition found for the group {0} defined by field {1}.");
	public static final awdMessageFormat INVOPERAND = new awdMessageFormat("INVOPERAND", "Operand {0} is not valid for the field {1}.");

	protected static final char OPTION_NATIVE = 'N';
	protected static final char OPTION_SQL = 'A';
	protected static final char OPTION_USER = 'Y';
	protected static final char OPTION_SYSTEM = 'S';

	/**
	 * Written to the request as the access type: S goes with an SQL SELECT statement, R with a
	 * string of native segments.
	 */
	protected static final String ACCESS_TYPE_SQL = "S";
	protected static final String ACCESS_TYPE_NATIVE = "R";
	
	/**
	 * Instance state, set by parseCriteria when a criterion is a non-indexed LOB field or belongs
	 * to a non-indexed group. When LOOKUP SQL is Y or S and host.optionSQL is false, this flag
	 * sends the lookup to native mode.
	 */
	private boolean lookingUpOnLOBFields = false;

	// Comparison operands accepted in an SQL lookup condition
	private static boolean isSQLOperand(String op)
		{
		if (op == null)
			return false;
		// The operand is trimmed first, so " >= " is accepted, and LIKE matches in any case; null
		// is rejected.
		String o = op.trim();
		return o.equals("=") || o.equals("<>") || o.equals(">") || o.equals(">=")
			|| o.equals("<") || o.equals("<=") || o.equalsIgnoreCase("LIKE");
		}

	/**
	 * One parsed criterion. processed becomes true once a condition has consumed it, either
	 * directly in awdExecute or as a group member in buildGroupField. Criteria still unprocessed
	 * at the end are reported as FIELDNOT warnings.
	 */
	class criteriaField
		{
		public boolean processed = false;
		public String name;
		public String awdName;
		public awdFieldDefinition fieldDef;
		public String operand;
		public String value;
		}

	/**
	 * One search term in the form the outgoing statement needs. type and format are copied from
	 * fieldDef so that formatSQL can decide on quoting and on inserting a decimal point.
	 */
	class condition
		{
		public String nativeName;
		public String sqlName;
		public String operand;
		public String value;
		public boolean NonIndexLOBField; 
		public awdFieldDefinition fieldDef;
		public int type;
		public char format;

		public condition(String nativeName, String sqlName, String operand, String value, awdFieldDefinition fieldDef, boolean NonIndexLOB)
			{
			this.nativeName = nativeName;
			this.sqlName = sqlName;
			this.operand = operand;
			this.value = value;
			this.fieldDef = fieldDef;

			this.type = fieldDef.getType();
			this.format = fieldDef.getFormat();
			this.NonIndexLOBField = NonIndexLOB;
			}

		// ( t1.ccfield    =|<>|>|>=|<|<= 'value' ) and .....
		public void formatSQL(Writer out, String tableName)
			{
			try
				{
				out.write("( ");
				out.write(tableName);
				out.write(".");
				out.write(sqlName);
				out.write(" ");

				// A % or _ anywhere in the value forces LIKE and overwrites the operand field
				// itself, so later reads of operand also see LIKE.
				if (value.indexOf("%") != -1 || value.indexOf("_") != -1)
					operand = "LIKE";

				out.write(operand);
				out.write(" ");

				// Only type 1 with format N is written bare, as a number; every other combination
				// becomes a quoted literal.
				if (this.type != 1 || this.format != 'N')
					out.write("'");

				// The decimal point is inserted in place, so value holds the pointed form after
				// this call.
				if (this.type == 1 && this.format == 'N')
					this.value = insertDec(this.value);

				// For LIKE the value is trimmed, so spaces around it do not become part of the
				// pattern; other operands keep the value as it is.
				if (operand.equals("LIKE"))
					{
					out.write(escapeQuotes(value.trim()));
					}
				else
					{
					out.write(escapeQuotes(value));
					}

				if (this.type != 1 || this.format != 'N')
					out.write("'");

				out.write(" )");
				}
			catch (Exception e)
				{
				log.debug(e);
				}
			}

		// Doubles single quotes so the value stays inside its SQL literal
		private String escapeQuotes(String text)
			{
			return text.replace("'", "''");
			}

		/**
		 * Splits the digit string dec characters from its right end and joins the two parts with a
		 * point; val must be at least dec characters long or substring throws. With 2 decimals,
		 * 1234 gives 12 and 34, so 12.34. If nothing is left on the left after stripping, that
		 * part becomes 0, so 34 gives 0.34. With zero or fewer decimals the value comes back
		 * unchanged.
		 */
		private String insertDec(String val)
			{
			int dec = this.fieldDef.getDecimals();
			if (dec <= 0)
				return val;

			int pos = val.length() - dec;
			String pre = val.substring(0, pos);
			String post = val.substring(pos);

			pre = StringHelpers.stripLeadingZeros(pre, false);
			if (pre.length() == 0)
				pre = "0";

			return new StringBuffer(pre).append(".").append(post).toString();
			}
		
		// EXISTS ( SELECT * FROM W01U999S WHERE ( DATANAME = 'name' ) AND ( DATAVALUE op 'value' ) AND <join on the lookup table> )
		public void formatNonIndexLOBFieldSQL(Writer out, String tableName)
			{
			// Unlike formatSQL, this always quotes the value and never inserts a decimal point.
			// The subquery matches the LOB row to the lookup table row through CRDATTIM, CRNODE
			// and RECORDCD.
			try
				{
				out.write(" EXISTS ( SELECT * FROM W01U999S ");
				out.write(" WHERE ( DATANAME = '");
				
				out.write(nativeName);
				out.write("' ) ");
				
				out.write(" AND ( DATAVALUE ");

				if (value.indexOf("%") != -1 || value.indexOf("_") != -1)
					operand = "LIKE";

				out.write(operand);
				out.write(" '");

				if (operand.equals("LIKE"))
					{
					out.write(escapeQuotes(value.trim()));
					}
				else
					{
					out.write(escapeQuotes(value));
					}
				out.write("' ) ");
				
				out.write(" AND ( ");
				out.write(tableName);
				out.write(".CRDATTIM = W01U999S.CRDATTIM ) AND ( ");
				out.write(tableName);
				out.write(".CRNODE = W01U999S.CRNODE ) AND ( ");
				out.write(tableName);
				out.write(".RECORDCD = W01U999S.RECORDCD ) )");				

				}
			catch (Exception e)
				{
				log.debug(e);
				}
			}
		
		// name (4), wildcard flag (1), operand (2), value (75)
		public void formatNative(Writer out)
			{
			try
				{
				// The Y/N flag tells the native side whether the value holds a % or _ wildcard. On
				// this path the operand is not checked against isSQLOperand.
				out.write(StringHelpers.pad(nativeName, 4));

				if (value.indexOf("%") != -1 || value.indexOf("_") != -1)
					out.write("Y");
				else
					out.write("N");

				out.write(StringHelpers.pad(operand, 2));
				out.write(StringHelpers.pad(value, 75));
				}
			catch (Exception e)
				{
				log.debug(e);
				}
			}
		}

	protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError
		{
		// Reset on every run so that a value left by an earlier run of the same instance cannot
		// push this lookup into native mode.
		lookingUpOnLOBFields = false;
		try
			{
			// Throws on a missing group or on a blank name, operand or value, and sets
			// lookingUpOnLOBFields, which the LOOKUP SQL choice below reads.
			criteriaField criteria[] = parseCriteria(data);
			int nCriteria = criteria.length;

			// Each loop pass below adds at most one condition, so nCriteria slots are always
			// enough.
			condition conditions[] = new condition[nCriteria];
			int nConditions = 0;

			wbDataset request = new wbDataset();

			String tableName = null;
			String lookupType = stdFields.LookupType.assertRequired(data);
			String continueFlag = stdFields.ContinueFlag.get(data);
			String continueKey = stdFields.LookupContinueKey.get(data);

			// A blank userID falls back to the host default, and that value is also kept in the
			// userID field.
			if (StringHelpers.isBlank(userID))
				userID = host.defaultUser();
			stdFields.UserID.set(request, userID);

			// Only a single character is accepted; a value such as SW fails here, before the table
			// switch.
			if (lookupType.length() != 1)
				throw new awdError(INVLTYPE, lookupType);

			switch (lookupType.charAt(0))
				{
				case 'S':
				case 's':
					tableName = "W00U999S";
					break;
					
				case 'W':
				case 'w':
					tableName = "W03U999S";
					break;
					
				case 'F':
				case 'f':
					tableName = "W65U999S";
					break;
					
				default:
					throw new awdError(INVLTYPE, lookupType);
				}
			
			// LOOKUP SQL option:
			//   blank or A -> SQL Lookup
			//   N          -> Native Lookup
			//   Y or S     -> SQL Lookup, unless optionSQL is false and non-indexed LOB fields are used (Native Lookup)
			//   other      -> Native Lookup
			
			boolean useSQL = false;
			String lookupSQL = host.getOption("LOOKUP SQL");
			
			if(StringHelpers.isBlank(lookupSQL))
				{
				useSQL = true;
				}
			else
				{
				// Only the first character is read, so a value such as Yes acts as Y.
				switch (lookupSQL.charAt(0))
					{
					// Always use SQL
					case 'A':
						useSQL = true;
						break;
					
					// Always use Native Lookup
					case 'N':
						useSQL = false;
						break;
					
					case 'Y':
					case 'S':
						
						// if optionSQL is false and lookup is on non-indexed use Native Lookup else use the SQL
						if(!host.optionSQL && lookingUpOnLOBFields) 
							{
							
							if(trace.isOn(TraceFlag.DEBUG))
								log.debug(getTaskName() + " - LOOKUP SQL is set to " + lookupSQL + ", " +
										"the current lookup is using non-indexed LOB Fields so we are going to Native Lookup.");
							
							useSQL = false;
							break;
							}

						if(trace.isOn(TraceFlag.DEBUG))
							{
							
							if(host.optionSQL)
								log.debug(getTaskName() + " - LOOKUP SQL is set to " + lookupSQL + ", " +
										"'optionSQL' in the configuration is set to " + host.optionSQL + 
										", so we are going to SQL Lookup.");

							if(!lookingUpOnLOBFields)
								log.debug(getTaskName() + " - LOOKUP SQL is set to " + lookupSQL + ", " +
										"the current lookup is NOT using non-indexed LOB Fields " +
										"so we are going to SQL Lookup.");
							}
						
						// handle LookupSQL Y/S the same
						useSQL = true;
						break;	
					
					// Unknown setting falls back to Native Lookup
					default:
						useSQL = false;
					}				
				}
			
			for (int i = 0; i < nCriteria; i++)
				{
				if (criteria[i].processed == false)
					{										
					// Only types 1, 2 and 5 produce conditions. Criteria of other types keep
					// processed false and turn into FIELDNOT warnings further down.
					switch (criteria[i].fieldDef.getType())
						{
						case 1:
							// Type 1 takes its column name from getV21Name and never uses the LOB
							// subquery.
							conditions[nConditions++] = new condition(criteria[i].fieldDef.getName(), criteria[i].fieldDef.getV21Name(), criteria[i].operand, criteria[i].fieldDef.format(criteria[i].value), criteria[i].fieldDef, false);
							criteria[i].processed = true;
							break;

						// index first, then group, otherwise a non-indexed LOB field
						case 2:
							if (criteria[i].fieldDef.isIndex())
								{
								conditions[nConditions++] = new condition(criteria[i].fieldDef.getShortIndexName(), criteria[i].fieldDef.getIndexName(), criteria[i].operand, criteria[i].fieldDef.format(criteria[i].value), criteria[i].fieldDef, false);
								criteria[i].processed = true;
								}
							else if (criteria[i].fieldDef.isGroupMember())
								{
								String groupName = criteria[i].fieldDef.getGroupName();
								awdFieldDefinition groupDef = host.getDefinition(groupName);

								if (groupDef == null)
									throw new awdError(NOGROUP, groupName, criteria[i].name);

								// Merges this criterion with every unprocessed member of the same
								// group that has the same operand into one group value, and marks
								// them processed so the loop skips them later.
								String groupValue = buildGroupField(groupDef, criteria[i].operand, criteria);
								boolean NonIndexLOBField = false;
								String name = null; 
								
								// A non-indexed group is matched by its full name in the LOB
								// subquery; an indexed group is matched by its short index name.
								if(!groupDef.isIndex())
									NonIndexLOBField = true;
								
								if(NonIndexLOBField)
									name = groupDef.getName();
								else
									name = groupDef.getShortIndexName();
								
								conditions[nConditions++] = new condition(name, groupDef.getIndexName(), criteria[i].operand, groupDef.format(groupValue), criteria[i].fieldDef, NonIndexLOBField);
								}
							else
								{
								// Neither indexed nor a group member, so the term is always
								// written as a LOB-table subquery.
								conditions[nConditions++] = new condition(criteria[i].fieldDef.getName(), criteria[i].fieldDef.getIndexName(), criteria[i].operand, criteria[i].fieldDef.format(criteria[i].value), criteria[i].fieldDef, true);
								criteria[i].processed = true;
								}
							break;

						case 5:
								boolean NonIndexLOBField = false;
								String name = null;
								
								// Same rule as for groups: if not indexed, the field's full name
								// is used and the term goes through the LOB subquery.
								if(!criteria[i].fieldDef.isIndex())
									 NonIndexLOBField = true; 
							
								if(NonIndexLOBField)
									name = criteria[i].fieldDef.getName();
								else
									name = criteria[i].fieldDef.getShortIndexName();

								conditions[nConditions++] = new condition(name, criteria[i].fieldDef.getIndexName(), criteria[i].operand, criteria[i].fieldDef.format(criteria[i].value), criteria[i].fieldDef, NonIndexLOBField);
								criteria[i].processed = true;
							break;

						default:
							// do nothing on the rest.
						}
					}
				}

			StringWriter statement = new StringWriter(4078);

			if (!useSQL)
				{
				for (int i = 0; i < nConditions; i++)
					{
					conditions[i].formatNative(statement);
					}
				statement.write("    ");
				stdFields.AccessType.set(request, ACCESS_TYPE_NATIVE);
				}
			else
				{
				boolean first = true;
				// Every condition is checked before any SQL is written, so a bad operand throws
				// INVOPERAND before any text is produced. Wildcard values skip the check because
				// formatSQL replaces their operand with LIKE.
				for (int i = 0; i < nConditions; i++)
					{
					String value = conditions[i].value;
					boolean wildcard = value.indexOf("%") != -1 || value.indexOf("_") != -1;
					if (!wildcard && !isSQLOperand(conditions[i].operand))
						throw new awdError(INVOPERAND, conditions[i].operand, conditions[i].nativeName);
					}
				try
					{
					statement.write("SELECT * FROM ");
					statement.write(tableName);
					statement.write(" WHERE ");

					for (int i = 0; i < nConditions; i++)
						{
						// Joins terms with AND; with no conditions the statement ends right after
						// WHERE.
						if (first)
							first = false;
						else
							statement.write(" AND ");
						if(!conditions[i].NonIndexLOBField)
							conditions[i].formatSQL(statement, tableName);
						else
							conditions[i].formatNonIndexLOBFieldSQL(statement, tableName);
						}
					}
				catch (Exception e)
					{
					log.debug(e);
					}

				stdFields.AccessType.set(request, ACCESS_TYPE_SQL);
				}

			stdFields.LookupType.set(request, lookupType);
			stdFields.BypassGov.set(request, "N");
			stdFields.SQL.set(request, statement.toString());

			if (!StringHelpers.isBlank(continueFlag))
				stdFields.ContinueFlag.set(request, continueFlag);

			if (!StringHelpers.isBlank(continueKey))
				stdFields.LookupContinueKey.set(request, continueKey);
			// Unsupported criteria only add warnings and do not stop the lookup.
			for (int i = 0; i < nCriteria; i++)
				if (!criteria[i].processed)
					data.addWarning(FIELDNOT.getCode(), FIELDNOT.message(criteria[i].name), getTaskName());

			wbDataset results = data.newDataset("lookupResults");
			ViewHelpers.sendView("ViewACBL0024", connection, request, results, getTaskName(), trace);

			boolean fViewComplete = StringHelpers.isTrue(stdFields.ViewComplete.get(results));
			ListIterator iter = results.iterateDatasets();
			while (iter.hasNext())
				{
				wbDataset item = (wbDataset) iter.next();
				String type = stdFields.RecordType.get(item);
				// Datasets without a RecordType are skipped; each other result item has its index
				// fields parsed through lobHelpers.
				if (StringHelpers.isBlank(type))
					continue;

				lobHelpers.parseIndexFields(item, host, true);
				}

			if (!fViewComplete)
				stdFields.LookupContinueKey.set(results, stdFields.LookupContinueKey.get(results));

			return 0;
			}
		catch (awdError err)
			{
			// The error is logged only when the UserError trace flag is on, and it is always
			// rethrown.
			if (trace.isOn(TraceFlag.UserError))
				{
				log.log(err, "AWDLookup");
				}
			throw err;
			}
		}

	protected criteriaField[] parseCriteria(wbDataset data) throws awdError
		{
		// Every child of the criteria group must carry name, operand and value, and a blank one
		// throws at once. Array order follows the order of the children.
		wbDataset group = LookupHelpers.getCriteriaGroup(data, false);
		if (group == null)
			throw new awdError(NOCRITERIA);

		int nCriteria = group.numberDatasets();
		if (nCriteria == 0)
			throw new awdError(NOCRITERIA);

		criteriaField criteria[] = new criteriaField[nCriteria];

		for (int i = 0; i < nCriteria; i++)
			{
			wbDataset field = group.getDataset(i);
			String name = field.get("name");
			String op = field.get("operand");
			String value = field.get("value");

			if (StringHelpers.isBlank(name))
				throw new awdError(NOCRITERIANAME);

			if (StringHelpers.isBlank(op))
				throw new awdError(NOCRITERIAOP, name);

			if (StringHelpers.isBlank(value))
				throw new awdError(NOCRITERIAVALUE, name);

			// Tries the alias first and falls back to the raw name. awdName is then set to the
			// name that resolved, so buildGroupField can match it against subfield names.
			String awdName = host.getAlias(name);
			awdFieldDefinition fieldDef = host.getDefinition(awdName);
			if (fieldDef == null)
				{
				fieldDef = host.getDefinition(name);
				if (fieldDef == null)
					throw new awdError(NODEFINITION, name);

				awdName = name; // so we can try to match definitions.
				}

			criteria[i] = new criteriaField();
			criteria[i].name = name;
			criteria[i].awdName = awdName;
			criteria[i].fieldDef = fieldDef;
			criteria[i].operand = op;
			criteria[i].value = value;
			
			// Check if this criteria is going to be used to lookup on a non-indexed field 
			if ((fieldDef.getType() == awdFieldDefinition.FIELD_TYPE_LOB_FIELD ||
				fieldDef.getType() == awdFieldDefinition.FIELD_TYPE_LOB_GROUP) && !fieldDef.isIndex() ) 
				{
				if (fieldDef.isGroupMember())
					{
					awdFieldDefinition groupDef = host.getDefinition(fieldDef.getGroupName());
					
					if (!groupDef.isIndex())
						lookingUpOnLOBFields = true;	
					}
				else
					lookingUpOnLOBFields = true;
				}
			}

		return criteria;
		}

	
	/**
	 * Walks the group's subfields in order. For each subfield it takes the first unprocessed
	 * criterion whose awdName matches the subfield name and whose operand equals op, both ignoring
	 * case; it appends that criterion's formatted value and marks it processed. For subfields A, B
	 * and C with "=" criteria on A and C only, the result is A's value, then B's wildcard filler,
	 * then C's value.
	 */
	protected String buildGroupField(awdFieldDefinition groupDef, String op, criteriaField[] criteria) throws awdError
		{
		StringBuffer buf = new StringBuffer(25);
		groupDef.getName();
		int nCriteria = criteria.length;

		Iterator iter = groupDef.iterateSubFields();
		while (iter.hasNext())
			{
			awdFieldDefinition fld = (awdFieldDefinition) iter.next();
			int i;
			for (i = 0; i < nCriteria; i++)
				{
				if ((criteria[i].processed == false) && criteria[i].awdName.equalsIgnoreCase(fld.getName()) && criteria[i].operand.equalsIgnoreCase(op))
					{
					buf.append(fld.format(criteria[i].value));
					criteria[i].processed = true;
					break;
					}
				}
			// The loop ran to its end, so no criterion matched this subfield; the wildcard filler
			// keeps the later subfields in their positions.
			if (i == nCriteria)
				{
				buf.append(fld.formatWildCard(""));
				}
			}
		return buf.toString();
		}
	}
