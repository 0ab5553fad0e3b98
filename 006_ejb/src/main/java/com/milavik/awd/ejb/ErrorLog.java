/*
 * Appends timestamped lines to a log file whose path and debug switch are read from the bean's
 * JNDI environment, unless a path is passed in. Each write first calls makeBackupFile, which
 * renames the file once it grows past maxSize. It then opens the file in append mode, writes one
 * line ending in CRLF and closes it, so no stream stays open between calls. debug writes only when
 * debugOn was true at construction, while log always writes. All write methods are synchronized on
 * the instance, so they order writes from that one instance only.
 */
package com.milavik.awd.ejb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public final class ErrorLog{

   boolean debugOn = false;
   /**
    * Shared by all instances: 1024 * 1024 = 1,048,576 bytes. The file is rolled only when its
    * length is strictly greater than this, checked before each write, so the line that crosses the
    * limit still lands in the old file.
    */
   static long maxSize = (1024 * 1024); // 1 meg
   private String errFname;
   private File errFile;
   FileOutputStream  fos     ;
   Date              logDTime;
   long              logTime ;

   public ErrorLog(){
      logDTime = new Date();
      logTime = logDTime.getTime();
      // debugOn is read once here, so a later change to the env entry has no effect on this
      // instance.
      debugOn = getDebugOn();
      errFname = getErrorFile();
      errFile = new File(errFname);
   }

   public ErrorLog( String errfname ){
      logDTime = new Date();
      logTime = logDTime.getTime();
      debugOn = getDebugOn();
      // Only the source of the path differs from the no-argument constructor; the debug switch
      // still comes from JNDI.
      errFname = errfname;
      errFile = new File(errFname);
   }
   
   
   public synchronized void debug( Object caller, String msg ){
      debug(caller.toString()+"::"+msg);
   }
   
   public synchronized void debug( String msg){
      // The timestamp is refreshed even when debugging is off and nothing is written.
      logDTime = new Date();
      if(debugOn == true){
         try{
            this.makeBackupFile(errFile);
            fos = new FileOutputStream(errFname, true);
            fos.write(("["+logDTime+"]" + msg + "\r\n").getBytes());
            fos.close();
         }catch(Exception e) { e.printStackTrace();}
      }
   }
   
   public boolean getDebugOn(){
      boolean tempDebug = false;
      String dbg = "false";
      try{
         javax.naming.Context initial = new InitialContext();
         dbg =(String)initial.lookup("java:/comp/env/debugOn");
      }catch( NamingException e)  {  
         e.printStackTrace() ;   
      } 
      dbg = dbg.trim();
      if( dbg==null ) dbg="false";
      // After trimming, Boolean parsing gives true only for "true" in any letter case; any other
      // text, or the default kept when the lookup fails, gives false.
      tempDebug = new Boolean(dbg).booleanValue();
      return tempDebug;
   }

   public String getErrorFile() {
      String errorLogFile = null;
      try{
         javax.naming.Context initial = new InitialContext();
         errorLogFile =(String)initial.lookup("java:/comp/env/errorLogPath");
      }catch( NamingException e)  {  
         e.printStackTrace() ;   
      }
      // Returns null when the errorLogPath lookup fails.
      return errorLogFile;
   }
   
   public synchronized void log( Exception e ){ 
      logDTime = new Date();
      logTime = logDTime.getTime();
      try{
         // makeBackupFile runs here and again inside log(String), so the size check happens twice
         // for one exception.
         this.makeBackupFile( errFile );
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         PrintWriter pw = new PrintWriter(baos,true);
         // The stack trace is rendered into memory so that it is written as one stamped entry
         // through log(String).
         e.printStackTrace( pw );
         // The String overload stamps the line with its own current time.
         log( baos.toString() );
      }catch(Throwable ee) { ee.printStackTrace(); } 
   }

   public synchronized void log( Object caller, String msg){
      log( caller.toString()+"::"+msg);
   }
   
   public synchronized void log( String msg){
      logDTime = new Date();
      logTime = logDTime.getTime();
      try{
         this.makeBackupFile( errFile );
         // The file is opened in append mode and closed after one line, so a file renamed by
         // makeBackupFile is recreated at the same path on the next write.
         fos = new FileOutputStream(errFname, true);
         // log(String) takes a new time for each line it writes.
         fos.write(("["+logDTime+"]" + msg + "\r\n").getBytes());
         fos.close();
      }catch(Throwable ee) { ee.printStackTrace(); }
   }
   
   private boolean makeBackupFile(File currentFile){
      boolean hasWorked = false;
      try{
         String backupFname = null;
         //if the file size is > maxSize, then rename it
         if( currentFile.length() > maxSize ){
            String fullPath = currentFile.getAbsolutePath() ;
            int index       = fullPath.lastIndexOf(".")    ;
            Calendar gCal = Calendar.getInstance();
            // Day, zero-based month, year, hour, minute and second are joined with no separators
            // or padding.
            String dateString      = gCal.get(Calendar.DATE)+""+ gCal.get(Calendar.MONTH) +""+ gCal.get(Calendar.YEAR)+""+ gCal.get(Calendar.HOUR_OF_DAY) +""+ gCal.get(Calendar.MINUTE)+""+gCal.get(Calendar.SECOND); 
            // The digits are inserted before the last dot in the absolute path, so a path ending
            // in err.log becomes err<digits>.log; with no dot, they are appended at the end.
            if (index > -1)
               backupFname = fullPath.substring(0, index) + dateString + "" + fullPath.substring(index);
            else
               backupFname = fullPath + dateString;
            // A failed rename only returns false, which the callers ignore, and the next write
            // appends to the same file.
            hasWorked = currentFile.renameTo(new File(backupFname)); 

         }
      }catch( Exception e ){
         e.printStackTrace();
      }
      return hasWorked;
   }
}
