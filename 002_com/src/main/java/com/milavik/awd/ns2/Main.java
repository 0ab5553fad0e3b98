package com.milavik.awd.ns2;

import com.melvozo.config.ConfigurationExit;
import com.milavik.awd.ns2.hostManager.iHost;
import com.milavik.awd.ns2.hostManager.iHostManager;
import com.milavik.awd.ns2.jobManager.iJobManager;
import com.milavik.awd.ns2.sessionManager.iSessionManager;
import com.milavik.awd.util.FileHelpers;
import com.milavik.awd.util.Function;
import com.milavik.awd.util.Loadable;
import com.milavik.awd.util.NetHelpers;
import com.milavik.awd.util.SocketHelper;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.discovery.Discovery;
import com.milavik.awd.util.discovery.DiscoveryService;
import com.milavik.awd.util.iLoadable;
import com.milavik.awd.util.iLoadableEx;
import com.milavik.awd.util.iLogger;
import com.milavik.awd.util.log;
import com.milavik.awd.util.timestamp;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.xml.iSAX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Main is the class that first interfaces AWD/ns with the underlying system.  It is instantiated and the "main" method called when
 * the JRE is launced (using the java command) or the start application for this class is run.
 *
 *<p>This class parses the startup parameters, loads and parses the configuration XML file, loads the components defined in the
 * XML file and initializes AWD/ns to process requests.</p>
 */

public class Main {

	/**
	 * The lock object for notification that the Core has finished initialization and is ready for processing.
	 */

	private static Object sync = new Object();
	
	private static boolean fStartRMIRegistry = false;
	private static boolean fCLStartRMIRegistry = false;
	
	/* Make the RMI port configurable in the XML. */
	private static final int defaultRMIPort = 1099;
	private static int rmiPort;

	 private static final String defaultConfigFile = "ns.xml";

	/**
	 * The name of the dataset that contains the run-time parameters.
	 */
	private static final String datasetName = "Parameters";

	private static final String defaultSaxClass = "com.milavik.awd.xml.dom.dom4jParser";

	/*
	 * The names of the run time configuration parameters
	 */

	private static final String paramHostManager = "HostManager";
	private static final String paramJobManager = "JobManager";
	private static final String paramSessionManager = "SessionManager";
	private static final String paramHost = "Host";
	private static final String paramLogger = "Logger";
	private static final String paramServer = "Server";
	private static final String paramLoad = "Load";
	private static final String paramDiscovery = "discovery";

	private static final String paramTimestampFormat = "TimestampFormat";
	private static final String paramDefaultHost = "defaultHost";
	private static final String paramTaskHost = "taskHost";
	private static final String paramCountryCode = "defaultCountryCode";
	private static final String paramInitTrace = "initTrace";
	private static final String paramTrace = "trace";
	private static final String paramMulticast = "discoveryMulticast";
	private static final String paramMask = "discoveryMask";
	private static final String paramRMIPort = "RMIRegistryPort";
	private static final String paramBindHost = "bindHost";
	private static final String paramStartRMIRegistry = "startRMIRegistry";
	private static final String paramErrorNode = "errorNode";

	/*
	 * The names of XML tags
	 */

	private static final String tagService = "service";
	private static final String tagRun = "run";
	
	/**
	 * XML tags used by the configuration exits.
	 */
	public static final String tagConfigExits = "configurationExits";
	public static final String tagOverrideTag = "overrideTag";
	private static final String tagClass = "class";
	
	/**
	 * If true, debug output will be printed out to the stdout.  However at this point, no log exists to 
	 * use the log facilities.
	 */
	private static boolean initDebug = false;

	/**
	 * If no host is found...well...be specific as to why.
	 */
	public final static awdMessageFormat NODEFHOST = new awdMessageFormat("NODEFHOST", "No default host was defined.");

	/**
	 * Shuts AWD/ns down.
	 *
	 * @param args the arguments passed in to main.
	 */
	public static void shutdown(String args[]) {
		log.debug("Main::shutdown - a shutdown request was made...");
		shutdown(0);
	}

