package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.jobManager.de.deObject;
import com.milavik.de.ReturnCode;
import com.milavik.de.TaskBase;
import com.milavik.deloader.DELoader2;

import org.dom4j.Element;

/**
 * Task for the decision engine that clears the rule set cache held by the rules engine service
 * singleton.
 */
public class RulesEngineClearCache extends TaskBase
{
	static final String CLASS_NAME = "com.milavik.awd.ns2.jobManager.ke.tasks.RulesEngineClearCache";	
	private String m_strName = "RulesEngineClearCache";

	public RulesEngineClearCache() 
	{
		if (DELoader2.getLogger().isOn(2))	
		{
			DELoader2.getLogger().log(2, CLASS_NAME, "RulesEngineClearCache()", "RulesEngineClearCache()" );					
		}
	}

	public String getTaskName()
	{ 
		return m_strName;
	}

	/**
	 * This method called when the task executed and initiates
	 * the suitable run method depending on the object passed by the white board.
	 *
	 * @param oDataBean Object Object that contains the input XML document
	 * @return ReturnCode that contains the return message, or null if the thread was interrupted
	 */
	public final ReturnCode execute(Object oDataBean)
	{		
		ReturnCode rcResult = new ReturnCode(m_strName);
		StringBuffer sbValue = new StringBuffer(128);
		long lStartTime = 0, lCurrentTime = 0, lEndTime = 0;
		lStartTime = System.currentTimeMillis();

        // An interrupted thread gets null instead of a ReturnCode, so callers must handle a null
        // result.
        if ( Thread.currentThread().isInterrupted() )
        {
	        return null;        
        }

		if (DELoader2.getLogger().isOn(128))	
		{
			sbValue = new StringBuffer(256);
			sbValue.append("Begin Task: ");
			sbValue.append( m_strName);
			DELoader2.getLogger().log(128, CLASS_NAME, "execute()", sbValue.toString() );					
			sbValue.setLength(0);			
		}

		try
		{
			// A deObject is unwrapped to the dom4j element of its dataset, and a bare Element is
			// passed straight through. Any other type, including null, is reported as code 999
			// without throwing.
			if (oDataBean instanceof deObject)
			{
				Element rootElem = ((deObject)oDataBean).getDataset().getElement();
				rcResult = execute(rootElem);
			}
			else if (oDataBean instanceof Element)
			{
				rcResult = execute((Element)oDataBean);
			}
			else
			{
				rcResult.setCode ( 999 );
                rcResult.setDescription ( "Not a deObject or a dom4j element" );
			}
		}
		catch (Exception e)
		{
			rcResult.setCode ( 999 );
			rcResult.setDescription ( "Exception caught in RulesEngineClearCache: " + e.toString());
			if (DELoader2.getLogger().isOn(8))	
			{
				DELoader2.getLogger().log(8, CLASS_NAME, "execute()", "Exception caught in RulesEngineClearCache: " + e.toString() );					
			}
		}		

		// The elapsed time is measured here, after the work, so it includes the logging done
		// before the try block.
		lCurrentTime = System.currentTimeMillis();
		
		if (DELoader2.getLogger().isOn(128))	
		{
			sbValue = new StringBuffer(256);
			sbValue.append("End Task: ");
			sbValue.append( m_strName );		
			sbValue.append(" Execution Time: ");
			sbValue.append(String.valueOf(lCurrentTime - lStartTime));			
            sbValue.append(" Milliseconds");
			DELoader2.getLogger().log(128, CLASS_NAME, "execute()", sbValue.toString() );					
			// At trace level 128 the end message also goes to standard output as well as the
			// logger.
			System.out.println( sbValue.toString());
			sbValue.setLength(0);			
		}

		//==================================================
		// Good Idea to clear the reference.
		//==================================================		
		sbValue = null;
		return rcResult;
	}

	/** Business Logic starts here	*/
	/**
	 * this method clears the RuleSet cache
	 *
	 * @param tcRootElem the input XML element from the white board
	 * @return ReturnCode with the result of clearing the cache
	 */
	public final ReturnCode execute(Element tcRootElem)
	{	
		ReturnCode rcResult = null;
		rcResult = new ReturnCode(m_strName);
		
		String strMethodName 	= "execute";
		int nCode = 0;
		String strDescription = "RuleSet cache cleared";	
			
		try
		{
			RulesEngineNSServiceSingleton oRulesEngine = RulesEngineNSServiceSingleton.getInstance();
			
			//==================================================
			// Clear the RuleSet cache
			//==================================================
			if (DELoader2.getLogger().isOn(2))
			{
				DELoader2.getLogger().log(2, CLASS_NAME, "execute()", "Clearing RulesEngine ruleset cache");
			}
						
			// getInstance never returns null, so in practice this check always passes.
			if(oRulesEngine != null)
			{
				if (DELoader2.getLogger().isOn(2))
				{
					DELoader2.getLogger().log(	2, 
												CLASS_NAME, 
												"execute()", 
												"Clearing RulesEngine ruleset cache");
				}
				
				oRulesEngine.clearRulesCash();
			}			

		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			nCode = 999;
            strDescription = "Exception caught: " + e.toString();

            if (DELoader2.getLogger().isOn(8))
            {
                DELoader2.getLogger().log(8, CLASS_NAME, "execute()", strDescription );
            }
        }

        // The result is 0 with "RuleSet cache cleared" unless clearing threw, in which case it is
        // 999 with the exception text.
        rcResult.setCode ( nCode );
        rcResult.setDescription ( strDescription );

        return rcResult;
	}

	/**
	 * this method sets up the class for use later; nothing to do here
	 *
	 * @param className the name of the class
	 */
    public final void init( String className )
    {
       return;
   
    }
}
