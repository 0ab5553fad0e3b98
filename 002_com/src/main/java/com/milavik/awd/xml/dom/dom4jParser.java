/*
 * Reads XML from a string or a file into a dom4j document and wraps the document's root element in
 * a wbDataset. Each public entry point opens an InputStream and passes it to parse, which sets up
 * a new SAXReader, reads the whole input and turns dom4j failures into xmlException. The file
 * variants close their stream afterwards.
 */
package com.milavik.awd.xml.dom;

import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.xml.iSAX;
import com.milavik.awd.xml.xmlException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class dom4jParser implements iSAX {

  public wbDataset parseString(String input)
      throws IOException, xmlException, awdError {
    InputStream is = new ByteArrayInputStream(input.getBytes());
    return parse(is);
  }

  public wbDataset parseFile(String filename)
      throws IOException, xmlException, awdError {
    InputStream is = new FileInputStream(filename);
    // The finally block closes the file whether parse returns or throws.
    try {
      return parse(is);
    } finally {
      is.close();
    }
  }

  public wbDataset parseFile(File file)
      throws IOException, xmlException, awdError {
    InputStream is = new FileInputStream(file);
    try {
      return parse(is);
    } finally {
      is.close();
    }
  }

  private wbDataset parse(InputStream is) throws IOException, xmlException {
    Document document;
    try {
      // A new reader is made for each call, so the settings below are never shared between parses.
      SAXReader reader = new SAXReader();
      disableExternalEntities(reader);
      // Whitespace-only text is dropped and neighbouring text nodes are joined, so the tree given
      // to wbDataset holds no indentation-only nodes.
      reader.setStripWhitespaceText(true);
      reader.setMergeAdjacentText(true);
      document = reader.read(is);
      wbDataset wbd = new wbDataset(document.getRootElement());
      return wbd;
    } catch (DocumentException e) {
      throw new xmlException(e);
    }

  }

  // Keeps the parser from resolving external entities; parsers that do not
  // support these features are left as they are.
  private static void disableExternalEntities(SAXReader reader) {
    // If the first feature call throws, the second one is never attempted.
    try {
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (SAXException e) {
      // feature not supported by the underlying parser
    }
  }

}
