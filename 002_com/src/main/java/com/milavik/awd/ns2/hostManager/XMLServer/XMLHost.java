package com.milavik.awd.ns2.hostManager.XMLServer;

import com.milavik.awd.ns2.hostManager.CommInitException;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.hostManager.iEncoding;
import com.milavik.awd.ns2.hostManager.iHost;
import com.milavik.awd.ns2.hostManager.iHostManager;
import com.milavik.awd.util.SafeCount;
import com.milavik.awd.util.SafeCountLong;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.ecomm.util.PoolCtrlr;

/**
 * XMLHost defines all of the static values and common methods for an XMLServer iHost.
 */
public class XMLHost implements iHost
{
//  fields loaded in from a config dataset to describe a host		//XMLServer Config Node
	public static final String tagName = "name";					//name
	public static final String tagAddress = "address";				//address
	public static final String tagPort = "port";					//port
	public static final String tagSocketCount = "sockets";			//sockets
	public static final String tagAnonymous = "anonymous";			//anonymous
	public static final String tagUserID = "userID";				//userID
	public static final String tagUserPW = "userPW";				//userPW
	public static final String tagConnExit = "connectionExit";		//connectionExit
	public static final String tagInitPool = "initPoolSize";		//initPoolSize
	public static final String tagGrowPool = "poolGrowSize";		//poolGrowSize
	public static final String tagMaxPool = "maxPoolSize";			//maxPoolSize

//	attributes describing host
	private String hostName = null;
	private String hostAddress = null;
	private int hostPort = 12955;
	private int socketCount = 5;
	private String hostUserID = null;
	private String hostUserPW = null;

	private boolean anonymousRequests = true;
	private SafeCount requests = new SafeCount();
	private SafeCountLong bytesToHost = new SafeCountLong();
	private SafeCountLong bytesFromHost = new SafeCountLong();

	private XMLConnection defaultConn = null;

	protected PoolCtrlr ctrlr = null;
	private String connExitClass = null;

	/**
	 * Initialize the XML host using the dataset
	 *
	 * @param params the config dataset with all of the config params
	 * @exception awdError
	*/
	public void init (wbDataset params) throws awdError
	{
		try
		{
			this.hostName = params.get(tagName);
			this.hostAddress = params.get(tagAddress);
			// Port and socket count pass their current field values (12955 and 5) to intValue as
			// the defaults.
			this.hostPort = StringHelpers.intValue(params.get(tagPort), this.hostPort);
			this.socketCount = StringHelpers.intValue(params.get(tagSocketCount), this.socketCount);
			this.anonymousRequests = StringHelpers.isTrue(params.get(tagAnonymous), this.anonymousRequests);

			// Pool sizes default to 10 initial, 10 per growth step and 999 maximum. They are local
			// and only feed createPool and the debug log below.
			int initPoolSize = StringHelpers.intValue(params.get(tagInitPool),10);
			int poolGrowSize = StringHelpers.intValue(params.get(tagGrowPool),10);
			int maxPoolSize = StringHelpers.intValue(params.get(tagMaxPool), 999);

			this.hostUserID = params.get(tagUserID);
			this.hostUserPW = params.get(tagUserPW);

			String temp = params.get (tagConnExit);
			if (!StringHelpers.isBlank(temp))
			{
				connExitClass = temp;
			}

			// The pool is built only once per instance. A later init keeps the existing controller
			// and ignores new pool sizes.
			if (ctrlr == null)
			{
				try
				{
					// ctrlr is assigned before createPool runs. If createPool throws, the error is
					// only logged and init carries on, and a later init will not try again because
					// ctrlr is no longer null.
					ctrlr = new PoolCtrlr();
					Class name = Class.forName("com.milavik.awd.ns2.hostManager.XMLServer.PoolSocket");
					ctrlr.createPool(name,initPoolSize,poolGrowSize,maxPoolSize,null);
				}
				catch (ClassNotFoundException cnfe)
				{
					com.milavik.awd.util.log.log(cnfe,"XMLHost::init - ctrlr.createPool()");
				}
				catch (Exception e)
				{
					com.milavik.awd.util.log.log(e,"XMLHost::init - ctrlr.createPool()");
				}
			}

			log.debug(new StringBuffer("\tLoading Host    : ").append(this.getName()).toString());
			log.debug(new StringBuffer("\tAddress         : ").append(this.hostAddress).toString());
			log.debug(new StringBuffer("\tPort            : ").append(this.hostPort).toString());
			log.debug(new StringBuffer("\tinitPoolSize    : ").append(initPoolSize).toString());
			log.debug(new StringBuffer("\tpoolGrowSize    : ").append(poolGrowSize).toString());
			log.debug(new StringBuffer("\tmaxPoolSize     : ").append(maxPoolSize).toString());
			log.debug(new StringBuffer("\tExit Class Name : ").append(connExitClass).toString());
			if (this.anonymousRequests)
			{
				log.debug(new StringBuffer("\tAnonymous Requests Allowed, initializing ").append(this.socketCount).append(" connections.").toString());
			}

			// The shared connection is created even when anonymousRequests is false.
			// getAnonymousConnection then refuses to hand it out. It opens socketCount sockets
			// under the configured userID.
			defaultConn = new XMLConnection(this, this.hostAddress, this.hostPort, this.socketCount, true, this.hostUserID);
		}
		catch (CommInitException cie)
		{
			// Rethrown unchanged so the general catch below does not wrap it in a new awdError.
			throw cie;
		}
		catch (Exception e)
		{
			throw new awdError(e,"XMLHost::init");
		}
	}

