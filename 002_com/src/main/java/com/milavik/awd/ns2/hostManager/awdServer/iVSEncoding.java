/*
 * Declares encode and decode on byte arrays, each with and without an iEncoding argument, and all
 * four may throw awdError.
 */
package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.ns2.hostManager.iEncoding;
import com.milavik.awd.util.awdError;

public interface iVSEncoding {

    public byte[] encode ( byte[] input ) throws awdError ;
    public byte[] decode ( byte[] input ) throws awdError ;
    public byte[] encode ( byte[] input, iEncoding myUserEncoding ) throws awdError ;
    public byte[] decode ( byte[] input, iEncoding myUserEncoding ) throws awdError ;
    
}
