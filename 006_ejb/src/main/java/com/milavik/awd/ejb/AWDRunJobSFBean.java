/*
 * Session bean that forwards job requests to an RMI job server. ejbCreate first builds the
 * ErrorLog, then reads the RMI service name from the bean's JNDI environment and looks up the
 * server stub. The W3C DOM and String overloads each convert their input to dom4j and hand it to
 * the dom4j overload, which is the only one that calls the server, then convert the reply back.
 * Failures inside each overload are logged and answered with an error document where one can be
 * built.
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

public class AWDRunJobSFBean extends AWDNetServerData
 implements SessionBean
{
  private SessionContext ctx;
  
  //Constructor
  public AWDRunJobSFBean() { }

  //Lifecycle Methods
  public void ejbActivate() {
    errlog.debug( "ejbActivate called" );
  }
  public void ejbCreate() {
    // errlog must exist before anything else here, because createNetServerObj and the other
    // lifecycle methods all log through it.
    errlog = new ErrorLog();
    errlog.debug( "ejbCreate called" );
    try {
      javax.naming.Context initial = new InitialContext();
      // The service name comes from the env entry netServerServiceName. If this lookup throws,
      // createNetServerObj is skipped and server stays null.
      serviceName=(String)initial.lookup("java:/comp/env/netServerServiceName");
      createNetServerObj(serviceName);
      errlog.debug( "serviceName="+serviceName );
      
    }catch( NamingException e ) {
  	  errlog.log(  "NamingException in ejbCreate()" );
  	  errlog.log( e );
    }catch( Exception e ) {
      errlog.log( "Error in ejbCreate() "  );
      errlog.log( e );
    } 
  }
  public void ejbPassivate() {
    errlog.debug( "ejbPassivate called" );
  }
  public void ejbRemove() {
    errlog.debug( "ejbRemove called" );
  }
  
  public Document runJob(Document request) throws RemoteException {
    Document results = null;
    errlog.debug( "RunJob(org.w3c.document)" );
    try{
      //using dom4j's native DOM4J<->W3CDOM conversion
      DOMReader domReader = new DOMReader();
      // DOMReader copies the W3C tree into a dom4j document, and the reply goes back through
      // DOMWriter, so the caller receives a new W3C document rather than its own request.
      org.dom4j.Document dom4jresp = domReader.read(request);
      //now dispatch to the jobserver (using the DOM4J method)
      dom4jresp = runJob(dom4jresp); 
      //now convert back to w3c DOM 
      DOMWriter domWriter = new DOMWriter();
      results = domWriter.write(dom4jresp);

    }catch( Exception e ) {
      errlog.log( "Error in runJob() "  );
      errlog.log( e );
      // The error reply here is a fresh document whose error root holds the message and the
      // location. The request is not echoed.
      wbDataset wbds = new wbDataset("error");
      wbds.newChild( "text", e.getMessage() );
      wbds.newChild( "location", "AWDRunJobSFBean::runJob" );
      org.dom4j.Document errResp = wbds.getDocument();
      DOMWriter domWriter = new DOMWriter();
      // If even the error document cannot be converted, results stays null and null is returned.
      try{
         results = domWriter.write(errResp);
      }catch(DocumentException de){
         errlog.log(de);           
      }
    }
    return results;
  }

  public org.dom4j.Document runJob(org.dom4j.Document incomming){
      errlog.debug( "runJob(org.dom4j.Document) executing" );
      // The request root is wrapped in a wbDataset. That dataset is what the server receives, and
      // it is also what the error path extends.
      wbDataset wbDS = new wbDataset( incomming.getRootElement() );
      try{
        long startTime = System.currentTimeMillis();
        // If ejbCreate could not look up the server, server is null and this call throws into the
        // catch below. The elapsed time covers only the remote call.
        wbDS = server.runJob( wbDS );
        long endTime = System.currentTimeMillis();
        long diffTime = endTime - startTime;
        errlog.debug( "NetServer Response time was "+diffTime );
        
      }catch( Exception e ) {
         errlog.log( "Error in runJob()" );
         errlog.log( e );
         // Unlike the other overloads, the error reply keeps the request: an error child with the
         // message and location is appended to wbDS, which still wraps the request when the server
         // call failed.
         wbDataset err = wbDS.newChild("error");
         err.newChild( "text", e.getMessage() );
         err.newChild( "location", "AWDRunJobSFBean::runJob(dom4j)");
         return wbDS.getDocument();
      }
       return wbDS.getDocument();
  }
  
  //Business method implementation
  public String runJob(String incomming){
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
       
      try{
      errlog.debug( "runJob(String) executing" );
      SAXReader reader = new SAXReader();
      // External general entities, external parameter entities and external DTD loading are
      // switched off before parsing, so reading the incoming string fetches no outside resource.
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      org.dom4j.Document data = reader.read(new StringReader(incomming));
      data = runJob(data);
      // The serialized reply goes into the in-memory buffer, which becomes the returned string
      // only when no exception occurred.
      XMLWriter writer = new XMLWriter(baos);
      writer.write(data);
      
      }catch( Exception e ) {
         errlog.log( "Error in runJob()" );
         errlog.log( e );
         wbDataset err = new wbDataset("error");
         err.newChild( "text", e.getMessage() );
         err.newChild( "location", "AWDRunJobSFBean::runJob(String)" );
         // On any failure the reply is a new error document, not the request, turned into a string
         // by xmlDoc.
         return err.xmlDoc(false);
      }
      return baos.toString();
      
  }

  // Management methods
  public void setSessionContext(SessionContext ctx) {
    this.ctx = ctx;
  }
  
}
