package com.milavik.awd.aft;

/**
*	Implements a Java exception class for use with IP public methods.
*
*	The class extends the Exception class to implement an IPException.  
*	The object describes why an IP operation failed, and what additional
*	information can be obtained.
*/

public class IPException extends Exception 
	{
	String m_description;
    String m_moreDescription;
        
        
	/**
	 * IPException constructor
	 *
	 */    		
	public IPException() 
		{
		m_description = "no description";
		m_moreDescription = "no description";
		}

	/*
	 * Contructor which sets up all the exception information at one time.
	 */	
	public IPException(String description, String moreDescription)
		{
		m_description = description;
		m_moreDescription = moreDescription;
		}

	
	/**
	 * Returns the description and more description in string format
	 * 
	 * @return java.lang.String - the description and more description
	 */
	public String toString()
		{
		// Callers such as AFTInputStream pass this text on as their own exception message.
		return "Exception thrown: " +
							m_description + " - " +
							m_moreDescription;
		}

	/**
	 * Only clears the two description fields.
	 */
	public void finalize()
		{
		m_description = null;
		m_moreDescription = null;			
		}			
	}
