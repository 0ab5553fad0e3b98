/*
 * Sets up one host endpoint from a configuration dataset, then hands out connections, field
 * definitions, entity keys and alias lookups for it. init stores the parameters and calls
 * verifyInit, which runs initEx once under syncObj. initEx reads scalar settings, the encoder, the
 * throttle and the alias tables. When maxDefault is positive, it opens a default connection, logs
 * on, loads host options and builds alias users. After that, the data dictionary and entity keys
 * are loaded through that connection. Most public lookups call verifyInit first, so they retry a
 * failed init and return null if it still fails. The dictionary maps are rebuilt off to the side
 * and swapped in under the obj lock.
 */
package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.hostManager.CommInitException;
import com.milavik.awd.ns2.hostManager.JavaEncoding;
import com.milavik.awd.ns2.hostManager.XMLServer.XMLHost;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.hostManager.iEncoding;
import com.milavik.awd.ns2.hostManager.iHost;
import com.milavik.awd.ns2.hostManager.iHostManager;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.EntityKey;
import com.milavik.awd.util.Loadable;
import com.milavik.awd.util.SafeCount;
import com.milavik.awd.util.SafeCountLong;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.StringTable;
import com.milavik.awd.util.Throttle;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

/**
 * loadOptions, called during init, is not declared here, so it comes from the awdOptions side of
 * the hierarchy.
 */
public class awdHost extends awdOptions implements iHost {

    // tags for config file
    public static final String tagEntityDataName = "entityDataName";

    /**
     * Keys looked up in the configuration dataset by initEx; changing a value changes the
     * configuration entry that must be present.
     */
    public static final String tagName = "name";
    public static final String tagAddress = "address";
    public static final String tagPort = "port";
    public static final String tagDataLength = "PrependDataLength";
    public static final String tagAnonymous = "anonymous";
    public static final String tagMaxSockets = "maxSockets";
    public static final String tagDataDictionary = "dataDictionary";
    public static final String tagMaxDefault = "maxDefault";
    /**
     * Credentials for the default connection and its logon; newConnection never reuses them for
     * other users.
     */
    public static final String tagUserID = "userID";
    public static final String tagUserPW = "userPW";
    public static final String tagEncoding = "Encoding";
    public static final String tagStdAliases = "standardAliases";
    public static final String tagLOBAliases = "lobAliases";
    public static final String tagStdAliasesMappings = "standardAliasesMappings";
    public static final String tagLOBAliasesMappings = "lobAliasesMappings";
    
    public static final String tagThrottleSetting = "throttleSetting";
    public static final String tagOptionSQL = "optionSQL";
    public static final String tagSocket = "socket";
    public static final String tagConnExit = "connectionExit";
    public static final String tagSoTimeout = "socketTimeout";
    public static final String tagXMLHost = "XMLHost";
    public static final String tagCSImageDir = "CSImageDir";


    public static final String tagUserAlias = "AWDUserAlias";

    protected String hostName = null;
    protected String hostAddress = null;
    /**
     * Fallback port, kept when the port entry yields no number through StringHelpers.intValue.
     */
    protected int hostPort = 1067;
    /**
     * Socket limit given to every per-user awdConnection that newConnection creates.
     */
    protected int maxSockets = 1;
    /**
     * Loaded by name in reloadDictionary, so it needs a public no-argument constructor and must
     * implement iAWDDataDictionary.
     */
    protected String dataDictionaryClassName = "com.milavik.awd.ns2.hostManager.awdServer.ViewAWDDataDictionary";

    protected String hostUserID = null;
    protected String hostUserPW = null;

    /**
     * initEx passes the literal 4 as its fallback, not this field, so changing this initializer
     * alone has no effect after init.
     */
    protected int hostDataLength = 4;

    /**
     * Only when this is true does getAnonymousConnection hand out defaultConnection; otherwise it
     * throws NOANON.
     */
    protected boolean anonymousRequests = true;
    /**
     * Zero means no default connection. Then no logon happens, the dictionary and entity keys stay
     * empty, and anonymous callers receive null.
     */
    protected int maxDefault = 0;

