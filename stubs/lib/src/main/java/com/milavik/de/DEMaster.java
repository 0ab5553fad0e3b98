/*
 * Stand-in for the Decision Engine (package com.milavik.de), the outside job engine that
 * deJobManager runs every job through and that can't be had here (see README.md, "Stand-ins").
 */
package com.milavik.de;

import com.milavik.de.loaders.LoaderBase;
import com.milavik.de.logging.iLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * The engine's configuration, read from the <de> element:
 * <pre>
 * &lt;de&gt;
 *   &lt;loader&gt;&lt;class&gt;loader class&lt;/class&gt;&lt;app&gt;application&lt;/app&gt;...&lt;/loader&gt;   (one per application;
 *            the first one also serves any application that has none of its own)
 *   &lt;logger&gt;&lt;class&gt;iLogger class&lt;/class&gt;&lt;/logger&gt;
 * &lt;/de&gt;
 * </pre>
 */
public class DEMaster {
	private static DEMaster singleton = new DEMaster(null);

	private final Element config;
	private final List loaders = new ArrayList();
	private iLogger logger = null;

	private DEMaster(Element config) {
		this.config = config;
		if (config == null)
			return;
		for (Iterator i = config.elements("loader").iterator(); i.hasNext(); ) {
			Element e = (Element) i.next();
			try {
				LoaderBase loader = (LoaderBase) Class.forName(e.elementTextTrim("class")).getDeclaredConstructor().newInstance();
				loader.setAppName(e.elementTextTrim("app") == null ? "" : e.elementTextTrim("app"));
				loaders.add(loader);
			} catch (Exception ex) {
				log("cannot create the loader " + e.elementTextTrim("class") + ": " + ex);
			}
		}
		Element l = config.element("logger");
		if (l != null) {
			try {
				iLogger newLogger = (iLogger) Class.forName(l.elementTextTrim("class")).getDeclaredConstructor().newInstance();
				if (newLogger.init(l))
					logger = newLogger;
			} catch (Exception ex) {
				System.err.println("DE : cannot create the logger " + l.elementTextTrim("class") + ": " + ex);
			}
		}
	}

	/** reads the given <de> configuration when it is not the one in use, and returns the master */
	public static synchronized DEMaster getSingleton(Element config) {
		if (config != null && config != singleton.config) {
			if (singleton.logger != null)
				singleton.logger.stop();
			singleton = new DEMaster(config);
			JobCache.getSingleton().clear();
		}
		return singleton;
	}

	static synchronized DEMaster getSingleton() {
		return singleton;
	}

	/** the loader of the application, else the first loader, else null */
	LoaderBase getLoader(String appName) {
		for (Iterator i = loaders.iterator(); i.hasNext(); ) {
			LoaderBase loader = (LoaderBase) i.next();
			if (loader.getAppName().equalsIgnoreCase(appName))
				return loader;
		}
		return loaders.isEmpty() ? null : (LoaderBase) loaders.get(0);
	}

	public void log(String message) {
		if (logger != null)
			logger.log("DE : " + message);
		else
			System.err.println("DE : " + message);
	}
}
