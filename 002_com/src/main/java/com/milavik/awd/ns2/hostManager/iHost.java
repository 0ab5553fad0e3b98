package com.milavik.awd.ns2.hostManager;

import com.milavik.awd.util.awdError;

/**
 * Interface for all hosts.
 * <p>
 * Implemented by host classes to create related connection class objects.
 *
 * <table border="1">
 *   <tr>
 *     <td colspan="2" bgcolor="#CCCCCC"><b>CONFIG: (config.xml)</b></td>
 *   </tr>
 *   <tr>
 *     <td>name</td>
 *     <td>
 *         This is the name used by AWD to identify this host, higher order
 *         objects and requests.  This name is not used to establish any direct
 *         communications.  Certainly one might choose to use this name as
 *         either just DNS name.  But, this name is used to reference back to
 *         this host for related values requested by AWD.
 *       </td>
 *   </tr>
 * </table>
 *
 * @see com.milavik.awd.util.iLoadable
 * @see iHostManager
 */

public interface iHost
  extends com.milavik.awd.util.iLoadable
{
  /**
   * Create a new connection for the specified user.
   *
   * @param userID The name of the user to create the connection for.
   * @return an iConnection object.
   * @throws CommInitException if an error occurs during the creation.
   */
  public iConnection newConnection( String userID )
    throws CommInitException;




  /**
   * Create an anonymous connection for the host.
   * <p>
   * Anonymous connections are not needed to be persistent and do not use a userID.
   * <p>
   * This is usually used for a proxies connection that use a anynomous logon.
   * @return an iConnection object.
   * @throws awdError can be any number of errors.
   */
  public iConnection getAnonymousConnection()
    throws awdError;




  /**
   * Retrieve the applications default user ID.
   * <p>
   * Normally found at &lt;defaultPerson&gt;&lt;\defaultPerson&gt; on the &lt;application&gt;
   * tag, for example:
   * <pre>
   *        ..
   *        ..
   *   &lt;application&gt;
   *       &lt;defaultPerson&gt;admin&gt;&lt;/defaultPerson&gt;
   *       ...
   *
   * </pre>
   *
   * @return The default user ID.
   */
  public String defaultUser();




  /**
   * Retrieve a encoder object currently in use with this host.
   *
   * @return An iEncoding object, or null if no encoding objects are being used.
   */
  public iEncoding getEncoder();




  /**
   * Retrieve the alias for the specified value.
   *
   * @param alias The alias to retrieve.
   * @return The alias value.
   */
  public String getAlias( String alias );




  /**
   * Retrieve a summary of the XML data type dictionary.
   *
   * @return the data dictionary summary.
   */
  public String getDataDictionarySummary();




  /**
   * Retrieive the number of requests handled by the host.
   *
   * @return The number of requests handled by the host.
   */
  public int numberRequests();




  /**
   * Retrieve the number of bytes sent to the host.
   *
   * @return the number of bytes sent.
   */
  public long bytesSent();




  /**
   * Retrieve the number of bytes received from the host.
   *
   * @return the number of bytes received.
   */
  public long bytesReceived();




  /**
   * Log a completed request to the host.
   *
   * @param bytesOut The number of bytes sent to the host.
   * @param bytesIn The number of bytes received from the host.
   */
  public void requestComplete( int bytesOut,
                               int bytesIn );
}
