/*
 * Builds a Swing panel that shows a user list above a grid of caption and value labels, with
 * refresh and remove buttons at the bottom. The constructor creates the components but does not
 * lay them out, so initControls must run before the panel is shown. initControls places every
 * component on one GridBagLayout using a single shared constraints object. Each block changes only
 * some constraint fields and inherits the rest from the blocks before it.
 */
package com.milavik.awd.RemoteAdmin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

// Panel listing the users on a host together with the selected user's details
class RemoteAdminUsersPanel extends JPanel {

	GridBagLayout m_Layout = new GridBagLayout();
	/**
	 * This object is reused for every component. setConstraints copies it at each call, so
	 * changing it afterwards does not move components that are already placed.
	 */
	GridBagConstraints m_Constraints = new GridBagConstraints();

	/**
	 * This is an AWT list widget, not a collection. It fills row 1, between the header and the
	 * detail rows.
	 */
	List m_userList = new List();
	

	/**
	 * The caption labels go in column 0, and the value labels declared below go in column 1 on the
	 * same rows.
	 */
	JLabel m_hostLabel = new JLabel();	
	JLabel m_userNameLabel = new JLabel();
	JLabel m_userBytesSentLabel = new JLabel();
	JLabel m_userBytesReceivedLabel = new JLabel();
	JLabel m_requestsLabel = new JLabel();
	JLabel m_lastActiveLabel = new JLabel();
	
	JLabel m_userName = new JLabel();
	JLabel m_userBytesSent = new JLabel();
	JLabel m_userBytesReceived = new JLabel();
	JLabel m_requests = new JLabel();
	JLabel m_lastActive = new JLabel();

	JButton m_refreshListButton = new JButton();
	JButton m_removeUserButton = new JButton();

	/**
	 * Set to true only at the end of initControls.
	 */
	boolean m_fInitialized = false;
	
	
	/**
	 * Builds no layout; callers must call initControls.
	 */
	public RemoteAdminUsersPanel() {

	}

	public void initControls() {
		this.setLayout(m_Layout);
	
		// Labels on left hand side
		
		m_Constraints.weightx = 1.0;
		m_Constraints.weighty = 1.0;
		m_Constraints.fill = GridBagConstraints.NONE;
		m_Constraints.anchor = GridBagConstraints.WEST;
		// REMAINDER makes the header span the full width of row 0.
		m_Constraints.gridwidth = GridBagConstraints.REMAINDER;
		

		m_Constraints.gridx = 0;
		m_Constraints.gridy = 0;
		this.add( m_hostLabel );
		m_Layout.setConstraints(m_hostLabel, m_Constraints);
		m_hostLabel.setText("Users on host:");


		// The width stays 1 from here until the list block, so each caption, value and button
		// takes one cell.
		m_Constraints.gridwidth = 1;
		// The EAST anchor right-aligns the captions against the values.
		m_Constraints.anchor = GridBagConstraints.EAST;
		m_Constraints.gridx = 0;
		m_Constraints.gridy = 2;
		this.add( m_userNameLabel );
		m_Layout.setConstraints(m_userNameLabel, m_Constraints);
		m_userNameLabel.setText("User Name:   ");


		m_Constraints.gridx = 0;
		m_Constraints.gridy = 3;
		this.add( m_userBytesSentLabel );
		m_Layout.setConstraints(m_userBytesSentLabel, m_Constraints);
		m_userBytesSentLabel.setText("Bytes Sent:   ");

		m_Constraints.gridx = 0;
		m_Constraints.gridy = 4;
		this.add( m_userBytesReceivedLabel );
		m_Layout.setConstraints(m_userBytesReceivedLabel, m_Constraints);
		m_userBytesReceivedLabel.setText("Bytes Received:   ");



		m_Constraints.gridx = 0;
		m_Constraints.gridy = 5; 
		this.add( m_requestsLabel );
		m_Layout.setConstraints(m_requestsLabel, m_Constraints);
		m_requestsLabel.setText("Requests:   ");


		m_Constraints.gridx = 0;
		m_Constraints.gridy = 6; 
		this.add( m_lastActiveLabel );
		m_Layout.setConstraints(m_lastActiveLabel, m_Constraints);
		m_lastActiveLabel.setText("Last Active:   ");
		
		// The refresh button sits in row 7 under the captions and inherits the EAST anchor.
		m_Constraints.gridx = 0;
		m_Constraints.gridy = 7; 
		this.add( m_refreshListButton );
		m_Layout.setConstraints(m_refreshListButton, m_Constraints);
		m_refreshListButton.setText("Refresh List");


		// Values
		m_Constraints.weightx = 3.0;
		// The value column is weighted 3.0 against the captions' 1.0, so it takes the larger share
		// of extra width.
		m_Constraints.anchor = GridBagConstraints.WEST;
		m_Constraints.gridx = 1;
		m_Constraints.gridy = 2;
		this.add( m_userName );
		m_Layout.setConstraints(m_userName, m_Constraints);
		// Text values start empty and the counters start at "0".
		m_userName.setText("");

		m_Constraints.gridx = 1;
		m_Constraints.gridy = 3;
		this.add( m_userBytesSent );
		m_Layout.setConstraints(m_userBytesSent, m_Constraints);
		m_userBytesSent.setText("0");

		m_Constraints.gridx = 1;
		m_Constraints.gridy = 4;
		this.add( m_userBytesReceived );
		m_Layout.setConstraints(m_userBytesReceived, m_Constraints);
		m_userBytesReceived.setText("0");

		m_Constraints.gridx = 1;
		m_Constraints.gridy = 5;
		this.add( m_requests );
		m_Layout.setConstraints(m_requests, m_Constraints);
		m_requests.setText("0");

		m_Constraints.gridx = 1;
		m_Constraints.gridy = 6;
		this.add( m_lastActive );
		m_Layout.setConstraints(m_lastActive, m_Constraints);
		m_lastActive.setText("");

		
		// With weightx still 3.0, CENTER centers the remove button in column 1 of row 7.
		m_Constraints.anchor = GridBagConstraints.CENTER;
		m_Constraints.gridx = 1;
		m_Constraints.gridy = 7;
		this.add( m_removeUserButton );
		m_Layout.setConstraints(m_removeUserButton, m_Constraints);
		m_removeUserButton.setText("Remove User");

		
		// List of users
		
		m_Constraints.weighty = 10.0;
		// Row 1 gets weighty 10.0 while the other seven rows keep 1.0, so the list receives 10/17
		// of any extra height.
		m_Constraints.gridwidth = GridBagConstraints.REMAINDER;
		m_Constraints.fill = GridBagConstraints.BOTH;
		m_Constraints.gridx = 0;
		m_Constraints.gridy = 1;
		this.add( m_userList );
		m_Layout.setConstraints(m_userList, m_Constraints);

				
		m_fInitialized = true;
	}
}