    protected iEncoding encoder = null;

    /**
     * Shared by anonymous callers and by the dictionary and entity-key loaders, which send their
     * requests through it.
     */
    protected awdConnection defaultConnection = null;

    /**
     * Running totals, advanced only by requestComplete.
     */
    protected SafeCount requests = new SafeCount();
    protected SafeCountLong bytesToHost = new SafeCountLong();
    protected SafeCountLong bytesFromHost = new SafeCountLong();
    protected StringTable aliases = new StringTable();
    /**
     * Static, so one table serves every host instance. Only the first host to find it empty loads
     * its file into it, but each host's XML mappings are added to it.
     */
    protected static StringTable standardMappings = new StringTable();
    /**
     * Left at its own default unless a positive throttle setting is configured.
     */
    protected Throttle throttle = new Throttle();

    public boolean optionSQL = true;

    /**
     * Holds each field definition under both its name and its alias. reloadDictionary replaces it
     * as a whole rather than editing it.
     */
    protected Map  dictionary = new HashMap();
    protected Map  entityKeys = new HashMap();
    /**
     * Five slots addressed directly by indexNo, while getIndexFieldDefinition only exposes slots 1
     * through 4.
     */
    protected awdFieldDefinition[] indexFields = new awdFieldDefinition[5];
    protected Map  groupFields = new HashMap();
    protected Map  groupFieldMembers = new HashMap();

    /**
     * Filled during init from AWDUserAlias datasets and searched in order, so the first matching
     * alias user wins.
     */
    protected ArrayList akaUsers = new ArrayList(1);

    public static final String defSocketClass = "com.milavik.awd.ns2.hostManager.awdServer.awdSocket";
    public static final String defConnExitClass = null; // no default for
                                                        // Connection Exit

    protected String socketClass = defSocketClass;
    protected String connExitClass = defConnExitClass;

    /**
     * Lock held while the dictionary maps are swapped. Readers that see reloading set briefly take
     * this lock to wait for the swap to finish.
     */
    protected Object obj = new Object();
    protected boolean reloading = false;

    /**
     * Zero unless configured; the debug log prints it in milliseconds.
     */
    private int soTimeout = 0;
    
    /**
     * Resolved from xmlHostName on first use by getXMLHost and then cached.
     */
    private XMLHost xmlHost = null;
    private String xmlHostName = null;

    // Messages
    public static final awdMessageFormat NODEFAULTCONN = 
        new awdMessageFormat("NODEFAULTCONN", "The host {0} is configured to accept anonymous requests, but the default user has 0 connections..");

