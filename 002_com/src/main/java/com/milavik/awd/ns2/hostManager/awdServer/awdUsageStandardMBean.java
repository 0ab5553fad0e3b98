package com.milavik.awd.ns2.hostManager.awdServer;

/**
 * Defines a standard MBean
 *
 */

public interface awdUsageStandardMBean {

    /**
     *  Get the current timeout
     *
     * @return the timeout
     */
    int getTimeout();

    /**
     * Set the timeout
     *
     * @param timeout
     */
    void setTimeout(int timeout);

    /**
     * Retrieves an array of dates with Monitoring data in the database.
     *
     * @return the available dates
     */
    String[] getMonitorDatesAvailable();

    /**
     *  Sets the date of the monitoring data to view.
     *
     * @param monitorViewDate
     */
    void setMonitorViewDate(String monitorViewDate);


    /**
     *  Returns the results of Monitoring for a specific date.
     *
     * @return String[]
     */
    String[] getResults();
}
