package com.melvozo.logging;

import java.util.logging.Level;

/**
 * Log levels of the AWD encryption plug-ins: major method entry and exit,
 * with the method's data or without it.
 */
public class AWDLevel extends Level {
	/** major method entry/exit, logged with its data (as detailed as FINER) */
	public static final Level AWD_MAJOR_METHOD_DATA = new AWDLevel("AWD_MAJOR_METHOD_DATA", 400);
	/** major method entry/exit, logged without its data (as detailed as CONFIG) */
	public static final Level AWD_MAJOR_METHOD_NODATA = new AWDLevel("AWD_MAJOR_METHOD_NODATA", 700);

	/**
	 * Levels compare by their int value: 400 equals FINER and 700 equals CONFIG, so level filters
	 * treat these the same way.
	 */
	protected AWDLevel(String name, int value) {
		super(name, value);
	}
}
