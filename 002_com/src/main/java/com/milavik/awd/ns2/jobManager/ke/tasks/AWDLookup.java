package com.milavik.awd.ns2.jobManager.ke.tasks;

/**
 * Lookup task; behaves exactly like AWDLookupLOB.
 */
public class AWDLookup extends AWDLookupLOB
{

}
