/*
 * Describes the ACBL0044 status-list request for a queue and object key. It returns rows labeled
 * statusList, each with status, queue, quality system and end status. preBuild sets ContinueFlag
 * from slContinueKey. The key comes back with ViewComplete and the queue, so a follow-up request
 * can pass the returned key to continue the list.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

public class ViewACBL0044 extends View
  {
    
  public ViewACBL0044()
    {
    super();
    }

	//============================================================================ 
	@Override public String getViewName( )  {
    return "ACBL0044";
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

	public String getRecordType( String data, int offs )
		{
		// The label is the same for every row; the row text is not inspected.
		return "statusList";
		}

	//============================================================================
	protected void preBuild( wbDataset data, TraceFlag trace ) throws awdError
		{
		// A blank or missing slContinueKey gives N. Any value gives Y, even one that did not come
		// from an earlier response.
		if ( StringHelpers.isBlank( stdFields.slContinueKey.get( data ) ) )
			stdFields.ContinueFlag.set( data,"N" );
		else
			stdFields.ContinueFlag.set( data,"Y" );
		}
  
  //============================================================================
  private static final dataField[] requestFixed =
    {
      stdFields.CountryCode,
      stdFields.Queue,
      stdFields.ObjectKey, 
      stdFields.ContinueFlag,
      stdFields.slContinueKey
    };
  
  //============================================================================
  private static final dataField[] responseFixed =
    {
    stdFields.ViewComplete,
    stdFields.Queue, 
    stdFields.slContinueKey
    };
  
  //============================================================================
  private static final dataField[] responseVariable =
    {
    stdFields.Status, 
    stdFields.Queue, 
    stdFields.QualitySystem, 
    stdFields.EndStatus 
    };
  }
