/*
 * Scans a package's source tree and writes a make include file listing its packages and classes.
 * main turns the arguments into a base package, a results file and a dependency switch, then the
 * constructor does all the work. The walk fills two sorted sets: a package for each directory that
 * directly holds .java files, and an entry for each such file. Both sets are then written as make
 * variables, with one backslash-continued entry per line.
 */
package com.milavik.awd.util;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * this class is designed to create a file that can be included in a make file to
 * process the dependencies of the Java classes automatically
 */
public class BuildDependency
{
   private TreeSet packages = new TreeSet();
   /**
    * No comparator is given, so classInfo must be Comparable, and its natural order sets the
    * output order.
    */
   private TreeSet classes = new TreeSet();
   private String baseDirectory;
   private String basePackage;

   public static void main(String[] args)
   {
      String res = "Dependency.fil";
      String pac = "com.milavik";
      boolean dep = true;
      // Unknown arguments are reported and skipped; a help argument prints usage and returns
      // before any scan.
      for (int i=0; i<args.length; i++)
      {
         // Both prefixes are eight characters long, so package=com.milavik.awd yields
         // com.milavik.awd; only all-lower or all-upper prefixes match.
         if (args[i].startsWith("package=") || args[i].startsWith("PACKAGE="))
            pac = args[i].substring(8);
         else if (args[i].startsWith("results=") || args[i].startsWith("RESULTS="))
            res = args[i].substring(8);
        else if (args[i].equalsIgnoreCase("nodep"))
            dep = false;
         else if (args[i].equalsIgnoreCase("?") || args[i].equalsIgnoreCase("-") || args[i].equalsIgnoreCase("-help"))
         {
            System.out.println("BuildDependency startup : java com.milavik.awd.util.BuildDependency [results=fileName] [package=base] [-help,-?,?]");
            System.out.println("  results is the file to put the results in. (default: Dependency.fil)");
            System.out.println("  package is the base package (includes all packages below this. (default: com.milavik)");
            System.out.println("  nodep places no dempendency information in the file.)");
            System.out.println("  help prints this message.");
            return;
         }
         else
            System.out.println(new StringBuffer("Unknown command line parameter (").append(args[i]).append(")").toString());
      }
      new BuildDependency(pac, res, dep);
   }

   public BuildDependency(String basePackage, String results, boolean getDependents)
   {
      try
      {
         this.basePackage = basePackage;
         baseDirectory = PtoD(basePackage);
         File root = new File(baseDirectory);
         // The path is tried relative to the working directory, then one level up; if neither is a
         // directory, nothing is written.
         if (!root.isDirectory())
         {
            root = new File(new StringBuffer("..\\").append(baseDirectory).toString());
            if (!root.isDirectory())
            {
               System.out.println(new StringBuffer("The requested diretory (").append(baseDirectory).append(") is NOT a directory.").toString());
               return;
            }
         }
         
         dumpDir(root);

         // The results file is opened only after the walk and replaces any existing file of that
         // name.
         FileWriter out = new FileWriter(results);

         out.write("packages    = \t");
         Iterator packageIter = packages.iterator();
         while (packageIter.hasNext())
         {
            // Each entry is preceded by a backslash, a newline and a tab, so make reads the list
            // as one continued line.
            out.write("\\\n\t");
            out.write((String)packageIter.next());
         }
         out.write("\n\n\n");

         out.write("classes     =  ");
         Iterator classIter = classes.iterator();
         while (classIter.hasNext())
         {
            classInfo info = (classInfo)classIter.next();
            out.write("\\\n\t");
            out.write(info.getName());
         }
         out.write("\n\n\n");

         if (getDependents)
         {
            Iterator dependIter = classes.iterator();
            while (dependIter.hasNext())
            {
               classInfo info = (classInfo)dependIter.next();
               info.output(out);
            }
         }

         out.write("jarpackages    = \t");
         Iterator jarPkgIter = packages.iterator();
         while (jarPkgIter.hasNext())
         {
            out.write("\\\n\t");
            out.write(PtoD((String)jarPkgIter.next()));
            out.write("\\*.class");
         }
         out.write("\n\n\n");

         out.flush();
         out.close();
      }
      catch (Exception e)
      {
         System.out.println(e.toString());
         e.printStackTrace();
      }
   }

   private void dumpDir(File dir)
   {
      File[] files = dir.listFiles();
      boolean isPackage = false;
      for (int i=0; i<files.length; i++)
      {
         if (files[i].isDirectory())
            dumpDir(files[i]);
         else if (files[i].getName().endsWith(".java"))
         {
            classes.add(new classInfo(files[i], basePackage));
            isPackage = true;
         }
      }
      // Only .java files directly in this directory count, so a folder holding just subfolders
      // adds no package.
      if (isPackage)
         packages.add(DtoP(dir.getPath()));
   }

   protected static String PtoD(String packageName)
   {
      // Semicolons become spaces that trim removes at the ends, so com.milavik; gives com\milavik.
      return packageName.replace('.', '\\').replace(';',' ').trim();
   }

   protected static String DtoP(String directory)
   {
      // The directory path may carry a "..\" prefix when the fallback root was used; it is dropped
      // before the package name is formed.
      if (directory.startsWith("..\\"))
         directory = directory.substring(3);
      return directory.replace('\\', '.').trim();
   }
}
