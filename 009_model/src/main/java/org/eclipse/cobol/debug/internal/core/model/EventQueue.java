package org.eclipse.cobol.debug.internal.core.model;

import java.util.Vector;

/**
 * Helper utility to manage synchronization of events on a Queue.
 *
 */
public class EventQueue {	
	/**
	 * All access is guarded by this vector's own monitor.
	 */
	private Vector fEventQueue;
		
	/**
	 * Constructor - creates a queue with the default capacity
	 */
	public EventQueue() {
		fEventQueue = new Vector(5);
	}
	
	/**
	 * Constructor - uses the given initial capacity if it is positive
	 */
	public EventQueue(int MAXElementsInQueue) {
		// This is only the initial capacity, and the vector grows past it. A zero or negative
		// value falls back to 5.
		if (MAXElementsInQueue > 0) fEventQueue = new Vector(MAXElementsInQueue);
		else fEventQueue = new Vector(5);
	}

	/**
	 * Adds an event to the end of the queue
	 */
	public void addEvent(Object evt) {
		synchronized (fEventQueue) {
			fEventQueue.add(evt);
		}
	}
		
	/**
	 * Returns the top event in the queue.
	 * If the queue is empty, returns null.
	 */
	public Object getTopEvent()	{
		synchronized (fEventQueue)
		{
			// The event is returned but left in the queue; removeEvent takes it out.
			if(fEventQueue != null && fEventQueue.size() > 0)
				return fEventQueue.get(0);
			else
				return null;
		}			
	}
	
	/**
	 * Removes all events from the queue
	 */
	public synchronized void removeAllEvents() {
		synchronized (fEventQueue) {
			if(fEventQueue.size() > 0) {
				fEventQueue.clear();
			}	
		}
	}
	
	/**
	 * Removes an event from queue
	 */	
	public synchronized void removeEvent(Object eventObj) {
		synchronized (fEventQueue) {
			fEventQueue.remove(eventObj);
		}
	}
	
	/**
	 * Returns the entire Vector of the events
	 */
	public synchronized Vector getAllEvents() {
		Vector events;
		synchronized (fEventQueue) {
			// This is the live vector, not a copy, so callers see later changes and should lock on
			// it while iterating.
			events = fEventQueue;
		}
		return events;
	}	
}
