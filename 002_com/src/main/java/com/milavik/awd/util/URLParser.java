package com.milavik.awd.util;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;

/**
 * Takes in a URL and breaks it down into parts
 *  
 */
public class URLParser {
	private String queryString;
	private String host;
	private int port;
	private String protocol;
	private String name = "URLParser";
	
	private static final awdMessageFormat INVALIDURL = new awdMessageFormat("INVALIDURL", "The URL {0} has a invalid format");

	/**
	 * Throws awdError when "://" is missing or no '/' or '\' follows the host; a non-numeric port
	 * is logged and rethrown wrapped.
	 */
	public URLParser(String url, int defaultPort) throws awdError {
		int nProtocolPos;
		int nPortPos;
		int nPath1Pos;
		int nPath2Pos;
		int nPathPos;
		
		nProtocolPos = url.indexOf("://");
		if (nProtocolPos < 0) throw new awdError(INVALIDURL, url);
		this.protocol = url.substring(0,nProtocolPos);

		// Searching from just past the ':' of "://" finds the first later colon, which may lie
		// beyond the path and is then discarded.
		nPortPos = url.indexOf(":", nProtocolPos+1);

		nPath1Pos = url.indexOf("\\", nProtocolPos+3);
		nPath2Pos = url.indexOf("/",nProtocolPos+3);
		
		//Determine which path appears most immediately. 
		if (nPath2Pos >= 0 && nPath1Pos >= 0) {
			if (nPath1Pos < nPath2Pos) {
				nPathPos = nPath1Pos;
			}
			else {
				nPathPos = nPath2Pos;
			}
		}
		else if (nPath1Pos >= 0) {
			nPathPos = nPath1Pos;
		}
		else if (nPath2Pos >= 0) {
			nPathPos = nPath2Pos;
		}
		else {
			 throw new awdError(INVALIDURL, url);
		}
		
		// A colon after the path start is not a port separator.
		if (nPortPos > nPathPos) nPortPos = -1;
		
		if (nPortPos < 0) {
			this.port = defaultPort;
			this.host = url.substring(nProtocolPos+3,nPathPos);
		} else {
			try {
				this.port = Integer.parseInt(url.substring(nPortPos+1,nPathPos));
			} catch (NumberFormatException nfe) {
				log.log(nfe, name);
				throw new awdError(nfe, name);
			}
			this.host = url.substring(nProtocolPos+3,nPortPos);
		}
		
		this.queryString = url.substring(nPathPos + 1);
		
		if (Core.trace.isOn(TraceFlag.DEBUG))
		{
			log.debug("\t" + name + "::Protocol    " + getProtocol());
			log.debug("\t" + name + "::Host        " + getHost());
			log.debug("\t" + name + "::Port        " + getPort());
			log.debug("\t" + name + "::QueryString " + getQueryString());
		}
	}
	
	public String getHost() {
		return host;
	}
	
	public String getQueryString() {
		return queryString;
	}

	public int getPort() {
		return port;
	}
	
	public String getProtocol() {
		return protocol;
	}
}
