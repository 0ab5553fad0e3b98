/*
 * Builds a panel with a host list above four caption labels, each paired with a value label, all
 * placed by one GridBagLayout. The constructor only creates the empty panel, so initControls must
 * be called before any control appears. initControls also sets the starting values: an empty host
 * name and zero for each count.
 */
package com.milavik.awd.RemoteAdmin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

class RemoteAdminHostsPanel extends JPanel
{

	GridBagLayout m_Layout = new GridBagLayout();
	/**
	 * One constraints object is reused for every control. setConstraints keeps a copy, so changing
	 * fields afterwards does not move controls already placed.
	 */
	GridBagConstraints m_Constraints = new GridBagConstraints();

	List m_hostList = new List();

	JLabel m_hostNameLabel = new JLabel();
	JLabel m_hostBytesSentLabel = new JLabel();
	JLabel m_hostBytesReceivedLabel = new JLabel();
	JLabel m_requestsLabel = new JLabel();

	JLabel m_hostName = new JLabel();
	JLabel m_hostBytesSent = new JLabel();
	JLabel m_hostBytesReceived = new JLabel();
	JLabel m_requests = new JLabel();


	/**
	 * Set to true only at the end of initControls, after every control has been added and placed.
	 */
	boolean m_fInitialized = false;

	/**
	 * Constructor to create a <CODE>RemoteAdminHostsPanel</CODE> object.
	 * The controls are laid out later by <CODE>initControls</CODE>.
	 */
    public RemoteAdminHostsPanel()
    {
        super();
    }

	/**
	 * initControls method for the application.
	 */
	public void initControls()
	{
        setLayout(m_Layout);

        m_Constraints.weightx = 1;
        m_Constraints.weighty = 1;
        m_Constraints.fill = GridBagConstraints.NONE;
        m_Constraints.anchor = GridBagConstraints.EAST;

        // Captions fill column 0, rows 1 to 4, anchored EAST so their text sits against the values
        // in column 1.
        m_Constraints.gridx = 0; m_Constraints.gridy = 1;
		add(m_hostNameLabel);
		m_Layout.setConstraints(m_hostNameLabel, m_Constraints);
		m_hostNameLabel.setText("Host Name:   ");
        m_Constraints.gridx = 0; m_Constraints.gridy = 2;
		add(m_hostBytesSentLabel);
		m_Layout.setConstraints(m_hostBytesSentLabel, m_Constraints);
		m_hostBytesSentLabel.setText("Bytes Sent:   ");
        m_Constraints.gridx = 0; m_Constraints.gridy = 3;
		add(m_hostBytesReceivedLabel);
		m_Layout.setConstraints(m_hostBytesReceivedLabel, m_Constraints);
		m_hostBytesReceivedLabel.setText("Bytes Received:   ");
        m_Constraints.gridx = 0; m_Constraints.gridy = 4;
		add(m_requestsLabel);
		m_Layout.setConstraints(m_requestsLabel, m_Constraints);
		m_requestsLabel.setText("Requests:   ");

        // Values get a column weight of 3 against 1 for the captions, so extra width splits 1:3
        // between the columns. WEST keeps each value next to its caption.
        m_Constraints.weightx = 3; 
		m_Constraints.anchor = GridBagConstraints.WEST;
        m_Constraints.gridx = 1; m_Constraints.gridy = 1;
		add(m_hostName);
		m_Layout.setConstraints(m_hostName, m_Constraints);
		m_hostName.setText("");
        m_Constraints.gridx = 1; m_Constraints.gridy = 2;
		add(m_hostBytesSent);
		m_Layout.setConstraints(m_hostBytesSent, m_Constraints);
		m_hostBytesSent.setText("0");
        m_Constraints.gridx = 1; m_Constraints.gridy = 3;
		add(m_hostBytesReceived);
		m_Layout.setConstraints(m_hostBytesReceived, m_Constraints);
		m_hostBytesReceived.setText("0");
        m_Constraints.gridx = 1; m_Constraints.gridy = 4;
		add(m_requests);
		m_Layout.setConstraints(m_requests, m_Constraints);
		m_requests.setText("0");

        // The host list takes row 0 across both columns. Its row weight of 5 against 1 for each of
        // rows 1 to 4 gives it 5/9 of any extra height, and fill BOTH lets it grow into that
        // space.
        m_Constraints.weighty =	5;
		m_Constraints.gridwidth = GridBagConstraints.REMAINDER;
        m_Constraints.fill = GridBagConstraints.BOTH;
		m_Constraints.anchor = GridBagConstraints.CENTER;
        m_Constraints.gridx = 0; m_Constraints.gridy = 0;
		add(m_hostList);
		m_Layout.setConstraints(m_hostList, m_Constraints);

		m_fInitialized = true;
    }


}
