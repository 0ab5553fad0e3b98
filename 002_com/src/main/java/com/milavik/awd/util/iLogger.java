package com.milavik.awd.util;

/**
 * Una interfaz hacia el sistema de registro
 */
public interface iLogger extends iLoadable
{
	/**
	 * Detiene el registro.
	 */
	void stop();
	/**
	 * Escriba un mensaje al archivo log.
	 * @param msg  el mensaje a escribir.
	 */
	void log( String msg );
}
