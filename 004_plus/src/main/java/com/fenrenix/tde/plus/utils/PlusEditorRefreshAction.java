/*
 * Reloads the active Plus editor's document from its source, but only when the editor has no
 * unsaved changes. run finds the active editor and returns early if it is not a PlusEditor or is
 * dirty. It then picks one of three document provider handlers by the kind of input: workspace
 * file, OS2200 file or file-store input. Any other input leads to no reload. update is empty, so
 * the constructor's call to it changes nothing.
 */
package com.fenrenix.tde.plus.utils;

import com.fenrenix.tde.core.OS2200FileEditorInput;
import com.fenrenix.tde.plus.editor.PlusEditor;
import com.fenrenix.tde.plus.editor.PlusEditorDocumentProvider;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.RefreshAction;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Refresh action for the active Plus editor
 * 
 */
public class PlusEditorRefreshAction extends RefreshAction implements IUpdate {

	public PlusEditorRefreshAction(IShellProvider shell) {
		super(shell);
		this.update();
	}

	public void update() {
	}

	public void run() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IEditorPart editorPart = window.getActivePage().getActiveEditor();
		if (editorPart != null) {
			if (editorPart instanceof PlusEditor) {
				// refresh only if there are no changes
				PlusEditor editor = (PlusEditor) editorPart;
				// Skipping dirty editors keeps a reload from replacing unsaved edits.
				if (editor.isDirty())
					return;

				IEditorInput editorInput = editorPart.getEditorInput();

				// IFileEditorInput is tested first, so an input that matches it and one of the
				// later types goes to handleElementContentChanged.
				if (editorInput instanceof IFileEditorInput) {
					IFileEditorInput input = (IFileEditorInput) editorInput;
					((PlusEditorDocumentProvider) editor.getDocumentProvider()).handleElementContentChanged(input);
				}
				else if (editorInput instanceof OS2200FileEditorInput) {
					OS2200FileEditorInput input = (OS2200FileEditorInput) editorInput;
					((PlusEditorDocumentProvider) editor.getDocumentProvider()).handleElementContentChanged1(input);
				}
				
				else if (editorInput instanceof FileStoreEditorInput) {
					FileStoreEditorInput input = (FileStoreEditorInput) editorInput;
					((PlusEditorDocumentProvider) editor.getDocumentProvider()).handleElementContentChanged2(input);			
				}
			}
		}
	}

}
