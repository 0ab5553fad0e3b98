package com.milavik.awd.jca;

import com.milavik.awd.logging.AWDLogFacility;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
	Loggable configures java.util.logging for this package through AWDLogFacility,
	using the file named by logProperties or the AWDLogging.properties resource.
	The configuration is only applied once and the logger is also only generated once.
  
 */
public abstract class Loggable
{
  /**Cached <code>Class</code> objects used to resolve the class names below.*/
  static Class loggerClass;
  static Class loggableClass;

  private static final String MESSAGE_LOGGING_STARTED = "Logging started: ";
	/**
	 * Class.forName failures surface as NoClassDefFoundError from classForName, so a missing class
	 * fails initialization of Loggable itself.
	 */
	private static final String NAME_J2SE_LOGGER =
    (loggerClass == null ? (loggerClass = classForName("java.util.logging.Logger")) : loggerClass).getName();
	private static final String METHODNAME_SAFELOG = "safeLog";

	/**Name of the logging properties file.*/
	public static final String LOGGING_PROPERTIES_FILENAME = "AWDLogging.properties";
	/**Package name used in logging configuration files for this Loggable class.*/
	protected static final String packageName =
    (loggableClass == null ? (loggableClass = classForName("com.milavik.awd.jca.Loggable")) : loggableClass).getPackage().getName();

	/**Log level used to indicate a log entry is only intended for Exceptions that require the end-user
   * and solution providers attention.  This is the only log level that will be used if
   * Loggable.LEVEL_LOGGING_AT is set to Level.SEVERE.*/
	public static final Level LEVEL_CRITICAL_EXCEPTIONS_ONLY = Level.SEVERE;
	/**Log level used to indicate a log entry is only intended for logging at application deployment time.*/
	public static final Level LEVEL_GLOBAL_FACTORY_INIT = Level.WARNING;
	/**Log level used to indicate that an instance of ManagedConncetion or Connection was created using information available to an instance of ManagedConnectionFactory.*/
	public static final Level LEVEL_CONNMANAGEMENT_INSTANCECREATE = Level.INFO;
	/**Log level used to indicate a log entry is intended to trace important decision points in the program flow with no additional data.*/
	public static final Level LEVEL_MILEMARKERS_NODATA = Level.CONFIG;
	/**Log level used to indicate a log entry is intended to log exceptions that have specific meaning in the context of a JCA Adapter but also
   * relate to non-critical exceptions that do not typically cause errors that passed up to the end-user.*/
	public static final Level LEVEL_NOTSUPPORTED_EXCEPTIONS = Level.FINE;
	/**Log level used to indicate a log entry is intended to trace important decision points in the program flow including method parameters passed in and the method return value.*/
	public static final Level LEVEL_MILEMARKERS_WITHDATA = Level.FINER;
	/**Log level used to indicate a log entry is intended to trace all method entry and exit points.*/
	public static final Level LEVEL_IN_AND_OUT_ALLMETHODS = Level.FINEST;
	/**A prefix String used to indicate a class method is returning.*/
	protected static final String LOG_MSG_EXIT = "EXITING";
	/**A preix String used to indicate a class method is starting.*/
	protected static final String LOG_MSG_ENTER = "ENTERING";
	/**A prefix String used to indicate the System is closing a Socket.*/
	protected static final String LOG_MSG_SOCKET = "Closing Socket";
	/**A prefix String used to indicate that a method is one that returns a value contained in a member field of the class.*/
	protected static final String LOG_MSG_ACCESSOR = "ACCESSOR METHOD";
	/**A prefix String used to indicate that an exception was thrown.*/
	protected static final String LOG_MSG_THROWNERROR = "An error was thrown! ";
	/**String used to indicate the user of an instance of this class can correct an input type mistake.*/
	protected static final String LOG_MSG_INVALID_INPUT_TYPE = "Input type not supported. Must be of type: String, DOM4J Document or W3C Document. ";
	/**Label used to indicate that a method's input parameters are follow.*/
	protected static final String LOG_LABEL_PARAMETERS = " PARAMETERS: ";
	/**Label used to indicate that a method's return value is following.*/
	protected static final String LOG_LABEL_RETURN = " RETURN: ";
  /**An empty String.*/
  protected static final String EMPTY_STRING = "";

