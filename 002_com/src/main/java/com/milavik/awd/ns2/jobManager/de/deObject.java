/*
 * Carries a job's dataset and trace flag into the decision engine, along with a by-name object
 * cache that is created on the first add and discarded by clearCache.
 */
package com.milavik.awd.ns2.jobManager.de;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.HashMap;


public class deObject {

    protected wbDataset data;
    protected TraceFlag trace;
    
    private HashMap objectCache = null;

	public deObject(wbDataset data, TraceFlag trace){
		this.data  = data;
		this.trace = trace;
	}

	public wbDataset getDataset(){
		return this.data;
	}

	public TraceFlag getTraceFlag(){
		return this.trace;
	}

	/**
	 * A repeated name replaces the object stored earlier.
	 */
	public void addObjectToCache(String objectName, Object object) {
		if ( this.objectCache == null ) {
			this.objectCache = new HashMap();
		}
		
		this.objectCache.put(objectName, object);
	}

	public Object getObjectFromCache(String objectName) {
		if ( this.objectCache == null ) return null;
		return this.objectCache.get(objectName);
	}
	
	/**
	 * After clearing, lookups return null until the next add creates a new map.
	 */
	public void clearCache() {
		if (this.objectCache == null) return;
		this.objectCache.clear();
		this.objectCache = null;
	}
	
	
}
