/*
 * Walks one or two directory trees, printing the paths, name, modification time and length of each
 * entry the filter accepts, and waits for a byte of standard input after each one. main checks the
 * argument count, reads the optional ext= and subdir= settings, and calls compare. compare walks
 * each root that is a directory, the first before the second.
 */
package com.milavik.awd.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CompareFiles
{
   static void walkDir(File root, FileFilter filter, boolean walkChildren) throws IOException
   {
      // With main's FileExtentionFilter, subdirectories are listed, and so walked, only if their
      // own names end in the extension.
      File[] files = root.listFiles(filter);
      Date date = new Date();
      SimpleDateFormat formater = new SimpleDateFormat("yyyy MM dd  hh:mm:ss");
      for (int i=0; i<files.length; i++)
      {
         date.setTime(files[i].lastModified());
         System.out.println(new StringBuffer("getAbsolutePath  : ").append(files[i].getAbsolutePath()).toString());
         System.out.println(new StringBuffer("getCanonicalPath : ").append(files[i].getCanonicalPath()).toString());
         System.out.println(new StringBuffer("getName          : ").append(files[i].getName()).toString());
         System.out.println(new StringBuffer("getPath          : ").append(files[i].getPath()).toString());
         System.out.println(new StringBuffer("toString         : ").append(files[i].toString()).toString());
         System.out.println(new StringBuffer("lastModified     : ").append(files[i].lastModified()).toString());
         System.out.println(new StringBuffer("lastModified     : ").append(formater.format(date)).toString());
         System.out.println(new StringBuffer("length           : ").append(files[i].length()).toString());
         System.out.println("");
         // Blocks on one byte of standard input before the next entry, so the walk advances only
         // as input arrives.
         System.in.read();
         // Descends right after printing a directory, so its contents appear before its later
         // siblings.
         if (walkChildren && files[i].isDirectory())
            walkDir(files[i], filter, true);
      }
   }
  /**
    * walks two directories, printing the details of each file found
    * @param dirOne first directory to walk
    * @param dirTwo second directory to walk
    * @param filter the file filter to use
    * @param walkChildren if true walks subdirectories
    * @param out output stream (may be null, defaults to System.out)
    * @throws IOException if there is an error
    */
   public static void compare(String dirOne, String dirTwo, FileFilter filter, boolean walkChildren, PrintStream out) throws IOException
   {
      if (out == null)
         out = System.out;
      File root1 = new File(dirOne);
      File root2 = new File(dirTwo);
      // A path that is not a directory is skipped without a message.
      if (root1.isDirectory())
         walkDir(root1, filter, walkChildren);
      if (root2.isDirectory())
         walkDir(root2, filter, walkChildren);
   }

   public static void main(String[] args)
   {
      try
      {
         String ext = null;
         boolean subdir = false;
         if (args.length < 2 || args.length > 4)
         {
            System.out.println("Usage : CompareFiles directoryOne directoryTwo [ext=extention] [subdir=yes/no]");
            return;
         }
         
         for (int i=2; i<args.length; i++)
         {
            // Prefixes match in any case and values keep theirs: ext=TXT gives TXT, which the
            // filter turns into .txt.
            if (args[i].toLowerCase().startsWith("ext="))
               ext = args[i].substring(4);
            if (args[i].toLowerCase().startsWith("subdir="))
               subdir = StringHelpers.isTrue(args[i].substring(7), false);
         }

         // Without ext=, ext stays null and the filter accepts every entry.
         compare(args[0], args[1], new FileExtentionFilter(ext), subdir, null);
      } catch (Exception e) {e.printStackTrace();}
   }
}
