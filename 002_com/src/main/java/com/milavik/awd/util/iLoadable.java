package com.milavik.awd.util;

import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * Defines the core methods for application classes that are loaded
 * from the ns.xml file.
 */
public interface iLoadable
{
	/**
	 * The object is to load any initialization data it needs.  This init
	 * should only be called once, and before any work is actually
	 * performed by this object.
	 * @param  initData Contains some configuration information for the object to use at init.
	 * @throws awdError generic
	 */
	void init( wbDataset initData ) throws awdError;

	/**
	 * Returns the name that this object is identified by, see xml conf file tagName.
	 * @return the name of this object
	 */
	String getName();
}
