package com.fenrenix.telnet.client.ui;

import java.util.HashMap;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides the content of the Telnet Macro table.
 */
class MacroTableContentProvider implements IStructuredContentProvider {
    /**
     * The input to this as a hash map
     */
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof HashMap) {
            // The table rows are the map keys, which are MacroKey objects; the label provider
            // looks up each key's command. Any other input gives null.
            return ((HashMap<?, ?>) inputElement).keySet().toArray();
        }
        return null;
    }

    /**
     *
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
      // Nothing to dispose.
    }

    /**
     *
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object,
     *      java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
     // Nothing to do.
    }
}
