/*
 * Stand-in for the Decision Engine (package com.milavik.de), the outside job engine that
 * deJobManager runs every job through and that can't be had here (see README.md, "Stand-ins").
 */
package com.milavik.de.tracing;

/**
 * The engine's trace bits (1024 is debug).
 */
public class TraceFlag {
	private long base = 0;

	public void set(long value) {
		base = value;
	}

	public boolean isOn(long bits) {
		return (base & bits) != 0;
	}

	public String toString() {
		return String.valueOf(base);
	}
}
