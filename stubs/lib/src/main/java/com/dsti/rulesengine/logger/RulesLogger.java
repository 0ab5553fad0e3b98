/*
 * Stand-in for the rules engine com.dsti.rulesengine, outside code that can't be had here
 * (see README.md, "Stand-ins").
 */
package com.dsti.rulesengine.logger;

/**
 * The engine's log: errors go to standard error; the debug, info and internal levels are off.
 */
public class RulesLogger {
	private static final RulesLogger instance = new RulesLogger();

	public static RulesLogger getInstance() {
		return instance;
	}

	public boolean isDebugEnabled() {
		return false;
	}

	public boolean isInfoEnabled() {
		return false;
	}

	public boolean isInternalEnabled() {
		return false;
	}

	public void debug(String message, String className, String method) {
	}

	public void info(String message, String className, String method) {
	}

	public void error(String message, String className, String method) {
		System.err.println("RulesEngine " + className + "." + method + ": " + message);
	}
}
