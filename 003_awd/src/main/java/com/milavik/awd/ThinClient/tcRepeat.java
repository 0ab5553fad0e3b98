package com.milavik.awd.ThinClient;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.PrintWriter;
import java.io.Serializable;

//////////////////////////////////////////////////////////////////////////////////
// Class tcRepeat
//    This class is here to facilitate the tracking of data in dataset nodes that
//    have a name that starts with "REPEAT_".  The general structure of a repeat 
//    dataset element (see xmldoc.dtd information below)
//
//    <!ELEMENT wbDataSet  (data | wbDataSet | wbMessage )* >
//
//    <!-- 
//      Set the name to a value that describes the section of the screen this
//      field list pertains to.
//      Names that signify lists of fields will start with the prefix "REPEAT_".
//    -->
//    <!ATTLIST wbDataSet name CDATA #REQUIRED>
//
//    <!-- cursorPosition is the row that the cursor should position on for this screen -->
//    <!ELEMENT cursorPosition (#PCDATA)>
//    <!ELEMENT data (#PCDATA)*>
//
//    <!-- Set the dataName to the field name on the WEB_RCD that the data is associated with -->
//    <!-- Set the attr to valid values for that field -->
//    <!-- Set filter to R if attr is not N for name and account number fields -->
//    <!ATTLIST data 
//          dataName CDATA  #IMPLIED
//          value CDATA  #IMPLIED
//          attr CDATA  #IMPLIED
//          label CDATA  #IMPLIED
//          required (Y|N)  #IMPLIED
//          filter CDATA  #IMPLIED 
//          key (Y|N) #IMPLIED
//              error CDATA #IMPLIED
//    >
//
//    <!ELEMENT message (#PCDATA) >
//
//    <!ATTLIST message
//      date CDATA  #IMPLIED
//    >
//////////////////////////////////////////////////////////////////////////////////
public class tcRepeat implements Serializable
{
  /**
   * This is the REPEAT_ node itself, not a copy, so later changes to that dataset show up here.
   */
  private wbDataset data;
	/**
	 * Index of the record getNextRecord returns next, starting at 0.
	 */
	private int nextRecord;
	private boolean moreData;
	
  /////////////////////////////////////////////////////////////////////////////
  // tcRepeat
  //		This constructor takes one parameter, the wbDataset containing the 
  //		REPEAT_ node of the data received from the server.
  //
  // dataset	  The REPEAT_ dataset.
  /////////////////////////////////////////////////////////////////////////////
  public tcRepeat( wbDataset dataset )
  {
		data = dataset;
		nextRecord = 0;
		
		// More data is expected only when ViewComplete is set and is not true; a blank value is
		// taken to mean the list is complete.
		String vc = stdFields.ViewComplete.get( dataset );
		
		if ( StringHelpers.isBlank( vc ) )
			moreData = false;
		else 	
			moreData = !StringHelpers.isTrue( vc );
  }

  /////////////////////////////////////////////////////////////////////////////
  // getName
  //		This method returns the name of this repeat object.  This comes from
  //		the node name of the actual XML node itself, REPEAT_xxxxxxx, where
  //		xxxxxxx is the actual loop name and is used as the name of the repeat.
  //		If the name of the repeat needs to be changed, then a change in the
  //		XML will be required.
  //
  /////////////////////////////////////////////////////////////////////////////
  public String getName()
  {
		// Removes the seven-character "REPEAT_" prefix. For example, "REPEAT_Accounts" gives
		// "Accounts". A node name shorter than seven characters throws.
		return data.getNodeName().substring( 7 );
  }
	
  /////////////////////////////////////////////////////////////////////////////
  // initNextRecord
  //		This method resets the position of the next record that will be used
  //		in this repeat.  This way the caller can easily "start over" without
  //		dropping and re-reading the data from the server.
  //
  /////////////////////////////////////////////////////////////////////////////
  public void initNextRecord()
  {
		nextRecord = 0;
  }
	
  /////////////////////////////////////////////////////////////////////////////
  // getNextRecord
  //		This method returns the next record in this repeat. It allows the caller
  //		to easily iterate through the data.
  //
  /////////////////////////////////////////////////////////////////////////////
  public wbDataset getNextRecord()
  {
		if ( nextRecord >= data.numberDatasets() )
		{
			// At the end this returns null once and rewinds to 0, so the next call starts a new
			// pass.
			initNextRecord();
			return null;
		}
		else
		{
			// Post-increment: record n is returned and the index moves on to n+1.
			wbDataset result = data.getDataset( nextRecord++ );
			
			return result;
		}
  }
	
  /////////////////////////////////////////////////////////////////////////////
  // getCurRecordNo
  //		This method returns the record number of the last record read.
  //
  /////////////////////////////////////////////////////////////////////////////
  public int getCurRecordNo( )
  {
		// Before the first read this gives -1. After the end-of-list rewind it also gives -1.
		return nextRecord - 1;
  }
	
  /////////////////////////////////////////////////////////////////////////////
  // getRecord
  //		This method returns the specified record in the repeat.
  //
  // recordNo     This is the row number to return
  /////////////////////////////////////////////////////////////////////////////
  public wbDataset getRecord( int recordNo )
  {
		// Only the upper bound is checked; a negative recordNo goes straight to getDataset.
		if ( recordNo >= data.numberDatasets() )
		{
			return null;
		}
		else
		{
			return data.getDataset( recordNo );
		}
  }
	
  /////////////////////////////////////////////////////////////////////////////
  // queryMoreRecords
  //		This method returns true if there are more records that can be 
  //		returned and false if there are not.
  //
  /////////////////////////////////////////////////////////////////////////////
  public boolean queryMoreRecords()
  {
		// This is fixed from ViewComplete in the constructor and does not depend on how far
		// iteration has gone.
		return moreData;
  }
	
  /////////////////////////////////////////////////////////////////////////////
  // getContinuationKey
  //		This method returns the continuation key that can be used to request 
  //		additional information about this repeat.
  //
  /////////////////////////////////////////////////////////////////////////////
  public String getContinuationKey()
  {
		return stdFields.LookupContinueKey.get( data );
  }
	
  /////////////////////////////////////////////////////////////////////////////
  // numberRecords
  //		This method returns the number of records received in this repeat.
  //
  /////////////////////////////////////////////////////////////////////////////
  public int numberRecords()
  {
		return data.numberDatasets();
  }
	
  /////////////////////////////////////////////////////////////////////////////
  // dump
  //		This method writes the XML of this repeat to standard output.
  //   
  /////////////////////////////////////////////////////////////////////////////
  public void dump()
  {
		try 
		{
      // The writer is never closed or flushed here, so anything still buffered may not be written
      // out.
      PrintWriter writer = new PrintWriter( System.out );
      data.xmlDoc( writer, true );
		}
		catch ( Exception e )
		{
			// ignore errors while dumping
		}
  }
}
