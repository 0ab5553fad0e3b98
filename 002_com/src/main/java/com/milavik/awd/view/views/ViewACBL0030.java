/*
 * Describes the ACBL0030 security request: the fields sent, the fixed fields returned and the
 * repeating fields of each returned row, which are all labeled "security". Before a request is
 * built, preBuild derives ContinueFlag from secContinueKey and fills defaults into blank security
 * fields. secContinueKey is both a request field and a fixed response field. A caller can
 * therefore page by copying the returned key into the next request, which then goes out with
 * ContinueFlag Y.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

public class ViewACBL0030 extends View
	{
	public ViewACBL0030( )
		{
		super( );
		}

	//============================================================================ 
	public String getViewName( )  
		{
		return "ACBL0030";
		}

	//============================================================================
	public dataField[] getRequestFixedFields( )
		{
		return requestFixed;
		}

	//============================================================================
	public dataField[] getResponseFixedFields( )
		{
		return responseFixed;
		}

	//============================================================================
	public dataField[] getResponseVariableFields( )
		{
		return responseVariable;
		}

	public String getRecordType( String data,int offs )
		{
		// Every returned row gets the same label, and neither the data nor the offset is read.
		return "security";
		}

	//============================================================================
	protected void preBuild( wbDataset data, TraceFlag trace ) throws awdError
		{
		// set up the ContinueFlag
		if( StringHelpers.isBlank( stdFields.secContinueKey.get( data ) ) )
			{
			// A blank or missing secContinueKey marks a first request, so ContinueFlag is N; any
			// other key value gives Y, and any ContinueFlag the caller supplied is overwritten.
			stdFields.ContinueFlag.set( data, "N" );
			}
		else
			{
			stdFields.ContinueFlag.set( data, "Y" );
			}
		
		// Each default is applied only to a blank field, so caller-supplied values are kept. A
		// request with all four blank goes out as type P, value STARTUP, platform W and refresh
		// flag N.
		stdFields.SecurityType.insertDefaultIfBlank( data, "P" );
		stdFields.SecurityValue.insertDefaultIfBlank( data, "STARTUP" );
		stdFields.SecurityPlatform.insertDefaultIfBlank( data, "W" );
		stdFields.RefreshFlag.insertDefaultIfBlank( data, "N" );
		}
	
	//============================================================================
	private final static dataField[] requestFixed =
		{
		stdFields.CountryCode,		// country code
		stdFields.SecurityType,		// security Type
		stdFields.SecurityValue,	// security value
		stdFields.SecurityPlatform,	// security platform
		stdFields.RefreshFlag,		// request security cache refresh flag
		stdFields.ContinueFlag,		// ContinueFlag - tells whether we need to do a continue
		stdFields.secContinueKey	// ContinueKey - key where continuing from
		};

	//============================================================================
	private final static dataField[] responseFixed =
		{
		stdFields.ViewComplete, stdFields.secContinueKey
		};

	//============================================================================
	private static final dataField[] responseVariable =
		{
		stdFields.Resource, stdFields.ResourceApp,
		stdFields.ResourceType, stdFields.Platform,
		stdFields.Parameters, stdFields.AccessType,
		stdFields.ResourceName
		};
	}
