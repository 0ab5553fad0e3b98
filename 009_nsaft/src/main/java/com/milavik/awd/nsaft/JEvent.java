package com.milavik.awd.nsaft;

/**
 * A counting event used to signal waiting threads.
 */

public class JEvent
{
  // Keep track of the number of times the signal method is called
  private int m_iPostCount = 0;

  public JEvent()
  {
  }

  // Notification Method
  public synchronized void eventSignal()
  {
    m_iPostCount++;
    notifyAll();
  }

  // Pause Method
  public synchronized int eventWait()
  {
    // The loop rechecks after spurious wakeups, and interrupts are swallowed, so only a signal
    // ends the wait.
    while (m_iPostCount == 0)
    {
      try
      {
        wait();
      }
      catch (InterruptedException e)
      {
        // keep waiting until signalled
      }
    }
    // The count is not cleared here; until eventReset is called, later waits return at once.
    return m_iPostCount;
  }

  // Reset Method
  public synchronized void eventReset()
  {
    m_iPostCount = 0;
  }
}
