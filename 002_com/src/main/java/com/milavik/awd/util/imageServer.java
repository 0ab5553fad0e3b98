package com.milavik.awd.util;

import com.milavik.awd.JobServer.iImageConverter;
import com.milavik.awd.JobServer.iOpticalRetriever;
import com.milavik.awd.aft.AFTClient;
import com.milavik.awd.aft.AFTException;
import com.milavik.awd.aft.IPException;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * This class provides services for retrieving/setting documents on AWD.  It
 * has one of two ways to access the documents:  either open the file on a drive
 * letter (or unc) and access the file with a file copy operation (this can be
 * done across NFS since the drive letter where the image is stored can be
 * mapped to an NFS from a windows box) or get the image from the AWD Image
 * Server.
 * 
 * In order to support the myriad of ways of accessing AWD images, this module
 * uses a file drawer type structure to manage the access info.  Initially, 
 * each host will access the image server or a drive letter (or unc).  It is
 * possible to override that setting for each drive letter.  That way it is
 * possible to, for example, access the main images from one standalone image
 * server, but access images stored on another drive directly from the AWD NFS.
 *
 */
public class imageServer
{
	/** 
	* Defines the errors that are used within this module.
	*/
	public static final awdMessageFormat NOIMGCONV = new awdMessageFormat("NOIMGCONV","An image converter has not been installed.");
	public static final awdMessageFormat NOOPTRET = new awdMessageFormat("NOOPTRET","An optical retriever has not been installed.");
	public static final awdMessageFormat AWDIMGSRVERROR = new awdMessageFormat("AWDIMGSRVERROR","Error {0} occurred accesing {1} in the AWD/Image Server module.");
	public static final awdMessageFormat LOADAWDISLIB = new awdMessageFormat("LOADAWDISLIB","Loaded AWD/Image Server library.");
	public static final awdMessageFormat NOAWDISLIB = new awdMessageFormat("NOAWDISLIB","The AWD/Image Server library could not be loaded.");

	//
	// The following static variables define the tags that are used in the 
	// configuration file
	//
	public static final String tagImageServer = "imageServer";
	public static final String tagImageCache = "imageCache";
	public static final String tagdriveDefinition = "driveDefinition";
	public static final String tagDriveBase = "base";
	public static final String tagAccessMethod = "accessMethod";
	public static final String tagDefaultAccessMethod = "defaultAccessMethod";
	public static final String tagAlias = "alias";
	public static final String tagDefaultAlias = "defaultAlias";
	public static final String tagDefaultAWDImgSrvHost = "defaultAWDImgSrvHost";
	public static final String tagAWDImgSrvHost = "AWDImgSrvHost";
	public static final String tagAWDImgSrvPort = "AWDImgSrvPort";
	public static final String tagDefaultAWDImgSrvPort = "defaultAWDImgSrvPort";
	public static final String tagAWDImgSrvPathPrefix = "AWDImgSrvPathPrefix";
	public static final String tagDefaultAWDImgSrvPathPrefix = "defaultAWDImgSrvPathPrefix";
	public static final String tagTempImageDir = "imageDirectory";
	public static final String tagImageConverter = "ImageConverter";
	public static final String tagOpticalRetriever = "OpticalRetriever";
	
	/**
	* This class encapsulates the logic to store documents using either a drive
	* letter or an NFS.  It uses a file drawer type structure to manage the
	* data in the configuration file. 
	*/
	protected class host
	{
		/**
		* This class encapsulates a drive letter and how it should be accessed.
		*/
		protected class drive
		{
			protected String name = null;
			protected boolean useAWDImgSrv = false;
			protected String AWDImgSrvIP = "";
			protected String AWDImgSrvHostName = "";
			protected String AWDImgSrvPort = null;
			protected String AWDImgSrvPathPrefix = null;
			protected String alias = null;
			
			/**
			* Gets the drive base (d:/ or \\host\cifs1).
			* @return The drive base value.
			*/
			public String getName()
			{
				return name;
			}
			
			/**
			* Checks if the document should be accessed using AWD Image Server.
			* @return Indicator.  True if the document is to be accessed using AWD Image Server.
			*/
			public boolean useAWDImgSrv()
			{
				return useAWDImgSrv;
			}
			
			/**
			* Gets the IP address for the AWD Image Server to access the drive.
			* @return The IP address (xxx.xxx.xxx.xxx)
			*/
			public String getAWDImgSrvIP()
			{
				return AWDImgSrvIP;
			}
			
			/**
			* Gets the host name for the AWD Image Server to access the drive.
			* @return The host name
			*/
			public String getAWDImgSrvHostName()
			{
				return AWDImgSrvHostName;
			}
			
			/**
			* Gets the port for the AWD Image Server to access the drive.
			* @return The port number
			*/
			public String getAWDImgSrvPort()
			{
				return AWDImgSrvPort;
			}
			
			/**
			* Gets the path prefix for the originator in AWD/Image Server for the document
			* associated with the drive.
			* @return The path.  The path will end in a path separator.
			*/
			public String getAWDImgSrvPathPrefix()
			{
				return AWDImgSrvPathPrefix;
			}
			
			/**
			* Gets the indicator specifying if the drive's base should be overridden
			* with the contents specified in the "alias" variable.
			* @return Indicator
			*/
			public boolean useAlias()
			{
				// A blank or null alias means the drive base itself is used.
				return !StringHelpers.isBlank(alias);
			}
			
			/**
			* Gets the alias for the base that should be used to access the document
			* that is in this drive.
			* @return The alias name.  The alias will end with a path separator.
			*/
			public String getAlias()
			{
				return alias;
			}
		}
		
		protected String name = null;
		protected HashMap drives =new HashMap();
		protected boolean defaultUseAWDImgSrv = false;
		protected String defaultAWDImgSrvIP = "";
		protected String defaultAWDImgSrvHostName = "";
		protected String defaultAWDImgSrvPort = null;
		protected String defaultAWDImgSrvPathPrefix = null;
		/**
		 * A blank or null default alias means the drive base itself is used.
		 */
		public boolean defaultUseAlias()
		{
			return !StringHelpers.isBlank(defaultAlias);
		}
		protected String defaultAlias = null;

		//Indicators for how to access the image
		//Direct access uses a file copy operation
		//AWD Image Server access goes through the AWD/Image Server
		//Aliased access is another way to perform the NFS access where the original imagePathBase is replaced with an alias
		protected static final String DIRECT_ACCESS = "D";
		protected static final String AWD_IMAGE_SERVER_ACCESS = "A";

		protected TraceFlag myTrace = null;
		protected File imageDir = null;
		protected imageCache myCacheMgr = new imageCache();

		/**
		 * Private so that no host can be built without a name and its configuration.
		 */
		private host() {}		//disallow
		public host(String hostName)
		{
			init(hostName,Core.trace);	//sets up the host with default trace
		}
		
		/**
		* Creates an object for accessing image data for the host specified.
		* @param hostName The host's name.
		* @param trace The object that specifies tracing.
		*/
		public host(String hostName,TraceFlag trace)
		{
			init(hostName,trace);	//sets up the host
		}
		
