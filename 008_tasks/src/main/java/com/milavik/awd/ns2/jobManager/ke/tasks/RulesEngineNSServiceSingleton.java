package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.dsti.rulesengine.context.RulesEngineSingleton;
import com.dsti.rulesengine.exception.RulesLoadException;
import com.dsti.rulesengine.logger.RulesLogger;
import com.dsti.rulesengine.rules.RuleSet;
import com.milavik.awd.util.iLoadable;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.Hashtable;

/**
 * Loadable service that initialises the Rules Engine and gives access to its rule sets.
 */
public class RulesEngineNSServiceSingleton implements iLoadable
{
	/**
	 * Lazily created shared service that passes configuration to RulesEngineSingleton and
	 * delegates to it.
	 */
	static final String CLASS_NAME = "com.milavik.awd.ns2.jobManager.ke.tasks.RulesEngineNSServiceSingleton";
	//Properties
	private String m_strRulesPath = "";
	private String m_strBusinessPropertiesPath;
	private String m_strBusinessDataClassName;
	private String m_strRulesEngineConfigurationPath;

	//Initialization parameters hash table
	private Hashtable m_hmRulesCash;
	private Hashtable m_hmInitParams;

	private static RulesLogger m_RuleLog = RulesLogger.getInstance();
	private static RulesEngineNSServiceSingleton m_Instance = null;

	/**
	 * Creates an instance of this class if needed and returns that instance.
	 *
	 * @return com.milavik.awd.ns2.jobManager.ke.tasks.RulesEngineNSServiceSingleton singleton instance
	 */
	public static RulesEngineNSServiceSingleton getInstance()
	{
		// This lazy check is not synchronised, so concurrent first calls can each create an
		// instance.
		if (m_Instance == null)
			m_Instance = new RulesEngineNSServiceSingleton();

		return m_Instance;
	}

	/**
	 * The constructor is public, so separate instances can exist. Only the one from getInstance is
	 * shared.
	 */
	public RulesEngineNSServiceSingleton()
	{
		
	}
	
	/**
	 * Method used get the rule set that was sent in the ruleSetName parameter.
	 * 
	 * @param ruleSetName A string representing the name of the RuleSet to get.
	 * @return A <code>RuleSet</code> class that matches the ruleSetName.
	 */
	public RuleSet getRuleSet(String ruleSetName) throws RulesLoadException
	{
		String strMethodName = "getRuleSet";
		if (m_RuleLog.isInternalEnabled())
		{
			m_RuleLog.debug("Entered Method", CLASS_NAME, strMethodName);
			m_RuleLog.debug("Input Parameter - ruleSetName: " + "'" + ruleSetName + "'", CLASS_NAME, strMethodName);
		}
		
		RuleSet oRuleSet = null;
		RulesEngineSingleton oRulesEngine = RulesEngineSingleton.getInstance();

		// Every instance delegates to the same RulesEngineSingleton, so the result does not depend
		// on which wrapper is used.
		oRuleSet = oRulesEngine.getRuleSet(ruleSetName);

		return oRuleSet;		
	}

	/**
	 * Initialises the Rules Engine
	 */
	public void init(wbDataset config)
	{
		String strMethodName = "initialise";

		//Get init parameters
		m_strRulesPath = config.getChildText("rulesPath");		
		m_strBusinessPropertiesPath = config.getChildText("businessProperties");		
		m_strBusinessDataClassName =  config.getChildText("businessDataClassName");	
		m_strRulesEngineConfigurationPath = config.getChildText("rulesEngineConfigurationPath");
	
		m_hmInitParams = new Hashtable();		
		
		//Populate the initParams hashtable
		m_hmInitParams.put("rulesPath", m_strRulesPath);
		m_hmInitParams.put("businessPropertiesPath", m_strBusinessPropertiesPath);
		m_hmInitParams.put("businessDataClassName", m_strBusinessDataClassName);
		m_hmInitParams.put("rulesEngineConfigurationPath", m_strRulesEngineConfigurationPath);
	
		//Initialise the engine
		RulesEngineSingleton.getInstance().initialise(m_hmInitParams);
	
		if (m_RuleLog.isInternalEnabled())
    		m_RuleLog.debug("Initialised the rules engine", CLASS_NAME, strMethodName);
	}

	/**
	 *	Clear the cached rulesets
	 */
	public void clearRulesCash()
	{
		String strMethodName = "clearRulesCash";

		if (m_RuleLog.isInternalEnabled())
    		m_RuleLog.debug("Entered Method", CLASS_NAME, strMethodName);

		// This clears the engine-wide cache, which affects every caller that shares
		// RulesEngineSingleton.
		RulesEngineSingleton.getInstance().clearRulesCash();
	}

	public String getName()
	{
		return "RulesEngineNSServiceSingleton";
	}
}