	/**
	 * The shutdown routine.  Everything is shutdown (servers, services, Core facilities) and then the
	 * threads waiting on the sync lock are notified.
	 *
	 * @param value unused.
	 */
	public static void shutdown(int value) {
		// Holding sync here serializes shutdown with main's wait; notifyAll at the end releases
		// main, whose thread then returns.
		synchronized(sync) {
			Set keys = Core.servers.keySet();

			Iterator keysIter = keys.iterator();
			while(keysIter.hasNext()) {
				String serverName = (String) keysIter.next();
				iServer jobServer = (iServer) Core.servers.get(serverName);
				log.debug(serverName + " : shutting down...");
				jobServer.shutDown();
				log.debug(serverName + " : shutdown complete.");
				jobServer = null;
			}
			Core.servers.clear();	// clean up after our selves.

			keys = Core.services.keySet();
			keysIter = keys.iterator();
			while(keysIter.hasNext()) {
				String name = (String) keysIter.next();
				iLoadable item = (iLoadable) Core.services.get(name);
				log.debug("Shutting down " + name + "...");
				if(item instanceof iLoadableEx) {
					((iLoadableEx)item).shutdown();
				}
				item = null;
			}
			Core.services.clear();

			Core.comms = null;
			Core.jobs = null;

			Core.xmlParser = null;
			Core.sessions = null;

			Core.configDoc = null;
			Core.parameters = null;
			
			// discoveryServer is not null-checked, so shutdown expects initCore to have got as far
			// as starting discovery.
			Core.discoveryServer.shutdown();			
			Core.discoveryServer = null;
			
			log.debug(Core.serverName + " : Shutdown complete.");
			log.removeAllLoggers();
			Core.ready = false;
			sync.notifyAll();
		}

	}
	
	/**
	 * parseConfig, performs the parsing of the configuration, loads and executes all configuration exits.
	 * @param saxClassName : The name of the SAX parser to use
	 * @param configData : the raw data containing the configuration file
	 * @return true if the configuration was parsed successfully.  False otherwise.
	 */
	public static boolean parseConfig(String saxClassName, byte[] configData) {
		boolean ret = true;
		
		try {			
			// When the configuration came in as bytes with no file behind it, a temp file is
			// written so Core.configFileName always names a readable copy.
			if (Core.configFileName == null) {
				Core.configFileName = FileHelpers.createTempFile("awd", ".xml");
				FileHelpers.saveFile(Core.configFileName, configData);
			}
			
			Core.xmlParser = (iSAX) Class.forName(saxClassName).newInstance();
			System.out.println("XML Parser Loaded (" + saxClassName + ")");

			// Configuration exits run after parsing and act on Core.configDoc, so they see and may
			// change the parsed tree before initCore reads any parameter.
			Core.configDoc = Core.xmlParser.parseString(new String(configData));
			
			doConfigurationExits();
		} catch (Exception e) {
			System.out.println("\n*****************\n");
			System.out.println("Error during initialization.");
			System.out.println("A " + e.getClass().getName() + " occurred : " + e.getMessage());
			e.printStackTrace();
			System.out.println("\n*****************\n");
			ret = false;
		}
		return ret;
	}
	
	/**
	 * readConfigFile : Reads the configuration file configFileName and returns the binary data.
	 * @param configFileName the name of the configuration file
	 * @return the configurations binary data
	 * @throws Exception
	 */
	private static byte[] readConfigFile(String configFileName) throws Exception {
		byte[] configData = FileHelpers.loadBinaryFile(configFileName);
		Core.configFileName = configFileName;
		System.out.println("Config file loaded (" + configFileName + ")");
		return configData;
	}
	
	/**
	 * parseConfigFile, reads in the configuration from the given configuration file.
	 * @param saxClassName : the name of the SAX parser to use.
	 * @param configFileName : the name and path of the configuration file to parser
	 * @return true if the configuration was parser successfully, false otherwise
	 */
	
