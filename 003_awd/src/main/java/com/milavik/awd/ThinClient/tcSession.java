package com.milavik.awd.ThinClient;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.ecomm.EComm3Session;
import com.milavik.ecomm.ECommError;
import com.milavik.ecomm.ECommUtil;
import com.milavik.ecomm.error.DSTException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

///////////////////////////////////////////////////////////////////////////////
// Class tcSession
//		This class is a class that simplifies calls to the EComm EComm3Session 
//	  object so that sessionData may be swapped in and out without having to use
//		the web servers session data.
///////////////////////////////////////////////////////////////////////////////
public class tcSession 
{

  /**
   * Every get, set and remove goes to this EComm session. tcSession keeps only the list of
   * selection names itself.
   */
  protected EComm3Session ecommSession = null;
	
  /**
   * This table is never read in the code here.
   */
  private static HashMap sessions = new HashMap( 20 );
  public transient  StringBuffer debugMsg = new StringBuffer(); 

  /**
   * Names of the selection lists stored in session data, tracked so clearSelectionLists can remove
   * them all.
   */
  protected ArrayList selections = new ArrayList();
	/**
	 * This is a fresh TraceFlag, not the request's flag, so debug output here depends on its
	 * default setting.
	 */
	protected TraceFlag trace = new TraceFlag();
  protected static final String tagLastLookup 	= "lastLookup";
  
