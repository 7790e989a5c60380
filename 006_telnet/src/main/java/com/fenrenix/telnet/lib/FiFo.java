/*
 * First-in first-out queue of strings whose methods all synchronize on the queue instance, so
 * callers on different threads see one consistent order: enqueue appends at the tail and dequeue
 * takes from the head.
 */
package com.fenrenix.telnet.lib;

import java.util.LinkedList;

public class FiFo {

    private LinkedList items;

    public FiFo() {
        items = new LinkedList();
    }

    public synchronized String enqueue(String s) {
        items.add(s);
        return s;
    }

    /**
     * A null result means the queue was empty or the head item itself was null; otherwise the head
     * is removed and returned.
     */
    public synchronized String dequeue() {
        if (items.size() == 0)
            return null;
        else
            return (String)items.removeFirst();
    }

    public synchronized String front() {
        if (items.size() == 0)
            return null;
        else
            return (String)items.getFirst();
    }

    public synchronized String tail() {
        if (items.size() == 0)
            return null;
        else
            return (String)items.getLast();
    }

    public synchronized int size() {
    	return items.size();
    }

    public synchronized boolean empty() {
    	if (size() == 0)
    		return true;
    	else
    		return false;
    }

    public synchronized void clear() {
    	items.clear();
    }
}
