/*
 * Collects the count, sum, minimum and maximum of int samples and writes them on one line with an
 * integer average.
 */
package com.milavik.awd.util;

import java.io.IOException;
import java.io.Writer;

public class Stat {
	private String name;
	private int    number = 0;
	private int    total = 0;
	/**
	 * With no samples, report prints Integer.MAX_VALUE as min and 0 as max.
	 */
	private int    min = Integer.MAX_VALUE;
	private int    max = 0;

	public Stat() {
		this.name="unnammed";
	}

	public Stat(String name) {
		this.name = name;
	}

	public synchronized void add(int value)
	{
		number++;
		total += value;
		if(value > max) max = value;
		if(value < min) min = value;
	}

	public void report(Writer out) throws IOException {
		out.write(name);
		out.write(" number : ");
		out.write(String.valueOf(number));
		out.write(" min    : ");
		out.write(String.valueOf(min));
		out.write(" max    : ");
		out.write(String.valueOf(max));
		out.write(" average: ");
		// Integer division, so samples 3 and 4 give an average of 3. A zero count prints 0 instead
		// of dividing.
		out.write(String.valueOf(number == 0 ? 0 : total/number));
		out.write("\n");
	}
}
