/*
 * Moves to the next or previous error in a COBOL editor, in the direction fixed at construction.
 * The action is always enabled.
 */
package org.eclipse.cobol.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

public class COBOLGotoErrorAction extends TextEditorAction {
	
	private boolean fForward= true;
	
	private final static String PREFIX= "Editor.GotoError."; //$NON-NLS-1$
	
	public COBOLGotoErrorAction(boolean forward) {
		super(Messages.getResourceBundle(), PREFIX, null);
		fForward= forward;
	}
	
	public void run() {
		COBOLEditor textEditor= (COBOLEditor) getTextEditor();
		if (textEditor != null)
			textEditor.gotoError(fForward);
	}

	/**
	 * Editors that are not COBOL editors are ignored, so run() can always cast the editor safely.
	 */
	@Override
	public void setEditor(ITextEditor editor) {
		if (editor instanceof COBOLEditor)
			super.setEditor(editor);
	}

	public void update() {
		setEnabled(true);
	}
}
