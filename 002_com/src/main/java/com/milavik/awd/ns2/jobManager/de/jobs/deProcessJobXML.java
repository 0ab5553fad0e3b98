package com.milavik.awd.ns2.jobManager.de.jobs;

import com.milavik.awd.ns2.jobManager.de.viewFields;
import com.milavik.de.javajob.JavaJobBase;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * This job converts a KE style job in XML into a DE XML format.
 * It runs three Java tasks, starting with the first:
 *  1: deNameLinks, names each link uniquely within a job.
 *  2: deJobinJob, converts TaskDef info.
 *  3: deFixTaskDef, converts the Job XML from KE to DE format.
 */
public class deProcessJobXML extends JavaJobBase {

   /**Names of the process steps.*/
   public static final String PROCESSSTEP_DEJOBINJOB = "deJobinJob";
   /**
    * Step names also serve as the task definition names that link targets resolve against, so they
    * must stay unique and match CONFIGDATA name values.
    */
   public static final String PROCESSSTEP_NAMELINKS = "deNameLinks";
   public static final String PROCESSSTEP_DEFIXTASKDEF = "deFixTaskDef";
   /**
    * Run order is NameLinks, then JobinJob (link L2), then FixTaskDef (link L1). The start step
    * must be NameLinks for all three to run.
    */
   public static final String PROCESSSTEP_INITIAL = PROCESSSTEP_NAMELINKS;

   /**Config data for each process step.*/
   public static final String CONFIGDATA_DEJOBINJOB =
   "<config><name>deJobinJob</name><description>Convert TaskDef info</description><parameters></parameters><host></host><security></security><experience>9</experience><preDLL></preDLL><preFunction></preFunction><preParameters></preParameters><postDLL></postDLL><postFunction></postFunction><postParameters></postParameters><nextType>B</nextType><template>DLL</template><goBack>D</goBack><saveWB>N</saveWB><groupName></groupName></config>";
   public static final String CONFIGDATA_DENAMELINKS =
   "<config><name>deNameLinks</name><description>Name each link uniquely within a job</description><parameters></parameters><host></host><security></security><experience>9</experience><preDLL></preDLL><preFunction></preFunction><preParameters></preParameters><postDLL></postDLL><postFunction></postFunction><postParameters></postParameters><nextType>B</nextType><template>DLL</template><goBack>D</goBack><saveWB>N</saveWB><groupName></groupName></config>";
   public static final String CONFIGDATA_DEFIXTASKDEFS =
   "<config><name>deFixTaskDef</name><description>Convert Job XML from KE to DE format</description><parameters></parameters><host></host><security></security><experience>9</experience><preDLL></preDLL><preFunction></preFunction><preParameters></preParameters><postDLL></postDLL><postFunction></postFunction><postParameters></postParameters><nextType>B</nextType><template>DLL</template><goBack>D</goBack><saveWB>N</saveWB><groupName></groupName></config>";

   /** This is the String referencing the Java TaskDefinition Element
    *  which do the actual work of this JavaJob.
    */
   public static final String OBJECT_JOBINJOB =
	   "com.milavik.awd.ns2.jobManager.ke.tasks.deJobinJob";
   /**
    * Class names are loaded as Java tasks through type_JAVA task definitions.
    */
   public static final String OBJECT_NAMELINKS =
	   "com.milavik.awd.ns2.jobManager.ke.tasks.deNameLinks";
   public static final String OBJECT_FIXTASKDEFS =
	   "com.milavik.awd.ns2.jobManager.ke.tasks.deFixTaskDef";

