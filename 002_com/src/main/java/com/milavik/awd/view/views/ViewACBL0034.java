/*
 * Describes the ACBL0034 request, which sends a batch of quality events instead of reading a list.
 * The fixed part carries country code and user ID. Each qualityEvent child under the qualityReview
 * group supplies one repeating block of creation key, end and review times, work-item fields, user
 * and reviewer IDs and error fields. preBuild parses the object key of every qualityEvent
 * beforehand, and buildRequest appends a run of blank filler after the inherited request text.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

import java.util.ArrayList;

public class ViewACBL0034 extends View
	{
		
	public ViewACBL0034( )
		{

		super( );

		}

	//============================================================================ 
	public String getViewName( )  
		{
		return "ACBL0034";
		}

	//============================================================================
	@Override public String buildRequest( wbDataset data, TraceFlag trace ) throws awdError
		{
		// The inherited text comes first, and the filler is added once at the very end, after
		// every fixed and repeating block.
		String returnString = super.buildRequest( data,trace );

		// append a blank filler area to the request
		returnString += "                          ";

		return returnString;

		}

	//============================================================================
	private final static dataField[] requestFixed =
		{
		stdFields.CountryCode, stdFields.UserID
		};

	//============================================================================
	@Override public dataField[] getRequestFixedFields( )
		{
		return requestFixed;
		}

	//============================================================================
	private final static dataField[] requestVariable =
		{
		stdFields.CreateTime, stdFields.RecordType, stdFields.CreateNode, 
		stdFields.EndDateTime, stdFields.BusinessArea, stdFields.WorkType, stdFields.Status, stdFields.VIP, 
		stdFields.UserID,
		stdFields.ReviewDateTime, stdFields.ReviewUserID, stdFields.ReviewDayCode, stdFields.ErrorCode, 
		stdFields.ErrorImpactFlag, stdFields.ErrorPoints
		};

	//============================================================================
	private final static String tagQualityErrorGroup = "qualityReview";
	private final static String tagQualityError = "qualityEvent";

	//============================================================================ 
	@Override public dataField[] getRequestVariableFields( )
		{
		return requestVariable;
		}

	//============================================================================ 
	@Override public int getMaxRequestRecords( )
		{
		// Reported as the most request records this view allows, 225 qualityEvent blocks.
		return 225;
		}

	//============================================================================ 
	@Override public String getRequestVariableGroupNodeName( )
		{
		// Tag of the group the caller places the events under.
		return tagQualityErrorGroup; // field tag
		}

	//============================================================================ 
	@Override public String getRecordType( String data,int offs )
		{
		// The same tag that preBuild searches for, so events are found only when named
		// qualityEvent.
		return tagQualityError; // dataset elements tag
		}

	//============================================================================
	@Override protected void preBuild( wbDataset data, TraceFlag trace ) throws awdError
		{
		// Collects every qualityEvent child by tag. An empty result simply skips the loop.
		ArrayList <wbDataset> elementsList = (ArrayList <wbDataset>) data.childrenByName( tagQualityError,null,true );

		for( int i = 0; i < elementsList.size( ); i++ )
			{
			wbDataset event = elementsList.get( i );
			// Each event's object key is parsed on that event alone, so one event's key never
			// fills another event's fields.
			awdHelpers.parseObjectKey( event );
			}

		}
	}
