/*
 * Describes one field from a data-dictionary row and converts its values between stored
 * fixed-width text and display text. The constructor reads the row from a wbDataset, with the
 * alias looked up on the host. For a group field (type LOB group), sub-field definitions are
 * slotted in by group sequence through addSubField. Those slots must be filled before breakup can
 * slice the group's value into sub-field values, or build can join them back. parse and format
 * handle the per-format conversion of each single value.
 */
package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.format;
import com.milavik.awd.util.log;
import com.milavik.awd.util.nullIterator;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class describes an NSII AWD field.
 */
public class awdFieldDefinition {

	public static final int FIELD_TYPE_AWD_FIELD   = 1;
	public static final int FIELD_TYPE_LOB_FIELD   = 2;
	public static final int FIELD_TYPE_AWD_DERIVED = 3;
	public static final int FIELD_TYPE_LOB_REMOTE  = 4;
	public static final int FIELD_TYPE_LOB_GROUP   = 5;

	public static final char FIELD_FORMAT_ALPHA        = 'A';
	public static final char FIELD_FORMAT_NUMERIC_TEXT = '9';
	public static final char FIELD_FORMAT_NUMERIC      = 'N';
	public static final char FIELD_FORMAT_DATE         = 'D';
	public static final char FIELD_FORMAT_TIME         = 'T';
	public static final char FIELD_FORMAT_CURRENCY     = 'C';
	public static final char FIELD_FORMAT_TIMESTAMP    = 'S';
		
	private String  name;
	private String  alias;
	private int     type;
	private char    formatCode;
	private int     length;
	private int     decimals = 0;
	private boolean group    = false;
	/**
	 * Slot i holds the member whose group sequence is i+1; sequences with no member stay null.
	 */
	private ArrayList subFields = null;
	private boolean groupMember = false;
	private String  groupName = null;
	private int     groupSeq  = 0;
	private String  mask;
	private String  indexName = null;
	/**
	 * Taken from the last character of the index name; 0 means not indexed.
	 */
	private int     index;
	private String  v14Name;
	private String  v21Name;

	public static final awdMessageFormat BADTIME = new awdMessageFormat("BADTIME", "The String {0} could not be converted to \"HH:mm:ss\".");
	public static final awdMessageFormat BADDATE = new awdMessageFormat("BADDATE", "The String {0} could not be converted to \"yyyy-mm-dd\".");
											
	public awdFieldDefinition(wbDataset data, awdHost host) throws NumberFormatException
	{
	    this.name   = data.get(stdFields.ddName.getName());
	    this.alias  = host.getAlias(this.name); 
		this.type   = Integer.parseInt(data.get(stdFields.ddType.getName()));
		this.length = Integer.parseInt(data.get(stdFields.ddLength.getName()));
		// Only the first character of the format entry is kept; an empty entry throws
		// StringIndexOutOfBoundsException out of the constructor.
		this.formatCode = data.get(stdFields.ddFormat.getName()).charAt(0);
		this.mask       = data.get(stdFields.ddMask.getName());
		this.v14Name    = data.get(stdFields.ddV14Name.getName());
		this.v21Name    = data.get(stdFields.ddV21Name.getName());
		
		// Decimals are read only for numeric and currency formats; every other format keeps 0.
		if (this.formatCode == FIELD_FORMAT_NUMERIC ||
			this.formatCode == FIELD_FORMAT_CURRENCY) {
			
			this.decimals = Integer.parseInt(data.get(stdFields.ddDecimals.getName()));	
		}
	    
	    // Group name and sequence are read only when the group flag is true; otherwise groupSeq
	    // stays 0, which addSubField ignores.
	    if (StringHelpers.isTrue(data.get(stdFields.ddGroupFlag.getName()))) {
	        this.groupName = data.get(stdFields.ddGroupName.getName());
	        this.groupSeq  = Integer.parseInt(data.get(stdFields.ddGroupSeq.getName()));
	        this.groupMember = true;
	    }
        
	    if (StringHelpers.isTrue(data.get(stdFields.ddIndexFlag.getName()))) {
	        this.indexName = data.get(stdFields.ddIndexName.getName());
	        try {
	            // An index name ending in 3 gives index 3. A non-digit last character, an empty
	            // name or a null name throws, and the catch leaves index at 0.
	            this.index = Integer.parseInt(this.indexName.substring(this.indexName.length()-1));
	        }
	        catch (Exception e) {
	            this.index = 0;
	            log.debug("Invalid index name "+this.indexName+")");
	        }
	    }
	    // Being a group depends only on the type code, not on the group flag, which marks
	    // membership.
	    if ( this.type == FIELD_TYPE_LOB_GROUP) this.group = true;
	}

