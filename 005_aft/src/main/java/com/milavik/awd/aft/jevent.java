package com.milavik.awd.aft;

// A java equivalent to a windows event
public class jevent
{
    public synchronized void eventSignal()
    {
        // add one to the post count
        _postCount++;
        
        // wake up all waiting threads
        notifyAll();
    }

    public synchronized int eventWait()
    {
        // if there is nothing to read wait for a signal
        while (_postCount == 0)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
            }
        }
          
        // Waiting does not consume a signal; the count stays up until eventReset clears it.
        return (_postCount);
    }

    public synchronized void eventReset()
    {
        _postCount = 0;
    }
    
    private int _postCount = 0;
}