    /**
     * Option-name strings whose spaces and commas are part of the value, so they must stay exactly
     * as written.
     */
    public static final String AutoCase                   = "AUTOCASE";
    public static final String AutoSeparate                = "AUTOSEPARATE";
    public static final String BatchDefaultUserid          = "BATCH DEFAULT USERID";
    public static final String BusinessDays                = "BUSINESS DAYS";
    public static final String Country001                  = "COUNTRY001";
    public static final String CountryCd                   = "COUNTRYCD";
    public static final String CreatedStatus               = "CREATED STATUS";
    public static final String crNode                      = "CRNODE";
    public static final String csdPath                     = "CSD PATH";
    public static final String csdUpdateSuspend            = "CSD UPDATE SUSPEND";
    public static final String csdUseActiveTime            = "CSD USE ACTIVE TIME";
    public static final String csdLookups                  = "CSDLKUP WILDCARDS";
    public static final String CurrencySymbol001           = "CURRENCY SYMBOL001";
    public static final String DateProfile                 = "DATE PROFILE";
    public static final String DateProfile001              = "DATE PROFILE, 001";
    public static final String DaysPerYear                 = "DAYS PER YEAR";
    public static final String DecimalSymbol001            = "DECIMAL SYMBOL001";
    public static final String DeletedStatus               = "DELETED STATUS";
    public static final String DocumentFetch               = "DOCUMENT FETCH";
    public static final String dstOptions                  = "DSTOPTIONS";
    public static final String dtmHistoryView              = "DTM HISTORY VIEW";
    public static final String faxLog                      = "FAX LOG";
    public static final String faxRetryMax                 = "FAX RETRY MAX";
    public static final String gwfPath                     = "GWF PATH";
    public static final String HoursPerDay                 = "HOURS PER DAY";
    public static final String JulianPofile                = "JULIAN PROFILE";
    public static final String JulianProfile001            = "JULIAN PROFILE, 001";
    public static final String LeastCnt4StdSet             = "LEAST CNT 4 STD SET";
    public static final String lookupDateRange             = "LKUPDATE RANGE";
    public static final String lookupDateTag               = "LKUPDATE TAG";
    public static final String lookupAutoLock              = "LOOKUP AUTOLOCK";
    public static final String lookupGovernor              = "LOOKUP GOVERNOR";
    public static final String lookupSQL                   = "LOOKUP SQL";
    public static final String ObjType                     = "OBJTYPE";
    public static final String PhonePrefix                 = "PHONEPREFIX";
    public static final String Printer                     = "PRINTER";
    public static final String ProcessedStatus             = "PROCESSED STATUS";
    public static final String ProductivityFactor          = "PRODUCTIVITY FACTOR";
    public static final String PrtyExitDataname            = "PRTY EXIT DATANAME";
    public static final String qwCycleIteration            = "Q.W. CYCLE ITERATION";
    public static final String Q0HoldoverStatus            = "Q0 HOLDOVER STATUS";
    public static final String Q1HoldoverStatus            = "Q1 HOLDOVER STATUS";
    public static final String Q2HoldoverStatus            = "Q2 HOLDOVER STATUS";
    public static final String QualityFactor               = "QUALITY FACTOR";
    public static final String QualitySuspend              = "QUALITY SUSPEND";
    public static final String Reactivate                  = "REACTIVATE";
    public static final String sysMessagePrefix            = "SYSMESSAGE PREFIX";
    public static final String SystemLevel                 = "SYSTEM LEVEL";
    public static final String ThousandSymbol001           = "THOUSAND SYMBOL001";
    public static final String TimeProfile                 = "TIME PROFILE";
    public static final String TimeProfile001              = "TIME PROFILE, 001";
    public static final String unitCD                      = "UNITCD";
    public static final String UseallWorkStatus            = "USE ALL WORK STATUS";
    public static final String UtilizationFactor           = "UTILIZATION FACTOR";
    public static final String UtilizationPercent          = "UTILIZATION PERCENT";
    public static final String Wend                        = "WEND";
    public static final String WorkSel1                    = "WRKSEL1";
    public static final String WorkSel3                    = "WRKSEL3";
    public static final String WorkSel5                    = "WRKSEL5";
    public static final String WorkSel6                    = "WRKSEL6";
    public static final String WorkType                    = "WRKTYPE";

    /**
     * Set before initEx runs rather than after it. That way the nested verifyInit calls made by
     * reloadDictionary and loadEntityKeys return at once instead of running initEx again.
     */
    private boolean initialized = false;
    
    /**
     * Read by initEx, so init must store it before the first verifyInit; until then initEx would
     * fail and be logged.
     */
    private wbDataset myParams = null;
    
    private Object syncObj = new Object();
    
    public awdHost() {
        super();
        
    }

    public iEncoding getEncoder() {
        return encoder;
    }

