package com.milavik.awd;

/**
 * IAWDEncryption is the interface defining the method signatures to be used by AWD encryption jars.
 */
public interface IAWDEncryption 
{
	/**
	 * encrypts the data specified in the input parameter.
	 * @param input EncryptionObjDef of the data to encrypt.
	 * @param logDebug boolean indicating whether to log debug messages during encryption.
	 * @return encrypted EncryptionObjDef as set by the caller to encrypt.
	 * @throws Exception Java exception that occurred during encryption
	 */
	public EncryptionObjDef awdEncryptData (EncryptionObjDef input, boolean logDebug)  throws Exception;
	
	/**
	 * decrypts the data specified in the input parameter.
	 * @param input EncryptionObjDef of the data to decrypt.
	 * @param logDebug boolean indicating whether to log debug messages during decryption.
	 * @return decrypted EncryptionObjDef as set by the caller to decrypt.
	 * @throws Exception Java exception that occurred during decryption
	 */
	public EncryptionObjDef awdDecryptData (EncryptionObjDef input, boolean logDebug)  throws Exception;
	
	/**
	 * EncryptionObjDef is an object definition for the encryption methods to encrypt and decrypt data.  
	 * Data is stored as a byte[], to allow binary information transfer.  When decrypted, the bytes can be converted
	 * to a string as occasion warrants:<br><br>
	 * <code>	String myDecryptedString = new String(<ObjectNameHere>.getData());</code><br><br>
	 * It is highly recommended that no modification to the data be performed, if possible.  However, any modifications
	 * or data transfers are the responsibility of the developer, not the AWD.  
	 */
	public static class EncryptionObjDef
	{
		/**
		 * The field is public and holds the caller's array by reference, so anyone can replace or
		 * change the bytes without going through setData; it starts as null and no method checks
		 * for that.
		 */
		public byte[] _data = null;
		
		/**
		 * Constructor using byte[]
		 * @param data byte[] to use to set the internal data member
		 */
		public EncryptionObjDef(byte[] data)
		{
			// The array is stored as passed, not copied, so later changes by the caller to the
			// same array show through getData.
			_data = data;
		}

		/**
		 * sets the internal data member byte[].
		 * @param data byte[] to set the internal data member
		 */
		public void setData(byte[] data)
		{
			_data = data;
		}
		
		/**
		 * gets the internal data buffer.
		 * @return internal data member as a byte[]
		 */
		public byte[] getData()
		{
			// Returns the stored array itself, so changes to the result change this object's data;
			// may be null.
			return _data;
		}
	}
}
