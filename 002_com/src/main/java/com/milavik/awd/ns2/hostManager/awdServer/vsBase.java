/*
 * Gives its subclasses two byte helpers: one copies a slice out of an array, and the other logs a
 * hex and character dump.
 */
package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.log;

abstract class vsBase{

    protected byte[] getByteArray( int offset, int length, byte byteArray[] )
                throws ArrayIndexOutOfBoundsException {

        // The end of the slice is checked against the array length before copying, so an offset
        // and length running past the end fail here with this message.
        if ( byteArray.length < offset + length ){
            throw new ArrayIndexOutOfBoundsException( "vsBase::getByteArray, invalid index" );
        }
        byte[] newArray = new byte[length];

        for ( int i = 0; i < length; i++ ){
            newArray[ i ] = byteArray[ offset + i ];
        }
        return newArray;
    }

    /**
     * Logs one row per 16 bytes, all in a single debug call. Each row shows the bytes as two
     * uppercase hex digits and a space each, then the same bytes between angle brackets, with
     * values below 31 or above 126 shown as dots. In the first row the bracketed part starts on a
     * new line.
     */
    protected void showViewDebug( byte[] byteArray ){
        StringBuffer sbHex = new StringBuffer( 48 );
        StringBuffer sbAscii = new StringBuffer( 20 );
        StringBuffer outBuffer = new StringBuffer();
        int z;
        Byte b;
        int i;
        char c;
        int count = 0;
        int length = byteArray.length;

        sbAscii.append( "\n  <" );

        for ( z = 0; z < length; z++ ){
            b = new Byte( byteArray[ z ] );
            i = b.intValue();
            // Java bytes are signed, so adding 256 maps -128..-1 to 128..255. For example, byte -1
            // becomes 255 and prints as FF.
            if ( i < 0 ){
                i += 256;
            }
            sbHex.append( StringHelpers.zeroPad(
                        Integer.toHexString( i ).toUpperCase(),2 ) );
            sbHex.append( " " );
            if ( ( i < 31 ) || ( i > 126 ) ){
               c = '.';
            }
            else {
                c = (char) i;
            }
            sbAscii.append( c );
            count++;
            // After 16 bytes the row is appended and both buffers are cleared. The character part
            // restarts with two spaces and "<", without the newline the first row had.
            if ( count == 16 ){
                sbAscii.append( ">" );
                outBuffer.append( sbHex.toString()
                                + "  " + sbAscii.toString() + "\n" );
                sbHex.delete( 0, sbHex.length() );
                sbAscii.delete( 0, sbAscii.length() );
                sbAscii.append( "  <" );
                count = 0;
            }
        }
        // The bytes left after the last full row are closed with ">" and appended as the final
        // row.
        sbAscii.append( ">" );
        outBuffer.append( sbHex.toString() + "  " + sbAscii.toString() );
        log.debug( outBuffer.toString() );
     }
}
