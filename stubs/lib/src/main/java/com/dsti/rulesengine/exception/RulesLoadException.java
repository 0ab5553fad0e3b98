/*
 * Stand-in for the rules engine com.dsti.rulesengine, outside code that can't be had here
 * (see README.md, "Stand-ins").
 */
package com.dsti.rulesengine.exception;

/**
 * A rule set or the business properties could not be read.
 */
public class RulesLoadException extends Exception {
	public RulesLoadException(String message, Throwable cause) {
		super(message, cause);
	}
}
