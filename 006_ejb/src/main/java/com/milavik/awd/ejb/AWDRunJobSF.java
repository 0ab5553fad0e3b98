/*
 * Remote interface through which clients send a job request as a W3C DOM, a dom4j document or an
 * XML string, and get the reply back in the same form.
 */
package com.milavik.awd.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import org.w3c.dom.Document;

public interface AWDRunJobSF 
 extends EJBObject
{
   Document runJob(Document data) throws RemoteException;
   org.dom4j.Document runJob(org.dom4j.Document data) throws RemoteException;
   String runJob(String data) throws RemoteException;

}
