package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;
import com.milavik.awd.view.ViewError;

/**
 * ViewICBL0011 is used to activate a particular collection.
 */
public class ViewICBL0011 extends View
{
  /**
   * get view name
   */
  public String getViewName()
  {
    return "ICBL0011";
  }

  /**
   * get request fixed fields
   */
  public dataField[] getRequestFixedFields()
  {
    return requestFixed;
  }

  /**
   * get response fixed fields
   */
  public dataField[] getResponseFixedFields()
  {
    return responseFixed;
  }

  /**
   * get the request variable fields
   */
  public dataField[] getRequestVariableFields()
  {
    return requestVariable;
  }

  /**
   * get the request variable group nodes
   */
  public String getRequestVariableGroupNodeName()
  {
    return "items";
  }

  /**
   * get the maximum request records
   */
  public int getMaxRequestRecords()
  {
    // Up to 300 document IDs are sent in one request.
    return 300;
  }

  /**
   * List of request fixed fields
   */
  private static final dataField requestFixed[] = new dataField[]
  {
  stdFields.DocCount
  };

  /**
   * List of the request variable fields
   */
  private static final dataField requestVariable[] = new dataField[]
  {
  stdFields.DocID
  };

  /**
   * List of the response fixed fields
   */
  private static final dataField responseFixed[] = new dataField[]
  {
    stdFields.ReturnCode,
    stdFields.ReturnMsg,
    stdFields.ImageReasonCode
  };
  /**
   * <CODE>preBuild</CODE> is used to set DocCount if it is not specified
   */
  public void preBuild( wbDataset iData, TraceFlag traceFlag)
  {
    // The count is read by the field's own name, so it matches the node that the set call below
    // writes.
    String docCount = iData.getChildText( stdFields.DocCount.getName());
    // A blank or missing count defaults to 1, which covers the common single-document activation.
    if( StringHelpers.isBlank( docCount))
    {
      stdFields.DocCount.set( iData, String.valueOf( 1));
    }
  }

  /**
   * Verify if the view generated an error.
   * May throw either a ViewError or an awdError.
   */
  protected int parseError( String iData) throws awdError
  {
      try
      {
        // The return code is parsed at offset 27 and the message at offset 34.
        String rtncd = stdFields.ReturnCode.parse( iData, 27).trim();
        // checkError decides which codes count as failures. Any other code continues at offset 27.
        if( checkError( rtncd))
        {
          String reason = stdFields.ReturnMsg.parse( iData, 34).trim();
          throw new ViewError( rtncd, reason);
        }
        return 27;
      }
      catch( ViewError ve )
      {
        // Rethrown as is, so the catch below does not wrap a view error as an internal error.
        throw ve;
      }
      catch( Exception se )
      {
        // Any other parsing failure, such as a response too short for these offsets, is logged and
        // reported as internal error 105.
        log.log( se, "View::parseError ("+getViewName()+")");
        throw awdError.internalError( 105);
      }
  }

}
