/*
 * Routes a job step by comparing one LOB field of the current AWD object against configured
 * values. parseParameters must run first: it splits a pipe-separated string of the form
 * lobField|compare type|operator|value1-value2 into the fields below and checks each piece.
 * keObjectExecute later reads the field value and hands it, with the stored operator and values,
 * to the inherited comparison helper that the compare character selects. A blank field value
 * returns 2 without any comparison. An unknown compare character is only rejected at run time with
 * BADCMPAR, not while parsing.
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

public class DtmTaskRouter extends keObjectTaskBase {
	// Error messages
	private static final awdMessageFormat NOLOBFLD = new awdMessageFormat("NOLOBFLD", "The LOB field name is missing from the parameter {0}.");
	private static final awdMessageFormat NOVALUE1 = new awdMessageFormat("NOVALUE1", "The comparison value is missing from the parameter {0}.");
	private static final awdMessageFormat NOCMPFLD1 = new awdMessageFormat("NOCMPFLD1", "The comparison type is missing from the parameter {0}.");
	private static final awdMessageFormat NOOPRFLD1 = new awdMessageFormat("NOOPRFLD1", "The operator is missing from the parameter {0}.");
	private static final awdMessageFormat BADPARM4 = new awdMessageFormat("BADPARM4", "The parameter {0} is not in the correct format.  Expected lobField|compare type|Operator|value1-value2");
	private static final awdMessageFormat ERRBETWN = new awdMessageFormat("ERRBETWN", "Value1 and Value2 are required to do a between comparison.");
	private static final awdMessageFormat BADCMPAR = new awdMessageFormat("BADCMPAR","The symbol {0} does not represent a valid comparison.");

	// The LOB field to route on
	private String fieldName;

	// The comparison type: '#' numeric, '=' case-insensitive, '~' case-sensitive
	private char compare;

	/**
	 * The trimmed operator token; "-" marks a between comparison, which requires both value1 and
	 * value2.
	 */
	private String operator;

	/**
	 * Lower or only comparison value; for "-5-10" it holds "-5", for "7" it holds "7".
	 */
	private String value1;

	/**
	 * Upper value of a range, assigned only when the value token contains a range separator.
	 */
	private String value2;

	/**
	 * Routes to a task based on a LOB field value
	 */
	public int keObjectExecute(wbDataset currentAWDObject, TraceFlag trace) throws awdError {
		// Reads the configured LOB field from the current AWD object through the inherited lookup.
		String lobValue = getKEObjectField(currentAWDObject, fieldName, null, trace);

		if (StringHelpers.isBlank(lobValue))
			return 2;

		if (trace.isOn(TraceFlag.DEBUG))
			log.debug(new StringBuffer("KE : Routing based on LOB field: ").append(fieldName).append(" = ").append(lobValue).toString());

		int ret;

		// Each helper receives the same operator and both values, and its result is returned
		// unchanged.
		switch (compare) {
			case '~' :
				ret = doStringCompare(lobValue, operator, value1, value2);
				break;

			case '#' : //numeric
				ret = doNumericCompare(lobValue, operator, value1, value2);
				break;

			case '=' :
				ret = doStringInsensitiveCompare(lobValue, operator, value1, value2);
				break;

			default :
				throw new awdError(BADCMPAR, String.valueOf(compare));
		}

		return ret;
	}

	protected void parseParameters(String parameters, TraceFlag trace) throws awdError {
		if (StringHelpers.isBlank(parameters))
			throw new awdError(BADPARM4, parameters);

		try {
			// StringTokenizer treats adjacent pipes as one separator, so an empty segment yields
			// no empty token but shifts the later ones. Fewer than four tokens ends in
			// NoSuchElementException and BADPARM4, and tokens after the fourth are ignored.
			StringTokenizer tok = new StringTokenizer(parameters, "|");
			fieldName = tok.nextToken().trim();
			// Tokens are never empty, so charAt(0) always has a character to read; the token is
			// not trimmed, so a leading space becomes the compare character.
			compare = tok.nextToken().charAt(0);
			operator = tok.nextToken().trim();
			String value = tok.nextToken().trim();
			// A '-' at index 0 is taken as a minus sign, so the range separator is then searched
			// for after it; idx2 stays 0 when there is no leading minus.
			int idx = value.indexOf("-");
			int idx2 = 0;

			if(idx == 0) {				//is a negative number?
				idx2 = value.indexOf("-", idx+1);
			}

			// Trace: "-5-10" gives idx 0 and idx2 2, so value1 "-5" and value2 "10"; "-5" alone
			// gives idx2 -1 and falls through to the single-value branch.
			if (idx == 0 && idx2 > 0) {			//is a range from a negative number?
				value1 = value.substring(0, idx2);
				value2 = value.substring(idx2 + 1);
			}

			else if (idx > 0) {			//is a range from positive number?
				// Trace: "5-10" gives idx 1, so value1 "5" and value2 "10".
				value1 = value.substring(0, idx);
				value2 = value.substring(idx + 1);
			} else
				value1 = value;

			if(trace.isOn(TraceFlag.DEBUG)) {
				log.debug(new StringBuffer(String.valueOf(getTaskName())).append(" Parsing parameters...").toString());
				log.debug(new StringBuffer("fieldName = ").append(fieldName).toString());
				log.debug(new StringBuffer("compare = ").append(compare).toString());
				log.debug(new StringBuffer("operator = ").append(operator).toString());
				log.debug(new StringBuffer("value1 = ").append(value1).toString());
				log.debug(new StringBuffer("value2 = ").append(value2).toString());
			}

		} catch (NoSuchElementException e) {
			throw new awdError(BADPARM4, parameters);
		}

		if (StringHelpers.isBlank(fieldName))
			throw new awdError(NOLOBFLD, parameters);

		if (StringHelpers.isBlank(value1))
			throw new awdError(NOVALUE1, parameters);

		if (StringHelpers.isBlank(String.valueOf(compare)))
			throw new awdError(NOCMPFLD1, parameters);

		if (StringHelpers.isBlank(operator))
			throw new awdError(NOOPRFLD1, parameters);

		// value1 was already required above, so for the between operator only a blank or unset
		// value2 reaches ERRBETWN.
		if (operator.equals("-") && (StringHelpers.isBlank(value1) || StringHelpers.isBlank(value2)))
			throw new awdError(ERRBETWN);
	}
}
