package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.util.log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class builds a view request for send to the host
 *
 */
public class vsRequest extends vsBase{

    private ByteArrayOutputStream os = new ByteArrayOutputStream();

    /**
     * Dumps the internal view request to the debug stream
     *
     */
    public void showViewDebug(){
        log.debug( new StringBuffer( "Output for view request, View name : " ).append( getViewName() ).append( ":" ).toString() );
        super.showViewDebug( os.toByteArray() );
    }

    public byte[] getRequest(){
        return os.toByteArray();
    }

    public int length(){
        return os.size();
    }

    /**
     * Adds a string to the view message being built, padding it out to specified length if necessary
     *
     * @param str The string to be added
     * @param length
     */
    public void add(String str, int length){
        // Strings shorter than length are padded with spaces. Longer ones are written whole, not
        // cut.
        if (str.length() < length){
            StringBuffer newStr = new StringBuffer(str);
            newStr.ensureCapacity(length);
            for (int i = str.length(); i < length; i++){
                newStr.append(" ");
            }
            str = newStr.toString();
        }
        try {
            // getBytes uses the platform default charset, so the byte count can differ from length
            // for non-ASCII text.
            os.write(str.getBytes());
        } catch (IOException e) {
            log.log(e, "vsRequest::add");
        }
    }

    public void add(byte[] byteArray, int length) {

        try {
            // Arrays longer than length are written whole.
            os.write(byteArray);

            // if byte array is less than length, will PAD out to length
            if (byteArray.length < length) {
                StringBuffer b = new StringBuffer(length - byteArray.length);
                for (int k = 0; k < (length - byteArray.length); k++) {
                    b.append(" ");
                }
                os.write(b.toString().getBytes());
            }
        } catch( IOException e ) {
            log.log(e, "vsRequest::add");
        }
    }

    public void flush(){
        os.reset();
    }

    public String toString(){
        return os.toString();
    }

    protected String getViewName(){
        // The view name is bytes 4 to 11 of the built request. A request shorter than 12 bytes
        // throws.
        return  new String( getRequest(), 4, 8);
    }
}
