/*
 * Describes the ACBL0035 user request. Country code, user ID, password and new password are sent.
 * The response carries the user's profile in fixed fields, followed by repeating option rows. Each
 * row is labeled option and identified by the OptionName read at that row's offset, so two rows
 * with the same option name get the same ID.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

public class ViewACBL0035 extends View
  {
    
  public ViewACBL0035()
  {
    super();
  }

	//============================================================================ 
	@Override public String getViewName( )  {
    return "ACBL0035";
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

	@Override public String getRecordType( String data,int offs )
		{
		// All rows share this label, and getRecordID is what tells them apart.
		return "option";
		}

	//============================================================================
	@Override public String getRecordID( String data,int offs )
		{
		// OptionName is listed first among the row fields, so the ID is read from the start of
		// each row when offs marks that start.
		return stdFields.OptionName.parse( data,offs );
		}
  

  //============================================================================
  protected void postBuild( wbDataset data )
    {
    }

  // ============================================================================
  private static final dataField[] requestFixed =
    {
      stdFields.CountryCode,
      stdFields.UserID, 
      stdFields.Password,
      stdFields.NewPassword
    };
  
  //============================================================================
  private static final dataField[] responseFixed =
    {
      stdFields.UserStatus, 
      stdFields.UserClassify,  
      stdFields.UserLastName, 
      stdFields.UserFirstName,
      stdFields.UserGroup, 
      stdFields.UserQueue, 
      stdFields.UserPhone, 
      stdFields.UserWorkSelect,
      stdFields.UserFax, 
      stdFields.UserFaxDepartment, 
      stdFields.UserFaxList, 
      stdFields.UserSecurityLevel,
      stdFields.BusinessArea, 
      stdFields.CountryCode 
    };
  
  //============================================================================
  private static final dataField[] responseVariable =
    {
      stdFields.OptionName, 
      stdFields.LevelName, 
      stdFields.LevelValue, 
      stdFields.OptionValue, 
      stdFields.OptionDescription
    };

  }
