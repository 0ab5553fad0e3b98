package com.milavik.awd.util;

import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;

/**
 * NSConfigurationExit class for initializing the java system properties.
 * 
 * The configurations exit parses the system configuration file for elements that
 * contain the name of the java system property as indicated by the prefix $JAVASYSPROP.
 * If found, the System.getProperty() function is used to get the related java system property.
 * If the java system property does not exist, the configuration element is left unchanged.
 */
public class SystemProperties extends NSConfigurationExit {

	protected void processElements(ArrayList elementsContainingJavaSystemProperty, 
										String javaSystemPropertyAttribute) {
												
		for (int i = 0; i < elementsContainingJavaSystemProperty.size(); i++) {
			wbDataset processNode = (wbDataset)elementsContainingJavaSystemProperty.get(i);
			
			String tempAttributeValue = processNode.getAttribute(javaSystemPropertyAttribute);
			
			// Only a value of exactly "$JAVASYSPROP:name" is handled; a name containing ':' splits
			// into more parts and is skipped.
			String[] stringArray = tempAttributeValue.split(":");
			if ( stringArray.length == 2 && stringArray[0].equals("$JAVASYSPROP")) {
				
				//if value of stringArray[1] is not set, then retain the default value stored in the element
				String newValue = System.getProperty(stringArray[1]);
				// An unset property keeps the element's existing text.
				if (newValue != null) {
					System.out.println("\t\tSetting " + processNode.getNodeName() + " to " + newValue);
					processNode.setText(newValue);
				}
				// The marker attribute is removed even when no property was found, so each element
				// is processed once.
				processNode.removeAttribute(javaSystemPropertyAttribute);
			}
		}
	}
}
