package com.milavik.awd.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote sink that log messages are pushed to through RMI.
 */
public interface iRemoteLogger extends Remote
{
	/**
	 * sends a message to the remote logger
	 * @param msg the log message
	 */
	void sendMessage( String msg ) throws RemoteException;
}
