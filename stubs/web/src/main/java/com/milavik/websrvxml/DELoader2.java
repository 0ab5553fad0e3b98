/*
 * STAND-IN for com.milavik.websrvxml.DELoader2, which can't be had here: creates an object from
 * its class name (the Thin Client's NetServer invoker), or gives null when it can't.
 */
package com.milavik.websrvxml;

public class DELoader2 {

	public static Object createObject(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception | LinkageError e) {
			return null;
		}
	}
}
