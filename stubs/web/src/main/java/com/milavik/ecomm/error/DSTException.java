/*
 * STAND-IN for com.milavik.ecomm.error.DSTException of the EComm web framework, which can't be
 * had here: what EComm3Session throws when a session value is missing or not of the kind asked for.
 */
package com.milavik.ecomm.error;

public class DSTException extends Exception {

	public DSTException(String message) {
		super(message);
	}
}
