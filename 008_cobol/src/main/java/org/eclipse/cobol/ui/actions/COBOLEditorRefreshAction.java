/*
 * Reloads the content of the active COBOL editor from its input, then lets the editor apply a new
 * text store. Editors with unsaved changes are left alone. The provider method that is called
 * depends on the kind of input: a workspace file, an OS2200 file or a file store. The provider is
 * cast to the free-format document provider.
 */
package org.eclipse.cobol.ui.actions;

import com.fenrenix.tde.core.OS2200FileEditorInput;

import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.cobol.ui.freeformat.COBOLFreeFormatDocumentProvider;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.RefreshAction;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.texteditor.IUpdate;

public class COBOLEditorRefreshAction extends RefreshAction implements
		IUpdate 
{
    public COBOLEditorRefreshAction(IShellProvider shell)
	{
		super(shell);
		update();
	}

	/**
	 * Reloads the active COBOL editor's content from its input,
	 * unless the editor has unsaved changes
	 */
	public void run()
	{
		IEditorInput editorInput;
		IFileEditorInput input =null;
		OS2200FileEditorInput input1 = null;
		FileStoreEditorInput input2 = null;
		
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor();
		
		// Any editor that is not a COBOL editor, including no editor at all, is ignored.
		if((editor!=null)&&(editor instanceof COBOLEditor ))
		{
			COBOLEditor cobEditor = (COBOLEditor)editor;
			if(cobEditor.isDirty())
				return;
			editorInput = editor.getEditorInput();
			if(editorInput instanceof IFileEditorInput){
				input = (IFileEditorInput) editorInput;
				((COBOLFreeFormatDocumentProvider)cobEditor.getDocumentProvider()).handleElementContentChanged(input);
			}
			else if(editorInput instanceof OS2200FileEditorInput){
				input1 = (OS2200FileEditorInput) editorInput;
				((COBOLFreeFormatDocumentProvider)cobEditor.getDocumentProvider()).handleElementContentChanged1(input1);
			}
			else if(editorInput instanceof FileStoreEditorInput){
				input2 = (FileStoreEditorInput) editorInput;
				((COBOLFreeFormatDocumentProvider)cobEditor.getDocumentProvider()).handleElementContentChanged2(input2);
			}
			// Set new text store to editor (check and apply)
			cobEditor.applyNewTextFactory();
		}
	}

	/**
	 * This is left empty, so the enabled state is never changed here.
	 */
	@Override
	public void update() {
	}
	
}
