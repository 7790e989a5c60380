package com.fenrenix.tde.core.sourceprovider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

/**
 * Source provider for the enabled state of the console Save As command.
 * 
 */
public class SaveAsCommandSourceProvider extends AbstractSourceProvider {

    /**
     * The identifier for the command state. This value should never be
     * <code>null</code>.
     */
    public static final String COMMAND_STATE = "com.fenrenix.tde.core.sourceprovider.consoleSaveAsStatus";//$NON-NLS-1$

    /**
     * The value to indicate that the menu commands are active. This value is
     * used for the {@link #COMMAND_STATE} state.
     */
    public static final String ENABLED = "ENABLED";

    /**
     * The value to indicate that menu commands are inactive. This value is used
     * for the {@link #COMMAND_STATE} state.
     */
    public static final String DISABLED = "DISABLED";

    /**
     * The current state of the menu commands. The updateCommandStatus method
     * should be used for modifications so that a source change is fired.
     */
    private boolean            enabled  = true;

    public void dispose() {
        // Nothing to do
    }

    public Map<String, String> getCurrentState() {
        // Holds one entry keyed by COMMAND_STATE whose value is ENABLED or DISABLED; the state
        // starts as enabled.
        Map<String, String> map = new HashMap<String, String>(1);
        map.put(COMMAND_STATE, enabled ? ENABLED : DISABLED);
        return map;
    }

    /**
     * This single name must match the key used in getCurrentState and fireSourceChanged.
     */
    public String[] getProvidedSourceNames() {
        return new String[] { COMMAND_STATE };
    }

    /**
     * Updates the command state value and fires a source change for this source
     * provider. If the new value is the same as the old value, then nothing
     * happens.
     * 
     * @param enabled
     *            The new value; should be correct for the current execution
     *            state.
     */
    public void updateCommandStatus(boolean enabled) {
        // Setting an unchanged value fires nothing, so listeners see only real transitions.
        if (this.enabled == enabled) {
            return;
        }

        // Update the value and fire the change source event.
        this.enabled = enabled;
        // The value fired must be the same string getCurrentState returns for this state.
        fireSourceChanged(ISources.WORKBENCH, COMMAND_STATE, (this.enabled ? ENABLED : DISABLED));
    }
}
