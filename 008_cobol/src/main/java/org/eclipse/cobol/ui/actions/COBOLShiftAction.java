/*
 * Runs one fixed text operation on the editor's operation target and keeps its enabled state
 * matching whether that target can currently perform it. The action listens to the editor's
 * selection provider, so each selection change re-asks the target. setEditor moves that listener
 * from the old editor to the new one, then refreshes the enabled state.
 */
package org.eclipse.cobol.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Shift action that performs a text operation on the editor's
 * operation target.
 */
public class COBOLShiftAction extends TextEditorAction implements ISelectionChangedListener
{

	/**
	 * The value -1 means no operation was given; run then does nothing.
	 */
	private int fOperationCode= -1;
	private ITextOperationTarget fOperationTarget= null;
	private ITextEditor fEditor;


	/**
	 * Creates the action for the given label and operation code.
	 * 
	 * @param label
	 * @param operationCode
	 */
	public COBOLShiftAction(String label, int operationCode)
	{
		super(Messages.getResourceBundle(), label, null);
		fOperationCode= operationCode;
		setEnabled(false);
	}

	/*
	 * @see Action#run()
	 */
	public void run()
	{
		if (fOperationCode != -1 && fOperationTarget != null)
			fOperationTarget.doOperation(fOperationCode);
	}


	/*
	 * @see TextEditorAction#setEditor(ITextEditor)
	 */
	public void setEditor(ITextEditor editor)
	{
		// Detach from the previous editor first, otherwise its selection changes would keep
		// toggling this action after the switch.
		if (getTextEditor() != null)
		{
			ISelectionProvider provider= getTextEditor().getSelectionProvider();
			if (provider != null)
				provider.removeSelectionChangedListener(this);
		}

		super.setEditor(editor);
		this.fEditor = editor;
		if (editor != null)
		{
			ISelectionProvider provider= editor.getSelectionProvider();
			if (provider != null)
				provider.addSelectionChangedListener(this);
			fOperationTarget = (ITextOperationTarget) editor.getAdapter(ITextOperationTarget.class);
		}
		else
		{
			fOperationTarget= null;
		}
		// The event argument is unused, so passing null simply recomputes the enabled state for
		// the new editor (disabled when the editor is null).
		selectionChanged(null);
	}

	/*
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged
	 */
	public void selectionChanged(SelectionChangedEvent event) 
	{
	    setEnabled(fOperationTarget != null && fOperationTarget.canDoOperation(fOperationCode));
	}
}
