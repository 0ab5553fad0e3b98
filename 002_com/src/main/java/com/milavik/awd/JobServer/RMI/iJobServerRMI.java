package com.milavik.awd.JobServer.RMI;

import java.rmi.Remote;
import java.rmi.RemoteException;

/*******************************************************************************
 * iJobServerRMI
 * Interface for class JobServerRMI
 */
public interface iJobServerRMI extends Remote {

	/** Runs the JobServer.  Blocks until the job is complete
	* @param xmlData the xml description of the job to process
	* @return String the full request stream
 	* @exception RemoteException  Any java.rmi.RemoteException will get thrown in here
  */	
	public String runJob(String xmlData) throws RemoteException;

  /** Runs the JobServer. Blocks until the job is complete
	* @param xmlData the xml description of the job to process
	* @return the full request stream as a byte array.
  * @exception RemoteException  Any java.rmi.RemoteException will get thrown in here
 	*/
	public byte[] runJob(byte[] xmlData) throws RemoteException;
	
  /** Runs the JobServer. Blocks until the job is complete
	* @param xmlData the xml description of the job
	* @return String the text result of job processing
  * @exception RemoteException  Any java.rmi.RemoteException will get thrown in here
 	*/
	public String getTextImage(String xmlData) throws RemoteException;

  /** Runs the JobServer. Blocks until the job is complete
	* @param xmlData the xml description of the job
	* @return byte[] the processed image data
  * @exception RemoteException  Any java.rmi.RemoteException will get thrown in here
 	*/
	public byte[] getImage(String xmlData) throws RemoteException;

  /** Uploads source to the local image source.
	* @param request the xml description of the job
	* @param source the image file
	* @return String the full xml response stream
  * @exception RemoteException  Any java.rmi.RemoteException will get thrown in here
 	*/
	public String uploadSource(String request, byte[] source) throws RemoteException;

}