	public static boolean parseConfigFile(String saxClassName, String configFileName) {
		try {			
			return parseConfig(saxClassName, readConfigFile(configFileName));
		} catch (Exception e) {
			System.out.println("\n*****************\n");
			System.out.println("Error during initialization.");
			System.out.println("A " + e.getClass().getName() + " occurred : " + e.getMessage());
			e.printStackTrace();
			System.out.println("\n*****************\n");
			return false;
		}
	}
	
	/**
	 * Runs every class listed under configurationExits in document order. A failing exit is
	 * reported and skipped; the rest still run and parsing still counts as successful.
	 */
	protected static void doConfigurationExits() throws Exception {
		wbDataset configExits = Core.configDoc.childByName(tagConfigExits);
		if (configExits != null) {
			ArrayList classes = configExits.childrenByName(tagClass, null, false);
			if (initDebug) {
				System.out.println("Processing " + classes.size() + " configuration exits");
			}
			int size = classes.size();
			
			String className;
			wbDataset cls;
			for (int i = 0; i < size; i++) {
				cls = (wbDataset) classes.get(i);
				className = cls.getTextTrim();
				try {
					if (initDebug) {
						System.out.println("\tInstantiating configuration exit " + className);
					}

					ConfigurationExit exit = (ConfigurationExit)Class.forName(className).newInstance();
					exit.processConfiguration(Core.configDoc);
					if (initDebug) {
						System.out.println("\t" + className + " processing complete");
					}
				} catch (InstantiationException e) {
					System.out.println("A " + e.getClass().getName() + " occurred : " + e.getMessage());
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					System.out.println("A " + e.getClass().getName() + " occurred : " + e.getMessage());
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					System.out.println("A " + e.getClass().getName() + " occurred : " + e.getMessage());
					e.printStackTrace();
				} catch (Throwable x) {
					System.out.println("A " + x.getClass().getName() + " occurred : " + x.getMessage());
					x.printStackTrace();
				}
			}
		}
	}

