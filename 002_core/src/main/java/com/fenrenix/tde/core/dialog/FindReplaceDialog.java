/*
 * Each button press reads the find field afresh and works on the target Text given by
 * setTargetText, which must be set before the dialog opens because createDialogArea reads the
 * target's selection to fill the find field. Find and Replace both go through the private find
 * helper, which moves the target's selection and clears or sets the status label. Replace All
 * instead rebuilds the whole text with a regex matcher and reports the count in the status label.
 */
package com.fenrenix.tde.core.dialog;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Find/Replace on a plain SWT Text control (the workbench's own dialog serves text viewers
 * only): Find selects the next match after the selection, wrapping at the end; Replace puts the
 * replacement over the selected match and finds the next one; Replace All replaces every match.
 * Matching ignores case, as the build stream text is upper case.
 */
public class FindReplaceDialog extends Dialog {

    /**
     * Ids from CLIENT_ID up keep the three custom buttons apart from standard ids such as
     * CLOSE_ID, which buttonPressed handles too.
     */
    private static final int FIND_ID        = IDialogConstants.CLIENT_ID;
    private static final int REPLACE_ID     = IDialogConstants.CLIENT_ID + 1;
    private static final int REPLACE_ALL_ID = IDialogConstants.CLIENT_ID + 2;

    private Text             target;
    private Text             findText;
    private Text             replaceText;
    private Label            status;

    public FindReplaceDialog(Shell shell) {
        super(shell);
    }

    @Override
    public void setParentShell(Shell newParentShell) {
        super.setParentShell(newParentShell);
    }

    public void setTargetText(Text target) {
        this.target = target;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.getString("FindReplaceDialog.0")); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(2, false));
        new Label(composite, SWT.NONE).setText(Messages.getString("FindReplaceDialog.1")); //$NON-NLS-1$
        findText = new Text(composite, SWT.BORDER);
        findText.setLayoutData(new GridData(250, SWT.DEFAULT));
        // the selected text is the first thing searched for
        findText.setText(target.getSelectionText());
        new Label(composite, SWT.NONE).setText(Messages.getString("FindReplaceDialog.2")); //$NON-NLS-1$
        replaceText = new Text(composite, SWT.BORDER);
        replaceText.setLayoutData(new GridData(250, SWT.DEFAULT));
        status = new Label(composite, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        status.setLayoutData(gd);
        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, FIND_ID, Messages.getString("FindReplaceDialog.3"), true); //$NON-NLS-1$
        createButton(parent, REPLACE_ID, Messages.getString("FindReplaceDialog.4"), false); //$NON-NLS-1$
        createButton(parent, REPLACE_ALL_ID, Messages.getString("FindReplaceDialog.5"), false); //$NON-NLS-1$
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // With no target set, or a disposed one, every button just closes the dialog.
        if (target == null || target.isDisposed() || buttonId == IDialogConstants.CLOSE_ID) {
            close();
            return;
        }
        String what = findText.getText();
        // An empty search string is ignored, since indexOf with an empty key would match at every
        // position.
        if (what.length() == 0)
            return;
        if (buttonId == FIND_ID) {
            find(what);
        } else if (buttonId == REPLACE_ID) {
            // Only a selection equal to the search text, case ignored, is replaced, so a first
            // press with no match selected just finds one; insert puts the replacement over the
            // selection.
            if (target.getSelectionText().equalsIgnoreCase(what))
                target.insert(replaceText.getText());
            find(what);
        } else if (buttonId == REPLACE_ALL_ID) {
            // Pattern.quote makes the search text literal, so characters such as '.' or '*' match
            // only themselves.
            Matcher m = Pattern.compile(Pattern.quote(what), Pattern.CASE_INSENSITIVE).matcher(target.getText());
            int count = 0;
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                // quoteReplacement keeps '$' and '\' in the replacement literal rather than group
                // references.
                m.appendReplacement(sb, Matcher.quoteReplacement(replaceText.getText()));
                count++;
            }
            m.appendTail(sb);
            // When nothing matched the target is left untouched; the status still reports a count
            // of 0.
            if (count > 0)
                target.setText(sb.toString());
            status.setText(Messages.getString("FindReplaceDialog.7", Integer.toString(count))); //$NON-NLS-1$
            OS2200CorePlugin.logger.debug(count + " replaced"); //$NON-NLS-1$
        }
    }

    /**
     * Selects the next match after the selection, from the start when there is none after it.
     */
    private void find(String what) {
        // Both sides are upper-cased for a case-blind indexOf; offsets found in this copy are
        // applied to the original text, so they line up only while toUpperCase keeps the length.
        String text = target.getText().toUpperCase();
        String key = what.toUpperCase();
        // The selection's y is its end offset, so the search starts just after it: with "ab"
        // selected at 3..5 in "xxxabyab", the next match is at 6.
        int at = text.indexOf(key, target.getSelection().y);
        // Nothing after the selection: wrap and search from the start, which finds the current
        // selection again when it is the only match.
        if (at < 0)
            at = text.indexOf(key);
        if (at < 0) {
            status.setText(Messages.getString("FindReplaceDialog.6")); //$NON-NLS-1$
            return;
        }
        target.setSelection(at, at + key.length());
        target.showSelection();
        status.setText(""); //$NON-NLS-1$
    }
}
