/*
 * Supplies the actions, menus, toolbar buttons and status-line field of the COBOL text editor. The
 * constructor builds every action once. The base init then contributes them, adding content
 * assist, renumber and shift items to the Edit menu and next/previous error and find buttons to
 * the toolbar. Each time an editor becomes active, setActiveEditor points every action at that
 * editor's handlers and doSetActiveEditor moves the status field from the previous editor to the
 * new one. dispose clears the editor from the actions that hold one before the base dispose runs.
 */
package org.eclipse.cobol.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.COBOLPluginImages;
import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.editors.text.EncodingActionGroup;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorExtension;
import org.eclipse.ui.texteditor.RetargetTextEditorAction;
import org.eclipse.ui.texteditor.StatusLineContributionItem;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Contributor for the COBOL Editor.
 *
 */
public class COBOLActionContributor extends BasicTextEditorActionContributor {

	/**
	 * These retarget actions have no handler of their own; setActiveEditor gives them the active
	 * editor's matching action each time an editor activates.
	 */
	private RetargetTextEditorAction fContentAssistProposal;
	private Action fRenumberAction;
	private TextEditorAction fShiftRightAction, fShiftLeftAction;
	private RetargetTextEditorAction fCutAction, fCopyAction, fPasteAction, fUndoAction, fRedoAction;
	/**
	 * Each prefix selects keys in the Messages resource bundle from which RetargetTextEditorAction
	 * reads its label and tooltip.
	 */
	private final String CUT_PREFIX = "Cut."; //$NON-NLS-1$
	private final String COPY_PREFIX = "Copy."; //$NON-NLS-1$
	private final String PASTE_PREFIX = "Paste."; //$NON-NLS-1$
	private final String UNDO_PREFIX = "Undo."; //$NON-NLS-1$
	private final String REDO_PREFIX = "Redo."; //$NON-NLS-1$
	private COBOLGotoErrorAction fGotoNextErrorAction;
	private COBOLGotoErrorAction fGotoPreviousErrorAction;
	private RetargetTextEditorAction findAction;
	private EncodingActionGroup fEncodingActionGroup;
	
	/**
	 * One status field: category "TextSelect", no action id, visible, 14 characters wide.
	 */
	private static final StatusFieldDef[] STATUS_FIELD_DEFS= new StatusFieldDef[] {
		new StatusFieldDef("TextSelect", null, true, 14), //$NON-NLS-1$
	
	};
	
	/**
	 * Keyed by StatusFieldDef identity, since that class does not override equals or hashCode, so
	 * lookups must use the instances in STATUS_FIELD_DEFS.
	 */
	private Map fStatusFields;
	private IEditorPart fActiveEditorPart;

	private static class StatusFieldDef {
		private String category;
		private String actionId;
		private boolean visible;
		private int widthInChars;

		private StatusFieldDef(String category, String actionId, boolean visible, int widthInChars) {
			// The category is required because it names the field when it is attached to or
			// cleared from an editor.
			Assert.isNotNull(category);
			this.category= category;
			this.actionId= actionId;
			this.visible= visible;
			this.widthInChars= widthInChars;
		}
	}	
	
	/**
	 * Sets the action contributions.
	 */
	public COBOLActionContributor() {
		super();
		
		fContentAssistProposal = new RetargetTextEditorAction(Messages.getResourceBundle(), "ContentAssistProposal."); //$NON-NLS-1$
		// Binding to the standard content-assist command id lets that command's key binding
		// trigger this action.
		fContentAssistProposal.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.proposals"); //$NON-NLS-1$
		
		fShiftRightAction = new COBOLShiftAction("ShiftRight.", ITextOperationTarget.SHIFT_RIGHT); //$NON-NLS-1$
		fShiftLeftAction = new COBOLShiftAction("ShiftLeft.", ITextOperationTarget.SHIFT_LEFT); //$NON-NLS-1$
		
		// The shift actions get no keyboard accelerator and are reached only from the menu.
		fShiftRightAction.setAccelerator(SWT.NONE);
		fShiftLeftAction.setAccelerator(SWT.NONE);
	
		fRenumberAction = new COBOLRenumberAction(Messages.getString("renumberMenuItem")); //$NON-NLS-1$
		
		fCutAction = new RetargetTextEditorAction(Messages.getResourceBundle(), CUT_PREFIX);
		fCopyAction = new RetargetTextEditorAction(Messages.getResourceBundle(), COPY_PREFIX);
		fPasteAction = new RetargetTextEditorAction(Messages.getResourceBundle(), PASTE_PREFIX);
		fUndoAction = new RetargetTextEditorAction(Messages.getResourceBundle(), UNDO_PREFIX);
		fRedoAction = new RetargetTextEditorAction(Messages.getResourceBundle(), REDO_PREFIX);

		fGotoNextErrorAction = new COBOLGotoErrorAction(true);
		fGotoPreviousErrorAction = new COBOLGotoErrorAction(false);
		
		findAction = new RetargetTextEditorAction(Messages.getResourceBundle(), "Find.");//$NON-NLS-1$
		
		fEncodingActionGroup = new EncodingActionGroup();
		
		fStatusFields= new HashMap(1);
		for (int i= 0; i < STATUS_FIELD_DEFS.length; i++) {
			StatusFieldDef def= STATUS_FIELD_DEFS[i];
			// One StatusLineContributionItem is made per definition and reused for every editor.
			fStatusFields.put(def, new StatusLineContributionItem(def.category, def.visible, def.widthInChars));
		}
	}
	
