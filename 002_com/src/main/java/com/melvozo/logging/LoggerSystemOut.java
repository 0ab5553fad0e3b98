package com.melvozo.logging;

import com.melvozo.config.Config;

/**
 * Default AWD Logger. Simply outputs message to System.out. 
 */
public class LoggerSystemOut extends Logger {

	/**
	 * Needs no configuration. All output goes to System.out.
	 */
	protected void initLogger(Config config) {
	}

	protected void log(String msg) {
		System.out.println(msg);
	}

	protected void log(Throwable throwable) {
		throwable.printStackTrace();
	}
}
