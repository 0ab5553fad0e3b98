/*
 * STAND-IN for the dispatcher servlet of the EComm web framework, which can't be had here.
 * For a request to <servlet path>/<name> it creates the page object <objectPackage>.<name> (an
 * EComm3Object; objectPackage is the servlet's init parameter), gives it a new ECommUtil and calls
 * its service, then its cleanUp. Any other name is answered 404.
 */
package com.milavik.ecomm.web;

import com.milavik.ecomm.EComm3Object;
import com.milavik.ecomm.ECommUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ECommServlet extends HttpServlet {

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String name = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
		EComm3Object page;
		try {
			Class c = Class.forName(getInitParameter("objectPackage") + "." + name);
			if (!EComm3Object.class.isAssignableFrom(c)) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, name);
				return;
			}
			page = (EComm3Object) c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, name);
			return;
		}
		request.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=UTF-8");
		try {
			page.service(request, response, new ECommUtil(this, request));
		} catch (IOException | ServletException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		} finally {
			page.cleanUp();
		}
	}
}
