package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *  Records queued view requests in the usage database.
 */

public class awdUsageEventManager extends Thread {

    private String exitResponse = null;
    private awdHost host = null;
    private awdUsageQueue queue = null;
    private iAWDUsageExit exit = null;
    private Map exitList = new HashMap();

    private final String paramUsageMonitor = "usageMonitor";

    protected final String sqlQuery =
        "SELECT * FROM Table1 WHERE AppName = ? AND AppID = ? AND DateReported = ?  AND RequestType = ?";

    protected final String sqlInsert =
        "INSERT INTO Table1 (AppName, AppID, DateReported, RequestType, RequestCount, RequestInfo) VALUES ( ?, ?, ?, ?, ?, ? )";

    /**
     * The update matches without AppName, unlike the query and insert.
     */
    protected final String sqlUpdate =
        "UPDATE Table1 SET RequestCount = RequestCount + 1, RequestInfo = ? WHERE AppID = ? AND DateReported = ? AND RequestType = ?";

    public awdUsageEventManager() {
    }

    /**
     * Creates an event manager object that polls the awdUsageQueue
     */
    public awdUsageEventManager(awdUsageQueue queue, awdHost host) {
        this.queue = queue;
        this.host = host;
        getAWDUsageExits();
    }

    /**
     * Polls the queue and updates the database with request information
     */
    public void run() {
        while (true) {
            awdUsageObject o = null;
            try {
                // Every 10 seconds the whole queue is drained. An interrupt is logged and polling
                // continues.
                Thread.sleep(10000);
                o = (awdUsageObject)queue.poll();

                while(o != null) {
                    // The exit result for this record is kept in a field so insert or update can
                    // write it, and is cleared before the next record.
                    if (exitList.containsKey(o.getView())) {
                        exit = (iAWDUsageExit)exitList.get(o.getView());
                        exitResponse = exit.execute( o );
                    }

                    updateDB( o );
                    exitResponse = null;
                    exit = null;
                    o = (awdUsageObject)queue.poll();
                }

            } catch (InterruptedException e) {
                log.log(e, "awdUsageEventManager::run");
            }
        }
    }

    /**
     * Updates the database if database record exists, inserts database record if new
     *
     * @param o the usage record to store
     */
    private void updateDB(awdUsageObject o) {

        // A new ODBC connection is opened for each record, with the host name as the data source
        // name.
        try {
        Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        String url = new StringBuffer( "jdbc:odbc:" ).append( this.host.hostName ).toString();
        Connection con = DriverManager.getConnection(url,"", "");
        ResultSet rs = dbQuery( o, con );

            // If dbQuery failed it returns null, and the connection is closed without writing
            // this record.
            if (rs == null) {
                con.close();
                return;
            }
            if (!rs.next()) {
                dbInsert( o, con );
            } else {
                dbUpdate( o, con );
            }
        // Skipped when an SQLException is thrown above, so that connection is left open.
        con.close();

        } catch (ClassNotFoundException cnfex) {
            log.log(cnfex,"awdUsageEventManager::updateDB");
      } catch (SQLException sqlex) {
            log.log(sqlex,"awdUsageEventManager::updateDB");
      }
    }

    /**
     * Database query returns a ResultSet
     *
     * @param o the usage record to look up
     * @param con the database connection
     * @return the matching rows, or null if the query failed
     */
    private ResultSet dbQuery(awdUsageObject o, Connection con) {

        try {
            PreparedStatement ps = con.prepareStatement(sqlQuery);
            ps.setString(1, o.getName());
            ps.setInt(2, o.getId());
            // The current date is set in the query, insert and update separately, so one record
            // can span two dates around midnight.
            ps.setDate(3, new java.sql.Date(System.currentTimeMillis()));
            ps.setString(4, o.getView());

            ResultSet rs = ps.executeQuery();
            rs = ps.executeQuery();
            return rs;

        } catch (SQLException e) {
            log.log( e, "awdUsageEventManager::queryDB" );
        }

        return null;
    }

    /**
     * Inserts a record into the database
     *
     * @param o the usage record to insert
     * @param con the database connection
     */
    private void dbInsert(awdUsageObject o, Connection con) {

        try {
            PreparedStatement ps = con.prepareStatement(sqlInsert);
            ps.setString(1, o.getName());
            ps.setInt(2, o.getId());
            ps.setDate(3, new java.sql.Date(System.currentTimeMillis()));
            ps.setString(4, o.getView());
            ps.setInt(5, 1);
            ps.setString(6, exitResponse);

            ps.execute();

        } catch (SQLException e) {
            log.log( e, "awdUsageEventManager::insertDB" );
        }
    }

    /**
     * Updates information in the database
     *
     * @param o the usage record to update
     * @param con the database connection
     */
    private void dbUpdate(awdUsageObject o, Connection con) {

        try {
            PreparedStatement ps = con.prepareStatement(sqlUpdate);
            ps.setString(1, exitResponse);
            ps.setInt(2, o.getId());
            ps.setDate(3, new java.sql.Date(System.currentTimeMillis()));
            ps.setString(4, o.getView());

            ps.execute();

        } catch (SQLException e) {
            log.log( e, "awdUsageEventManager::updateDB" );
        }
    }

    /**
     *  Retrieves the "usageMonitor" exits defined in the configuration document of the AWD Engine
     */
    protected void getAWDUsageExits() {

        ArrayList list = Core.configDoc.childrenByName( paramUsageMonitor, null, true );
        int nItems = list.size();

        for (int i =0; i < nItems; i++) {
            wbDataset data = (wbDataset)list.get(i);
            String key = null;
            String className = null;

            try {
                // Each configured requestType maps to one exit instance, and a later entry with
                // the same key replaces an earlier one. Bad entries are logged and skipped.
                key = data.getChildText("requestType");
                className = data.getChildText("class");

                Class c = Class.forName(className);
                iAWDUsageExit awdUsageExit = (iAWDUsageExit)c.newInstance();

                exitList.put(key, awdUsageExit);
                log.debug(new StringBuffer( " Loaded awdUsageExit (" ).append( className ).append( ")" ).toString() );
            } catch (Exception e) {
                log.log(e, "awdUsageEventManager:getAWDUsageExits");
            }
        }
    }

}
