/*
 * Accepts files whose names end in one extension, ignoring case; the extension is fixed at
 * construction, and a null extension accepts everything.
 */
package com.milavik.awd.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * This stream file filter makes filters based on file extentions.
 */
public class FileExtentionFilter implements FilenameFilter, FileFilter
{
   private String ext;

   public FileExtentionFilter(String ext)
   {
      if (ext == null)
         this.ext = null;
      else
      {
         // The extension starts at the first dot: txt and TXT become .txt, report.TXT becomes
         // .txt, and a.b.c becomes .b.c.
         int idx = ext.indexOf('.');
         if (idx == -1)
            this.ext = new StringBuffer(".").append(ext.toLowerCase()).toString();
         else
            this.ext = ext.substring(idx).toLowerCase();
      }
   }

   public boolean accept(File dir, String name)
   {
      if (ext == null)
         return true;
      return name.toLowerCase().endsWith(ext);
   }

   public boolean accept(File file)
   {
      if (ext == null)
         return true;
      return file.getName().toLowerCase().endsWith(ext);
   }
}