    /**
     * Failures are logged inside verifyInit rather than thrown here. The host is then left
     * uninitialised, and the next guarded call retries the whole init.
     */
    public void init(wbDataset params) throws awdError {
        myParams = params;
        verifyInit();
    }
    /**
     * Double-checked: the unlocked test skips the lock once set up, and the locked test stops a
     * second thread from repeating init.
     */
    protected boolean verifyInit() {
        if (initialized) {
            return true;
        }
        synchronized (syncObj) {
            if (initialized) {
                return true;
            }
            try {
                initialized = true;
                initEx();
                return true;
            } catch (awdError e) {
                log.log(e, "awdHost::init");
                // Cleared on failure so the next guarded call attempts initEx again from the
                // start.
                initialized = false;
                return false;
            } catch (Exception e) {
                log.log(e, "awdHost::init");
                initialized = false;
                return false;
            }
        }
    }
    /**
     * Works in two phases. Configuration errors in the first try are only logged, so init
     * continues with whatever was read. Connection and logon errors in the second phase are thrown
     * to verifyInit.
     */
    protected void initEx() throws awdError {
        try {
            wbDataset params = myParams;
            hostName = params.get(tagName);
            hostAddress = params.get(tagAddress);
            // Missing or unusable data-length entries fall back to 4, the same as the field's
            // initial value.
            hostDataLength = StringHelpers.intValue(params.get(tagDataLength), 4);
            hostPort = StringHelpers.intValue(params.get(tagPort), hostPort);
            maxSockets = StringHelpers.intValue(params.get(tagMaxSockets), maxSockets);
            soTimeout = StringHelpers.intValue(params.get(tagSoTimeout), soTimeout);
            xmlHostName = params.get(tagXMLHost);


            // A blank entry keeps the built-in dictionary loader class.
            String temp = params.get(tagDataDictionary);
            if (!StringHelpers.isBlank(temp)) {
                dataDictionaryClassName = temp;
            }

            hostUserID = params.get(tagUserID);
            hostUserPW = params.get(tagUserPW);

            maxDefault = StringHelpers.intValue(params.get(tagMaxDefault), maxDefault);

            // Each isTrue call passes the current field as the fallback, so an absent entry keeps
            // the default true.
            anonymousRequests = StringHelpers.isTrue(params.get(tagAnonymous), anonymousRequests);
            optionSQL = StringHelpers.isTrue(params.get(tagOptionSQL), optionSQL);

            temp = params.get(tagSocket);
            if (!StringHelpers.isBlank(temp)) {
                socketClass = temp;
            }

            temp = params.get(tagConnExit);
            if (!StringHelpers.isBlank(temp)) {
                connExitClass = temp;
            }

            log.debug(new StringBuffer("\tLoading Host : ").append(getName()).toString());
            log.debug(new StringBuffer("\tAddress      : ").append(hostAddress).toString());
            log.debug(new StringBuffer("\tPort         : ").append(hostPort).toString());
            log.debug(new StringBuffer("\tDefault User : ").append(hostUserID).toString());
            log.debug(new StringBuffer("\tSocket       : ").append(socketClass).toString());
            log.debug(new StringBuffer("\tSocketTimeout: ").append(soTimeout).append(" ms").toString());
            log.debug(new StringBuffer("\tExit Class   : ").append(connExitClass).toString());

            // Find the Encoding dataset...
            wbDataset encodeData = myParams.getDatasetByName("Encoding");

            // Now, if an Encoder is specified, load it.
            if (encodeData == null) {
                log.debug("\tLoading Default Encoder");
                // Without an Encoding dataset the host uses JavaEncoding.
                encoder = new JavaEncoding();
            } else {
                // A loaded object that is not an iEncoding fails this cast, and the catch below
                // logs it. That skips the rest of the configuration phase.
                encoder = (iEncoding) Loadable.load(encodeData);
            }
            log.debug(new StringBuffer("\tEncoder : ").append(encoder.getName()).toString());

            temp = params.get(tagThrottleSetting);
            if (!StringHelpers.isBlank(temp)) {
                // For example, "8" limits the throttle to 8 threads, while "0" or "-2" is logged
                // and ignored.
                int nTS = StringHelpers.intValue(temp);
                if (nTS <= 0) {
                    log.debug(new StringBuffer("\tInvalid throttle setting ( ").append(temp).append(" ), ignoring it.").toString());
                } else {
                    log.debug(new StringBuffer("\tSetting throttle setting to ").append(nTS).toString());
                    throttle.setMaxThreads(nTS);
                }
            }

            String stdFile = params.get(tagStdAliases);
            String lobFile = params.get(tagLOBAliases);

            // The shared static table is filled from the file only while empty, so a later host
            // with a different file leaves it unchanged. The per-host aliases table is always
            // loaded from this host's file.
            if (!StringHelpers.isBlank(stdFile)) {
                if (standardMappings.size() == 0) {
                    standardMappings.load(stdFile);
                    log.debug(new StringBuffer("\t").append(standardMappings.size()).append(" Standard Aliases loaded").toString());
                }
                aliases.load(stdFile);
            }

            // The LOB file goes into the same per-host aliases table. The logged count is the
            // whole table's size, not the LOB file's entries.
            if (!StringHelpers.isBlank(lobFile)) {
                aliases.add(lobFile);
                log.debug(new StringBuffer("\t").append(aliases.size()).append(" Data Dictionary Aliases loaded").toString());
            }
            
            // Each child of these datasets is one mapping: the child's node name is the key and
            // its trimmed text is the value.
            wbDataset stdMappings = params.childByName(tagStdAliasesMappings);
            wbDataset lobMappings = params.childByName(tagLOBAliasesMappings);
            
            

            if (stdMappings != null && stdMappings.numberChildren() != 0) {
                Iterator iter = stdMappings.iterateChildren();
                wbDataset item = null;
                String name = null;
                String value = null;
                StringBuffer buffer = new StringBuffer();

                while (iter.hasNext()) {
                    item = (wbDataset)iter.next();
                    name = item.getNodeName();
                    value = item.getTextTrim();

                    // A child named FOO with text " BAR " becomes the line "FOO=BAR", one mapping
                    // per line, in the string passed to addFromString.
                    buffer.append(name).append("=").append(value).append("\n");
                }
                // Standard XML mappings go into both the shared static table and this host's
                // aliases. LOB mappings go below into aliases only.
                standardMappings.addFromString(buffer.toString());
                aliases.addFromString(buffer.toString());
                log.debug(new StringBuffer("\t").append(standardMappings.size()).append(" Standard Aliases loaded from XML configuration").toString());
            }

            if (lobMappings != null && lobMappings.numberChildren() != 0) {
                Iterator iter = lobMappings.iterateChildren();
                wbDataset item = null;
                String name = null;
                String value = null;
                StringBuffer buffer = new StringBuffer();

                while (iter.hasNext()) {
                    item = (wbDataset)iter.next();
                    name = item.getNodeName();
                    value = item.getTextTrim();

                    buffer.append(name).append("=").append(value).append("\n");
                }
                aliases.addFromString(buffer.toString());
                log.debug(new StringBuffer("\t").append(aliases.size()).append(" Data Dictionary Aliases loaded from XML configuration").toString());
            }
            

        } catch (awdError ae) {
            // Configuration errors end the first phase quietly; the connection phase still runs
            // with the values read so far.
            log.debug(ae);
        } catch (Exception e) {
            log.debug(new awdError(e, "awdHost::init"));
        }

        try {
            // The default connection, logon and option load happen only for a positive maxDefault.
            if (maxDefault > 0) {
                defaultConnection = new awdConnection(hostUserID, hostUserPW, true, this, hostAddress, hostPort, maxDefault);
                if (anonymousRequests) {
                    log.debug(new StringBuffer("\tAnonymous Requests Allowed, ").append(maxDefault).append(" connections.").toString());
                }
                // logonAll defaults to true, logging on every default socket. Otherwise
                // awdHelpers.logon performs a single logon with the configured credentials.
                boolean logonAll = StringHelpers.isTrue(myParams.get("logonAll"), true);
                
                wbDataset optionInfo = null;
                
                if (logonAll) {
                    optionInfo = defaultConnection.logonAll();    
                } else {
                    optionInfo = awdHelpers.logon(defaultConnection, hostUserID, hostUserPW, null, Core.initTrace);
                }
            
                // The option dataset returned by the logon is what loadOptions consumes.
                loadOptions(optionInfo);
            }
            ArrayList listUserAliases = null;
            // Passing null asks datasetsByName for the list it returns; the loop then reads that
            // returned list.
            listUserAliases = myParams.datasetsByName(tagUserAlias, listUserAliases, false);
            for (int aliasIndex=0;aliasIndex<listUserAliases.size();aliasIndex++) {
                awdAKAUser user = new awdAKAUser();
                // An alias user is kept only when its own init reports success; failed ones are
                // dropped silently.
                if (user.init(this, hostAddress, hostPort,(wbDataset)listUserAliases.get(aliasIndex))) {
                    akaUsers.add(user);
                }
            }
        } catch (CommInitException cie) {
            // CommInitException and awdError pass through unchanged; any other exception is
            // wrapped in an awdError tagged awdHost::init.
            throw cie;
        } catch (awdError ae) {
            throw ae;
        } catch (Exception e) {
            throw new awdError(e, "awdHost::init");
        } finally {
             
             // Runs even when logon or option loading threw, as long as the default connection was
             // constructed. Both loaders send their requests through that connection.
             if (defaultConnection != null) {

// The Options are loaded by logon, so load the Data Dictionary and
// Entity Keys.
            reloadDictionary();
            // The size counts map keys, so a field whose alias differs from its name is counted
            // twice.
            log.debug(new StringBuffer("\t").append(dictionary.size()).append(" Data Dictionary records loaded").toString());

            loadEntityKeys();
            log.debug(new StringBuffer("\t").append(entityKeys.size()).append(" Entity Keys loaded").toString());
             }
        }

    }

