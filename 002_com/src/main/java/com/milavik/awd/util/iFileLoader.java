package com.milavik.awd.util;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Load the contents of a specified file.
 */
public interface iFileLoader
{
	/**
	 * Charga el archivo especificado.
	 * @param   file  El archivo para cargar.
	 * @throws java.io.FileNotFoundException on failure
	 */
	public void loadFile( File file ) throws FileNotFoundException;

	/**
	 * Nombre del archivo cargado.
	 * @return   Nombre del archivo completo.
	 */
	public String fileName();
}
