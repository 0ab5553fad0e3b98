package com.milavik.awd.nsaft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/** 
 * IPClientService
 *  Superclass that supports client services.
 *
 */


public class IPClientService extends IPService
{
	public IPClientService() throws IPException 
    {
		this("127.0.0.1", 2000);
	}
	
    public IPClientService(String strServerAddress, int iServerPort) throws IPException
	{
		//  * @param strServerAddress host name or dotted IP name
		// * @param iServerPort the socket port, e.g., 2000 

		super();
		
		try
        {
			// A name with no dot is resolved first; if that lookup fails, the empty result is
			// passed to the Socket constructor.
			if(strServerAddress.indexOf('.')<0)
				strServerAddress = setHostAlias (strServerAddress);

			m_clientConnection = new Socket(strServerAddress, iServerPort);
			// Turn on the KEEP ALIVE option.
			m_clientConnection.setKeepAlive(true);

			m_strLocalIPAddress = m_clientConnection.getLocalAddress().getHostAddress();
			// This stores the remote port, not the local one, despite the field name.
			m_iLocalIPPort = m_clientConnection.getPort();

			m_inputStream = new DataInputStream(
				new BufferedInputStream(m_clientConnection.getInputStream()));
			m_outputStream = new DataOutputStream(
				new BufferedOutputStream(m_clientConnection.getOutputStream()));
	    
			// Flushes once so the stream is ready before any data is sent.
			m_outputStream.flush();
		}
		catch (IOException exception)
		{
			throw new IPException("Unable to establish connection", 
									exception.toString());
		}	
	}

	public void close() throws IPException 
    {
		try
        {
			// Shutting down input first ends any blocked read on the socket before it is closed.
			m_clientConnection.shutdownInput();
			m_clientConnection.close();
		}
		catch (IOException exception)
		{
			throw new IPException("Unable to close connection", 
									exception.toString());
		}
	}

	public Socket getConnection()
	{
		return m_clientConnection;
	}
 
    public String getLocalIPAddress()
    {
        return m_strLocalIPAddress;
    }

    // Convert the TCP/IP host name to an IP dotted address
    // (sometimes called the ASCII name or TCP name)

    public final String setHostAlias  (String hostIPAddress)
    {
        String ipAddress="";

        if (m_fTracing)
        {
            System.out.println("Host Alias: "+ hostIPAddress);
        }
        try 
        {  
            // get the IP (dotted) address
            ipAddress = InetAddress.getByName(hostIPAddress).getHostAddress();
        }
        catch(UnknownHostException err)
        {
            // On failure this prints the error and returns an empty string rather than throwing.
            System.out.println ("UnknownHostException "+ err.toString());
        }

        if (m_fTracing)
        {
            System.out.println ("Host Address: "+ ipAddress);
        }   
        return  ipAddress;
    }

}