		/**
		* Initializes the object with hostname specific access info.
		* @param hostName The host's name.
		* @param trace The object that specifies tracing.
		*/
		private void init(String hostName,TraceFlag trace)
		{
			name = hostName;
			myTrace = trace;
			wbDataset hostConfig = null;
			ArrayList listOfHosts = Core.configDoc.datasetsByName("Host",null,false);
			ListIterator hostsIter = listOfHosts.listIterator();
			while (hostsIter.hasNext())
			{
				wbDataset tempHostConfig = (wbDataset)hostsIter.next();
				boolean temp = name.equalsIgnoreCase(tempHostConfig.get("name"));
				if (temp)
				{
					hostConfig = tempHostConfig;
					if (myTrace.isOn(TraceFlag.DEBUG))
					log.debug(new StringBuffer("imageServer::host::init - initializing for host ").append(name).append(" using the data:\n").append(hostConfig.toString()).toString());
					break;
				} //if
			} //while
			
			// With no matching Host node every field keeps its initial value. All drives then use
			// direct access with no alias, and the cache manager is never initialised.
			if (hostConfig == null)
			{
				log.debug(new StringBuffer("imageServer::host::init - Couldn't find the configuration node for host ").append(hostName).append(", cannot continue!").toString());
			}
			else
			{
				String traceLevel = hostConfig.get("trace");
				if (!StringHelpers.isBlank(traceLevel))
				{
					// Levels named in the host config are OR-ed onto the trace object passed in.
					myTrace.or(new TraceFlag(traceLevel));
				} //if
				
				// Without an imageServer node the drive table stays empty and imageDir stays null.
				// In that case the temp-file fallback in getImageCacheFile passes a null
				// directory, so File.createTempFile uses the system temp directory.
				wbDataset imageServerConfig = hostConfig.getDatasetByName(tagImageServer);
				if (imageServerConfig == null)
				{
					//No need to continue, using direct access on all drives
					defaultUseAWDImgSrv = false;
					try
					{
						myCacheMgr.init(hostName,null,myTrace);
					}
					catch (awdError e)
					{
						// A failed cache setup leaves myCacheMgr null. getImageCacheFile then
						// falls back to per-call temp files.
						myCacheMgr = null;
					} //catch
				}
				else
				{
					//Set up the temp file cache for this host
					wbDataset imageCacheConfig = imageServerConfig.getDatasetByName(tagImageCache);
					try
					{
						myCacheMgr.init(hostName,imageCacheConfig,myTrace);
					}
					catch (awdError e)
					{
						myCacheMgr = null;
					} //catch
					
					//Set up access for all drive letters
					setupDrives(imageServerConfig);
					
					if (imageDir == null)
					{
						try
						{
							//This is the directory to create temporary files.
							String tempDirName = imageServerConfig.get(tagTempImageDir);
							if (StringHelpers.isBlank(tempDirName))
							{
								tempDirName = "./images";
							} //if
							
							imageDir = new File(tempDirName);
							// mkdir creates only the last path element, so the parent directories
							// must already exist.
							if (!imageDir.exists() || !imageDir.isDirectory())
							{
								imageDir.mkdir();
							} //if
							if (myTrace.isOn(TraceFlag.DEBUG))
							log.debug(new StringBuffer("imageServer::host::init - Temporary images are going to be stored in ").append(imageDir.getAbsolutePath()).append(" for host ").append(name).toString());
						}
						catch (Exception e)
						{
							log.debug(new StringBuffer("imageServer::host::init - error ").append("accesses").append("ing the temporary image directory ").append(imageDir.getAbsolutePath()).append(".  Error text is ").append(e.getMessage()).toString());
						}
					} //if
					
					String accessType = imageServerConfig.get(tagDefaultAccessMethod);
					if (StringHelpers.isBlank(accessType))
					{
						// A missing default access method means direct file access.
						accessType = DIRECT_ACCESS;
					} //if
					
					// Any value other than "A" (any case) falls through to direct access.
					if (accessType.equalsIgnoreCase(AWD_IMAGE_SERVER_ACCESS))
					{
						defaultUseAWDImgSrv = true;
						String imageHost = imageServerConfig.get(tagDefaultAWDImgSrvHost);
						if (StringHelpers.isBlank(imageHost))
						{
							//Assume running on the AWD/Image Server machine
							defaultAWDImgSrvIP = "127.0.0.1"; 
						}
						else
						{
							int index = 0;
							int previousIndex = 0;
							for (int i = 0; i < 3 && index >= 0; i++)
							{
								index = imageHost.indexOf(".",previousIndex);
								if (index >= 0)
								{
									try
									{
										Integer.parseInt(imageHost.substring(previousIndex,index));
									}
									catch (Exception e)
									{
										index = -1;
									} //catch
								} //if
							} //for
							
							if (index < 0)
							{
								defaultAWDImgSrvHostName = imageHost;
							}
							else
							{
								defaultAWDImgSrvIP = imageHost;
							} //if
						} //if
						
						defaultAWDImgSrvPort = imageServerConfig.get(tagDefaultAWDImgSrvPort);
						if (StringHelpers.isBlank(defaultAWDImgSrvPort))
						{
							// Port used when none is configured. Optical access in
							// getAWDImageAccessInfo always uses this port.
							defaultAWDImgSrvPort = "2000";
						}
						
						defaultAWDImgSrvPathPrefix = imageServerConfig.get(tagDefaultAWDImgSrvPathPrefix);
						if (!StringHelpers.isBlank(defaultAWDImgSrvPathPrefix))
						{
							//All paths are treated as root paths, make sure the string ends in a path separator
							char c = defaultAWDImgSrvPathPrefix.charAt(defaultAWDImgSrvPathPrefix.length()-1);
							if (c != '\\' && c != '/')
							{
								defaultAWDImgSrvPathPrefix = new StringBuffer(String.valueOf(defaultAWDImgSrvPathPrefix)).append(File.separator).toString();
							}
						} //if
						
						if (myTrace.isOn(TraceFlag.DEBUG))
						{
						log.debug(new StringBuffer("imageServer::host::init - initializing for host ").append(name).append(" going to use the AWD/Image Server as a default").append("\n\tIP Address is: ").append(defaultAWDImgSrvIP).append("\n\tHost Name is: ").append(defaultAWDImgSrvHostName).append("\n\tIP Port is: ").append(defaultAWDImgSrvPort).append("\n\tPath Prefix is: ").append(defaultAWDImgSrvPathPrefix).toString());
						}
					}
					else
					{
						defaultUseAWDImgSrv = false;
						defaultAlias = imageServerConfig.get(tagDefaultAlias);
						if (!StringHelpers.isBlank(defaultAlias))
						{
							//All paths are treated as root paths, make sure the string ends in a path separator
							if (!defaultAlias.substring(defaultAlias.length()-1).equals(separator))
							{
								defaultAlias = new StringBuffer(String.valueOf(defaultAlias)).append(separator).toString();
							} //if
						} //if
						if (myTrace.isOn(TraceFlag.DEBUG))
						log.debug(new StringBuffer("imageServer::host::init - initializing for host ").append(name).append(" going to use the Direct File Access as a default.").toString());

						if (defaultUseAlias())
						{
							if (myTrace.isOn(TraceFlag.DEBUG))
							log.debug(new StringBuffer("imageServer::host::init - Direct File Access, going to use ").append(defaultAlias).append(" to access all images for host ").append(name).toString());
						}
					} //if
				}  //if
			}  //endif
		} //init

