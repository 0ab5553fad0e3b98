/*
 * Builds the main admin panel: a memory readout, a refresh-rate slider, reconnect, clear-log and
 * purge buttons, and a log list, all laid out when the panel is constructed. As a Runnable, run
 * opens a socket to the host and port in m_urlInfo. It appends each String read from the socket to
 * the log list until the connection fails, then records the loss in the same list. m_urlInfo must
 * be set before run starts.
 */
package com.milavik.awd.RemoteAdmin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.List;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

class RemoteAdminMainPanel extends JPanel implements Runnable {
        
	GridBagLayout m_Layout = new GridBagLayout();
	GridBagConstraints m_Constraints = new GridBagConstraints();

	JLabel m_memoryUsedLabel = new JLabel();
	JLabel m_memoryUsed = new JLabel();
	List m_logList = new List();
	JButton m_purgeTasksButton = new JButton();
	JButton m_purgeViewsButton = new JButton();
	JButton m_reconnectButton = new JButton();
	JButton m_clearLogButton = new JButton();
	JSlider m_refreshSlider = new JSlider(0, 10, 5);
	JLabel m_refreshLabel = new JLabel();
	JLabel m_refresh = new JLabel();
	/**
	 * Expected in the form "host/port", for example "hostA/5000"; run reads it once, when it
	 * connects.
	 */
	String m_urlInfo = null;
 /**
  * Constructor to create a <CODE>RemoteAdminMainPanel</CODE> object.
  */
 public RemoteAdminMainPanel() {
	 super();
	 // The constructor lays out the controls itself, so no separate initControls call is needed.
	 initControls();
 }
	/**
	 * Method to enable/disable client access to server commands.
	 */
	public void enablePanel(boolean fEnable)
	{
		// Only the two purge buttons change; Reconnect and Clear Log keep their state.
		m_purgeTasksButton.setEnabled(fEnable);
		m_purgeViewsButton.setEnabled(fEnable);
	}
	/**
	 * initControls method for the application.
	 */
	public void initControls() {
		// Row 0 holds the memory caption right-aligned in column 0, its value left-aligned in
		// column 1, and Clear Log in column 2. Row 1 holds the slider sub-panel, Reconnect and the
		// purge sub-panel.
		setLayout(m_Layout);
		m_Constraints.weightx = 1;
		m_Constraints.weighty = 1;
		m_Constraints.fill = GridBagConstraints.NONE;
		m_Constraints.anchor = GridBagConstraints.EAST;
		m_Constraints.weightx = 2;
		m_Constraints.gridx = 0;
		m_Constraints.gridy = 0;
		add(m_memoryUsedLabel);
		m_Layout.setConstraints(m_memoryUsedLabel, m_Constraints);
		m_memoryUsedLabel.setText("Memory used (bytes):");
		m_Constraints.anchor = GridBagConstraints.WEST;
		m_Constraints.weightx = 1;
		m_Constraints.gridx = 1;
		m_Constraints.gridy = 0;
		add(m_memoryUsed);
		m_Layout.setConstraints(m_memoryUsed, m_Constraints);
		m_memoryUsed.setText("  0");
		m_Constraints.anchor = GridBagConstraints.CENTER;
		m_Constraints.fill = GridBagConstraints.BOTH;
		m_Constraints.weightx = 2;
		m_Constraints.gridx = 0;
		m_Constraints.gridy = 1;
		JPanel panel = initSubPanel();
		add(panel);
		m_Layout.setConstraints(panel, m_Constraints);
		m_Constraints.anchor = GridBagConstraints.CENTER;
		m_Constraints.fill = GridBagConstraints.NONE;
		m_Constraints.weightx = 1;
		m_Constraints.gridx = 1;
		m_Constraints.gridy = 1;
		add(m_reconnectButton);
		m_Layout.setConstraints(m_reconnectButton, m_Constraints);
		m_reconnectButton.setText("Reconnect");
		// Reconnect and Clear Log start disabled; run enables Clear Log once a message arrives.
		m_reconnectButton.setEnabled(false);
		m_Constraints.gridx = 2;
		m_Constraints.gridy = 0;
		add(m_clearLogButton);
		m_Layout.setConstraints(m_clearLogButton, m_Constraints);
		m_clearLogButton.setText("Clear Log");
		m_clearLogButton.setEnabled(false);
		m_Constraints.fill = GridBagConstraints.BOTH;
		m_Constraints.gridx = 2;
		m_Constraints.gridy = 1;
		JPanel panel2 = initSubPanel2();
		add(panel2);
		m_Layout.setConstraints(panel2, m_Constraints);
		// The log list spans all three columns at row 2. Its row weight of 12 against 1 for rows 0
		// and 1 gives it 12/14 of any extra height.
		m_Constraints.gridwidth = GridBagConstraints.REMAINDER;
		m_Constraints.fill = GridBagConstraints.BOTH;
		m_Constraints.weightx = 4;
		m_Constraints.weighty = 12;
		m_Constraints.gridx = 0;
		m_Constraints.gridy = 2;
		add(m_logList);
		m_Layout.setConstraints(m_logList, m_Constraints);
	}
 /**
  * initSubPanel method for the application.
  */
 JPanel initSubPanel() {
	 // Each sub-panel has its own layout and constraints, so its settings do not mix with the
	 // shared m_Constraints.
	 JPanel panel = new JPanel();
	 GridBagLayout layout = new GridBagLayout();
	 GridBagConstraints cons = new GridBagConstraints();
	 panel.setLayout(layout);
	 cons.weightx = 1;
	 cons.weighty = 1;
	 cons.fill = GridBagConstraints.HORIZONTAL;
	 cons.anchor = GridBagConstraints.SOUTH;
	 cons.gridx = 0;
	 cons.gridy = 0;
	 panel.add(m_refreshSlider);
	 layout.setConstraints(m_refreshSlider, cons);
	 // The slider runs from 0 to 10 and starts at 5. Minor ticks of 1 with snapping make it settle
	 // on whole numbers, and labels appear at the major ticks 0, 5 and 10.
	 m_refreshSlider.setMajorTickSpacing(5);
	 m_refreshSlider.setMinorTickSpacing(1);
	 m_refreshSlider.setPaintTicks(true);
	 m_refreshSlider.setPaintLabels(true);
	 m_refreshSlider.setSnapToTicks(true);
	 cons.fill = GridBagConstraints.NONE;
	 cons.anchor = GridBagConstraints.NORTH;
	 cons.gridx = 0;
	 cons.gridy = 1;
	 panel.add(m_refreshLabel);
	 layout.setConstraints(m_refreshLabel, cons);
	 m_refreshLabel.setText("Refresh Rate (seconds)");
	 return panel;
 }
	/**
	 * initSubPanel2 method for the application.
	 */
	JPanel initSubPanel2()
	{
        JPanel panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints cons = new GridBagConstraints();

        panel.setLayout(layout);

        cons.weightx = 1;
        cons.weighty = 1;
        cons.fill = GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.CENTER;
        cons.gridx = 0; cons.gridy = 0;	
		panel.add(m_purgeTasksButton);
		layout.setConstraints(m_purgeTasksButton, cons);
		m_purgeTasksButton.setText("Purge Tasks");

        cons.gridx = 0; cons.gridy = 1;
		panel.add(m_purgeViewsButton);
		layout.setConstraints(m_purgeViewsButton, cons);
		m_purgeViewsButton.setText("Purge Views");

        return panel;
    }
/**
 * run method for the application.
 * Reads log messages from the "host/port" in m_urlInfo into the log list.
 */
public void run() {
	String serverHost = null;
	int serverPort;
	String logMsg;
	ObjectInputStream ois;
	Socket s = null;
	ois = null;
	try {
		// With "hostA/5000" the slash is at index 5, giving host "hostA" and port 5000. A slash at
		// index 0, or no slash, skips the whole block, so run returns without connecting or
		// logging anything. A null m_urlInfo or a non-numeric port throws and lands in the catch
		// below.
		int slash = m_urlInfo.indexOf('/',0);
		if (slash > 0) {
			serverHost = m_urlInfo.substring(0, slash);
			serverPort = Integer.parseInt(m_urlInfo.substring(slash + 1,
				m_urlInfo.length()));
			s = new Socket(serverHost, serverPort);
			ois = new ObjectInputStream(s.getInputStream());
			// Only the String class is let through. Filter checks that carry no class, such as
			// reference or depth checks, stay UNDECIDED. Any other class makes readObject throw,
			// which ends the loop through the catch below.
			ois.setObjectInputFilter(info -> {
				Class<?> cls = info.serialClass();
				if (cls == null) {
					return ObjectInputFilter.Status.UNDECIDED;
				}
				return cls == String.class
					? ObjectInputFilter.Status.ALLOWED
					: ObjectInputFilter.Status.REJECTED;
			});
			// The loop ends only by an exception, for example when the server closes the stream.
			// Each message is appended and selected so the list shows the newest, and Clear Log
			// becomes usable.
			while (true) {
				logMsg = (String)ois.readObject();
				m_logList.add(logMsg);
				m_logList.select(m_logList.getItemCount() - 1);
				m_clearLogButton.setEnabled(true);
			}
		}
	} catch (Exception e) {
		// Any failure ends here with the same message, including a bad address, a bad port or a
		// rejected class.
		m_logList.add("Client error: Logger lost socket connection.");		
		m_logList.select(m_logList.getItemCount() - 1);
		// The stream is closed before the socket. Failures while closing are ignored, so the
		// message above is the only record of the error.
		try {
			if (ois != null) {
				ois.close();
			}
			if (s != null) {
				s.close();
			}
         }
         catch (Exception ex)
         {}
	}
}
}
