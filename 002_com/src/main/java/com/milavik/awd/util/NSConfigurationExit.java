package com.milavik.awd.util;

import com.melvozo.config.ConfigurationExit;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;

/**
 * It permits the developer to process the configuration EXCEPT the section
 * containing the identifying tag and its attributes. This section is
 * bypassed so that it can flow to AWD's standard Configuration processing.
 */
public abstract class NSConfigurationExit implements ConfigurationExit {

	/**
	 * The attribute name comes from the overrideTag child of configurationExits; every element
	 * carrying that attribute is passed to processElements.
	 */
	public boolean processConfiguration(Object config) {
		wbDataset       configDoc = (wbDataset) config;
		wbDataset       configExits = configDoc.childByName("configurationExits");
		String          attribute = configExits.getChildText("overrideTag");

		//--- Get all tags for this configuration type
		ArrayList       theList = configDoc.childrenByAttribute(attribute, null, null, true);
		processElements(theList, attribute);
		return true;
	}

	/**
	 * Receives the matched elements together with the attribute name used to select them.
	 */
	abstract protected void processElements(ArrayList elements, String attribute);
}
