/*
 * Describes the ACBL0043 queue-list request. It sends country code, queue type, ContinueFlag and
 * qlContinueKey, and each returned row, labeled queueList, carries a queue with its quality and
 * review queues. qlContinueKey is returned alongside ViewComplete, so a caller can continue a list
 * by feeding the returned key into the next request. preBuild sets ContinueFlag and the default
 * queue type.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

public class ViewACBL0043 extends View
  {
    
  public ViewACBL0043()
  {
    super();
  }

	//============================================================================ 
	@Override public String getViewName( )  {
    return "ACBL0043";
  }
  
  //============================================================================ 
	@Override public dataField[]       getRequestFixedFields( )       {
    return requestFixed;
  }

  //============================================================================ 
	@Override public dataField[]       getResponseFixedFields( )      {
    return responseFixed;
  }

  //============================================================================ 
	@Override public dataField[]       getResponseVariableFields( )   {
    return responseVariable;
  }

	public String getRecordType( String data,int offs )
		{
		// Fixed label for every row; the row text and offset are ignored.
		return "queueList";
		}

	//============================================================================
	protected void preBuild( wbDataset data, TraceFlag trace ) throws awdError
		{
		// A blank qlContinueKey marks a first request and gives ContinueFlag N; any other value
		// gives Y, overwriting any flag the caller set.
		if ( StringHelpers.isBlank( stdFields.qlContinueKey.get( data ) ) )
  		stdFields.ContinueFlag.set( data,"N" );
		else
  		stdFields.ContinueFlag.set( data,"Y" );
		
		// A blank queue type defaults to Q, while a supplied type is sent unchanged.
		String type = stdFields.QueueType.get( data );
		if ( StringHelpers.isBlank( type ) )
			stdFields.QueueType.set( data,"Q" );
		}
  
  //============================================================================
  private static final dataField[] requestFixed =
    {
      stdFields.CountryCode,
      stdFields.QueueType,
      stdFields.ContinueFlag,
      stdFields.qlContinueKey
    };
  
  //============================================================================
  private static final dataField[] responseFixed =
    {
    stdFields.ViewComplete,
    stdFields.qlContinueKey 
    };
    
  //============================================================================
  private static final dataField[] responseVariable =
    {
    stdFields.Queue, 
    stdFields.QualityQueue, 
    stdFields.ReviewQueue 
    };
  }
