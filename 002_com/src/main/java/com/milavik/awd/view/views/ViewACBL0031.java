/*
 * Describes the ACBL0031 quality-history request and decodes its response into a tree. preBuild
 * checks the required object-key fields and sets ContinueFlag. getRecordType labels each response
 * row from its first character, and the rows sit under the qualityHistory group. postParse then
 * walks that group in order, decodes each row's raw QualityRecord field with the layout that
 * matches its label, and moves user, review and delete rows beneath the most recent step row. The
 * result is a list of steps, each holding its own events.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.dataDictionary.stdFieldsQuality;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

import java.util.Iterator;

public class ViewACBL0031 extends View
	{
	/**
	 * Row labels: getRecordType assigns them and postParse matches node names against them, so a
	 * change here affects both the labeling and the decoding.
	 */
	private static final String S_RECORD_STRING = "step";
	private static final String U_RECORD_STRING = "user";
	private static final String R_RECORD_STRING = "review";
	private static final String D_RECORD_STRING = "delete";

	public ViewACBL0031( )
		{
		super( );
		}

	//============================================================================ 
	public String getViewName( )
		{
		return "ACBL0031";
		}

	//============================================================================ 
	public String getReponseVariableGroupNodeName( )
		{
		// postParse fetches the response group through this method, so the group name lives only
		// here.
		return "qualityHistory";
		}

	public String getRecordType( String viewData, int offs )
		{

		String returnString = "default";

		// Only the single character at offs decides the label, and offs must lie inside viewData
		// or substring throws. For example, "r" matches R ignoring case and gives "review", while
		// "X" leaves "default", a label that postParse does not decode.
		String temp = viewData.substring( offs,offs + 1 );

		if( temp.equalsIgnoreCase( "S" ) )
			{
			returnString = S_RECORD_STRING;
			}
		else if( temp.equalsIgnoreCase( "U" ) )
			{
			returnString = U_RECORD_STRING;
			}
		else if( temp.equalsIgnoreCase( "R" ) )
			{
			returnString = R_RECORD_STRING;
			}
		else if( temp.equalsIgnoreCase( "D" ) )
			{
			returnString = D_RECORD_STRING;
			} // end of logic to determine record type
		return returnString;
		}

	//============================================================================
	private final static dataField[] requestFixed =
		{
		stdFields.CountryCode, stdFields.CreateTime, stdFields.RecordType, stdFields.CreateNode,
		stdFields.ContinueFlag, stdFields.EndDateTime, stdFields.ReviewDateTime
		};

	//============================================================================
	@Override public dataField[] getRequestFixedFields( )
		{
		return requestFixed;
		}

	//============================================================================
	private final static dataField[] responseFixed =
		{
		stdFields.ViewComplete, stdFields.EndDateTime, stdFields.ReviewDateTime
		};

	//============================================================================
	public dataField[] getResponseFixedFields( )
		{
		return responseFixed;
		}

	//============================================================================
	private final static dataField[] responseVariable =
		{
		stdFieldsQuality.RecordLineIndicator, 
		stdFieldsQuality.RecordDeletedFlag, 
		stdFields.CreateTime, 
		stdFieldsQuality.RecordText, 
		stdFields.Filler1, 
		stdFieldsQuality.QualityRecord // This is the raw data field = it will be decoded into lower level datasets
													// -- see postParse below
		};

	//============================================================================
	public dataField[] getResponseVariableFields( )
		{
		return responseVariable;
		}

		/* Next is a list of sub-datasets that are in the raw data */
		//============================================================================
	private final static dataField[] StepInfo =
		{
		stdFields.BusinessArea, stdFields.Filler1, stdFields.WorkType, stdFields.Filler1, stdFields.Status, stdFields.Filler1, stdFields.VIP
		};

	//============================================================================
	private final static dataField[] UserArea =
		{
		stdFieldsQuality.EndDate, stdFields.Filler1, stdFieldsQuality.EndTime, stdFields.Filler1, stdFields.UserID, stdFields.Filler1, 
		stdFieldsQuality.FirstInitial, stdFields.Filler1, stdFieldsQuality.MiddleInitial, stdFields.Filler1, stdFields.UserLastName
		};

	//============================================================================
	private final static dataField[] revUserArea =
		{
		stdFieldsQuality.EndDate, stdFields.Filler1, stdFieldsQuality.EndTime, stdFields.Filler1, stdFieldsQuality.ReviewUserID, 
		stdFields.Filler1,
		stdFieldsQuality.ReviewFirstInitial, stdFields.Filler1, stdFieldsQuality.ReviewMiddleInitial, stdFields.Filler1, 
		stdFieldsQuality.ReviewLastName, stdFields.Filler1, stdFields.ReviewDayCode, 
		stdFields.Filler1, stdFields.ErrorCode,
		stdFields.Filler1, stdFields.ErrorImpactFlag, stdFields.Filler1, stdFields.ErrorPoints
		};

	//============================================================================
	private final static dataField[] DelUserArea =
		{
		stdFieldsQuality.EndDate, stdFields.Filler1, stdFieldsQuality.EndTime, stdFields.Filler1, stdFields.UserID, stdFields.Filler1, 
		stdFieldsQuality.FirstInitial, stdFields.Filler1, stdFieldsQuality.MiddleInitial, stdFields.Filler1, stdFields.UserLastName
		};

	//============================================================================
	@Override protected void preBuild( wbDataset data, TraceFlag trace ) throws awdError
		{
		// The object key is parsed before the required-field checks; moving it after them would
		// run the checks before the object key has been parsed.
		awdHelpers.parseObjectKey( data );

		// required fields for a build
		stdFields.CreateTime.assertRequired( data );
		stdFields.RecordType.assertRequired( data );
		stdFields.CreateNode.assertRequired( data );

		// code to set continued/no continued on requests
		if( StringHelpers.isBlank( stdFields.ContinueData.get( data ) ) )
			{
			// ContinueFlag follows ContinueData here, not a continue key: blank or missing data
			// gives N, anything else gives Y.
			stdFields.ContinueFlag.set( data, "N" );
			}
		else
			{
			stdFields.ContinueFlag.set( data, "Y" );
			}

		}

	//============================================================================
	protected void postParse( String data, wbDataset recs, TraceFlag trace ) throws awdError
		{
		try
			{
			// break the raw quality records out into sub-datasets; user, review and delete records are moved under the preceding step record
			wbDataset qualityHistory = recs.childByName( getReponseVariableGroupNodeName( ) );
			// A response without the qualityHistory group has nothing to decode and is left as
			// parsed.
			if( qualityHistory != null )
				{
				// Holds the latest step row. User, review and delete rows are attached to it, so
				// they rely on a step row having come before them in the list.
				wbDataset s_record = null;
				
				Iterator iter = qualityHistory.iterateChildren( );
				while( iter.hasNext( ) )
					{
					// determine the record type that is to be broken out
					wbDataset item = (wbDataset) iter.next( );
					String name = item.getNodeName( );
					// Raw text holding the row's sub-fields. Each layout is read from offset 0 of
					// this text, with Filler1 between each pair of named fields.
					String data2 = stdFieldsQuality.QualityRecord.get( item ); // field w/ the sub-dsets that need to be broken out

					if( name.equals( S_RECORD_STRING ) )
						{
						parseDataset( data2,0,item,StepInfo,trace );
						// This row becomes the parent of every following non-step row until the
						// next step row replaces it.
						s_record = item;
						}
					else if( name.equals( U_RECORD_STRING ) )
						{
						parseDataset( data2,0,item,UserArea,trace );
						// The row is detached from the flat list and re-added under the current
						// step. After the loop, the group's direct children are the step rows plus
						// any rows whose label matched none of the four.
						wbDataset u_record = qualityHistory.removeChild( item );
						s_record.addChild( u_record );
						}
					else if( name.equals( R_RECORD_STRING ) )
						{
						// Review rows use a longer layout that adds the reviewer's ID, initials
						// and last name, the review day code, and the error code, impact flag and
						// points.
						parseDataset( data2,0,item,revUserArea,trace );
						wbDataset r_record = qualityHistory.removeChild( item );
						s_record.addChild( r_record );
						}
					else if( name.equals( D_RECORD_STRING ) )
						{
						// Delete rows have the same field order as user rows, kept in a separate
						// array.
						parseDataset( data2,0,item,DelUserArea,trace );
						wbDataset del_record = qualityHistory.removeChild( item );
						s_record.addChild( del_record );
						}

					// The raw field is dropped from every row, decoded or not, so only the
					// broken-out fields remain in the result.
					stdFieldsQuality.QualityRecord.remove( item );
					}
				}
			}
		catch( Exception e )
			{
			// Any failure while decoding or moving rows is logged under this method's name and
			// rethrown as internal error 138, so callers of postParse see a single awdError.
			log.log( e, "ACBL0031::postParse" );
			throw awdError.internalError( 138 );
			}

		}
	}
