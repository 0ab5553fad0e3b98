/*
 * Reuses Encryptor's execute flow and its lazy loading, overriding only the crypt step to decrypt.
 */
package com.milavik.awd.jca;

import com.milavik.awd.IAWDEncryption;

class Decryptor extends Encryptor {

    protected IAWDEncryption.EncryptionObjDef executeCrypt( IAWDEncryption.EncryptionObjDef encryptObjDef, boolean isTrace ) throws Exception
    {
		return jawdEncryption.awdDecryptData( encryptObjDef, isTrace );
    }  

}
