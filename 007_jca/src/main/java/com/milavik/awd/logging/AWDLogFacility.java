/*
 * Reads a logging properties file or stream into the global LogManager, replacing its
 * configuration.
 */
package com.milavik.awd.logging;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.logging.LogManager;

/**
 * Configures java.util.logging from a logging properties file or stream.
 */
public class AWDLogFacility {
	public static void configureLogging(String fileName) throws Exception {
		InputStream is = new FileInputStream(fileName);
		try {
			configureLogging(is);
		} finally {
			is.close();
		}
	}

	public static void configureLogging(InputStream is) throws Exception {
		LogManager.getLogManager().readConfiguration(is);
	}
}
