/*
 * Editor action that asks the COBOL debug event manager to move the execution point to the line
 * where the active editor's text selection starts. The workbench passes in the proxy action
 * through setActiveEditor, selectionChanged or run, and each of them stores it. setActiveEditor
 * and selectionChanged then call update, which enables the action only while the target from
 * COBOLDebugTargetStatus.getContext exists, is not terminated and is suspended. run turns the
 * editor's selection and input into a project-relative path and a one-based line number.
 */
package org.eclipse.cobol.debug.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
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

public class COBOLChangeExecutionpointAction extends TextEditorAction implements IEditorActionDelegate {

	private IAction fAction = null;
	
	public COBOLChangeExecutionpointAction() {
		// Label and related texts are looked up in the shared message bundle under keys that start
		// with this prefix. No editor is bound until setActiveEditor supplies one.
		super(Messages.getResourceBundle(), "COBOLChangeExecutionpointAction.", null);//$NON-NLS-1$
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
		try {
			if (getTextEditor() != null) {
				ITextSelection selection= (ITextSelection) getTextEditor().getSelectionProvider().getSelection();
				IResource resource= getTextEditor().getEditorInput().getAdapter(IResource.class);
	
				StringBuffer fileName = new StringBuffer();
				// ITextSelection counts lines from zero, while the manager is given one-based
				// numbers. A caret on the first line yields 0 and is sent as 1.
				int line = selection.getStartLine() + 1;
	
				if(resource instanceof IFile) {
					/** file name is project relative path. */
					fileName.append(((IFile)resource).getProjectRelativePath().toOSString());
				}
				// If the editor input does not adapt to an IFile, the buffer stays empty and that
				// empty name is still passed along.
				COBOLDebugPlugin.getCOBOLDebugEventManager().changeExecutionpoint(fileName.toString(), line);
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
		// Only text editors become the bound editor; for any other part the previous editor stays
		// bound, but the new proxy action is still stored and re-evaluated.
		if ((targetEditor instanceof ITextEditor))
			setEditor((ITextEditor) targetEditor);
		setPluginAction(action);
		update();
	}

}