		protected void setupDrives(wbDataset imageServerConfig)
		{
			if (imageServerConfig == null)
			{
				return;
			} //if
			
			if (myTrace.isOn(TraceFlag.DEBUG))
			{
			log.debug(new StringBuffer("imageServer::host::setupDrives - initializing for Image Drives using data ").append(imageServerConfig.xmlDoc(true)).toString());
			}
			
			ListIterator driveDefinitions = imageServerConfig.iterateDatasets();
			while (driveDefinitions.hasNext())
			{
				wbDataset driveDefinition = (wbDataset)driveDefinitions.next();
				// Only driveDefinition children are read. Other children of the imageServer node,
				// such as imageCache, are skipped.
				if (driveDefinition.getNodeName().equalsIgnoreCase(tagdriveDefinition))
				{
					drive dd = new drive();
					dd.name = driveDefinition.get(tagDriveBase);
					// Upper-cased to match getImagePathBase. A later definition with the same base
					// replaces an earlier one in the map.
					dd.name = dd.name.toUpperCase();
					drives.put(dd.name,dd);

					if (myTrace.isOn(TraceFlag.DEBUG))
					log.debug(new StringBuffer("imageServer::host::setupDrives - initializing for Image Drive ").append(dd.name).append(" using data ").append(driveDefinition.xmlDoc(true)).toString());

					String accessMethod = driveDefinition.get(tagAccessMethod);
					// Any value other than "A" (any case) selects direct file access for this
					// drive.
					if (accessMethod.equalsIgnoreCase(AWD_IMAGE_SERVER_ACCESS))
					{
						//Use Image Server for this drive
						dd.useAWDImgSrv = true;

						String imageHost = driveDefinition.get(tagAWDImgSrvHost);
						if (StringHelpers.isBlank(imageHost))
						{
							//Assume running on the AWD/Image Server machine
							dd.AWDImgSrvIP = "127.0.0.1";
						}
						else
						{
							int index = 0;
							int previousIndex = 0;
							// Same IP-versus-host-name test as in init: an integer before the
							// first dot means IP; anything else, including no dot, means host
							// name.
							for (int i = 0; i < 3 && index >= 0; i++)
							{
								index = imageHost.indexOf(".",previousIndex);
								if (index >= 0)
								{
									try
									{
										Integer.parseInt(imageHost.substring(previousIndex,index));
									}
									catch (Exception e)
									{
										index = -1;
									} //catch
								} //if
							} //for
							
							if (index < 0)
							{
								dd.AWDImgSrvHostName = imageHost;
							}
							else
							{
								dd.AWDImgSrvIP = imageHost;
							} //if
						} //if
						
						dd.AWDImgSrvPort = driveDefinition.get(tagAWDImgSrvPort);
						if (StringHelpers.isBlank(dd.AWDImgSrvPort))
						{
							dd.AWDImgSrvPort = "2000";
						}
						
						dd.AWDImgSrvPathPrefix = driveDefinition.get(tagAWDImgSrvPathPrefix);
						if (!StringHelpers.isBlank(dd.AWDImgSrvPathPrefix))
						{
							//All paths are treated as root paths, make sure the string ends in a path separator
							char c = dd.AWDImgSrvPathPrefix.charAt(dd.AWDImgSrvPathPrefix.length()-1);
							if (c != '\\' && c != '/')
							{
								dd.AWDImgSrvPathPrefix = new StringBuffer(String.valueOf(dd.AWDImgSrvPathPrefix)).append(File.separator).toString();
							} //if
						} //if
						
						if (myTrace.isOn(TraceFlag.DEBUG))
						{
						log.debug(new StringBuffer("imageServer::host::setupDrives - initializing for Image Drive ").append(dd.name).append(" going to use the AWD/Image Server").append("\n\tIP Address is: ").append(dd.AWDImgSrvIP).append("\n\tHost Name is: ").append(dd.AWDImgSrvHostName).append("\n\tIP Port is: ").append(dd.AWDImgSrvPort).append("\n\tPath Prefix is: ").append(dd.AWDImgSrvPathPrefix).toString());
						}
					}
					else
					{
						//Use direct file access for the drive
						dd.alias = driveDefinition.get(tagAlias);
						if (!StringHelpers.isBlank(dd.alias))
						{
							//All paths are treated as root paths, make sure the string ends in a path separator
							if (!dd.alias.substring(dd.alias.length()-1).equals(separator))
							{
								dd.alias = new StringBuffer(String.valueOf(dd.alias)).append(separator).toString();
							} //if
						} //if

						if (myTrace.isOn(TraceFlag.DEBUG))
						log.debug(new StringBuffer("imageServer::host::setupDrives - initializing for Image drive ").append(dd.name).append(" going to use the Direct File Access.").toString());

						if (dd.useAlias())
						{
							if (myTrace.isOn(TraceFlag.DEBUG))
							log.debug(new StringBuffer("imageServer::host::setupDrives - Direct File Access, going to use ").append("alias of ").append(dd.alias).append(" to access all images that ").append("have a base path node of ").append(dd.name).toString());
						}
					} //if
				} //if
			} //while
		} //setupDrives

		/**
		* Returns the name of the host associated with this object.
		* @return the hostname.
		*/
		public String getName()
		{
			return name;
		} //getName

		/**
		* Gets the drive record for a drive base path.
		* @param imagePathBase The base string for the path.
		* @return The drive object associated with the base.  If one is not found, this method returns null.
		*/
		protected drive getDrive(String imagePathBase)
		{
			// The key must already be upper-cased. A base with no drive definition returns null,
			// and the callers below then use the host defaults.
			return (drive) drives.get(imagePathBase);
		}
		
		/**
		* Checks if AWD Image Server should be used to access the image stored on the drive, UNC, or alias specified.
		* @param imagePathBase The base string for the path (d:/ or \\host\volume).
		* @return True if the image should be accessed using the AWD Image Server.  If one is not found, the default access method is returned.
		*/
		public boolean useAWDImgSrv(String imagePathBase)
		{
			drive dd = getDrive(imagePathBase);
			if (dd == null)
			{
				return defaultUseAWDImgSrv;
			} else {
				return dd.useAWDImgSrv();
			} //if
		}
		
		/**
		* Gets the IP address for the AWD Image Server to access the drive.
		* @param imagePathBase The base string for the path (d:/ or \\host\volume).
		* @return The IP address that should be used to access the image server.  If one is not found, the default value is returned.
		*/
		public String getAWDImgSrvIP(String imagePathBase)
		{
			drive dd = getDrive(imagePathBase);
			if (dd == null)
			{
				return defaultAWDImgSrvIP;
			} else {
				return dd.getAWDImgSrvIP();
			} //if
		}
		
		/**
		* Gets the host's name for the AWD Image Server to access the drive.
		* @param imagePathBase The base string for the path (d:/ or \\host\volume).
		* @return The host name that should be used to access the image server.  If one is not found, the default value is returned.
		*/
		public String getAWDImgSrvHostName(String imagePathBase)
		{
			drive dd = getDrive(imagePathBase);
			if (dd == null)
			{
				return defaultAWDImgSrvHostName;
			} else {
				return dd.getAWDImgSrvHostName();
			} //if
		}

		/**
		* Gets the port number for the AWD Image Server to access the drive.
		* @param imagePathBase The base string for the path (d:/ or \\host\volume).
		* @return The port that should be used to access the image server.  If one is not found, the default value is returned.
		*/
		public String getAWDImgSrvPort(String imagePathBase)
		{
			drive dd = getDrive(imagePathBase);
			if (dd == null)
			{
				return defaultAWDImgSrvPort;
			} else {
				return dd.getAWDImgSrvPort();
			} //if
		}
		
		/**
		* Gets the path prefix for the originating AWD Image Server to access the drive.  All
		* paths are assumed to be root-relative paths, that is, paths that start at the drive
		* letter or unc.
		* @param imagePathBase The base string for the path (d:/ or \\host\volume).
		* @return The path prefix that should be used to access the image server.  If one is not found, the default value is returned.
		*/
		public String getAWDImgSrvPathPrefix(String imagePathBase)
		{
			drive dd = getDrive(imagePathBase);
			if (dd == null)
			{
				return defaultAWDImgSrvPathPrefix;
			} else {
				return dd.getAWDImgSrvPathPrefix();
			} //if
		}

		/**
		* Checks if the path should use an alias instead of the drive letter, unc, or prefix.
		* @param imagePathBase The base string for the path (d:/ or \\host\volume).
		* @return True if the path should use an alias to access the image.  If one is not found, the default value is returned.
		*/
		public boolean useAlias(String imagePathBase)
		{
			drive dd = getDrive(imagePathBase);
			if (dd == null)
			{
				return defaultUseAlias();
			} else {
				return dd.useAlias();
			} //if
		}

		/**
		* Gets the alias that should be used for the drive, unc, or prefix.
		* @param imagePathBase The base string for the path (d:/ or \\host\volume).
		* @return The alias for the base.  If one is not found, the default value is returned.
		*/
		public String getAlias(String imagePathBase)
		{
			drive dd = getDrive(imagePathBase);
			if (dd == null)
			{
				return defaultAlias;
			} else {
				return dd.getAlias();
			} //if
		}
		
