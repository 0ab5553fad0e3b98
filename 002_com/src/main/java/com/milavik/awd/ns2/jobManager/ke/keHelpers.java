/*
 * Shared constants for the ke job code (return codes, whiteboard name, attribute tags) plus one
 * lookup that finds the dataset flagged as the ke object under an AWD node.
 */
package com.milavik.awd.ns2.jobManager.ke;

import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;

public class keHelpers
{
  // ******************************************************************************************************************
  // Return codes
  public static final int KE_GOOD_RETURN_CODE = 0x0000;
  /**
   * Zero means success and 2 stands for any failure, so callers compare against these rather than
   * testing for nonzero.
   */
  public static final int KE_OTHER_RETURN_CODE = 0x0002;

  // ******************************************************************************************************************
  // Whiteboards
  public static final String keWhiteboardName = "keWhiteboard";

  // *******************************************************************************************************************
  // Tags for common attributes
  public static final String tagKEJobName = "KEJobName";
  public static final String tagKEStartTask = "KEStartTask";
  public static final String tagForceReload = "forceReload";

  // *******************************************************************************************************************
  // Attribute marking the ke object
  public static final String keObjectAtt = "keObject";

  // *****************************************************************************
  // Retrieve the ke Object
  @SuppressWarnings("unchecked")
  public static wbDataset getKEObject(wbDataset awdNode)
  {
    // Matches children whose keObject attribute equals "Y".
    ArrayList list = awdNode.childrenByAttribute(keObjectAtt, "Y", null, true);
    if (list.size() == 0)
    {
      // Null when nothing is flagged, so callers must check before use.
      return null;
    }
    // If several children carry the flag, only the first in list order is returned.
    return (wbDataset) list.get(0);
  }

}
