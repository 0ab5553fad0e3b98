/*
 * Checked exception for socket failures that holds a short description and the wrapped exception's
 * text, which only toString reports.
 */
package com.milavik.awd.nsaft;

public class IPException extends Exception
    {
	/**
	 *  IP Custom Exception
	 *  Thrown by the IP socket services.
	 * 
	 */
	String m_strDescription;
	String m_strMoreDescription;

	public IPException()
	{
		// Constructor
		m_strDescription = "No description";
		m_strMoreDescription = "No description";
    }

	public IPException(String strDescription, String strMoreDescription)
	{
		// Constructor
		m_strDescription = strDescription;
		m_strMoreDescription = strMoreDescription;
	}
    
	public void finalize()
	{
		m_strDescription = null;
		m_strMoreDescription = null;
	}

	/**
	 * For a failed close this yields "Exception thrown: Unable to close connection - " plus the
	 * IOException text; getMessage returns null.
	 */
	public String toString()
	{
		return("Exception thrown: " + m_strDescription + " - " + m_strMoreDescription);		
    }
}
