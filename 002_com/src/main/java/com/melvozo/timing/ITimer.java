package com.melvozo.timing;

import java.text.NumberFormat;

/**
 * A timer for measuring intervals in milliseconds.
 */
public interface ITimer {
	/** the timer's current time in milliseconds (only differences between two readings are meaningful) */
	double getCalcTime();

	/** the format used for intervals */
	NumberFormat format();

	/** the whole milliseconds elapsed since start, as formatted by format() */
	String getFormattedInterval(double start);
}