	public static boolean initCore() {

		/*
		 * If the parseConfigFile method has not yet been called, do it now.
		 */

		if(Core.configDoc == null) {
			if (!parseConfigFile(defaultSaxClass, defaultConfigFile)) {
				return false;
			}
		}

		try {

			/**
			 * Parse the core parameters out of the config file.
			 */

			Core.parameters = Core.configDoc.getDatasetByName(datasetName);
			/*
			 * Start the logging service.
			 */
			String tmp = Core.parameters.get(paramTimestampFormat);     
			if(!StringHelpers.isBlank(tmp)) {
				timestamp.setFormat(tmp);
			}
			ArrayList list = Core.configDoc.datasetsByName(paramLogger,null,false);
			int nItems = list.size();
			// Loggers are cleared before adding the configured ones so a repeated initCore does
			// not log twice to the same targets.
			log.removeAllLoggers();		// in case multiple sessions are running....
			if(nItems == 0)
				System.out.println("No Loggers defined.");
			for(int i=0; i<nItems; i++) {
				wbDataset data = (wbDataset) list.get(i);
				try {
					iLogger logger = (iLogger) Loadable.load(data);
					log.addLogger(logger);
					log.debug("Logger Loaded " + logger.getName() + " (" + logger.getClass().getName() + ")");
				} catch (awdError ae) {
					log.log(ae);
				}
			}

		} catch (Exception e) {
			System.out.println("\n*****************\n");
			System.out.println(Core.serverName + " : failed to initialize.");
			System.out.println("A " + e.getClass().getName() + " occurred : " + e.getMessage());
			e.printStackTrace();
			System.out.println("\n*****************\n");
			return false;
		}

		/*
		 * Set up the bind host and the RMI registry, then the traces and the remaining components.
		 */

		try {
			Properties systemProperties = null;

			// bindHost is put in system properties before the RMI registry and the components
			// below are created, so they see it at creation time.
			String hostname = Core.parameters.getChildText(paramBindHost);
			
			if (!StringHelpers.isBlank(hostname))
			{
				systemProperties = System.getProperties();
				String hostnameProperty = "java.ip.server.hostname";
				
				systemProperties.put(hostnameProperty, hostname);
				System.setProperties(systemProperties);
				
				log.debug("bindHost has been set to IP " + hostname);

			}

			// STARTRMIREGISTRY=true on the command line wins; otherwise the configuration's
			// startRMIRegistry decides, and a missing value means no registry.
			if (fCLStartRMIRegistry)
			{
				fStartRMIRegistry = true;
			}
			else
			{
				String temp = Core.parameters.getChildText(paramStartRMIRegistry);		
				if (StringHelpers.isTrue(temp))
				{
					fStartRMIRegistry = true;
				}
				else
				{
					fStartRMIRegistry = false;
				}
			}
		
			if (fStartRMIRegistry)
			{
				try
				{
					// A missing or non-numeric RMIRegistryPort falls back to 1099.
					rmiPort = StringHelpers.intValue(Core.parameters.getChildText(paramRMIPort), defaultRMIPort);
					
					// systemProperties is non-null here only because the same blank check on
					// hostname assigned it above; the two checks must stay in step.
					if (!StringHelpers.isBlank(hostname))
					{
						// Override the RMI server hostname with the bind host
						systemProperties.put("java.rmi.server.hostname", hostname);
						System.setProperties(systemProperties);
						
						log.debug("Starting RMIRegistry on " +  hostname + ":" + rmiPort);
	
						SocketHelper sh = new SocketHelper(NetHelpers.myInetAddress());					
						LocateRegistry.createRegistry(rmiPort, sh, sh);
					}
					else
					{
						log.debug("Starting RMIRegistry on port " + rmiPort);
						LocateRegistry.createRegistry(rmiPort);
					}
				}
				catch (ExportException ee) { }
				catch (Exception e)
				{
					log.debug(Core.serverName + " : failed to Start RMIRegistry.");
					log.log(e,Core.serverName);
				}
			}
			/*
			 * Set the name of the server.
			 */
			Core.serverName = Core.configDoc.getAttribute("name");
			log.debug("Initilizing Server " + Core.serverName);

			Core.initTrace.set(Core.parameters.get(paramInitTrace));
			log.debug("Setting initTrace (" + Core.initTrace.toString() + ")");

			Core.trace.set(Core.parameters.get(paramTrace));
			log.debug("Setting system trace (" + Core.trace.toString() + ")");
			
			String tempErrorNode = Core.parameters.get(paramErrorNode);
			
			// A blank errorNode keeps the existing Core.errorNode; a set value is also copied into
			// wbDataset.nodeError so datasets use the same name.
			if (!StringHelpers.isBlank(tempErrorNode)) {
				Core.errorNode = tempErrorNode;
				wbDataset.nodeError = tempErrorNode;
			}
			log.debug("Setting errorNode (" + Core.errorNode + ")");
			
			String tmp = Core.parameters.get(paramDefaultHost);     
			if(!StringHelpers.isBlank(tmp)) {
				Core.defaultHost = tmp;
				log.debug("Setting defaultHost (" + Core.defaultHost + ")");
			}
			tmp = Core.parameters.get(paramTaskHost);     
			if(!StringHelpers.isBlank(tmp)) {
				Core.taskHost = tmp;
				log.debug("Setting taskHost (" + Core.taskHost + ")");
			}
			tmp = Core.parameters.get(paramCountryCode);     
			if(!StringHelpers.isBlank(tmp)) {
				Core.defaultCountryCode = tmp;
				log.debug("Setting defaultCountryCode (" + Core.defaultCountryCode + ")");
			}

			boolean mc =  StringHelpers.isTrue(Core.parameters.get(paramMulticast));
			String mask = Core.parameters.get(paramMask);

			Core.discoveryServer = Discovery.init(mc, mask);
			log.debug("AWD/Discovery started; MultiCast : " + mc + ", Address mask : " + mask);
			
			/*
			 * >>> MUST BE FIRST <<< Load the Session Manager since the other loadable items will reference it.
			 */

			wbDataset sessionConfig = Core.configDoc.getDatasetByName(paramSessionManager); // Load these Managers First
			if (sessionConfig != null){
				Core.sessions = (iSessionManager) Loadable.load(Core.configDoc.getDatasetByName(paramSessionManager));
				log.debug("Session Manager Loaded (" + Core.sessions.getClass().getName() + ")");
			}

			wbDataset hostManagerConfig = Core.configDoc.getDatasetByName(paramHostManager);
			ArrayList list;
			int nItems;
			int i;
			wbDataset data;

			// Hosts are loaded only when a HostManager is configured. A defaultHost that matches
			// no loaded host is logged and left unset rather than failing startup.
			if (hostManagerConfig != null){
				Core.comms = (iHostManager) Loadable.load(hostManagerConfig);
				log.debug("Host Manager Loaded (" + Core.comms.getClass().getName() + ")");

				list = Core.configDoc.datasetsByName(paramHost,null,false);
				nItems = list.size();
				if(nItems == 0)
					log.debug("No Hosts defined.");
				for(i=0; i<nItems; i++) {
					data = (wbDataset) list.get(i);
					iHost host = (iHost) Loadable.load(data);
					Core.comms.addHost(host);
					log.debug("Host " + host.getName() + " Loaded (" + host.getClass().getName() + ")");
				}
				iHost defHost = Core.comms.getHost(Core.defaultHost);
				if (defHost == null) {
					log.debug("No Default Host Defined");
				}
				else{
					Core.comms.setDefaultHost(defHost);
				}
			}
			// The JobManager dataset is loaded unconditionally; any failure here aborts initCore
			// through the catch blocks below.
			Core.jobs = (iJobManager) Loadable.load(Core.configDoc.getDatasetByName(paramJobManager));
			log.debug("Job Manager Loaded (" + Core.jobs.getClass().getName() + ")");

			list = Core.configDoc.datasetsByName(paramServer,null,false);
			nItems = list.size();
			if(nItems == 0)
				log.debug("No Servers defined.");
			for(i=0; i<nItems; i++) {
				data = (wbDataset) list.get(i);
				iLoadable serv = null;
				try{
					serv = Loadable.load(data);
				} catch (awdError ae) {
					log.log(ae);
				} catch (Throwable t) {
					log.log(t,"Main:initCore");
				}
				// A loaded item that is not an iServer makes the cast throw ClassCastException and
				// is filed as a service instead. A failed load leaves serv null and the entry is
				// skipped.
				try{
					if (serv != null) {
						iServer server = (iServer) serv;
						// Servers and services are keyed by getName, so a second item with the
						// same name replaces the first.
						Core.servers.put(serv.getName(),serv);
						log.debug("Loaded Server " + server.getName() + " (" + server.getClass().getName() + ")");
					}
				} catch (ClassCastException e) {
					Core.services.put(serv.getName(),serv);
					log.debug("Loaded Service " + serv.getName() + " (" + serv.getClass().getName() + ")");
				}
			}

			list = Core.configDoc.datasetsByName(paramLoad,null,false);
			nItems = list.size();
			if(nItems == 0)
				log.debug("No loadable services defined.");
			for(i=0; i<nItems; i++) {
				data = (wbDataset) list.get(i);
				try{
					iLoadable serv = Loadable.load(data);
					Core.services.put(serv.getName(),serv);
					log.debug("Loaded Service " + serv.getName() + " (" + serv.getClass().getName() + ")");
				} catch (awdError ae) {
					log.log(ae);
				} catch (Throwable t) {
					log.log(t,"Main:initCore");
				}
			}

			/* This will load any discovery services */ 
			list = Core.configDoc.datasetsByName(paramDiscovery,null,false);
			nItems = list.size();
			for(i=0; i<nItems; i++) {
				data = (wbDataset) list.get(i);
				
				// Every entry except "service" becomes a value of the discovery service before its
				// response is built.
				int servNo = StringHelpers.intValue(data.get(tagService));
				DiscoveryService service = new DiscoveryService(servNo);
				
				Iterator iter = data.iterateData();
				while (iter.hasNext()) {
					Map.Entry pair = (Map.Entry) iter.next();
					String key = (String) pair.getKey();
					String value = (String) pair.getValue();
					
					if (key.equals(tagService)) continue;
						
					service.setValue(key, value);
				}
				
				service.buildResponse();
					
				Discovery.addService(service);
			}
			
			// ready is set before the run datasets execute, so those functions see a ready Core.
			Core.ready = true;
			
			list = Core.configDoc.datasetsByName(tagRun,null,false);
			nItems = list.size();
			for(i=0; i<nItems; i++) {
				data = (wbDataset) list.get(i);
				Function.execute(data);
			}

			log.debug("Core : Initialized and ready to go!");

		} catch (awdError ae) {
			log.debug("\n*****************\n");
			log.debug(Core.serverName + " : failed to initialize.");
			log.debug(ae.report());
			log.debug(StringHelpers.strStackTrace(ae));
			log.debug("\n*****************\n");
			return false;
		} catch (Exception e) {
			log.debug("\n*****************\n");
			log.debug(Core.serverName + " : failed to initialize.");
			log.debug("A " + e.getClass().getName() + " occurred : " + e.getMessage());
			log.debug(StringHelpers.strStackTrace(e));
			log.debug("\n*****************\n");
			return false;
		}

		return true;

	}

