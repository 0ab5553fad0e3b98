/*
 * When initialised, logs the init data (only under debug tracing), the configuration file name and
 * each startup argument. It then runs the NSLogEnvironment job with a new dataset that names the
 * job and the application.
 */
package com.milavik.awd.util;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.whiteboard.wbDataset;

public class NSLogEnvironment implements iLoadable {


    public String getName()
    {
        return "NSLogEnvironment";
    }

    public void init(wbDataset initData) throws awdError
    {
			  log.debug("\n");
			  log.debug("*** NSLogEnvironment Loadable ***");
              if (Core.trace.isOn(TraceFlag.DEBUG))
                  log.debug("initdata: " + initData.toString());
              log.debug( "Start Logging Environment");
			  log.debug("configFileName: " + Core.configFileName.toString());
			  log.debug("StartupArgs: ");
        	for (int i = 0; i < Core.startupArgs.length; i++)
        		log.debug( Core.startupArgs[i]);

			  wbDataset data = new wbDataset("LogNetServerEnvironment");
			  data.newChild("jobName",    "NSLogEnvironment");
			  data.newChild("appName",    "nslogenvironment");

              Core.jobs.runJob("NSLogEnvironment", data, Core.trace);

              // Logged after runJob, so the output shows the dataset as it stands once the job
              // returns.
              log.debug(data.toString());
              log.debug("End Logging Environment\n");
    }
}
