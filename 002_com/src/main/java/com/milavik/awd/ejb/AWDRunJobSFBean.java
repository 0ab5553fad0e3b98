/*
 * Session bean that passes a job request, given as a W3C DOM document, a dom4j document or an XML
 * string, to the RMI job server and returns the reply in the same form. The DOM and String
 * variants convert to dom4j and call runJob(org.dom4j.Document), the only method that contacts the
 * server. ejbCreate must run first, since it builds the ErrorLog every method logs through and
 * binds server. Failures are not thrown but answered with an error dataset that has text and
 * location children.
 */
package com.milavik.awd.ejb;

import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.dom4j.DocumentException;
import org.dom4j.io.DOMReader;
import org.dom4j.io.DOMWriter;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class AWDRunJobSFBean extends AWDNetServerData implements SessionBean {
    private SessionContext ctx;

    public void ejbActivate(){
        errlog.debug("ejbActivate called");
        return;
    }

    /**
     * The ErrorLog is created before any lookup, because createNetServerObj and both catch blocks
     * log through errlog.
     */
    public void ejbCreate(){
        errlog = new ErrorLog();
        errlog.debug("ejbCreate called");

        try {
            InitialContext ic = new InitialContext();
            // The env entry names the RMI service; if this or the RMI lookup fails, server stays
            // null and each later runJob call ends in its own catch block instead.
            serviceName = (String)ic.lookup("java:/comp/env/netServerServiceName");
            createNetServerObj(serviceName);

            errlog.debug("serviceName=" + serviceName);
       }
       catch(NamingException ex) {
           errlog.log("NamingException in ejbCreate()");
           errlog.log(ex);
       }
       catch(Exception e) {
           errlog.log("Error in ejbCreate() ");
           errlog.log(e);
       }
    }

    public void ejbPassivate()
    {
        errlog.debug("ejbPassivate called");
    }

    public void ejbRemove(){
        errlog.debug("ejbRemove called");
    }

    /**
     * DOMReader converts the request, the dom4j overload runs the job and DOMWriter converts the
     * reply back; if any step throws, a new error document is returned, and null only if writing
     * that error document fails too.
     */
    public Document runJob(Document doc) throws RemoteException{
        errlog.debug("RunJob(org.w3c.document)");

        Document w3docout   = null;
        org.dom4j.Document dom4jdoc   = null;
        DOMReader reader    = null;
        DOMWriter writer    = null;
        try {
            reader = new DOMReader();
            dom4jdoc = reader.read(doc);

            dom4jdoc = runJob(dom4jdoc);

            writer = new DOMWriter();
            w3docout = writer.write(dom4jdoc);
        }
        catch(Exception ex) {
            errlog.log("Error in runJob() ");
            errlog.log(ex);

            wbDataset error_wbDataset = new wbDataset("error");
            error_wbDataset.newChild("text", ex.getMessage());
            error_wbDataset.newChild("location", "AWDRunJobSFBean::runJob");

            org.dom4j.Document err_doc = error_wbDataset.getDocument();
            writer = new DOMWriter();
            try {
                w3docout = writer.write(err_doc);
            }
            catch (DocumentException de) {
                errlog.log(de);
            }

        }
        return w3docout;
    }

    /**
     * output_wbDataset starts as the input wrapper, so when server.runJob throws, the error
     * element is appended to the request and the caller gets its own request back with an error
     * child. On success the elapsed time is logged in milliseconds, e.g. begin 1000 and end 1250
     * gives 250.
     */
    public org.dom4j.Document runJob(org.dom4j.Document doc){
        errlog.debug("runJob(org.dom4j.Document) executing");
        wbDataset input_wbDataset = new wbDataset(doc.getRootElement());
        wbDataset output_wbDataset= input_wbDataset;

        try {
            long begintime = System.currentTimeMillis();
            output_wbDataset = server.runJob(input_wbDataset);
            long resptimems = System.currentTimeMillis() - begintime;

            errlog.debug("NetServer Response time was " + resptimems);
        }
        catch(Exception e) {
            errlog.log("Error in runJob()");
            errlog.log(e);

            wbDataset error_wbDataset = output_wbDataset.newChild("error");
            error_wbDataset.newChild("text", e.getMessage());
            error_wbDataset.newChild("location", "AWDRunJobSFBean::runJob(dom4j)");
            return output_wbDataset.getDocument();
        }
        return output_wbDataset.getDocument();
    }

    /**
     * Parses the text, runs it through the dom4j overload and writes the result into bos, which
     * toString() decodes with the platform default charset; a parse or write failure returns a
     * standalone error dataset as XML text.
     */
    public String runJob(String wbDatasetString)
    {
        org.dom4j.Document doc = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            errlog.debug("runJob(String) executing");
            doc = parseXml(wbDatasetString);
            doc = runJob(doc);
            XMLWriter writer = new XMLWriter(bos);
            writer.write(doc);
        }
        catch(Exception e) {
            errlog.log("Error in runJob()");
            errlog.log(e);
            wbDataset error_wbDataset = new wbDataset("error");
            error_wbDataset.newChild("text", e.getMessage());
            error_wbDataset.newChild("location", "AWDRunJobSFBean::runJob(String)");
            return (error_wbDataset.xmlDoc(false));
        }
        return bos.toString();
    }

    public void setSessionContext(SessionContext sessionContext){
        ctx = sessionContext;
    }

    private static org.dom4j.Document parseXml(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        // Every external entity or DTD reference resolves to empty content, so parsing reads
        // nothing beyond the given text.
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return reader.read(new StringReader(text));
    }
}
