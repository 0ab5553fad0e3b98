/*
 * Creates timers on the JVM's monotonic nanosecond clock, read as fractional milliseconds; each
 * timer formats intervals without grouping separators, so 1234 ms prints as "1234".
 */
package com.melvozo.timing;

import java.text.NumberFormat;

/**
 * Creates timers based on the JVM's high-resolution clock.
 */
public class TimerFactory {
	public static ITimer newTimer() {
		return new ITimer() {
			private final NumberFormat format = createFormat();

			public double getCalcTime() {
				return System.nanoTime() / 1000000.0;
			}

			public NumberFormat format() {
				return format;
			}

			public String getFormattedInterval(double start) {
				// Rounds to whole milliseconds, so 2.4 ms gives "2" and 2.5 gives "3".
				return format.format(Math.round(getCalcTime() - start));
			}
		};
	}

	private static NumberFormat createFormat() {
		NumberFormat format = NumberFormat.getInstance();
		format.setGroupingUsed(false);
		return format;
	}
}
