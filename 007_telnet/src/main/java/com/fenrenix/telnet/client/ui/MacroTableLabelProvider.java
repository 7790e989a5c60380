package com.fenrenix.telnet.client.ui;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Provides the content of the Telnet Macro table.
 */
class MacroTableLabelProvider extends LabelProvider implements ITableLabelProvider {
    /**
     * Returns null, no images.
     */
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    /**
     * Returns the column text. The element is the key to the hashtable.
     */
    public String getColumnText(Object element, int columnIndex) {
        String text = "";

        switch (columnIndex) {
            case 0:
                // Column 0 is the shortcut key and column 1 is its command looked up in the shared
                // map; other columns are empty.
                text = ((TelnetMacroMap.MacroKey)element).toString();
                break;
            case 1:
                text = TelnetMacroMap.getInstance().getConfiguredMacro().get(element);
                break;
        }

        return text;
    }
}
