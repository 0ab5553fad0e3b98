package com.milavik.awd.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helper class to assist in file-base operations
 */
public class FileHelpers
{
   public static byte[] loadBinaryFile(String fileName) throws FileNotFoundException, IOException
   {
      return loadBinaryFile(fileName, -1);
   }

   /**
    * loads the contents of a binary file into a byte array
    * @param fileName the name of the file to load
    * @param numBytes the maximum number of bytes to load, -1 means load all bytes
    */
   public static byte[] loadBinaryFile(String fileName, int numBytes) throws FileNotFoundException, IOException
   {
      File file = null;
      FileInputStream fis = null;
      byte[] buf = (byte[])null;

      try
      {
         file = new File(fileName);
         fis = new FileInputStream(file);
         // Files longer than Integer.MAX_VALUE bytes wrap when cast to int.
         int size = (int)file.length();
         // -1 means no limit; otherwise the buffer is cut to numBytes.
         if ((numBytes != -1) && (size > numBytes))
            size = numBytes;
         buf = new byte[size];
         // A single read may return fewer bytes than requested; the buffer is not refilled, so the
         // tail could stay zero.
         fis.read(buf, 0, size);
      }
      finally
      {
         try
         {
            if (fis != null)
            {
               fis.close();
               fis = null;
            }
            if (file != null)
               file = null;
         } catch (Throwable e) {log.log(e, "FileHelpers::loadBinaryFile");}
      }
      return buf;
   }

   /**
    * loads the contents of a text file into a string
    * @param fileName the name of the file to load
    */
   public static String loadFile(String fileName) throws FileNotFoundException, IOException
   {
      // Decodes with the platform default charset.
      return new String(loadBinaryFile(fileName));
   }

   public static void saveFile(String fileName, byte[] data) throws IOException
   {
      // false truncates any existing file instead of appending.
      BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileName, false));
      out.write(data);
      out.close();
   }

   /**
    * copys the specified file to a second file name
    * @param fileName source of copy
    * @param newFileName destination of copy
    */
   public static void CopyFile(String fileName, String newFileName) throws FileNotFoundException, IOException
   {
      File infile = new File(fileName);
      BufferedInputStream in  = new BufferedInputStream(new FileInputStream(infile));
      // The whole file is read into one buffer sized from its length, so large files need equal
      // memory.
      int insize = (int)infile.length();
      File outfile = new File(newFileName);
      File destinationDir = outfile.getParentFile();
      // Missing parent directories of the destination are created first.
      if (destinationDir != null && destinationDir.exists() == false) 
      	destinationDir.mkdirs();
      BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outfile));
      byte[] buf = new byte[insize];
      in.read(buf, 0, insize);

      out.write(buf, 0, insize);
      in.close();
      out.close();
   }

   /**
    * delete a file
    * @param fileName the file to delete
    */
   public static void deleteFile(String fileName)
   {
      File temp = null;
      try
      {
         temp = new File(fileName);
         // The result of delete() is ignored; a failed delete is silent.
         temp.delete();
      }
      finally
      {
         if (temp !=null)
            temp = null;
      }
   }

   /**
    * create the directory tree
    * @param dirPath the pathname of the directory tree
    * @return true on success, false on failure
    */
	public static boolean makeDirectories(String dirPath)
	{
		File temp = new File(dirPath);
		// Returns false if the directory already exists, not only on failure.
		return temp.mkdirs();
	}

   /**
    * determine if the file exists
    * @param fileName the file to check for
    * @return true if the file exists
    */
   public static boolean fileExists(String fileName)
   {
      File temp = new File(fileName);
      return temp.isFile();
   }

   /**
    * determine if the directory exists
    * @param pathName the path to check for
    * @return true if the path exists
    */
   public static boolean directoryExists(String pathName)
   {
      File temp = new File(pathName);
      return temp.isDirectory();
   }

    /**
     * determine if the abstractfile exists
     * @param fileName the path to check for
     * @return true if the path exists
     */
    public static boolean abstractFileExists(String fileName)
	 {
        File temp = new File(fileName);
        // Despite the name, this is true only for a directory.
        return temp.isDirectory();
    }

   /**
    * Creates a temporary file name
    * @param prefix prefix to put on the file name
    * @param suffix suffix to put on the file name
    * @return the full path of the new file
    */
   public static String createTempFile(String prefix, String suffix) throws IOException
   {
      File temp = null;
      String fileName = null;
      try
      {
         // The file is actually created on disk and left there; only its canonical path is
         // returned.
         temp = File.createTempFile(prefix, suffix);
         fileName = temp.getCanonicalPath();
      }
      finally
      {
         if (temp !=null)
            temp = null;
      }
      return fileName;
   }
}
