package com.milavik.awd.dataDictionary;

import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.IOException;
import java.io.Writer;

/**
 * Protects against errors in accessing data and provides a centralized list
 * of data fields. The <code>dataField</code> class assures data lengths
 * are acceptable (pad/reject too long), trim/don't trim, field names, etc.
 */
public class dataField {

    //----------------------------------------------------------------------------------------------
    // static fields
    //----------------------------------------------------------------------------------------------
    /** Data longer than field error value */
    public final static awdMessageFormat DATATOOLONG = new awdMessageFormat("DATATOOLONG",  "Field {0} data value ({1} is too long.  The maximum length is {2}");

    /**
     * Message for a required field that is blank.
     */
    public final static awdMessageFormat FIELDREQ = new awdMessageFormat("FIELDREQ", "The {0} field is required.");

    //----------------------------------------------------------------------------------------------
    // Fields
    //----------------------------------------------------------------------------------------------
    /** Field's name */
    protected String name;
    /** AWD's name */
    protected String awdName;
    /** Array of potential aliases */
    protected String[] aliases;
    /** Field's length */
    protected int length;
    /** Flag - Should field be trimmed (remove surrounding blanks) */
    protected boolean trimIt;
    /** Space to pad with */
    protected final static String padding = "                    ";
    //----------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------
    public dataField(String name, String awdName, int length, boolean trimIt) {
        this(name, awdName, length, trimIt, null);
    }

    public dataField(String name, String awdName, int length, boolean trimIt, String[] aliasList) {
        // Every instance registers itself in stdFields.nameList by name; a second field with the
        // same name replaces the first there.
        this.name = name;
        this.awdName = awdName;
        this.length = length;
        this.trimIt = trimIt;
        this.aliases = aliasList;
        if (StringHelpers.isBlank(awdName))
            this.awdName = name;
        stdFields.nameList.put(name, this);
    }

    //----------------------------------------------------------------------------------------------
    // Methods
    //----------------------------------------------------------------------------------------------
    /** Retrieve field's name */
    public String getName() { return name; }
    /** Retrieve field's awd name */
    public String getAWDName() { return awdName; }
    /** Retrieve field's length */
    public int getLength() { return length; }
    //
	/** Adds pad to pattern to fill length
	@param padding Padding pattern
	@param len Amount of padding
	@param out Final data goes here
	@throws IOException
	**/	
	    private void pad(String padding, int len, Writer out) throws IOException {
	        // Writes len characters of padding; e.g. len 45 with 20 spaces gives 20, 20, then 5.
	        int t = padding.length();
	        while(len > t) {
	            out.write(padding);
	            len -= t;
	         }
	        if (len > 0)
	            out.write(padding, 0, len);
        }
        
    //
    /** Data to be sent to the host */
    public void toHost(String data, Writer out) throws IOException, awdError {
    	// Null data becomes a field of all spaces of the full length.
    	if (data == null) {
    	    pad(padding, length, out);
    		return;
    	}
    	// Longer data is rejected rather than cut, so the host record never shifts.
    	if(data.length() > length) {
    		throw new awdError(dataField.DATATOOLONG, name, data, new Integer(length));
    	}
    	out.write(data);
    	// Output is always exactly length characters: "AB" in a 5-wide field becomes "AB" plus
    	// three spaces.
    	pad(padding, length-data.length(), out);
    }

    /** Data from the host */
    public String fromHost(String data) {
        if (trimIt)
    	   return data.trim();
    	return data;
    }

    /** Extracts the field's data from a host record at the given offset */
    public String parse(String data, int offs) {
    	 try {
    	     // Takes exactly length characters from offs; a record too short gives "" and a log
    	     // entry instead of an exception.
    	     return fromHost(data.substring(offs,offs + length));
         }
         catch (Exception e) {
        	 log.log(e,"dataField::parse");
        	 return "";
         }
    }
    /** Get field data from dataset */
    public String get(wbDataset data) {
    	// Lookup order is name, then awdName, then each alias in order; the first non-null value
    	// wins.
    	String value = data.get(name);
    	if (value == null) {
            value = data.get(awdName);
            if ((value == null) && (aliases != null)) {
                for(int i=0; i< aliases.length;++i) {
                    value = data.get(aliases[i]);
                    if (value != null)
                       break;
                }
            }
    	}
        return value;
    }
    /** Set data into dataset */
    public void set(wbDataset data,String xData) {
    	// Always writes under name, even if the value was read under awdName or an alias.
    	data.set(name, xData);
    }
    /** Remove data from dataset */
    public void remove(wbDataset data) {
    	data.remove(name);
    }
    /**
    	@return String the field's value
    	@throws awdError if the field is blank
    	@param data data set containing test data
    	*/
    public  String assertRequired(wbDataset data) throws awdError {
        String value = get(data);
        if(StringHelpers.isBlank(value)) {
            throw new awdError(FIELDREQ, getName());
        }
        return value;
    }
    
    /** Set dataset value to value if dataField value blank
     @param data Is the dataset to look in
     @param value Default value
     @return The field's value, or the default if it was blank
    */
    public String insertDefaultIfBlank(wbDataset data, String value) {
        // Blank means as decided by StringHelpers.isBlank; the default is stored and returned in
        // that case.
        String result = get(data);
		if(StringHelpers.isBlank(result)) {
			set(data, value);
			result = value;
		}
		return result;
    }
    
    public boolean isName(String test) {
       if(name.equals(test))
   	    return true;
   	 if((awdName != null) && awdName.equals(test))
   	    return true;
   	 if(aliases != null) {
   	    for(int i=0; i<aliases.length;++i)
   	       if(aliases[i].equals(test))
   	         return true;
   	    return false;
   	 }
   	 return false;
    }
    /** Copies entry from source to destination
     @param  src Source of data
     @param  dst Destination of data
     */
    public  void copy(wbDataset src, wbDataset dst) {
        String data = get(src);
        // Blank values are not copied, so an existing value in dst is kept.
        if(!StringHelpers.isBlank(data)) {
        	set(dst, data);
         }
     }

    /** Moves entry from source to destination
     @param  src Source of data
     @param  dst Destination of data
    */
    public void move(wbDataset src, wbDataset dst) {
        // The source entry is removed under name even when nothing was copied.
        copy(src,dst);
        src.remove(this.name);
    }

}
