/*
 * Keeps up to 20 entered lines with the newest at index 0, and steps through them with a cursor
 * that addLine resets to -1.
 */
package com.fenrenix.telnet.client.ui;

import java.util.Vector;

public class RecentLines {
    // Most recent line first; at most 20 lines are kept.

    Vector<String> lastLines = new Vector<String>();
    int current = -1;

    public void addLine(String line) {
        // Drops the last character of each line; an empty string makes substring throw.
        line = line.substring(0, line.length() - 1);
        lastLines.add(0, line);
        while (lastLines.size() > 20) {
            lastLines.remove(lastLines.size() - 1);
        }
        current = -1;
    }

    public String getNext() {
        if (lastLines.size() == 0) {
            return null;
        }
        // Starting from -1, the first getNext returns index 0, the newest line; moving past the
        // oldest line wraps back to 0.
        current++;
        if (current > lastLines.size() - 1) {
            current = 0;
        }
        return lastLines.get(current);
    }

    public String getPrevious() {
        if (lastLines.size() == 0) {
            return null;
        }
        current--;
        if (current < 1) {
            current = lastLines.size() - 1;
        }
        return lastLines.get(current);
    }
}