		/**
		* Gets the temp folder for this host.
		* @return The temp folder for storing image files for this host.
		*/
		public File getTempImageDir()
		{
			return imageDir;
		}
		
		/**
		* Retrieves the default encoding to use when sending documents to AWD.
		* @return The default encoding.
		*/
		public String getDefaultEncoding()
		{
			return XMLBinaryEncoderManager.getDefaultEncoder();
		}
	} //host class

	protected static iImageConverter imageConverter = null;
	protected static iOpticalRetriever opticalRetriever = null;
	protected static boolean AWDImgSrvInitialized = false;

	protected static HashMap hosts =new HashMap();
	protected static final String separator = File.separator;	//this covers windows and unix for a drive letter or UNC, should be overridden by aliases

	/**
	* Returns the information related to a particular host, or creates it if it
	* doesn't exist yet.
	*
	* @param hostName the server that you want information about.
	*/
	private host getHost(String hostName,TraceFlag trace)
	{
		host theHost = null;
		if (StringHelpers.isBlank(hostName))
		{
			// A blank host name means the host of the current comms connection.
			hostName = Core.comms.getHost().getName();
		} //if

		// The lookup and the create happen under one lock on hosts. That gives one host object per
		// name, so each host's configuration is read only once. The trace passed by the first
		// caller for a name stays with that host.
		Map syncHosts = Collections.synchronizedMap(hosts);
		synchronized (hosts)
		{
			theHost = (host) syncHosts.get(hostName);
			if (theHost == null)
			{
				theHost = new host(hostName,trace);
				syncHosts.put(hostName,theHost);
			} //if
		} //synch

		return theHost;
	} //getHost

	/**
	* Looks up the installed image converter service if it has not been found yet.
	*
	* @exception awdError occurs if no valid image converter is installed.
	*/
	private void chkImageConverter()
		throws awdError
	{
		// The service is looked up once and kept in a static field. A failed lookup is not
		// remembered, so it is tried again on the next call. An object of the wrong type is
		// treated as not installed.
		if (imageConverter == null)
		{
			try
			{
				imageConverter = (iImageConverter)Core.services.get(tagImageConverter);
			}
			catch (ClassCastException e)
			{
				log.debug("imageServer::chkImageConverter - An invalid image inverter has been installed.");
				imageConverter = null;
			} //catch

			if (imageConverter == null)
			{
				throw new awdError(NOIMGCONV);
			} //if
		} //if
	} //chkImageConverter

	/**
	* Looks up the installed optical retriever service if it has not been found yet.
	*
	* @exception awdError occurs if no valid optical retriever is installed.
	*/
	private void chkOpticalRetriever()
		throws awdError
	{
		// Same lookup rule as chkImageConverter: found once, kept statically, retried while
		// missing.
		if (opticalRetriever == null)
		{
			try
			{
				opticalRetriever = (iOpticalRetriever)Core.services.get(tagOpticalRetriever);
			}
			catch (ClassCastException e)
			{
				log.debug("imageServer::chkOpticalRetriever - An invalid optical retriever has been installed.");
				opticalRetriever = null;
			} //catch

			if (opticalRetriever == null)
			{
				throw new awdError(NOOPTRET);
			} //if
		} //if
	} //chkOpticalRetriever

	/**
	* Formats the image path base information and returns it as a string.
	* 
	* @param sourceInfo wbDataset that specifies source information within
	*	AWD where the search should be performed.
	*/
	private String getImagePathBase(wbDataset sourceInfo)
	{
		String imagePathBase = sourceInfo.get("ImagePathBase");
		// An explicit ImagePathBase wins. Otherwise, a DASD image uses the UNC if given, else
		// ImageSystemID as a drive letter. An optical image uses the opticalunc field.
		if (StringHelpers.isBlank(imagePathBase))
		{
			//Look at the image data to determine if the image is on DASD or optical
			String uncPathName = stdFields.ImageUNC.get(sourceInfo);
			String ImageSysID = stdFields.ImageSystemID.get(sourceInfo);
			if (!StringHelpers.isBlank(ImageSysID))
			{
				//On DASD
				if (!StringHelpers.isBlank(uncPathName))
				{
					//UNC was specified - use it
					imagePathBase = uncPathName;
				}
				else
				{
					//Assume ISID is the drive letter
					imagePathBase = ImageSysID;
				}  //if
			}
			else
			{
				//On optical, use opticalUNC as base
				imagePathBase = sourceInfo.get("opticalunc");
			}  //if
		}  //if
		
		// Upper-cased so it matches the drive keys, which setupDrives stores upper-cased. Drive
		// lookup is therefore case-insensitive.
		return imagePathBase.toUpperCase();
	}  //getImagePathBase
	
	/**
	* Formats the aliased image file path information and returns it as a string.
	* 
	* @param sourceInfo wbDataset that specifies source information within
	*	AWD where the search should be performed.
	* @param alias the base that replaces the drive letter or UNC.
	*/
	private String getAliasedImagePath(wbDataset sourceInfo,String alias)
	{
		String folderName = sourceInfo.get(stdFields.ImageFolder.getName());
		String subFolderName = sourceInfo.get(stdFields.ImageSubDir.getName());
		// The alias must end in a separator. "/mnt/awd/" with folder "F01" and sub-folder "S02"
		// gives "/mnt/awd/F01/S02". The document ID is appended by the callers.
		String newImagePath = new StringBuffer(String.valueOf(alias)).append(folderName).append(separator).append(subFolderName).toString();
		return newImagePath;
	}  //getAliasedImagePath

	/**
	* Formats the AWD Image Server file path information and returns it as a string.
	* 
	* @param theHost host object that specifies drive letter or UNC access
	*	and image server access.
	* @param sourceInfo wbDataset that specifies source information within
	*	AWD where the search should be performed.
	*/
	private String formatAWDImgSrvPath(host theHost,wbDataset sourceInfo)
	{
		String AWDPath = null;
		String folderName = stdFields.ImageFolder.get(sourceInfo);
		String subFolderName = stdFields.ImageSubDir.get(sourceInfo);
		String docID = sourceInfo.get("DocID");
		String imagePathBase = getImagePathBase(sourceInfo);
		String prefix = theHost.getAWDImgSrvPathPrefix(imagePathBase);
		// The prefix already ends in a separator. "images\" gives "images\F01\S02\DOC1"; with no
		// prefix the path starts at the folder, giving "F01\S02\DOC1".
		if (!StringHelpers.isBlank(prefix))
		{
			AWDPath = new StringBuffer(String.valueOf(prefix)).append(folderName).append(separator).append(subFolderName).append(separator).append(docID).toString();
		}
		else
		{
			//Assume path in AWD/Image Server begins at the drive letter or unc
			AWDPath = new StringBuffer(String.valueOf(folderName)).append(separator).append(subFolderName).append(separator).append(docID).toString();
		} //if
		
		return AWDPath;
	}  //formatAWDImgSrvPath

	/**
	* Formats the optical file path information (volume, folder, sub folder and
	* document id) and returns it as a string.
	* 
	* @param theHost host object that specifies drive letter or UNC access
	*	and image server access.
	* @param sourceInfo wbDataset that specifies source information within
	*	AWD where the search should be performed.
	*/
	private String formatAWDOpticalPath(host theHost,wbDataset sourceInfo)
	{
		String AWDPath = null;
		String folderName = stdFields.OpticalFolder.get(sourceInfo);
		String subFolderName = stdFields.OpticalSubDir.get(sourceInfo);
		String volID = stdFields.DocumentVolumeID_1.get(sourceInfo);
		String docID = sourceInfo.get("DocID");
		// Gives volume, folder, sub-folder and document, e.g. "VOL1\F01\S02\DOC1".
		AWDPath = new StringBuffer(String.valueOf(volID)).append(separator).append(folderName).append(separator).append(subFolderName).append(separator).append(docID).toString();
		return AWDPath;
	}  //formatAWDOpticalPath

