/*
 * Shows a window that lists admin-server URLs found by network discovery and opens a RemoteAdmin
 * window for the one the user picks. refreshList runs two DiscoveryService queries, one aimed at a
 * broadcast mask built from this machine's address and one in the other mode, and merges their url
 * values. The constructor fills the list before building the window and exits the process if that
 * first search throws. Refresh repeats the search, and Connect passes the selected URL as the
 * single argument RemoteAdmin expects; closing this window exits the whole process.
 */
package com.milavik.awd.RemoteAdmin;

import com.milavik.awd.util.NetHelpers;
import com.milavik.awd.util.discovery.DiscoveryService;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

class RemoteAdminDiscovery
	extends javax.swing.JFrame
	implements WindowListener
	, ActionListener
{

	// Instance Variables
	String m_Title;
	GridBagLayout m_Layout									= new java.awt.GridBagLayout();
	GridBagConstraints m_Constraints				= new java.awt.GridBagConstraints();
	
	// List
	List								m_serverList	= new List();

	JButton							m_refreshButton	= new JButton();
	JButton							m_connectButton	= new JButton();

	/**
	 * The search runs first, so a failed discovery exits before any window is built; args is not
	 * used.
	 */
	public RemoteAdminDiscovery( String[] args ) {
		try {
			refreshList();
		} catch ( Exception exc ) {
			JOptionPane.showMessageDialog( this,
					"Unable to connect." );
			System.exit( 0 );
		}

		java.awt.Image icon = new ImageIcon("remote.gif").getImage();
		setIconImage( icon );

		initControls();

		show();
	}

	/**
	 * Two rows: the list spans both columns with weighty 10, and the two buttons sit side by side
	 * in row 1.
	 */
	public void initControls() {
		// Initialize the size and location
		initSizeAndLocation( 300, 300 );
		
		// Set title and add window listener
		m_Title = new String( "AWD/NetServer Remote Discovery" );
		setTitle( m_Title );
		addWindowListener( this );

		// Grab a reference to the content pane of the frame, this is the
		// container for all the components
		java.awt.Container pane = this.getContentPane();

		// Make the content pane use the GridBagLayout
		pane.setLayout( m_Layout );

		// List
		m_Constraints.weightx = 1.0;
		m_Constraints.weighty = 10.0;
		m_Constraints.gridwidth = 2;
		m_Constraints.fill = GridBagConstraints.BOTH;
		m_Constraints.gridx = 0;
		m_Constraints.gridy = 0;
		pane.add( m_serverList );
		m_Layout.setConstraints( m_serverList, m_Constraints );	

		// Refresh Button
		m_Constraints.gridwidth = 1;
		// gridwidth drops back to 1 so each button takes one column under the list.
		m_Constraints.weighty = 1.0;
		m_Constraints.fill = GridBagConstraints.NONE;
		m_Constraints.anchor = GridBagConstraints.CENTER;
		m_Constraints.gridx = 0;
		m_Constraints.gridy = 1;
		pane.add( m_refreshButton );
		m_Layout.setConstraints( m_refreshButton, m_Constraints );	

		m_refreshButton.setText( "Refresh List" );
		m_refreshButton.addActionListener( this );

		// Connect Button
		m_Constraints.gridx = 1;
		m_Constraints.gridy = 1;
		pane.add( m_connectButton );
		m_Layout.setConstraints( m_connectButton, m_Constraints );	

		m_connectButton.setText( "Connect" );
		m_connectButton.addActionListener( this );

		pane = null;
	}
	
	//ActionListener interface
    public void actionPerformed( ActionEvent e ) {
    	Object obj = e.getSource();
    	
    	// A failed refresh leaves the list empty, because refreshList clears it before querying.
    	if  ( obj == m_refreshButton ) {
    		try {
        		refreshList();
			} catch ( Exception exc ) {
    			JOptionPane.showMessageDialog( this,
    					"Unable to connect." );
			}
    	}
    	else if  ( obj == m_connectButton ) {
    		String address = m_serverList.getSelectedItem();
    		// Each Connect opens a separate RemoteAdmin frame with its own connection thread, so
    		// several can be open at once.
    		if ( (address != null) && (address.length() > 0) ) {
	    		String[] args = new String[1];
	    		args[0] = address;
	    		new RemoteAdmin( args );
    		}
    		else {
    			JOptionPane.showMessageDialog( this,
    					"Please select an address.");
    		}
    	}
    	
    	obj = null;
    }
    
	//WindowListener interface
	public void windowActivated( java.awt.event.WindowEvent e ) {
		Object obj 			= e.getSource();

		if ( obj == this ) {
			repaint();
		}

		obj = null;
	}

	public void windowClosing( java.awt.event.WindowEvent e ) {
		Object obj 			= e.getSource();

		if ( obj == this ) {
			// System.exit also ends every RemoteAdmin frame opened from this window.
			System.exit( 0 );
		}
	}

	public void windowClosed( java.awt.event.WindowEvent e )		{}
	public void windowDeactivated( java.awt.event.WindowEvent e )	{}
	public void windowDeiconified( java.awt.event.WindowEvent e )	{}
	public void windowIconified( java.awt.event.WindowEvent e )		{}
	public void windowOpened( java.awt.event.WindowEvent e )		{}

	// Private methods
	private void initSizeAndLocation( int x, int y ) {
		// Grab the toolkit for the default computer
		java.awt.Toolkit toolKit = getToolkit();

		// Get the dimensions of the default screen
		Dimension screenSize = toolKit.getScreenSize();

		// Center the window on the screen
		setSize( x, y );
		setLocation( (screenSize.width / 2) - (getSize().width / 2),
					 (screenSize.height / 2) - (getSize().height / 2) );

		toolKit 		= null;
		screenSize		= null;
	}
	
	/**
	 * Lets any exception from NetHelpers or DiscoveryService propagate; both callers report it as
	 * "Unable to connect."
	 */
	private void refreshList() throws Exception {
		m_serverList.removeAll();
		String me = NetHelpers.myIP();
		
		// Compute mask: the broadcast address of this machine's first two octets
		// (java.ip.server.hostname set to 127.0.0.1 keeps the query on this machine)
		int idx = me.indexOf('.');
		idx = me.indexOf('.', idx + 1);
		String mask = me.substring(0, idx) + ".255.255";
		
		// Search for systems using the broadcast mask
		HashMap map = new HashMap();
		// The map records URLs from the first query so the second loop can skip them.
		ArrayList serverList = com.milavik.awd.util.discovery.DiscoveryService.queryServices( false, 15, mask, null );
		Iterator iter = serverList.iterator();
		while ( iter.hasNext() ) {
			DiscoveryService service = (DiscoveryService)iter.next();
			String server = service.getValue( "url" );
			
			if ( server != null ) {
				m_serverList.add( server );
				map.put( server, server );
			}
		}
		
		// Search again in the other mode, skipping servers already listed
		serverList = com.milavik.awd.util.discovery.DiscoveryService.queryServices( true, 15, null, null );
		iter = serverList.iterator();
		while ( iter.hasNext() ) {
			DiscoveryService service = (DiscoveryService)iter.next();
			String server = service.getValue( "url" );
			
			// Skips URLs that the first query already listed.
			if ( map.get( server ) == null ) {
				m_serverList.add( server );
			}
		}
	}

	// Main
	public static void main( String[] args ) {
		// args is passed on, but the constructor does not use it.
		try {
			new RemoteAdminDiscovery( args );
		}
		catch ( Exception exc ) {
			System.out.println( "Exception exc = " + exc.getMessage() );
			exc.printStackTrace();
		}
	}
}