	public String getName()
	{
		return this.name;
	}

	public String getAlias()
	{
		return this.alias;
	}

	public int getType()
	{
		return this.type;
	}
	
	public char getFormat()
	{
		return this.formatCode;
	}

	public int getLength()
	{
		return this.length;
	}

	public int getDecimals()
	{
		return this.decimals;
	}
	
	public boolean isGroup() 
	{
		return this.group;
	}
	
	public String getGroupName()
	{ 
	    return this.groupName;
	}
	
	public boolean isGroupMember()
	{
	    return this.groupMember;
	}
	
	public int getGroupSeq()
	{
	    return this.groupSeq;
	}
	
	public String getMask()
	{
		return this.mask;
	}
	
	public boolean isIndex()
	{
	    // An index name ending in 0 therefore counts as not indexed.
	    return ((index != 0) ? true : false);
	}
	
	public String getIndexName()
	{
	    return this.indexName;
	}
	
	public int indexNo() 
	{
	    return this.index;
	}
	
    public String getV14Name()
    {
        return this.v14Name;
    }
	
	public String getV21Name()
	{
	    return this.v21Name;
	}

	public Iterator iterateSubFields()
	{
		// Callers get an empty iterator instead of null when no sub-field was added.
		if (this.subFields == null) return new nullIterator();
		return this.subFields.iterator();
	}


	public String getShortIndexName()
	{
		if (this.index != 0) {
			// Index 3 gives "INX3"; an unindexed field gives null.
			return "INX"+this.index;
		}
		return null;
	}
	
	protected void addSubField(awdFieldDefinition fld)
	{		
	    // Non-members have sequence 0, so they are never slotted.
	    if (fld.getGroupSeq() == 0) return;
	    
	    if (this.subFields == null) this.subFields = new ArrayList();

	    // Grows the list with nulls so the set below is in range: sequence 3 on an empty list adds
	    // three nulls, then fills slot 2. A second field with the same sequence replaces the
	    // first.
	    while (this.subFields.size() < fld.getGroupSeq()) {
	    	this.subFields.add(null);
	    }

	    this.subFields.set(fld.getGroupSeq()-1, fld);
	}

	/**
	 * breakup
	 * 
	 * break out the individual sub-fields from the complex
	 * field held in the Field Manager.
	 */
	public void breakup(wbDataset data)
	{	
		String value;
		awdFieldDefinition fld;
		
		if (!this.group) return;
		if (this.subFields == null) return;

	    try {
	        // The group's value is read under the group's own name.
	        value = data.get(name);
	        
	        int offs     = 0;
	        int nItems   = subFields.size();
	        for (int i=0; i < nItems; i++) {
	            fld = (awdFieldDefinition)this.subFields.get(i);
	            if (fld != null) {
	                // The offset advances only over non-null slots. With members of length 4 and
	                // 2, they take characters 0–3 and 4–5. A value too short, or null, throws; the
	                // catch logs it, leaving earlier sub-fields set and later ones untouched.
	                String subValue = value.substring(offs, offs + fld.length);
	                offs += fld.length;
	                // Each slice goes through the sub-field's parse before being stored under the
	                // sub-field's name.
	                data.set(fld.name, fld.parse(subValue));			   
	            }
	        }
	    }
	    catch (Exception e) {
	        log.log(e,"awdFieldDefinition::breakup"+name);			
	    }
	}

	public void build(wbDataset data)
	{
	    StringBuffer value = new StringBuffer();
	    
		if (!this.group) return;
		if (this.subFields == null) return;
	    
	    try {
	        int nItems   = subFields.size();
	        for (int i=0; i < nItems; i++) {
	            awdFieldDefinition fld = (awdFieldDefinition)subFields.get(i);
	            if (fld != null) { 
	                String subValue = data.get(fld.name);
	                // format pads each sub-value to its own length, so the joined string lines up
	                // with the slices breakup takes.
	                value.append(fld.format(subValue));
	            }
	        }
	        // Written only after every member was formatted; any exception leaves the group value
	        // unchanged.
	        data.set(name, value.toString());
	    }
	    catch (Exception e) {
	        log.log(e,"awdFieldDefinition::build"+name);
	    }			
	}

