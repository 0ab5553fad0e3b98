/*
 * Adds a history comment to the current work object, using a parameter string of the form
 * option|comments. parseParameters must run before keObjectExecute because it fills the option and
 * comments fields that execution reads. Only option 'A' writes a comment, through HistoryHelpers
 * with the task's connection and user ID. Any other option returns 0 without doing anything.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.HistoryHelpers;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.keObjectTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

// this job manager task adds a comment to the object history

public class DtmDoComments extends keObjectTaskBase 
{
	private final static awdMessageFormat NOCOMOPT = new awdMessageFormat("NOCOMOPT", "Could not add comment because no comment option was defined.");
	private final static awdMessageFormat BADPARM7 = new awdMessageFormat("BADPARM7", "The parameter {0} is not in the correct format.  Expected Comment Option|Comments");
	private final static awdMessageFormat BLNKCOM = new awdMessageFormat("BLNKCOM", "{0} could not add comment to {1} because comment was blank.");

	private char option;
	private String comments;

	public int keObjectExecute(wbDataset currentAWDObject, TraceFlag trace) throws awdError 	
	{
		// add comments
		if (this.option == 'A') 
		{
			String key = awdHelpers.extractObjectKey(currentAWDObject);

			// if there are no comments to log
			if (StringHelpers.isBlank(this.comments)) 
			{
				if (trace.isOn(TraceFlag.DEBUG))
					log.log(BLNKCOM, getTaskName(), key);
				// Returns 2 without touching history when the comment text is blank. The message
				// is logged only when DEBUG tracing is on.
				return 2;
			}

			// add the comment
			HistoryHelpers.addComment(this.connection, key, this.userID, this.comments, trace);					
		} 
		else 
		{
			if (this.option == 'O') 
			{
				// other option go here...
			}
		}
		
		return 0;
	}
	
	protected void parseParameters(String parameters, TraceFlag trace) throws awdError
	{
		if (StringHelpers.isBlank(parameters))
			throw new awdError(BADPARM7, parameters);
		
		// Only the first bar splits the string. For example, "A|one|two" gives option "A" and
		// comments "one|two". A string with no bar is rejected with BADPARM7.
		int i = parameters.indexOf("|");
		if (i == -1)					// no vertical bar
			throw new awdError(BADPARM7, parameters);

		String opt = parameters.substring(0, i);
		this.comments = parameters.substring(i + 1);
		
		if (StringHelpers.isBlank(opt))			// Need a comment option
			throw new awdError(NOCOMOPT);

		// Only the first character counts, and opt is not trimmed. So "Add|x" yields 'A', while "
		// A|x" yields a space.
		this.option = opt.charAt(0);
		
		if (trace.isOn(TraceFlag.DEBUG))
		{
			log.debug(getTaskName() + " Parsing parameters...");
			log.debug("option = " + this.option);
			log.debug("comments = " + this.comments);
		}
	}
}
