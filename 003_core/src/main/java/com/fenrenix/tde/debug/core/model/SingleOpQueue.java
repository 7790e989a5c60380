package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.core.OS2200CorePlugin;

import java.util.concurrent.ConcurrentLinkedQueue;

public class SingleOpQueue {
	
    private ConcurrentLinkedQueue <ValueToken> valueQueue;
    ValueToken valueTok;
    
    public SingleOpQueue(){
    	valueQueue = new ConcurrentLinkedQueue <ValueToken> ();
    	// Create the initial token and put it on the queue
    	valueTok = new ValueToken();
    	// The queue starts with one token, so the first caller gets it without waiting.
    	this.addValueQueue(valueTok);
    	
    }
	public void addValueQueue(ValueToken valueTok) {
		valueQueue.add(valueTok);
		OS2200CorePlugin.logger.debug("OneValue added ");
		// notify needs the monitor of valueQueue. A waiter that has not yet entered wait misses
		// the notify and falls back to the two-second timeout.
		synchronized(valueQueue){
	          valueQueue.notify();
		}
		
	}
	/**
	 * May return null if no token appears within about two seconds.
	 */
	public ValueToken getValueToken() throws InterruptedException {
        
		OS2200CorePlugin.logger.debug("ValueToken requested ");
        ValueToken one = valueQueue.poll(); // get value from top of queue
        if(one == null){
        synchronized(valueQueue){
        	valueQueue.wait(2000);  // wait up to two seconds for a value to be added
        }
        one = valueQueue.poll();  // poll again after waiting
        }
        OS2200CorePlugin.logger.debug("ValueToken returned ");
		return one;
	}
    
	/**
	 * Tries up to three times, about six seconds at most. If that fails, it creates a new token,
	 * so null is never returned and more than one token may then exist.
	 */
	public ValueToken getValTokThrice(){
		ValueToken valTokPick = null;
		int howMany = 0;
		while(valTokPick == null && howMany < 3){
			try {
				valTokPick = getValueToken();
			} catch(InterruptedException ie){
				// try again ?
			}
			howMany += 1;
		}
		if(valTokPick == null){
				valueTok = new ValueToken();
				valTokPick = valueTok;
		} 
		return valTokPick;
	}
	
}
