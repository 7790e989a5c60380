/*
 * Toggles an update-tag flag held by a COBOLEditor and mirrors it as the checked state of the
 * IAction that the workbench hands to the delegate callbacks. When the editor becomes active, the
 * flag is seeded from the "AutoTagDefault" preference. update then disables the action and forces
 * the flag off whenever the "Tag-1-6" preference is blank.
 */
package org.eclipse.cobol.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * This class implements the toggle update tag action.
 * 
 */
public class COBOLToggleUpdateTag extends TextEditorAction implements IEditorActionDelegate {

	COBOLEditor targetEditor = null;
	String myID;
	/**
	 * Replaced on every delegate callback; used only to show the current flag as a check mark.
	 */
	private IAction actor;
	
	public COBOLToggleUpdateTag() {
		super(Messages.getResourceBundle(),"Editor.ToggleUpdateTag", null);
		myID = getClass().getCanonicalName();
		this.setId(myID);
		this.setText("Update Tag Applied");
	}
	
	public COBOLToggleUpdateTag(COBOLEditor editor) {
		super(Messages.getResourceBundle(),"Editor.ToggleUpdateTag", editor);
		targetEditor=editor;
		myID = getClass().getCanonicalName();
		this.setId(myID);
		this.setText("Update Tag Applied");
	}
	
	/**
	 * The editor flag and the check mark are set together; whichever is still null is skipped.
	 */
	public void setInitState(boolean toThis){
		if(targetEditor!=null)
			targetEditor.setToggleUpdateTagSetting(toThis);
		if(actor!=null)
			actor.setChecked(toThis);
	}

	/**
	 * Editors that are not COBOLEditor leave the previously set target in place.
	 */
	public void setEditor(ITextEditor editor){
		if(editor instanceof COBOLEditor)
			targetEditor = (COBOLEditor) editor;
	}
	
	public void update(){
		//Check preference to determine if the UpdateTag Action is viable
		String UpdateTagField1 = CBDTUiPlugin.getDefault().getPreferenceStore().getString("Tag-1-6");
		// Trimming makes whitespace-only count as empty, so "   " disables the action and resets
		// the flag to false.
		if(UpdateTagField1.trim().length() == 0){
			setInitState(false);
			setEnabled(false);
		}
		else
			setEnabled(true);
	}
	
	/**
	 * Requires targetEditor to have been set by the constructor or setActiveEditor.
	 */
	public void run() {
		//Flip the current update tag setting
		boolean result=targetEditor.getToggleUpdateTagSetting();
		targetEditor.setToggleUpdateTagSetting(!result);
		if(actor!=null)
			actor.setChecked(!result);
	}
	
	public void run(IAction action) {
		actor=action;
		run();
	}
	
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		if (targetEditor instanceof TextEditor)
			setEditor((TextEditor) targetEditor);
		actor=action;
		// parseBoolean gives true only for "true" in any case; an empty or missing value gives
		// false.
		boolean result=Boolean.parseBoolean(CBDTUiPlugin.getDefault().getPreferenceStore().getString("AutoTagDefault"));
		setInitState(result);
		// Runs after the seeding so that a blank tag preference overrides the default to false.
		update();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		actor=action;
		update();
	}
	
}
