/*
 * Validates a logon request before setting up the AWD node: UserID and Password must be present,
 * and a non-blank NewPassword must match VerifyPassword and have at least five characters,
 * otherwise an awdError is thrown before setupAWDNode runs.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.whiteboard.wbDataset;

public class tcLogon extends tcTaskBase
{
	private static final awdMessageFormat VERIFYPW = new awdMessageFormat(
		"VERIFYPW", "New password and the verification new password does not match." );

	private static final awdMessageFormat SHORTPW = new awdMessageFormat(
		"SHORTPW", "Password must be at least 5 characters long.  Please enter password again." );

	@Override
	public int execute(wbDataset params, TraceFlag tlog)
	throws awdError
	{
		// Basic validation, ensure that UserID and Password were passed in
		stdFields.UserID.assertRequired(params);
		stdFields.Password.assertRequired(params);

		String passwd = stdFields.NewPassword.get(params);
		if ( !StringHelpers.isBlank(passwd) )
		{
			String verify = stdFields.VerifyPassword.get(params);
			// Case is ignored, so Secret1 matches SECRET1; a null VerifyPassword also fails, since
			// equalsIgnoreCase(null) is false.
			if ( !passwd.equalsIgnoreCase( verify ) )
			{
				throw new awdError( VERIFYPW );
			}
			// Length is checked only after a match: abcd fails, abcde passes.
			if ( passwd.length() < 5 )
			{
				throw new awdError( SHORTPW );
			}
		}

		// Reference (or create) the AWD node
		wbDataset awd = setupAWDNode(params, true);

		// All done!
		return 0;
	}

}
