package com.milavik.awd.ns2.hostManager;

import com.milavik.awd.util.awdError;

/**
 * A Character set encoder that uses the Java String class capabilities.
 *
 * <table border="1">
 *   <tr>
 *     <td colspan="2" bgcolor="#CCCCCC"><b>CONFIG: (config.xml)</b></td>
 *   </tr>
 *   <tr>
 *     <td>encodingName</td>
 *     <td>
 *       Set this value to the appropriate name of the encoding table you wish
 *       to use for character set conversions.  Basically, this just sets the
 *       value data for the function <em>String.getBytes( String encodingName )</em>
 *       defined in the interface <em>java.lang.String</em>.
 *       <p>
 *       If this name is blank, then a call to <em>String.getBytes()</em> with no
 *       encoding specified will be called.
 *       <p>
 *       For most purposes where the text used is limited to the English character
 *       set, then no encoding should be needed.  However, if non-Latin characters
 *       are to be used, then an encoding is needed.  Some encoding values:
 *       <ul>
 *         <li>ISO8859_5                    Cyrillic</li>
 *         <li>MS1251 or Cp1251             Cyrillic Windows</li>
 *         <li>ISO8859_6                    Arabic</li>
 *         <li>Cp1256                       Arabic Windows</li>
 *       </ul>
 *     </td>
 *   </tr>
 * </table>
 */
public class JavaEncoding
  implements iEncoding
{
  /**
   * Messages.
   */
  public static final com.milavik.awd.util.awdMessageFormat BADENCODING =
    new com.milavik.awd.util.awdMessageFormat( "BADENCODING",
                                                  "The {0} encoding is not supported. {1}" );

  /**
   * The encoding name to use for conversion.
   */
  private String encodingName = null;




  /**
   * Convert a set of bytes to a String object.
   *
   * @param data The bytes to convert.
   * @return The resulting String object.
   */
  public String bytesToString( byte[] data )
  {
    try
    {
      // A null encodingName means none was configured, and the platform default charset is used
      // below.
      if ( encodingName != null )
      {
        // An unsupported name or any other failure here is not reported. The bytes are decoded
        // with the platform default instead.
        return new String( data, encodingName );
      }
    }
    catch ( java.io.UnsupportedEncodingException uee )
    {
      // Just use the default encoding.
      //
    }
    catch ( Exception e )
    {
      // Something went wrong during the conversion.  But,
      // there's not much we can do about it.  But, just
      // in case, trap it here so it doesn't affect anything
      // else.
    }

    // Also reached when no encoding is configured or the named encoding failed.
    return new String( data );
  }




  /**
   * Convert a String object to a set of bytes.
   * @param data The data to convert.
   * @return The resulting byte array.
   */
  public byte[] stringToBytes( String data )
  {
    try
    {
      if ( encodingName != null )
      {
        // Same fallback as bytesToString: any failure drops through to the platform default
        // charset.
        return data.getBytes( encodingName );
      }
    }
    catch ( java.io.UnsupportedEncodingException uee )
    {
      // Just use the default encoding.
      //
    }
    catch ( Exception e )
    {
      // Something went wrong during the conversion.  But,
      // there's not much we can do about it.  But, just
      // in case, trap it here so it doesn't affect anything
      // else.
    }

    return data.getBytes();
  }




  /**
   * Initialize the encoder.
   *
   * @param initData Initialization data as provided in the configuration file.
   * @throws awdError Can be an unsuppored encoding or some other resulting exception.
   */
  public void init( com.milavik.awd.util.whiteboard.wbDataset initData )
    throws awdError
  {
    // When no name is configured, encodingName stays null and every conversion uses the platform
    // default charset.
    encodingName = initData.get( "encodingName" );

    if ( encodingName != null )
    {
      try
      {
        // Encoding one sample string at init makes an unknown name fail at startup as BADENCODING.
        // The conversion methods would otherwise fall back silently.
        String tst = "This is a test.";
        tst.getBytes( encodingName );
      }
      catch ( java.io.UnsupportedEncodingException uee )
      {
        throw new awdError( BADENCODING,
                            encodingName,
                            uee.getMessage() );
      }
      catch ( Exception e )
      {
        // Any other failure is wrapped with this class name as its source.
        throw new awdError( e, "JavaEncoding" );
      }
    }
  }




  /**
   * Return the name of this encoding object.
   * <p>
   * This should simply return something that describes what it does like,
   * "Cyrillic to English Windows, basic translation".
   *
   * @return The name of this encoding object.
   */
  public String getName()
  {
    return "Java Encoder";
  }
}
