package com.milavik.awd.util;

/**
 * A simple little class for assisting with synchronizing a
 * method to prevent overlapping.
 */
public class gateKeeper
{
	private long timeout;
	private boolean closed = false;

	public gateKeeper()
	{
		timeout = 5000;
	}

	public gateKeeper( long timeout )
	{
		this.timeout = timeout;
	}

	public synchronized void enterGate()
	{
		try
		{
			// The loop rechecks closed after each timed wait, so a waiter only leaves once the
			// gate is open; the timeout only limits how long each single wait lasts.
			while ( closed )
				wait( timeout );
		}
		catch ( Throwable t ) { /// just make sure we don't lock up, odds of that are pretty low, but to be safe...
		}
	}

	public synchronized void closeGate()
	{
		closed = true;
	}

	public synchronized void openGate()
	{
		closed = false;
		// Wakes every waiter so all of them recheck the gate at once.
		notifyAll();
	}

	public synchronized boolean checkGate()
	{
		return closed;
	}
}
