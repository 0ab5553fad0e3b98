package com.milavik.awd.util;

/**
 * Cleanup interface
 * Used with aging list...
 */
public interface iAgingItem
{
	/**
	 * Called by aging list when the last activity call > the item's allowed idle time period.
	 */
	void timedOut();

	/**
	 * Returns the last time this object was used
	 * @return the last used/activity time.
	 */
	long lastActivity();

	/**
	 * Returns truue if the item usable time never 'expires'.
	 * @return Boolean value, true if this item never has a use by and should
	 *                        be allowed to exist forever, unless someone
	 *                        steps in and kills its cordz.
	 */
	boolean isPersistent();
}
