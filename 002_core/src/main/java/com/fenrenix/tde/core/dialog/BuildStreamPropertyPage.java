/*
 * Shows one check box, filled from a persistent project property when the page is built, and on OK
 * writes the box's state back as two persistent properties. createContents has to run before
 * performOk, because performOk reads the button it creates. A failed read is logged and leaves the
 * box unchecked; a failed write is logged and performOk returns false.
 */
package com.fenrenix.tde.core.dialog;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200ProjectUpdate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Project properties page of an OS 2200 project: whether a build opens the Flexible Build Stream
 * dialog. It writes the two properties the dialog writes, as opposites, so both stay in step.
 */
public class BuildStreamPropertyPage extends PropertyPage {

    private Button showDialog;

    private IProject getProject() {
        return getElement().getAdapter(IProject.class);
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        showDialog = new Button(composite, SWT.CHECK);
        showDialog.setText(Messages.getString("BuildStreamPropertyPage.0")); //$NON-NLS-1$
        try {
            // A missing property or any text other than "true" parses as false, so a project that
            // never had it set shows the box unchecked.
            showDialog.setSelection(Boolean.parseBoolean(getProject().getPersistentProperty(
                    OS2200ProjectUpdate.SHOW_FLEX_BUILD_STREAM_PROJECT_PROPERTIES)));
        } catch (CoreException e) {
            OS2200CorePlugin.logger.error(e.getMessage(), e);
        }
        return composite;
    }

    @Override
    public boolean performOk() {
        try {
            // Checked box gives DO_NOT_SHOW "false" and SHOW "true"; if this first write throws,
            // the second is never made.
            getProject().setPersistentProperty(OS2200ProjectUpdate.DO_NOT_SHOW_FLEX_BUILD_STREAM, "" + !showDialog.getSelection());
            getProject().setPersistentProperty(OS2200ProjectUpdate.SHOW_FLEX_BUILD_STREAM_PROJECT_PROPERTIES, "" + showDialog.getSelection());
        } catch (CoreException e) {
            OS2200CorePlugin.logger.error(e.getMessage(), e);
            return false;
        }
        return true;
    }
}
