package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.Iterator;

/**
 * Builds a job that creates a source
 */
public class NSBuildCrtSrc extends keTaskBase {

	/**
	 * Builds a job that creates a source for us to submit
	 */
	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		// Builds an AWD element with a source child marked create="Y". It is appended to the input
		// data, which is changed in place.
		wbDataset awd = new wbDataset("AWD");
		moveAWDFields(data, awd);

		wbDataset source = awd.newChild("source");
		source.setAttribute("create", "Y");

		// This runs before the loop, so dataFile has already been removed and is not copied again
		// as a source child.
		moveImage(data, source);

		// Move the source
		Iterator iter = data.iterateChildren();
		while (iter.hasNext()) {
			wbDataset child = (wbDataset) iter.next();
			String nodeName = child.getNodeName();
			// Every child except these control nodes moves under source, so the job keeps its
			// name, app, trace and readable settings at the top level.
			if (!nodeName.equals("jobName")
				&& !nodeName.equals("appName")
				&& !nodeName.equals("trace")
				&& !nodeName.equals("readable")) {
				data.removeChild(child);
				source.addChild(child);
			}
		}

		data.addChild(awd);

		source = null;
		awd = null;

		return 0;
	}

	/**
	 * Moves common AWD fields
	 * @param data
	 * @param awd
	 */
	protected void moveAWDFields(wbDataset data, wbDataset awd) {
		stdFields.UserID.move(data, awd);
		stdFields.HostName.move(data, awd);
	}

	/**
	 * Moves the image data
	 * @param data
	 * @param source
	 */
	protected void moveImage(wbDataset data, wbDataset source) {
		// The image text is stored as given and labelled base64. It is not encoded here.
		String imageData = data.getChildText("dataFile");
		wbDataset image = source.newChild(stdFields.Image.getName());
		image.setText(imageData);
		image.setAttribute(stdFields.Encoding.getName(), "base64");
		data.removeChild("dataFile");
		image = null;
	}
}
