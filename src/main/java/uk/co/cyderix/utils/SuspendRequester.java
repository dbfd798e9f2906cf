package uk.co.cyderix.utils;

public class SuspendRequester
{
    private boolean suspendRequested;

  // Called to change the state of the requester.
    public synchronized void set(boolean b)
    {
        System.out.println("set() suspendRequested = " + b);
        suspendRequested = b;
        // Wakes every waiter. Only a call with false lets them leave waitForResume.
        notifyAll(); // Wake up waiters.
    }

  // Blocks the calling thread while a suspend is requested.
    public synchronized void waitForResume() throws InterruptedException
    {
        System.out.println("waitForResume() suspendRequested = " + suspendRequested);
        // Loops so that a thread woken while a suspend is still requested, including by a spurious
        // wakeup, waits again.
        while(suspendRequested)
        {
            wait(); // Wait for notification.
        }
    }
    
}