    /**
     * A blank xmlHostName gives null. If Core.comms finds no host, xmlHost stays null and the
     * lookup is tried again on the next call.
     */
    public XMLHost getXMLHost() {
        if (xmlHost == null) {
            if (StringHelpers.isBlank(xmlHostName)) {
                return null;
            }
            xmlHost = (XMLHost)Core.comms.getHost(xmlHostName);
        }
        return xmlHost;
    }

    /**
     * Asks the host for the entity list by sending ViewACBL0091 with process code LIST, using one
     * dataset for both request and reply. Each returned entityDataName becomes an EntityKey stored
     * under its trimmed text.
     */
    public void loadEntityKeys() {
        if (!verifyInit()) {
            return;
        }

        // Cleared before the request, so if the view fails the host ends up with no entity keys
        // rather than the old set.
        entityKeys.clear();
        synchronized (entityKeys) {
            wbDataset keys = new wbDataset();
            stdFields.ProcessCode.set(keys, "LIST");
            try {
                ViewHelpers.sendView("ViewACBL0091", defaultConnection, keys, keys, getName(), Core.trace);
            } catch (awdError ae) {
                log.log(ae, getName());
                // The early return comes before the pooled list is taken, so nothing needs to be
                // freed on this path.
                return;
            }

            // create an EntityKey for each returned entity data name
            ArrayList tempArrayList = ArrayListPool.newArrayList();
            
            keys.childrenByName(tagEntityDataName, tempArrayList, true);

            for (int i = 0; i < tempArrayList.size(); i++) {
                String keyName = ((wbDataset) tempArrayList.get(i)).getTextTrim();
                EntityKey tempKey = new EntityKey(keyName, Core.initTrace);
                // A name returned twice keeps only the last EntityKey built for it.
                entityKeys.put(keyName, tempKey);
            }
            // The pooled list goes back to ArrayListPool and must not be used after this call.
            ArrayListPool.free(tempArrayList);
        }
    }

