package com.milavik.awd.util;

import java.io.Writer;

/*
 * 
 * Utility Writer that does nothing to prevent NullPointerExceptions
 * and sundry errors
 *
 */
public class nullWriter extends Writer
{
	/**
	 * Every method discards its input, so this writer can stand in wherever output should be
	 * dropped.
	 */
	public void flush(){}
	public void close(){}
	public void write(char[] c, int o, int l){}
	public void write(char[] c){}
	public void write(int c){}
	public void write(String str){}
	public void write(String str, int o, int l){}
}
