package com.milavik.awd.ns2.jobManager.de;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.nullIterator;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.de.ReturnCode;
import com.milavik.de.TaskBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Element;

/**
 * Base for tasks that run on a whiteboard dataset: it adapts the generic TaskBase call to
 * execute(wbDataset, TraceFlag) and parses "/name=value" task parameters.
 */
public abstract class deTaskBase extends TaskBase {

   /** Parameter parsing error. Given is task name and parameter string.*/
   public static final awdMessageFormat BADPARAM = new awdMessageFormat(
                                   "BADPARAM",
                                   "Cannot parse parameters for the task "+
                                   "{0}, Parameters = {1}.");
   /** Object given is not a deObject. Given is task name.*/
   public static final awdMessageFormat NOTDEOBJ = new awdMessageFormat(
                                   "NOTDEOBJ",
                                   "Given object was not a deObject. "+
                                   "Cannot execute task {0}.");

   /** Task parameters, passed in on initialization.*/
   private Map parameters = null;
   /**
    * Holds the "/name=value" list actually parsed: the raw init string, or the parameters field
    * taken from it when it parses as XML.
    */
   private String parameterString = null;
   /**
    * Raw string from the first parseParameters call; later calls compare against it to skip
    * re-parsing.
    */
   private String taskConfigInfo = null;
   /**
    * Set only when the parameter string parses as XML; getTaskName depends on it.
    */
   private wbDataset taskConfigInfoDataset = null;
   /**
    * Set only for the length of execute(Object) and cleared before it returns.
    */
   protected deObject deObj = null;

   public void init( String configdata ){
      parseParameters( configdata );
   }

   public String getParameterString(){
      return parameterString;
   }

   public wbDataset getConfigData(){
      return taskConfigInfoDataset;
   }

   /**
    * Accepts a deObject or a dom4j Element; anything else is logged and returns the initial code.
    * An awdError sets Integer.MIN_VALUE and its message; any other exception is logged and
    * recorded on the dataset, but the code stays at the initial value.
    */
   public ReturnCode execute( Object obj ){
      ReturnCode rc = new ReturnCode( -2147483647, getName(),
                                      "execute", "" );
      wbDataset data = null;
      TraceFlag trace = null;
      try{
         deObj = (deObject)obj;
         data = deObj.getDataset();
         trace = deObj.getTraceFlag();
      }catch(ClassCastException cce){
         // An Element is wrapped in a new dataset and uses the global trace flag, since it carries
         // none of its own.
         if ( obj instanceof Element ){
            data = new wbDataset((Element)obj);
            trace = Core.trace;
         }else{
            log.log(NOTDEOBJ,getTaskName());
            return rc;
         }
      }
      try{
         int ret = execute(data,trace);
         rc.setCode(ret);
      }catch(awdError awdE){
         data.addError(awdE,getTaskName());
         rc.setCode(Integer.MIN_VALUE);
         rc.setDescription( awdE.getMessage() );
      }catch(Exception e){
         log.log(e, getTaskName());
         data.addError(awdError.internalError(102),getTaskName());
      }
      // Trace bit 16384 dumps the resulting dataset XML after every run, including failed ones.
      if (trace.isOn(TraceFlag.XML_InOut)){
         log.debug("XML output from task "+getTaskName()+" is :\n"+
                        data.xmlDoc(true));
      }
      deObj = null;
      return rc;
   }

   public abstract int execute( wbDataset data, TraceFlag trace ) throws awdError;

   public void parseParameters( String params ){

     // The first call fixes taskConfigInfo. A repeat with the same string returns early. A
     // different string is parsed again, but taskConfigInfo keeps the first value.
     if ( taskConfigInfo == null ){
      taskConfigInfo = params;
      parameterString = params;
     }else{
       if ( taskConfigInfo.equals(params) ) //already parsed
        return;
     }

      // Check to see if this is in new configuration format which is
      // <config> ... </config>
      try{
         // If the string is XML, the parameter list is read from its parameters field. Parse
         // failures are ignored and the raw string is used as it is.
         wbDataset wbConfig = Core.xmlParser.parseString(params);

         taskConfigInfoDataset = wbConfig; //okay set.
         wbConfig = null; //clean!

        //parse it out, it always comes in as the parameter string
        if ( taskConfigInfoDataset != null ){
          params = stdFields.keParameters.get( taskConfigInfoDataset );
          parameterString = params;
        }
      }catch(Exception e){ } //swallow exception

      // Parse the parameters as a /tag=value style list.

      // Parameters are given in form /name=value /size=short or /label="value"
      // String.indexOf will return 1st instance of search arg
      //    note: " " added, to ensure that the path /d is seen /d, not /direct
      // Notice that my string strips the leading / sign right off

      try{
         // Worked example: "/size=short /label=\"two words\"". The first pass cuts up to the " /"
         // at 11, giving size=short. The next pass starts at that space, sees a quote after '=',
         // ends at the closing quote at 29 and gives label=two words. Nothing follows, so the loop
         // stops.
         if (params != null && params.length() > 0 &&  params.indexOf('/') != -1){
            parameters = new HashMap();
            int index = params.indexOf("/");
            int secondIndex = 0,eqlSign = 0;
            int quoteOffset = 0;
            while ( index != -1 && secondIndex != -1 ){
               secondIndex = params.indexOf( " /",index + 1 );
               eqlSign = params.indexOf("=", index + 1);
               quoteOffset = 0;
               // A quoted value ends at the next quote rather than at " /", so it may contain
               // spaces and slashes.
               if ( params.charAt(eqlSign + 1) == '\"'){
                  quoteOffset = 1;
                  secondIndex = params.indexOf("\"", eqlSign + 2);
               }
               String p;
               if ( secondIndex == -1 )
                  p = params.substring(index + 1);
               else
                  p = params.substring(index + 1, secondIndex);
               // After the first pair, index points at the space before '/', so the slash arrives
               // as part of the substring.
               if ( p.startsWith("/"))
                  p = p.substring(1);
               int idx = p.indexOf('=');
               // A segment without '=' is dropped, and is reported only when trace bit 8 is on.
               if ( idx == -1 ){
                  if ( Core.trace.isOn( TraceFlag.DEBUG ) )
                     log.log(BADPARAM, getTaskName(),params);
               }else{
                  String key = p.substring(0, idx).trim();
                  String value = p.substring(idx + 1 + quoteOffset).trim();
                  parameters.put(key,value);
                  if ( Core.trace.isOn( TraceFlag.DEBUG ) )
                     log.debug("Params for task "+getTaskName()+
                          " "+key+" = "+value);
               }
               // Searching from the end of the segment just taken finds the next pair. For a
               // quoted value, the search starts at its closing quote.
               index = params.indexOf( " /",secondIndex );
            }
         }
      }catch(Exception e){
         log.log(e,"taskDefinition::parseParameters( "+params+"), \n"+
            StringHelpers.strStackTrace(e));
      }
   }

   /**
    * Returns null when no parameters were parsed or the tag is absent.
    */
   public String getParameter( String tag ){
      if ( parameters == null ) return null;
      return (String)parameters.get(tag);
   }

/**
 * Returns a iterator of parameters, name value pairs, should be string
 * string pairs.
 */
   public Iterator iterateParameters(){
      if ( parameters == null ) return new nullIterator();
      return parameters.entrySet().iterator();
   }

   /**
    * Empty unless the configuration parsed as XML.
    */
   public String getTaskName(){
      if ( taskConfigInfoDataset != null )
         return stdFields.keTaskName.get(taskConfigInfoDataset);
      return "";
   }

}
