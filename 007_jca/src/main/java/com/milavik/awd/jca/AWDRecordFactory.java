/*
 * Supplies records to clients: each createMappedRecord call returns a new, empty AWDMappedRecord,
 * while createIndexedRecord always fails with a ResourceException. Record names appear only in log
 * records and never select a record type.
 */
package com.milavik.awd.jca;

import javax.resource.ResourceException;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;

public class AWDRecordFactory extends Loggable implements RecordFactory {

	public AWDRecordFactory()
	{
		if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
		{	
			getLogger().log(new Loggable.JCALogRecord(this,"ENTERING"));
		}
	}
	
	/**
	 * The name is logged but ignored, so any value, including null, yields the same kind of empty
	 * record.
	 */
	public MappedRecord createMappedRecord(String recordName)
		throws ResourceException {
      if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
      {
			getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",recordName));
      }

		AWDMappedRecord ret = new AWDMappedRecord();
	
		if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Object[]{recordName},ret));
		}
		return ret;
	}
	
	private static final String EXCEPTION_NO_INDEXEDRECORDS = "IndexedRecords not supported";
	
	public IndexedRecord createIndexedRecord(String recordName)
		throws ResourceException {
			if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
			{	        
				getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",recordName));
			}

		// Throws right after the entry log, so no EXITING record is ever written for this method.
		throw new ResourceException(EXCEPTION_NO_INDEXEDRECORDS);
	}

}