	/**
	 * parse
	 *
	 * parse the supplied string of data, assuming its format is as supplied
	 * in the field definition.  basically this just handles skipping leading zeros
	 * and parsing decimal points to/from numeric fields.
	 */
	public String parse(String data)
	{
		switch (this.formatCode) {

			case FIELD_FORMAT_CURRENCY:
			case FIELD_FORMAT_NUMERIC:
				// Inserts the point before the last decimals characters. With length 7 and 2
				// decimals, "0012345" becomes "00123.45" before leading zeros are stripped. The
				// input must be at least length - decimals characters long.
				if (this.decimals > 0) data = data.substring(0, this.length-this.decimals)+"."+data.substring(this.length-this.decimals);
				data = StringHelpers.stripLeadingZeros(data, true);
				break;

			default:
				break;
		}
		return data;
	}

	/**
	 * format
	 *
	 * format the supplied string of data, to make sure it conforms to the field
	 * definition.  the processing here is format specific.
	 */
	public String format(String data)
	{
		String leftOfDecs;
		String rightOfDecs;
		int dotPos;

		// Blank input, including null if isBlank accepts it, is treated as empty so every branch
		// below gets a non-null string.
		if (StringHelpers.isBlank(data)) data = new String("");
		
		switch (this.formatCode) {
		
			case FIELD_FORMAT_TIMESTAMP:
				data = format.awdDate(data);
				break;
			
			case FIELD_FORMAT_DATE:
				data = this.formatDate(data);
				break;

			case FIELD_FORMAT_TIME:
				data = this.formatTime(data);
				break;

			case FIELD_FORMAT_NUMERIC_TEXT:
				data = StringHelpers.zeroPad(data, this.length);
				break;

			case FIELD_FORMAT_CURRENCY:
			case FIELD_FORMAT_NUMERIC:
				// The point is dropped and implied by decimals. With 2 decimals, "123.4" gives
				// "123" and "4", and the fraction is right-padded toward two digits before the
				// whole is zero-padded to the field length. Only the branch without a point trims
				// spaces.
				dotPos = data.indexOf('.');
				if (dotPos != -1) {
					leftOfDecs  = data.substring(0, dotPos);
					rightOfDecs = data.substring(dotPos+1);
				} else {
					leftOfDecs  = data.trim();
					rightOfDecs = "";
				}
				rightOfDecs = StringHelpers.rightPad(rightOfDecs, this.decimals, "0000");
				data = StringHelpers.zeroPad(leftOfDecs+rightOfDecs, this.length);
				break;

			case FIELD_FORMAT_ALPHA:
			default:
				// Alpha and any unrecognised format code are padded to the field length.
				data = StringHelpers.pad(data, this.length);
				break;
		}
		return data;
	}
	
	/**
	 * formatDate
	 *
	 * converts yyyymmdd, yyyy-m-d or m-d-yyyy (with '-' or '/') to yyyy-mm-dd
	 */
	private String formatDate(String data)
	{					
		// Too short for any accepted shape, so it is logged and returned unchanged.
		if (data.length() < 8) {
			log.log(new awdError(BADDATE, data));
			return data;
		}
		
		int sep1 = this.nextSeparatorPos(data, 0);
		
		//
		// if no separator, yyyymmdd
		// if separator in 5th position, yyyy-m-d
		//
		if (sep1 < 0) {
			// No separator: digits 0–3 are the year, 4–5 the month, and the rest the day.
			return data.substring(0,4)+ // yyyy
				   "-"+data.substring(4,6)+ // mm
				   "-"+data.substring(6); // dd
		}
		
		if (sep1 == 4) { // yyyySed
		    String year = data.substring(0,4); 
			int sep2 = this.nextSeparatorPos(data, 5);
			// A second separator at 6 or 7 means a one- or two-digit month.
			if (sep2 > 5 && sep2 < 8) {   // yyyy-mSd or yyyy-mm-Sd
				String month = StringHelpers.zeroPad(data.substring(5, sep2), 2);
				int end = data.length();
				// Caps the day at two characters, dropping anything after it, such as a time part.
				if ((end - sep2) > 2) end = sep2+3;
				String day = StringHelpers.zeroPad(data.substring(sep2+1, end), 2);
				return year+"-"+month+"-"+day;
			}
		}

		// Month-first shapes: the day lies between the two separators, and the year is the four
		// characters after the second one.
		if (sep1 == 2 || sep1 == 1) { // for m?-yyyy, mm?-yyyy
			String month = StringHelpers.zeroPad(data.substring(0, sep1), 2);
			int sep2 = this.nextSeparatorPos(data, 3);
			if (sep2 > sep1+1 && sep2 < sep1+4) {
				String day  = StringHelpers.zeroPad(data.substring(sep1+1, sep2), 2); 
				String year = data.substring(sep2+1,sep2+5);
				return year+"-"+month+"-"+day;
			}
		}
		
		//
		// default -- log & return the input
		//
		log.log(new awdError(BADDATE, data));
		return data;
	}

