/*
 * Resolves and caches this host's address. It uses the java.ip.server.hostname system property
 * when that is set, and otherwise the local host, whose textual address then fills meString.
 */
package com.milavik.awd.util;

import java.net.InetAddress;
import java.util.Properties;

/**
 * A bunch of useful and efficient helpers for networking.
 */
public class NetHelpers {

	private static InetAddress me = null;
	private static Properties systemProperties = System.getProperties();
  private static String meString = systemProperties.getProperty("java.ip.server.hostname");

	/**
	 * Returns meString as given, so a configured host name comes back unresolved rather than as an
	 * IP.
	 */
	public static String myIP() {
		if (myInetAddress() == null)
			return null;
		else
			return meString;
	}

	public static InetAddress myInetAddress() {
		if (me == null) {
			try {
				// if we don't get it directly, resolve the IP
				if (StringHelpers.isBlank(meString)) {
					me = InetAddress.getLocalHost();
					meString = me.getHostAddress();
				}
				else
					me = InetAddress.getByName(meString);
			}
			catch (Exception e) {
				// Leaving me null makes the next call retry the lookup.
				me = null;
				log.log(e, "NetHelpers::myInetAddress");
			}
		}

		return me;
	}

	public static String buildRMI(String service) {
		if (myInetAddress() == null)
			return null;
		else
			return new StringBuffer("//").append(meString).append("/").append(service).toString();
	}
}