	/**
	 * Main provides the startup of AWD/ns.  This is the underlying method invoked by the JVM when the class is executed.  
	 * This function parses the command line parameters and does the necessary startup functions.
	 * @param args the command line parameters.
	 */
	public static void main(String[] args) {
		byte configData[] = new byte[0];
		main(args, configData);
	}
	
	/**
	 * configData may be empty or null; then the configuration is read from the CONFIG= file, or
	 * ns.xml by default.
	 */
	public static void main(String[] args, byte[] configData) {
		boolean writeReplacedConfig = true;
		String saxClassName = defaultSaxClass;
		String configFile = defaultConfigFile;
		
		ArrayList runList = new ArrayList();
		HashMap parmReplacementMap = null;
		StringBuffer buf = new StringBuffer();
		
		Core.startupArgs = args;
		
		try {
			int i=0;
			/*
			 * Redirect console to a file if specified
			 */
			for(i=0; i<args.length; i++) {
					// OUT= and ERR= are handled in a first pass so every later message, including
					// unknown-parameter warnings, already goes to the redirected streams; the arg
					// is then set to null so the second pass skips it as blank.
					if(isParam(args[i],"OUT=",buf)) {
					setStandard(buf.toString(),true);
					args[i] = null;
				} else if(isParam(args[i],"ERR=",buf)) {
					setStandard(buf.toString(),false);
					args[i] = null;
				}
			}
			for(i=0; i<args.length; i++) {
				if (!StringHelpers.isBlank(args[i])) {
					if (isParam(args[i],"XML=",buf)) {
						saxClassName = buf.toString();
					} else if (isParam(args[i],"CONFIG=",buf)) {
						configFile = buf.toString();
					} else if (isParam(args[i],"RUN=",buf)) {
						runList.add(buf.toString());
					} else if (isParam(args[i],"STARTRMIREGISTRY=",buf)) {
						if (StringHelpers.isTrue(buf.toString()))
						{
							fCLStartRMIRegistry = true;
						}
					} else if(isParam(args[i],"INITDEBUG=",buf)) {
						initDebug = StringHelpers.isTrue(buf.toString(), initDebug);
					} else if (isParam(args[i], "WRITEREPLACEDCONFIG=", buf)) {
						writeReplacedConfig = StringHelpers.isTrue(buf.toString(), writeReplacedConfig);
					} else if(isParam(args[i],"-P",buf)) {
						// Replace all occurances of one String with another String in the config.
						// Format is -P<NAME>=<VALUE> where NAME is the string to replace in the config file and VALUE is the replacement value.
						String key;
						String value;
						
						int eqIndex = buf.indexOf("=");
						
						if (eqIndex >= 0) {
							key = buf.substring(0, eqIndex);
							value = buf.substring(eqIndex + 1);
							
							key = StringHelpers.trimLeft(key);
							key = StringHelpers.trimRight(key);
							value = StringHelpers.trimLeft(value);
							value = StringHelpers.trimRight(value);
							
							if (key.length() > 0) {
								if (initDebug) {
									System.out.println("Replacing each instance of " + key + " with " + value + " in the configuration.");
								}

								if (parmReplacementMap == null) {
									parmReplacementMap = new HashMap(2);
								}
								parmReplacementMap.put(key, value);
							} else {
								System.out.println("Ignoring parameter -P" + buf);								
							}
						} else {
							System.out.println("Ignoring parameter -P" + buf);
						}
					} else if(shouldPrintUsage(args[i])) {
						printUsage("com.milavik.awd.ns2.Main");
						return;
					} else {
						System.out.println("Unknown command line parameter (" + args[i] + ")");
					}
				}
			}

			if (parmReplacementMap != null) {
				// Replacement needs the raw text, so the file is read here; readConfigFile also
				// sets Core.configFileName, which keeps parseConfig from writing a temp copy.
				if (configData == null || configData.length == 0) {
					configData = readConfigFile(configFile);
				}
				
				// Do the replacements.
				String tempConfigData = new String(configData);
				Iterator keys = parmReplacementMap.keySet().iterator();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					
					StringBuffer newConfigData = new StringBuffer();
					
					int iStart = 0;
					int iEnd = 0;
					// Replacement scans left to right and resumes after the inserted text is
					// skipped, so a VALUE containing its own KEY is not replaced again. Example:
					// key "{p}", value "1{p}", text "a{p}b" gives "a1{p}b". An empty key never
					// reaches here because blank keys are rejected when parsed.
					while ((iEnd = tempConfigData.indexOf(key, iStart)) >= 0) {
						newConfigData.append(tempConfigData.substring(iStart, iEnd));
						newConfigData.append((String) parmReplacementMap.get(key));		// this is the replacement value.
						
						iStart = iEnd + key.length();
					}
					
					newConfigData.append(tempConfigData.substring(iStart));
					
					// Keys are applied one after another on the already replaced text, so a later
					// key can match text produced by an earlier value; HashMap iteration order
					// decides which runs first.
					tempConfigData = new String(newConfigData);
				}
				
				if (initDebug) {
					System.out.println("Processing the replacement parameters in the configuration, \n    ********* Before Variable Replacement: ********* \n" + new String(configData) 
							+ "\n"
							+ "    ********* After Variable Replacement: ********* \n" + tempConfigData );
				}
				
				// getBytes and new String above use the platform default charset, so non-ASCII
				// configuration text depends on the JVM encoding.
				configData = tempConfigData.getBytes();
			}
			
			// A non-empty configData means either caller-supplied data or text after -P
			// replacement; only then is a _replaced copy written and used as Core.configFileName.
			if (configData != null && configData.length > 0) {
				if (writeReplacedConfig) {
					String replacedConfigFileName = createReplacededConfigFileName(configFile);
					Core.configFileName = replacedConfigFileName;
					writeReplacedConfig(replacedConfigFileName, configData);
				}
				if (!parseConfig(saxClassName, configData)) {
					return;
				}
			} else {
				if (!parseConfigFile(saxClassName, configFile)) {
					return;
				}
			}
		
			if (!initCore()) {
				return;
			}
		} catch (Exception e) {
			System.out.println("\n*****************\n");
			System.out.println("Exception in Main::main " + e.getMessage());
			e.printStackTrace();
			return;
		}

