/*
 * Connects SWT Text controls to a context menu of cut, copy, paste, select all and find/replace
 * actions, which act on whichever registered control is currently active. addText attaches
 * activate/deactivate, key-release and mouse-up listeners to a control. Each of those events leads
 * to updateActionsEnableState, which recomputes the enabled flags of the clipboard and select-all
 * actions. The single activeTextControl field is shared by the listeners and the actions:
 * activation sets it and deactivation clears it to null, so each action's run method checks for
 * null and disposal before touching it. hookContextMenu needs an active control already set,
 * because it builds the menu on that control.
 */
package com.fenrenix.tde.core.dialog;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Class which will handle the menu actions on the cursor for the text Entry
 * Fields.
 */

public final class TextActionHandler {

    /**
     * One listener instance is shared by every registered control and handles both Activate and
     * Deactivate, so the active control follows focus across all of them.
     */
    private Listener textControlListener = new TextControlListener();

    /*
     * Active Text control
     */

    private Text                activeTextControl;

    /*
     * Edit actions offered in the context menu
     */
    private CutActionHandler          textCutAction           = new CutActionHandler();
    private CopyActionHandler         textCopyAction          = new CopyActionHandler();
    private PasteActionHandler        textPasteAction         = new PasteActionHandler();

    private SelectAllActionHandler    textSelectAllAction     = new SelectAllActionHandler();

    /**
     * Find/replace has no updateEnabledState and is not refreshed with the others; its isEnabled
     * override always answers true.
     */
    private FindNReplaceActionHandler textFindReplaceAction   = new FindNReplaceActionHandler();

    /**
     * Constructor.
     * 
     * @param textControl
     */
    public TextActionHandler(Text textControl) {
        // A null control leaves the handler with no active control, exactly like the no-argument
        // constructor.
        addText(textControl);
    }

    /**
     * activeTextControl stays null until addText or setActiveTextControl supplies a control, so
     * hookContextMenu must not be called before that.
     */
    public TextActionHandler() {
    }

