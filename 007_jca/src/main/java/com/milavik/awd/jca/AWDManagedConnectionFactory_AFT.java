package com.milavik.awd.jca;

/**
 * This class is essentially just a stub class that passes through to the actual
 * <code>AWDManagedConnectionFactory_Base</code> with the name of this class'
 * corresponding <code>AWDManagedConnection</code> class.
 */
public class AWDManagedConnectionFactory_AFT 
			  extends com.milavik.awd.jca.AWDManagedConnectionFactory_Base {

	//
	// The managed connection class is loaded once and cached in
	// managedConnectionClass.
	//
	private static final String NAME_MANAGED_CONNECTION = (AWDManagedConnectionFactory_AFT.managedConnectionClass == null ? (managedConnectionClass = loadClass("com.milavik.awd.jca.AWDManagedConnection_AFT")):AWDManagedConnectionFactory_AFT.managedConnectionClass).getName();
	private static final long serialVersionUID = -6383616136392582595L;
	/**
	 * Declared after the initializer above but still readable there, since static fields start as
	 * null before the initializers run.
	 */
	static Class managedConnectionClass;
public AWDManagedConnectionFactory_AFT() {
	super();
}
/**
 * Returns the name of the managed connection class this factory creates.
 * @return java.lang.String
 */
protected String getManagedConnectionName() {
	return NAME_MANAGED_CONNECTION;
}
static Class loadClass(String classname)
{
  try
  {
    return Class.forName(classname);
  }
  catch(ClassNotFoundException e)
  {
    // The checked lookup failure becomes an Error, since static initialization cannot throw
    // checked exceptions.
    throw new NoClassDefFoundError(e.getMessage());
  }
}
}
