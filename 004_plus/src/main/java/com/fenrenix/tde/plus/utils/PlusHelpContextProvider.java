package com.fenrenix.tde.plus.utils;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

/**
 * Plus help context provider. Generates help context for Plus
 */
public class PlusHelpContextProvider implements IContextProvider {

    public int getContextChangeMask() {
        // Returning 1 means the context changes with the selection.
        return IContextProvider.SELECTION;
    }

    /**
     * Get associated help context
     * 
     * @param target
     *            target
     * 
     * @return IContext associated context
     */
    public IContext getContext(Object target) {
        // The same help context is returned whatever the target is.
        return HelpSystem.getContext("com.fenrenix.tde.plus.core.help");
    }

    public String getSearchExpression(Object target) {
        return "OS2200";
    }
}
