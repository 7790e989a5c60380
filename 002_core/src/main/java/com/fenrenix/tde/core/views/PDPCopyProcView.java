/*
 * Shows a copy status as read-only text in a fixed-width font. createPartControl creates the
 * document and viewer, and setOutputText can run only after it. Each call replaces the whole text.
 */
package com.fenrenix.tde.core.views;

import com.fenrenix.tde.core.OS2200CorePlugin;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class PDPCopyProcView extends ViewPart {

   private Document document = null;
   private TextViewer viewer = null;
    public PDPCopyProcView() {
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void createPartControl(Composite parent) {
        OS2200CorePlugin.logger.debug("Entered createPartControl method of PDPCopyProcView class");
        // The document is created before the viewer and attached to it, so later set calls show up
        // in the widget.
        document = new Document();
        viewer =  new TextViewer( parent, SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.setDocument(document);
        GridData data = new GridData( GridData.FILL_BOTH);
        viewer.getControl().setLayoutData(data);
        viewer.setEditable(false);
        viewer.getTextWidget().setFont(JFaceResources.getTextFont());
    }

    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    public void setOutputText(String copyStatus) {
        OS2200CorePlugin.logger.debug("Entered setOutputText method");
        // Unlike an append, this drops any earlier status text.
        document.set(copyStatus);
    }

}