	/**
	 * Every JCALogRecord is created at this level (SEVERE), whatever level safeLog or isLoggable
	 * checks, so handlers and formatters always see SEVERE records.
	 */
	private static final Level LEVEL_LOGGING_AT = LEVEL_CRITICAL_EXCEPTIONS_ONLY;
	private static boolean loggingConfiged = false;
	private static Logger logger = null;

  /**Name of the logging configuration file used when the logger is first configured.*/
  protected static String logProperties = null;
  
  /**Exception message used when the target EIS could not be contacted.*/
  protected static final String EXCEPTION_NO_CONNECTION = "The adapter could not connect to the remote EIS.";
  
	/**Get the <code>Logger</code> for logging infromation about events that are external
	 * to the EIS.
	 * @return Returns the package level logger.*/
	public Logger getLogger()
	{
		Logger log = null;

		//Configure this Loggable with the provided logging configuration file.
		try
		{
			if (loggingConfiged == true)
			{
				log = logger;
			}
			else
			{
				// The flag is set before configuring, so configuration is attempted at most once.
				// If it throws, this call returns null and later calls return whatever logger
				// safeLog has already created.
				loggingConfiged = true;
				// configureLogFacility logs through safeLog, which creates the logger itself.
				// Logging therefore works during configuration without re-entering getLogger.
				configureLogFacility(logProperties);
				log = generateLogger();
				// Logger.getLogger returns the same named instance here and in safeLog, so this
				// assignment does not create a second logger.
				logger = log;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return log;
	}

	/**Generates a logger for the given logging name used by the J2EE Container.
	 * @param loggerName The name of the logger as expected by the J2EE Container.
	 * @return Returns the configured logger required by this instance.*/
	private Logger generateLogger(String loggerName)
	{
		Logger log = Logger.getLogger(loggerName);

    // Log the 'effective' logging level
    Level logLevel = getParentLevel(log.getParent());
    log.info(MESSAGE_LOGGING_STARTED + logLevel);

    return log;
	}
  
	/**Generates a logger for the given Resource Adapter.
	 * @return Returns the configured logger required by this instance.*/
	private Logger generateLogger()
	{
		return generateLogger(packageName);
	}
  
	/**Attempts to inialize a log facility based on the provided properties file.  If <code>logFilename</code> is null
	 * or does not name an existing file, the <code>AWDLogging.properties</code> resource of the class loader is used instead.
	 * @param logFilename The path of the logging properties file.*/
	private final void configureLogFacility(String logFilename) throws java.lang.Exception
	{
		safeLog(LEVEL_GLOBAL_FACTORY_INIT, new JCALogRecord(this, LOG_MSG_ENTER, new Object[]{logFilename}));
    
		try
		{
      // A null logFilename makes the File constructor throw NullPointerException. The catch below
      // treats that as "no file given" and falls back to the classpath resource.
      File logFile = new File(logFilename);
      
      if (logFile.exists())
      {
        safeLog(LEVEL_GLOBAL_FACTORY_INIT,
          new JCALogRecord(this, "Configuring logging with the file '" + logFilename + "'"));
        
        AWDLogFacility.configureLogging(logFilename);
      }
      else
      {
        // A name that does not exist also falls back to AWDLogging.properties from the class
        // loader, and then to the existing configuration if that resource is absent.
        configureLogFacility(getInputStream());
      }
		}
		catch (NullPointerException npe)
		{
			//No logging configuration file name was given.
			safeLog(LEVEL_GLOBAL_FACTORY_INIT, new JCALogRecord(this, npe));
			configureLogFacility(getInputStream());
		}
    catch (Exception e)
    {
      // Other configuration failures are only logged and not rethrown, so getLogger still returns
      // a logger.
      safeLog(LEVEL_CRITICAL_EXCEPTIONS_ONLY, new JCALogRecord(this, e));
    }
	}
  
	/**Attempts to inialize a log facility based on the provided InputStream.
   * @param is The logging configuration stream, or null if none is available.*/
	private final void configureLogFacility(InputStream is) throws java.lang.Exception
	{		
		if (is != null)
		{
			safeLog(LEVEL_GLOBAL_FACTORY_INIT, new JCALogRecord(this, "Configuring logging with input stream."));
			AWDLogFacility.configureLogging(is);
		}
		else
		{
			configureLogFacility();
		}
	}
  
	/**Logs that no logging configuration was found and the existing logging
   * configuration stays in use.*/
	private final void configureLogFacility() throws java.lang.Exception
	{
		safeLog(LEVEL_GLOBAL_FACTORY_INIT,
      new JCALogRecord(this, "No valid logging configuration given.  Using pre-existing logging file."));
	}
  
	/**Access to the default input stream from the <code>ClassLoader</code> of the
   *	invoking Object.*/
	private final InputStream getInputStream()
	{
		InputStream is = null;
		is = this.getClass().getClassLoader().getResourceAsStream(LOGGING_PROPERTIES_FILENAME);
		
		return is;
	}
  
	/**Gets the <code>Level</code> associated with logger
   *	<code>parent<code> or one of it's closest parents.
   * @param parent The <code>Logger</code> to retrieve the log level for.
	 * @return Returns the <code>Level</code> associated for the <code>Logger</code> or
   *	one of it's parent <code>Logger</code> objects.*/
	private static final Level getParentLevel( Logger parent )
  {
    Level returnLevel = null;
    if ( parent != null )
    {
      Level currentLevel = parent.getLevel();
      if ( currentLevel != null )
      {
        returnLevel = currentLevel;
      }
      else
      {
        returnLevel = getParentLevel(parent.getParent());
      }
    }
    return returnLevel;
  }

	/**Determines if a <code>String</code> is valid.  Valid is defined as not null and having a length greater than zero.
	 * @param input The <code>String</code> to test.
	 * @return True if the <code>String</code> is not null and has more than 0 characters, false otherwise.*/
	protected boolean stringIsValid(String input)
	{
		return (input != null && input.length() > 0);
	}

	/**Takes the value of an Object and converts it to a String.  If input is null the
   * method will return a String with no characters as opposed to a <code>null</code>.
   * @param input Any Object that can be converted to a String.
   * @return Returns a <code>String</code> representation of the input Object.*/
  protected String nullEmpty(Object input)
  {
    String output = "";

    if (input != null) { output = input.toString(); }
    
    return output;
  }
  
	/**Checks the log levels for <code>Loggable</code> to determine if a specified
   * <code>Level</code> is loggable.
   * @param level A <code>Level</code> to log at.
   * @return Returns a <code>Boolean</code> indicating if a given log <code>Level</code> should
   *		be logged to the active logs.*/
  protected boolean isLoggable(Level level)
  {
    int logInt = 0;
    return getLogger().isLoggable(level);
  }

	/**Try to log only if the logger can be instantiated and the <code>Level</code>
   * is loggable.
	 * @param level The <code>Level</code> to log at if it meets or exceeds the threshold for active logging.
	 * @param methodName The message prefix of the log record.
	 * @param message The value logged as the return value of the log record.*/
  protected void safeLog(Level level, String methodName, String message)
  {
    safeLog(level, new JCALogRecord(this, methodName, message));
  }
  
	/**Try to log only if the logger can be instantiated and the <code>Level</code>
   * is loggable.
	 * @param record A Logging record to be sent to the logging facility.
	 * @param level The <code>Level</code> to log the <code>record</code> <code>LogRecord</code>
   *  at if it meets or exceeds the threshold for active logging.*/
  protected void safeLog(Level level, JCALogRecord record)
  {    
    try
    {
      // If not initialized yet, will return null
      if (logger == null) { logger = generateLogger(packageName); }
      
      if (logger != null && logger.isLoggable(level)) { logger.log(record); }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  static Class classForName(String classNameVar)
  {
    try
    {
      return Class.forName(classNameVar);
    }
    catch (ClassNotFoundException ce)
    {
      throw new NoClassDefFoundError(ce.getMessage());
    }
  }
 
  /**A log record that determines the class and method that initiated the log record.*/
  public static class JCALogRecord extends LogRecord
  {
    /**
     * This flag is transient, so a deserialized record never searches the stack and keeps any
     * source fields already set.
     */
    private transient boolean shouldDetermineSource;
    private static final long serialVersionUID = 8390766632290394064L;
    private final Loggable owner;

    public String getSourceClassName()
    {
      if (shouldDetermineSource)
        findCaller();
      return super.getSourceClassName();
    }

    public String getSourceMethodName()
    {
      if (shouldDetermineSource)
        findCaller();

      return super.getSourceMethodName();
    }

    public void setSourceClassName(String sourceClassName)
    {
      super.setSourceClassName(sourceClassName);
      shouldDetermineSource = false;
    }

    public void setSourceMethodName(String sourceMethodName)
    {
      super.setSourceMethodName(sourceMethodName);
      shouldDetermineSource = false;
    }

    /**
     * The stack walk runs lazily, on the first request for the source class or method, and is
     * attempted only once.
     */
    private void findCaller()
    {
      // This is cleared first so a failed or partial search is not repeated. The setters below
      // clear it as well.
      shouldDetermineSource = false;

      // Walk outward from this frame: skip everything up to the first java.util.logging.Logger
      // frame, then skip Logger and safeLog frames. The first frame left is the code that asked to
      // log. For example, in findCaller, getSourceClassName, a formatter, Logger.log, safeLog,
      // safeLog, SocketTool.getSocket, the result is SocketTool.getSocket.
      StackTraceElement stack[] = new Throwable().getStackTrace();
      int ix = 0;
      while (ix < stack.length)
      {
        StackTraceElement frame = stack[ix];
        if (frame.getClassName().equals(NAME_J2SE_LOGGER))
        {
          break;
        }
        ix++;
      }

      while (ix < stack.length)
      {
        StackTraceElement frame = stack[ix];
        String cname = frame.getClassName();
        String methodname = frame.getMethodName();
        if (!cname.equals(NAME_J2SE_LOGGER) &&
          !methodname.equals(METHODNAME_SAFELOG))
        {
          break;
        }
        ix++;
      }

      // When no Logger frame is on the stack, for instance when source is read after logging
      // returned, ix equals stack.length and the source fields stay unset.
      if (ix < stack.length)
      {
        StackTraceElement frame = stack[ix];
        setSourceClassName(frame.getClassName());
        setSourceMethodName(frame.getMethodName());
      }
    }

    /**Default constructor that sets the inputed message for the <code>LogRecord</code> and
     * sets the <code>Level</code> specific to the <code>Loggable</code>.  This is the
     * default log record used in all Loggable classes.  The message can be set after construction
     * if it must be determined after the <code>LogRecord</code>.
     * @param m The message to be logged by the standard log file.*/
    public JCALogRecord(Loggable localizer, String m)
    {
      super(LEVEL_LOGGING_AT, m);
      
      owner = localizer;
      shouldDetermineSource = true;
    }
    
    /**Default constructor that sets the inputed <code>Throwable</code> for the <code>LogRecord</code> and
     * sets the <code>Level</code> specific to the <code>Loggable</code>.  The message will be set to whatever
     * constitutes an error in the class.
     * @param t The <code>Throwable</code> to be logged by the standard log file.*/
    public JCALogRecord(Loggable localizer, Throwable t)
    {
      super(LEVEL_LOGGING_AT, LOG_MSG_THROWNERROR);
      
      owner = localizer;
      shouldDetermineSource = true;
      
      setThrown(t);
    }
    
    /**Specialized default constructor that sets the message for a <code>LogRecord</code> to indicate that a method is being entered and defines
     * the paramters that were passed to the method.  The <code>LogRecord</code> level is set specific to the
     * <code>Loggable</code>.
     * @param m The message to be logged by the standard log file.
     * @param parameters Parameters to be prepended to the log message.*/
    public JCALogRecord(Loggable localizer, String m, Object[] parameters)
    {
      this(localizer, m, parameters, null);
    }
    
    /**Specialized constructor that sets the message for a <code>LogRecord</code> to indicate that a zero parameter method
     * is being exited.  The <code>returnValue</code> is appended to the returned message.
     * The <code>LogRecord</code> level is set specific to the <code>Loggable</code>.
     * @param m The message to be logged by the standard log file.
     * @param returnValue The Object to be logged as the method's return value.*/
    public JCALogRecord(Loggable localizer, String m, Object returnValue)
    {
      this(localizer, m, null, returnValue);
    }
    
    /**Specialized constructor that sets the message for a <code>LogRecord</code> to indicate that a zero parameter method
     * is being exited.  The <code>returnValue</code> is appended to the returned message.
     * The <code>LogRecord</code> level is set specific to the <code>Loggable</code>.
     * @param m The message to be logged by the standard log file.
     * @param returnValue A boolean to be converted to an Object and logged as the method's return value.*/
    public JCALogRecord(Loggable localizer, String m, boolean returnValue)
    {
      this(localizer, m, null, new Boolean(returnValue));
    }
    
    /**Specialized constructor that sets the message for a <code>LogRecord</code> to indicate that a method
     * is being exited.  The <code>returnValue</code> is appended to the returned message.
     * The <code>LogRecord</code> level is set specific to the <code>Loggable</code>.
     * @param m The message to be logged by the standard log file.
     * @param parameters Parameters to be prepended to the log message.
     * @param returnValue The Object to be logged as the method's return value.*/
    public JCALogRecord(Loggable localizer, String m, Object[] parameters, Object returnValue)
    {
      // LOG_MSG_EXIT is only a placeholder; setMessage below replaces it with m plus the
      // placeholders.
      super(LEVEL_LOGGING_AT, LOG_MSG_EXIT);
      
      owner = localizer;
      shouldDetermineSource = true;

      // With m "ENTERING", two parameters and a null return value, the message becomes "ENTERING
      // PARAMETERS: {0} {1}  RETURN: {2}" with parameters {p0, p1, null}.
      StringBuffer message = new StringBuffer(m);
      
      int numParams = 0;
      if (parameters != null) { numParams = parameters.length; }
      // The array has one extra slot because the return value always takes the last index, even
      // when it is null or there are no parameters.
      Object[] logParams = new Object[numParams + 1];
      
      // Add parameters if needed
      if (numParams > 0)
      {
        message.append(LOG_LABEL_PARAMETERS);
        for (int a = 0; a < numParams; a++)
        {
          message.append("{").append(a).append("} ");
          logParams[a] = parameters[a];
        }
      }
      
      // Add return value
      logParams[logParams.length - 1] = returnValue;
      message.append(LOG_LABEL_RETURN).append("{").append(logParams.length - 1).append("}");

      setParameters(logParams);
      setMessage(message.toString());
    }

    /**Specialized constructor that sets the message for a <code>LogRecord</code> to indicate that a method
     * is being exited.  The <code>returnValue</code> is appended to the returned message.
     * The <code>LogRecord</code> level is set specific to the <code>Loggable</code>.
     * @param m The message to be logged by the standard log file.
     * @param parameters Parameters to be prepended to the log message.
     * @param returnValue A boolean to be converted to an Object and logged as the method's return value.*/
    public JCALogRecord(Loggable localizer, String m, Object[] parameters, boolean returnValue)
    {
      this(localizer, m, parameters, new Boolean(returnValue));
    }
    
    /**Specialized constructor that sets the message for a <code>LogRecord</code> to indicate that a method
     * is being exited.  The <code>returnValue</code> is appended to the returned message.
     * The <code>LogRecord</code> level is set specific to the <code>Loggable</code>.
     * @param m The message to be logged by the standard log file.
     * @param parameters Parameters to be prepended to the log message.
     * @param returnValue An int to be converted to an Object and logged as the method's return value.*/
    public JCALogRecord(Loggable localizer, String m, Object[] parameters, int returnValue)
    {
      this(localizer, m, parameters, new Integer(returnValue));
    }

  }
  
}
