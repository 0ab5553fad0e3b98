/*
 * Encrypts data through an IAWDEncryption implementation that is loaded by reflection on first
 * use. The string overload turns text into default-charset bytes, calls the byte overload, and
 * rebuilds a string from the result. The byte overload wraps the bytes in an EncryptionObjDef and
 * hands it to executeCrypt, which subclasses override to change direction.
 */
package com.milavik.awd.jca;

import com.milavik.awd.IAWDEncryption;

class Encryptor extends Loggable {
	
	protected IAWDEncryption jawdEncryption = null;
		
	protected IAWDEncryption.EncryptionObjDef executeCrypt( IAWDEncryption.EncryptionObjDef encryptObjDef, boolean isTrace ) throws Exception
	{
		return jawdEncryption.awdEncryptData( encryptObjDef, isTrace );
	}	

	public String execute( String stringToEncrypt )
	{
		if( this.isLoggable( Encryptor.LEVEL_MILEMARKERS_WITHDATA ) )
		{
			getLogger().log(new Loggable.JCALogRecord(this, "ENTERING", new Object[]{ stringToEncrypt }));
		}
		else if( this.isLoggable( Encryptor.LEVEL_MILEMARKERS_NODATA ) )
		{
			getLogger().log(new Loggable.JCALogRecord(this, "ENTERING"));
		}		
		String encrypted = "";
		
		try{
			// A null argument throws here and is caught, so it surfaces as an
			// IllegalStateException. Bytes and string both use the platform default charset.
			byte[] encryptedData = execute( stringToEncrypt.getBytes() );		
			encrypted = new String( encryptedData );
		}
		catch( Exception e )
		{
			if( this.isLoggable( Encryptor.LEVEL_MILEMARKERS_WITHDATA ) )
			{
				getLogger().log(new Loggable.JCALogRecord(this, e));
			}
			
			// report the failure to the caller.
			throw new IllegalStateException( "Encryption failed", e );
		}
		
		if( this.isLoggable( Encryptor.LEVEL_MILEMARKERS_WITHDATA ) )
		{
			getLogger().log(new Loggable.JCALogRecord(this, "EXITING", new Object[]{ stringToEncrypt }));
		}
		else if( this.isLoggable( Encryptor.LEVEL_MILEMARKERS_NODATA ) )
		{
			getLogger().log(new Loggable.JCALogRecord(this, "EXITING"));
		}			
		
		return encrypted;
	}
	
	public byte[] execute( byte[] bytes ) throws InstantiationException, IllegalAccessException, ClassNotFoundException, Exception
	{
		if( jawdEncryption == null )
		{
			// The class is looked up by this bare name; the instance is created once per object
			// and reused.
			jawdEncryption = (IAWDEncryption) Class.forName( "JAWDEncryption" ).newInstance();		
		}	
		
		// Detailed tracing inside the encryption library is on only at the all-methods log level.
		boolean isTrace = isLoggable(Encryptor.LEVEL_IN_AND_OUT_ALLMETHODS);
		return executeCrypt( new IAWDEncryption.EncryptionObjDef( bytes ), isTrace ).getData(); 
	}
}
