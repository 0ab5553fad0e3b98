/*
 * Runs a task against one work object found on the request node, and gives subclasses helpers to
 * read and write its fields, to use a whiteboard dataset and to test comparisons. awdExecute keeps
 * the whiteboard child and the node, then calls parseParameters. It then finds the object with
 * keHelpers.getKEObject, hands it to keObjectExecute and writes the result into the parent's
 * jobReturnCode child. Field access uses the host field definition type to choose between plain
 * child text and sequence-numbered LOB entries. Both compare helpers return 0 when the test holds
 * and 2 when it does not.
 */
package com.milavik.awd.ns2.jobManager.ke;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.awdServer.awdFieldDefinition;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

public abstract class keObjectTaskBase extends awdTaskBase 
{
	/**
	 * Thrown by awdExecute when keHelpers.getKEObject finds no object on the node.
	 */
	public final static awdMessageFormat NOKEOBJT = new awdMessageFormat("NOKEOBJT", "No work objects found with the keObject attribute.");
	/**
	 * Thrown by both compare helpers for any operator other than -, =, >, >=, <, <= and !=; {0} is
	 * filled with that operator.
	 */
	private final static awdMessageFormat BADOPER  = new awdMessageFormat("BADOPER" , "The symbol {0} does not represent a valid operator.");

	/**
	 * Reset to 0 at the start of each awdExecute; it then holds keObjectExecute's result.
	 */
	private int 	    retCode    = 0;
	/**
	 * Set from the node's keWhiteboard child at the start of awdExecute and cleared only after a
	 * successful run; setWhiteBoardValue creates it when it is missing.
	 */
	protected wbDataset keWhiteboard = null;
	/**
	 * Kept so that setWhiteBoardValue can add a keWhiteboard child under the node being run.
	 */
	private wbDataset    AWDNode = null;
	
	public keObjectTaskBase()
	{
	}
	
	public int awdExecute(wbDataset AWDNode, TraceFlag trace) throws awdError
	{
		retCode = 0;
		wbDataset keDataset;
		
		try
		{
			// Can be null when the request carries no whiteboard; getWhiteBoardValue and
			// setWhiteBoardValue both allow for that.
			keWhiteboard = AWDNode.childByName("keWhiteboard");
			this.AWDNode = AWDNode;

			if (trace.isOn(TraceFlag.XML_InOut) || trace.isOn(TraceFlag.TaskDetails))
			{
				if (keWhiteboard != null)
					log.debug("keWhiteboard before task " + getTaskName() + " execution:\n" + keWhiteboard);
				else
					log.debug("keWhiteboard was empty before task " + getTaskName() + ".");
			}
			
			// Parameters are parsed before the object lookup, so a parameter error is raised even
			// when no work object exists.
			parseParameters(getParameterString(), trace);
		
			keDataset = keHelpers.getKEObject(AWDNode);
		
			if (keDataset == null)
				throw new awdError(NOKEOBJT);
		
			retCode = keObjectExecute(keDataset, trace);
		
			// The code is stored on the parent of the node rather than the node itself, so the
			// node must have a parent.
			AWDNode.getParent().setChildText("jobReturnCode", String.valueOf(retCode));
			
			if (trace.isOn(TraceFlag.XML_InOut) || trace.isOn(TraceFlag.TaskDetails))
			{
				if (keWhiteboard != null)
					log.debug("keWhiteboard after task " + getTaskName() + " execution:\n" + keWhiteboard);
				else
					log.debug("keWhiteboard was empty after task" + getTaskName() + ".");
			}
			

		}
		catch(awdError awd)
		{
			// An awdError keeps its own message for the caller; any other exception is logged with
			// its stack trace and replaced by internal error 122.
			throw awd; // pass along...
		}
		catch(Exception e)
		{
			log.log(e, "workObjectTaskBase::awdExecute()");
				log.debug(StringHelpers.strStackTrace(e));
			throw awdError.internalError(122);
		}
		
		// Only reached on success; after an exception the field still refers to this run's
		// whiteboard.
		keWhiteboard = null;
		return retCode;
	}
	
	protected abstract int  keObjectExecute(wbDataset keObject, TraceFlag trace)       throws awdError;
	protected abstract void parseParameters(String parameters,  TraceFlag trace)       throws awdError;
	
	//getKEObjectField is never called in this class..
	protected String getKEObjectField(wbDataset keObject, String name, String sequence, 					   TraceFlag trace) throws awdError
	{	
		// Delegates with format false, so the stored value comes back unformatted.
		return getKEObjectField(keObject, name, sequence, false, trace);
	}
	
	protected String getKEObjectField(wbDataset keObject, String name, String sequence, boolean format, TraceFlag trace) throws awdError
	{
		String  	       fieldValue = null;
		wbDataset          field;
		awdFieldDefinition fieldDef  = host.getDefinition(name);
		int                fieldType = fieldDef.getType();

		// type 1 fields are stored as plain child text, others as LOB fields
		if (fieldType == awdFieldDefinition.FIELD_TYPE_AWD_FIELD)
			fieldValue = keObject.getChildText(name);
		else
		{
			// The sequence is normalised the same way as in setKEObjectField, so reads and writes
			// address the same LOB entry.
			sequence    = lobHelpers.formatSequenceNo(sequence);
			field       = lobHelpers.getField(keObject, name, sequence);
			
			// A missing LOB entry leaves the value null, and that null is what gets formatted when
			// format is true.
			if (field != null)
				fieldValue = stdFields.lobValue.get(field);
		}
		
		if (format)
			return fieldDef.format(fieldValue);
		else
			return fieldValue;
	}
	
