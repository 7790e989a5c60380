/*
 * Editor action that asks the COBOL debug event manager to run the program up to the line where
 * the current text selection starts. Each time the workbench supplies the proxy action, it is
 * stored. On selection or editor changes, update then recomputes enablement from
 * COBOLDebugTargetStatus.getContext, which prefers the target of the UI debug context and
 * otherwise takes the first non-terminated launched target. run turns the editor's selection and
 * input into a project-relative path and a one-based line number before delegating.
 */
package org.eclipse.cobol.debug.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.cobol.debug.ui.COBOLDebugImages;
import org.eclipse.cobol.debug.ui.COBOLDebugUIPlugin;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

public class COBOLRuntoLineAction extends TextEditorAction implements IEditorActionDelegate {

	private IAction fAction = null;
	
	public COBOLRuntoLineAction() {
		super(Messages.getResourceBundle(), "COBOLRuntoLineAction.", null);//$NON-NLS-1$
		setImageDescriptor(COBOLDebugImages.DESC_OBJS_RUNTOLINE);
		update();
	}
	
	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		setPluginAction(action);
		run();
	}

	/**
	 * @see TextEditorAction#run()
	 */
	public void run() {
		// Work happens only while an editor is bound. A NullPointerException in this block, for
		// example from a missing selection provider or editor input, is logged instead of reaching
		// the workbench.
		try {
			if (getTextEditor() != null) {
				ITextSelection selection= (ITextSelection) getTextEditor().getSelectionProvider().getSelection();
				IResource resource= getTextEditor().getEditorInput().getAdapter(IResource.class);
	
				StringBuffer buff = new StringBuffer();
				int lineNum = selection.getStartLine() + 1;
	
				if(resource instanceof IFile) {
					/** file name is project relative path. */
					buff.append(((IFile)resource).getProjectRelativePath().toOSString());
				}
				COBOLDebugPlugin.getCOBOLDebugEventManager().runToLine(buff.toString(), lineNum);
			}
		} catch(NullPointerException ne) {
			COBOLDebugUIPlugin.logError(ne);
		}
	}

	/**
	 * Returns the menu action.
	 */
	protected IAction getPluginAction() {
		return fAction;
	}
	
	/** 
	 * Sets the menu action.
	 */
	protected void setPluginAction(IAction action) {
		fAction = action;
	}

	public void update() {
		IAction action = getPluginAction();
		// While no proxy action has been recorded, as during construction, enablement is left
		// alone. A DebugException or NullPointerException while querying the target disables the
		// action and is logged.
		if (action != null) {
			try {
				IDebugTarget target = COBOLDebugTargetStatus.getContext();
				action.setEnabled( (target != null) && (!target.isTerminated()) && (target.isSuspended()) );
			} catch (DebugException e) {
				action.setEnabled(false);
				COBOLDebugUIPlugin.logError(e);
			} catch(NullPointerException ne) {
				action.setEnabled(false);
				COBOLDebugUIPlugin.logError(ne);
			}
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		setPluginAction(action);
		update();
	}

	/**
	 * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		if ((targetEditor instanceof ITextEditor))
			setEditor((ITextEditor) targetEditor);
		setPluginAction(action);
		update();
	}

}
