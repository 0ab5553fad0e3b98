/*
 * Contract for W3C DOM support: creating empty documents and parsing strings or named files into
 * them.
 */
package com.milavik.awd.xml;

import java.io.IOException;

import org.w3c.dom.Document;

public interface iXML {
  public Document createDocument();
  public org.w3c.dom.Document parseString(String input) throws IOException,xmlException;
  public org.w3c.dom.Document parseFile(String filename) throws IOException,xmlException;
}
