package com.milavik.awd.jca;

import java.io.StringReader;
import java.io.StringWriter;

import javax.resource.ResourceException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * An XML implementation of a managed connection. 
 * Provides XML - related functionality (sending XML. converting from W3C to DOM4J, etc).
 * The actual transport is left to this class's implementors.
 * 
 */
public abstract class AWDManagedConnection_XML extends AWDManagedConnection_Base {

	/**
	 * Instantiates a new AWD managed connection_ XML.
	 * 
	 * @param managedConnectionFactory the managed connection factory
	 */
	public AWDManagedConnection_XML( AWDManagedConnectionFactory_Base managedConnectionFactory  )
	{
		super(managedConnectionFactory);
	}

	/**
	 * Send a request & get a response. Implemented by subclasses.
	 * 
	 * @param request the req
	 * 
	 * @return the string
	 * @throws ResourceException the resource exception
	 * @throws Exception the exception
	 */
	abstract protected String sendRequest( String request ) throws ResourceException, Exception;

	/**
	 * Send & Receive. Encrypts the request and decrypts the response.
	 * 
	 * @param req the req
	 * @return the string
	 * @throws ResourceException the resource exception
	 * @throws Exception the exception
	 */
		protected String send( String req ) throws ResourceException, Exception
		{
			// At data level this method logs only the plaintext request and the decrypted
			// response. The encrypted text is not logged here.
			if( isLoggable(LEVEL_MILEMARKERS_WITHDATA) )
			{
				getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",req));
			}
			else if( isLoggable(LEVEL_MILEMARKERS_NODATA) )
			{
				getLogger().log(new Loggable.JCALogRecord(this,"ENTERING"));
			}
			
			// mode 1 encrypts the outgoing request, mode 0 decrypts the incoming response
			String encryptedRequest = processCrypt( req, (byte) 1 );
			// sendRequest sees only the encrypted text, and its reply goes straight to decryption,
			// so a subclass returns the host reply as received.
			String response = sendRequest( encryptedRequest );
			response = processCrypt( response, (byte) 0 );
			if( isLoggable(LEVEL_MILEMARKERS_WITHDATA) )
			{
				getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Object[]{req}, response));
			}
			else if( isLoggable(LEVEL_MILEMARKERS_NODATA) )
			{
				getLogger().log(new Loggable.JCALogRecord(this,"EXITING"));
			}
			return response;					
		}

	/**
	 * Sends the XML from the request interaction, gets response, and 
	 * sets the response interaction.
	 * 
	 * @param input the input
	 * @return the aWD mapped record
	 * @throws ResourceException the resource exception
	 * @throws Exception the exception
	 */
	protected AWDMappedRecord send(AWDMappedRecord input)
		throws ResourceException, Exception {
			
				if( isLoggable(LEVEL_MILEMARKERS_WITHDATA) )
				{
					getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",new Object[]{input}));
				}
				else if( isLoggable(LEVEL_MILEMARKERS_NODATA) )
				{
					getLogger().log(new Loggable.JCALogRecord(this,"ENTERING"));
				}
				// Stays null when the input type is unsupported or no response came back, so
				// callers must handle a null record.
				AWDMappedRecord output = null;

			//Get the xml document from the input mapped record
			Object doc = input.get("request");

			// doc is typed Object, so this binds to the private dispatcher send(Object), not
			// send(String). A null "request" value falls into its unsupported branch, because
			// instanceof is false for null.
			Object response = send( doc );
			
			// only build an output record when a response came back
			if( response != null )
			{
				output = new AWDMappedRecord();	
				// The reply has the type of the request: a String gives a String, and a DOM4J or
				// W3C Document gives the same kind of Document.
				output.put( "response", response );
			}

			if( isLoggable(LEVEL_MILEMARKERS_WITHDATA) )
			{
				getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Object[]{input, output},output));
			}
			else if( isLoggable(LEVEL_MILEMARKERS_NODATA) )
			{
				getLogger().log(new Loggable.JCALogRecord(this,"EXITING"));
			}
			return output;
	}

	/**
	 * Converts the object to a string, and sends it to the host.
	 * 
	 * @param xml the xml
	 * @return the object
	 * @throws ResourceException the resource exception
	 * @throws Exception the exception
	 */
	private Object send( Object xml )
		throws ResourceException, Exception
		{
		Object response = null;
		
		// Unsupported types, null included, are only logged at critical level. No exception is
		// thrown and null is returned.
		if( xml instanceof Document )
		{
			// Make a 4j call.
			response = send_DOM4J( xml );
		}
		else if( xml instanceof org.w3c.dom.Document )
		{
			// make a w3c Document call
			response = send_W3C( xml );
		}
		else if( xml instanceof String )
		{
			// make a String call
			response = send_String( (String) xml );
		}
		else
		{
			if( isLoggable(LEVEL_CRITICAL_EXCEPTIONS_ONLY ) )
			{
				getLogger().log( new JCALogRecord(this,"Input type not supported. Must be of type: String, DOM4J Document or W3C Document. ",new Object[]{xml}) );
			}
		}
		return response;
	}
	
	/**
	 * Send xml in a String format to the host.
	 * 
	 * @param xml the xml
	 * @return the string
	 * @throws ResourceException the resource exception
	 * @throws Exception the exception
	 */
	private String send_String( String xml )
	throws ResourceException, Exception
	{
		if( isLoggable(LEVEL_MILEMARKERS_WITHDATA) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",xml));
		}
		else if( isLoggable(LEVEL_MILEMARKERS_NODATA) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"ENTERING"));
		}
		
		// xml is a String here, so this resolves to the protected send(String), which encrypts the
		// request and decrypts the reply.
		String response = send(xml);
		String ret = new String( response );
		if( isLoggable(LEVEL_MILEMARKERS_WITHDATA) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Object[]{xml},ret));
		}
		else if( isLoggable(LEVEL_MILEMARKERS_NODATA) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"EXITING"));
		}
		
		return ret;
	}
	
	/**
	 * Convert the w3c duscument to a stirng, then send it.
	 * 
	 * @param xml the xml
	 * @return the object
	 * @throws ResourceException the resource exception
	 * @throws Exception the exception
	 */
	private Object send_W3C(Object xml) 
		throws ResourceException, Exception
	{
		if( isLoggable(LEVEL_MILEMARKERS_WITHDATA) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",xml));
		}
		else if( isLoggable(LEVEL_MILEMARKERS_NODATA) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"ENTERING"));
		}
		Object ret = null;
		// Only the document element is serialized, so a doctype or top-level comments and
		// processing instructions are not sent.
		String req = getStringFromDocument( (org.w3c.dom.Document) xml );
		String resp = send_String( req );			
		// Apart from the two features below the factory keeps its defaults, so the response is
		// parsed without namespace awareness.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities in the host response
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// A malformed response fails here with a SAXException that propagates to the caller.
		org.w3c.dom.Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(resp)));
		ret = doc;
		
		if( isLoggable(LEVEL_MILEMARKERS_WITHDATA) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Object[]{xml},ret));
		}
		else if( isLoggable(LEVEL_MILEMARKERS_NODATA) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"EXITING"));
		}
		return ret;
	}
	
	/**
	 * Converts the W3C xml document into a string format.
	 * 
	 * @param doc the doc
	 * @return the string from document
	 * @throws TransformerException the transformer exception
	 */
	private String getStringFromDocument(org.w3c.dom.Document doc) 
		throws TransformerException
	{
		if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",doc));
		}
		String ret = null;
		DOMSource domSource = new DOMSource(doc.getDocumentElement());
		StringWriter writer = transformDocument(domSource);
		
		ret =  writer.toString();
		if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Object[]{doc}, ret));
		}
		return ret;
	}

	/**
	 * Serializes a W3C DOM source into a string writer.
	 * 
	 * @param domSource the dom source
	 * @return the string writer
	 * @throws TransformerFactoryConfigurationError the transformer factory configuration error
	 * @throws TransformerConfigurationException the transformer configuration exception
	 * @throws TransformerException the transformer exception
	 */
	private StringWriter transformDocument(DOMSource domSource)
	throws TransformerFactoryConfigurationError, TransformerConfigurationException,
	TransformerException {
		if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",new Object[]{domSource}));
		}
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		TransformerFactory tFactory = TransformerFactory.newInstance();
		// With no stylesheet this is an identity transform, which copies the DOM unchanged into
		// the writer.
		Transformer transformer = tFactory.newTransformer();
		transformer.transform(domSource, result);
		
		if( isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Object[]{domSource}, writer));
		}		
		return writer;
	}

	/**
	 * Converts the document to a String and sends the output. 
	 * 
	 * @param xml the xml
	 * @return the object
	 * 
	 * @throws ResourceException the resource exception
	 * @throws Exception the exception
	 */
	private Object send_DOM4J(
		Object xml)
		throws ResourceException, Exception {
		if( isLoggable(LEVEL_MILEMARKERS_WITHDATA) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"ENTERING",xml));
		}
		else if( isLoggable(LEVEL_MILEMARKERS_NODATA) )
		{
			getLogger().log(new
			

Loggable.JCALogRecord(this,"ENTERING"));
		}
		Object ret = null;

		// asXML serializes the whole DOM4J document, unlike the W3C path, which sends only the
		// root element.
		String req = ((Document) xml).asXML();
		String resp = send_String( req );
		SAXReader reader = new SAXReader();
		// do not resolve external entities in the host response
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// A malformed response fails here with a DocumentException that propagates to the caller.
		Document doc = reader.read(new StringReader(new String(resp)));
		ret = doc;
		if( isLoggable(LEVEL_MILEMARKERS_WITHDATA) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"EXITING",new Object[]{xml},ret));
		}
		else if( isLoggable(LEVEL_MILEMARKERS_NODATA) )
		{
			getLogger().log(new Loggable.JCALogRecord(this,"EXITING"));
		}
		return ret;
	}


}
