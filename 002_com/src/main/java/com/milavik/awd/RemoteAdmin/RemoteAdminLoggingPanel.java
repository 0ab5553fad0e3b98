/*
 * Shows one checkbox per trace option and converts between those checkboxes and a TraceFlag
 * string. loadLogOptions clears every box, parses the given string with TraceFlag, checks the box
 * of each flag that is on, and names the host in the heading. applyLogOptions goes the other way:
 * it sets one flag per checked box and returns the TraceFlag's string form. Every change this
 * class makes to a box goes through doClick, so listeners on the boxes see it as a click. The
 * constructor adds no controls, so initControls must be called before the panel shows anything.
 */
package com.milavik.awd.RemoteAdmin;

import com.milavik.awd.ns2.TraceFlag;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class RemoteAdminLoggingPanel extends JPanel
{

	GridBagLayout m_Layout = new GridBagLayout();
	/**
	 * Shared by all placements in initControls. setConstraints keeps a copy, so later field
	 * changes affect only controls placed afterwards.
	 */
	GridBagConstraints m_Constraints = new GridBagConstraints();

	/**
	 * Heading above the boxes. initControls gives it placeholder text, which loadLogOptions
	 * replaces with the host name.
	 */
	JLabel m_logOptionsLabel = new JLabel();
	/**
	 * Each box starts unchecked. The same seventeen boxes are handled in the same order by
	 * clearLogOptions, loadLogOptions, applyLogOptions and initControls, so adding an option means
	 * changing all four.
	 */
	JCheckBox m_applicationCheck = new JCheckBox("Application", false);
	JCheckBox m_userErrorCheck = new JCheckBox("User Errors", false);
	JCheckBox m_performanceCheck = new JCheckBox("Performance", false);
	JCheckBox m_debugCheck = new JCheckBox("Debug", false);
	JCheckBox m_jobExecutionCheck = new JCheckBox("Job Execution", false);
	JCheckBox m_taskExecutionCheck = new JCheckBox("Task Execution", false);
	JCheckBox m_jobDetailsCheck = new JCheckBox("Job Details", false);
	JCheckBox m_taskDetailsCheck = new JCheckBox("Task Details", false);
	JCheckBox m_viewsCheck = new JCheckBox("Views", false);
	JCheckBox m_viewBuildCheck = new JCheckBox("View Builds", false);
	JCheckBox m_viewParseCheck = new JCheckBox("View Parsing", false);
	JCheckBox m_viewErrorsCheck = new JCheckBox("View Errors", false);
	JCheckBox m_viewBuffersCheck = new JCheckBox("View Buffers", false);
	JCheckBox m_viewSendRecvCheck = new JCheckBox("Views Sent/Received", false);
	JCheckBox m_commTOCheck = new JCheckBox("Comm Timeouts", false);
	JCheckBox m_commNewCheck = new JCheckBox("Comm New", false);
	JCheckBox m_commWaitCheck = new JCheckBox("Comm Wait", false);

	JButton m_applyButton = new JButton();

	/**
	 * Set to true only at the end of initControls, once every box, the button and the heading are
	 * placed.
	 */
	boolean m_fInitialized = false;

	/**
	 * Constructor to create a <CODE>RemoteAdminLoggingPanel</CODE> object.
	 * The logging panel holds a checkbox for each available log option.
	 */
    public RemoteAdminLoggingPanel()
    {
        super();
    }

   /**
     * Clear currently selected values for all available logging options
     * <P>
     */
    public void clearLogOptions()
    {

        // doClick toggles, so a box is clicked only when it is selected; clicking an unchecked box
        // would check it instead. doClick(0) uses no press delay and fires action listeners as a
        // user click would, which setSelected alone would not.
        if(m_applicationCheck.isSelected())
        {
			m_applicationCheck.doClick(0);
        }
        if(m_userErrorCheck.isSelected())
        {
			m_userErrorCheck.doClick(0);
        }
        if(m_performanceCheck.isSelected())
        {
			m_performanceCheck.doClick(0);
        }
        if(m_debugCheck.isSelected())
        {
			m_debugCheck.doClick(0);
        }
        if(m_jobExecutionCheck.isSelected())
        {
			m_jobExecutionCheck.doClick(0);
        }
        if(m_taskExecutionCheck.isSelected())
        {
			m_taskExecutionCheck.doClick(0);
        }
        if(m_jobDetailsCheck.isSelected())
        {
			m_jobDetailsCheck.doClick(0);
        }
        if(m_taskDetailsCheck.isSelected())
        {
			m_taskDetailsCheck.doClick(0);
        }
        if(m_viewsCheck.isSelected())
        {
			m_viewsCheck.doClick(0);
        }
        if(m_viewBuildCheck.isSelected())
        {
			m_viewBuildCheck.doClick(0);
        }
        if(m_viewParseCheck.isSelected())
        {
			m_viewParseCheck.doClick(0);
        }
        if(m_viewErrorsCheck.isSelected())
        {
			m_viewErrorsCheck.doClick(0);
        }
        if(m_viewBuffersCheck.isSelected())
        {
			m_viewBuffersCheck.doClick(0);
        }
        if(m_viewSendRecvCheck.isSelected())
        {
			m_viewSendRecvCheck.doClick(0);
        }
        if(m_commTOCheck.isSelected())
        {
			m_commTOCheck.doClick(0);
        }
        if(m_commNewCheck.isSelected())
        {
			m_commNewCheck.doClick(0);
        }
        if(m_commWaitCheck.isSelected())
        {
			m_commWaitCheck.doClick(0);
        }
    }

   /**
     * Set the checkboxes to match the logging options in the given
     * trace string.
     * <P>
	 * @param hostName String with host name for title of the log panel.
	 * @param traceString String containing a bit field describing the logging
     * options.
     */
    public void loadLogOptions(String hostName, String traceString)
    {

 		// Clearing first matters because each match below toggles its box. If Debug was left
 		// checked from the previous host and the new string also has Debug on, the click would
 		// uncheck it.
 		clearLogOptions();
       	// The string is parsed once here, then tested below one flag at a time.
       	TraceFlag logOptions = new TraceFlag(traceString);

        // StringBuffer.append writes a null hostName as the text "null". For host "hostA" the
        // heading reads "Log Options for hostA:".
        m_logOptionsLabel.setText(new StringBuffer().append("Log Options for ").append(hostName).append(":").toString());

        // Each flag that is on clicks its now-unchecked box once, leaving it checked. Flags that
        // are off leave their box unchecked from the clear above.
        if (logOptions.isOn(TraceFlag.Application))
        {
			m_applicationCheck.doClick(0);
        }
        if (logOptions.isOn(TraceFlag.UserError))
        {
 			m_userErrorCheck.doClick(0);
        }
        if (logOptions.isOn(TraceFlag.Performance))
        {
			m_performanceCheck.doClick(0);
        }
        if (logOptions.isOn(TraceFlag.DEBUG))
        {
			m_debugCheck.doClick(0);
        }
        if (logOptions.isOn(TraceFlag.JobExecution))
        {
			m_jobExecutionCheck.doClick(0);
        }
        if (logOptions.isOn(TraceFlag.TaskExecution))
        {
			m_taskExecutionCheck.doClick(0);
        }
        if (logOptions.isOn(TraceFlag.JobDetails))
        {
			m_jobDetailsCheck.doClick(0);
        }
        if (logOptions.isOn(TraceFlag.TaskDetails))
        {
			m_taskDetailsCheck.doClick(0);
        }
        if (logOptions.isOn(TraceFlag.Views))
        {
			m_viewsCheck.doClick(0);
        }
        if (logOptions.isOn(TraceFlag.ViewBuild))
        {
			m_viewBuildCheck.doClick(0);
        }
        if (logOptions.isOn(TraceFlag.ViewParse))
        {
			m_viewParseCheck.doClick(0);
        }
        if (logOptions.isOn(TraceFlag.ViewErrors))
        {
			m_viewErrorsCheck.doClick(0);
        }
        if (logOptions.isOn(TraceFlag.ViewBuffers))
        {
			m_viewBuffersCheck.doClick(0);
        }
        if (logOptions.isOn(TraceFlag.ViewSendRecv))
        {
			m_viewSendRecvCheck.doClick(0);
        }
        if (logOptions.isOn(TraceFlag.CommTO))
        {
			m_commTOCheck.doClick(0);
        }
        if (logOptions.isOn(TraceFlag.CommNew))
        {
			m_commNewCheck.doClick(0);
        }
        if (logOptions.isOn(TraceFlag.CommWait))
        {
			m_commWaitCheck.doClick(0);
        }

    }


   /**
     * Method applyLogOptions builds the logging options from the
     * selected checkboxes.
     * <P>
	 * @return The bit field containing the log options.
     */
    public String applyLogOptions()
    {

       	// Starts from a TraceFlag built with no string; each checked box below adds its flag with
       	// set.
       	TraceFlag logOptions = new TraceFlag();

		// Boxes are only read here, so the panel keeps showing the same selection after the string
		// is built.
		if (m_applicationCheck.isSelected())
		{
			logOptions.set(TraceFlag.Application);
		}

		if (m_userErrorCheck.isSelected())
		{
			logOptions.set(TraceFlag.UserError);
		}

		if (m_performanceCheck.isSelected())
		{
			logOptions.set(TraceFlag.Performance);
		}

		if (m_debugCheck.isSelected())
		{
			logOptions.set(TraceFlag.DEBUG);
		}

		if (m_jobExecutionCheck.isSelected())
		{
			logOptions.set(TraceFlag.JobExecution);
		}

		if (m_taskExecutionCheck.isSelected())
		{
			logOptions.set(TraceFlag.TaskExecution);
		}

		if (m_jobDetailsCheck.isSelected())
		{
			logOptions.set(TraceFlag.JobDetails);
		}

		if (m_taskDetailsCheck.isSelected())
		{
			logOptions.set(TraceFlag.TaskDetails);
		}

		if (m_viewsCheck.isSelected())
		{
			logOptions.set(TraceFlag.Views);
		}

		if (m_viewBuildCheck.isSelected())
		{
			logOptions.set(TraceFlag.ViewBuild);
		}

		if (m_viewParseCheck.isSelected())
		{
			logOptions.set(TraceFlag.ViewParse);
		}

		if (m_viewErrorsCheck.isSelected())
		{
			logOptions.set(TraceFlag.ViewErrors);
		}

		if (m_viewBuffersCheck.isSelected())
		{
			logOptions.set(TraceFlag.ViewBuffers);
		}

		if (m_viewSendRecvCheck.isSelected())
		{
			logOptions.set(TraceFlag.ViewSendRecv);
		}

		if (m_commTOCheck.isSelected())
		{
			logOptions.set(TraceFlag.CommTO);
		}

		if (m_commNewCheck.isSelected())
		{
			logOptions.set(TraceFlag.CommNew);
		}

		if (m_commWaitCheck.isSelected())
		{
			logOptions.set(TraceFlag.CommWait);
		}

		// Returns the collected flags in TraceFlag's string form.
		return(logOptions.toString());

    }

	/**
	 * initControls method for the application.
	 */
	public void initControls()
	{
        setLayout(m_Layout);

        // A weight of 1 on every box gives each column and row an equal share of extra space. Fill
        // NONE keeps boxes at their preferred size, anchored WEST within their cells.
        m_Constraints.weightx = 1;
        m_Constraints.weighty = 1;
        m_Constraints.fill = GridBagConstraints.NONE;
        m_Constraints.anchor = GridBagConstraints.WEST;

        // Column 0 holds the first nine boxes in rows 1 to 9 and column 1 the other eight in rows
        // 1 to 8. This leaves row 0 for the heading and row 10 for the button.
        m_Constraints.gridx = 0; m_Constraints.gridy = 1;
		add(m_applicationCheck);
		m_Layout.setConstraints(m_applicationCheck, m_Constraints);
        m_Constraints.gridx = 0; m_Constraints.gridy = 2;
		add(m_userErrorCheck);
		m_Layout.setConstraints(m_userErrorCheck, m_Constraints);
        m_Constraints.gridx = 0; m_Constraints.gridy = 3;
		add(m_performanceCheck);
		m_Layout.setConstraints(m_performanceCheck, m_Constraints);
        m_Constraints.gridx = 0; m_Constraints.gridy = 4;
		add(m_debugCheck);
		m_Layout.setConstraints(m_debugCheck, m_Constraints);
        m_Constraints.gridx = 0; m_Constraints.gridy = 5;
		add(m_jobExecutionCheck);
		m_Layout.setConstraints(m_jobExecutionCheck, m_Constraints);
        m_Constraints.gridx = 0; m_Constraints.gridy = 6;
		add(m_taskExecutionCheck);
		m_Layout.setConstraints(m_taskExecutionCheck, m_Constraints);
        m_Constraints.gridx = 0; m_Constraints.gridy = 7;
		add(m_jobDetailsCheck);
		m_Layout.setConstraints(m_jobDetailsCheck, m_Constraints);
        m_Constraints.gridx = 0; m_Constraints.gridy = 8;
		add(m_taskDetailsCheck);
		m_Layout.setConstraints(m_taskDetailsCheck, m_Constraints);
        m_Constraints.gridx = 0; m_Constraints.gridy = 9;
		add(m_viewsCheck);
		m_Layout.setConstraints(m_viewsCheck, m_Constraints);
        m_Constraints.gridx = 1; m_Constraints.gridy = 1;
		add(m_viewBuildCheck);
		m_Layout.setConstraints(m_viewBuildCheck, m_Constraints);
        m_Constraints.gridx = 1; m_Constraints.gridy = 2;
		add(m_viewParseCheck);
		m_Layout.setConstraints(m_viewParseCheck, m_Constraints);
        m_Constraints.gridx = 1; m_Constraints.gridy = 3;
		add(m_viewErrorsCheck);
		m_Layout.setConstraints(m_viewErrorsCheck, m_Constraints);
        m_Constraints.gridx = 1; m_Constraints.gridy = 4;
		add(m_viewBuffersCheck);
		m_Layout.setConstraints(m_viewBuffersCheck, m_Constraints);
        m_Constraints.gridx = 1; m_Constraints.gridy = 5;
		add(m_viewSendRecvCheck);
		m_Layout.setConstraints(m_viewSendRecvCheck, m_Constraints);
        m_Constraints.gridx = 1; m_Constraints.gridy = 6;
		add(m_commTOCheck);
		m_Layout.setConstraints(m_commTOCheck, m_Constraints);
        m_Constraints.gridx = 1; m_Constraints.gridy = 7;
		add(m_commNewCheck);
		m_Layout.setConstraints(m_commNewCheck, m_Constraints);
        m_Constraints.gridx = 1; m_Constraints.gridy = 8;
		add(m_commWaitCheck);
		m_Layout.setConstraints(m_commWaitCheck, m_Constraints);

        // REMAINDER makes the button span both columns, centered. This gridwidth is still in force
        // when the heading is placed below.
        m_Constraints.anchor = GridBagConstraints.CENTER;
		m_Constraints.gridwidth = GridBagConstraints.REMAINDER;
        m_Constraints.gridx = 0; m_Constraints.gridy = 10;
		add(m_applyButton);
		m_Layout.setConstraints(m_applyButton, m_Constraints);
		m_applyButton.setText("Apply Changes");

        // The heading at row 0 also spans both columns and is anchored to the top-left corner.
        m_Constraints.anchor = GridBagConstraints.NORTHWEST;
        m_Constraints.gridx = 0; m_Constraints.gridy = 0;
		add(m_logOptionsLabel);
		m_Layout.setConstraints(m_logOptionsLabel, m_Constraints);
		m_logOptionsLabel.setText("Logging Options for");

		m_fInitialized = true;
    }


}
