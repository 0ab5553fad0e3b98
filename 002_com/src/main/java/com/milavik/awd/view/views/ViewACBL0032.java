/*
 * Describes the ACBL0032 processor-error request. It sends country code, business area, work type,
 * VIP, status, ContinueFlag and an error code. Each returned row carries an error code, impact
 * flag and points, is labeled processorError, and sits in a processorErrors group, with
 * ViewComplete as the only fixed response field.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

public class ViewACBL0032 extends View
	{
	private static final String VIEWNAME = "ACBL0032";
	private static final String RESPONSE_VARIABLE_NODE_NAME = "processorError";
	private static final String RESPONSE_VARIABLE_GROUP_NODE_NAME = "processorErrors";

	public String getReponseVariableGroupNodeName( )
		{
		// Group name for the repeating response rows, paired with the per-row label returned by
		// getRecordType.
		return RESPONSE_VARIABLE_GROUP_NODE_NAME;
		}

	public String getRecordType( String data, int offs )
		{
		// Every row gets the same label regardless of its contents or offset.
		return RESPONSE_VARIABLE_NODE_NAME;
		}

	@Override public String getViewName( )
		{
		return VIEWNAME;
		}

	//============================================================================
	@Override public dataField[] getRequestFixedFields( )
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

	//============================================================================
	protected void preBuild( wbDataset data, TraceFlag trace ) throws awdError
		{
		// code to set continued/no continued on requests
		if( StringHelpers.isBlank( stdFields.ContinueData.get( data ) ) )
			{
			// Only the blank case is handled. When ContinueData is present, ContinueFlag keeps
			// whatever value the caller already put in the request, since there is no branch that
			// sets Y.
			stdFields.ContinueFlag.set( data, "N" );
			}
		}

	//============================================================================
	private final static dataField[] requestFixed =
		{
		stdFields.CountryCode, stdFields.BusinessArea, stdFields.WorkType, stdFields.VIP, stdFields.Status, stdFields.ContinueFlag, stdFields.ErrorCode
		};

	//============================================================================
	private final static dataField[] responseFixed =
		{
		stdFields.ViewComplete
		};

	//============================================================================
	private final static dataField[] responseVariable =
		{
		stdFields.ErrorCode, stdFields.ErrorImpactFlag, stdFields.ErrorPoints
		};

	}
