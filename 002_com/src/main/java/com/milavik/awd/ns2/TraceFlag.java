/*
 * Names the trace bits for the flag base class. Each constant is a distinct single bit, so several
 * can be ORed into one value and each tested alone, as in Core.trace.isOn(TraceFlag.DEBUG).
 */
package com.milavik.awd.ns2;

import com.milavik.awd.util.flag;

import java.io.Serializable;

public class TraceFlag extends flag implements Serializable {
   /**
    * Values double at each step from 0x01, so the constants fill all 32 bits of an int; for
    * example, Application|DEBUG is 0x09.
    */
   public static final int Application   =         0x01;
   public static final int UserError     =         0x02;
   public static final int Performance   =         0x04;
   public static final int DEBUG         =         0x08;

   public static final int JobExecution  =         0x10;
   public static final int TaskExecution =         0x20;
   public static final int JobDetails    =         0x40;
   public static final int TaskDetails   =         0x80;

   public static final int Views         =        0x100;
   public static final int ViewBuild     =        0x200;
   public static final int ViewParse     =        0x400;
   public static final int ViewErrors    =        0x800;

   public static final int ViewBuffers   =       0x1000;
   public static final int ViewSendRecv  =       0x2000;
   public static final int XML_InOut     =       0x4000;
   public static final int nsLoader_runJob=      0x8000;

   public static final int CommTO        =      0x10000;
   public static final int CommNew       =      0x20000;
   public static final int CommWait      =      0x40000;
   public static final int PerfLogging   =      0x80000;

   public static final int JDBC_DEBUG    =     0x100000;
   public static final int JDBC_PERF     =     0x200000;
   /**
    * The undefined constants only reserve the remaining bits; no shown code gives them a meaning.
    */
   public static final int undefined14   =     0x400000;
   public static final int undefined15   =     0x800000;

   public static final int undefined16   =    0x1000000;
   public static final int undefined17   =    0x2000000;
   public static final int undefined18   =    0x4000000;
   public static final int undefined19   =    0x8000000;

   public static final int undefined20   =   0x10000000;
   public static final int undefined21   =   0x20000000;
   public static final int undefined22   =   0x40000000;
   /**
    * 0x80000000 is the sign bit of an int, so this constant is negative when read as an int.
    */
   public static final int undefined23   =   0x80000000;

   public TraceFlag() { super(); }
   /**
    * Both value constructors pass their argument straight to flag, unchanged.
    */
   public TraceFlag( long value ) { super( value ); }
   public TraceFlag( String flags ) { super( flags ); }

}  //end class TraceFlag
