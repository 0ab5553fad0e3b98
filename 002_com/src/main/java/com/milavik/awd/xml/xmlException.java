/*
 * Turns exceptions from W3C DOM, SAX, JAXP parser setup and dom4j into awdError instances, each
 * with its own keyed message format. Each constructor picks the format for its source type and
 * passes the values that format's placeholders expect. DOMErrorString supplies the symbolic name
 * of a DOM error code.
 */
package com.milavik.awd.xml;

import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;

import javax.xml.parsers.ParserConfigurationException;

import org.dom4j.DocumentException;
import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class xmlException extends awdError {
  public static final awdMessageFormat XMLEXP=   new awdMessageFormat("XMLEXP", "An DOM exception {0}:{1} occurred.");
  /**
   * The arguments are the message, then the line and the column; SAX reports -1 for either when
   * the position is unknown.
   */
  public static final awdMessageFormat SAXPEXP=  new awdMessageFormat("SAXPEXP","SAX Parsing Exception {0}, Row {1}, Column {2}.");
  public static final awdMessageFormat SAXEXP=   new awdMessageFormat("SAXEXP","SAX Exception {0}.");
  public static final awdMessageFormat PARCFGEXP=new awdMessageFormat("PARCFGEXP","Parser Configuratoin Exception {0}.");
  public static final awdMessageFormat DOM4JEXP= new awdMessageFormat("DOM4JEXP", "dom4j parsing exception {0}.");

  public xmlException(DOMException de) {
    // Both the numeric code and its name fill the message, so code 8 gives 8:NOT_FOUND_ERR.
    super(XMLEXP, new Object[] { new Short(de.code), DOMErrorString(de)});
  }


  /**
   * A SAXParseException is also a SAXException, so this constructor is chosen only when the
   * argument's static type is SAXParseException; otherwise the row and column are not recorded.
   */
  public xmlException(SAXParseException spe){
    super(SAXPEXP, new Object[]{spe.getMessage(),
        new Integer(spe.getLineNumber()),
        new Integer(spe.getColumnNumber())
    });
  }

  public xmlException(SAXException se){
    super(SAXEXP, se.getMessage());
  }

  public xmlException(ParserConfigurationException pce){
    super(PARCFGEXP,pce.getMessage());
  }

  public xmlException(DocumentException de){
    super(DOM4JEXP,de.getMessage());
  }


  public static String DOMErrorString(DOMException de){
    switch (de.code) {
    case DOMException.INDEX_SIZE_ERR: 
      return "INDEX_SIZE_ERR";
    case DOMException.DOMSTRING_SIZE_ERR: 
      return "DOMSTRING_SIZE_ERR";
    case DOMException.HIERARCHY_REQUEST_ERR: 
      return "HIERARCHY_REQUEST_ERR";
    case DOMException.WRONG_DOCUMENT_ERR: 
      return "WRONG_DOCUMENT_ERR";
    case DOMException.INVALID_CHARACTER_ERR: 
      return "INVALID_CHARACTER_ERR";
    case DOMException.NO_DATA_ALLOWED_ERR: 
      return "NO_DATA_ALLOWED_ERR";   
    case DOMException.NO_MODIFICATION_ALLOWED_ERR:
      return "NO_MODIFICATION_ALLOWED_ERR";	 	                     
    case DOMException.NOT_FOUND_ERR:
      return "NOT_FOUND_ERR";
    case DOMException.NOT_SUPPORTED_ERR:
      return "NOT_SUPPORTED_ERR"; 
    case DOMException.INUSE_ATTRIBUTE_ERR:
      return "INUSE_ATTRIBUTE_ERR";
    // Codes not listed above, such as 12, produce "Unknown DOM Error 12".
    default: 
      return 
	new StringBuffer("Unknown DOM Error ").append(de.code).toString();
    }      
  }
}