   /**Job Origin to assign  */
   public static final String JOBORIGIN = "Knowledge Enabler - Host:AWD";


/** default constructor.
 */
public deProcessJobXML()
throws ClassNotFoundException{
    // Passes this class's own name as the job name, plus the origin and start step.
    super(deProcessJobXML.class.getName(), JOBORIGIN, PROCESSSTEP_INITIAL);
}

/**
 * returns DocumentElement of Job xml.
 */
public Element getJobElement(){
    // Builds the whole job tree: the job element, the process step group with three linked steps,
    // and the task definitions.
    Element returnElement = null;
    // Get a verified document factory.
    DocumentFactory docFactory = verifyFactory( null );

    //First, I create a JobManager element with empty job element
    returnElement = super.createJobAndParentElements( docFactory );

    //Second, create ProcessStepGroup element
    //Get back the ProcessStepGroup Element
    Element processStepsElement = super.createProcessSteps(docFactory);
    //I add it to the Job Element, which placed it above it as parent.
    returnElement.add( processStepsElement );

    //Third, generate ProcessSteps and Linkgroup data
    //Initialize aProcessStep to null
    Element aProcessStep = null;
    //Initialize linkgroup element
    Element linksElement = null;

    //(R)eturn (C)ode link element
    Element rcLinkElement = createLink(docFactory,
                                       "L1",
                                       viewFields.opp_equals,
                                       0, PROCESSSTEP_DEFIXTASKDEF);
    //Create a LINKGROUP ELEMENT in the Document factory and feed it
    //the Link element that indicates its location.
    linksElement = createLinks(  docFactory,
                                 new Element[]{ rcLinkElement } );
    //now create the process parms for this pro7cess step, notice
    //that we add the parent of the element is also passed into this
    //method because the element returned is a non-branch element, in
    //this case, PROCESS in the parent resides in the PROCESSSTEP.
    //Create ProcessElement.
    aProcessStep = createProcessStep( docFactory, PROCESSSTEP_DEJOBINJOB,
                viewFields.type_task, CONFIGDATA_DEJOBINJOB, true,
                createTaskProcess( docFactory, PROCESSSTEP_DEJOBINJOB),
                      linksElement );
    //place the ProcessStep w/Links element into the PROCESSSTEPGROUP.
    processStepsElement.add( aProcessStep );

    //Set up Link Records for NameLinks to use.
    rcLinkElement = createLink(docFactory, "L2",
                               viewFields.opp_equals, 0, PROCESSSTEP_DEJOBINJOB);
    //now create standard link group element.
    linksElement = createLinks(  docFactory, new Element[]{ rcLinkElement } );
    //now create the process parms for this pro7cess step, notice
    //that we add the parent of the element is also passed into this
    //method because the element returned is a non-branch element, in
    //this case, PROCESS in the parent resides in the PROCESSSTEP.
    aProcessStep = createProcessStep( docFactory, PROCESSSTEP_NAMELINKS,
                viewFields.type_task, CONFIGDATA_DENAMELINKS, true,
                createTaskProcess( docFactory, PROCESSSTEP_NAMELINKS),
                      linksElement );
    //place the ProcessStep w/Links element into the PROCESSSTEPGROUP.
    processStepsElement.add( aProcessStep );

    //Now, create Fix Tasks step
    //now create standard link group element.
    linksElement = createLinks(  docFactory, new Element[]{} );//no more steps.
    // An empty link group marks FixTaskDef as the last step: no return code leads onward.
    aProcessStep = createProcessStep( docFactory, PROCESSSTEP_DEFIXTASKDEF,
                viewFields.type_task, CONFIGDATA_DEFIXTASKDEFS, true,
                createTaskProcess( docFactory, PROCESSSTEP_DEFIXTASKDEF),
                      linksElement );
    //place ProcessStep w/Links element into the PROCESSSTEPGROUP.
    processStepsElement.add( aProcessStep );

    //Fourth, create TaskDefs Element.
    Element taskDefsElement = createTaskDefsElement(docFactory, new Element[]
      {
          createTaskDef(docFactory,PROCESSSTEP_DEJOBINJOB,
                  viewFields.type_JAVA, "",OBJECT_JOBINJOB )
         ,createTaskDef(docFactory,PROCESSSTEP_NAMELINKS,
                  viewFields.type_JAVA, "",OBJECT_NAMELINKS )
         ,createTaskDef(docFactory,PROCESSSTEP_DEFIXTASKDEF,
                  viewFields.type_JAVA, "",OBJECT_FIXTASKDEFS )
      });
    //Add Entire TaskDefs Element to the Job Element Doc
    returnElement.add(taskDefsElement);

    // Each step needs a matching task definition by name, or it has no code to run.
    return returnElement;
 }//end of method getJobElement

/** Set's the App name */
public void init( String newApp ){
   // The init string is used as the app name, not as task configuration.
   setApp( newApp );
}

}//end of class deProcessJobXML
