/*
 * Wraps a host view response buffer: setResponse stores the bytes and parses three numeric header
 * fields, which the offset helpers use to locate records. setResponse must run before any
 * accessor, since each one reads m_response.
 */
package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.util.log;

public class vsResponse extends vsBase {

	private int m_fixedLength;
	private int m_variableLength;
	private int m_variableRecs;
	private byte[] m_response;

	public static final int SYSERR_OFFSET = 27;
	public static final int ERRMESSAGE_OFFSET = 34;
	public static final int FIXED_OFFSET = 113;
	public static final int HEADER_LENGTH = SYSERR_OFFSET;
	public static final int SYSERR_LENGTH = ERRMESSAGE_OFFSET - SYSERR_OFFSET;
	public static final int ERRMESSAGE_LENGTH = 78;
	
	
	public void showViewDebug() {
	
		log.debug("Output for view response:");
		super.showViewDebug(m_response);
	
	}

	public byte[] getResponse() {
		return m_response;
	}

	public int length() {
		return m_response.length;
	}

	public int getFixedLength() {
		return m_fixedLength;
	}

	public int getVariableLength() {
		return m_variableLength;
	}

	public int getVariableRecs() {
		return m_variableRecs;
	}

	public String get(int offset, int length) {
		// Decodes with the platform default charset, and offset plus length must stay within the
		// buffer.
		return new String(m_response, offset, length);
	}

	public byte[] getByteArray(int offset, int length) throws ArrayIndexOutOfBoundsException {
		return getByteArray(offset, length, m_response);
	}

	public int getVariableOffset(int index) {
		// Variable records follow the header and the fixed area back to back; with fixed length
		// 100 and record length 20, index 2 starts at 27 + 100 + 40 = 167.
		return HEADER_LENGTH + m_fixedLength + (m_variableLength * index);
	}	

	public int getFixedOffset() {
		return FIXED_OFFSET;
	}

	public String toString() {
		return get(0,m_response.length);
	}

	private void parseHeader() {
		// parse out fixed, variable lengths and variable count
		String header = get(0, HEADER_LENGTH);
		
		// Header columns 0-4, 5-9 and 10-12 hold the lengths as digit text, and any other text
		// makes parseInt throw NumberFormatException.
		m_fixedLength = Integer.parseInt(header.substring(0, 5));
		m_variableLength = Integer.parseInt(header.substring(5, 10));
		m_variableRecs = Integer.parseInt(header.substring(10, 13));
	}

	protected void setResponse(byte[] response) {
		// Stored first because parseHeader reads the header from m_response.
		m_response = response;
		parseHeader();
	}
	
	
	
}
