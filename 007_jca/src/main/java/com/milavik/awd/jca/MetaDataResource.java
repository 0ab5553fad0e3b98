package com.milavik.awd.jca;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**Abstracts the use of a <code>java.util.ResourceBundle</code> into
 * a class that can be extended to ease common operations.  Retrieval
 * methods are available to retrieve MetaData values from the <code>ResourceBundle</code>.
 */
class MetaDataResource extends Loggable
{
  /**
   * The file name is resolved as a bundle inside this package. For example, "Foo" loads the bundle
   * "com.milavik.awd.jca.Foo".
   */
  private final String BUNDLE_PACKAGE = "com.milavik.awd.jca.";
  
  /**String indicating that there is no <code>MetaDataResource</code>
   * associated with a particular bundle entry.*/
  public static final String RESPONSE_MISSING_BUNDLE = "<MISSING RESOURCE BUNDLE>";
  
  /**String indicating that there was no key-value pair for an queried key.*/
  public static final String RESPONSE_MISSING_ENTRY = "<ENTRY NOT IN RESOURCE BUNDLE>";
  
  /**The resource bundle used to communicate with the MetaData properties.*/
  private ResourceBundle resourceBundle = null;
  
  /**Generate a new <code>MetaDataResource</code> that will
   * attempt to retrieve the <code>MetaDataResource</code> file
   * with the name provided in the parameter.
   * @param fileName The name of the file to locate and load
   * via <code>ResourceBundle</code> methods.*/
  public MetaDataResource(String fileName)
  {
    try
    {
      // A null name or a bundle that fails to load leaves resourceBundle null, so isAvailable
      // reports false and nothing is thrown to the caller.
      if (fileName != null)
      {
        resourceBundle = ResourceBundle.getBundle(BUNDLE_PACKAGE + fileName);
      }
    }
    catch (Exception e)
    {
      // Logging here can trigger the one-time logging configuration in getLogger during
      // construction.
      if (isLoggable(LEVEL_CRITICAL_EXCEPTIONS_ONLY))
      {
        getLogger().log(new JCALogRecord(this, e));
      }
    }
  }
  
  /**Determines if the <code>MetaDataResource</code> was successfully initialized.
   * @return Returns <code>true</code> if the bundle was initialized <code>false</code>
   * otherwise.*/
  public boolean isAvailable()
  {
    return resourceBundle != null;
  }
  
  /**Safely gets the value from the resource bundle for the provided <code>key</code>.
   * @param key The key expected in the MetaDataResource file.
   * @return Returns a <code>String</code> representation of the value for the given key,
   * an empty <code>String</code> if the MetaDataResource file was missing, or the key
   * enclosed in '!' if the key was not found.*/
  public String getString(String key)
  {
    String response = EMPTY_STRING;
    try
    {
      if (resourceBundle != null)
      {
        response = resourceBundle.getString(key);
      }
    }
    catch (MissingResourceException e)
    {
      // A missing key returns the key wrapped in '!', for example "!port!", instead of throwing.
      response = '!' + key + '!';
    }
    
    return response;
  }
  
  /**Safely assigns a value from a <code>MetaDataResource</code> Object.
   * @param target The <code>MetaDataResource</code> that will be queried for the value, if null
   *      the return for this method will be the <code>RESPONSE_MISSING_BUNDLE</code> field.
   * @param key The key whose associated value is desired.
   * @return Returns the value associated with a particular MetaDataResource key or
   *    the non-null result of getString.*/
  public static String safeAssignBundleValue(MetaDataResource target, String key)
  {
    String response = EMPTY_STRING;
    
    // Ensure the bundle is present
    if (target != null && target.isAvailable())
    {
      response = target.getString(key);
      if (response == null) { response = RESPONSE_MISSING_ENTRY; }
    }
    else
    {
      // A null or unloaded target yields the marker string, not null, so callers always get a
      // non-null value.
      response = RESPONSE_MISSING_BUNDLE;
    }
    
    return response;
  }
  
  /**Safely assigns a value from a <code>MetaDataResource</code> Object.
   * @param target The <code>MetaDataResource</code> that will be queried for the value, if null
   *      the return for this method will be the <code>RESPONSE_MISSING_BUNDLE</code> field.
   * @param key The key whose associated value is desired.
   * @param ifNull This value will be returned if the result of a call to <code>safeAssignBundleValue(MetaDataResource, String)</code>
   *    is null, an empty <code>String</code> or not a number.
   * @return Returns the value associated with a particular MetaDataResource key parsed as an int, or
   *    <code>ifNull</code>.*/
  public static int safeAssignBundleValue(MetaDataResource target, String key, int ifNull)
  {
    int number = ifNull;
    String value = safeAssignBundleValue(target, key);
    // Marker strings such as RESPONSE_MISSING_BUNDLE or "!key!" are not numbers, so they fail to
    // parse and fall back to ifNull. For example, "42" returns 42 and "!port!" returns ifNull.
    if (value != null && value.length() > 0)
    {
      try
      {
        number = Integer.parseInt(value);
      }
      catch (NumberFormatException nfe)
      {
        // The parse failure is only printed; number keeps ifNull.
        nfe.printStackTrace();
      }
    }
    return number;
  }
  
}
