/*
 * Gives source lookup the name of an OS2200StackFrame's source; for any other object it returns
 * null, so nothing is matched.
 */
package com.fenrenix.tde.debug.core;

import com.fenrenix.tde.debug.core.model.OS2200StackFrame;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

public class OS2200SourceLookupParticipant extends AbstractSourceLookupParticipant {

    public String getSourceName(Object object) throws CoreException {
        if (object instanceof OS2200StackFrame) {
            return ((OS2200StackFrame) object).getSourceName();
        }
        else {
            return null;
        }
    }

}
