/*
 * Keeps a map of option names to values. loadOptions fills it from the child datasets of a
 * whiteboard dataset, getOption looks values up in it, and cloneOptions copies it. Until the first
 * load the map is null, so getOption returns null and cloneOptions returns an empty map.
 */
package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
* Holds on to the connection options
*/
public class awdOptions {

    protected Map options = null;

    public awdOptions() {
    }

    public String getOption(String optName) {
        if (options == null) {
            return null;
        } else {
            return (String)options.get(optName );
        }
    }

    protected void loadOptions(wbDataset optionInfo) throws awdError {
        // The options are built in a fresh map and assigned only after the loop, so each load
        // replaces the earlier options instead of merging with them.
        Map newOptions = new HashMap();
        ListIterator i = optionInfo.iterateDatasets();
        while (i.hasNext()) {
            wbDataset ds = (wbDataset)i.next();
            // Entries with a blank name or a blank value are skipped. Both parts are trimmed, and
            // a later entry with the same name overwrites an earlier one.
            if (!StringHelpers.isBlank(stdFields.OptionName.get(ds)) && !StringHelpers.isBlank(stdFields.OptionValue.get(ds))) {
                newOptions.put( stdFields.OptionName.get(ds).trim(), stdFields.OptionValue.get(ds).trim() );
            }
        }
        options = newOptions;
        log.debug( new StringBuffer( "\t" ).append( options.size() ).append( " AWD options loaded" ).toString() );
    }

    public Map cloneOptions() {
        if (options == null) {
            return new HashMap();
        } else {
            return new HashMap( options );
        }
    }

}
