package com.milavik.awd.JobServer.RMI;

import com.milavik.awd.util.whiteboard.wbDataset;

import java.rmi.Remote;
import java.rmi.RemoteException;

/*******************************************************************************
 * iJobServerRMIwb
 * Interface for class PrivateJobServer
 */
public interface iJobServerRMIwb extends Remote
{
	/** Runs the JobServer. Blocks until the job is complete
	* @param data wbDataset with os toplevel - containing job element as first child
	* @return wbDataset the dataset after the job has been run on it
	* @exception RemoteException  Any java.rmi.RemoteException will get thrown in here
	*/	
	public wbDataset runJob(wbDataset data) throws RemoteException;

  /** Runs the JobServer. Blocks until the job is complete
 	* @param data - wbDataset with os toplevel - containing job element as first child
	* @return String, the image data as a string
  * @exception RemoteException  Any java.rmi.RemoteException will get thrown in here
 	*/
	public String getTextImage(wbDataset data) throws RemoteException;

  /** Runs the JobServer. Blocks until the job is complete
 	* @param data - wbDataset with os toplevel - containing job element as first child
	* @return	byte[] the processed image data
 	* @exception RemoteException  Any java.rmi.RemoteException will get thrown in here
 	*/
	public byte[] getImage(wbDataset data) throws RemoteException;
	
  /** Uploads source to the local image source.
 	* @param inputData - wbDataset with os toplevel - containing job element as first child
	* @param source the image file
  * @exception RemoteException  Any java.rmi.RemoteException will get thrown in here
 	*/
	public void uploadSource(wbDataset inputData, byte[] source) throws RemoteException;
}
