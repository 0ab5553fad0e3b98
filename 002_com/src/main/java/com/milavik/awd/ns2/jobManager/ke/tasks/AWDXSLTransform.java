package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.AWDBase64;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.XMLHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.util.whiteboard.wbTransformer;

import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.DocumentSource;
import org.dom4j.tree.DefaultDocument;

/**
 * The purpose of this task is to use XSLT functionality to transform a complex data set
 * into a format that might be easier to process.
 * 
 * There are 3 required parameters that all must be set:
 *    <parameter name="xsl">file|helptext|config</parameter> <!-- REQUIRED -->
 *      The "file" option below (file) will require a 
 *        <parameter name="filename">c:\rules\my.xsl</parameter> <!-- REQUIRED -->    
 *    <parameter name="sourceNode">ClientreferenceNumber | transaction/source/image</parameter> <!-- REQUIRED -->
 *      OR
 *    <parameter name="targetNode">batchheader | image | newtempimage/namefromelem</parameter> <!-- REQUIRED -->
 *      OR
 * 
 * Here is an example:
 *     <task name="xsltransform">
 *       <parameter name="xsl">helptext</parameter>
 *       <parameter name="sourceNode">source/image</parameter>
 *       <parameter name="targetNode">newimage/image</parameter> -- ROOT is set to the 1st element.
 *       <parameter name="removeSource">true|false</parameter> <!-- optional default is false -->
 *       <helptext>
 * <![CDATA[
 * <xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
 *   <xsl:output method="xml" indent="yes"/>
 *   <xsl:template match="/">
 *     <xsl:apply-templates select="source/image"/>
 *   </xsl:template>
 *   <xsl:template match="source/image">
 *     <id>
 *       <xsl:value-of select="@id"/>
 *     </id>
 *     <shortDescription>
 *       <xsl:value-of select="@shortdescription"/>
 *     </shortDescription>
 *     <longdescription>
 *       <xsl:value-of select="@fulldescription"/>
 *     </longdescription>
 *   </xsl:template>
 * </xsl:stylesheet>
 * ]]>
 *       </helptext>
 *     </task>
 * </code>
 * Here is another example:
 * <code>
 *     <task name="xsltransform">
 *       <parameter name="xsl">config</parameter>
 *       <parameter name="stylesheet">
 *         <![CDATA[
 * <xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
 *   <xsl:output method="xml" indent="yes"/>
 *   <xsl:template match="/">
 *     <xsl:apply-templates select="source/image"/>
 *   </xsl:template>
 *   <xsl:template match="source/image">
 *     <id>
 *       <xsl:value-of select="@id"/>
 *     </id>
 *     <shortDescription>
 *       <xsl:value-of select="@shortdescription"/>
 *     </shortDescription>
 *     <longdescription>
 *       <xsl:value-of select="@fulldescription"/>
 *     </longdescription>
 *   </xsl:template>
 * </xsl:stylesheet>
 * ]]>
 *       </parameter>
 *       <parameter name="sourceNode">transaction/source/image</parameter>
 *       <parameter name="targetNode">newimage/image</parameter>
 *     </task>
 * </code>
 */
public class AWDXSLTransform extends keTaskBase
{
  // This is option 1 --- must also have filename set to the full path to the xsl file
  // e.g. c:\processdefinitions\test.xsl
  private String optionFile   = "file";

  // This is option 2 --- xsl configuration is retrieved from the help text.
  private String optionHelp   = "helptext";
  
  // This is option 3 --- xsl configuration is retrieved from the
  // parameter stylesheet element--MUST be in the xsl in the base64
  private String optionConfig = "config";
  
  /**
   * The file, helptext and config options are matched against this parameter without regard to
   * case.
   */
  private String xslParmName        =  "xsl"; // must have a filename parameter if "file" is chosen.
  private String stylesheetParmNode =  "stylesheet";
  private String sourceParamNode    =  "sourceNode";
  private String targetParamNode    =  "targetNode";
  private String fileNameParm       =  "filename";
  private String removeSourceParam  =  "removeSource";
  /**
   * These fields hold one run's parameters and are reset by parseParameters on each execute.
   */
  private boolean removeSource      = false;
  private String source          =  ""; 
  private String target          =  "";

  /**
   * Result code: 0 success, 1 source missing, 2 target missing, 3 transform gave nothing, -1
   * configuration or processing error. It keeps the value from the last node processed.
   */
  private int rc=0;

  private wbTransformer transformer=null;

  public static final awdMessageFormat INVCONFIG = new awdMessageFormat("INVCONFIG", "The task {0}, contained an invalid configuration.  The parameter {1} has an invalid value of {2}.");
  
