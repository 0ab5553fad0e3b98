package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.CommInitException;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * awdAKAUser holds one set of "Alias" configuration options
 */
public class awdAKAUser
{
	public static final String tagAliasAWDOptions = "options";
	public static final String tagAliasName = "name";
	public static final String tagAliasAWDUserID = "AWDUserID";
	public static final String tagAliasAWDPassword = "AWDPassword";
	public static final String tagAliasAWDLogonCount = "logonCount";
	public static final String tagAliasAlias = "alias";
	public static final String tagAliasAliasID = "id";
	public static final String tagAliasAliasPassword = "password";
	
	public static final String AWD_USER_ALIAS_NAME = "AWD User ID Alias";

	public static final awdMessageFormat NO_AWDOPTIONS_CONFIG = new awdMessageFormat("NO_AWDOPTIONS_CONFIG","The AWDOptions node is missing for the alias definition '{0}', there must be one!");
	public static final awdMessageFormat INVALID_AWDOPTIONS_CONFIG = new awdMessageFormat("INVALID_AWDOPTIONS_CONFIG","The userID or password was missing or blank in the AWDOptions node defined in the alias definition '{0}', both are required!");
	public static final awdMessageFormat INVALID_ALIAS_CONFIG = new awdMessageFormat("INVALID_ALIAS_CONFIG","There are no alias nodes defined in the alias definition '{0}', there must be at least one!");

	private String name = null;

	private String awdID = null;
	private String awdPassword = null;
	private int logons = 0;

	private HashMap aliases = null;
	private awdConnection myConnection = null;

	/**
	 * Initialize this awdAKA using the alias user dataset.  This also sets up and
	 * allocates the required socket connections based on the logonCount read from the config.
	 *
	 * @param host the host that this alias will be associated with
	 * @param hostIP the successfully resolved host IP
	 * @param hostPort the host port to connect to
	 * @param userAlias dataset containing all of the config for this alias
	 *
	 * @exception awdError
	*/
	public boolean init (awdHost host, String hostIP, int hostPort, wbDataset userAlias) throws awdError
	{
		// Configuration problems return false after logging. Exceptions come only from building
		// the connection at the end.
		if(userAlias == null) return false;
		
		name = userAlias.get(tagAliasName);
		if(StringHelpers.isBlank(name)) name = AWD_USER_ALIAS_NAME;

		wbDataset awdOptions = userAlias.getDatasetByName(tagAliasAWDOptions);
		if(awdOptions == null)
		{
			log.log(NO_AWDOPTIONS_CONFIG, name);
			return(false);
		}

		awdID = awdOptions.get(tagAliasAWDUserID);
		awdPassword = awdOptions.get(tagAliasAWDPassword);
		// Whatever the logonCount value reads as, any result of 0 or less is raised to 1 below.
		logons = StringHelpers.intValue(awdOptions.get(tagAliasAWDLogonCount));
		if(StringHelpers.isBlank(awdID) || StringHelpers.isBlank(awdPassword))
		{
			log.log(INVALID_AWDOPTIONS_CONFIG, name);
			return(false);
		}
		// A count of 0 or less becomes 1, so at least one logon is always opened.
		if(logons <= 0) logons = 1;

		if(Core.initTrace.isOn(TraceFlag.DEBUG))
		{
			log.debug(new StringBuffer("\tAdding a new Alias '")
						  .append(name)
						  .append("' , the AWD User ID is ")
						  .append(awdID)
						  .append(", creating ")
						  .append(String.valueOf(logons))
						  .append(" simultaneous connections.")
						  .toString());
		}

		ArrayList listAliases = null;
		listAliases = userAlias.datasetsByName(tagAliasAlias,listAliases,false);
		int aliasCount = listAliases.size();

		// At least one alias node is required, even though the AWD user ID is added as an alias
		// afterwards.
		if(aliasCount <= 0)
		{
			log.log(INVALID_ALIAS_CONFIG, name);
			return(false);
		}
		else
		{
			aliases = new HashMap(aliasCount);
			for (int i = 0; i < aliasCount; i++)
			{
				wbDataset alias =  (wbDataset)listAliases.get(i);
				String aliasUserID = alias.get(tagAliasAliasID);
				String aliasPassword = alias.get(tagAliasAliasPassword);

				if(Core.initTrace.isOn(TraceFlag.DEBUG))
				{
					log.debug(new StringBuffer("\t\tAdding a new Alias for AWD User ID ")
								  .append(awdID)
								  .append(", Alias ID is ")
								  .append(aliasUserID)
								  .toString());
				}

				// A repeated alias ID overwrites the earlier entry, so the last one in config
				// wins.
				aliases.put(aliasUserID, aliasPassword);
			}
		}

		// Added after the alias nodes, so the AWD user ID always validates as its own alias. It
		// also replaces any alias entry with the same ID.
		aliases.put(awdID, awdPassword);

		try
		{
			// The connection is built only after aliases are loaded. If it fails, the exception
			// propagates with aliases filled but myConnection still null.
			myConnection = new awdConnection(awdID, awdPassword, true /*anonymous*/, host, hostIP, hostPort, logons);
			myConnection.logonAll();
		}
		catch (CommInitException cie)
		{
			throw cie;
		}
		catch (awdError ae)
		{
			throw ae;
		}

		return(true);
	}

	/**
	 * Answers true or false if the alias is a valid ID for this AWD user
	 *
	 * @param aliasID the alias to test
	*/
	public boolean isAnAlias(String aliasID)
	{
		// An alias stored with a null password reads as not an alias here, while ifPasswordValid
		// still finds it through containsKey.
		if(StringHelpers.isBlank(aliasID) || aliases == null || aliases.get(aliasID) == null) return false;
		else return true;
	}

	/**
	 * Answers true or false if the passed in password is a valid password for the set of aliases
	 *
	 * @param aliasID the alias that is being tested
	 * @param aliasPassword the password that is being tested
	*/
	public boolean ifPasswordValid(String aliasID, String aliasPassword)
	{
		// A blank or unknown alias ID, or an init that never loaded aliases, always fails.
		if(StringHelpers.isBlank(aliasID) || aliases == null || !aliases.containsKey(aliasID)) return false;
		String configuredAliasPassword = (String)aliases.get(aliasID);
		if(StringHelpers.isBlank(configuredAliasPassword) || aliasPassword.equalsIgnoreCase(configuredAliasPassword))
		{
			return true;
		}

		return false;
	}

	/**
	 * Answers name of this alias configuration
	 *
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Answers AWD User ID for this alias configuration
	 *
	 */
	public String getAWDUserID()
	{
		return awdID;
	}
	
	/**
	 * Answers AWD User Password for this alias configuration
	 *
	 */
	public String getAWDUserPassword()
	{
		return awdPassword;
	}
	
	/**
	 * Answers number of logons configured for this alias AWD userid configuration
	 *
	 */
	public int getNumberOfLogons()
	{
		return logons;
	}

	/**
	 * Answers connection object for this alias AWD userid configuration
	 *
	 */
	public iConnection getConnection()
	{
		return (iConnection)myConnection;
	}
	
	/**
	 * Answers a hashmap of aliases for this AWD Usedid
	 *
	 */
	public HashMap getAliases()
	{
		// Returns the live map, so any change a caller makes alters later alias and password
		// checks.
		return aliases;
	}
}
