package com.milavik.awd.aft;

/** 
* <p>Class containing a String that describes the cause of the exception.  Is sent when necessary from <b>AFTClient</b> and <b>AFTServer</b></p>
* <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>Any client needing to use <i>AFTException</i> class must import this package.</b>                                           
* <br><br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <i>import com.milavik.awd.aft.*;</i>
* <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <i>import com.milavik.awd.aft.AFTException;</i>
* @see com.milavik.awd.aft.AFTClient
* @see com.milavik.awd.aft.AFTServer
* @see com.milavik.awd.service.Service
* @see com.milavik.awd.service.ServiceManager 
**/

public class AFTException extends Exception
{
	/**
	 * Short and detailed parts of the message, joined by toString.
	 */
	String m_description;
	String m_moreDescription;
/*----------------------------------------------------------------------------*/
	
	public AFTException()
	{
		m_description = "no description";
		m_moreDescription = "no description";
	}
/*----------------------------------------------------------------------------*/
	
	public AFTException(String aDescription, String aMoreDescription)
	{
		m_description = aDescription;
		m_moreDescription = aMoreDescription;
	}
/*----------------------------------------------------------------------------*/

	public void finalize()
	{
		// Clears the fields when the object is collected.
		m_description = null;
		m_moreDescription = null;
	}
/*----------------------------------------------------------------------------*/
	
	public String toString()
	{
		// Example: "Exception thrown: a - b".
		return "Exception thrown: "+m_description+" - "+m_moreDescription;
	}
/*----------------------------------------------------------------------------*/


}
