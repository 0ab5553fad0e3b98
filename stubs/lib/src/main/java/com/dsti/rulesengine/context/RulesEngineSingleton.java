/*
 * Stand-in for the rules engine com.dsti.rulesengine, outside code that can't be had here
 * (see README.md, "Stand-ins").
 */
package com.dsti.rulesengine.context;

import com.dsti.rulesengine.Business.BusinessProperties;
import com.dsti.rulesengine.exception.RulesLoadException;
import com.dsti.rulesengine.rules.RuleSet;

import java.io.File;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The engine: rule set "name" is the file rulesPath/name.xml, read once and kept until
 * clearRulesCash(). businessDataClassName and rulesEngineConfigurationPath are not used here.
 */
public class RulesEngineSingleton {
	private static final RulesEngineSingleton instance = new RulesEngineSingleton();

	private String rulesPath = ".";
	private final Hashtable cache = new Hashtable();

	public static RulesEngineSingleton getInstance() {
		return instance;
	}

	public synchronized void initialise(Hashtable params) {
		String path = (String) params.get("rulesPath");
		if (path != null && path.length() > 0)
			rulesPath = path;
		BusinessProperties.getInstance().setPath((String) params.get("businessPropertiesPath"));
		cache.clear();
	}

	/** the rule set, or null when there is no file for it */
	public synchronized RuleSet getRuleSet(String name) throws RulesLoadException {
		RuleSet ruleSet = (RuleSet) cache.get(name);
		if (ruleSet == null) {
			File file = new File(rulesPath, name + ".xml");
			if (!file.isFile())
				return null;
			try {
				ruleSet = new RuleSet(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
			} catch (Exception e) {
				throw new RulesLoadException("Cannot read the rule set " + file + ": " + e, e);
			}
			cache.put(name, ruleSet);
		}
		return ruleSet;
	}

	public synchronized void clearRulesCash() {
		cache.clear();
	}
}