	/**
	* Returns the cache file for the host and document specified, using the
	* host's cache manager.  If the host has no cache manager, a temporary file
	* is created in the host's temp image folder and it will be deleted when the
	* VM is finished.
	*
	* @param theHost the host that the document belongs to.
	* @param documentID the unique document id for this document.
	* @exception IOException occurs if the temporary file cannot be created.
	*/
	private File getImageCacheFile(host theHost,String documentID)
		throws IOException
	{
		imageCache theImageCache = theHost.myCacheMgr;
		// The cache manager maps a document ID to its cache file, so repeated requests for one
		// document share a file.
		if (theImageCache != null)
		{
			return theImageCache.retrieveCacheFile(documentID);
		} //if
		
		//Cache file is unavailable, just use a temp file
		File tempFile = File.createTempFile("awd","tmp",theHost.getTempImageDir());
		// The empty temp file is deleted at once so that only its name is kept. doSharedProcessing
		// treats an existing cache file as a cache hit, and an empty file left here would be
		// served as the image. deleteOnExit then removes whatever is later written under this name
		// when the VM exits.
		tempFile.delete();
		tempFile.deleteOnExit();
		return tempFile;
	} //getImageCacheFile

	/**
	* This method retrieves the AWD document and returns it to the caller.
	* 
	* @param connection iConnection object that specifies connection to the image server
	* @param inputData wbDataset that specifies source information within AWD where the search should be performed.
	* @param trace object defining the trace level for the call.
	* @return byte [] The document that is retrieved.
	*/
	public byte [] getAWDImage(iConnection connection,wbDataset inputData,TraceFlag trace)
		throws awdError
	{
		byte [] image = null;
		String fileName = null;
		try
		{
			fileName = doSharedProcessing(connection,inputData,trace);
			if (StringHelpers.isBlank(fileName))
			{
				// No file name means nothing was retrieved, so null is returned rather than an
				// empty image.
				return null;
			} //if
			
			//Convert the image into the requested format, if requested.
			String format = inputData.get("format");
			if (StringHelpers.isBlank(format))
			{
				//Return image in original format
				format = "original";
			} //if
			
			// "original" (any case) or a blank format returns the stored bytes. Any other format
			// goes through the image converter.
			if (format.equalsIgnoreCase("original"))
			{
				//Get the image as it is stored on AWD
				if (trace.isOn(TraceFlag.DEBUG))
				{
				log.debug(new StringBuffer("imageServer::getAWDImage - attempting to retrieve the image ").append(fileName).append(" in original format.").toString());
				}
				image = FileHelpers.loadBinaryFile(fileName);
			}
			else
			{
				// Defaults are scale 1.0 and page 1.
				double scale = StringHelpers.dblValue(inputData.get("scale"),1.0);
				int rotation = StringHelpers.intValue(inputData.get("rotation"));
				int page = StringHelpers.intValue(inputData.get("page"),1);
				
				chkImageConverter();
								
				if (trace.isOn(TraceFlag.DEBUG))
				{
				log.debug(new StringBuffer("imageServer::getAWDImage - attempting to convert the image ").append(fileName).append(" using the image converter.").append("  Format is ").append(format).append(",  scale is ").append(scale).append(",  rotation is ").append(rotation).append(",  page number is ").append(page).toString());
				}
				
				image = imageConverter.getImage(fileName,format,scale,rotation,page);
			} //if
		}
		catch (awdError awd)
		{
			// awdErrors are logged, attached to the request and rethrown. Any other exception is
			// only logged, and the caller gets null.
			log.log(awd,"imageServer");
			inputData.addError(awd,"imageServer");
			throw awd;
		}
		catch (Exception e)
		{
			log.log(e,"imageServer");
			return null;
		} //catch
		
		return image;
	} //getAWDImage
	
	/**
	* This method retrieves information about an AWD document and returns it to the caller.
	* 
	* @param connection iConnection object that specifies connection to the image server
	* @param inputData wbDataset that specifies source information within AWD where the search should be performed.
	* @param trace object defining the trace level for the call.
	* @return wbDataset contains information about the image.  The following fields are available:
	*			"format" - The format of the image (Text or Image)
	*			"pages" - The number of pages
	*			"fileName" - The fully qualified path to the file name
	*/
	public wbDataset getAWDImageInfo(iConnection connection,wbDataset inputData,TraceFlag trace)
		throws awdError
	{
		String fileName = null;
		wbDataset imageInfo = new wbDataset("imageInformation");
		try
		{
			fileName = doSharedProcessing(connection,inputData,trace);
			if (StringHelpers.isBlank(fileName))
			{
				return null;
			} //if

			chkImageConverter();				

			Map info = imageConverter.getImageInfo(fileName);
			// The converter's map must hold a Boolean "isText" and an Integer "pages".
			Boolean isText = (Boolean)info.get("isText");
			Integer pages = (Integer)info.get("pages");
			
			imageInfo.set("format",(isText.booleanValue()?"Text":"Image"));
			imageInfo.set("pages",pages.toString());
			imageInfo.set("fileName",fileName);
		}
		catch (awdError awd)
		{
			log.log(awd,"imageServer");
			inputData.addError(awd,"imageServer");
			throw awd;
		}
		catch (Exception e)
		{
			log.log(e,"imageServer");
			return null;
		} //catch
		
		return imageInfo;
	} //getAWDImageInfo
	
	/**
	* This method retrieves information about an AWD document and returns it to the caller in the form of
	* a string representing the image server path or the drive letter or unc that can be used to access
	* and retrieve the image.
	* 
	* @param connection iConnection object that specifies connection to the image server
	* @param inputData wbDataset that specifies source information within AWD where the search should be performed.
	* @param trace object defining the trace level for the call.
	* @return wbDataset with the following fields set:
	*			"accessType" - the type of access that is required, A for AWD/Image Server or D for Direct
	*			"path" - the path that should be used to access the image, either the image server path or drive letter or UNC.
	*/
	public wbDataset getAWDImageAccessInfo(iConnection connection,wbDataset inputData,TraceFlag trace)
		throws awdError
	{
		// Looks up the source information for the object key and then uses the host of this
		// connection.
		String key = stdFields.ObjectKey.assertRequired(inputData);
		wbDataset sourceInfo = awdHelpers.getSourceInfoWB(connection,key,trace);
		return getAWDImageAccessInfo(connection.getHostName(),sourceInfo,trace);
	} //getAWDImageAccessInfo

	/**
	* Checks the image UNC to decide if the image is on optical.  A UNC with at
	* least three slashes, or a drive letter without slashes, means DASD.
	*/
	private boolean isOptical(wbDataset sourceInfo)
	{
		// Counts both kinds of slash. "\\SRV\VOL" (3) and "D:" (0 slashes, colon after the first
		// char) mean DASD. "\\JUKEBOX" (2), "D:\" (1) and an empty UNC mean optical.
		boolean returnBoolean = true;
		String unc = stdFields.ImageUNC.get(sourceInfo);
		int count = 0;
		for( int i = 0; i < unc.length(); i++ )
		{
			if (isSlash(unc.charAt(i))) count++;
		} //for
		
		if (count >= 3)
		{
			returnBoolean = false;
		}
		else
		{
			if ((count == 0) && (unc.indexOf(":") > 0)) returnBoolean = false;
		} //if
		
		return returnBoolean;
	} //isOptical

