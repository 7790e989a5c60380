package org.eclipse.cobol.debug.internal.core.model;

/**
 * Counting semaphore.
 * It's been used to make a single event queue for Eclpise event dispatching and listeners. 
 * That way, all events are firstly queued and then dispatched to the event/listner thread via a callback.
 * The Semaphore object is also associated with a runnable.
 */
public class Semaphore {
    /**
     * Count of releases not yet consumed by acquire.
     */
    protected long notifications;
    protected Runnable runnable;
    
     // constructor
    public Semaphore(Runnable run) {
    	runnable = run; 
        notifications = 0;
     }

     /**
      * Wait for a notification; blocking while no notifications are available.
      * advanced implementation here is interruptible
      */
    public synchronized void acquire() throws InterruptedException {
    	// check the interrupted status up front
    	if (Thread.interrupted())
    		throw new InterruptedException();
    	
    	// A loop, because notifyAll wakes every waiter and wake-ups can be spurious. Each woken
    	// thread checks the count again, so one release lets only one waiter through.
    	while (notifications <= 0) {
    		try {
    			wait();	// may throw InterruptedException
    		}
    		catch (InterruptedException ex) {
    			// in this particular case I want to have the exception re-thrown.
    			throw ex;
    		}
    	}
    	// Only reached with a positive count, so the count never goes below zero.
    	--notifications;
    }
       
      /**
      * return the runnable associated with the semaphore
      */
    public Runnable getRunnable() {
    	return runnable;
    }
      
    /** 
     * two semaphores are equal if they share the same runnable
     */
    public boolean equals(Object sg) {
    	// Equality depends only on the runnable's identity, not on the count.
    	return (runnable == ((Semaphore) sg).runnable) ? true : false;
     }
     
    /** 
     * returns the hash code of the associated runnable
     */
    public int hashCode() {
    	// Matches equals: semaphores sharing a runnable get the same hash code.
    	return runnable.hashCode();
    }

     /**
      * Notify a waiting thread through this semaphore.
      * This method does not block (only take a lock).
      */
    public synchronized void release() {
    	++notifications;
    	// All waiters are woken, and the loop in acquire lets only as many through as there are
    	// notifications.
    	notifyAll();
    }

    public String toString() {
        return runnable.toString();
     }
}
