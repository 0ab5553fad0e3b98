package com.milavik.awd.ns2.hostManager.awdServer;

import java.util.ArrayList;
import java.util.Calendar;

/**
 *  Usage exit that counts the unique users seen during the current day.
 */

public class awdUsageACBL0035 implements iAWDUsageExit {

    private int date = 0; // Day of year of the last check
    private ArrayList idList = new ArrayList();

    public awdUsageACBL0035() {}

    /**
     * Returns the count of distinct users seen today, including this one.
     */
    public String execute(awdUsageObject o) {

        checkCalendar();

        if( idList.contains(o.getUser())) {
            return ( idList.size() + " unique user(s)" );
        } else {
            idList.add(o.getUser());
            return ( idList.size() + " unique user(s)" );
        }
    }

    private void checkCalendar() {

        Calendar today = Calendar.getInstance();

        // Day of year only, so the list also clears when the day number changes across a year
        // boundary.
        if(date != today.get(Calendar.DAY_OF_YEAR)) {
            idList.clear();
            date = today.get(Calendar.DAY_OF_YEAR);
        }
    }
}