	/**
	 * Rewrites sourceInfo in place. Afterwards ImageSystemID is non-blank, so getImagePathBase
	 * takes the DASD branch. It must therefore run before the path base is computed. The folder
	 * becomes volume + separator + optical folder, e.g. "VOL1" and "F01" give "VOL1\F01" on
	 * Windows.
	 */
	private void moveOpticalInfoToDASDInfo(wbDataset sourceInfo)
	{
		//Copy the optical information into the DASD data
		stdFields.ImageSystemID.set(sourceInfo,stdFields.OpticalSystemID.get(sourceInfo));
	
		//Clear the optical fields once they are moved to the DASD fields
		stdFields.OpticalSystemID.set(sourceInfo,"");
		String newFolder = new StringBuffer(String.valueOf(stdFields.DocumentVolumeID_1.get(sourceInfo))).append(separator).append(stdFields.OpticalFolder.get(sourceInfo)).toString();
		stdFields.ImageFolder.set(sourceInfo,newFolder);
	
		stdFields.DocumentVolumeID_1.set(sourceInfo,"");
		stdFields.OpticalFolder.set(sourceInfo,"");
		stdFields.ImageSubDir.set(sourceInfo,stdFields.OpticalSubDir.get(sourceInfo));
		stdFields.OpticalSubDir.set(sourceInfo,"");
	
	}  //moveOpticalInfoToDASDInfo

	/**
	* This method retrieves information about an AWD document and returns it to the caller in the form of
	* a string representing the image server path or the drive letter or unc that can be used to access
	* and retrieve the image.
	* 
	* @param hostName The host's name, also known as the image server
	* @param sourceInfo wbDataset that specifies information about the source document that will be used to determine the path where the document is stored.
	* @param trace object defining the trace level for the call.
	* @return wbDataset with the following fields set:
	*			"accessType" - the type of access that is required, A for AWD/Image Server or D for Direct
	*			"path" - the path that should be used to access the image, either the image server path or drive letter or UNC.
	*/
	public wbDataset getAWDImageAccessInfo(String hostName,wbDataset sourceInfo,TraceFlag trace)
		throws awdError
	{
		String path = new String();
		String accessType = new String();
		String imageServerHost = new String();
		String imageServerPort = new String();
		wbDataset data = new wbDataset("sourceAccessInfo");
		boolean imageAvailable = true;
		
		//Determine if the image is on DASD or Optical
		//First, check if it is optical
		String imageSystemID = stdFields.ImageSystemID.get(sourceInfo);
		// A blank ImageSystemID means the location is held in the optical fields. It may still
		// point at disk, which isOptical decides.
		if (StringHelpers.isBlank(imageSystemID))
		{
			//ImageSystemID is not there, the location is in the optical fields
			if (isOptical(sourceInfo))
			{
				//Document is stored on optical
				imageAvailable = false;
			}
			else
			{
				//The DASD location is specified in the optical info - should be on disk
				imageAvailable = true;
				
				if (trace.isOn(TraceFlag.DEBUG))
				log.debug(new StringBuffer("imageServer::getAWDImageAccessInfo - Image is on DASD, moving source information\nBefore=").append(sourceInfo.xmlDoc(true)).toString());
				
				moveOpticalInfoToDASDInfo(sourceInfo);
				
				if (trace.isOn(TraceFlag.DEBUG))
				log.debug(new StringBuffer("imageServer::getAWDImageAccessInfo - After=").append(sourceInfo.xmlDoc(true)).toString());
			} //if
		} //if
	
		String docID = sourceInfo.get("DocID");
		String imagePathBase = getImagePathBase(sourceInfo);
		host theHost = getHost(hostName,trace);
		
		//check if we need to use the Image Server to get the image back or file system
		if (!imageAvailable)
		{
			accessType = host.AWD_IMAGE_SERVER_ACCESS;
			
			//Optical images are accessed through the AWD/Image Server
			path = formatAWDOpticalPath(theHost,sourceInfo);
			
			//The image server host is taken from the path base
			imageServerHost = getImageServerHost(imagePathBase);
			imageServerPort = "2000";
		}
		else if (theHost.useAWDImgSrv(imagePathBase))
		{
			accessType = host.AWD_IMAGE_SERVER_ACCESS;
			path = formatAWDImgSrvPath(theHost,sourceInfo);

			// The IP is preferred. The host name is used only when no IP was set, that is, when a
			// host name was configured.
			imageServerHost = theHost.getAWDImgSrvIP(imagePathBase);
			if (StringHelpers.isBlank(imageServerHost))
			{
				imageServerHost = theHost.getAWDImgSrvHostName(imagePathBase);
			} //if

			imageServerPort = theHost.getAWDImgSrvPort(imagePathBase);
		}
		else
		{
			//Image is on DASD and accessed using NFS or its alias
			accessType = host.DIRECT_ACCESS;

			// The alias replaces the drive base, giving alias + folder + separator + sub-folder +
			// separator + document ID.
			if (theHost.useAlias(imagePathBase))
			{
				String newImagePath = getAliasedImagePath(sourceInfo,theHost.getAlias(imagePathBase));
				if (trace.isOn(TraceFlag.DEBUG))
				log.debug(new StringBuffer("imageServer::getAWDImageAccessInfo - overriding the image drive letter or UNC for ").append(docID).append(".  Using ").append(newImagePath).append(" to access the image.").toString());
				path = new StringBuffer(String.valueOf(newImagePath)).append(separator).append(docID).toString();
			}
			else
			{
				//Build the path from the image path base
				String imagePath = getAliasedImagePath(sourceInfo,new StringBuffer(String.valueOf(imagePathBase)).append(separator).toString());
				if (trace.isOn(TraceFlag.DEBUG))
				log.debug(new StringBuffer("imageServer::getAWDImageAccessInfo - ").append("Building the image path for ").append(docID).append(".  Using ").append(imagePath).append(" to access the image.").toString());
				path = new StringBuffer(String.valueOf(imagePath)).append(separator).append(docID).toString();
			}  //if
		}  //if
		
		//set the access info to return to the client
		data.set("accessType",accessType);
		data.set("path",path);
		// The imageServer node is present only for "A" access. Direct access returns just the type
		// and the path.
		if (accessType.equals(host.AWD_IMAGE_SERVER_ACCESS))
		{
			wbDataset imageServerNode = data.newDataset("imageServer");
			imageServerNode.set("host",imageServerHost);
			imageServerNode.set("port",imageServerPort);
		} //if
		
		return data;
	} //getAWDImageAccessInfo

	/**
	 * Takes the first path element after any leading slashes. "\\JUKEBOX\VOL1" gives "JUKEBOX",
	 * "JUKEBOX" gives itself, and a string of only slashes gives "".
	 */
	private String getImageServerHost(String pathBase)
	{
		//Attempt to extract a host name for the image server
		int idx = 0;
		for (int i = 0; i < pathBase.length(); i++)
		{
			char c = pathBase.charAt(i);
			if (!isSlash(c))
			{
				idx = i;
				break;
			} //if
		} //for
		
		pathBase = pathBase.substring(idx);
		idx = pathBase.length();
		for (int i = 0; i < pathBase.length(); i++)
		{
			char c = pathBase.charAt(i);
			if (isSlash(c))
			{
				idx = i;
				break;
			} //if
		} //for

		pathBase = pathBase.substring(0,idx);

		return pathBase;
	}  //getImageServerHost

	/**
	 * Both slash kinds count on every platform, since stored paths may use either.
	 */
	private boolean isSlash(char c)
	{
		String str = String.valueOf(c);
		if (str.equals("\\") || str.equals("/"))
		{
			return true;
		}
		else
		{
			return false;
		} //if
	}  //isSlash

