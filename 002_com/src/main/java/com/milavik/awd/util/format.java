package com.milavik.awd.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class format
{
	/**
	 * SimpleDateFormat keeps mutable state, so each use of these static instances is synchronized
	 * on the instance.
	 */
	private static final SimpleDateFormat format_yyyMMddHHmmss = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	/**
	 * The trailing "000" pads milliseconds to six digits, so 12:00:00.123 becomes
	 * "12.00.00.123000".
	 */
	public static final SimpleDateFormat format_awdDate = new SimpleDateFormat( "yyyy-MM-dd-HH.mm.ss.SSS000" );
	private static final SimpleDateFormat format_HHmmssSSS = new SimpleDateFormat( "HH:mm:ss-SSS" );

	/**
	 * Index 0 is padding so that months 1 to 12 index directly; February leap days are handled
	 * separately.
	 */
	private static final int daysInMonth[] = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	private static final String zeroAMTV = "00000000000000000";

	/**
	 * Return the time indicated by millis to be in similar format
	 * to awd's AWDADMIN screens.  Example date and time, 2000-02-21 16:45:00
	 * @param mills  long value containing the milli second time mark to convert
	 * @return  date and time string in the format yyyy-MM-dd HH:mm:ss
	 */
	public static String time( long mills )
	{
		Date date = new Date( mills );
		synchronized ( format_yyyMMddHHmmss )
		{
			return format_yyyMMddHHmmss.format( date );
		}
	}

	/**
	 * Return timestamp in similar format
	 * to AWD timestamp.  Example, 19:17:20-213
	 * @param mills  long value containing the milli second time mark to convert
	 * @return string containing the date in the format HH:mm:ss-SSS
	 */
	public static String timestamp( long mills )
	{
		Date date = new Date( mills );
		synchronized ( format_HHmmssSSS )
		{
			return format_HHmmssSSS.format( date );
		}
	}

	/**
	 * Escapes a string and writes it to the output stream as xml
	 * @param out the writer to output to
	 * @param str string needing escaping
	 */
	public static void escapeXML( java.io.Writer out, String str ) throws java.io.IOException
	{
		if ( !StringHelpers.isBlank( str ) )
		{
			// '&' must be escaped first, otherwise the '&' inside the later entities would be
			// escaped again into "&amp;lt;".
			str = escape( str, '&', "&amp;" );
			str = escape( str, '<', "&lt;" );
			str = escape( str, '>', "&gt;" );
			str = escape( str, '\'', "&apos;" );
			str = escape( str, '"', "&quot;" );
			out.write( str );
		}
	}

	/**
	 * Escapes an attribute of an xml element string and writes it to the output stream as xml
	 * @param out the writer to output to
	 * @param str string needing escaping
	 */
	public static void escapeAttributeXML( java.io.Writer out, String str ) throws java.io.IOException
	{
		if ( !StringHelpers.isBlank( str ) )
		{
			str = escape( str, '&', "&amp;" );
			str = escape( str, '<', "&lt;" );
			str = escape( str, '>', "&gt;" );
			str = escape( str, '\'', "&apos;" );
			str = escape( str, '"', "&quot;" );
			out.write( str );
		}
	}

	/**
	 * Escapes the element data section of an xml object value so
	 * it can then be written to the outgoing stream
	 * @param out the writer to output to
	 * @param str string needing escaping
	 */
	public static void escapeNodeXML( java.io.Writer out, String str ) throws java.io.IOException
	{
		// Only &, < and > are escaped here; quotes are left as they are in element text.
		if ( !StringHelpers.isBlank( str ) )
		{
			str = escape( str, '&', "&amp;" );
			str = escape( str, '<', "&lt;" );
			str = escape( str, '>', "&gt;" );
			out.write( str );
		}
	}

	/**
	 * Normalizes an xml string for outgoing messages.
	 * @param xmlValue  The xml string to modify - left untouched on the caller's side.
	 * @param badChar   The character to replace
	 * @param strReplace    the string to replace the badChar with.
	 */
	private static String escape( String xmlValue, char badChar, String strReplace )
	{
		char c;

		int index = xmlValue.indexOf( badChar );
		if ( index == -1 )
			return xmlValue;

		// The prefix before the first match is copied unchanged and scanning starts from that
		// match.
		StringBuffer sb = new StringBuffer( xmlValue.substring( 0, index ) );
		for ( int i = index; i < xmlValue.length(); i++ )
		{
			c = xmlValue.charAt( i );
			if ( c == badChar )
				sb.append( strReplace );
			else
				sb.append( c );
		}
		return sb.toString();
	}


	/**
	 * Returns the numbers in the proper format to represent a date and times stamp.
	 * @param year  The 4 character year portion of the date, or 2 characters for a year in the
	 *              century around this one.
	 * @param month The 2 character month portion of the date.
	 * @param day   The 2 character day portion of the date.
	 * @param hour  The 2 charater hour portion of the date.
	 * @param min   The 2 character minute portion of the date.
	 * @param sec   The 2 character second portion of the date.
	 * @param micros The 6 character microsecond portion of the date.  If the micros value is
	 *               is less then 6 characters, it will be right padded with zeros.
	 * @return Date string in the following format, yyyy-MM-dd-HH.mm.ss.SSS000
	 */
	private static String awdDate( String year, String month, String day, String hour, String min, String sec, String micros )
	{
		StringBuffer buf = new StringBuffer();

		// A two-digit year takes the century that puts it less than 80 years before or 20 years
		// after this year, as SimpleDateFormat does.
		if ( year.length() == 2 )
		{
			int now = Calendar.getInstance().get( Calendar.YEAR );
			int full = now - now % 100 + StringHelpers.intValue( year );
			year = String.valueOf( full > now + 20 ? full - 100 : full );
		}
		buf.append( StringHelpers.leftPad( year, 4, "0" ) );
		buf.append( "-" );
		buf.append( StringHelpers.leftPad( month, 2, "0" ) );
		buf.append( "-" );
		buf.append( StringHelpers.leftPad( day, 2, "0" ) );
		buf.append( "-" );
		buf.append( StringHelpers.leftPad( hour, 2, "0" ) );
		buf.append( "." );
		buf.append( StringHelpers.leftPad( min, 2, "0" ) );
		buf.append( "." );
		buf.append( StringHelpers.leftPad( sec, 2, "0" ) );
		buf.append( "." );
		buf.append( StringHelpers.rightPad( micros, 6, "0" ) );

		return buf.toString();
	}

	/**
	 * Returns the date in the proper format to represent a date and times stamp.
	 * @param date  The date as a string, just pass in what the user entered,
	 *              it will be normalized here.  The only requirements on the
	 *              format is that it have the character '-' in certain places.
	 *              Strings like, 1/1/2000, and 1/1/00, and 1/1/01, are valid.
	 * @param time_  The time as a string, just pass in what the user entered,
	 *              it will be normalized here.  The only requirements on the
	 *              format are that it have the characters '.' and ':' in certain places.
	 *              Strings like, 00:00:00, and 00:00, and 00:00.000000, are valid.
	 * @return Date string in the following format, yyyy-MM-dd-HH.mm.ss.SSS000
	 */
	public static String awdDate( String date, String time_ )
	{
		// A single space joins the two parts so the tokenizer splits them.
		return awdDate( date + " " + time_ );
	}

	/**
	 * Returns the date in the proper format to represent a date and time stamp.
	 * @param date  The date and time as a string, just pass in what the user entered,
	 *              it will be normalized here.  The only requirements on the
	 *              format is that it have the characters '-', '.' and ':' in certain places.
	 *              Strings like, 1/1/2000, and 1/1/00, and 1/1/01, are valid, as are
	 *              timestamps formated as 00:00:00, and 00:00, and 00:00.000000.
	 * @return Date string in the following format, yyyy-MM-dd-HH.mm.ss.SSS000
	 */
	public static String awdDate( String date )
	{
		if ( date == null )
			return null;

		int len = date.length();

		// A 26-character string with '-', '.' and '.' at positions 4, 13 and 19 is taken as
		// already formatted and returned unchanged.
		if ( len == 26 && date.charAt( 4 ) == '-'  && date.charAt( 13 ) == '.'  && date.charAt( 19 ) == '.' )
			return date;

		if ( len == 0 )
			return "";

		// Any of these separators splits the input; missing fields default to "0".
		StringTokenizer st = new StringTokenizer( date, "\\/ -,.:; " );
		String val1 = st.hasMoreTokens() ? st.nextToken() : "0";
		String val2 = st.hasMoreTokens() ? st.nextToken() : "0";
		String val3 = st.hasMoreTokens() ? st.nextToken() : "0";
		String hour = st.hasMoreTokens() ? st.nextToken() : "0";
		String min = st.hasMoreTokens() ? st.nextToken() : "0";
		String sec = st.hasMoreTokens() ? st.nextToken() : "0";
		String micros = st.hasMoreTokens() ? st.nextToken() : "0";

		// A first field above 12 is read as year-month-day; anything else is read as
		// month/day/year. A non-numeric first field throws NumberFormatException.
		if ( Integer.parseInt( val1 ) > 12 )
			return awdDate( val1, val2, val3, hour, min, sec, micros );
		else
			return awdDate( val3, val1, val2, hour, min, sec, micros );
	}

	/**
	  * Converts the date part of a calendar object to the proper AWD date format.
	  */
	public static String awdDate( Calendar cal )
	{
		String year = String.valueOf( cal.get( Calendar.YEAR ) );
		// Calendar months start at 0, hence the +1.
		String month = String.valueOf( cal.get( Calendar.MONTH ) + 1 );
		String day = String.valueOf( cal.get( Calendar.DAY_OF_MONTH ) );
		String hour = String.valueOf( cal.get( Calendar.HOUR_OF_DAY ) );
		String minute = String.valueOf( cal.get( Calendar.MINUTE ) );
		String sec = String.valueOf( cal.get( Calendar.SECOND ) );
		// Milliseconds are left-padded to three digits, then right-padded to six, so 5 ms becomes
		// "005000".
		String milli = StringHelpers.leftPad( String.valueOf( cal.get( Calendar.MILLISECOND ) ), 3, "0" );

		return awdDate( year, month, day, hour , minute , sec, milli );
	}

	/**
	 * Returns true if the specified year is a leap year or not.
	 * @param  year  The number of the year, 4 digits
	 * @return True if year is a leap year, other false
	 */
	private static boolean isLeapYear( int year )
	{
		if ( ( year % 4 ) == 0 )
		{
			if ( ( year % 100 ) == 0 )
			{
				if ( ( year % 400 ) == 0 )
					return true;
				else
					return false;
			}
			else
				return true;
		}
		else
			return false;
	}

	/**
	 * Returns true if the date is valid or not.
	 * @param date  The date and time as a string, just pass in what the user entered,
	 *              it will be normalized here.  The only requirements on the
	 *              format is that it have the characters '-', '.' and ':' in certain places.
	 *              Strings like, 1/1/2000, and 1/1/00, and 1/1/01, are valid, as are
	 *              timestamps formated as 00:00:00, and 00:00, and 00:00.000000.
	 * @return Boolean value, true if valid date, else false
	 */
	public static boolean isValidDate( String date )
	{
		if ( date == null || date.length() == 0 )
			return false;

		StringTokenizer st = new StringTokenizer( date, "\\/ -,.:; " );
		int val1 = st.hasMoreTokens() ? StringHelpers.intValue( st.nextToken() ) : 0;
		int val2 = st.hasMoreTokens() ? StringHelpers.intValue( st.nextToken() ) : 0;
		int val3 = st.hasMoreTokens() ? StringHelpers.intValue( st.nextToken() ) : 0;
		int hour = st.hasMoreTokens() ? StringHelpers.intValue( st.nextToken() ) : 0;
		int min = st.hasMoreTokens() ? StringHelpers.intValue( st.nextToken() ) : 0;
		int sec = st.hasMoreTokens() ? StringHelpers.intValue( st.nextToken() ) : 0;
		int mills = st.hasMoreTokens() ? StringHelpers.intValue( st.nextToken() ) : 0;

		int year;
		int month;
		int day;

		// Uses the same year-first or month-first rule as awdDate(String), so both agree on which
		// field is the year.
		if ( val1 > 12 )
		{
			year = val1;
			month = val2;
			day = val3;
		}
		else
		{
			year = val3;
			month = val1;
			day = val2;
		}

		/// find valid day of month, taking leap years into account...
		if ( month < 1 || month > 12 )
			return false;
		else if ( month == 2 && isLeapYear( year ) )
		{
			if ( day < 1 || day > 29 )
				return false;
		}
		else
		{
			if ( day < 1 || day > daysInMonth[ month ] )
				return false;
		}

		/// check on the time portion of the clock
		if ( hour < 0 || hour > 23 )
			return false;

		if ( min < 0 || min > 59 )
			return false;

		if ( sec < 0 || sec > 59 )
			return false;

		// Accepts up to six digits for the fractional part, matching the microsecond field.
		if ( mills < 0 || mills > 999999 )
			return false;

		return true;
	}


	/**
	 * Returns the specified time in the proper format to represent a date and times stamp.
	 * @param timeInMills  The time to format
	 * @return Date string in the following format, yyyy-MM-dd-HH.mm.ss.SSS000
	 */
	public static String awdDate( long timeInMills )
	{
		synchronized ( format.format_awdDate )
		{
			return format.format_awdDate.format( new Date( timeInMills ) );
		}
	}

	/**
	 * Returns the current system date time in the proper format to represent
	 * a date and times stamp.
	 * @return Date string in the following format, yyyy-MM-dd-HH.mm.ss.SSS000
	 */
	public static String awdDate()
	{
		synchronized ( format.format_awdDate )
		{
			return format.format_awdDate.format( new Date() );
		}
	}

	/**
	 * Returns all zeros if value is null.  If value is not null, it tries
	 * to format the value as per agent_transaction_value column in
	 * an agent transaction record, distributing missing pieces of data
	 * as described below.
	 * <br>
	 * <b>comment:</b><pre>
	 * <pre>
	 * HINT: On the receiving end, values that cannot be stored numerically
	 * to the awd service server are instead converted to a string of all
	 * zeros then stored to the tranaction database.
	 * The amount value should be 17 chars in length.
	 * The last 4 chars represent the decimal portion, the first 13
	 *     represent the whole value,
	 * If the value is all zeros, just send the value as all zeros, 0.0 will
	 *     be converted to all zeros.
	 * If the valus is not all zeros, but it does not contain a dot, then
	 * value is made up of all whole value, just append 0000 to the
	 *     end of the value and right pad to 17.
	 * if the value is not all zeros and contains a dot, then split at the
	 *     dot, and right pad the decimal portion to 4 zeros, zero pad the
	 *     whole value then make up the 17 character string.
	 * The logic above was drived from AWDAdmin screens boxing and unboxing
	 *     the value column.
	 * </pre>
	 * </pre>
	 * <pre>
	 * Example:
	 * input:  42
	 * output: 00000000000420000
	 *
	 * input: 42.2
	 * output: 00000000000422000
	 * </pre>
	 * </pre>
	 * @param value value
	 * @return   Normalized string
	 */
	public static String formatAMTV( String value )
	{
		try
		{
			if ( value != null )
			{
				int len = value.length();
				int idx = value.indexOf( '.' );

				// Trusts a 17-character string with no dot as already formatted, without checking
				// that it is all digits.
				if ( len == 17 && idx == -1 )
					/// looks correct, just send it
					return value;
				else
				{
					if ( len > 0 )
					{
						StringBuffer buf = new StringBuffer( 17 );
						if ( idx == -1 )
						{
							/// no dot in this value
							buf.append( (long) StringHelpers.dblValue( value ) );
							buf.append( "0000" );
						}
						else
						{
							// The whole part is read as a number of up to the field's 13 digits.
							// Decimals longer than 4 digits are not truncated, which can push the
							// result past 17 characters.
							long wholeVal = (long) StringHelpers.dblValue( value.substring( 0, idx ) );
							String decimalVal = StringHelpers.rightPad( value.substring( idx + 1 ), 4, "0" );
							buf.append( wholeVal );
							buf.append( decimalVal );
						}

						// zeroPad fills the left up to 17 characters, so "42.2" gives 42 and
						// "2000", then "00000000000422000".
						return StringHelpers.zeroPad( buf.toString(), 17 );
					}
				}
			}

			/// HINT: 0.0 gets converted to zeros
			return zeroAMTV;
		}
		catch ( Exception e )
		{
			log.log( e, "StringHelpers::formatAMTV" );
			return zeroAMTV;
		}
	}
}