  public int execute(wbDataset data, TraceFlag trace) throws awdError
  {
    // Configuration is read again on every run, so the transformer always matches the current
    // parameters.
    rc=0;
    parseParameters(data, trace);
    if(rc!=0) {
      return rc;
    }
    Element nodeWB = data.getElement();
    Element nodeSource = null;
    Element nodeTarget = null; 
    int i;
    ArrayList nodes=ArrayListPool.newArrayList();
    try {
      // The source XPath is evaluated against the whole whiteboard, and a bad expression ends the
      // task with -1.
      nodes=(ArrayList)nodeWB.selectNodes(source);
    } catch(Exception e) {
      awdError ae=new awdError(e,getTaskName());
      data.addError(ae, getTaskName());
      return -1;
    }

    for (i=0; i<nodes.size(); i++) {
      // With removeSource the matched node is moved out of the whiteboard; otherwise a copy is
      // used and the original stays.
      if(removeSource) {
        nodeSource = (Element)((Node)nodes.get(i)).detach();
      } else {
        nodeSource = ((Element)nodes.get(i)).createCopy();
      }

      // Each source node becomes the root of its own document, so stylesheet paths match from that
      // node's name.
      DefaultDocument docSource = new DefaultDocument(nodeSource);

      // Now try to locate the target element location.
      try {
        // The target is looked up again for each source node, so after it is first created, later
        // results are added to the same element.
        nodeTarget = (Element) nodeWB.selectSingleNode(target); 
      } catch(Exception e) {
        awdError ae=new awdError(e,getTaskName());
        data.addError(ae, getTaskName());
        return -1;
      }

      if(nodeSource!=null && nodeTarget==null)
      {
        // Create the elements
        nodeTarget = XMLHelpers.createTargetPath(nodeWB, target, false, false);
      }
      if(nodeSource!=null && nodeTarget!=null)
      {
        DocumentSource xmlSource = null;
        Document transformedDoc = null;
        Element nodeRoot = null;
        xmlSource = new DocumentSource(docSource);
        // Call the transform
        if ((xmlSource != null) && (transformer != null))
        {
          try
          {
            transformedDoc = transformer.transform(xmlSource);
          } catch(awdError ae)
          {
            if(trace.isOn(TraceFlag.DEBUG)) { log.debug(getTaskName()+" Transform failed"); }
            data.addError(ae, getTaskName());
            return -1;
          }

          // Just get the root element; we assume only 1 root element is transformed.
          nodeRoot = transformedDoc.getRootElement();
          if(nodeRoot != null)
          {
            // Now add the results to the target.
            nodeTarget.add(nodeRoot.createCopy());
            rc=0;
          } else
          { 
            rc=3;
            if(trace.isOn(TraceFlag.DEBUG)) { log.debug(getTaskName()+" Transform nodeRoot is NULL"); }        
          }
        }  else
        {
          // Problem using the configuration
          rc=3;
          if(trace.isOn(TraceFlag.DEBUG)) { log.debug(getTaskName()+" Transform failed"); }        
        }
      } else if(nodeSource==null) {
        rc=1;
        if(trace.isOn(TraceFlag.DEBUG)) { log.debug(getTaskName()+" Source Node not found"); }        
      } else {
        rc=2;
        if(trace.isOn(TraceFlag.DEBUG)) { log.debug(getTaskName()+" Target Node not found"); }        
      }
    }
    // The list comes from selectNodes, not from the pool, because the pooled list was replaced on
    // assignment.
    ArrayListPool.free(nodes);
    return rc;
  }

  /**
   * Records an INVCONFIG error naming the parameter and its value, and always logs it at debug
   * level as well.
   */
  private void configurationError(wbDataset data, String parmName, String parmValue, TraceFlag trace) {
    awdError ae=new awdError(INVCONFIG, getTaskName(), parmName, parmValue);
    log.debug(ae);
    if(trace.isOn(TraceFlag.DEBUG)) { log.log(ae,getTaskName()); }
    data.addError(ae, getTaskName());
  }
  