    /**
     * Add the text control.
     * @param textControl
     */
    public void addText(Text textControl) {
        OS2200CorePlugin.logger.info(""); //$NON-NLS-1$

        // A null control is ignored: no listeners are added and the current active control is
        // kept.
        if (textControl == null) {
            return;
        }

        textControl.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
            }
        });

        // Activation and deactivation keep activeTextControl pointing at whichever registered
        // control currently has focus.
        textControl.addListener(SWT.Activate, textControlListener);
        textControl.addListener(SWT.Deactivate, textControlListener);
        // Typing and mouse drags change the selection and the text length, which decide whether
        // cut, copy and select all are enabled, so both trigger a recompute.
        textControl.addKeyListener(keyAdapter);
        textControl.addMouseListener(mouseAdapter);

        // The most recently added control becomes active at once, so the enabled states match it
        // before any Activate event arrives.
        activeTextControl = textControl;
        updateActionsEnableState();
    }

    public void hookContextMenu() {

        OS2200CorePlugin.logger.info(""); //$NON-NLS-1$

        final MenuManager menuMgr = new MenuManager("#PMPopupMenu"); //$NON-NLS-1$
        // Together with the menu listener, this rebuilds the items every time the menu opens, so
        // the actions' current enabled flags are shown.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                addContextMenuOptions(menuMgr);
            }
        });
        // The menu is created on and attached to the control that is active now; controls added
        // later do not get this menu unless this is called again.
        Menu menu = menuMgr.createContextMenu(activeTextControl);
        // Attach the context menu to the text control
        activeTextControl.setMenu(menu);
    }

    private void addContextMenuOptions(MenuManager manager) {

        OS2200CorePlugin.logger.info(""); //$NON-NLS-1$

        // Clearing first means each showing lists the five actions exactly once and in this fixed
        // order.
        manager.removeAll();

        manager.add(textCutAction);
        manager.add(textCopyAction);
        manager.add(textPasteAction);
        manager.add(new Separator());
        manager.add(textSelectAllAction);
        manager.add(textFindReplaceAction);
    }

    private void updateActionsEnableState() {

        OS2200CorePlugin.logger.info(""); //$NON-NLS-1$

        // Paste opens the system clipboard on every call, and this runs on every key release and
        // mouse up. Find/replace is left out because it is always enabled.
        textCutAction.updateEnabledState();
        textCopyAction.updateEnabledState();
        textPasteAction.updateEnabledState();
        textSelectAllAction.updateEnabledState();
    }

    private class TextControlListener implements Listener {

        @Override
        public void handleEvent(Event event) {

            OS2200CorePlugin.logger.info(""); //$NON-NLS-1$

            switch (event.type) {
                case SWT.Activate:
                    // The cast holds because addText registers this listener only on Text
                    // controls.
                    activeTextControl = (Text)event.widget;
                    updateActionsEnableState();
                    break;
                case SWT.Deactivate:
                    // With no active control, cut, copy and select all become disabled. Paste
                    // depends only on the clipboard, so it can stay enabled.
                    activeTextControl = null;
                    updateActionsEnableState();
                    break;
            }

        }

    }

    private final class FindNReplaceActionHandler extends Action {

        private FindNReplaceActionHandler() {
            setText(Messages.getString("FlexibleBuildStream.11")); //$NON-NLS-1$

            setId("org.eclipse.ui.edit.findReplace"); //$NON-NLS-1$
            setImageDescriptor(getImageDescriptor());
            setEnabled(true);
        }

        public void runWithEvent(Event event) {

            OS2200CorePlugin.logger.info(""); //$NON-NLS-1$

            if ((activeTextControl != null) && (!activeTextControl.isDisposed())) {

                // The dialog edits the active control directly, and its parent shell is the
                // workbench display's currently active shell.
                FindReplaceDialog findNReplaceDialog = new FindReplaceDialog(new Shell());

                findNReplaceDialog.setParentShell(PlatformUI.getWorkbench().getDisplay().getActiveShell());

                findNReplaceDialog.setTargetText(activeTextControl);
                int rc = findNReplaceDialog.open();

                // Cancel returns without a refresh. Any other return code refreshes, because a
                // replace may have changed the text and the selection.
                if (rc == Window.CANCEL) {
                    OS2200CorePlugin.logger.info("Find/Replace dialog disposed."); //$NON-NLS-1$
                    return;
                } else {
                    updateActionsEnableState();
                }
            }
        }

        /**
         * This always returns true regardless of the active control; the null and disposal check
         * in runWithEvent guards the actual run.
         */
        public boolean isEnabled() {
            OS2200CorePlugin.logger.info(""); //$NON-NLS-1$

            boolean isEnabled;

            isEnabled = true;
            return isEnabled;
        }

    }

    private final class SelectAllActionHandler extends Action {

        private SelectAllActionHandler() {
            setText(Messages.getString("FlexibleBuildStream.10")); //$NON-NLS-1$
            setId("org.eclipse.ui.edit.paste"); //$NON-NLS-1$
            setImageDescriptor(getImageDescriptor());
        }

        public void runWithEvent(Event event) {

            OS2200CorePlugin.logger.info(""); //$NON-NLS-1$

            if ((activeTextControl != null) && (!activeTextControl.isDisposed())) {
                activeTextControl.selectAll();
                // Selecting everything creates a selection, so cut and copy can become enabled
                // right after this.
                updateActionsEnableState();
            }

        }

        public boolean isEnabled() {

            boolean isEnabled;

            OS2200CorePlugin.logger.info(""); //$NON-NLS-1$

            isEnabled = false;

            // Enabled when a control exists and holds at least one character: "" gives false and
            // "a" gives true. Unlike cut and copy, disposal and editability are not checked here.
            if ((activeTextControl != null)) {

                if ((activeTextControl.getText().length() > 0)) {
                    isEnabled = true;
                }
            }

            return isEnabled;
        }

        public void updateEnabledState() {

            OS2200CorePlugin.logger.info(""); //$NON-NLS-1$
            setEnabled(this.isEnabled());
        }

    }

    private final class PasteActionHandler extends Action {

        private PasteActionHandler() {
            setText(Messages.getString("FlexibleBuildStream.9")); //$NON-NLS-1$
            setId("org.eclipse.ui.edit.paste"); //$NON-NLS-1$
            setImageDescriptor(getImageDescriptor());
        }

        public void runWithEvent(Event event) {

            OS2200CorePlugin.logger.info(""); //$NON-NLS-1$

            if ((activeTextControl != null) && (!activeTextControl.isDisposed())) {
                activeTextControl.paste();
                // Pasting changes the text length and the selection, so the enabled states are
                // recomputed.
                updateActionsEnableState();
            }

        }

        public boolean isEnabled() {
            OS2200CorePlugin.logger.info(""); //$NON-NLS-1$

            boolean isEnabled;
            Clipboard clipboard = null;

            isEnabled = false;

            // Enabled only when the clipboard holds non-blank text
            clipboard = new Clipboard(PlatformUI.getWorkbench().getDisplay());

            try {
                String pasteContents = (String)clipboard.getContents(TextTransfer.getInstance());

                if ((pasteContents != null)) {
                    // Trimming means clipboard text of only whitespace, such as "   ", leaves
                    // paste disabled. Contents with no text form come back null and also leave it
                    // disabled.
                    if (pasteContents.trim().length() > 0)

                        isEnabled = true;
                }
            } finally {
                clipboard.dispose();
            }

            return isEnabled;
        }

        public void updateEnabledState() {

            OS2200CorePlugin.logger.info(""); //$NON-NLS-1$
            setEnabled(this.isEnabled());
        }

    }

    private final class CopyActionHandler

        extends Action
    {

        private CopyActionHandler() {
            setText(Messages.getString("FlexibleBuildStream.8")); //$NON-NLS-1$
            setId("org.eclipse.ui.edit.copy"); //$NON-NLS-1$
            setImageDescriptor(getImageDescriptor());
        }

        public void runWithEvent(Event event) {

            OS2200CorePlugin.logger.info(""); //$NON-NLS-1$

            if ((activeTextControl != null) && (!activeTextControl.isDisposed())) {
                activeTextControl.copy();
                updateActionsEnableState();
            }

        }

        public boolean isEnabled() {

            boolean isEnabled;

            OS2200CorePlugin.logger.info(""); //$NON-NLS-1$

            isEnabled = false;

            // All four conditions must hold, so a read-only control keeps copy disabled even when
            // text is selected.
            if ((activeTextControl != null)
                    && (!activeTextControl.isDisposed())
                    && (activeTextControl.getEditable())
                    && (activeTextControl.getSelectionCount() > 0)) {
                isEnabled = true;
            }

            return isEnabled;
        }

        public void updateEnabledState() {

            OS2200CorePlugin.logger.info(""); //$NON-NLS-1$
            setEnabled(this.isEnabled());
        }

    }

    private final class CutActionHandler

        extends Action
    {

        private CutActionHandler() {
            setText(Messages.getString("FlexibleBuildStream.7")); //$NON-NLS-1$
            setId("org.eclipse.ui.edit.cut"); //$NON-NLS-1$
            setImageDescriptor(getImageDescriptor());
        }

        public void runWithEvent(Event event) {

            OS2200CorePlugin.logger.info(""); //$NON-NLS-1$

            if ((activeTextControl != null) && (!activeTextControl.isDisposed())) {
                activeTextControl.cut();
                updateActionsEnableState();
            }

        }

        public boolean isEnabled() {

            boolean isEnabled;

            OS2200CorePlugin.logger.info(""); //$NON-NLS-1$

            isEnabled = false;

            // Cut needs an editable, undisposed control with a non-empty selection. For example,
            // three selected characters in an editable field enable it, while a bare caret does
            // not.
            if ((activeTextControl != null)
                    && (!activeTextControl.isDisposed())
                    && (activeTextControl.getEditable())
                    && (activeTextControl.getSelectionCount() > 0)) {
                isEnabled = true;
            }

            return isEnabled;
        }

        public void updateEnabledState() {

            OS2200CorePlugin.logger.info(""); //$NON-NLS-1$
            setEnabled(this.isEnabled());
        }

    }

    /**
     * Field initializers run in declaration order before any constructor body, so both adapters
     * already exist when the one-argument constructor calls addText.
     */
    private KeyAdapter   keyAdapter    = new KeyAdapter() {

                                           public void keyReleased(KeyEvent e) {
                                               updateActionsEnableState();
                                           }
                                       };

    private MouseAdapter mouseAdapter  = new MouseAdapter() {

                                           public void mouseUp(MouseEvent e) {
                                               // A mouse up ends a click or drag that may have
                                               // moved or extended the selection.
                                               updateActionsEnableState();
                                           }
                                       };

    /**
     * Returns the activeTextControl.
     * 
     * @return Text
     */
    public final Text getActiveTextControl() {
        // This returns null when no registered control is active, for example after a Deactivate
        // event.
        return activeTextControl;
    }

    /**
     * Sets the activeTextControl.
     * @param activeTextControl The activeTextControl to set
     */
    public final void setActiveTextControl(Text activeTextControl) {
        // This only replaces the field: no listeners are attached and the enabled states are not
        // refreshed until the next key, mouse or activation event.
        this.activeTextControl = activeTextControl;
    }

}
