/*
 * Holds process-wide state in public static fields: the host manager, job manager, server and
 * service maps, XML parser, session manager, configuration, trace flags and defaults, plus message
 * formats for argument and initialization errors. Nothing here assigns the null fields. Other code
 * sets them and reads them directly, as ConsoleMonitor does with comms and servers and
 * FolderHelpers does through getParameter.
 */
package com.milavik.awd.ns2;

import com.milavik.awd.ns2.hostManager.iHostManager;
import com.milavik.awd.ns2.jobManager.iJobManager;
import com.milavik.awd.ns2.sessionManager.iSessionManager;
import com.milavik.awd.util.FileMonitor;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.discovery.Discovery;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.xml.iSAX;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Core {

	public static iHostManager comms = null;
	public static iJobManager jobs = null;
	public static Map servers = new HashMap();
	public static Map services = new HashMap();
	public static iSAX xmlParser = null;
	public static iSessionManager sessions = null;
	public static FileMonitor fileMonitor = new FileMonitor();
	public static String configFileName = null;
	public static wbDataset configDoc = null;
	public static String[] startupArgs = null;
	public static wbDataset parameters = null;
	public static TraceFlag initTrace = new TraceFlag();
	public static TraceFlag trace = new TraceFlag();
	public static boolean ready = false;
	public static String defaultHost = "AWD";
	public static String taskHost = "AWD";
	public static String defaultCountryCode = "001";
	public static Date startTime = new Date();
	public static String serverName = "NetServer";
	public static Discovery discoveryServer = null;
	public static String errorNode = "error";

	/**
	 * Looks the tag up in parameters, so parameters must be assigned first; while it is still null
	 * this call throws NullPointerException.
	 */
	public static String getParameter(String tag) {
		return parameters.get(tag);
	}

	/**
	 *	Message format for invalid argument exceptions.
	 */
	public static final awdMessageFormat INVARG = new awdMessageFormat("INVARG",
		"An invalid argument {0}:{1} was passed into {2}.");

	/**
	 *	Message format for not finding a core object - not initialized.
	 */
	public static final awdMessageFormat COREINIT = new awdMessageFormat("COREINIT",
		"The Core has not been initialized, {0} could not be performed.");
}
