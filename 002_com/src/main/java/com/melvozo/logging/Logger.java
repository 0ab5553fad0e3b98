package com.melvozo.logging;

import com.melvozo.config.Config;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * This class is a generic interface to various logging implementations.
 * Log levels are taken from java.util.logging.Level.
 */
public abstract class Logger {
	/** set the level for logging. see java.util.logging.Level */
	protected Level level = Level.SEVERE;
	
	//logger = com.melvozo.logging.LoggerSystemOut
	private final static String SystemOutLoggerClass = "com.melvozo.logging.LoggerSystemOut";
	
	/**
	 * creates an instance of a Logger
	 * @param config object
	 * @return a log object or null if an error occurred
	 */
	static public Logger createLogger(Config config) {
		return createLogger(config, null);
	}
	
	/**
	 * creates an instance of a Logger
	 * @param config object
	 * @param defaultLoggerClass if no logger class found in config, then use this logger class
	 * @return a log object or null if an error occurred
	 */
	static public Logger createLogger(Config config, String defaultLoggerClass) {
		// Returns null only when both the configured class and the System.out fallback fail, so
		// callers must check for null.
		Logger logger = null;
		// A missing or blank "logger" entry falls back to defaultLoggerClass. If that is null too,
		// Class.forName throws, and the System.out logger is used instead.
		String logClass = (String)config.get("logger");
		if (null == logClass || logClass.trim().length() == 0)
			logClass = defaultLoggerClass;
		
		try {
			// The class needs a public no-argument constructor. init runs right after
			// construction, so the level is set before initLogger runs.
			logger = (Logger)Class.forName(logClass).newInstance();
			logger.init(config);
		}
		catch(Exception e) {
			System.out.println("Error creating Logger: " + logClass + " will try " + SystemOutLoggerClass);
			//fallback to System.out logger
			try {
				// The fallback gets the same config, so a bad "trace" value is handled the same
				// way here.
				logger = (Logger)Class.forName(SystemOutLoggerClass).newInstance();
				logger.init(config);
			}
			catch(Exception e2) {
				System.out.println("Error creating Logger: " + SystemOutLoggerClass);
				e.printStackTrace();
				logger = null;
			}
		}
		return logger;
	}
	
	public void init(Config config) {
		try {
			// "trace" accepts Level names such as "FINE" or integer strings such as "500". A
			// missing entry keeps the current level.
			String levelname = (String)config.get("trace");
			if (null != levelname) {
				level = Level.parse(levelname);
			}
		}
		catch(IllegalArgumentException e) {
			//stick with priv'ed default level
			level = Level.SEVERE;
		}
		
		// Runs after the level is parsed, so subclasses see the final level.
		initLogger(config);
	}
	
	protected abstract void initLogger(Config config);
	protected abstract void log(String msg);
	protected abstract void log(Throwable throwable);

	/**
	 * log a message for a given trace level. Messages of this level
	 * and above will be logged.
	 * @param level trace level. see java.util.logging.Level
	 * @param msg the message to write to the logger
	 */
	public void log(Level level, String msg) {
		if (isLoggable(level)) 
			log(msg);
	}
	
	/**
	 * log a message for a given trace level. Messages of this level
	 * and above will be logged.
	 * @param level trace level. see java.util.logging.Level
	 * @param msg a formatted message for parms. @see java.text.MessageFormat
	 * @param parm0 the object to be used in the formatted string
	 */
	public void log(Level level, String msg, Object parm0) {
		if (isLoggable(level)) 
			log(MessageFormat.format(msg, parm0));
	}

	/**
	 * log a message for a given trace level. Messages of this level
	 * and above will be logged.
	 * @param level trace level. see java.util.logging.Level
	 * @param msg a formatted message for parms. @see java.text.MessageFormat
	 * @param parm0 the object to be used in the formatted string
	 * @param parm1 the object to be used in the formatted string
	 */
	public void log(Level level, String msg, Object parm0, Object parm1) {
		if (isLoggable(level)) 
			log(MessageFormat.format(msg, parm0, parm1));
	}

	/**
	 * log a message for a given trace level. Messages of this level
	 * and above will be logged.
	 * @param level trace level. see java.util.logging.Level
	 * @param msg a formatted message for parms. @see java.text.MessageFormat
	 * @param parm0 the object to be used in the formatted string
	 * @param parm1 the object to be used in the formatted string
	 * @param parm2 the object to be used in the formatted string
	 */
	public void log(Level level, String msg, Object parm0, Object parm1, Object parm2) {
		if (isLoggable(level)) 
			log(MessageFormat.format(msg, parm0, parm1, parm2));
	}

	/**
	 * log a message for a given trace level. Messages of this level
	 * and above will be logged.
	 * @param level trace level. see java.util.logging.Level
	 * @param msg a formatted message for parms. @see java.text.MessageFormat
	 * @param parms the objects to be used in the formatted string
	 */
	public void log(Level level, String msg, Object[] parms) {
		if (isLoggable(level)) 
			log(MessageFormat.format(msg, parms));
	}

	/**
	 * log a message for a given trace level. Messages of this level
	 * and above will be logged.
	 * @param level trace level. see java.util.logging.Level
	 * @param throwable the throwable to log
	 */
	public void log(Level level, Throwable throwable) {
		if (isLoggable(level)) 
			log(throwable);
	}

	
	/**
	 * is the trace level enabled for logging.
	 * @param level trace level. see java.util.logging.Level
	 * @return true if level is loggable
	 */
	public boolean isLoggable(Level level) {
		// Higher intValue means more severe. With the default SEVERE (1000), WARNING (900) is
		// dropped. A null level throws NullPointerException.
		if (level.intValue() >= this.level.intValue()) 
			return true;
		
		return false;
	}
}