    /**
     * Not guarded by verifyInit; returns null for unknown names or before the keys have been
     * loaded.
     */
    public EntityKey getEntityKey(String keyName) {
        return (EntityKey)entityKeys.get(keyName);
    }

    /**
     * A user matching an alias user gets that user's existing connection. Anyone else gets a new
     * awdConnection with no password, limited to maxSockets.
     */
    public iConnection newConnection(String userID) throws CommInitException {
        if (!verifyInit()) {
            return null;
        }
        iConnection connection = getConnectionFromUserAlias(userID);
        if (connection != null) {
            return connection;
        }
        connection =  new awdConnection(userID, null, false, this, hostAddress, hostPort, maxSockets);
        return connection;
    }

    /**
     * Even when anonymous requests are allowed, the result is null if maxDefault was zero and no
     * default connection exists.
     */
    public iConnection getAnonymousConnection() throws awdError {
        if (!verifyInit()) {
            return null;
        }
        if (anonymousRequests) {
            return defaultConnection;
        } else {
            throw new awdError(iHostManager.NOANON);
        }
    }
    
    // returns the connection of the alias user matching userID, or null if none matches
    public iConnection getConnectionFromUserAlias(String userID) {
        if (!verifyInit()) {
            return null;
        }
        awdAKAUser akaUser = null;
        for (int i=0;i<akaUsers.size();i++) {
            akaUser = (awdAKAUser)akaUsers.get(i);
            
            if (akaUser.isAnAlias(userID)) {
                return akaUser.getConnection();
            }
        }

        return null;
    }


