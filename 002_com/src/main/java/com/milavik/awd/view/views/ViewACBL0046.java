/*
 * Describes the ACBL0046 work-type list request for one business area. For each work type it
 * returns the record type and the exists, view, update and work-select flags, labeled
 * workTypeAreaList. The business area and wtlContinueKey come back in the fixed response fields.
 * preBuild sets ContinueFlag from wtlContinueKey, overwriting any caller value, so a follow-up
 * request can carry the returned key to continue.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

public class ViewACBL0046 extends View
  {
    
  public ViewACBL0046()
    {
    super();
    }

	//============================================================================ 
	@Override public String getViewName( )  
		{
    return "ACBL0046";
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
		// Fixed label for all rows, independent of the data and offset.
		return "workTypeAreaList";
		}

	//============================================================================
	protected void preBuild( wbDataset data, TraceFlag trace ) throws awdError
		{
		// ContinueFlag is N when wtlContinueKey is blank or missing, otherwise Y. BusinessArea is
		// neither checked nor defaulted here, so it goes out as the caller gave it.
		if ( StringHelpers.isBlank( stdFields.wtlContinueKey.get( data ) ) )
  		stdFields.ContinueFlag.set( data,"N" );
		else
  		stdFields.ContinueFlag.set( data,"Y" );
		}
  
  //============================================================================
  private static final dataField[] requestFixed =
    {
      stdFields.CountryCode,
      stdFields.ContinueFlag,
      stdFields.BusinessArea,
      stdFields.wtlContinueKey
    };
  
  //============================================================================
  private static final dataField[] responseFixed =
    {
    stdFields.ViewComplete,
    stdFields.BusinessArea, 
    stdFields.wtlContinueKey
    };
  
  // ============================================================================
  private static final dataField[] responseVariable =
    {
    stdFields.WorkType,
    stdFields.RecordType,
    stdFields.Exists,
    stdFields.ViewFlag,
    stdFields.UpdateFlag,
    stdFields.WorkSelectFlag
    };
  }
