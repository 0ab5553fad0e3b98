/*
 * Checked exception for transfer failures that holds a short description and a detail string,
 * which only toString reports.
 */
package com.milavik.awd.nsaft;

public class AFTException extends Exception
    {
	/**
	 *  AFT Custom Exception
	 *  Thrown by AFT transfer operations.
	 * 
	 */
	String m_strDescription;
	String m_strMoreDescription;

    public AFTException()
    {
		// Constructor
		m_strDescription = "No description";
		m_strMoreDescription = "No description";
    }
    public AFTException(String strDescription, String strMoreDescription)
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
	 * For ("Invalid data length", "-1") this yields "Exception thrown: Invalid data length - -1";
	 * getMessage returns null.
	 */
	public String toString()
	{
		return("Exception thrown: " + m_strDescription + " - " + m_strMoreDescription);
    }
}
