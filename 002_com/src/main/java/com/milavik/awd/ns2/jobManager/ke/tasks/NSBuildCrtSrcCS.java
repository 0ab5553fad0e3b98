package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * Builds a job that submits a source for us with Collection Services (CS)
 */
public class NSBuildCrtSrcCS extends NSBuildCrtSrc {

	/**
	 * Builds the create source job
	 */
	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		// Uses the base flow unchanged. Only the two hooks below differ.
		return super.execute(data, trace);
	}

	/**
	 * Moves the common AWD fields
	 * @param data
	 * @param awd
	 */
	protected void moveAWDFields(wbDataset data, wbDataset awd) {
		super.moveAWDFields(data, awd);
		// Adds the password to the base fields. The move is taken to remove the field from data,
		// as the loop later relocates everything else.
		stdFields.Password.move(data, awd);
	}

	/**
	 * Moves the image data
	 * @param data
	 * @param source
	 */
	protected void moveImage(wbDataset data, wbDataset source) {
		// Wraps the image in collection/collectionVersion/file with sequence 1. Encoding is
		// written as a child element here, not an attribute.
		String imageData = data.getChildText("dataFile");
		wbDataset coll = source.newChild("collection");
		wbDataset collVer = coll.newChild("collectionVersion");

		wbDataset file = collVer.newChild("file");
		file.setChildText("sequence", "1");

		// Missing values default to one index and TIF.
		String idxCnt = StringHelpers.getDefValue(data.getChildText("fileIndexCount"), "1");
		String format = StringHelpers.getDefValue(data.getChildText("fileFormat"), "TIF");
		file.setChildText("fileIndexCount", idxCnt);
		file.setChildText("fileFormat", format);

		// These are removed so the base loop does not also copy them into the source.
		data.removeChild("fileIndexCount");
		data.removeChild("fileFormat");

		wbDataset image = file.newChild(stdFields.Image.getName());
		image.setChildText("data", imageData);
		image.setChildText(stdFields.Encoding.getName(), "base64");
		data.removeChild("dataFile");

		coll = null;
		collVer = null;
		file = null;
		image = null;
	}

}
