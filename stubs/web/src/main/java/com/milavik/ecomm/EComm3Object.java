/*
 * STAND-IN for com.milavik.ecomm.EComm3Object of the EComm web framework, which can't be had
 * here: a page object. The dispatcher servlet (web.ECommServlet) creates one for each request,
 * calls its service and then its cleanUp.
 */
package com.milavik.ecomm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface EComm3Object {

	void init(HttpServletRequest request, HttpServletResponse response, ECommUtil util) throws Exception, ECommError;

	void service(HttpServletRequest request, HttpServletResponse response, ECommUtil util) throws Exception;

	void cleanUp();
}
