/*
 * Answers metadata queries about this resource adapter using values that the constructor reads
 * once from a MetaDataResource, keyed by the public label constants. Each getter logs at the
 * all-methods level and returns its stored field. The three capability flags are fixed in code:
 * execution with input and output records and with an input record alone is reported as supported,
 * and local transaction demarcation is not.
 */
package com.milavik.awd.jca;

import javax.resource.cci.ResourceAdapterMetaData;

/**
 * The AWD resource adapter's metadata information
 */
public class AWDResourceAdapterMetaData extends Loggable implements ResourceAdapterMetaData
{
	/**
	 * Properties for this resource adapter:<br>
	 * AWDResourceAdapterMetaData.SPEC_VERSION<br>
	 * AWDResourceAdapterMetaData.ADAPTER_SHORT_DESCRIPTION<br>
	 * AWDResourceAdapterMetaData.ADAPTER_NAME<br>
	 * AWDResourceAdapterMetaData.ADAPTER_VENDOR_NAME<br>
	 * AWDResourceAdapterMetaData.ADAPTER_VENDOR_VERSION<br>
	 */
	
	public static final String LABEL_SPEC_VERSION = "AWDResourceAdapterMetaData.SPEC_VERSION";
	/**
	 * Each label is the lookup key passed to safeAssignBundleValue for its matching field.
	 */
	public static final String LABEL_ADAPTER_SHORT_DESCRIPTION = "AWDResourceAdapterMetaData.ADAPTER_SHORT_DESCRIPTION";
	public static final String LABEL_ADAPTER_NAME = "AWDResourceAdapterMetaData.ADAPTER_NAME";
	public static final String LABEL_ADAPTER_VENDOR_NAME = "AWDResourceAdapterMetaData.ADAPTER_VENDOR_NAME";
	public static final String LABEL_ADAPTER_VENDOR_VERSION = "AWDResourceAdapterMetaData.ADAPTER_VENDOR_VERSION";
	
	/**
	 * Each string field starts empty and is overwritten in the constructor, so its value comes
	 * from the resource bundle lookup at construction.
	 */
	private String adapterVendorVersion = "";
	private String adapterVendorName = "";
	private String adapterName = "";
	private String adapterShortDescription = "";
	private String specVersion  = "";
	/**
	 * Final and null, so getInteractionSpecsSupported always returns null rather than an array.
	 */
	private final String interactionSpecsSupported[] = null; 
	
	/**
	 * The shown code reads this reference only in the constructor; the getters return values
	 * copied then, not live lookups.
	 */
	protected MetaDataResource metaDataResource = null;
	
	/**
	 * Creates a Metadata (read- only) object which satisfies the JCA spec and tells what features this adapter supports, and the versions.
	 *  
	 */
	public AWDResourceAdapterMetaData(MetaDataResource metaDataResource) 
	{
		this.metaDataResource = metaDataResource;
		// Values are read once here, so later changes to the resource are not seen by the getters.
		adapterVendorVersion = MetaDataResource.safeAssignBundleValue(metaDataResource, LABEL_ADAPTER_VENDOR_VERSION);
		adapterVendorName = MetaDataResource.safeAssignBundleValue(metaDataResource, LABEL_ADAPTER_VENDOR_NAME);
		adapterName = MetaDataResource.safeAssignBundleValue(metaDataResource, LABEL_ADAPTER_NAME);
		adapterShortDescription = MetaDataResource.safeAssignBundleValue(metaDataResource, LABEL_ADAPTER_SHORT_DESCRIPTION);
		specVersion = MetaDataResource.safeAssignBundleValue(metaDataResource, LABEL_SPEC_VERSION);
	}
        
	/**
	 * Returns the value stored under the vendor-version label.
	 */
	public String getAdapterVersion()
	{
		if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"ACCESSOR METHOD", adapterVendorVersion));
		}
		return adapterVendorVersion;
	}

	public String getAdapterVendorName()
	{
		if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"ACCESSOR METHOD", adapterVendorName));
		}
		return adapterVendorName;
	}

	public String getAdapterName()
	{
		if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"ACCESSOR METHOD", adapterName));
		}
		return adapterName;
	}

	public String getAdapterShortDescription()
	{
		if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"ACCESSOR METHOD", adapterShortDescription));
		}
		return adapterShortDescription;
	}

	public String getSpecVersion()
	{
		if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"ACCESSOR METHOD", specVersion));
		}
		return specVersion; 
	}

	/**
	 * Callers must handle a null result, because the backing field is never assigned.
	 */
	public String[] getInteractionSpecsSupported()
	{
		if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"ACCESSOR METHOD", interactionSpecsSupported));
		}
		return interactionSpecsSupported;
	}

	public boolean supportsExecuteWithInputAndOutputRecord()
	{
		if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
		{
			// Logs a boxed copy of the hard-coded result so the trace matches the returned value.
			getLogger().log(new Loggable.JCALogRecord(this,"ACCESSOR METHOD",new Boolean(true)));
		}
		return true;
	}

	public boolean supportsExecuteWithInputRecordOnly()
	{
		if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
		{   
			getLogger().log(new Loggable.JCALogRecord(this,"ACCESSOR METHOD", new Boolean(true)));
		}
		return true;
	}

	public boolean supportsLocalTransactionDemarcation()
	{
		if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
		{   
			getLogger().log(new Loggable.JCALogRecord(this,"ACCESSOR METHOD", new Boolean(false)));
		}
		// Reporting false tells callers this adapter does not offer local transaction demarcation.
		return false;
	}
}
