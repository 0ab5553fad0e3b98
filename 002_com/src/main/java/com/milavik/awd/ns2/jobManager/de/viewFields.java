/*
 * Shared string constants for building and reading job XML: attribute and element tag names,
 * one-letter process-step type codes, code-language codes, link operators and class names.
 * deProcessJobXML uses opp_equals for its return-code links, type_task for each process step and
 * type_JAVA for each task definition, so changing a value here changes the XML those jobs produce.
 * Every field is a public static final String, so the class keeps no state.
 */
package com.milavik.awd.ns2.jobManager.de;

public class viewFields {
   public static final String attr_name     = "name";
   /**
    * attr_list and type_list hold the same value "L", so a comparison against either one also
    * matches the other.
    */
   public static final String attr_list     = "L";
   public static final String type_task     = "T";
   public static final String type_job      = "J";
   public static final String type_multiple = "M";
   public static final String type_list     = "L";
   public static final String type_direct   = "D";
   /**
    * deProcessJobXML passes type_JAVA as the code language for all three of its task definitions.
    */
   public static final String type_JAVA     = "JVA";
   public static final String type_COM      = "COM";
   public static final String type_DLL      = "DLL";
   /**
    * deProcessJobXML builds both of its links with opp_equals and return code 0.
    */
   public static final String opp_equals    = "=";
   public static final String opp_notEquals = "<>";
   public static final String val_zero      = "0";

	/**
	 * deProcessJobXML's class name as a plain string, so renaming or moving that class breaks this
	 * reference without a compile error.
	 */
	public static final String val_jobToProcessXML = "com.milavik.awd.ns2.jobManager.de.jobs.deProcessJobXML";

   public static final String loader_dnAdmin  = "dnadmin";

   public static final String tag_countryCode  = "countryCode";
   /**
    * dom4j element names are case-sensitive, so the mixed camel-case and lowercase spellings of
    * these tags must stay exactly as written.
    */
   public static final String tag_jobManager  = "JobManager";
   public static final String tag_jobName  = "jobName";
   public static final String tag_appName  = "appName";
   public static final String tag_dst  = "dst";
   public static final String tag_de  = "de";
   public static final String tag_job  = "job";
   public static final String tag_name = "name";
   public static final String tag_initProcessStep = "initprocessstep";
   public static final String tag_app = "app";
   public static final String tag_jobOrigin = "joborigin";
   public static final String tag_processStepGroup = "processstepgroup";
   public static final String tag_taskDefGroup = "taskdefgroup";
   public static final String tag_processStep = "processstep";
   public static final String tag_processStepType = "processsteptype";
   public static final String tag_config = "config";
   public static final String tag_configData = "configdata";
   public static final String tag_process = "process";
   public static final String tag_linkGroup = "linkgroup";
   public static final String tag_taskDef = "taskdef";
   public static final String tag_codeLanguage = "codelanguage";
   public static final String tag_objectName = "objectname";
   public static final String tag_methodName = "methodname";
   public static final String tag_link = "link";
   public static final String tag_operator  = "operator";
   public static final String tag_returnCode  = "returncode";
   public static final String tag_nextStep  = "nextstep";
   public static final String tag_nativeTaskDef  = "nativetaskdef";
   public static final String tag_parameters  = "parameters";
   public static final String JNI_TASK_NAME  = "com.milavik.awd.ns2.jobManager.ke.tasks.keJNI";
}
