package com.fenrenix.tde.core;

/**
 * The timer task execution thread.  This class
 * takes in a TaskQueue object and runs the tasks in it when their
 * execution time is reached, until the queue is empty and no more
 * tasks may be scheduled.
 *
 */
class TimerThread extends Thread
{
    /**
     * Cleared only under the queue lock; once false and the queue empties, the loop ends.
     */
    boolean newTasksMayBeScheduled = true;

    private TaskQueue queue;

    TimerThread (TaskQueue queue)
    {
        this.queue = queue;
    }

    public void run ()
    {
        try
        {
            mainLoop();
        }
        finally
        {
            // Someone killed this Thread, behave as if Timer cancelled
            synchronized (queue)
            {
                newTasksMayBeScheduled = false;
                // Drops the queued tasks so a dead timer holds no references to them.
                queue.clear(); // Eliminate obsolete references
            }
        }
    }

    /**
     * The main timer loop.  (See class comment.)
     */
    private void mainLoop ()
    {
        while (true)
        {
        	
            try
            {
                OS2200TimerTask task;
                boolean taskFired;
                synchronized (queue)
                {
                    // Wait for queue to become non-empty
                    while (queue.isEmpty() && newTasksMayBeScheduled)
                 
                        queue.wait();
                    // Reached only when no more tasks may be scheduled, so the thread ends.
                    if (queue.isEmpty())
                        break; // Queue is empty and will forever remain; die

                    // Queue nonempty; look at first evt and do the right thing
                    long currentTime, executionTime;
                    task = queue.getMin();
                    // The task lock is taken inside the queue lock; other code must take them in
                    // the same order to avoid deadlock.
                    synchronized (task.lock)
                    {
                        // State values: 3 marks cancelled and 2 marks executed.
                        if (task.state == 3) // cancelled
                        {
                            queue.removeMin();
                            continue; // No action required, poll queue again
                        }
                        currentTime = System.currentTimeMillis();
                        executionTime = task.nextExecutionTime;
                        if (taskFired = (executionTime <= currentTime))
                        {
                            if (task.period == 0)
                            { // Non-repeating, remove
                                queue.removeMin();
                                task.state = 2; // executed
                            }
                            else
                            { // Repeating task, reschedule
                                // A negative period schedules from the current time, so late runs
                                // shift later; a positive one keeps a fixed rate from the planned
                                // time, for example 1000 planned plus 500 gives 1500.
                                queue.rescheduleMin(task.period < 0 ? currentTime - task.period
                                        : executionTime + task.period);
                            }
                        }
                    }
                    if (!taskFired)
                        // Task hasn't yet fired; wait
                        queue.wait(executionTime - currentTime);
                }
                if (taskFired) // Task fired; run it, holding no locks
                    task.run();
            }
            catch (InterruptedException e)
            {
            }
        }
    }
}
