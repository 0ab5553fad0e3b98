/*
 * Describes the ACBL0045 business-area list request. It sends only country code and paging fields,
 * and returns one BusinessArea per row, each labeled businessAreaList. ContinueFlag is derived
 * from balContinueKey just before the build, so any value a caller puts in ContinueFlag is
 * overwritten. The returned balContinueKey and ViewComplete let a caller fetch the list page by
 * page.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

public class ViewACBL0045 extends View
  {
    
  public ViewACBL0045()
    {
    super();
    }

	//============================================================================ 
	@Override public String getViewName( )    {
    return "ACBL0045";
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
		// Every row is labeled the same whatever its contents.
		return "businessAreaList";
		}

	//============================================================================
	protected void preBuild( wbDataset data, TraceFlag trace ) throws awdError
		{
		// For example, a first call with no key sends N, and a call passing back a returned key
		// sends Y.
		if ( StringHelpers.isBlank( stdFields.balContinueKey.get( data ) ) )
  		stdFields.ContinueFlag.set( data,"N" );
		else
  		stdFields.ContinueFlag.set( data,"Y" );
		}
  
  //============================================================================
  private static final dataField[] requestFixed =
    {
      stdFields.CountryCode,
      stdFields.ContinueFlag,
      stdFields.balContinueKey
    };
  
  //============================================================================
  private static final dataField[] responseFixed =
    {
    stdFields.ViewComplete, 
    stdFields.balContinueKey
    };
  
  // ============================================================================
  private static final dataField[] responseVariable =
    {
      stdFields.BusinessArea
    };
  }