	/**
	* This method stores an image in AWD and returns true if it was successful, false otherwise.
	* 
	* @param connection iConnection object that specifies connection to the image server
	* @param inputData wbDataset that specifies source information within
	*	AWD where the search should be performed.
	* @param newImage the image as an array of bytes.
	* @param newImageFile the image as a file from the client machine.
	* @param trace object defining the trace level for the call.
	*
	* @exception awdError occurs if the image cannot be stored.
	*/
	public boolean setAWDImage(iConnection connection,wbDataset inputData,byte [] newImage,String newImageFile,TraceFlag trace)
		throws awdError,IOException
	{
		String hostName = connection.getHostName();
		String userID = connection.getUser();
		
		String imagePath = inputData.get("ImagePath");
		if (StringHelpers.isBlank(imagePath))
		{
			// Source information is fetched only when the caller gave no ImagePath. It is copied
			// into inputData, so the fields read below come from there.
			String key = stdFields.ObjectKey.assertRequired(inputData);
			wbDataset sourceInfo = awdHelpers.getSourceInfoWB(connection,key,trace);
			inputData.copyData(sourceInfo);
			imagePath = sourceInfo.get("ImagePath");
		} //if
		boolean imageAvailable = StringHelpers.isTrue(inputData.get("ImageAvailable"),true);
		String docID = inputData.get("DocID");
		String imagePathBase = getImagePathBase(inputData);
		
		// Optical documents cannot be replaced, so the request fails with ON_OPTICAL instead of an
		// exception.
		if (!imageAvailable)
		{
			inputData.addError("ON_OPTICAL","The document associated with the requested AWD Source Object is on optical and cannot be replaced.",tagImageServer);
			return false;
		} //if
		
		host theHost = getHost(hostName,trace);
		
		if (trace.isOn(TraceFlag.DEBUG))
		log.debug(new StringBuffer("imageServer::setAWDImage - using host ").append(theHost.getName()).append(" to set image.").toString());
		
		// The new image is written to the host cache first and then pushed from there to AWD. If
		// neither newImage nor newImageFile is given, whatever is already in the cache file is
		// pushed.
		File cacheFile = getImageCacheFile(theHost,docID);
		String cachePath = cacheFile.getCanonicalPath();
		if (newImage != null)
		{
			//Use set image data to update the cache file
			FileHelpers.saveFile(cachePath,newImage);
			if (trace.isOn(TraceFlag.DEBUG))
			log.debug(new StringBuffer("imageServer::setAWDImage - saved the image data to the cache file ").append(cachePath).toString());
		}
		else
		{
			if (!StringHelpers.isBlank(newImageFile))
			{
				//Use set image filename to update the cache file
				File imageFromClient = new File(newImageFile);
				if (!imageFromClient.exists())
				{
					awdError err = new awdError("FILE_NOT_FOUND",new StringBuffer("The file ").append(newImageFile).append(" was not found, cannot upload to AWD.").toString());
					inputData.addError(err,"imageServer::setAWDImage");
					throw err;
				} //if
				
				FileHelpers.CopyFile(newImageFile,cachePath);
				if (trace.isOn(TraceFlag.DEBUG))
				log.debug(new StringBuffer("imageServer::setAWDImage - copied the image file to the cache file ").append(cachePath).toString());
			} //if
		} //if
		
		if (theHost.useAWDImgSrv(imagePathBase))
		{
			//Use the Image Server to update cache copy to AWD
			String awdImagePath = formatAWDImgSrvPath(theHost,inputData);
			if (trace.isOn(TraceFlag.DEBUG))
			log.debug(new StringBuffer("imageServer::setAWDImage - Attempting to overwrite ").append(awdImagePath).append(" with ").append(cachePath).append(" using the AWD/Image Server.").toString());
			// Same server choice as for retrieval: the IP if set, else the host name.
			String serverHost = theHost.getAWDImgSrvIP(imagePathBase);
			if (StringHelpers.isBlank(serverHost))
			{
				serverHost = theHost.getAWDImgSrvHostName(imagePathBase);
			} //if
			
			// The port is parsed from the configured string, and an empty password is sent.
			int retCode = storeImage(cachePath,awdImagePath,serverHost,StringHelpers.intValue(theHost.getAWDImgSrvPort(imagePathBase)),userID,"");
			if (trace.isOn(TraceFlag.DEBUG))
			log.debug(new StringBuffer("imageServer::setAWDImage - image storage is complete with code ").append(String.valueOf(retCode)).toString());
			
			if (retCode != 0)
			{
				// The cache file is removed so that a later read does not find it and serve the
				// rejected image as a cache hit.
				FileHelpers.deleteFile(cachePath);
				throw new awdError(AWDIMGSRVERROR,new Integer(retCode),awdImagePath);
			} //if
		}
		else
		{
			// With an alias, the stored ImagePath is replaced by the alias-based folder path. The
			// target is that path + separator + document ID.
			if (theHost.useAlias(imagePathBase))
			{
				//In this case, if the individual drive letters or UNCs have been used, the alias will be an artifact of the way the drive letter was mapped through NFS
				String newImagePath = getAliasedImagePath(inputData,theHost.getAlias(imagePathBase));
				if (trace.isOn(TraceFlag.DEBUG))
				log.debug(new StringBuffer("imageServer::setAWDImage - overriding the image drive letter or UNC for ").append(docID).append(".  Replacing original source path of ").append(imagePath).append(" with ").append(newImagePath).toString());
				imagePath = newImagePath;
			} //if
			
			if (trace.isOn(TraceFlag.DEBUG))
			log.debug(new StringBuffer("imageServer::setAWDImage - copying the image from cache ").append(cachePath).append(" to AWD, the AWD image path is ").append(imagePath).append(separator).append(docID).toString());
			
			//Use the AWD directories to update AWD
			try
			{
				FileHelpers.CopyFile(cachePath,new StringBuffer(String.valueOf(imagePath)).append(separator).append(docID).toString());
			}
			catch (Exception e)
			{
				// Same as above: drop the cache copy so it cannot be read back as the stored
				// image. Any copy failure is reported as code -311 against the target directory.
				FileHelpers.deleteFile(cachePath);
				throw new awdError(AWDIMGSRVERROR,new Integer(-311),imagePath);
			} //catch
		} //if
		
		return true;
	}  //setAWDImage

	/**
	* This is a simple wrapper on the encoders of the XMLBinaryEncoderManager.
	* @param encoding the encoding algorithm (HEX, BASE64, etc - see XMLBinaryEncoderManager for a list)
	* @param binData the binary data as a byte array
	* @param trace standard tracing object
	*/
	public String encodeImage(String encoding,byte[] binData,TraceFlag trace) throws awdError
	{
		iXMLBinaryEncoder xe = XMLBinaryEncoderManager.getEncoder(encoding);
		return xe.encode(binData);
	} //encodeImage

	public byte[] decodeImage(String encoding,String encData,TraceFlag trace) throws awdError
	{
		iXMLBinaryEncoder xe = XMLBinaryEncoderManager.getEncoder(encoding);
		return xe.decode(encData);
	} //decodeImage

