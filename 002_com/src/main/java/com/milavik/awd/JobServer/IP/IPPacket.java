package com.milavik.awd.JobServer.IP;

import com.milavik.awd.JobServer.requestType;
import com.milavik.awd.ns2.hostManager.iEncoding;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
* This class is used to represent a client to NetServer/AWD
* application interaction where IP protocol is used. It contains
* methods to send and receive data.
*/
public class IPPacket {

   private int reqType;          // type of request
   private int xmlLength = 0;      // length of request info
   private int dataLength = 0;     // length of request data
   /**
    * A limit of zero or less turns the XML length check off. The no-argument constructor leaves it
    * at -1.
    */
   private long maxXMLBytes = -1;   // maximum length of XML allowed on input
   private byte[] data;          // request data
   private byte[] xmlBytes;      // request XML
   private String textImage = null; // text image if data is a print image
   private iEncoding encoder = null; // encoder/decoder to use

   /** xmlOnly flag changes the status line sent with the xml */
   private boolean xmlOnly = false;

   // Messages:
   protected static final awdMessageFormat INVLDREQ = new awdMessageFormat(
         "INVLDREQ", "Received an invalid request type ({0}) from {1}, can " +
         "not continue.");

   protected static final awdMessageFormat XMLTOLNG = new awdMessageFormat(
         "XMLTOLNG", "XML length ({0}) exceeds the maximum length allowed " +
         "({1}).");


   public IPPacket() {
      maxXMLBytes = -1;
   }
   
   /**
    * The limit is given in kilobytes, so 64 allows up to 65536 XML bytes. Zero or a negative value
    * means no limit.
    */
   public IPPacket( long maxXMLKBytes ) {
      maxXMLBytes = maxXMLKBytes * 1024;
   }

   /** returns the request type */
   public int getRequestType() {
      return reqType;
   }

   /** returns the length of the request xml */
   public int getXMLLength() {
      return xmlLength;
   }

   /** returns the length of the request data */
   public int getDataLength() {
      return dataLength;
   }

   /** returns the request XML as a String */
   public String getXML() {
      String ret;

      // Without an encoder the bytes are decoded with the platform default charset.
      if (encoder == null) {
         ret = new String(xmlBytes);
      } else {
         ret = encoder.bytesToString(xmlBytes);
      }
      return ret;
   }

   /**
   * returns the request XML in raw form, not decoded as
   * ASCII + strings
   */
   public byte[] getXMLbytes() {
      return xmlBytes;
   }

   /** returns the request data */
   public byte[] getdata() {
      return data;
   }

   /** returns the request data as a String */
   public String getText() {
      // Only set by receive for a GetTextImage request, and decoded with the platform default
      // charset, not the encoder. It is null otherwise.
      return textImage;
   }

   /** sets the request data encoder or decoder to use for receive */
   public void setEncoding(iEncoding encoder) {
      this.encoder = encoder;
   }

  /** returns the encoder in use */
   public iEncoding getEncoding() {
      return encoder;
   }

   /** returns the xmlOnly flag */
   public boolean isXMLOnly() {
      return xmlOnly;
   }

   /**
   * receive reads request information from the specified socket
   */
   public void receive(Socket socket)
                            throws java.io.IOException,
                                   java.io.EOFException,
                                   awdError {
      // Not closed here, since closing it would close the socket that later requests and the
      // response still use.
      DataInputStream in = new DataInputStream(socket.getInputStream());

      try {
         // The header is three big-endian ints (type, XML length, data length), unless the first
         // int is not a valid type.
         reqType = in.readInt();
         if ( requestType.isValid(reqType) ) {
            xmlLength = in.readInt();
            dataLength = in.readInt();
         } else {
            // A first word beyond the valid request types is taken as the
            // XML length of an XML-only packet
            if(reqType <= requestType.maxValidRequestType()) {
               String host = socket.getInetAddress().getHostAddress();
               throw new awdError(INVLDREQ, new Integer(reqType), host);
            }
            xmlLength = reqType;
            reqType = requestType.RunJob;
            xmlOnly = true;
         }
         
         // Checked before reading, so an oversized length is refused without consuming its XML.
         if ( maxXMLBytes > 0 && xmlLength > maxXMLBytes ) {
            throw new awdError( XMLTOLNG, new Integer(xmlLength), new Long(maxXMLBytes) );
         }
         
         xmlBytes = readBytes(in, xmlLength);
         // Negative lengths and a stream that ends early surface as IOException, not awdError, and
         // are not caught here.
         data = readBytes(in, dataLength);

         if (reqType == requestType.GetTextImage) {
            textImage = new String(data);
         }
      } catch (awdError awde) {
         // The error XML replaces the request XML, so getXMLbytes hands the error to the caller.
         String s = awde.xml();

         if (encoder == null) {
            xmlBytes = s.getBytes();
         } else {
            xmlBytes = encoder.stringToBytes(s);
         }

         // Throw away the rest of the input for this request
         int available = in.available();
         in.skip(available);

         // Now re-throw the exception
         throw awde;
      }
   }

