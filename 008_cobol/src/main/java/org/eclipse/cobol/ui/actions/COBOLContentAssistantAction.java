/*
 * Runs one text operation, chosen by its code, on the editor's text operation target, and enables
 * itself only when that target can perform the operation. The target is looked up lazily from the
 * editor adapter in update(), cached, and dropped again when setEditor() switches editors.
 * isEnabled() adds its own test based on whether the editor input is read-only.
 */
package org.eclipse.cobol.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

public class COBOLContentAssistantAction extends TextEditorAction {
	
	COBOLEditor fEditor;
	
	private int fOperationCode= -1;
	
	private ITextOperationTarget  fOperationTarget;
	
	public COBOLContentAssistantAction(ResourceBundle bundle, String prefix, ITextEditor editor, int operationCode) {
		super(bundle, prefix, editor);
		
		fEditor = (COBOLEditor) editor;
		
		fOperationCode= operationCode;

		// Calling update() here finds and caches the operation target, so the action starts with
		// the right enabled state.
		update();
	}
	
	public void run() {
		
		// A code of -1 means no operation was given, so run() does nothing in that case.
		if (fOperationCode != - 1 && fOperationTarget != null)
			fOperationTarget.doOperation(fOperationCode);
	}
	
	public void update() {
		
		if (fOperationTarget == null && getTextEditor() != null && fOperationCode != -1){
			// The adapter is only fetched while nothing is cached; setEditor() clears the cache so
			// that the next update() fetches it again.
			fOperationTarget= (ITextOperationTarget) getTextEditor().getAdapter(ITextOperationTarget.class);
		} 
		boolean isEnabled= (fOperationTarget != null && fOperationTarget.canDoOperation(fOperationCode));
				
		setEnabled(isEnabled);
	}
	
	/*
	 * Resets the cached operation target when the editor changes.
	 */
	@Override
	public void setEditor(ITextEditor editor) {
		super.setEditor(editor);
		fOperationTarget= null;
	}
	
	@Override
	public boolean isEnabled() {
		// If the input is read-only, the result is false. Otherwise the action is enabled only
		// while the input exists. A CoreException from the storage is logged, and the storage is
		// then treated as writable.
		IEditorInput editorInput = fEditor.getEditorInput();
		boolean isReadOnly = false;
		if (editorInput instanceof IFileEditorInput) {
			isReadOnly = ((IFileEditorInput)editorInput).getFile().isReadOnly();
		}
		else if (editorInput instanceof IStorageEditorInput) {
			try {
				isReadOnly = ((IStorageEditorInput)editorInput).getStorage().isReadOnly();
			}catch (CoreException e) {
				CBDTUiPlugin.logError(e);
			}
		}
		if (!isReadOnly) {
			return editorInput.exists();
		}
		else return !isReadOnly;
	}
}