  ///////////////////////////////////////////////////////////////////////////////
  // tcSession
  //
  // session	The web server session object
  ///////////////////////////////////////////////////////////////////////////////
  public tcSession( EComm3Session session )
  {
		// Building a tcSession marks the web session as logged on as a side effect.
		ecommSession = session;
		
		//
		// Make sure the session marked as logged on!
		//
		ecommSession.setLoggedOn( true );
			
	  if ( trace.isOn( TraceFlag.DEBUG ) )
				log.debug( "tcSession::tcSession2 - this.ecommSession.getId() = " + ecommSession.getId() );	
		
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// getTCSession
	//		Returns a session this is unique for the current running WebServer client.
	//
	// util  The ECommUtil instance to use to communicate with the server
	///////////////////////////////////////////////////////////////////////////////
	public static tcSession getTCSession( ECommUtil util )
		throws Exception, ECommError
	{		
		// A new wrapper is made on every call. Its selection-name list starts empty, so lists
		// named by an earlier wrapper are not tracked here.
		return new tcSession( util.getSession() );
	}
			
  ///////////////////////////////////////////////////////////////////////////////
  // getDataNames
  //
  // Get a list of all data names in allData
  ///////////////////////////////////////////////////////////////////////////////
	public Enumeration getDataNames()
  {
		return ecommSession.getDataNames();
  }  

	///////////////////////////////////////////////////////////////////////////////
	// deleteSession
	//     Remove this EComm specific session.  It will no longer be in the 
	//     sessionHashTable and therefore the Servlet Container will drop it.
	//
	//
	// Returns True if success, false if could not delete session (not found, not created)
	///////////////////////////////////////////////////////////////////////////////
 	public boolean deleteSession()
  {
		return ecommSession.deleteSession();	
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// getId
	//
	// return Session ID
	///////////////////////////////////////////////////////////////////////////////
  public String getId()
  {
    return ecommSession.getId();
  }
    
  ///////////////////////////////////////////////////////////////////////////////
  // set
  //
  // Set the value associated with a name in tmp data.
  ///////////////////////////////////////////////////////////////////////////////
	public void set( String name, Object value )
  {
		// Values must be Serializable. Any other type fails this cast with a ClassCastException.
		ecommSession.setSessionData( name, (Serializable) value );
  }

  ///////////////////////////////////////////////////////////////////////////////
  // get
  //
  // Get the value associated with a name in tmp data.
  ///////////////////////////////////////////////////////////////////////////////
	public Object get( String name )
  {        
		return ( ecommSession.getSessionData( name ) );    
  }

  ///////////////////////////////////////////////////////////////////////////////
  // removeData
  //
  // Remove one name/value pair from allData.
  ///////////////////////////////////////////////////////////////////////////////
  public Object removeData( String name ) throws DSTException
  {
		return ecommSession.removeData( name );
  }
  
  ///////////////////////////////////////////////////////////////////////////////
  // intValue
  //
  // Get the integer value found in the tmp hash table with the supplied name.  If
  // not found throw an exception.
  ///////////////////////////////////////////////////////////////////////////////
  public int intValue( String name ) throws DSTException
  {
		return ecommSession.intValue( name );
  }

  ///////////////////////////////////////////////////////////////////////////////
  // isTrue
  //
  // Get the boolean value found in the tmp hash table with the supplied name.  If
  // not found throw an exception.
  ///////////////////////////////////////////////////////////////////////////////
  public boolean isTrue( String name ) throws DSTException
  {
		return ecommSession.isTrue( name );
  }

  
  ///////////////////////////////////////////////////////////////////////////////
  // clearSelectionLists
  //
  // Clears the Lists created from selection lists from the server response 
  // document.
  ///////////////////////////////////////////////////////////////////////////////
  public void clearSelectionLists()
    throws DSTException
  {
    String nodeName = null;
		
    for ( Iterator it = selections.iterator(); it.hasNext(); )
    {
			// Each tracked name is removed from the session first, then the names themselves are
			// cleared below.
			nodeName = (String) it.next();
			removeData( nodeName );      
    }
    
    // This empties the list of names; if a removeData call throws, the remaining names are kept.
    while ( selections.size() > 0 )
    {
      selections.remove( 0 );
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////////
  // addSelectionList
  //
  // Adds an ArrayList of key value pair literals.  This will be used to 
  // add lists to drop down screens.
  //
  // name	The name of the list in the data hash table
  // list The list of key value pairs that represent the selection values for a
  //			combo box
  ///////////////////////////////////////////////////////////////////////////////
  public void addSelectionList( String name, ArrayList list )
  {
		// The name is recorded even if it is already in the list, so a name can appear twice.
		selections.add( name );
		set( name, list );
  }
	
  ///////////////////////////////////////////////////////////////////////////////
  // addSelectionValue
  //
  // Add a value to the selection list
  //
  // name	The name of the list in the data hash table
  // value The value to add to the selection list
  ///////////////////////////////////////////////////////////////////////////////
  public void addSelectionValue( String name, String value )
  {
			// An existing value under this name that is not an ArrayList makes this cast throw.
			ArrayList values = (ArrayList) get( name );
			if ( values == null ) 
			{
				values = new ArrayList();
				// A new list is stored in the session before the value is added, so the add
				// updates the stored object itself.
				addSelectionList( name, values );
			}
			values.add( value );
  }
	
  ///////////////////////////////////////////////////////////////////////////////
  // getSelectionList
  //
  // Returns the selection list stored under the given name.
  //
	// name	The name of the list in the data hash table to return
	///////////////////////////////////////////////////////////////////////////////
  public ArrayList getSelectionList( String name )
  {
		return (ArrayList) get( name );
  }
    
  ///////////////////////////////////////////////////////////////////////////////
  // loadSelection
  //
  // Load a selection list from a passed dataset.
  //
  // dataset  The dataset to load the selection for
  ///////////////////////////////////////////////////////////////////////////////
  public void loadSelection( wbDataset dataset )
  {
		String name = dataset.getAttribute( stdFields.DataName.getName() );
		// Without a dataName the list has no key, so the node is skipped.
		if ( StringHelpers.isBlank( name ) ) 
		{
			if ( trace.isOn( TraceFlag.DEBUG ) )
				log.debug( "tcSession::loadSelection - node dataName was null, cannot continue." );
			return;
		}
		
		// Is there already a selection list for this node?
		ArrayList list = getSelectionList( name );
		
		// Get an iterator for the child nodes
		ListIterator it = dataset.iterateDatasets();
		
		// An empty selection node leaves any existing list unchanged; lists are cleared or created
		// only when there are entries.
		if ( it.hasNext() )  // there will be at least one entry
		{
			if ( list == null )
			{
				list = new ArrayList();
				addSelectionList( name, list );
			}
			else
			{
				// Reset the entries for this list
				list.clear();
			}
		}
		
		wbDataset child = null;
		
		while ( it.hasNext() )
		{
			child = (wbDataset) it.next();
			// Only DataValue is kept for each child, in document order. Labels and other
			// attributes are dropped.
			list.add( stdFields.DataValue.get( child ) );
		}  	
  }
  
  ///////////////////////////////////////////////////////////////////////////////
  // setLastLookup
  //
  // Set the last lookup into the user's session
  //
	// dataset	The dataset to hang onto
	///////////////////////////////////////////////////////////////////////////////
  public void setLastLookup( wbDataset dataset )
  {
		set( tagLastLookup, dataset );
  }
	
  ///////////////////////////////////////////////////////////////////////////////
  // getLastLookup
  //
  // Get the last lookup from the user's session
  ///////////////////////////////////////////////////////////////////////////////
	public wbDataset getLastLookup()
  {
  	// This cast throws if something other than a wbDataset was stored under "lastLookup".
  	return (wbDataset) get( tagLastLookup );
  }
}
