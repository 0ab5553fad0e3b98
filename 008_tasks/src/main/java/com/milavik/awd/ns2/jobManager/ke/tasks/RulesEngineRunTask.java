/*
 * Runs a named rule set against one part of an incoming XML request and writes the engine's
 * results back into that request under a target element. init parses the task's XML configuration
 * into the source, container, rule-set and target fields. execute(Object) unwraps the task data
 * into a dom4j element, times and logs the run, and hands it to execute(Element). That method can
 * take per-request values from a source node, copy the container subtree into a W3C DOM document
 * and run the rule set on it. It then translates the rules, lobsUpdate, updateFields, engineUpdate
 * and rulesRejections sections of the result into dom4j elements, and reads the fields init sets,
 * so init runs first for configured values to apply.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.dsti.rulesengine.logger.RulesLogger;
import com.dsti.rulesengine.rules.RuleSet;
import com.milavik.awd.ns2.jobManager.de.deObject;
import com.milavik.awd.util.XMLHelpers;
import com.milavik.de.ReturnCode;
import com.milavik.de.TaskBase;
import com.milavik.deloader.DELoader2;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class
RulesEngineRunTask extends TaskBase
{
  static final String CLASS_NAME	  = "com.milavik.awd.ns2.jobManager.ke.tasks.RulesEngineRunTask";
  private static RulesLogger m_ruleLog = null;


  /**
   * XPath, relative to the request element, of the node whose containerNode, ruleSet and
   * targetNode children supply per-request values; an empty value turns this lookup off.
   */
  private String m_strSource    = ".//ruleConfig";


  /**
   * XPath of the subtree handed to the rule set; it stays empty until init or a source node
   * supplies a value.
   */
  private String m_strContainer = "";
  /**
   * Rule set name looked up through RulesEngineNSServiceSingleton on every execute call.
   */
  private String m_strRuleSet   = "";


  /**
   * Path given to XMLHelpers.createTargetPath to find or create the element that receives the
   * results.
   */
  private String m_strTarget    = "";

  /**
   * Name shown in the begin and end task log messages.
   */
  private String m_strName      = "RulesEngineRunTask";

  /**
   * Configuration document parsed by init; replaced by the inner document when the configuration
   * wraps it in a parameters element.
   */
  protected Document  m_domDoc      = null;
  protected Element   m_nodeConfig  = null;

  static 
  {
    m_ruleLog = RulesLogger.getInstance();
  }


  public String getTaskName()
  {
    return "RulesEngineRunTask";
  }


  /**
   * Accepts a deObject, whose dataset element is used, or a dom4j Element, and returns what
   * execute(Element) returns; any other type gives code 999. Exceptions raised while unwrapping or
   * executing are caught and reported as code 999 with the exception text, so a ReturnCode comes
   * back in every case except interruption.
   */
  public final ReturnCode execute(Object taskData)
  {
   ReturnCode           rC           = new ReturnCode("RulesEngineRunTask");
   Element              nodeData     = null;
   long                 lStartMillis = 0;
   long                 lEndMillis   = 0;
   StringBuffer         strLog       = null;



        lStartMillis = System.currentTimeMillis();

        // An interrupted thread gets null instead of a ReturnCode and the rule set is not run, so
        // callers must allow for a null result.
        if(Thread.currentThread().isInterrupted())
        {
          return(null);
        }



        //
        // Build log message that the task is beginning..
        // ----------------------------------------------------------------
        if(DELoader2.getLogger().isOn(128))
        {
          strLog = new StringBuffer(256);

          strLog.append("Begin Task: ");
          strLog.append(m_strName);

          DELoader2.getLogger().log(128, CLASS_NAME,
                                    "execute()", strLog.toString());

          strLog = null;
        }


        //
        // Execute.
        // ----------------------------------------------------------------
        try
        {
          if(taskData instanceof deObject)
          {
            nodeData = ((deObject)taskData).getDataset().getElement();

            rC = execute(nodeData);
          }
          else
          if(taskData instanceof Element)
          {
            rC = execute((Element)taskData);
          }
          else
          {
          	rC.setCode(999);
          	rC.setDescription("Not a deObject or a dom4j element");
          }
        }
        catch(Exception e)
        {
          rC.setCode(999);
          rC.setDescription("Exception caught in RulesEngineRunTask: " + e.toString());
        }


        //
        // Build log message that the task has completed.
        // ----------------------------------------------------------------
        lEndMillis = System.currentTimeMillis();


        // Elapsed time covers unwrapping and execute(Element); e.g. a start of 1000 and an end of
        // 1250 logs Execution Time: 250 Milliseconds.
        if(DELoader2.getLogger().isOn(128))
        {
          strLog = new StringBuffer(256);

          strLog.append("End Task: ");
          strLog.append(m_strName);
          strLog.append(" Execution Time: ");
          strLog.append(String.valueOf(lEndMillis - lStartMillis));
          strLog.append(" Milliseconds");

          DELoader2.getLogger().log(128, CLASS_NAME,
                                    "execute()", strLog.toString());

          strLog = null;
        }


  	return rC; 
  }


  /**
   * Return codes: 0 when the rule set ran and its results were written, 1 when the source node is
   * missing, 2 when the container node is missing, 3 when the rule set name is unknown, 4 when the
   * target element cannot be created, 999 for any exception, each with a matching description.
   * Errors are logged at level 8, progress at level 2, and results are added to domNodeData in
   * place.
   */
  public final ReturnCode
  execute(Element  domNodeData)
  {
   ReturnCode         rC            = new ReturnCode("RulesEngineRunTask");
   String             strErrId      = "execute";
   int                iRet          = 999;
   String             strErrMsg     = "Rule Failed";

   Element            nodeConfig     = null;
   Element            nodeTarget    = null;
   Element            nodeTempTgt   = null;

   // Per-call copies start from the init values, so values read from a source node apply to this
   // call only and never change the fields.
   String             strContainer  = m_strContainer;
   String             strRuleSet    = m_strRuleSet;
   String             strTarget     = m_strTarget;

   RuleSet            agenda        = null;
   org.w3c.dom.Document agendaData  = null;



     try
     {
       if(DELoader2.getLogger().isOn(2))
       {
         DELoader2.getLogger().log(2, CLASS_NAME,
           "execute()", "Running RulesEngineRunTask");
       }


       //
       // If a source node path is configured, the containerNode, ruleSet, and target are read
       // from the source node configuration.
       // ------------------------------------------------------------------------------------------------
       if(m_strSource.length() > 0)
       {
         // The source path is evaluated relative to domNodeData; e.g. the default .//ruleConfig
         // finds a ruleConfig element at any depth below it.
         if((nodeConfig = (Element)domNodeData.selectSingleNode(m_strSource)) == null)
         {
           iRet     = 1;
           strErrMsg = "Invalid request format.  Source node not found: " + m_strSource;


           if(DELoader2.getLogger().isOn(8))
           {
             DELoader2.getLogger().log(8, CLASS_NAME,
               "execute()", strErrMsg);
           }

           rC.setCode(iRet);
           rC.setDescription(strErrMsg);

           return(rC);
         }

          strContainer = XMLHelpers.getNodeValue(nodeConfig, "containerNode", m_strContainer);
          strRuleSet   = XMLHelpers.getNodeValue(nodeConfig, "ruleSet",       m_strRuleSet);
          strTarget    = XMLHelpers.getNodeValue(nodeConfig, "targetNode",    m_strTarget);
       }

       // The container element and its whole subtree are serialised with asXML and reparsed as an
       // org.w3c.dom document, the type executeRulesSet takes.
       if ((nodeTempTgt = (Element) domNodeData.selectSingleNode(strContainer)) != null)
       {
         String	strData 		= nodeTempTgt.asXML();

         // A name unknown to the service yields null here, which leads to code 3 below.
         agenda            		= RulesEngineNSServiceSingleton.getInstance().getRuleSet(strRuleSet);

         agendaData             = RulesEngineTaskUtils.createXmlDocument(strData);
         strData				= null;

         if(agenda != null)
         {

           if(DELoader2.getLogger().isOn(2))
           {
           	DELoader2.getLogger().log(2, CLASS_NAME,
           		"execute()", "Running the RulesEngine");
           }
           // Results are read from the document the rule set returns, not from the copy passed in.
           agendaData = agenda.executeRulesSet(agendaData);
           if(DELoader2.getLogger().isOn(2))
           {
           	 DELoader2.getLogger().log(2, CLASS_NAME,
           		"execute()", "RulesEngine Returned");
           }

           // add the rule set application information to the whiteboard
           // ------------------------------------------------------------
           nodeTarget = XMLHelpers.createTargetPath(domNodeData, strTarget, true, false);

           if(nodeTarget != null)
           {
             // Put the rules attributes in the whiteboard
             // ----------------------------------------------------------
             //
             // Expected input XML:
             //  <rules>
             //     <rule id="x" name="y" ...... />
             //  </rules>
             //
             // ----------------------------------------------------------

             org.dom4j.Element nodeRuleOutput = nodeTarget.addElement("rules");
             // All five output elements are added before the result is inspected, so each exists
             // under the target even when the result has no matching section; a rerun against the
             // same target appends a second set beside the first.
             org.dom4j.Element nodeLobOutput  = nodeTarget.addElement("lobsUpdate");
             org.dom4j.Element nodeFldOutput  = nodeTarget.addElement("updateFields");
             org.dom4j.Element nodeEngOutput  = nodeTarget.addElement("engineUpdate");
             org.dom4j.Element nodeRejOutput  = nodeTarget.addElement("rulesRejections");

             org.w3c.dom.NodeList nlLobsValues =null;
             org.w3c.dom.NodeList nlUpdFldValues =null;
             org.w3c.dom.NodeList nlEngValues =null;
             org.w3c.dom.NodeList nlRulesRejValues =null;
             // getElementsByTagName searches the whole result document, so item(0) is the first
             // rules element at any depth in document order and any later rules element is
             // ignored.
             org.w3c.dom.NodeList nlRuleValues = agendaData.getElementsByTagName("rules");
             if(nlRuleValues.getLength() > 0)
             {
               org.w3c.dom.Node rulesNode = nlRuleValues.item(0);
               org.w3c.dom.Node ruleNode = null;
               // The child list also holds text and comment nodes, which the loop skips.
               NodeList nlAllRules		= rulesNode.getChildNodes();

               // elRule and ruleNode keep the last element child after the loop; if rules has
               // none, both stay null and the call after the loop adds nothing because its node
               // argument is null.
               Element elRule = null;
               NamedNodeMap nmRuleAttrs = null;

               // iterate through and add each rule with its attributes
               // ------------------------------------------------------

               if(DELoader2.getLogger().isOn(2))
               {
                 DELoader2.getLogger().log(2, CLASS_NAME,
                   "execute()", "Adding Rules");
               }
               // Every child element of the rules element produces one output rule element, in
               // document order.
               for(int i = 0; i < nlAllRules.getLength(); i++ )
               {
                 // get all the individual attribute nodes
                 // ----------------------------------------------------
                 if(nlAllRules.item(i).getNodeType() != Node.ELEMENT_NODE)
                   continue;
                 // Attributes are copied one by one, so a result child <rule id="R1"
                 // name="MinAge"/> becomes <rule id="R1" name="MinAge"/> under the output rules
                 // element.
                 elRule = nodeRuleOutput.addElement("rule");
                 ruleNode = nlAllRules.item(i);

                 nmRuleAttrs =  ruleNode.getAttributes();

                 if(nmRuleAttrs.getLength()>0)
                 {

                   for (int j=0;j<nmRuleAttrs.getLength();j++)
                   {
                     // Attribute Node
                     // ----------------------------------------------------
                     org.w3c.dom.Node attributeNode = nmRuleAttrs.item(j);
                     String name = attributeNode.getNodeName();
                     String value = attributeNode.getNodeValue();

                     if(DELoader2.getLogger().isOn(2))
                     {
                       DELoader2.getLogger().log(2, CLASS_NAME,
                      	 "execute()", "Setting rule attribute - Name: " + name + "' Value:'" + value + "'");
                     }

                     elRule.addAttribute(name, value);

                   }
                 }
                 else
                 {

                   if(DELoader2.getLogger().isOn(2))
                   {
                     DELoader2.getLogger().log(2, CLASS_NAME,
                     	 "execute()", "No Attributes to add");
                   }
                 }
               }

               // Add corresponding WB Data to last rule node
               // ------------------------------------------------------
               setNodeChildrenAsWBData( elRule, ruleNode );
             }

             // ADD LOBS OUTPUT TO THE WHITEBOARD
             // ----------------------------------------------------------
             nlLobsValues = agendaData.getElementsByTagName("lobsUpdate");
             // Only direct children of the first lobsUpdate element are copied, as name and text
             // pairs; e.g. <lobsUpdate><lob>AUTO</lob></lobsUpdate> adds <lob>AUTO</lob> under the
             // output lobsUpdate element.
             if(nlLobsValues.getLength() > 0) // add lob data
             {
               if(DELoader2.getLogger().isOn(2))
               {
                 DELoader2.getLogger().log(2, CLASS_NAME,
                   "execute()", "Adding updateLob data to the whiteboard");
               }
               org.w3c.dom.Node lobsUpdateNode = nlLobsValues.item(0);
               setNodeChildrenAsWBData( nodeLobOutput, lobsUpdateNode );
             }
             else
             {
               if(DELoader2.getLogger().isOn(2))
               {
                 DELoader2.getLogger().log(2, CLASS_NAME,
                   "execute()", "No updateLob node found");
               }
             }


             // ADD UPDATEFIELDS OUTPUT TO THE WHITEBOARD
             // ----------------------------------------------------------
             
             nlUpdFldValues = agendaData.getElementsByTagName("updateFields");
             if(nlUpdFldValues.getLength() > 0) // add update field data
             {
               org.w3c.dom.Node UpdFldUpdateNode = nlUpdFldValues.item(0);
               if(DELoader2.getLogger().isOn(2))
               {
                 DELoader2.getLogger().log(2, CLASS_NAME,
                   "execute()", "Adding updateFields to the whiteboard");
               }
               setNodeChildrenAsWBData( nodeFldOutput, UpdFldUpdateNode );
             }
             else
             {
               if(DELoader2.getLogger().isOn(2))
               {
                 DELoader2.getLogger().log(2, CLASS_NAME,
                   "execute()", "No updateField node found");
               }
             }


             // ADD ENGINE UPDATE TO THE WHITEBOARD
             // ----------------------------------------------------------

             nlEngValues = agendaData.getElementsByTagName("engineUpdate");
             // engineUpdate is handled like lobsUpdate and updateFields: direct children of its
             // first match only, one level deep.
             if (nlEngValues.getLength() > 0) // add the engine update data to the whiteboard
             {
               org.w3c.dom.Node EngUpdateNode = nlEngValues.item(0);
               setNodeChildrenAsWBData(nodeEngOutput, EngUpdateNode);

               if(DELoader2.getLogger().isOn(2))
               {
                 DELoader2.getLogger().log(2, CLASS_NAME,
                   "execute()", "Adding engineUpdate to the whiteboard");
               }
             }
             else
             {
               if(DELoader2.getLogger().isOn(2))
               {
                 DELoader2.getLogger().log(2, CLASS_NAME,
                   "execute()", "No engineUpdate fields to add to the whiteboard");
               }
             }


             // ADD RULES REJECTIONS OUTPUT TO THE WHITEBOARD
             // ----------------------------------------------------------

             nlRulesRejValues = agendaData.getElementsByTagName("rulesRejections");
             if(nlRulesRejValues.getLength() > 0) // add rules rejection data
             {
               // Each child element of the first rulesRejections element becomes one rejection element.
               // Each such child must carry an id attribute.
               org.w3c.dom.NodeList nlAllRejections = nlRulesRejValues.item(0).getChildNodes();

               // iterate through and add each rejection with its attributes w/ whiteboard data
               // ------------------------------------------------------
               String ruleId = null;
               String ruleName = null;
               String fieldName = null;

               if(DELoader2.getLogger().isOn(2))
               {
                 DELoader2.getLogger().log(2, CLASS_NAME,
                   "execute()", "Adding ruleRejections to the whiteboard");
               }
               for(int i = 0; i < nlAllRejections.getLength(); i++ )
               {

                 if(nlAllRejections.item(i).getNodeType() != Node.ELEMENT_NODE)
                   continue;

                 Element rejectionElement = nodeRejOutput.addElement("rejection");

                 // get the attributes and whiteboard data from each rejection node
                 // ----------------------------------------------------
                 org.w3c.dom.Node ruleNode = nlAllRejections.item(i);
                 org.w3c.dom.NamedNodeMap mAttrs = ruleNode.getAttributes();
                 // A rejection child without an id attribute makes getNamedItem return null, and
                 // the resulting NullPointerException ends the method with code 999 after the
                 // earlier sections have already been written to the target.
                 ruleId = mAttrs.getNamedItem("id").getNodeValue();
                 ruleName = mAttrs.getNamedItem("id").getNodeValue();

                 rejectionElement.addAttribute("id", ruleId);
                 rejectionElement.addElement("error").setText(ruleName);

                 // The rejection's own child nodes are copied under it, one level deep, after the
                 // id attribute and error element.
                 setNodeChildrenAsWBData(rejectionElement, ruleNode);
               }
             }
             else
             {
               if(DELoader2.getLogger().isOn(2))
               {
                 DELoader2.getLogger().log(2, CLASS_NAME,
                   "execute()", "No ruleRejections added to the whiteboard");
               }
             }

             // Code 0 is set only once every section has been copied; the description names the
             // rule set actually used, which may come from the source node.
             iRet       = 0;
             strErrMsg = "RuleSet " + strRuleSet + " was applied";
           }
           else
           {

             iRet       = 4;
             strErrMsg = "Could not create target node";

             if(DELoader2.getLogger().isOn(8))
             {
               DELoader2.getLogger().log(8, CLASS_NAME,
               	"execute()", strErrMsg);
             }
           }
         }

         else
         {
           iRet       = 3;
           strErrMsg = "RuleSet: " + strRuleSet + " not found";

           if(DELoader2.getLogger().isOn(8))
           {
		   		 DELoader2.getLogger().log(8, CLASS_NAME,
		   		 	"execute()", strErrMsg);
           }
         }
       }
       else
       {
         iRet       = 2;
         strErrMsg = "Container node not found: " + strContainer;

         if(DELoader2.getLogger().isOn(8))
         {
	   		DELoader2.getLogger().log(8, CLASS_NAME,
	   			"execute()", strErrMsg);
         }
       }
     }
     catch(Exception e)
     {
       e.printStackTrace();

       iRet       = 999;
       strErrMsg = "Exception caught: " + e.toString();

       if(DELoader2.getLogger().isOn(8))
       {
		   DELoader2.getLogger().log(8, CLASS_NAME,
		   	"execute()", strErrMsg);
       }
     }

     // Every path except the missing-source case reaches this point, so the code and description
     // chosen in any branch are returned here.
     rC.setCode(    iRet);
     rC.setDescription(strErrMsg);



     return(rC);
  }

  /**
   * Parses the task configuration and sets the four fields; strData must be non-empty because its
   * last character is read before parsing. Expected shape, for example:
   * <config><sourceNode>.//ruleConfig</sourceNode><containerNode>//policy</containerNode><ruleSet>RS1</ruleSet><targetNode>//results</targetNode></config>.
   * A parse failure is caught and leaves every field as it was.
   */
  public final void init(String strData)
  {
    int         iLen        = strData.length();
    char 				cLast 			= strData.charAt(iLen - 1);
    Element     nodeConfig  = null;


    if(DELoader2.getLogger().isOn(2))
    {
      DELoader2.getLogger().log(2, CLASS_NAME,
       		"init()", "strData = " + strData);
    }

    try
    {
			// remove the last character
			if(cLast == '\0')
      {
				// A trailing NUL character is dropped so the parser does not see it after the root
				// element.
				strData		= strData.substring(0, iLen - 1);
			}
			// Parse the string into a dom4j document.
      m_domDoc = DocumentHelper.parseText(strData);
      // A job from the host's job tables (ViewLoader) wraps the task parameters in <config><parameters>.
      if (m_domDoc.getRootElement().element("parameters") != null)
        m_domDoc = DocumentHelper.parseText(m_domDoc.getRootElement().elementText("parameters"));

      // The XPath config selects the root element only when it is named config; any other root
      // leaves the defaults in place.
      if((nodeConfig = (Element)m_domDoc.selectSingleNode("config")) != null)
      {
        // When a config element exists, all four settings are replaced by its children's text, so
        // a child left out there no longer keeps its default; a sourceNode left out counts as empty.
        m_strSource        = XMLHelpers.getNodeValue(nodeConfig, "sourceNode");

        m_strContainer     = nodeConfig.elementText("containerNode");
        m_strRuleSet       = nodeConfig.elementText("ruleSet");

        m_strTarget        = nodeConfig.elementText("targetNode");
      }

      if(DELoader2.getLogger().isOn(2))
      {
      	DELoader2.getLogger().log(2, CLASS_NAME,
      		"init()", "SourceNode:    " + m_strSource);
      	DELoader2.getLogger().log(2, CLASS_NAME,
      		"init()", "ContainerNode: " + m_strContainer);
      	DELoader2.getLogger().log(2, CLASS_NAME,
      		"init()", "RuleSet:       " + m_strRuleSet);
      	DELoader2.getLogger().log(2, CLASS_NAME,
      		"init()", "TargetNode:    " + m_strTarget);
      }
		}
		catch(DocumentException e)
		{
		}

	} 


  /**
   * Copies each direct child of n into el as name and text pairs through setNodeAsWhiteBoardData;
   * a null n adds nothing, and deeper descendants are not visited.
   */
  public static void
  setNodeChildrenAsWBData(  Element  el,
                            Node   n )
  {
		// For each child node, construct an element from the name of the node and the text of its first child.
      // ----------------------------------------------------------------------------------
	  if(DELoader2.getLogger().isOn(2))
	  {
        DELoader2.getLogger().log(2, CLASS_NAME,
    		  "setNodeChildrenAsWBData()", "setNodeChildrenAsWBData()");
    }
		if(n != null)
		{
		   NodeList nlChildren= n.getChildNodes();
		   for(int i = 0; i < nlChildren.getLength(); i++)
		   {
		       setNodeAsWhiteBoardData(el, nlChildren.item(i));
		   }
		}
	}	

  /**
   * Appends to el one element named after n, holding the value of n's first child; e.g.
   * <amount>125</amount> gives <amount>125</amount> and <flag/> gives an empty <flag/>.
   */
  public static void
  setNodeAsWhiteBoardData(  Element  el,
                            Node   n )
  {
     String  strValue      =  null;
     String strName				=  null;


     	 strName = n.getNodeName();
       // A child without a first child gets empty text. Only that first child's value is used, so a
       // child with several text or element children keeps just the first.
       strValue = (n.getFirstChild() == null) ? "" : n.getFirstChild().getNodeValue();

  	   if(DELoader2.getLogger().isOn(2))
		   {
		     DELoader2.getLogger().log(2, CLASS_NAME,
		      "setNodeAsWhiteBoardData()", "setNodeAsWhiteBoardData()");
		   }

       if (strName != "#text")
       {
       
   
	       el.addElement(strName).setText(strValue);
	   
		       if(DELoader2.getLogger().isOn(2))
		       {
		         DELoader2.getLogger().log(2, CLASS_NAME,
		     	    "setNodeAsWhiteBoardData()", "Setting white board data - Name:'" + 
		         			  strName + "' Value:'" + strValue + "'");
		       }

       }
   }


}
