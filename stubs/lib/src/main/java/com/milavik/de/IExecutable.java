/*
 * Stand-in for the Decision Engine (package com.milavik.de), the outside job engine that
 * deJobManager runs every job through and that can't be had here (see README.md, "Stand-ins").
 */
package com.milavik.de;

import com.milavik.de.tracing.TraceFlag;

/**
 * A job ready to run on a job's data.
 */
public interface IExecutable {
	ReturnCode execute(String appName, Object data, TraceFlag trace);
}
