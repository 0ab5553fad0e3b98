/*
 * Provides a Swing window that administers one remote server through an iAdminServer RMI stub,
 * looked up by the name given as the first argument. The constructor builds the layout and then
 * starts a background thread whose run loop is a two-state machine. In MAKE_CONNECTION it tries
 * the lookup up to ten times and enables the UI on success. In REFRESH_SCREEN it polls memory use
 * at the rate set by the main panel's slider. Event handlers share m_server with that loop and
 * fill the Hosts, Logging and Users tabs on demand for the host selected in the Hosts list, while
 * a failed poll resets the frame so the reconnect button can restart the loop.
 */
package com.milavik.awd.RemoteAdmin;

import com.milavik.awd.AdminServer.iAdminServer;
import com.milavik.awd.util.StringHelpers;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as every listener, so each handler tells its controls apart by comparing the
 * event source with its own components by identity.
 */
class RemoteAdmin
	extends javax.swing.JFrame
	implements WindowListener
	, ActionListener
	, ChangeListener
	, ItemListener
	, Runnable
{

	// Action constants
	public static final int MAKE_CONNECTION = 0;
	/**
	 * States of the run loop, held in m_thrAction; MAKE_CONNECTION is the starting state and the
	 * one the reconnect button restores.
	 */
	public static final int REFRESH_SCREEN = 1;
	
	// Tabbed Pane Index Constants
	public static final int MAIN_PANEL_INDEX 			= 0;
	/**
	 * These indexes must match the order in which initControls adds the four tabs, and resetFrame
	 * reinserts Hosts at HOSTS_PANEL_INDEX to keep that order.
	 */
	public static final int HOSTS_PANEL_INDEX 			= 1;
	public static final int LOGGING_PANEL_INDEX 		= 2;
	public static final int USERS_PANEL_INDEX			= 3;

	// Instance Variables
	iAdminServer				m_server 				= null;
	String							m_Title;
	java.awt.GridBagLayout					m_Layout								= new java.awt.GridBagLayout();
	/**
	 * One constraints object is reused for every component; setConstraints copies its current
	 * state, so fields set for an earlier component carry over unless overwritten.
	 */
	java.awt.GridBagConstraints			m_Constraints						= new java.awt.GridBagConstraints();
	
	// JLabel
	JLabel							m_serverStartTime;
	JLabel							m_statusText;

	// Tabbed Pane containing detail panels
	JTabbedPane					m_tabbedPane		= new JTabbedPane();
	
	// Panels
	RemoteAdminMainPanel		m_mainPanel	 		= new RemoteAdminMainPanel();
	/**
	 * Not final: resetFrame replaces the hosts panel with a new instance after a lost connection,
	 * so code must read this field rather than keep the old panel.
	 */
	RemoteAdminHostsPanel		m_hostsPanel 		= new RemoteAdminHostsPanel();
	RemoteAdminLoggingPanel	m_loggingPanel  = new RemoteAdminLoggingPanel();
	RemoteAdminUsersPanel		m_usersPanel			= new RemoteAdminUsersPanel();
	
	// Thread
	private Thread				m_thread						= null;
	/**
	 * The loop switches this to REFRESH_SCREEN after a successful lookup, and the reconnect
	 * handler sets it back before starting a new thread.
	 */
	private int						m_thrAction					= MAKE_CONNECTION;
	/**
	 * argList[0] is the RMI name, used both in the window title and for Naming.lookup.
	 */
	private String[]			argList							= null;
	/**
	 * Seconds between polls, written by the slider in stateChanged and read by the run loop, both
	 * under synchronized(this); a value of 0 or less makes the loop sleep 500 ms instead.
	 */
	private int						m_refreshRate   		= 5;

	/**
	 * Builds the controls before starting the connection thread, because run writes to the status
	 * label and the panels at once; the frame is shown after the thread has started.
	 */
	public RemoteAdmin( String[] args ) {
		this.m_serverStartTime = new JLabel();
		this.m_statusText = new JLabel();

		argList = args;
		
		// The icon is a relative file name, so it is resolved against the working directory.
		java.awt.Image icon = new ImageIcon("remote.gif").getImage();
		setIconImage( icon );

		initControls();

		m_thread = new Thread( this );
		m_thread.start();

		show();
	}

	/**
	 * Lays out one column: the start-time label in row 0, the tabbed pane in row 1 with weighty 18
	 * so it takes most of the spare height, and the status label in row 4. Only the Main tab
	 * starts enabled; run enables the Hosts tab and host selection enables the others.
	 */
	public void initControls() {
		// Initialize the size and location
		initSizeAndLocation( 450, 400 );
		
		// Set title and add window listener
		m_Title = new String( "AWD/NetServer Remote Administration ( " 
													+ argList[0] + " )" );
		setTitle( m_Title );
		addWindowListener( this );

		// Grab a reference to the content pane of the frame, this is the
		// container for all the components
		java.awt.Container pane = this.getContentPane();

		// Make the content pane use the GridBagLayout
		pane.setLayout( m_Layout );

		// Start Time label
		m_Constraints.weightx = 1.0;
		m_Constraints.weighty = 1.0;
		m_Constraints.gridwidth = GridBagConstraints.REMAINDER;
		m_Constraints.anchor = GridBagConstraints.NORTHWEST;
		m_Constraints.gridx = 0;
		m_Constraints.gridy = 0;
		pane.add( m_serverStartTime ); 
		// Calling setConstraints after add still works, because GridBagLayout looks up the
		// constraints when it lays out the container.
		m_Layout.setConstraints( m_serverStartTime, m_Constraints );	

		m_serverStartTime.setText( "Server Start Time:" );

		// Tabbed pane
		// Fix the size
		m_Constraints.weighty = 18.0;

		// fill stays BOTH from here until the status label resets it to NONE.
		m_Constraints.fill = GridBagConstraints.BOTH;
		m_Constraints.gridx = 0;
		m_Constraints.gridy = 1;
		pane.add( m_tabbedPane );
		m_Layout.setConstraints( m_tabbedPane, m_Constraints );

		// Add tabs
		// Main
		m_tabbedPane.addTab( "Main", m_mainPanel );
		m_mainPanel.m_clearLogButton.addActionListener( this );
		m_mainPanel.m_purgeTasksButton.addActionListener( this );
		m_mainPanel.m_purgeViewsButton.addActionListener( this );
		m_mainPanel.m_reconnectButton.addActionListener( this );
		m_mainPanel.m_refreshSlider.addChangeListener( this );
		// The main panel's controls stay disabled until run has a live server.
		m_mainPanel.enablePanel( false );
		
		// Hosts
		m_tabbedPane.addTab( "Hosts", m_hostsPanel );
		m_hostsPanel.m_hostList.addItemListener( this );

		// Logging
		m_tabbedPane.addTab( "Logging", m_loggingPanel );
		// The logging panel is set up now, while the hosts and users panels are set up lazily in
		// stateChanged when their tab is first shown.
		m_loggingPanel.initControls();
		m_loggingPanel.m_applyButton.addActionListener( this );

		// Users
		m_tabbedPane.addTab( "Users", m_usersPanel );
		m_usersPanel.m_userList.addItemListener( this );
		m_usersPanel.m_refreshListButton.addActionListener( this );
		m_usersPanel.m_removeUserButton.addActionListener( this );

		// Disable tabs if necessary
		m_tabbedPane.setEnabledAt( HOSTS_PANEL_INDEX, false );
		m_tabbedPane.setEnabledAt( LOGGING_PANEL_INDEX, false );
		m_tabbedPane.setEnabledAt( USERS_PANEL_INDEX, false );

		// Listen to tabbed pane
		m_tabbedPane.addChangeListener( this );

		// Status Text
		m_Constraints.fill = GridBagConstraints.NONE;
		// Anchor, fill and weighty are reset because the shared constraints still hold the tabbed
		// pane's values.
		m_Constraints.anchor = GridBagConstraints.SOUTHWEST; 
		m_Constraints.weighty = 1.0;
		m_Constraints.gridx = 0;
		m_Constraints.gridy = 4;
		pane.add( m_statusText );
		m_statusText.setText( "Status message." );
		m_Layout.setConstraints( m_statusText, m_Constraints );

		pane = null;
	}
	
	/**
	 * Each MAKE_CONNECTION pass makes one lookup with no sleep between attempts, so ten failures
	 * end quickly. Each REFRESH_SCREEN pass polls once and then sleeps. The loop ends when
	 * connecting fails for good or a poll throws, and the reconnect button then starts a new
	 * thread.
	 */
	public void run() {
		m_statusText.setText( "Connecting to server, please wait..." );

		// count is the 1-based attempt number: attempts 1 to 10 run, and the eleventh pass reports
		// the failure.
		int count = 1;
		boolean fContinue = true;
		
		while ( fContinue ) {			
			switch( m_thrAction ) {
				case MAKE_CONNECTION:

					// Try to connect 10 times
					if ( count < 11 ) {

						// Try to connect to the server
						try {
							// Update status
							if ( count > 1 ) {
								// The attempt number is shown from the second attempt on, for
								// example "(2 tries)".
								m_statusText.setText( "Connecting to server, please wait (" + count + " tries)..." );
							}

							// Any lookup failure is swallowed and leaves m_server unchanged, so
							// while it is still null the attempt counts as failed.
							m_server = (iAdminServer)(java.rmi.Naming.lookup( argList[0] ));

						} catch ( Exception exc ) { }

						// Now continue, get base info
						if ( m_server != null ) {
							
							resetStatus();
							
							// Retrieve information about the active remote admin
							try {
								// A RemoteException here skips the remaining setup, but the state
								// still moves to REFRESH_SCREEN below, where the next failing call
								// resets the frame.
								m_serverStartTime.setText( "Server Start Time:  " + m_server.getServerStartTime() );
								
								// Ask for connection information to connect to the logger.
								m_mainPanel.m_urlInfo = m_server.getRemoteLoggerUrl();
						
								// Launch the main panel's thread to monitor log activity
								new Thread( m_mainPanel ).start();
						
								// Enable panel items
								m_mainPanel.enablePanel( true );
								
								// Enable Hosts panel
								m_tabbedPane.setEnabledAt( HOSTS_PANEL_INDEX, true );
							} catch ( RemoteException exc ) { }
							
							// Now go to the refresh state.
							m_thrAction = REFRESH_SCREEN;
						}
						// count also advances after a success, but the state has already changed,
						// so the value is no longer read.
						count ++;
					}
				
					// Error connecting to the server
					else {
						// Enable the reconnect button
						m_mainPanel.m_reconnectButton.setEnabled( true );
						
						// Display message
						m_statusText.setText( "Error connecting to server" );

						// We're done now
						fContinue = false;
					}

					break;

				// Refresh information on the main panel
				case REFRESH_SCREEN:
					// Any exception, from the remote call or from the sleep, ends the session:
					// resetFrame restores the disconnected UI and the loop exits.
					try {
						// Amount of memory in use
						String memoryUsed = StringHelpers.pad( (int) m_server.memoryUsed(), 0 );
						m_mainPanel.m_memoryUsed.setText( "  " + memoryUsed );
						memoryUsed = null;
						
						// Time to sleep
						int value = 0;
						// The rate is copied under the lock so the sleep uses one consistent value
						// even if the slider moves.
						synchronized ( this ) {
							value = m_refreshRate;
						}
						
						// For example, a slider value of 5 sleeps 5000 ms, and 0 falls back to 500
						// ms so the loop does not poll without pause.
						if ( value > 0 ) {
							Thread.sleep( value * 1000 );
						}
						else {
							Thread.sleep( 500 );
						}
						
					} catch ( Exception exc ) { 
						
						// Reset the frame
						resetFrame();
						
						// Null the server
						m_server = null;
						
						// Set status
						m_statusText.setText( "Error: connection may be lost." );
						
						// Kill the thread
						fContinue = false;
					}

					break;
			}
		}
	}

	/**
	 * Handles two sources: a tab switch loads that tab's data from the server, and the refresh
	 * slider only stores the new rate for the run loop.
	 */
	public void stateChanged( ChangeEvent e ){
		Object obj = e.getSource();
		
		if ( obj == m_tabbedPane ) {
			// Reset status text
			resetStatus();

			// Handle request based on new tabbed pane index
			switch ( m_tabbedPane.getSelectedIndex() ) {
				case HOSTS_PANEL_INDEX:

					// Initialize the controls if necessary
					if ( !m_hostsPanel.m_fInitialized ) {
						// The host list is filled once per panel instance; resetFrame creates a
						// fresh panel, so the list is rebuilt after a reconnect.
						m_hostsPanel.initControls();
						
						// Load NetServer host and the rest of the hosts
						try {
							// The NetServer is listed first, then every name from getHostSummary;
							// if the NetServer name has no matching summary, itemStateChanged
							// shows zero stats for it.
							m_hostsPanel.m_hostList.add( m_server.getNetServerName() );

							java.util.ArrayList hosts = m_server.getHostSummary();
							Iterator iter = hosts.iterator();
							iAdminServer.HostSummary info = null;
							
							while ( iter.hasNext() ) {
								info = (iAdminServer.HostSummary)iter.next();
								m_hostsPanel.m_hostList.add( info.name );
							}
							
							hosts = null;
							iter = null;
							info = null;
						}
						catch ( Exception exc ) {
							// Set status
							m_statusText.setText( "Error retrieving hosts." );
						}
					}

					break;

				// A null host selection throws on equals, and the catch reports it as a load
				// failure.
				case LOGGING_PANEL_INDEX:

					try {
						String strTrace = null;
						// The NetServer host uses the remote-trace calls and any other host is
						// addressed by name through the server-trace calls, the same split the
						// Apply handler uses.
						String server = m_hostsPanel.m_hostList.getSelectedItem();
						
						// Handle request based on the host
						if ( server.equals( m_server.getNetServerName() ) ) {
							strTrace = m_server.getRemoteTrace();
						}
						else {
							strTrace = m_server.getServerTrace( server );
						}
						
						// Load the logging options
						m_loggingPanel.loadLogOptions( server, strTrace );
						strTrace = null;
						server = null;
					}
					catch ( Exception exc ) {
						// Set status
						m_statusText.setText( "Logging options load failed." );
					}

					break;
					
				// Unlike the host list, the user list is reloaded on every visit to this tab, not
				// only the first.
				case USERS_PANEL_INDEX:
					// Initialize the controls if necessary
					if ( !m_usersPanel.m_fInitialized ) {
						m_usersPanel.initControls();
					}
					
					// Refresh the user list
					refreshUserList();
					
					break;
			}
		}
		else if ( obj == m_mainPanel.m_refreshSlider ) {
			// Only stores the value; the running loop uses it after its current sleep ends.
			int value = m_mainPanel.m_refreshSlider.getValue();
			synchronized ( this ) {
				m_refreshRate = value;
			}
		}
		
		obj = null;
	}

	//ActionListener interface
    public void actionPerformed( ActionEvent e ) {
    	// Each branch calls the server directly on the event thread and turns any exception into a
    	// status message.
    	Object obj = e.getSource();
    	
    	if      ( obj == m_mainPanel.m_purgeTasksButton ) {
			try {
				m_server.purgeTasks();

				// Set status
				m_statusText.setText( "Tasks purge complete." );
			} catch ( Exception exc ) {
    			
    			// Set status
    			m_statusText.setText( "Tasks purge failed." );
			}
    	}
    	else if ( obj == m_mainPanel.m_purgeViewsButton ) {
			try {
				m_server.purgeViews();

				// Set status
				m_statusText.setText( "Views purge complete." );
			} catch ( Exception exc ) {
    			
    			// Set status
    			m_statusText.setText( "Views purge failed." );
			}
    	}
    	else if ( obj == m_loggingPanel.m_applyButton ) {
			try {
				String strTrace = m_loggingPanel.applyLogOptions();
				// Options are applied to the host selected in the Hosts list, the same host that
				// stateChanged loaded them for.
				String server = m_hostsPanel.m_hostList.getSelectedItem();
				
				// Handle request based on the host
				if ( server.equals( m_server.getNetServerName() ) ) {
					m_server.setRemoteTrace( strTrace );
				}
				else {
					m_server.setServerTrace( server, strTrace );
				}

				// Set status
				m_statusText.setText( "New logging options applied." );
				strTrace = null;
				server = null;
			} catch ( Exception exc ) {
    			
    			// Set status
    			m_statusText.setText( "Apply failed for new logging options." );
			}
    	}
    	else if ( obj == m_mainPanel.m_reconnectButton ) {
    		
    		// Disable the button and start over
    		// again with makeConnection state
    		m_mainPanel.m_reconnectButton.setEnabled( false );
    		// The state is reset before the new thread starts, so it begins with a fresh lookup
    		// and its own attempt count of 1.
    		m_thrAction = MAKE_CONNECTION;
    		m_thread = new Thread( this );
    		m_thread.start();
    	}
    	else if ( obj == m_mainPanel.m_clearLogButton ) {
    		
    		// Disable the button and clear the log
    		m_mainPanel.m_clearLogButton.setEnabled( false );
    		// Only the displayed log lines are removed; nothing is sent to the server.
    		m_mainPanel.m_logList.removeAll();
    		
    		// Set status
    		m_statusText.setText( "Log cleared." );
    	}
    	else if ( obj == m_usersPanel.m_refreshListButton ) {
    		refreshUserList();
    	}
    	else if ( obj == m_usersPanel.m_removeUserButton ) {
    		// The user is removed from the host selected in the Hosts list.
    		String user = m_usersPanel.m_userList.getSelectedItem();
    		String host = m_hostsPanel.m_hostList.getSelectedItem();
    		
    		if ( (user == null) || (user.length() <= 0) ) {
    			javax.swing.JOptionPane.showMessageDialog( this,
																									 "No user was selected.",
																									 "Remove User",
																									 JOptionPane.WARNING_MESSAGE );
    		}
    		else {
    			int response = javax.swing.JOptionPane.showConfirmDialog( this,
																																 "Are you sure you want to remove " 
																																 + user + " from host " + host + "?",
																																 "Remove User",
																																 JOptionPane.YES_NO_OPTION );
    			if ( response == JOptionPane.YES_OPTION ) {
    				try {
	    				m_server.removeUser( user, host );
    				}
    				catch ( Exception exc ) {
    					// Set status
    					m_statusText.setText( "Error removing user." );
    				}
    				
    				// The list is refreshed even when removal failed, so it shows what the server
    				// reports now.
    				refreshUserList();
    			}
    		}
    	}
    	
    	obj = null;
    }
    
    // ItemListener interface
    public void itemStateChanged( ItemEvent e ) {
		// Selecting a host picks the detail tab that applies: the NetServer, or a host with a
		// non-null server trace, gets Logging and the others get Users. The host's stats are then
		// found by name in a fresh host summary.
		Object obj = e.getSource();
		
		if ( obj == m_hostsPanel.m_hostList ) {
    		String line = m_hostsPanel.m_hostList.getSelectedItem();
    		
    		if ( line != null ) {
	    		// Exceptions are swallowed with no status message, so fields and tabs may stay as
	    		// they were before the failing call.
	    		try {
	    			// Enable / disable logging pane
	    			if ( line.equals( m_server.getNetServerName() ) 
	    					|| (m_server.getServerTrace( line ) != null) ) {
	    				m_tabbedPane.setEnabledAt( LOGGING_PANEL_INDEX, true );
	    				m_tabbedPane.setEnabledAt( USERS_PANEL_INDEX, false ); 
	    			}
	    			else {
	    				m_tabbedPane.setEnabledAt( LOGGING_PANEL_INDEX, false );
	    				m_tabbedPane.setEnabledAt( USERS_PANEL_INDEX, true );
	    			}
	    			
	    			java.util.ArrayList hosts = m_server.getHostSummary();
	    			Iterator iter = hosts.iterator();
	    			iAdminServer.HostSummary info = null;
	    			boolean fFound = false;
	    			
	    			// Stops at the first summary whose name matches, so any later entry with the
	    			// same name is ignored.
	    			while ( iter.hasNext() && !fFound ) {
	    				info = (iAdminServer.HostSummary)iter.next();
	    	    		if ( line.equals( info.name ) ) {
	    		    		m_hostsPanel.m_hostName.setText( info.name );
	    		    		m_hostsPanel.m_hostBytesSent.setText( "" + info.bytesSent );
	    		    		m_hostsPanel.m_hostBytesReceived.setText( "" + info.bytesReceived );
	    		    		m_hostsPanel.m_requests.setText( "" + info.requests );
	    		    		fFound = true;
	    	    		}
	    			}
	    			
	    			// For example, the NetServer entry added first in stateChanged shows zeros
	    			// here unless getHostSummary also lists it.
	    			if ( !fFound ) {
	    				m_hostsPanel.m_hostName.setText( "" );
	    				m_hostsPanel.m_hostBytesSent.setText( "0" );
	    				m_hostsPanel.m_hostBytesReceived.setText( "0" );
	    				m_hostsPanel.m_requests.setText( "0" );

	    				// Set status
	    				m_statusText.setText( "Host not found, probably core." );
	    			}
	    			else {
	    				resetStatus();
	    			}
					
					hosts = null;
					iter = null;
					info = null;
				} catch ( Exception exc ) { }
    		}
			
			line = null;
    	}
		else if ( obj == m_usersPanel.m_userList ) {
    		String line = m_usersPanel.m_userList.getSelectedItem();
    		
    		if ( line != null ) {
	    		try {
	    			// Users are fetched again for the selected host on each selection, and the
	    			// same first-match search fills the fields; lastActivityTime goes to Date as
	    			// epoch milliseconds.
	    			java.util.ArrayList users = m_server.getUsers(  m_hostsPanel.m_hostList.getSelectedItem() );
	    			Iterator iter = users.iterator();
	    			iAdminServer.UserSummary info = null;
	    			boolean fFound = false;
	    			
	    			while ( iter.hasNext() && !fFound ) {
	    				info = (iAdminServer.UserSummary)iter.next();
	    	    		if ( line.equals( info.name ) ) {
	    		    		m_usersPanel.m_userName.setText( info.name );
	    		    		m_usersPanel.m_userBytesSent.setText( "" + info.bytesSent );
	    		    		m_usersPanel.m_userBytesReceived.setText( "" + info.bytesReceived );
	    		    		m_usersPanel.m_requests.setText( "" + info.requests );
	    		    		m_usersPanel.m_lastActive.setText( new Date( info.lastActivityTime) + "" );
	    		    		fFound = true;
	    	    		}
	    			}
	    			
	    			if ( !fFound ) {
	    				m_usersPanel.m_userName.setText( "" );
	    				m_usersPanel.m_userBytesSent.setText( "0" );
	    				m_usersPanel.m_userBytesReceived.setText( "0" );
	    				m_usersPanel.m_requests.setText( "0" );
	    				m_usersPanel.m_lastActive.setText( "" );

	    				// Set status
	    				m_statusText.setText( "User not found, connection may be lost." );
	    			}
	    			else {
	    				resetStatus();
	    			}
					
	    			users = null;
					iter = null;
					info = null;
				} catch ( Exception exc ) { }
    		}
			
			line = null;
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
		// Nothing is done here, so closing this window does not end the process; the frame's
		// default close operation applies.
		e.getSource();
	}

	public void windowClosed( java.awt.event.WindowEvent e ) {}
	public void windowDeactivated( java.awt.event.WindowEvent e )	{}
	public void windowDeiconified( java.awt.event.WindowEvent e )	{}
	public void windowIconified( java.awt.event.WindowEvent e )		{}
	public void windowOpened( java.awt.event.WindowEvent e )			{}

	/**
	 * Called from both the run thread and the event handlers to clear older messages.
	 */
	public void resetStatus() {
		m_statusText.setText( "Ready." );
	}

	// Private methods
	private void initSizeAndLocation( int x, int y ) {
		// Grab the toolkit for the default computer
		java.awt.Toolkit toolKit = getToolkit();

		// Get the dimensions of the default screen
		Dimension screenSize = toolKit.getScreenSize();

		// Center the window on the screen
		setSize( x, y );
		// For example, a 1280x1024 screen and a 450x400 window give the location (415, 312).
		setLocation( (screenSize.width / 2) - (getSize().width / 2),
								(screenSize.height / 2) - (getSize().height / 2) );

		toolKit 		= null;
		screenSize	= null;
	}

	/**
	 * Restores the disconnected state after a poll fails. The Hosts tab gets a new panel so its
	 * list and lazy setup start over, and the old list's item listener is removed before the new
	 * list is registered.
	 */
	private void resetFrame() {
		// Reset hosts panel
		m_tabbedPane.removeTabAt( HOSTS_PANEL_INDEX );
		m_hostsPanel.m_hostList.removeItemListener( this );
		m_hostsPanel = new RemoteAdminHostsPanel();
		m_hostsPanel.m_hostList.addItemListener( this );
		m_tabbedPane.insertTab( "Hosts", null, m_hostsPanel, null, HOSTS_PANEL_INDEX );
		
		// Reset selected index
		m_tabbedPane.setSelectedIndex( MAIN_PANEL_INDEX );

		// Disable tabs if necessary
		m_tabbedPane.setEnabledAt( HOSTS_PANEL_INDEX, false );
		m_tabbedPane.setEnabledAt( LOGGING_PANEL_INDEX, false );
		m_tabbedPane.setEnabledAt( USERS_PANEL_INDEX, false );

		// Disable main panel
		m_mainPanel.enablePanel( false );

		// Enable the reconnect button
		m_mainPanel.m_reconnectButton.setEnabled( true );
	}
	
	/**
	 * Rebuilds the user list for the host selected in the Hosts list and clears the detail fields
	 * first; any exception, including from getUsers, becomes one status message.
	 */
	private void refreshUserList() {
		try {
			String host = m_hostsPanel.m_hostList.getSelectedItem();
			// Clearing comes before the host check, so an empty selection still empties the list.
			m_usersPanel.m_userList.removeAll();
			
			if ( (host != null) && (host.length() > 0) ) {
				m_usersPanel.m_hostLabel.setText( "Users on host " + host + ":" );
				
				// Clear stats fields
				m_usersPanel.m_userName.setText( "" );
				m_usersPanel.m_userBytesSent.setText( "0" );
				m_usersPanel.m_userBytesReceived.setText( "0" );
				m_usersPanel.m_requests.setText( "0" );
	    		m_usersPanel.m_lastActive.setText( "" );

				java.util.ArrayList users = m_server.getUsers( host );
				Iterator iter = users.iterator();
				
				while ( iter.hasNext() ) {
					iAdminServer.UserSummary info = (iAdminServer.UserSummary)iter.next();
					m_usersPanel.m_userList.add( info.name );
				}
	
				users = null;
				iter = null;
			}
		}
		catch ( Exception exc ) {
			// Set status
			m_statusText.setText( "Error retrieving users." );
		}
	}

	// Main
	public static void main( String[] args ) {
		// Exceptions thrown during construction are printed; a connection thread that has already
		// started keeps running.
		try {
			new RemoteAdmin( args );
		}
		catch ( Exception exc ) {
			System.out.println( "Exception exc = " + exc.getMessage() );
			exc.printStackTrace();
		}
	}
}