	/**
	 * Does nothing for a blank name or a name with no host definition. A plain field gets its
	 * child text replaced. A LOB field is written at the normalised sequence, and a newly created
	 * entry is marked with update flag A.
	 */
	protected void setKEObjectField(wbDataset keObject, String name, String sequence, String value,       TraceFlag trace) throws awdError
	{
		boolean            newField  = false;
		wbDataset          field;
		awdFieldDefinition fieldDef  = null;
		int                fieldType = 0;
		

		
		
		if ( StringHelpers.isBlank(name) )
			return;
		
		fieldDef  = host.getDefinition(name);

		if (fieldDef == null)
			return;
		
		fieldType = fieldDef.getType();

		if (fieldType == awdFieldDefinition.FIELD_TYPE_AWD_FIELD)
		{
			keObject.setChildText(name, value);
		}
		else
		{
			sequence  = lobHelpers.formatSequenceNo(sequence);
			field     = lobHelpers.getField(keObject, name, sequence);
			
			// Existence is checked before setField, because setField hands back the entry either
			// way; only entries created here get flag A, and existing ones keep their flag.
			if (field == null)
				newField = true;
			
			field  = lobHelpers.setField(keObject, name, sequence, value);
			
			if (newField)
				stdFields.lobUpdateFlag.set(field, "A");
		}
	}
	
	/**-------------------------------------------------------------------------
	 * setWhiteBoardValue( String tag, String value)
	 * Sets an arbitrary value into a key engine dataset.
	 */
	
	public void setWhiteBoardValue( String tag, String value)
	{
		if (keWhiteboard != null)
			keWhiteboard.setChildText(tag,value);
		else
		{
			// Relies on awdExecute having stored the node first; the new whiteboard then becomes
			// the one later reads use.
			keWhiteboard = AWDNode.newChild("keWhiteboard");
			keWhiteboard.setChildText(tag,value);
		}
	}
	
	/**
	 * Returns null when the node had no whiteboard and none has been set since.
	 */
	public String getWhiteBoardValue( String tag)
	{
		if (keWhiteboard != null)
			return keWhiteboard.getChildText(tag);
		else
			return null;
	}
	
	protected int doStringInsensitiveCompare(String field, String operator, String value1, String value2) throws awdError
	{
		// The field and value1 must be non-null; value2 is only needed for the range operator, so
		// it may be null.
		field  = field.toUpperCase();
		value1 = value1.toUpperCase();
		
		if (value2 != null)
			value2 = value2.toUpperCase();
			
		return doStringCompare(field, operator, value1, value2);
	}

	// returns 0 when the comparison holds, 2 otherwise
	protected int doStringCompare(String field, String operator, String value1, String value2) throws awdError
	{
		int retCode  = 2;

		// The range is inclusive at both ends: with field "B", value1 "A" and value2 "C" the
		// result is 0; with "D" it is 2.
		if (operator.equals("-"))
		{
			if ( (field.compareTo(value1) >= 0) && (field.compareTo(value2) <= 0) )
				retCode = 0;
		}
		else if (operator.equals("="))
		{
			// Exact, case-sensitive match; use doStringInsensitiveCompare to ignore case.
			if (field.equals(value1))
				retCode = 0;
		}
		else if (operator.equals(">"))
		{
			if (field.compareTo(value1) > 0)
				retCode = 0;
		}
		else if (operator.equals(">="))
		{
			if (field.compareTo(value1) >= 0)
				retCode = 0;
		}
		else if (operator.equals("<"))
		{
			if (field.compareTo(value1) < 0)
				retCode = 0;
		}
		else if (operator.equals("<="))
		{
			if (field.compareTo(value1) <= 0)
				retCode = 0;
		}
		else if (operator.equals("!="))
		{
			if (field.equals(value1))
				retCode = 2;
			else
				retCode = 0;
		}
		else
			throw new awdError(BADOPER, operator);
		
		return retCode;
	}
	
	// returns 0 when the comparison holds, 2 otherwise; unparsable numbers count as 0
	protected int doNumericCompare(String field, String operator, String value1, String value2) throws awdError
	{
		int    retCode  = 2;
		double number   = 0;
		double number1  = 0;
		double number2  = 0;
		
		try
		{
			number   = Double.parseDouble(field);
		}
		catch (Exception e)
		{
			number   = 0;
		}
		
		try
		{
			number1  = Double.parseDouble(value1);
		}
		catch (Exception e)
		{
			number1   = 0;
		}
		
		// value2 is parsed only for the range operator, so other operators accept a null value2.
		if (operator.equals("-"))
		{
			try
			{
				number2   = Double.parseDouble(value2);
			}
			catch (Exception e)
			{
				number2   = 0;
			}
			
			// Inclusive range: field 5 with value1 1 and value2 5 returns 0.
			if ( (number >= number1) && (number <= number2) )
				retCode = 0;
		}
		else if (operator.equals("="))
		{
			if (number == number1)
				retCode = 0;
		}
		else if (operator.equals(">"))
		{
			if (number > number1)
				retCode = 0;
		}
		else if (operator.equals(">="))
		{
			if (number >= number1)
				retCode = 0;
		}
		else if (operator.equals("<"))
		{
			if (number  < number1)
				retCode = 0;
		}
		else if (operator.equals("<="))
		{
			if (number <= number1)
				retCode = 0;
		}
		else if (operator.equals("!="))
		{
			if (number != number1)
				retCode = 0;
			else
				retCode = 2;
		}
		else
			throw new awdError(BADOPER, operator);
		
		return retCode;
	}
}
