/*
 * Only variables get an image of their own, and no element gets a custom label. A value's detail
 * is its plain string, and editors are found for the project file behind an element or behind a
 * breakpoint's marker.
 */
package com.fenrenix.tde.debug.ui;

import com.fenrenix.tde.debug.core.model.OS2200Variable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Presentation of the OS 2200 debug model (com.fenrenix.tde.debug.os2200): variables show their own
 * local/global icons, other elements the debug views' defaults; sources open in the editor the
 * workbench has for the project file.
 */
public class OS2200ModelPresentation extends LabelProvider implements IDebugModelPresentation {

	/**
	 * Presentation attributes are accepted and ignored.
	 */
	public void setAttribute(String attribute, Object value) {
	}

	public Image getImage(Object element) {
		return element instanceof OS2200Variable ? ((OS2200Variable) element).getImage() : null;
	}

	/**
	 * Null lets the debug views fall back to their default label.
	 */
	public String getText(Object element) {
		return null;
	}

	public void computeDetail(IValue value, IValueDetailListener listener) {
		String detail;
		try {
			detail = value.getValueString();
		} catch (DebugException e) {
			// A failure to read the value shows its message as the detail; the listener is called
			// once either way.
			detail = e.getLocalizedMessage();
		}
		listener.detailComputed(value, detail);
	}

	public IEditorInput getEditorInput(Object element) {
		if (element instanceof ILineBreakpoint)
			element = ((ILineBreakpoint) element).getMarker().getResource();
		return element instanceof IFile ? new FileEditorInput((IFile) element) : null;
	}

	public String getEditorId(IEditorInput input, Object element) {
		try {
			IResource file = ((IFileEditorInput) input).getFile();
			// Chooses the editor by the file's content type without prompting the user; a
			// PartInitException gives null. The cast expects an input built by getEditorInput.
			return IDE.getEditorDescriptor((IFile) file, true, false).getId();
		} catch (PartInitException e) {
			return null;
		}
	}
}
