package com.milavik.awd.ThinClient;

import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.ecomm.ECommError;

///////////////////////////////////////////////////////////////////////////////
// Class tcError
//		Class to handle fieldError exceptions that can be thrown within the 
//		processing routines
///////////////////////////////////////////////////////////////////////////////
public class tcError extends ECommError 
{
  /**
   * This re-exports the shared internal-error format so callers can use tcError.INTERR without a
   * second import.
   */
  public static final awdMessageFormat INTERR	= awdError.INTERR;

  ////////////////////////////////////////////////////////////////////////////
  // tcError 
  //     This is the constructor for the tcError class.  It is required
  //     for all browser servers to process errors back to the browser.
  //
  //  severity   The severity level of the error message.
  //  fieldError Boolean to determine if this message is related to a field on 
  //             the HTML page.
  //  fmt        The message format to be used if this message is shown on the
  //             screen.
  //  args       Arguments for the message
  ////////////////////////////////////////////////////////////////////////////
  public tcError ( int severity, boolean fieldError, awdMessageFormat fmt, Object[] args )
  {
    // clearWebError runs right after super and before the field flag and the texts are set, so it
    // cannot wipe them.
    super( severity, fmt.getCode() );
    clearWebError();      // establish initial values
    if ( fieldError )
      setFieldError();    // set field error if necessary
    // Set default message, may be overridden depending on class context
    userText = fmt.message( args );
    // userText and errorText start out equal; code that catches this error may overwrite userText
    // with a context-specific message.
    errorText = userText;
    // Condition repeats the format code that was already passed to super, so it matches the code
    // carried by the base error.
    condition = fmt.getCode();
  }
  
  ////////////////////////////////////////////////////////////////////////////
  // tcError 
  //     This is the constructor for the tcError class.  It is required
  //     for all browser servers to process errors back to the browser.
  //
  //  severity   The severity level of the error message.
  //  fieldError Boolean to determine if this message is related to a field on 
  //             the HTML page.
  //  fmt        The message format to be used if this message is shown on the
  //             screen.
  ////////////////////////////////////////////////////////////////////////////
  public tcError ( int severity, boolean fieldError, awdMessageFormat fmt )
  {
    // An empty argument array means the format's message is produced with nothing substituted.
    this( severity, fieldError, fmt, new Object[] { } );
  }
  
  ////////////////////////////////////////////////////////////////////////////
  // tcError 
  //     This is the constructor for the tcError class.  It is required
  //     for all browser servers to process errors back to the browser.
  //
  //  severity   The severity level of the error message.
  //  fieldError Boolean to determine if this message is related to a field on 
  //             the HTML page.
  //  fmt        The message format to be used if this message is shown on the
  //             screen.
  //  arg0       The argument to use in the message when substituting arguments.
  ////////////////////////////////////////////////////////////////////////////
  public tcError ( int severity, boolean fieldError, awdMessageFormat fmt, Object arg0 )
  {
    // These overloads only wrap their arguments in an array, in the order given, for the main
    // constructor.
    this( severity, fieldError, fmt, new Object[] { arg0 } );
  }
  
  ////////////////////////////////////////////////////////////////////////////
  // tcError 
  //     This is the constructor for the tcError class.  It is required
  //     for all browser servers to process errors back to the browser.
  //
  //  severity   The severity level of the error message.
  //  fieldError Boolean to determine if this message is related to a field on 
  //             the HTML page.
  //  fmt        The message format to be used if this message is shown on the
  //             screen.
  //  arg0       The first argument to use in the message when substituting 
  //             arguments.
  //  arg1       The second argument to use in the message when substituting 
  //             arguments.
  ////////////////////////////////////////////////////////////////////////////
  public tcError ( int severity, boolean fieldError, awdMessageFormat fmt, Object arg0, Object arg1 )
  {
    this( severity, fieldError, fmt, new Object[] { arg0, arg1 } );
  }
  
  ////////////////////////////////////////////////////////////////////////////
  // tcError 
  //     This is the constructor for the tcError class.  It is required
  //     for all browser servers to process errors back to the browser.
  //
  //  severity   The severity level of the error message.
  //  fieldError Boolean to determine if this message is related to a field on 
  //             the HTML page.
  //  fmt        The message format to be used if this message is shown on the
  //             screen.
  //  arg0       The first argument to use in the message when substituting 
  //             arguments.
  //  arg1       The second argument to use in the message when substituting 
  //             arguments.
  //  arg2       The third argument to use in the message when substituting
  //             arguments.
  ////////////////////////////////////////////////////////////////////////////
  public tcError ( int severity, boolean fieldError, awdMessageFormat fmt, Object arg0, Object arg1, Object arg2 )
  {
    this( severity, fieldError, fmt, new Object[] { arg0, arg1, arg2 } );
  }
  
  ////////////////////////////////////////////////////////////////////////////
  // tcError 
  //     This is the constructor for the tcError class.  It is required
  //     for all browser servers to process errors back to the browser.
  //
	// err  The error to copy information from to create this on.
  ////////////////////////////////////////////////////////////////////////////
  public tcError( awdError err )
  {
		// Severity is fixed at 1 here because awdError carries no severity of its own.
		super( 1, err.getCode() );
    clearWebError();      // establish initial values
    // Set default message, may be overridden depending on class context
    userText = err.getMessage();
    errorText = userText;
    condition = err.getCode();
  }
  
	////////////////////////////////////////////////////////////////////////////
  // tcError 
  //     This is the constructor for the tcError class.  It is required
  //     for all browser servers to process errors back to the browser.
  //
	// condition	The condition of the error message to be returned.
	// userText		The text to be returned to the user.
  ////////////////////////////////////////////////////////////////////////////
  protected tcError( String condition, String userText )
  {
		// Used for NetServer messages, where only a code and the text are known; severity is
		// always 1.
		super( 1, condition );
    clearWebError();      // establish initial values
    // Set default message, may be overridden depending on class context
    this.userText = userText;
    errorText = this.userText;
    this.condition = condition;
  }
	
  ////////////////////////////////////////////////////////////////////////////
  // internalError 
  //     This returns an INTERR message to the user
  //
  //  severity   The severity level of the error message.
  //  arg        The argument to use in the message when substituting arguments.
  ////////////////////////////////////////////////////////////////////////////
  public static tcError internalError( int severity, int arg )
  {
    // The int is boxed because message arguments are Objects. The field-error flag is always false
    // here.
    return new tcError( severity, false, INTERR, new Integer( arg ) );
  }
}
