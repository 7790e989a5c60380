/*
 * Reacts to drags started in the template tree. Nothing is done at drag start and no transfer data
 * is set. When the drag ends, it reads the owning view's current selection: a template opens the
 * insert-template dialog, and anything else shows an information prompt. Errors are logged rather
 * than passed back to the drag framework.
 */
package org.eclipse.cobol.ui.views.templates;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.templates.COBOLTemplate;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * The drag listener for the templates view
 * 
 */
public class COBOLTemplateViewDragListener implements DragSourceListener {

	private ISelectionProvider fSelectionProvider;
	private COBOLTemplateViewPart fTemplateViewPart;

	public COBOLTemplateViewDragListener(ISelectionProvider selectionProvider, COBOLTemplateViewPart templateViewPart) {
		fSelectionProvider = selectionProvider;
		fTemplateViewPart = templateViewPart;
	}

	/**
	 * Used by the view part. The selection provider stays null here, so drag handling relies only
	 * on the view part.
	 */
	public COBOLTemplateViewDragListener(COBOLTemplateViewPart templateViewPart) {
		fTemplateViewPart = templateViewPart;
	}

	public void dragStart(DragSourceEvent event) {
	}

	public void dragSetData(DragSourceEvent event) {

	}

	public void dragFinished(DragSourceEvent event) {
		try {
			if (fTemplateViewPart.getSelection() instanceof COBOLTemplate) {
				fTemplateViewPart.openPopupDialog();
			} else {
				MessageDialog.openInformation(fTemplateViewPart.getViewSite().getShell(), Messages.getString("SelectTemplate"), Messages.getString("SelectTemplateMessage"));
			}
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}
}