   /**
   * reads the given number of bytes, growing the buffer as the bytes
   * arrive rather than allocating the announced length up front
   */
   private static byte[] readBytes(DataInputStream in, int length)
                            throws IOException {
      if (length < 0) {
         throw new IOException("Invalid length: " + length);
      }
      // Memory grows with the bytes actually received, so a large announced length cannot force
      // one big allocation. Length 20000 reads in pieces of at most 8192, 8192 and 3616 bytes.
      // Length 0 returns an empty array without reading.
      int chunkSize = Math.min(length, 8192);
      ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
      byte[] chunk = new byte[chunkSize];
      int remaining = length;
      while (remaining > 0) {
         int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
         if (n < 0) {
            throw new EOFException();
         }
         buf.write(chunk, 0, n);
         remaining -= n;
      }
      return buf.toByteArray();
   }

   /**
   * sends response information over the specified socket using the
   * specified request type and the specified data. <br>If xmlOnly is
   * true, just the xml is sent - the status line is not used
   */
   public void send(int type,
                    Socket socket,
                    byte[] xml,
                    byte[] data,
                    boolean xmlOnly)
                    throws java.io.IOException {
      ByteArrayOutputStream outBuf = null;
      DataOutputStream outTmp = null;

      // An xml-only frame is a 4-byte XML length followed by the XML. data is not sent, but it
      // must still be non-null since its length sizes the buffer.
      if (xmlOnly) {
         outBuf = new ByteArrayOutputStream(xml.length + data.length + 12);
         outTmp = new DataOutputStream(outBuf);
         outTmp.writeInt(xml.length);
         outTmp.write(xml, 0, xml.length);
      } else {
         // A full frame is type, XML length and data length as 4-byte ints, then the XML, then the
         // data. 12 is the three header ints, so 100 XML bytes and no data give 112 bytes.
         outBuf = new ByteArrayOutputStream(xml.length + data.length + 12);
         outTmp = new DataOutputStream(outBuf);
         outTmp.writeInt(type);
         outTmp.writeInt(xml.length);
         outTmp.writeInt(data.length);
         outTmp.write(xml, 0, xml.length);
         outTmp.write(data, 0, data.length);
      }

      // The frame is assembled in memory and goes out in one write.
      OutputStream out = socket.getOutputStream();
      out.write(outBuf.toByteArray());
      out.flush();
      out = null;
   }

   /**
   * sends response information over the specified socket using the
   * specified request type and the specified data
   */
   public void send(int type,
                    Socket socket,
                    byte[] xml,
                    byte[] data)
                    throws java.io.IOException {
      send( type, socket, xml, data, false );
   }

   /**
   * sends response information over the specified socket using the
   * specified request type and the specified data. <br>If xmlOnly is
   * true, just the xml is sent - the status line is not used
   */
   public void send(int type,
                    Socket socket,
                    String xml,
                    byte[] data,
                    boolean xmlOnly)
                    throws java.io.IOException {
      if (encoder == null) {
         send(type, socket, xml.getBytes(), data, xmlOnly);
      } else {
         send(type, socket, encoder.stringToBytes(xml), data, xmlOnly);
      }
   }

   /**
   * sends response information over the specified socket using the
   * specified request type and the specified data
   */
   public void send(int type,
                    Socket socket,
                    String xml,
                    byte[] data)
                    throws java.io.IOException {
      send( type, socket, xml, data, false );
   }

   /**
   * sends response information over the specified socket - no data
   * is included
   */
   public void send(Socket socket, String xml)
                    throws java.io.IOException {
      send(socket, xml, false);
   }

   /**
   * sends response information over the specified socket - no data
   * is included. <br>If xmlOnly is true, the status line is not used
   */
   public void send(Socket socket, String xml, boolean xmlOnly)
                    throws java.io.IOException {
      // Empty data makes the header carry a data length of 0.
      byte[] data = new byte[0];
      send(requestType.RunJob, socket, xml, data, xmlOnly);
   }

   /** toString returns the packet contents in human-readable format */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("Request Type: ").append(new Integer(reqType));
      buf.append("\tXML length: ").append(new Integer(xmlLength));
      buf.append("\tData length: ").append(new Integer(dataLength));
      buf.append("\tXML only: ").append(new Boolean(xmlOnly));
      // Decoded with the default charset, ignoring the encoder.
      buf.append("\nXML: ").append(new String(xmlBytes));
      return buf.toString();
   }

}
