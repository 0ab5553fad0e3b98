/*
 * Formats a stored Date with a pattern shared by all instances, optionally followed by a
 * sub-millisecond fraction. setFormat changes the static pattern, and toString and toStringBuffer
 * reapply it on every call. format(String) applies a one-off pattern instead.
 */
package com.milavik.awd.util;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A 'timestamp' format that can append the fractional part of the time
 * when the format ends in milliseconds.
 */
public class timestamp extends SimpleDateFormat {
    
	private Date m_date = null;
	private double m_dFraction = 0;
	
	private final static String defaultDateStampFormat = "yyyy-MM-dd HH:mm:ss";
	
	
	private static String myFormatString = defaultDateStampFormat;
	/**
	 * Once any pattern ending in SSS is set, this stays true, since nothing here resets it.
	 */
	private static boolean appendNano = false;
	
	public timestamp() 
	{
		super();
		m_date = new Date();
	}
	
	/**
	 * fFrac is appended only when it is non-zero and the pattern ends in SSS.
	 */
	public timestamp(long nRefTime,double fFrac) 
	{
		super();
		m_date = new Date();
		m_date.setTime(nRefTime);
		m_dFraction = fFrac;
	}
	
	public static void setFormat(String formatString)
	{
		myFormatString = formatString;
		if( myFormatString.endsWith("SSS") ) {
			appendNano = true;
		}
	}
	
	public String toString() 
	{
		return toStringBuffer(null).toString();
	}
	
	public StringBuffer toStringBuffer(StringBuffer buf) 
	{
		applyPattern(myFormatString);
		try {
			if( buf == null ) {
				buf = new StringBuffer(50);
			}
			StringBuffer retBuf = format(m_date,buf,new FieldPosition(0));
			if( m_dFraction != 0.0 && appendNano ) {
				String strFraction = Double.toString(m_dFraction);
				// Keeps the dot and at most five digits. For example, 0.123456789 prints as
				// "0.123456789" and appends .12345, while 0.25 appends .25.
				if( strFraction.length() > 6 ) {
					retBuf.append(strFraction.substring(1,7));
				}
				else {
					retBuf.append(strFraction.substring(1));
				}
			}     
			return retBuf;
		}
		catch( Exception e ) {
		}
		// Reached only on an exception; it returns the buffer as it stands, without the fraction.
		return buf;
	}
	
	public String format(String formatString) {
		try {
			if( StringHelpers.isBlank(formatString) ) {
				return toString();
			}
			// This pattern stays applied until the next toString or format call replaces it.
			applyPattern(formatString);
			String strRet = format(m_date);
			if( m_dFraction != 0.0 && appendNano ) {
				String strFraction = Double.toString(m_dFraction);
				if( strFraction.length() > 6 ) {
					strRet = new StringBuffer(String.valueOf(strRet)).append(strFraction.substring(1,7)).toString();
				}
				else {
					strRet = new StringBuffer(String.valueOf(strRet)).append(strFraction.substring(1)).toString();
				}
			}     
			return strRet;
		}
		catch( Exception e ) {
		}
		return "";
	}
    
	public Date getDate() {
		return m_date;
	}
}
