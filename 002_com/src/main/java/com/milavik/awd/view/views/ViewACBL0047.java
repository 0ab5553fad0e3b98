/*
 * Describes the ACBL0047 folder-type list request for one business area. For each folder type it
 * returns the exists, view, update and work-select flags, labeled folderTypeList. The business
 * area and ftlContinueKey are returned with ViewComplete. preBuild sets ContinueFlag from
 * ftlContinueKey, overwriting any caller value, so sending the returned key back in the next
 * request continues the list.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

public class ViewACBL0047 extends View
  {
    
  public ViewACBL0047()
    {
    super();
    }

	//============================================================================ 
	@Override public String getViewName( )  
		{
    return "ACBL0047";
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
		// Every row gets this label whatever it holds.
		return "folderTypeList";
		}

	//============================================================================
	protected void preBuild( wbDataset data, TraceFlag trace ) throws awdError
		{
		// ContinueFlag is N when ftlContinueKey is blank or missing, otherwise Y. BusinessArea is
		// not checked here, so a blank one is sent as given.
		if ( StringHelpers.isBlank( stdFields.ftlContinueKey.get( data ) ) )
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
      stdFields.ftlContinueKey
    };
  
  //============================================================================
  private static final dataField[] responseFixed =
    {
    stdFields.ViewComplete, 
    stdFields.BusinessArea,
    stdFields.ftlContinueKey 
    };
  
  // ============================================================================
  private static final dataField[] responseVariable =
    {
    stdFields.FolderType,
    stdFields.Exists,
    stdFields.ViewFlag,
    stdFields.UpdateFlag,
    stdFields.WorkSelectFlag
    };
  }
