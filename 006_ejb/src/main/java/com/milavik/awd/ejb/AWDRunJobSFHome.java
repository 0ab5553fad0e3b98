package com.milavik.awd.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AWDRunJobSFHome 
 extends EJBHome
{
 /**
  * Returns a new stateless job-runner; ejbCreate on the bean does the setup.
  */
 AWDRunJobSF create()
 throws RemoteException, CreateException;
}
