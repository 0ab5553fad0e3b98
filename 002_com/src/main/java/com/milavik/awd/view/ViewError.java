package com.milavik.awd.view;

import com.milavik.awd.util.awdError;

/**
 * @file ViewError.java
 * @brief Contains the class definition for exception processing for View errors
 */
public class ViewError extends awdError {
  /**
   * Constructor
   * @param code the AWD error code
   * @param msg the message
   */
  public ViewError( String code, String msg ) {
    // The code is prefixed only when the message does not already contain it, e.g. code "DTMERR"
    // and msg "bad key" give "DTMERR - bad key", but "DTMERR bad key" is kept as is.
    super( code, msg.indexOf( code ) < 0 ? code + " - " + msg : msg );
  }
}