		try {

			/*
			 * Initialization is finished, run any functions.
			 */

			int nFuncs = runList.size();
			String fileName = "";
			for(int i=0; i<nFuncs; i++) {
				fileName = (String) runList.get(i);
				// run= files are executed only after initCore succeeds, in the order given on the
				// command line.
				wbDataset data = Core.xmlParser.parseFile(fileName);
				Function.execute(data);
			}

			/*
			 * All processing now takes place in other threads, the main() thread must be halted so the JVM doesn't 
			 * close down. To do that, wait for the sync() lock to be notified.  Something else will call the notify command.
			 */

			synchronized(sync) {
				sync.wait();
			}

		} catch (Exception e) {
			log.log(e, "Main::main");
		}

	}
	
	protected static String createReplacededConfigFileName(String configFileName) {
		// Only an extension after the first character is stripped. Example: "conf/ns.xml" gives
		// "conf/ns_replaced.xml"; ".cfg" gives ".cfg_replaced.xml".
		int idx = configFileName.lastIndexOf(".");
		if (idx > 0) {
			configFileName = configFileName.substring(0, idx);
		}
		return configFileName + "_replaced.xml";
	}
	
	protected static void writeReplacedConfig(String replacedConfigFileName, byte[] configData) {
		try {
			if (initDebug) {
				System.out.println("Writing replaced configuration data to: " + replacedConfigFileName);
			}
			FileHelpers.saveFile(replacedConfigFileName, configData);
		} catch (IOException e) {
			System.out.println("Main: An error occurred writing the replaced configuration data to: " + replacedConfigFileName);
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the file in append mode with autoflush, creating missing parent folders. Returns false
	 * and leaves the stream unchanged on failure.
	 */
	protected static boolean setStandard(String fileName,boolean out) {
		try {
			File f = new File(fileName);
			File dir = f.getParentFile();
			if(dir != null && !dir.isDirectory()) {
				dir.mkdirs();
			}
			FileOutputStream fout = new FileOutputStream(f,true);
			PrintStream ps = new PrintStream(fout,true);
			if(out) {
				System.out.println("Redirecting console output to: "+f.getAbsolutePath());
				System.setOut(ps);
			} else {
				System.out.println("Redirecting standard err to: "+f.getAbsolutePath());
				System.setErr(ps);
			}
			return true;
		} catch (Exception e) {
			String tmp = out?"out":"err";
			System.out.println("Invalid Standard "+tmp+" parameter: "+fileName);
			return false;
		}
	}
	
	/**
	 * Does the passed in string start with the passed in tag.  The arg is turned into uppercase before the
	 * check, so the tag has to be given in uppercase.
	 * @param arg the string to check
	 * @param tag the tag to check for.
	 * @param buf the buffer that receives the rest of the arg string after the tag.  The content of the buffer
	 * is unchanged on return if this method returns false.  May be null.
	 * @return true if the arg srting contains the tag at the start, false otherwise
	 */
	public static boolean isParam(String arg, String tag, StringBuffer buf) {
		// Only arg is upper-cased, so tag must already be upper case; the rest after the tag keeps
		// its original case. Example: "config=My.xml" with "CONFIG=" gives "My.xml".
		String arg2 = arg.toUpperCase();
		if (arg2.startsWith(tag)) {
			if (buf != null) {
				buf.setLength(0);
				buf.append(arg.substring(tag.length()));
			}
			return true;
		} else {
			return false;
		}
	}
	
	protected static boolean shouldPrintUsage(String arg) {
		// "-HELP" is a prefix match, so "-helpme" also prints usage; the other forms must match
		// exactly, ignoring case.
		if (isParam(arg,"-HELP", null) || arg.equalsIgnoreCase("?") || arg.equalsIgnoreCase("-") || arg.equalsIgnoreCase("-?") || arg.equalsIgnoreCase("/?")) {
			return true;
		} else {
			return false;
		}
	}
	
	protected static void printUsage(String startClassName) {
		System.out.println("Usage : java " + startClassName + " [xml=className] [config=fileName] [run=fileName..] [out=fileName] [err=fileName] [-P<NAME>=<VALUE>] [-help,-?,?]");
		System.out.println("  xml=className - iSAX implementation to use. (default : " + defaultSaxClass);
		System.out.println("  config=fileName - Configuration file to use. (default : ./" + defaultConfigFile + ")");
		System.out.println("  run=fileName - Loads and executes the iFunction defined in the fileName, multiple run can be defined. (default : none)");		
		System.out.println("  out=fileName - Redirects console output to the given file.");
		System.out.println("  err=fileName - Redirects standard error output to the given file.");
		System.out.println("  -P<NAME>=<VALUE> - Replaces each occurance of NAME in the configuration file with VALUE.\n      For example -P{port}=12999 will replace {port} with 12999.");
		System.out.println("  writereplacedconfig=Y/N - Is the configuration file written to the file system after the variables have been replaced.  Defaults to Y.");
		System.out.println("  -help - Prints this message.");
	}
}
