package com.milavik.awd.util;

/**
 * Defines a function in terms of a name and a method that is to be
 * executed inside of a function.
 */
public interface iFunction extends iLoadable
{
	/**
	 * Corre esta treabajo.
	 * @throws awdError on error
	 */
	void function() throws awdError;
}
