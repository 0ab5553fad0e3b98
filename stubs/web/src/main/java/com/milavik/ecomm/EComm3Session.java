/*
 * STAND-IN for com.milavik.ecomm.EComm3Session of the EComm web framework, which can't be had
 * here: a user's session data, kept in the servlet container's HttpSession.
 */
package com.milavik.ecomm;

import com.milavik.ecomm.error.DSTException;

import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.http.HttpSession;

public class EComm3Session {

	private static final String tagLoggedOn = "ECOMM_LOGGEDON";

	private final HttpSession session;

	public EComm3Session(HttpSession session) {
		this.session = session;
	}

	public void setLoggedOn(boolean loggedOn) {
		session.setAttribute(tagLoggedOn, Boolean.valueOf(loggedOn));
	}

	public String getId() {
		return session.getId();
	}

	public Enumeration getDataNames() {
		return session.getAttributeNames();
	}

	/** drops the session; the container forgets it */
	public boolean deleteSession() {
		try {
			session.invalidate();
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public void setSessionData(String name, Serializable value) {
		session.setAttribute(name, value);
	}

	public Object getSessionData(String name) {
		return session.getAttribute(name);
	}

	public Object removeData(String name) throws DSTException {
		Object value = session.getAttribute(name);
		session.removeAttribute(name);
		return value;
	}

	public int intValue(String name) throws DSTException {
		Object value = required(name);
		try {
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new DSTException("The session value " + name + " is not a number: " + value);
		}
	}

	public boolean isTrue(String name) throws DSTException {
		String value = required(name).toString().trim();
		return value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("YES") || value.equalsIgnoreCase("TRUE");
	}

	private Object required(String name) throws DSTException {
		Object value = session.getAttribute(name);
		if (value == null)
			throw new DSTException("The session value " + name + " is not set.");
		return value;
	}
}
