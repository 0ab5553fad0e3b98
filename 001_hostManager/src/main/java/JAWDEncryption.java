/*
 * Masks a password in a data bucket for both the encrypt and the decrypt entry point, wrapping
 * each step in optional entry and exit log records. awdEncryptData and awdDecryptData both hand
 * the bucket to processBucket. processBucket pulls out the bucket's bytes, runs them through
 * processData and wraps the result in a new EncryptionObjDef. processData makes a fresh ROT13Exit
 * on each call and sends the bytes through its toHost, so decrypting runs the same transform as
 * encrypting. Rotating letters by 13 twice gives them back, so a second pass restores the password
 * text.
 */
import com.melvozo.logging.AWDLevel;
import com.milavik.awd.jca.Loggable;
import com.milavik.awd.IAWDEncryption;
import com.milavik.awd.ns2.hostManager.XMLServer.ROT13Exit;
import com.milavik.awd.ns2.hostManager.awdServer.iConnectionExit;

public class JAWDEncryption extends Loggable implements IAWDEncryption {

    public EncryptionObjDef awdEncryptData (EncryptionObjDef objNewPortData, boolean logging) throws Exception {
        // Log records are written only when the caller passes logging as true and the logger
        // accepts either method level; both levels log the same ENTERING and EXITING record.
        if (logging) {
            if (this.isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
                JCALogRecord lr = new JCALogRecord(this, "ENTERING");
                getLogger().log(lr);
            } else if (this.isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
                JCALogRecord lr = new JCALogRecord(this, "ENTERING");
                getLogger().log(lr);
            }
        }

        EncryptionObjDef retObj = processBucket(objNewPortData, logging);

        if (logging) {
            if (this.isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
                JCALogRecord lr = new JCALogRecord(this, "EXITING");
                getLogger().log(lr);
            } else if (this.isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
                JCALogRecord lr = new JCALogRecord(this, "EXITING");
                getLogger().log(lr);
            }
        }
        return retObj;
    }

    /**
     * Returns a new EncryptionObjDef around the transformed bytes instead of changing the one
     * passed in.
     */
    private EncryptionObjDef processBucket (EncryptionObjDef objNewPortData, boolean logging) {
        JCALogRecord lr = null;
        
        if (logging) {
            if (this.isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
                getLogger().log(new JCALogRecord(this, "ENTERING"));
            } else if (this.isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
                getLogger().log(new JCALogRecord(this, "ENTERING"));
            }
        }

        byte[] encData = null;

        encData = processData(objNewPortData.getData(), logging);

        EncryptionObjDef retObj = new EncryptionObjDef(encData);
        if (logging) {
            if (this.isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
                lr = new JCALogRecord(this, "EXITING");
                getLogger().log(lr);
            } else if (this.isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
                lr = new JCALogRecord(this, "EXITING");
                getLogger().log(lr);
            }
        }
        return retObj;
    }

    private byte[] processData (byte[] oldData, boolean logging) {
        byte[] retData = null;
        JCALogRecord lr = null;

        // the raw data may carry a password, so it is not written to the log
        if (logging) {
            if (this.isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
                lr = new JCALogRecord(this, "ENTERING");
                getLogger().log(lr);
            } else if (this.isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
                lr = new JCALogRecord(this, "ENTERING");
                getLogger().log(lr);
            }
        }
        iConnectionExit permExit = null;

        // A new exit is made on each call; ROT13Exit has no fields, so nothing carries over
        // between buckets.
        permExit = new ROT13Exit();

        // Only the text between the first pair of password tags is rotated; data without both tags
        // comes back as the same array.
        retData = permExit.toHost(oldData);

        if (logging) {
            if (this.isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
                lr = new JCALogRecord(this, "EXITING");
                getLogger().log(lr);
            } else if (this.isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
                lr = new JCALogRecord(this, "EXITING");
                getLogger().log(lr);
            }
        }
        return retData;
    }

    /**
     * Follows exactly the same path as awdEncryptData and relies on rot13 being its own inverse,
     * so a password stored as "nop" comes back as "abc".
     */
    public EncryptionObjDef awdDecryptData (EncryptionObjDef obj, boolean logging) throws Exception {
        JCALogRecord lr = null;

        if (logging) {
            if (this.isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
                lr = new JCALogRecord(this, "ENTERING");
                getLogger().log(lr);
            } else if (this.isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
                lr = new JCALogRecord(this, "ENTERING");
                getLogger().log(lr);
            }
        }
        EncryptionObjDef retObj = processBucket(obj, logging);

        if (logging) {
            if (this.isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
                lr = new JCALogRecord(this, "EXITING");
                getLogger().log(lr);
            } else if (this.isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
                lr = new JCALogRecord(this, "EXITING");
                getLogger().log(lr);
            }
        }
        return retObj;
    }
}
