/*
 * Creates an object from the class named in the dataset's "class" entry using its no-argument
 * constructor. It then calls init with the same dataset before returning the object. Each failure
 * is rethrown as an awdError carrying a message format and the class name.
 */
package com.milavik.awd.util;

import com.milavik.awd.util.whiteboard.wbDataset;

public class Loadable {
	public static final String tagClassName   = "class";

	public static final awdMessageFormat IVLDCLASS  = new awdMessageFormat("lmIVLDCLASS",  "The class name {0} is invalid.");
	public static final awdMessageFormat NOCLASS    = new awdMessageFormat("lmNOCLASS",    "The class {0} could not be found.");
	public static final awdMessageFormat NOACCESS   = new awdMessageFormat("lmNOACCESS",   "The class {0} could not be accessed.");
	public static final awdMessageFormat NOINSTAN   = new awdMessageFormat("lmNOINSTAN",   "The class {0} could not be instantiated.");
	public static final awdMessageFormat NOLOAD     = new awdMessageFormat("lmNOLOAD",     "The class {0} could not be loaded.");

	static public iLoadable load(wbDataset baseNode, String nodeName) throws awdError {
		wbDataset data = baseNode.getDatasetByName(nodeName);
		return load(data);
	}

	static public iLoadable load(wbDataset initData) throws awdError {
		String className = initData.get(tagClassName);

		// A blank name is rejected before any class lookup is tried.
		if (StringHelpers.isBlank(className))
			throw new awdError(IVLDCLASS, className);

		try {
			Class    cls    = Class.forName(className);
			// A class that does not implement iLoadable fails this cast, and the error is reported
			// as NOLOAD through the final catch.
			iLoadable module = (iLoadable)cls.newInstance();

			// An awdError or other failure thrown by init is logged at debug level and replaced by
			// a NOLOAD error.
			module.init(initData);

			return module;
		}
		catch(ClassNotFoundException e1) {
			throw new awdError(NOCLASS, className);
		}
		catch(IllegalAccessException e3) {
			throw new awdError(NOACCESS, className);
		}
		catch(InstantiationException e4) {
			throw new awdError(NOINSTAN, className);
		}
		catch(Throwable e5) {
			log.debug(e5);
			throw new awdError(NOLOAD, className);
		}
	}
}
