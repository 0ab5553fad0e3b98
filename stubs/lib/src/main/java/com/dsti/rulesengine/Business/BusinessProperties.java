/*
 * Stand-in for the rules engine com.dsti.rulesengine, outside code that can't be had here
 * (see README.md, "Stand-ins").
 */
package com.dsti.rulesengine.Business;

import com.dsti.rulesengine.exception.RulesLoadException;

import java.io.File;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * The business properties file (businessPropertiesPath): one element per property under the
 * root, its text the value, e.g. &lt;referLimit type="engine"&gt;100000&lt;/referLimit&gt;.
 * It is read on first use.
 */
public class BusinessProperties {
	private static final BusinessProperties instance = new BusinessProperties();

	private String path;
	private Hashtable nodes;

	public static BusinessProperties getInstance() {
		return instance;
	}

	public synchronized void setPath(String path) {
		this.path = path;
		nodes = null;
	}

	/** the property elements by name */
	public synchronized Hashtable getBusinessPropertiesNodes() throws RulesLoadException {
		if (nodes == null) {
			try {
				Hashtable read = new Hashtable();
				Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
				for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
					if (n.getNodeType() == Node.ELEMENT_NODE)
						read.put(n.getNodeName(), n);
				nodes = read;
			} catch (Exception e) {
				throw new RulesLoadException("Cannot read the business properties " + path + ": " + e, e);
			}
		}
		return nodes;
	}
}