  /**
   * Reads source, target and removeSource, then builds the transformer from a file, the task help
   * text or a Base64 stylesheet parameter. Any failure sets rc to -1 and stops.
   */
  private void parseParameters(wbDataset data, TraceFlag trace)
  {
    source = getParameter(sourceParamNode);
    target = getParameter(targetParamNode);
    removeSource = StringHelpers.isTrue(getParameter(removeSourceParam), false);
    
    // Get the XSL type/method that was specified -- or the default values.
    String readOption = getParameter(xslParmName);

    // The xsl option, source and target are all required; the first blank one is reported and
    // stops parsing.
    if (StringHelpers.isBlank(readOption))
    {
      if(trace.isOn(TraceFlag.DEBUG)) { log.debug(getTaskName() + " - '" + xslParmName + "' parameter was not set.");}
      configurationError(data, xslParmName, readOption, trace);
      rc=-1;
      return;
    }
    if (StringHelpers.isBlank(source))
    {
      if(trace.isOn(TraceFlag.DEBUG)) { log.debug(getTaskName() + " - '" + sourceParamNode + "' parameter was not set.");}
      configurationError(data, sourceParamNode, source, trace);
      rc=-1;
      return;
    }
    if (StringHelpers.isBlank(target))
    {
      if(trace.isOn(TraceFlag.DEBUG)) { log.debug(getTaskName() + " - '" + targetParamNode + "' parameter was not set.");}
      configurationError(data, targetParamNode, target, trace);
      rc=-1;
      return;
    }

    if(trace.isOn(TraceFlag.DEBUG)) { log.debug(getTaskName() + " - " + xslParmName + " is set to " + readOption); }

    // Determine the type of stylesheet definition that was specified.
    if (optionFile.equalsIgnoreCase(readOption))
    {
      // Read xsl from a file.  So must also have a filename parameter.
      String fileName = getParameter(fileNameParm);
      if (StringHelpers.isBlank(fileName))
      { // So, can't continue on...
        configurationError(data, fileNameParm, fileName, trace);
        rc=-1;
        return;
      }


      if(trace.isOn(TraceFlag.DEBUG))
      {
        log.debug(getTaskName() + " - " + "Reading xsl from file --> " + fileName);
      }

      // Build transformer dataset from a file.
      try
      {
        transformer = new wbTransformer(fileName);
      } catch(awdError ae)
      {
        if(trace.isOn(TraceFlag.DEBUG)) { log.log(ae,getTaskName()); }
        data.addError(ae, getTaskName());
        rc=-1;
        return;        
      }
    } else if (optionHelp.equalsIgnoreCase(readOption))
    {
      // The host and user for the help text lookup come from an optional AWD child; without it
      // both are null.
      wbDataset AWDNode = data.childByName("AWD");
      String hostName = null;
      String userID = null;
      if(AWDNode != null) {
          hostName = AWDNode.getChildText("host");
          userID = AWDNode.getChildText("userID");
      }
      String xslText = null;
      try {
          xslText = getHelpText(Core.comms.getConnection(hostName, userID), trace);
      } catch (awdError e) {
          log.log(e);
          // A lookup failure is recorded, and parsing then stops below as a blank help text.
          data.addError(e, getTaskName());
      }
      wbDataset xslwb = null;
      if (StringHelpers.isBlank(xslText))
      {
        configurationError(data, "help text", xslText, trace);
        rc=-1;
        return;
      }

      if(trace.isOn(TraceFlag.DEBUG))
      {
        log.debug(getTaskName() + " - " + "Reading xsl from task help text");
      }
      try {
        // Parse the xsl help text.
        xslwb = Core.xmlParser.parseString(xslText);
        // Build transformer dataset from the parsed help text.
        transformer = new wbTransformer(xslwb);       
      } catch(awdError ae)
      {
        if(trace.isOn(TraceFlag.DEBUG)) { log.log(ae,getTaskName()); }
        data.addError(ae, getTaskName());
        rc=-1;
        return;        
      } catch(Exception e)
      {
        if(trace.isOn(TraceFlag.DEBUG)) { log.log(e,getTaskName()); }
        data.addError("-311", e.getMessage(), getTaskName());
        rc=-1;
        return;        
      }
    } else if (optionConfig.equalsIgnoreCase(readOption))
    {
      // Get the binary data for stylesheet used to do the transform.
      String stylesheet = getParameter(stylesheetParmNode);
      if (StringHelpers.isBlank(stylesheet))
      { // So, can't continue on...
        configurationError(data, stylesheetParmNode, stylesheet, trace);
        rc=-1;
        return;
      }

      //OK, found the stylesheet let's decode and save it
      stylesheet = new String(new AWDBase64().decode(stylesheet));
      if (trace.isOn(TraceFlag.DEBUG))
      {
        log.debug(getTaskName() + " - Parsing xsl from configuration.");
      }
      wbDataset wbStylesheet = null;
    
        try
        {
          wbStylesheet = Core.xmlParser.parseString(stylesheet);
        }
        catch (Exception e)
        {
            // This parse failure is logged only; unlike the other failures, no error is added to
            // the dataset.
            rc = -1;
            log.debug(getTaskName() + " Error parsing stylesheet."); 
            log.debug(e);
            return;
        }
  
        try
        {
          transformer = new wbTransformer(wbStylesheet);
        }
        catch (awdError ae)
        {
          if (trace.isOn(TraceFlag.DEBUG)) { log.log(ae, getTaskName()); }
          data.addError(ae, getTaskName());
          rc = -1;
          return;       
        }
    } else {
      // This option was not recognized.
      if(trace.isOn(TraceFlag.DEBUG)) { log.debug(getTaskName() + " - " + readOption +" is an invalid option for " + xslParmName); }

      // Any option other than file, helptext or config is a configuration error.
      configurationError(data, xslParmName, readOption, trace);
      rc=-1;
      return;
    }
  }
}
