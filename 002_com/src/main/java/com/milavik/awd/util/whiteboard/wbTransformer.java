package com.milavik.awd.util.whiteboard;

import com.milavik.awd.util.FileHelpers;
import com.milavik.awd.util.awdError;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;

/**
* The standard XSLT Transformer used to manipulate wbDatasets.
*/

public class wbTransformer
{
    private Transformer transformer;

	/**
	* Create a wbTransformer from the XSLT stylesheet loaded from the named file.
	*/
    public wbTransformer(String xslFileName) throws awdError
    {
     // All load, parse and configuration failures are wrapped in awdError.
     try
     	{
     		String xsl = FileHelpers.loadFile(xslFileName);

     		SAXReader reader = new SAXReader();
     		// Whitespace-only text is stripped and adjacent text merged before the stylesheet is
     		// compiled.
     		reader.setStripWhitespaceText(true);
     		reader.setMergeAdjacentText(true);
     		// The stylesheet is read from the file's loaded content, not opened by name.
     		Document doc = reader.read(new StringReader(xsl));

     		// Use the static TransformerFactory.newInstance() method to
     		// instantiate a TransformerFactory. The javax.xml.transform.TransformerFactory
     		// system property setting determines the actual class to instantiate.

     		TransformerFactory factory = TransformerFactory.newInstance();
     		transformer = factory.newTransformer( new DocumentSource(doc) );

     	}
     	catch(TransformerConfigurationException tce)
     	{ throw new awdError(tce,"wbTransformer"); }
     	catch(DocumentException de)
     	{ throw new awdError(de,"wbTransformer"); }
     	catch(IOException ioe)
     	{ throw new awdError(ioe,"wbTransformer"); }

    }

	/**
	* Create a wbTransformer whose XSLT stylesheet is held in the
	* supplied wbDataset.
	*/
    public wbTransformer(wbDataset dataSource) throws awdError
    {
    	try
    	{
    		TransformerFactory factory = TransformerFactory.newInstance();
       	    transformer = factory.newTransformer(new DocumentSource(dataSource.getDocument()));
    	}
    	catch (TransformerConfigurationException tce)
    	{
    		throw new awdError(tce,"wbTransformer");
    	}
    }


	/**
	 * Use the pre-set XSLT stylesheet to transform the supplied wbDataset.
	 * @param data the wbDataset to run the stylesheet over.
	 * @return the wbDataset containing the Element resulting from the transformation.
	 * @throws awdError wrapping around a predicatable TranformerException
	 */
    public wbDataset transform(wbDataset data) throws awdError
    {
    	Document doc = this.transform(data.getDocument());
		// Wraps only the root element of the result, so content outside it is not carried over.
		wbDataset newData = new wbDataset(doc.getRootElement());
		return newData;
    }

	/**
	 * Use the pre-set XSLT stylesheet to transform the supplied Document.
	 * @param doc the Document to run the stylesheet over.
	 * @return the Document produced as a result fo the XSLT trasnformation.
	 * @throws awdError wrapping around a predicatable TranformerException
	 */
    public Document transform(Document doc) throws awdError
    {
    	try
    	{
    		Source source = new DocumentSource(doc);
     		DocumentResult result = new DocumentResult();
     		// The stylesheet is applied to the whole document the dataset belongs to.
     		transformer.transform(source,result);
     		return result.getDocument();
    	}
    	catch(TransformerException te)
    	{
    		throw new awdError(te,"wbTransformer::transform");
    	}
    }

	/**
	 * Use the pre-set XSLT stylesheet to transform the supplied DocumentSource.
	 * @param source the DocumentSource to run the stylesheet over.
	 * @return the Document produced as a result of the XSLT trasnformation.
	 * @throws awdError wrapping around a predicatable TranformerException
	 */
    public Document transform(DocumentSource source) throws awdError
    {
    	DocumentResult result = new DocumentResult();
    	try
    	{
    		transformer.transform(source,result);
    	}
    	catch(TransformerException te)
    	{
    		throw new awdError(te,"wbTransformer::transform");
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	return result.getDocument();
    }

}
