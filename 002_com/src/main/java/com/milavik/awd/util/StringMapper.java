/*
 * Loads a two-way name table from the text file named in its configuration, or "StringMapper.fil",
 * once init has run, and answers lookups from it. Load failures are logged rather than thrown.
 */
package com.milavik.awd.util;

import com.milavik.awd.util.whiteboard.wbDataset;

public class StringMapper implements iLoadable {
	
	private static final String tagName = "name";
	private static final String tagFileName = "fileName";
	private static final String defaultFileName = "StringMapper.fil";

	private String name = null;
	private StringTable table = new StringTable();
	
	public String getName() {
		if (StringHelpers.isBlank(name)) {
			return "StringMapper";
		}
		return name;
	}
	
	public void init(wbDataset initData) throws awdError {
		String fileName;
		
		name = initData.childByName(tagName).getText();
		if (StringHelpers.isBlank(name)) name = getName();
		
		try {
			fileName = initData.getChildText(tagFileName);
			if (StringHelpers.isBlank(fileName)) {
				fileName = defaultFileName;
			}
			
			log.debug(name + " - Loading values from file " + fileName + "...");
			table.load(fileName);
			log.debug("\t" + table.size() + " values loaded.");
		} catch (Exception oops) {
			log.log(oops, name + " - init");
		}
	}
	
	/**
	 * The table stores each pair both ways, so a value also finds its key; unknown text gives
	 * null.
	 */
	public String getValue(String arg1) {
		return table.get(arg1);
	}
}
