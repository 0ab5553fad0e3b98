package com.milavik.awd.ns2.jobManager.de;

import com.milavik.awd.util.log;
import com.milavik.de.logging.iLogger;

import java.text.MessageFormat;

import org.dom4j.Element;

public class deLogAdapter implements iLogger {

	MessageFormat messageFormat = new MessageFormat("{0}");

	/**
	 * Only the text after the first " : " is logged, or the whole message if it has none; for
	 * example, "DE : job started" logs "job started".
	 */
	public void log(String message) {
		String[] temp = message.split(" : ", 2);
		log.log(messageFormat, temp.length > 1 ? temp[1] : message);
	}

	public void stop() {
	}

	/**
	 * Both init methods report success without reading their argument.
	 */
	public boolean init(String name) {
		return true;
	}

	public boolean init(Element element) {
		return true;
	}

}
