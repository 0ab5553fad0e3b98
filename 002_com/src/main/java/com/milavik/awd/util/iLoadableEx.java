package com.milavik.awd.util;

/**
 * A loadable object that can also be shut down.
 */
public interface iLoadableEx extends iLoadable
{
	/**
	 * The object is to shutdown and release any active resources.
	 * After init and before shutdown the object can be called to
	 * do useful work.  This should be one of the last calls on the
	 * object, unless the object will be reinitialized.
	 */
	void shutdown();
}