	/* (non-Javadoc)
	 * Method declared in EditorActionBarContributor
	 */	
	public void contributeToMenu(IMenuManager menu) {
		super.contributeToMenu(menu);
		try{
		// The items go into the Edit menu after a separator; if the workbench has no Edit menu,
		// nothing is added.
		IMenuManager editMenu = menu.findMenuUsingPath(IWorkbenchActionConstants.M_EDIT);
		if (editMenu != null) {
			editMenu.add(new Separator());
			editMenu.add(fContentAssistProposal);

			editMenu.add(fRenumberAction);
			editMenu.add(fShiftRightAction);
			editMenu.add(fShiftLeftAction);
		}
		}catch(NullPointerException npe){
			CBDTUiPlugin.logError(npe);
		}
	}
	
	/* (non-Javadoc)
	 * Method declared in EditorActionBarContributor
	 */	
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		super.contributeToToolBar(toolBarManager);
		try{
		// Icons are set before the actions are added, so the toolbar buttons show images rather
		// than text.
		COBOLPluginImages.setToolImageDescriptors(fGotoNextErrorAction, "next_error_nav"); //$NON-NLS-1$
		COBOLPluginImages.setToolImageDescriptors(fGotoPreviousErrorAction, "prev_error_nav"); //$NON-NLS-1$
		
		COBOLPluginImages.setToolImageDescriptors(findAction, "search"); //$NON-NLS-1$
		
		toolBarManager.add(fGotoNextErrorAction);
		toolBarManager.add(fGotoPreviousErrorAction);
		
		toolBarManager.add(findAction);
		}catch(NullPointerException npe){
			CBDTUiPlugin.logError(npe);
		}

	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.BasicTextEditorActionContributor#setActiveEditor(org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
		// editor stays null for non-text parts; getAction then yields null, so the retargeted
		// actions have no handler.
		ITextEditor editor= null;
		if (part instanceof ITextEditor) {
			editor= (ITextEditor) part;
		}

		fContentAssistProposal.setAction(getAction(editor, "ContentAssistProposal")); //$NON-NLS-1$
		
		fShiftRightAction.setEditor(editor);
		fShiftLeftAction.setEditor(editor);
	
		// Renumbering works on the sequence number area, which the free format has not.
		if (part instanceof COBOLEditor) {
			COBOLEditor cobolEditor = (COBOLEditor)part;
			((COBOLRenumberAction)fRenumberAction).setEditor(cobolEditor);
			// Enabled state is recomputed on every activation, so moving from a FREE editor to a
			// fixed-format one enables the action again.
			fRenumberAction.setEnabled(!"FREE".equals(cobolEditor.getReferenceFormat())); //$NON-NLS-1$
		} else {
			((COBOLRenumberAction)fRenumberAction).setEditor(null);
		}
		
		fCutAction.setAction(getAction(editor, ITextEditorActionConstants.CUT));
		fCopyAction.setAction(getAction(editor, ITextEditorActionConstants.COPY));
		fPasteAction.setAction(getAction(editor, ITextEditorActionConstants.PASTE));
		fUndoAction.setAction(getAction(editor, ITextEditorActionConstants.UNDO));
		fRedoAction.setAction(getAction(editor, ITextEditorActionConstants.REDO));
		// The tooltip text is the CUT action id string itself.
		fCutAction.setToolTipText(ITextEditorActionConstants.CUT);