	/**
	* Copies the requested document into the host's cache (unless it is already
	* there) and returns the cache file path.
	*/
	protected String doSharedProcessing(iConnection connection,wbDataset inputData,TraceFlag trace)
		throws awdError,Exception
	{
		Boolean imageAvailable = new Boolean(false);
		String cachePath = null;
		String hostName = connection.getHostName();
		String userID = connection.getUser();

		String key = stdFields.ObjectKey.assertRequired(inputData);
		wbDataset sourceInfo = awdHelpers.getSourceInfoWB(connection,key,trace);

		if (trace.isOn(TraceFlag.DEBUG))
		log.debug(new StringBuffer("imageServer::doSharedProcessing - Working with SourceInfo set to:\n").append(sourceInfo.xmlDoc(true)).toString());

		//Recheck the location of the image.  If it is on DASD, then copy optical fields onto the DASD node
		imageAvailable = Boolean.valueOf(sourceInfo.get("ImageAvailable"));
		if (!imageAvailable)
		{
			//The location is in the optical fields
			if (isOptical(sourceInfo))
			{
				//Document is stored on optical and is fetched with the optical retriever
				imageAvailable = Boolean.FALSE;
			}
			else
			{
				//The DASD location is specified in the optical info - should be on disk
				imageAvailable = Boolean.TRUE;
				
				if (trace.isOn(TraceFlag.DEBUG))
				log.debug(new StringBuffer("imageServer::doSharedProcessing - Image is on DASD, moving source information\nBefore=").append(sourceInfo.xmlDoc(true)).toString());
				
				moveOpticalInfoToDASDInfo(sourceInfo);
				
				if (trace.isOn(TraceFlag.DEBUG))
				log.debug(new StringBuffer("imageServer::doSharedProcessing - After=").append(sourceInfo.xmlDoc(true)).toString());
			} //if
		} //if

		String imagePath = sourceInfo.get("ImagePath");
		String docID = sourceInfo.get("DocID");
		// The path base is computed after any move of optical fields, so a DASD location found in
		// the optical fields is used.
		String imagePathBase = getImagePathBase(sourceInfo);
		host theHost = getHost(hostName,trace);
		if (trace.isOn(TraceFlag.DEBUG))
		log.debug(new StringBuffer("imageServer::doSharedProcessing - using host ").append(theHost.getName()).append(" to get image.").toString());

		//check to see if it is in our temp storage already
		boolean useCache = StringHelpers.isTrue(inputData.getChildText("useCache"),true);
		File cacheFile = getImageCacheFile(theHost,docID);
		cachePath = cacheFile.getCanonicalPath();
		// An existing cache file is returned without contacting AWD. When useCache is false, the
		// retrieval below writes over the cached copy.
		if (useCache && cacheFile.exists())
		{
			if (trace.isOn(TraceFlag.DEBUG))
			log.debug(new StringBuffer("imageServer::doSharedProcessing - the document ").append(docID).append(" for host ").append(theHost.name).append(" is already in the cache, going to use the file ").append(cachePath).toString());
			return cachePath;
		} //if
		
		//Internal server processing
		if (!imageAvailable)
		{
			//Copy the image from the server of the optical jukebox to the cache
			chkOpticalRetriever();
			// The retriever returns the file's location as "OpticalPath" and uses "deleteTempFile"
			// to say whether that file may be removed once copied into the cache.
			Map OpticalInfo = opticalRetriever.getOpticalInfo(hostName,userID,imagePath,docID,trace);
			String fileNameFromOptical = OpticalInfo.get("OpticalPath").toString();
			FileHelpers.CopyFile(fileNameFromOptical,cachePath);
			Boolean deleteTempFile = (Boolean)OpticalInfo.get("deleteTempFile");
			if (deleteTempFile.booleanValue())
			{
				File theFileFromOptical = new File(fileNameFromOptical);
				theFileFromOptical.delete();
			} //if
		}
		else if (theHost.useAWDImgSrv(imagePathBase))
		{
			//Use the Image Server to copy from AWD to the local cache
			String awdImagePath = formatAWDImgSrvPath(theHost,sourceInfo);

			if (trace.isOn(TraceFlag.DEBUG))
			log.debug(new StringBuffer("imageServer::doSharedProcessing - attempting to retrieve the image ").append(awdImagePath).append(" to ").append(cachePath).append(" using the AWD/Image Server.").append("  Image Server Host IP is ").append(theHost.getAWDImgSrvIP(imagePathBase)).append(",  Image Server Host Name is ").append(theHost.getAWDImgSrvHostName(imagePathBase)).append(",  Image Server Port is ").append(theHost.getAWDImgSrvPort(imagePathBase)).toString());
			// The IP is preferred; the host name is used only when no IP was configured.
			String serverHost = theHost.getAWDImgSrvIP(imagePathBase);
			if (StringHelpers.isBlank(serverHost))
			{
				serverHost = theHost.getAWDImgSrvHostName(imagePathBase);
			} //if
			
			int retCode = retrieveImage(awdImagePath,cachePath,serverHost,StringHelpers.intValue(theHost.getAWDImgSrvPort(imagePathBase)),userID,"");
			if (trace.isOn(TraceFlag.DEBUG))
			log.debug(new StringBuffer("imageServer::doSharedProcessing - image retrieval is complete with code ").append(String.valueOf(retCode)).toString());
			
			if (retCode != 0)
			{
				throw new awdError(AWDIMGSRVERROR,new Integer(retCode),awdImagePath);
			} //if
		}
		else
		{
			// Without an alias, the ImagePath from the source info is used as it stands.
			// getAWDImageAccessInfo instead rebuilds the path from the path base.
			if (theHost.useAlias(imagePathBase))
			{
				//In this case, if the individual drive letters or UNCs have been used, the alias will be an artifact of the way the drive letter was mapped through NFS
				String newImagePath = getAliasedImagePath(sourceInfo,theHost.getAlias(imagePathBase));
				if (trace.isOn(TraceFlag.DEBUG))
				log.debug(new StringBuffer("imageServer::doSharedProcessing - overriding the image drive letter or UNC for ").append(docID).append(".  Replacing original source path of ").append(imagePath).append(" with ").append(newImagePath).toString());
				imagePath = newImagePath;
			} //if
			
			if (trace.isOn(TraceFlag.DEBUG))
			log.debug(new StringBuffer("imageServer::doSharedProcessing - copying the AWD image ").append(imagePath).append(separator).append(docID).append(" to the cache, the cache file is ").append(cachePath).toString());
			
			//Use the AWD directories to copy from AWD to the local cache
			try
			{
				FileHelpers.CopyFile(new StringBuffer(String.valueOf(imagePath)).append(separator).append(docID).toString(),cachePath);
			}
			catch (FileNotFoundException e)
			{
				log.debug(new StringBuffer("A FILE_NOT_FOUND exception was encountered while trying to copy the AWD Source file ").append(imagePath).append(separator).append(docID).append(" to ").append(cachePath).append(", please contact your system administrator").toString());
				awdError err = new awdError(e,"imageServer::doSharedProcessing");
				log.log(err);
				throw err;
			} //catch
		} //if

		return cachePath;
	} //doSharedProcessing

	public static int retrieveImage(String sourcePath,String destPath,String host,int hostPort,String userID,String password)
	{
		// Starts non-zero so that a failed connect or login is returned as a failure code. Callers
		// treat anything other than 0 as an error. Exceptions other than the two caught here
		// propagate to the caller.
		int rc = 1;
		try
		{
			AFTClient client = new AFTClient(host,hostPort);
			if (Core.trace.isOn(TraceFlag.DEBUG))
			log.debug(new StringBuffer("imageServer::retrieveImage connected to ").append(host).append(":").append(hostPort).toString());
			client.login(userID,password);
			if (Core.trace.isOn(TraceFlag.DEBUG))
			log.debug(new StringBuffer("imageServer::retrieveImage ").append(userID).append(" logged in").toString());
			rc = client.retrieveDocument(sourcePath,destPath);
			if (Core.trace.isOn(TraceFlag.DEBUG))
			log.debug(new StringBuffer("imageServer::retrieveImage return code(").append(rc).append(")").toString());
			client.closeConnection();
		}
		catch (IPException ipe)
		{
			log.log(ipe,"imageServer::retrieveImage");
		}
		catch (AFTException afte)
		{
			log.log(afte,"imageServer::retrieveImage");
		} //catch

		return rc;
	} //retrieveImage

	public static int storeImage(String sourcePath,String destPath,String host,int hostPort,String userID,String password)
	{
		// Starts non-zero so a failure before storeDocument returns is reported as an error. Any
		// exception is logged, and the non-zero code is returned.
		int rc = 1;
		try
		{
			AFTClient client = new AFTClient(host,hostPort);
			client.login(userID,password);
			rc = client.storeDocument(sourcePath,destPath);
			client.closeConnection();
			client = null;
		}
		catch (IPException ipe)
		{
			log.log(ipe,"imageServer::storeImage");
		}
		catch (AFTException afte)
		{
			log.log(afte,"imageServer::storeImage");
		}
		catch (Exception e)
		{
			log.log(e,"imageServer::storeImage");
		} //catch

		return rc;
	} //storeImage

} //imageServer
