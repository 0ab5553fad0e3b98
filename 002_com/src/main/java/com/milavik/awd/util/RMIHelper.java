package com.milavik.awd.util;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.discovery.Discovery;
import com.milavik.awd.util.discovery.DiscoveryService;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Helpers for binding remote objects to the RMI registry or a JNDI provider.
 */
public class RMIHelper {

	public static final awdMessageFormat CONNECTERROR  = new awdMessageFormat("CONNECTERROR",  "{0} was unable to connect to URL {1}");

    // This API forms an RMI URL for the service, binds the remote object to the URL,
	// and registers it with AWD/Discovery when a discovery number is given.

    public static String formatURLAndBind(String serviceName,  Remote remoteObject, int remoteObjectPort, String description, wbDataset extraDiscoveryParms, int discoveryNumber) throws awdError {
		String      URL = null;
		String      key = null;
		String      value = null;

		if (Core.initTrace.isOn(TraceFlag.DEBUG)) {
			log.debug("A request to bind RMI Object " + serviceName +
					  " has been made, description is " + description +
					  ", remote object port is " + String.valueOf(remoteObjectPort) +
				      ", AWD/Discovery Number is " + String.valueOf(discoveryNumber));
		}

		//--- Build the URL for building
		String RMIRegistryPort = Core.parameters.getChildText("RMIRegistryPort");
		// When no port is configured, the registry default 1099 is used.
		if (StringHelpers.isBlank(RMIRegistryPort))
			RMIRegistryPort = "1099";

		URL = new StringBuffer("//").append(NetHelpers.myIP()).append(":").append(RMIRegistryPort).append("/").append(serviceName).toString();

		//
		// Next, bind the service to the rmi registry
		//
        try  {
				//
				// Export the object so that it will cleanly fail if the port is bad
				//
				if (remoteObjectPort > 0) {
					// Re-exports on the requested port, so a bad port fails here before rebind.
					UnicastRemoteObject.unexportObject(remoteObject, true);
					UnicastRemoteObject.exportObject(remoteObject, remoteObjectPort);
				}
				//-----------------------------------------------
				// Now get the URL bound
                Naming.rebind(URL, remoteObject);
        }
        catch(RemoteException re)  {
			log.log(CONNECTERROR, "RMIHelper::formatURLAndBind", URL);
			log.log(re, "RMIHelper::formatURLAndBind");
			throw new awdError(re, "RMIHelper::formatURLAndBind");
        }
        catch(Exception e)  {
			awdError err = new awdError(e, "RMIHelper::formatURLAndBind");
			log.log(err, "RMIHelper::formatURLAndBind");
			throw err;
        }

		//--- Now Register the AWD/Discovery Service
		if (discoveryNumber > 0) {
			DiscoveryService me = new DiscoveryService(discoveryNumber);
			me.setValue("url",  URL);
			me.setValue("desc", description);
			// Each child adds a key and value; a child with the same name as "url" or "desc"
			// replaces that entry.
			Iterator iter = extraDiscoveryParms.iterateChildren();
			while (iter.hasNext()) {
				wbDataset source      = (wbDataset)iter.next();
				key                   = source.getNodeName();
				value                 = source.getTextTrim();
				me.setValue(key, value);
			}
			me.buildResponse();
			Discovery.addService(me);
		}

		if (Core.trace.isOn(TraceFlag.DEBUG)) {
			log.debug("RMI Object " + serviceName +
					  " has been bound to the URL " + URL);
		}

		return URL;
	}


	// For throwing away the rebind happened in the formatURLAndBind
	public static void unBind(String URL) throws awdError {
		try {
			Naming.unbind(URL);
		}
		catch (Exception e) {
			throw new awdError(e, "RMIHelper::unBind");
		}
	}

	// Same as above but end-user doesn't have to build the workareas and the defaults
    public static String formatURLAndBind(String serviceName,  Remote remoteObject, int remoteObjectPort, String description,int discoveryNumber) throws awdError {
		// Passes an empty dataset, so Discovery receives only the url and desc entries.
		wbDataset extraDiscoveryParms = new wbDataset();

		return formatURLAndBind(serviceName, remoteObject, remoteObjectPort, description, extraDiscoveryParms, discoveryNumber);
	}

	//
	// In the case of this remoteObject being bound to a JNDI tree, the
	// environment used to access the JNDI environment will be returned to the caller
	// to be passed to unBindJNDI.
	//
    public static Hashtable JNDIContextAndBind(String serviceName,  Remote remoteObject, String description,int discoveryNumber, wbDataset JNDIProperties) throws awdError {
		String      URL = null;
		String      key = null;
		String      value = null;
		boolean     noError = true;
		Hashtable   env = new Hashtable();


		// Children with a blank ID or blank text are skipped. The child ID is used as the property
		// name.
		Iterator     properties = JNDIProperties.iterateChildren();

		while (properties.hasNext())
		{
			wbDataset property = (wbDataset) properties.next();
			key = property.getID();
			value = property.getTextTrim();

			if (StringHelpers.isBlank(key) ||StringHelpers.isBlank(value))
				continue;

			//-----------------------------------------------
			// Set the initial context property
			//-----------------------------------------------
			env.put(key,value);

			if (Core.trace.isOn(TraceFlag.DEBUG)) {
				log.debug( "   Setting initial context property " +
						  key + " to " + (Context.SECURITY_CREDENTIALS.equals(key) ? "********" : value));
			}
		}

		if (Core.initTrace.isOn(TraceFlag.DEBUG)) {
			log.debug("A request to bind RMI Object " + serviceName +
					  " has been made, description is " + description +
				      ", AWD/Discovery Number is " + String.valueOf(discoveryNumber));
		}

		//
		// First, register the service with AWD/Discovery
		//
		if (discoveryNumber > 0) {
			DiscoveryService me = new DiscoveryService(discoveryNumber, env);
			me.buildResponse();
			Discovery.addService(me);
		}
		try  {
			//-----------------------------------------------
			// Create InitialContext object and bind the
			// object using the context and service name
			//-----------------------------------------------
			Context ctx = new InitialContext(env);
			ctx.rebind(serviceName,remoteObject);
		}
		catch(NamingException ne)  {
			// URL is never assigned in this method, so the message shows null.
			log.log(CONNECTERROR, "RMIHelper::JNDIContextAndBind", URL);
			log.log(ne, "RMIHelper::JNDIContextAndBind");
			noError = false;
		}
		catch(Exception e)  {
			awdError err = new awdError(e, "RMIHelper::JNDIContextAndBind");
			log.log(err, "RMIHelper::JNDIContextAndBind");
			noError = false;
		}

		if (Core.trace.isOn(TraceFlag.DEBUG)) {
			if (noError) {
				log.debug("RMI Object " + serviceName +
						  " has been bound to the JNDI Provider.");
			}
			else {
				log.debug("RMI Object " + serviceName + " was not bound to the JNDI Provider.");
			}
		}

		// The environment is returned even when binding failed, so the caller can later pass it to
		// unBindJNDI.
		return env;
	}


	// For throwing away the rebind happened in the JNDIContextAndBind
	public static void unBindJNDI(Hashtable env, String serviceName) throws awdError {
		try {
			Context ctx = new InitialContext(env);
			ctx.unbind(serviceName);
		}
		catch (Exception e) {
			throw new awdError(e, "RMIHelper::unBindJNDI");
		}
	}

}
