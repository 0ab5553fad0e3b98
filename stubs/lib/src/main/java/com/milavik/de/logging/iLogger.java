/*
 * Stand-in for the Decision Engine (package com.milavik.de), the outside job engine that
 * deJobManager runs every job through and that can't be had here (see README.md, "Stand-ins").
 */
package com.milavik.de.logging;

import org.dom4j.Element;

/**
 * Where the engine writes its log lines ("DE : message").
 */
public interface iLogger {
	void log(String message);

	void stop();

	boolean init(String name);

	boolean init(Element config);
}
