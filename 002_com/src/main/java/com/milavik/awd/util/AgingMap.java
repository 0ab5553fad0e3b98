package com.milavik.awd.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is a map that automatically ages it's contents.
 */
public class AgingMap implements Runnable
{
	private Map list = Collections.synchronizedMap(new HashMap());
	private long timeoutValue;
	private long sleepPeriod;
	private Thread me;

	/**
	 * create an aging Map
	 * @param secondsTimeout The length of time in seconds to wait for no activity before timing an item out.
	 * @param secondsSleep The length of time in seconds to sleep before again checking to see if an item needs to be timed out.
	 */
	public AgingMap(int secondsTimeout, int secondsSleep)
	{
		// Seconds are converted to milliseconds in int arithmetic before widening, so values above
		// about 2147483 seconds overflow.
		timeoutValue = secondsTimeout * 1000;
		sleepPeriod = secondsSleep * 1000;
		// A daemon thread at slightly lowered priority, so it never keeps the JVM alive.
		me = new Thread(this);
		me.setPriority(Thread.NORM_PRIORITY - 1);
		me.setDaemon(true);
		me.start();
	}

	public void put(Object key, iAgingItem item)
	{
		list.put(key, item);
	}

	public iAgingItem remove(Object key)
	{
		return (iAgingItem)list.remove(key);
	}

	public iAgingItem get(Object key)
	{
		return (iAgingItem)list.get(key);
	}

	public Object[] values()
	{
		return list.values().toArray();
	}

	public void run()
	{
		try
		{
			while (true)
			{
				try
				{
					Thread.sleep(sleepPeriod);
					long now = System.currentTimeMillis();
					List expired = new ArrayList();
					synchronized (list)
					{
						Iterator i = list.values().iterator();
						while (i.hasNext())
						{
							iAgingItem item = (iAgingItem)i.next();
							// Persistent items are never timed out, whatever their last activity.
							if (item.isPersistent() == false)
							{
								if (now - item.lastActivity() > timeoutValue)
								{
									// The entry is removed before timedOut() is called, so the
									// callback sees it already gone from the map.
									i.remove();
									expired.add(item);
								}
							}
						}
					}
					for (int n = 0; n < expired.size(); n++)
					{
						((iAgingItem)expired.get(n)).timedOut();
					}
				}
				catch (InterruptedException e) { return; }
				catch (Exception e) {}
			}
		}
		catch (Exception e) {log.log(e, "AgingList::run");}
	}

	/**
	 * Interrupting ends the sleep; the resulting exception escapes the inner loop and ends run().
	 */
	public void kill()
	{
		try
		{
			me.interrupt();
		} catch(Throwable e) {}
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("AgingMap has ");
		buf.append(list.size());
		buf.append("items.\n");
		Iterator i = list.entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry item = (Map.Entry)i.next();
			buf.append("   ");
			buf.append(item.getKey());
			buf.append(" : ");
			buf.append(item.getValue());
			buf.append("\n");
		}
		return buf.toString();
	}
}
