/*
 * Contract for parsers that turn an XML string or a named file into a wbDataset.
 */
package com.milavik.awd.xml;

import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.IOException;

public interface iSAX {
 public wbDataset parseString(String input)throws IOException,xmlException, awdError ;
 public wbDataset parseFile(String filename)throws IOException,xmlException, awdError;
}
