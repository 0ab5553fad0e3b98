/*
 * Routes a job step by comparing the value of one whiteboard tag against configured values.
 * parseParameters must run first: it splits a pipe-separated string of the form wbTag|compare
 * type|operator|value1-value2 into the fields below and checks each piece. keObjectExecute then
 * fetches the tag's value and passes it, with the stored operator and values, to the inherited
 * comparison helper chosen by the compare character. A blank whiteboard value returns 2 without
 * comparing. An unknown compare character raises BADCMPAR only when the step runs.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keObjectTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class DtmWhiteboardTaskRouter extends keObjectTaskBase {
	// Error messages
	private static final awdMessageFormat NOWBFLD2 = new awdMessageFormat("NOWBFLD2", "The whiteboard tag is missing from the parameter {0}.");
	private static final awdMessageFormat NOVALUE1 = new awdMessageFormat("NOVALUE1", "The comparison value is missing from the parameter {0}.");
	private static final awdMessageFormat NOCMPFLD1 = new awdMessageFormat("NOCMPFLD1", "The comparison type is missing from the parameter {0}.");
	private static final awdMessageFormat NOOPRFLD1 = new awdMessageFormat("NOOPRFLD1", "The operator is missing from the parameter {0}.");
	private static final awdMessageFormat BADPARM3 = new awdMessageFormat("BADPARM3", "The parameter {0} is not in the correct format.  Expected wbTag|compare type|Operator|value1-value2");
	private static final awdMessageFormat ERRBETWN = new awdMessageFormat("ERRBETWN", "Value1 and Value2 are required to do a between comparison.");
	private static final awdMessageFormat BADCMPAR = new awdMessageFormat("BADCMPAR","The symbol {0} does not represent a valid comparison.");

	// The whiteboard tag to route on
	private String wbTag;

	// The comparison type: '#' numeric, '=' case-insensitive, '~' case-sensitive
	private char compare;

	/**
	 * The trimmed operator token; "-" marks a between comparison, which requires both values.
	 */
	private String operator;

	/**
	 * Lower or only comparison value, possibly with a leading minus sign.
	 */
	private String value1;

	/**
	 * Upper value of a range, assigned only when a separator is found after the first character.
	 */
	private String value2;

	/**
	 * Routes to a task based on a white board value
	 */
	public int keObjectExecute(wbDataset currentAWDObject, TraceFlag trace) throws awdError {
		// The value comes from the whiteboard by tag; the current AWD object is not consulted.
		String wbValue = getWhiteBoardValue(wbTag);

		if (StringHelpers.isBlank(wbValue))
			return 2;

		if (trace.isOn(TraceFlag.DEBUG))
			log.debug(new StringBuffer("Routing based on wbValue: ").append(wbTag).append(" = ").append(wbValue).toString());

		int ret;

		// Each helper gets the same operator and both values, and its result is returned
		// unchanged.
		switch (compare) {
			case '~' :
				ret = doStringCompare(wbValue, operator, value1, value2);
				break;

			case '#' : //numeric
				ret = doNumericCompare(wbValue, operator, value1, value2);
				break;

			case '=' :
				ret = doStringInsensitiveCompare(wbValue, operator, value1, value2);
				break;

			default :
				throw new awdError(BADCMPAR, String.valueOf(compare));
		}

		return ret;
	}

	protected void parseParameters(String parameters, TraceFlag trace) throws awdError {
		if (StringHelpers.isBlank(parameters))
			throw new awdError(BADPARM3, parameters);

		try {
			// Adjacent pipes count as one separator, so an empty segment shifts later tokens.
			// Fewer than four tokens raises NoSuchElementException and becomes BADPARM3, and extra
			// tokens are ignored.
			StringTokenizer tok = new StringTokenizer(parameters, "|");
			wbTag = tok.nextToken().trim();
			// Tokens are never empty, so charAt(0) always has a character; the token is not
			// trimmed before it is read.
			compare = tok.nextToken().charAt(0);
			operator = tok.nextToken().trim();
			String value = tok.nextToken().trim();
			// This splits at the first '-' after the first character, so a leading minus sign stays
			// in value1. "-5" gives "-5", and "5-10" gives "5" and "10".
			int idx = value.indexOf("-", 1);

			// Trace: "-5-10" finds '-' at index 2, giving value1 "-5" and value2 "10".
			if (idx != -1) {
				value1 = value.substring(0, idx);
				value2 = value.substring(idx + 1);
			} else
				value1 = value;
			if(trace.isOn(TraceFlag.DEBUG)) {
				log.debug(new StringBuffer(String.valueOf(getTaskName())).append(" Parsing parameters...").toString());
				log.debug(new StringBuffer("wbTag = ").append(wbTag).toString());
				log.debug(new StringBuffer("compare = ").append(compare).toString());
				log.debug(new StringBuffer("operator = ").append(operator).toString());
				log.debug(new StringBuffer("value1 = ").append(value1).toString());
				log.debug(new StringBuffer("value2 = ").append(value2).toString());
			}

		} catch (NoSuchElementException e) {
			throw new awdError(BADPARM3, parameters);
		}

		if (StringHelpers.isBlank(wbTag))
			throw new awdError(NOWBFLD2, parameters);

		if (StringHelpers.isBlank(value1))
			throw new awdError(NOVALUE1, parameters);

		if (StringHelpers.isBlank(String.valueOf(compare)))
			throw new awdError(NOCMPFLD1, parameters);

		if (StringHelpers.isBlank(operator))
			throw new awdError(NOOPRFLD1, parameters);

		// value1 is already required above, so only a blank or unset value2 triggers ERRBETWN
		// here.
		if (operator.equals("-") && (StringHelpers.isBlank(value1) || StringHelpers.isBlank(value2)))
			throw new awdError(ERRBETWN);
	}
}
