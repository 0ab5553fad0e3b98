/*
 * Stand-in for the object pool of the outside web framework com.milavik.ecomm, which can't be
 * had here (see README.md, "Stand-ins"): an object that a PoolCtrlr keeps.
 */
package com.milavik.ecomm.util;

public interface PoolObj {
	/** called once when the pool creates the object, with the pool's init object */
	void setInitObject(Object initObject);

	/** called when the pool drops the object */
	void destroyObject();

	void setElementId(int id);

	int getElementId();
}