		// The error navigation actions hold the editor directly rather than retargeting, and their
		// tooltips are reset from Messages on each activation.
		fGotoNextErrorAction.setEditor(editor);
		fGotoNextErrorAction.setToolTipText(Messages.getString("Editor.GotoNextProblem")); //$NON-NLS-1$
		
		fGotoPreviousErrorAction.setEditor(editor);
		fGotoPreviousErrorAction.setToolTipText(Messages.getString("Editor.GotoPreviousProblem")); //$NON-NLS-1$
		
		findAction.setAction(getAction(editor,ITextEditorActionConstants.FIND));
		fEncodingActionGroup.retarget(editor);
		
		// Status-field wiring is done last, after every action is retargeted.
		doSetActiveEditor(part);
		
	}

	private void doSetActiveEditor(IEditorPart part) {
		// Reactivating the same part is a no-op, so its status field is not cleared and set again.
		if (fActiveEditorPart == part)
			return;
		
		// Clears each field from the previous editor first, so one item is never attached to two
		// editors.
		if (fActiveEditorPart instanceof ITextEditorExtension) {
			ITextEditorExtension ext= (ITextEditorExtension) fActiveEditorPart;
			for (int i= 0; i < STATUS_FIELD_DEFS.length; i++)
				ext.setStatusField(null, STATUS_FIELD_DEFS[i].category);
		}
			
		fActiveEditorPart= part;
		
		ITextEditor textEditor= null;
		if (part instanceof ITextEditor) {
			textEditor= (ITextEditor) part;
		}
		for (int i= 0; i < STATUS_FIELD_DEFS.length; i++) {
			if (fActiveEditorPart instanceof ITextEditorExtension) {
				// Retrieves the shared item, sets its handler from the new editor and attaches it
				// under its category.
				StatusLineContributionItem item= (StatusLineContributionItem) fStatusFields.get(STATUS_FIELD_DEFS[i]);
				item.setActionHandler(getAction(textEditor, STATUS_FIELD_DEFS[i].actionId));
				((ITextEditorExtension)fActiveEditorPart).setStatusField(item, STATUS_FIELD_DEFS[i].category);
			}
			// This check sits inside the loop, so the "InputPosition" field is refreshed once for
			// each definition.
			if (fActiveEditorPart instanceof COBOLEditor)
				((COBOLEditor) fActiveEditorPart).updateStatusField("InputPosition"); //$NON-NLS-1$
			
		}		
	}
	
	public void contributeToStatusLine(IStatusLineManager statusLineManager) {
		super.contributeToStatusLine(statusLineManager);
		for (int i= 0; i < STATUS_FIELD_DEFS.length; i++)
			statusLineManager.add((IContributionItem) fStatusFields.get(STATUS_FIELD_DEFS[i]));
	}
	
	/*
	 * @see EditorActionBarContributor#dispose()
	 */
	public void dispose() {
		// Content assist is only dereferenced; it holds no editor reference to clear.
		if (fContentAssistProposal != null)
			fContentAssistProposal = null;
			
		if (fGotoNextErrorAction != null) {
			fGotoNextErrorAction.setEditor(null);
			fGotoNextErrorAction = null;
		}
		if (fGotoPreviousErrorAction != null) {
			fGotoPreviousErrorAction.setEditor(null);
			fGotoPreviousErrorAction = null;
		}
		if (fShiftLeftAction != null) {
			fShiftLeftAction.setEditor(null);
			fShiftLeftAction = null;
		}
		if (fShiftRightAction != null) {
			fShiftRightAction.setEditor(null);
			fShiftRightAction = null;
		}
		// The Action field is cast back to COBOLRenumberAction, the type the constructor stored.
		if (fRenumberAction != null) {
			((COBOLRenumberAction)fRenumberAction).setEditor(null);
			fRenumberAction = null;
		}
		super.dispose();
	}
	
	/*
	 * @see IEditorActionBarContributor#init(IActionBars)
	 */
	public void init(IActionBars bars) {
		// The base init also calls the contribute methods, so the menu items are in place before
		// this extra separator and the encoding actions are added.
		super.init(bars);
			
		IMenuManager menuManager= bars.getMenuManager();
		IMenuManager editMenu= menuManager.findMenuUsingPath(IWorkbenchActionConstants.M_EDIT);
		editMenu.add(new Separator());
		
		fEncodingActionGroup.fillActionBars(bars);
	}
}
