/*
 * Managed-connection metadata that adds a maximum connection count, read at construction from the
 * supplied MetaDataResource under a fixed key.
 */
package com.milavik.awd.jca;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionMetaData;

public class AWDManagedConnectionMetaData extends AWDConnectionMetaData
		implements ManagedConnectionMetaData {

	private int maxConnections = -1;

	public AWDManagedConnectionMetaData(MetaDataResource metaDataResource) {

		super(metaDataResource);

		// The current value, -1, is passed in together with the key, and the returned int replaces
		// it.
		maxConnections = MetaDataResource.safeAssignBundleValue(metaDataResource,
				"AWDManagedConnectionMetaData.MAX_CONNECTIONS", maxConnections);

	}

	public int getMaxConnections() throws ResourceException {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS)) {
			getLogger().log(
					new Loggable.JCALogRecord(this, "EXITING", new Integer(
							maxConnections)));
		}
		return maxConnections;
	}

}
