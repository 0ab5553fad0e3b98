/*
 * Drives the RemoteAdmin window from outside: main starts it on the given URL, finds its frame
 * among the showing frames, and polls its fields until each step's effect shows, printing one
 * labelled line per result for the parent test to check. Swing state is changed through
 * invokeAndWait, except the removal click, which uses invokeLater so the driver stays free to
 * answer the confirmation dialog it opens. Any step that times out ends the JVM with status 1;
 * success ends it with 0.
 */
package com.milavik.awd.RemoteAdmin;

import java.awt.Frame;
import java.awt.List;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Runs in its own JVM on a display: opens RemoteAdmin on an admin URL as its command line does and
 * works its tabs as a user would (live log, hosts, users with the removal of one, a server's trace),
 * printing what the window shows. Args: admin URL, user to remove, server whose trace to set.
 */
public class RemoteAdminDriver {
	/**
	 * Polls up to 200 times at 100 ms, about 20 s, then exits with status 1 so the parent sees the
	 * failure.
	 */
	static void waitFor(String what, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		System.out.println("timed out waiting for " + what);
		System.exit(1);
	}

	static void onEDT(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void select(RemoteAdmin admin, List list, String item) throws Exception {
		// list.select fires no ItemEvent, so the window's handler is called by hand with the event
		// a user's click would produce.
		int i = Arrays.asList(list.getItems()).indexOf(item);
		onEDT(() -> {
			list.select(i);
			admin.itemStateChanged(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
		});
	}

	public static void main(String[] args) throws Exception {
		RemoteAdmin.main(new String[] { args[0] });
		RemoteAdmin admin = null;
		// Searches for about 10 s; if no frame shows, ra stays null and the connection wait below
		// times out.
		for (int i = 0; i < 100 && admin == null; i++) {
			Frame[] frames = Frame.getFrames();
			for (int j = 0; j < frames.length; j++)
				if (frames[j] instanceof RemoteAdmin && frames[j].isShowing())
					admin = (RemoteAdmin) frames[j];
			Thread.sleep(100);
		}
		final RemoteAdmin ra = admin;
		// The purge button being enabled is taken as the sign that the connection is made.
		waitFor("the connection", () -> ra != null && ra.m_mainPanel.m_purgeTasksButton.isEnabled());
		System.out.println("title: " + ra.getTitle());
		System.out.println("start: " + ra.m_serverStartTime.getText());
		waitFor("the live log", () -> Arrays.asList(ra.m_mainPanel.m_logList.getItems()).toString().contains("gui test line"));
		System.out.println("log: gui test line");

		onEDT(() -> ra.m_tabbedPane.setSelectedIndex(RemoteAdmin.HOSTS_PANEL_INDEX));
		System.out.println("hosts: " + Arrays.asList(ra.m_hostsPanel.m_hostList.getItems()));
		select(ra, ra.m_hostsPanel.m_hostList, "AWD");
		System.out.println("host AWD requests: " + ra.m_hostsPanel.m_requests.getText());

		onEDT(() -> ra.m_tabbedPane.setSelectedIndex(RemoteAdmin.USERS_PANEL_INDEX));
		System.out.println("users: " + Arrays.asList(ra.m_usersPanel.m_userList.getItems()));
		select(ra, ra.m_usersPanel.m_userList, args[1]);
		SwingUtilities.invokeLater(() -> ra.m_usersPanel.m_removeUserButton.doClick());
		JButton[] yes = new JButton[1];
		// The lambda stores the button in a one-element array, since a captured local must be
		// effectively final.
		waitFor("the confirmation", () -> (yes[0] = yesButton()) != null);
		onEDT(() -> yes[0].doClick());
		waitFor("the removal", () -> !Arrays.asList(ra.m_usersPanel.m_userList.getItems()).contains(args[1]));
		System.out.println("users after removal: " + Arrays.asList(ra.m_usersPanel.m_userList.getItems()));

		onEDT(() -> ra.m_tabbedPane.setSelectedIndex(RemoteAdmin.HOSTS_PANEL_INDEX));
		select(ra, ra.m_hostsPanel.m_hostList, args[2]);
		onEDT(() -> ra.m_tabbedPane.setSelectedIndex(RemoteAdmin.LOGGING_PANEL_INDEX));
		onEDT(() -> ra.m_loggingPanel.m_debugCheck.setSelected(true));
		onEDT(() -> ra.m_loggingPanel.m_applyButton.doClick());
		System.out.println("status: " + ra.m_statusText.getText());
		System.exit(0);
	}

	static JButton yesButton() {
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			if (windows[i] instanceof JDialog && windows[i].isShowing())
				return find((java.awt.Container) windows[i]);
		return null;
	}

	/**
	 * Depth-first search for a JButton labelled Yes, descending into every Container child; gives
	 * the first match or null.
	 */
	static JButton find(java.awt.Container c) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			if (c.getComponent(i) instanceof JButton && "Yes".equals(((JButton) c.getComponent(i)).getText()))
				return (JButton) c.getComponent(i);
			if (c.getComponent(i) instanceof java.awt.Container) {
				JButton b = find((java.awt.Container) c.getComponent(i));
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
