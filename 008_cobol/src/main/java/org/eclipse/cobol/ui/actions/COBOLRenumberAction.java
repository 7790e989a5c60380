package org.eclipse.cobol.ui.actions;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.dialogs.RenumberDialog;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;

/**
 * This class encapsulates actions for providing the Renumber operation
 * of the COBOL editor
 */
public class COBOLRenumberAction extends Action {

	/**
	 * This constructor gives the action no label.
	 */
	public COBOLRenumberAction() {
	}
	
	/**
	 * Constructs a self-initializing action
	 * 
	 */
	public COBOLRenumberAction(String title){
		super(title);
	}
	
	/**
	 * Sets the target editor on which the renumbering is executed.
	 * 
	 * @param editor
	 */
	public final void setEditor(IEditorPart editor){
		fEditorPart = editor;
	}
	
	/* (Non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		// popup a RenumberDialog
		Dialog dialog = new RenumberDialog(fEditorPart.getEditorSite().getShell(), fEditorPart);
		// setEditor() must have been called before run(), because fEditorPart is used without a
		// null check.
		dialog.open();
	}	
	
	/**
	 * 
	 * @return The state of the action
	 */
	public boolean isEnabled(){
		//Check if the action is enabled
		// 1. Target editor should be not null
		// 2. The editor input exists
		// 3. The refer resource is not read-only
		if (fEditorPart == null)
			return false;

		IEditorInput editorInput = fEditorPart.getEditorInput();
		if (editorInput == null)
			return false;

		boolean isReadOnly = false;
		if (editorInput instanceof IFileEditorInput) {
			isReadOnly = ((IFileEditorInput)editorInput).getFile().isReadOnly();

		} else if (editorInput instanceof IStorageEditorInput) {
			try {
				isReadOnly = ((IStorageEditorInput)editorInput).getStorage().isReadOnly();
			} catch (CoreException ce) {
				CBDTUiPlugin.logError(ce);
			}
		}

		//Disable Renumber operation in COBOL Editor if the reference format in Preferences Page is FREE
		String refFormat = CBDTUiPlugin.getDefault().getPreferenceStore().getString("Reference Format");
		// A FREE reference format disables the action whatever the input's real read-only state
		// is.
		if(refFormat.equals("FREE"))
			isReadOnly = true;
		// Enabled only for writable, existing input
        return !isReadOnly && editorInput.exists();
    }

	/**
	 * The editor part
	 */
	private IEditorPart fEditorPart;

}
