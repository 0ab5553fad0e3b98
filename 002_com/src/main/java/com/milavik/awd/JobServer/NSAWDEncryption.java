/*
 * Encrypts and decrypts raw byte buffers with an IAWDEncryption implementation loaded by
 * reflection, and serves as both a job server exit and a host connection exit. As a job server
 * exit it acts only on the byte-buffer hooks: JobServer passes the request bytes through
 * processRequest before parsing them as XML, so they are decrypted here, and passes the generated
 * XML through processResponse, which encrypts it. The dataset hooks do nothing. As a connection
 * exit, toHost encrypts and fromHost decrypts, and each returns null instead of throwing on
 * failure.
 */
package com.milavik.awd.JobServer;

import com.milavik.awd.IAWDEncryption;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.awdServer.iConnectionExit;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

/*
	Simple AWD Encryption/Decryption. See IAWDEncryption.java for details
	password, odd/even, etc. that controls the encryption/decryption is
	still under control of AWD Services.

	Simply set this class as the either the jobserver exit (service, thread
	level). or as the host connection exit (connection level).

*/

public class NSAWDEncryption implements iJobServerExit, iConnectionExit
 {
	private IAWDEncryption encrypt;
	private String name = "NSAWDEncryption";

	public void init(wbDataset initData)
 	throws awdError
 	{
		 // pick up the exit name from the config file
		 name = initData.getChildText("name");
		 initEncrypt();
	}

	 private void initEncrypt()
	 throws awdError
	 {
		 try
		 {
			 // Any failure to find, instantiate or cast the class is rethrown below as an awdError
			 // tagged with this exit's name.
			 Class encryptClass = Class.forName("JAWDEncryption");
			 encrypt = (IAWDEncryption)encryptClass.newInstance();
		 } catch (Exception e)
		 {
			  throw new awdError(e, getName());
		 }

	 }

	public void processRequest(JobServerExitBuffer request, TraceFlag trace)
	throws awdError
	{
		IAWDEncryption.EncryptionObjDef req = new IAWDEncryption.EncryptionObjDef(request.message);
		boolean debug = false;

		if( trace.isOn(TraceFlag.DEBUG) )
		{
			debug = true;
		}

		try
		{
			req = encrypt.awdDecryptData(req,debug);
		} catch (Exception e)
		{
			  throw new awdError(e, getName());
		}
		// Writes the decrypted bytes back into the shared buffer, which is how doInitialExit in
		// JobServer receives the result.
		request.message = req.getData();
	}

	public void processRequest(wbDataset data, TraceFlag trace)
		throws awdError
	{
		return;
	}
	public void processResponse(wbDataset data, TraceFlag trace)
	throws awdError
	{
		return;
	}

	public void processResponse(JobServerExitBuffer response, TraceFlag trace)
	throws awdError
	{
			   IAWDEncryption.EncryptionObjDef res = new IAWDEncryption.EncryptionObjDef(response.message);
			   boolean debug = false;

			   if( trace.isOn(TraceFlag.DEBUG) )
			   {
					   debug = true;
			   }

			   try
			   {
					   res = encrypt.awdEncryptData(res,debug);
			   } catch (Exception e)
			   {
					   throw new awdError(e, getName());
			   }

			   response.message = res.getData();
	   }


	   // connection exit methods
	   public byte[] toHost(byte[] buffer)
	   {
		   IAWDEncryption.EncryptionObjDef to = new IAWDEncryption.EncryptionObjDef(buffer);
		   boolean debug = false;

		   // Connection exits receive no trace flag, so the global Core.trace decides whether the
		   // encryption library runs in debug mode.
		   if( Core.trace.isOn(TraceFlag.DEBUG) )
		   {
				   debug = true;
		   }

		   try
		   {
			   // incase loading doesn't work quite right
			   if( encrypt == null )
			   {
				   initEncrypt();
			   }
			   to = encrypt.awdEncryptData(to,debug);
		   } catch (Exception e)
		   {
					if( debug ) log.debug(e);
			   // Any failure, including a failed lazy load, yields null and is logged only when
			   // debug tracing is on.
			   return null;
		   }

		   return to.getData();
	   }
	   public byte[] fromHost(byte[] buffer)
	   {
		   IAWDEncryption.EncryptionObjDef from = new IAWDEncryption.EncryptionObjDef(buffer);
		   boolean debug = false;

		   if( Core.trace.isOn(TraceFlag.DEBUG) )
		   {
				   debug = true;
		   }

		   try
		   {
			   // There is no lazy load here, so if no encryptor has been loaded the exception is
			   // caught below and null is returned.
			   from = encrypt.awdDecryptData(from,debug);
		   } catch (Exception e)
		   {
					if( debug ) log.debug(e);
			   return null;
		   }

		   return from.getData();
	   }


	public String getName()
	{
		return name;
	}
 }
