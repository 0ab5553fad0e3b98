/*
 * Stand-in for the rules engine com.dsti.rulesengine, outside code that can't be had here
 * (see README.md, "Stand-ins").
 */
package com.dsti.rulesengine.rules;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A rule set file: &lt;ruleSet&gt; with &lt;rule&gt; elements (attributes id, name, priority, ...).
 * A rule fires when every &lt;if test="XPath"/&gt; of it is true on the input document's root.
 * The result is &lt;result&gt; with &lt;rules&gt; (one &lt;rule&gt; per fired rule: its attributes and
 * its other child elements), &lt;lobsUpdate&gt;, &lt;updateFields&gt; and &lt;engineUpdate&gt; (the
 * children of the fired rules' elements of that name) and &lt;rulesRejections&gt; (a &lt;rule&gt;
 * with the attributes of each rule that did not fire).
 */
public class RuleSet {
	private static final String[] SECTIONS = { "lobsUpdate", "updateFields", "engineUpdate" };

	private final Element ruleSet;

	public RuleSet(Element ruleSet) {
		this.ruleSet = ruleSet;
	}

	public Document executeRulesSet(Document input) throws Exception {
		Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element result = (Element) out.appendChild(out.createElement("result"));
		Element rules = (Element) result.appendChild(out.createElement("rules"));
		for (int i = 0; i < SECTIONS.length; i++)
			result.appendChild(out.createElement(SECTIONS[i]));
		Element rejections = (Element) result.appendChild(out.createElement("rulesRejections"));
		for (Node rule = ruleSet.getFirstChild(); rule != null; rule = rule.getNextSibling()) {
			if (!"rule".equals(rule.getNodeName()))
				continue;
			boolean fires = true;
			for (Node c = rule.getFirstChild(); c != null && fires; c = c.getNextSibling())
				if ("if".equals(c.getNodeName()))
					fires = ((Boolean) XPathFactory.newInstance().newXPath().evaluate(((Element) c).getAttribute("test"),
							input.getDocumentElement(), XPathConstants.BOOLEAN)).booleanValue();
			Element copy = out.createElement("rule");
			NamedNodeMap attrs = rule.getAttributes();
			for (int a = 0; a < attrs.getLength(); a++)
				copy.setAttribute(attrs.item(a).getNodeName(), attrs.item(a).getNodeValue());
			if (!fires) {
				rejections.appendChild(copy);
				continue;
			}
			rules.appendChild(copy);
			for (Node c = rule.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c.getNodeType() != Node.ELEMENT_NODE || "if".equals(c.getNodeName()))
					continue;
				Node section = null;
				for (int n = 0; n < SECTIONS.length; n++)
					if (SECTIONS[n].equals(c.getNodeName()))
						section = result.getElementsByTagName(SECTIONS[n]).item(0);
				if (section == null)
					copy.appendChild(out.importNode(c, true));
				else
					for (Node f = c.getFirstChild(); f != null; f = f.getNextSibling())
						if (f.getNodeType() == Node.ELEMENT_NODE)
							section.appendChild(out.importNode(f, true));
			}
		}
		return out;
	}
}