    public String defaultUser() {
        return hostUserID;
    }

    public int numberRequests() {
        return requests.getCount();
    }

    public long bytesSent() {
        return bytesToHost.getCount();
    }

    public long bytesReceived() {
        return bytesFromHost.getCount();
    }

    public String getName() {
        return hostName;
    }

    public int getPort() {
        return hostPort;
    }

    public int getDataLength() {
        return hostDataLength;
    }

    public String getSocketClass() {
        return socketClass;
    }

    public String getConnectionExitClass() {
        return connExitClass;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    /**
     * Int byte counts are added to long totals, so the totals can exceed the int range.
     */
    public void requestComplete(int bytesSent, int bytesReceived) {
        requests.increment();
        bytesToHost.add(bytesSent);
        bytesFromHost.add(bytesReceived);
    }

    
    /**
     * Builds new maps from the loader's output without touching the live ones, then swaps all
     * three under obj. A failure before the swap leaves the previous dictionary in place, apart
     * from the index slots already reset.
     */
    public void reloadDictionary() throws awdError {
        if (!verifyInit()) {
            return;
        }
        Class ddClass = null;
        iAWDDataDictionary dd = null;

        try {
            ddClass = Class.forName(dataDictionaryClassName);
            dd = (iAWDDataDictionary) ddClass.newInstance();
        } catch (ClassNotFoundException e) {
            log.debug(new StringBuffer("The AWD Data Dictionary Loader class was not found --> '").append(dataDictionaryClassName).append("'").toString());
            log.debug(e);
            throw new awdError(e, "awdHost::reloadDictionary");
        } catch (InstantiationException e) {
            log.debug(new StringBuffer("The AWD Data Dictionary Loader class could not be instantiated --> '").append(dataDictionaryClassName).append("'").toString());
            log.debug(e);
            throw new awdError(e, "awdHost::reloadDictionary");
        } catch (IllegalAccessException e) {
            log.debug(new StringBuffer("Illegal Access on the AWD Data Dictionary Loader class --> '").append(dataDictionaryClassName).append("'").toString());
            log.debug(e);
            throw new awdError(e, "awdHost::reloadDictionary");
        }

        // Raw field records are fetched over the default connection; one dataset per field
        // definition is expected.
        wbDataset data = dd.get(defaultConnection, Core.initTrace);

        Map tempDictionary = new HashMap();
        Map tempGroupFieldMembers = new HashMap();
        Map tempGroupFields = new HashMap();
        awdFieldDefinition fld = null;
        wbDataset ds = null;

        // Slots are reset and refilled during the scan, so an index slot whose field no longer
        // appears stays null.
        indexFields[0] = null;
        indexFields[1] = null;
        indexFields[2] = null;
        indexFields[3] = null;
        indexFields[4] = null;

        ListIterator datasets = data.iterateDatasets();
        while (datasets.hasNext()) {
            ds = (wbDataset) datasets.next();

            fld = new awdFieldDefinition(ds, this);

            tempDictionary.put(fld.getName(), fld);
            tempDictionary.put(fld.getAlias(), fld);

            // see if it is an index field
            if (fld.isIndex()) {
                // indexNo is used directly as the array position, so it has to fall between 0 and
                // 4.
                indexFields[fld.indexNo()] = fld;
            }
        }
        Iterator fieldIter = tempDictionary.values().iterator();
        while (fieldIter.hasNext()) {
            fld = (awdFieldDefinition) fieldIter.next();
            if (fld.isGroupMember()) {
                // The parent is looked up in the new map by group name, which matches whether the
                // group is keyed by name or by alias.
                awdFieldDefinition parent = (awdFieldDefinition) tempDictionary.get(fld.getGroupName());
                parent.addSubField(fld);
                tempGroupFieldMembers.put(fld.getName(), fld);
            } else if (fld.isGroup()) {
                tempGroupFields.put(fld.getName(), fld);
            }
        }

        synchronized (obj) {
            reloading = true;
            // The old maps are emptied before being dropped, so a caller still holding one of them
            // sees it become empty.
            if (dictionary != null && groupFieldMembers != null && groupFields != null) {
                dictionary.clear();
                groupFieldMembers.clear();
                groupFields.clear();
                dictionary = null;
                groupFieldMembers = null;
                groupFields = null;
            }
            dictionary = tempDictionary;
            groupFields = tempGroupFields;
            groupFieldMembers = tempGroupFieldMembers;
            reloading = false;
        }
    }

    /**
     * Falls back to the tag itself when no alias or only a blank one is stored. For example, an
     * unmapped "ABC" returns "ABC".
     */
    public String getAlias(String tag) {
        String value = aliases.get(tag);
        if (StringHelpers.isBlank(value)) {
            return tag;
        }
        return value;
    }

    /**
     * Same fallback as getAlias, but against the table shared by all hosts.
     */
    public static String getStandardMapping(String tag) {
        String value = standardMappings.get(tag);
        if (StringHelpers.isBlank(value)) {
            return tag;
        }
        return value;
    }
    

    public awdFieldDefinition getDefinition(String name) {

        if (!verifyInit()) {
            return null;
        }

        // Just in case we're reloading.
        if (reloading) {
            // The empty block acquires and then releases obj, so a reader that saw reloading set
            // waits until the swap has finished.
            synchronized (obj) {
            }
        }

        // Works with either a field's name or its alias, since both are keys.
        return (awdFieldDefinition) dictionary.get(name);
    }

    public awdFieldDefinition getIndexFieldDefinition(int idx) {
        if (!verifyInit()) {
            return null;
        }
        // Only 1 through 4 are answered; slot 0 and out-of-range numbers give null.
        if (idx < 1 || idx > 4) {
            return null;
        }

        return indexFields[idx];
    }

    /**
     * Joins each definition's toString with a blank line between them. Any exception during the
     * walk is swallowed, so the text may be partial. A field stored under a distinct alias appears
     * twice.
     */
    public String getDataDictionarySummary() {
        if (!verifyInit()) {
            return null;
        }
        // Just in case we're reloading
        if (reloading) {
            synchronized (obj) {
            }
        }

        StringBuffer buf = new StringBuffer();
        awdFieldDefinition rec = null;

        try {
            Iterator iter = dictionary.values().iterator();
            while (iter.hasNext()) {
                rec = (awdFieldDefinition) iter.next();
                buf.append(rec.toString());
                buf.append("\n\n");
            }
        } catch (Exception e) {
        }

        return buf.toString();

    }

}
