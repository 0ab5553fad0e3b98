package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.dom4j.Element;

/**
 * <p>
 * Title: AWDSetFlags
 * </p>
 * <p>
 * Description: Sets external flags on awd Objects
 * </p>
 * @ingroup ke
 */
public class AWDSetFlags extends keTaskBase
{
	/** Node to add flags to */
	private String strNode;
	/** Object item to modify */
	private String strObjectName;
	/** Name of attribute to set */
	private String strAttributeName;
	/** Value for attribute */
	private String strAttributeValue;
	/** Xpath query for all or some transactions */
	private String strXpathName;
	/** determines if task is initialized */
	private boolean initialized = false;
	/** definition of classname for logging purpose */
	private static final String CLASS_NAME_LOGGING = "AWDSetFlags";

	/** Invalid Configuration error message */
	public static final awdMessageFormat INVCONFIG = new awdMessageFormat(
			"INVCONFIG",
			"The task {0} contained invalid configuration.  "
					+ "The parameter {1} is required, cannot continue.");

	/**
	 * The purpose of the execute method is to adjust the flags of an awd Object
	 * based on the request in the whiteboard. Configurable parameters:
	 * <ul>
	 * <li><b>objectName </b>- Object to modify like Folder, Work , or Source
	 * <li><b>xpathName </b>- Xpath statement if you want more control
	 * <li><b>childNode </b>- Child element to set attribute on</li>
	 * <li><b>attributeName </b>- Attribute name of a flag to set</li>
	 * <li><b>attributeValue </b>- Value of the flag to set</li>
	 * </ul>
	 */
	public int execute(wbDataset data, TraceFlag trace) throws awdError
	{
		// Parameters are read once and cached; a configuration error leaves initialized false, so
		// the check repeats on every run.
		if (!initialized)
		{
			strObjectName = getParameter("objectName");
			strXpathName = getParameter("xpathName");
			strNode = getParameter("childNode");
			strAttributeName = getParameter("attributeName");
			strAttributeValue = getParameter("attributeValue");

			// if attributeName or value is blank report a configuration error
			if (StringHelpers.isBlank(strAttributeName))
			{
				// Returning 1 signals a configuration failure; no items are touched.
				configurationError(data, trace, "attributeName");
				return 1;
			}
			if (StringHelpers.isBlank(strAttributeValue))
			{
				configurationError(data, trace, "attributeValue");
				return 1;
			}

			if (trace.isOn(TraceFlag.DEBUG))
				log.debug(new StringBuffer(String.valueOf(getTaskName())).append(
						" - Parameters:").append("\n\t\t\t\t").append(
						"objectName").append(" = ").append(
						strObjectName).append("\n\t\t\t\t").append(
						"xpathName").append(" = ").append(
						strXpathName).append("\n\t\t\t\t").append(
						"childNode").append("  = ").append(
						strNode).append("\n\t\t\t\t").append(
						"attributeName").append("  = ").append(
						strAttributeName).append("\n\t\t\t\t").append(
						"attributeValue").append(" = ").append(
						strAttributeValue).toString());

			initialized = true;
		}

		// Only one source of targets is used: objectName wins over xpathName, which wins over the
		// default node types.
		ArrayList list = new ArrayList(10);

		// grab the list of objects
		if (!StringHelpers.isBlank(strObjectName))
		{
			data.childrenByName(strObjectName, list, true);
		}
		else if (!StringHelpers.isBlank(strXpathName))
		{
			// XPath matches are wrapped as new datasets around the same elements, so the
			// attributes set below land in the whiteboard.
			List matchedElements = data.getElement().selectNodes(strXpathName);
			ListIterator theIterator = matchedElements.listIterator();
			while (theIterator.hasNext())
			{
				wbDataset tempDataset = new wbDataset((Element) theIterator
						.next());
				list.add(tempDataset);
			}
		}
		else
		{
			// default behavior
			data.childrenByName("case", list, true);
			// Default targets are every case, transaction, folder and source, gathered into one
			// list in that order.
			data.childrenByName("transaction", list, true);
			data.childrenByName("folder", list, true);
			data.childrenByName("source", list, true);
		}

		int nItems = list.size();

		if (trace.isOn(TraceFlag.DEBUG))
			log.debug(new StringBuffer(CLASS_NAME_LOGGING).append(
					" - There are ").append(nItems).append(" items to be processed.").toString());

		for (int i = 0; i < nItems; i++)
		{
			// retrieve the item from the list
			wbDataset item = (wbDataset) list.get(i);
			wbDataset node = null;
			// With no childNode configured, the attribute goes on the matched object itself;
			// otherwise it goes on a named child, which is created when absent.
			if (StringHelpers.isBlank(strNode))
			{
				node = item;
			}
			else
			{
				node = item.childByName(strNode);
				if (node == null)
					node = item.newChild(strNode);
			}

			if (node != null)
				node.setAttribute(strAttributeName, strAttributeValue);
		}

		return 0;
	}

	/**
	 * logs and adds an error
	 * 
	 * @param data
	 * @param trace
	 * @param parameter
	 *            bad parameter
	 */
	private void configurationError(wbDataset data, TraceFlag trace,
			String parameter)
	{
	
		if (trace.isOn(TraceFlag.DEBUG))
			log.log(INVCONFIG, getTaskName(), parameter);

		data.addError(new awdError(INVCONFIG, getTaskName(), parameter),
				getTaskName());

	}
}