	public int numberRequests()
	{
		return(requests.getCount());
	}

	public long bytesSent()
	{
		return(bytesToHost.getCount());
	}

	public long bytesReceived()
	{
		return(bytesFromHost.getCount());
	}

	public String getName()
	{
		return(this.hostName);
	}

	public int getPort()
	{
		return(this.hostPort);
	}

	public String getAddress()
	{
		return(this.hostAddress);
	}

	public String defaultUser()
	{
		return(this.hostUserID);
	}

	public String defaultPassword()
	{
		return(hostUserPW);
	}

	public void requestComplete(int bytesSent, int bytesReceived)
	{
		// Each completed request adds one to the request count and adds its byte counts to the
		// running totals reported by bytesSent and bytesReceived.
		requests.increment();
		bytesToHost.add(bytesSent);
		bytesFromHost.add(bytesReceived);
	}

	/**
	 * Get connection to host that is NOT tied to a UserID.
	 * These connections are used to initialize a service on an XMLService contact, and
	 * are therefore Singletons.  There are "N" connections allowed (defined by this.socketcount)
	 * and they are commonly used by a pool of worker threads to service requests from the core
	 * services layer.
	 */
	public iConnection getAnonymousConnection() throws awdError
	{
		// Returns the single connection built in init, so it is null if init has not run.
		if (!anonymousRequests)
		{
			throw new awdError(iHostManager.NOANON);
		}
		return(defaultConn);
	}

	/**
	 * Get a connection to the host with a specific userID.  This is a private connection
	 * which is NOT persistent; its ONLY used for the processing of 1 request.
	 */
	public iConnection newConnection(String userID) throws CommInitException
	{
		// Builds a new one-socket connection on every call. Nothing here caches it or closes it.
		return(new XMLConnection(this, this.hostAddress, this.hostPort, 1, false, userID));
	}

	public String getConnectionExitClass()
	{
		return(this.connExitClass);
	}

	public String getAlias(String user)
	{
		throw new UnsupportedOperationException("Method getAlias() not yet implemented.");
	}

	public String getDataDictionarySummary() {
		throw new UnsupportedOperationException("Method getDataDictionarySummary() not yet implemented.");
	}

	public iEncoding getEncoder() {
		throw new UnsupportedOperationException("Method getEncoder() not yet implemented.");
	}
}
