package com.milavik.awd.jca;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionMetaData;

/**
 * This class (AWDConnectionMetaData) is used to hold
 * metadata information about the AWD connection, such
 * as product name, version, and username.
 */
public class AWDConnectionMetaData extends Loggable implements ConnectionMetaData {
    //-------------------------------------------------------------------------
    //
    // The following labels are used to obtain Strings from the
    // MetaDataResource.
    public static final String LABEL_EIS_USERNAME       = "AWDConnectionMetaData.EIS_USERNAME";
    public static final String LABEL_EIS_PRODUCT_VERSION= "AWDConnectionMetaData.EIS_PRODUCT_VERSION";
    public static final String LABEL_EIS_PRODUCT_NAME   = "AWDConnectionMetaData.EIS_PRODUCT_NAME";
    //-------------------------------------------------------------------------
    
	private String eisProductName    = "";
	private String eisProductVersion = "";
	private String eisUserName       = "";
    /**
     * The resource is kept after construction, so subclasses can look up further labels.
     */
    protected MetaDataResource metaDataResource = null;
    
/**
 * Reads the product name, version and user name from the given resource.
 */
public AWDConnectionMetaData(MetaDataResource metaDataResource) {
	super();
	this.metaDataResource = metaDataResource;
	// Each label must be present in the resource; the empty field defaults are replaced by
	// whatever getString returns.
	eisProductName    = metaDataResource.getString(LABEL_EIS_PRODUCT_NAME);
	eisProductVersion = metaDataResource.getString(LABEL_EIS_PRODUCT_VERSION);
	eisUserName       = metaDataResource.getString(LABEL_EIS_USERNAME);
}
/**
 * Returns the product name for this AWD resource adapter
 */
public String getEISProductName() throws ResourceException {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "ACCESSOR METHOD", eisProductName));
    return eisProductName;
}
/**
 * Returns the product version for this AWD resource adapter
 */
public String getEISProductVersion() throws ResourceException {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "ACCESSOR METHOD", eisProductVersion));
    return eisProductVersion;
}
/**
 * Returns the user name for this AWD resource adapter
 */
public String getUserName() throws ResourceException {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "ACCESSOR METHOD", eisUserName));
	return eisUserName;
}
}