	/**
	 * nextSeparatorPos
	 *
	 * position of the next '-' at or after pos, else of the next '/'
	 */
	private int nextSeparatorPos(String data, int pos)
	{
		int sepPos;		
		// A '-' anywhere at or after pos is preferred over an earlier '/'; mixed separators can
		// therefore be matched out of order.
		sepPos = data.indexOf("-",pos);
		if (sepPos < 0) sepPos = data.indexOf("/",pos);
		return sepPos;
	}
		

	/**
	 * formatTime
	 *
	 * converts the supplied time to hh:mm:ss
	 */
	private String formatTime(String data)
	{					
		//
		// data is formatted like  (hh:mm:ss, h:mm:ss, hhmmss, hmmss)
		//
		int sep1 = data.indexOf(":");
		// When there is no first colon, sep1+1 is 0, so the search starts at the beginning.
		int sep2 = data.indexOf(":",sep1+1);
		
		//
		// expected data.
		//
		if (sep1 == 2 && sep2 == 5) return data.substring(0,8);

		//
		// non-zero padded hour
		//
		if (sep1 == 1 && sep2 == 4) return "0"+data.substring(0,7);

		//
		// hopefully hhmmss
		//
		if (sep1 < 0) {
			// Zero-pads to six digits first, so "93000" becomes "093000" and then "09:30:00".
			// Input longer than six keeps its extra characters in the seconds part.
			data = StringHelpers.zeroPad(data, 6);
			return data.substring(0,2)+":"+data.substring(2,4)+":"+data.substring(4);
		}
		
		//
		// default -- log & return the input
		//
		log.log(new awdError(BADTIME, data));
		// Any other colon layout, such as a single colon, falls through to here.
		return data;
	}
	
	/**
	 * formatWildCard
	 *
	 * pads with % instead of space, for a wildcard lookup
	 */
	public String formatWildCard(String data)
	{
		// Like format for alpha, but the padding character is '%'.
		return StringHelpers.rightPad(data, this.length,"%%%%%%%%%%%%%%%%%%");
	}



	/**
	 * Multi-line dump. Index name and group details appear only when set, and null sub-field slots
	 * are skipped.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer(256);

		buf.append("\nawdFieldDefinition for : "+this.name);
		buf.append("\n   length      : "+this.length);
		buf.append("\n   V21 Name    : "+this.v21Name);
		buf.append("\n   Field Type  : "+this.type);
		buf.append("\n   Format      : "+this.formatCode);
		buf.append("\n   decimals    : "+this.decimals);
		buf.append("\n   mask        : "+this.mask);
		buf.append("\n   index       : "+this.index);
		if ( this.index != 0 ) buf.append("\n   Name        : "+this.indexName);
		buf.append("\n   Group Member: "+this.groupMember);
		if ( this.groupMember ) {
			buf.append("\n   Group        : "+this.groupName);
			buf.append("\n   sequence     : "+this.groupSeq);
		}
		buf.append("\n   group       : "+this.group);
		if (this.group) {
			if (this.subFields != null) {
				awdFieldDefinition fld;
				int nItems = this.subFields.size();
				for (int i=0; i < nItems; i++) {
					fld = (awdFieldDefinition)this.subFields.get(i);
					if (fld == null) continue;

					buf.append("\n      name      : "+fld.name);
					buf.append("\n      sequence  : "+fld.groupSeq);
					buf.append("\n      length    : "+fld.length);
					buf.append("\n");
				}
			} else {
				buf.append("\n   NO SUBFIELDS DEFINED");
			}
		}

		return buf.toString();
	}

}
