/*
 * Describes the ACBL0036 request, which sends only country code and user ID, and relaxes error
 * checking so that one return code does not count as a failure.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.view.View;

public class ViewACBL0036 extends View
  {
  
  public ViewACBL0036()
    {
    super();
    }

	//============================================================================ 
	@Override public String getViewName( )  {
    return "ACBL0036";
  }
	
  //============================================================================ 
	@Override public dataField[]       getRequestFixedFields( )       {
		return requestFixed;
	}
	
  //============================================================================
  private final static dataField[] requestFixed =
    {
    stdFields.CountryCode,
    stdFields.UserID 
    };

	//============================================================================
	@Override protected boolean checkError( String errCode )
		{
		// The base decision stands for every other code. SYS0114 can only turn an error into a
		// non-error, never the reverse, and a code the base already accepts is not examined.
		boolean returnError = super.checkError( errCode );

		if( returnError )
			{
			if( errCode.equals( "SYS0114" ) ) returnError = false; // SYS0114 is not treated as an error
			}
		return returnError;
		}
	}
