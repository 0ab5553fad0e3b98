package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.keObjectTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.format;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

// this job manager task put an object into suspension.

public class DtmDoSuspension extends keObjectTaskBase 
{
	private final static awdMessageFormat NODURTN = new awdMessageFormat("NODURTN", "Could not suspend work object because no duration was defined.");
	private final static awdMessageFormat BADPARM8 = new awdMessageFormat("BADPARM8", "The parameter {0} is not in the correct format.  Expected |Duration|Status|Reason");
	private final static awdMessageFormat SUSPERR = new awdMessageFormat("SUSPERR", "awdError occured in {0}: {1}");

	/**
	 * An interval letter other than D, H or M leaves the activation time at the current time.
	 */
	private char interval;				// interval unit: D (days), H (hours) or M (minutes)
	private String status;				// activation status
	private String reason;				// reason for suspension
	private int intervalLen;			// interval quantity

	/**
	 * Any awdError from building or sending the suspension is attached to the object and turned
	 * into return 2 instead of being thrown.
	 */
	public int keObjectExecute(wbDataset currentAWDObject, TraceFlag trace) throws awdError 	
	{
		try
		{
			wbDataset item = new wbDataset();
		
			// get the object key and parse it into it's parts
			String key = awdHelpers.extractObjectKey(currentAWDObject);
			stdFields.ObjectKey.set(item, key);
			awdHelpers.parseObjectKey(item);
		
			// this is a suspension action
			stdFields.ObjectAction.set(item, "S");		
			
			// Get the current date.
			Calendar cal = Calendar.getInstance();
			
			stdFields.suspendCode.set(item, this.reason); //reason text
			stdFields.UserID.set(item, this.userID);
			
			// get the activate time, based on the interval and interval length
			String actTime = getActTime(cal);

			stdFields.activateDateTime.set(item, actTime); //for activation date

			stdFields.activateStatus.set(item, this.status); // activation status.

			// The action is already "S", so suspendWork checks that the user ID and activation
			// time are present before calling the view.
			suspendWork(item, trace);
		}
		catch (awdError e)
		{
			if (trace.isOn(TraceFlag.DEBUG))
				log.log(SUSPERR, getTaskName(), e.getMessage());
			
			currentAWDObject.addError(e, getTaskName());
			return 2;
		}
		
		return 0;
	}

	private wbDataset suspendWork(wbDataset data, TraceFlag trace) throws awdError
	{
		/*
		 * Check if the action is suspension. We should suspend. Even if the action field is left blank by user. 						
		 */
		String action = stdFields.ObjectAction.get(data);
		if (StringHelpers.isBlank(action) || action.equalsIgnoreCase("S"))
		{
			stdFields.ObjectAction.set(data, "S");
			stdFields.UserID.assertRequired(data);
			stdFields.activateDateTime.assertRequired(data);
		}

		// suspend the work.
		ViewHelpers.sendView("ViewACBL0010", this.connection, data, data, "WorkHelpers::suspendWork", trace);
		return data;
	}
	
	/**
	 * Moves the calendar forward from now; with "D3" the activation is three days later.
	 * Calendar.HOUR and HOUR_OF_DAY add the same amount.
	 */
	private String getActTime(Calendar cal)
	{
		if (this.interval == 'D') 
			cal.add(Calendar.DAY_OF_YEAR, this.intervalLen);
		
		if (this.interval == 'H') 
			cal.add(Calendar.HOUR, this.intervalLen);
		
		if (this.interval == 'M') 
			cal.add(Calendar.MINUTE, this.intervalLen);
		
		return format.awdDate(cal);
	}
	
	/**
	 * Expects |Duration|Status|Reason with a leading bar; the tokenizer returns the bars as tokens
	 * so an empty status can be told apart, as in "|H2||Reason".
	 */
	protected void parseParameters(String parameters, TraceFlag trace) throws awdError
	{
		if (StringHelpers.isBlank(parameters))
			throw new awdError(BADPARM8, parameters);

		try
		{
			StringTokenizer tok = new StringTokenizer(parameters, "|", true);
			tok.nextToken();					// skip the first vertical bar
			String dur = tok.nextToken().trim();
			if (dur.equals("|") || dur.length() == 0)
				throw new awdError(NODURTN, parameters);

			// get the status field
			tok.nextToken();					// skip the second bar
			this.status = tok.nextToken().trim();

			// if we didn't sit on a delimiter (ie no field there)
			if (this.status.equals("|"))
				this.status = null;			// nullify the status
			else
				tok.nextToken();			// skip the third bar

			if (tok.hasMoreElements())
				this.reason = tok.nextToken().trim();
	
			this.interval = dur.charAt(0);
			// The text after the unit letter is the count; a missing or non-numeric count becomes
			// 0 and then the per-unit default: 1 day, 6 hours or 10 minutes.
			this.intervalLen = StringHelpers.intValue(dur.substring(1), 0);
			
			if (trace.isOn(TraceFlag.DEBUG))
			{
				log.debug(getTaskName() + " Parsing parameters...");
				log.debug("status = " + this.status);
				log.debug("reason = " + this.reason);
				log.debug("interval = " + this.interval);
				log.debug("intervalLen = " + this.intervalLen);
			}
		}
		catch (NoSuchElementException e) 
		{
			throw new awdError(BADPARM8, parameters);
		}

		if (StringHelpers.isBlank(String.valueOf(this.interval)))
			throw new awdError(NODURTN, parameters);
		
		// set some default values.
		if (this.intervalLen == 0)
		{
			if (interval == 'D')
				intervalLen = 1;
			if (interval == 'H')
				intervalLen = 6;
			if (interval == 'M')
				intervalLen = 10;			
		}
	}
}
