package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

public class deNameLinks extends keTaskBase
{
	public deNameLinks()
	{
	}


	/**
	 * Executes the task.
	 *
	 * Inputs:
	 *			- None.
	 *
	 * Returns:
	 *			- zero on success, one on failure.
	 */
	public int execute(wbDataset data, TraceFlag trace)
	{
		try
		{
			//Get the de document.
			wbDataset de = data.childByName("de");

			//Get the job document.
			wbDataset job = de.childByName("job");

			//Name each <link> under the process step group L1, L2, ...
			wbDataset processStepGrp = job.childByName("processstepgroup");
			// Searched recursively, so links at any depth are numbered in the order returned.
			ArrayList list = processStepGrp.childrenByName("link", null, true);
			int counter = 1;
            ListIterator i = list.listIterator();
            while (i.hasNext())
            {
                wbDataset link = (wbDataset)i.next();
				// Adds a new name child rather than replacing one, so running twice gives each
				// link a second name.
				link.newChild("name", "L" + counter);
				counter++;
            }
		}
		catch (Exception e)
		{
			log.log(e, "deNameLinks::execute");
			return 1;
		}

        // If we made it this far, then everything worked OK.
		return 0;
	}

}
