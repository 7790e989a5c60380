/*
 * Shows the variable manager's watched variables in a tree, with the selected variable's detail
 * text in a pane below it. The view listens both to the manager and to the platform's debug
 * events. Either kind of notice can arrive off the UI thread, so refresh posts the tree update and
 * the detail recomputation to the display. The listeners are added in createPartControl and
 * removed in dispose. New names become CBDIVariable objects bound to the debug target that last
 * stopped, and those objects are then handed back to the manager.
 */
package org.eclipse.cobol.debug.ui.views;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.core.debug.model.ICOBOLVariable;
import org.eclipse.cobol.core.debug.model.ICOBOLVariableListener;
import org.eclipse.cobol.core.debug.model.ICOBOLVariableManager;
import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.cobol.debug.internal.core.model.CBDIDebugTarget;
import org.eclipse.cobol.debug.internal.core.model.CBDIVariable;
import org.eclipse.cobol.debug.ui.ICOBOLDebugHelpContextID;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The COBOL watch list: the data items the user watches (the variable manager's variables), with
 * their values at the current stop and the details of the one selected. Add Variable asks for a
 * data item's name; the variable is made in the debug session that last stopped.
 */
public class COBOLWatchView extends ViewPart implements IValueDetailListener, ICOBOLVariableListener, IDebugEventSetListener {

	private TreeViewer fViewer;
	private Text fDetail;
	private IDebugModelPresentation fPresentation;

	public void createPartControl(Composite parent) {
		fPresentation = DebugUITools.newDebugModelPresentation(COBOLDebugUtil.getPluginIdentifier());
		SashForm sash = new SashForm(parent, SWT.VERTICAL);
		// SWT.MULTI allows several rows to be selected, but the detail pane fills only for a
		// single selection.
		fViewer = new TreeViewer(sash, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		// The input is the variable manager itself. The children of a row are the variables of
		// that row's value. A lookup that fails gives no children rather than breaking the tree.
		fViewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return ((ICOBOLVariableManager) input).getVariables();
			}

			public Object[] getChildren(Object element) {
				try {
					return ((IVariable) element).getValue().getVariables();
				} catch (DebugException e) {
					return new Object[0];
				}
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				try {
					return ((IVariable) element).getValue().hasVariables();
				} catch (DebugException e) {
					return false;
				}
			}
		});
		fViewer.setLabelProvider(fPresentation);
		// This is the same manager the view registers with below, so its notices and the tree's
		// rows come from one source.
		fViewer.setInput(COBOLDebugPlugin.getCOBOLVariableManager());
		fViewer.addSelectionChangedListener(event -> refreshDetailPane(getSelection()));
		fDetail = new Text(sash, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		// The tree takes three quarters of the height and the detail pane one quarter.
		sash.setWeights(new int[] { 3, 1 });
		// Publishing the selection lets contributions registered on the context menu below act on
		// the selected variables.
		getSite().setSelectionProvider(fViewer);

		MenuManager menu = new MenuManager();
		// This separator is where menu contributions registered through registerContextMenu are
		// placed.
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		fViewer.getControl().setMenu(menu.createContextMenu(fViewer.getControl()));
		getSite().registerContextMenu(menu, fViewer);
		Action add = new Action(Messages.getString("COBOLWatchView.add.label")) { //$NON-NLS-1$
			public void run() {
				addVariable();
			}
		};
		add.setImageDescriptor(DebugUITools.getImageDescriptor(IDebugUIConstants.IMG_LCL_ADD));
		getViewSite().getActionBars().getToolBarManager().add(add);

		COBOLDebugPlugin.getCOBOLVariableManager().addVariableListener(this);
		DebugPlugin.getDefault().addDebugEventListener(this);
	}

	/** Asks for the name of a data item and adds it to the watch list of the last stopped session. */
	private void addVariable() {
		// Null until a debug session has stopped; then the action does nothing and no dialog
		// opens.
		CBDIDebugTarget target = COBOLDebugPlugin.getCOBOLDebugEventManager();
		if (target == null)
			return;
		InputDialog dialog = new InputDialog(getSite().getShell(), Messages.getString("COBOLWatchView.add.title"), //$NON-NLS-1$
				Messages.getString("COBOLWatchView.add.message"), "", //$NON-NLS-1$ //$NON-NLS-2$
				text -> text.trim().isEmpty() ? "" : null) { //$NON-NLS-1$
			protected Control createDialogArea(Composite parent) {
				Control area = super.createDialogArea(parent);
				PlatformUI.getWorkbench().getHelpSystem().setHelp(area, ICOBOLDebugHelpContextID.WATCH_DIALOG_CONTEXT_ID);
				return area;
			}
		};
		// The name is trimmed again before use, because the validator only checked a trimmed copy.
		if (dialog.open() == Window.OK)
			COBOLDebugPlugin.getCOBOLVariableManager().addVariable(dialog.getValue().trim(), target.getProgramName(), false);
	}

	public void setFocus() {
		fViewer.getControl().setFocus();
	}

	/**
	 * Removes both listeners added in createPartControl; otherwise later notices would reach
	 * widgets that no longer exist.
	 */
	public void dispose() {
		COBOLDebugPlugin.getCOBOLVariableManager().removeVariableListener(this);
		DebugPlugin.getDefault().removeDebugEventListener(this);
		super.dispose();
	}

	public IStructuredSelection getSelection() {
		return fViewer.getStructuredSelection();
	}

	/** Shows the details of the selected variable's value. */
	public void refreshDetailPane(IStructuredSelection selection) {
		// Cleared first, so the old text does not stay for several selections, or while the new
		// detail is still being computed.
		fDetail.setText(""); //$NON-NLS-1$
		if (selection.size() == 1 && selection.getFirstElement() instanceof IVariable)
			try {
				// The result arrives later through detailComputed.
				fPresentation.computeDetail(((IVariable) selection.getFirstElement()).getValue(), this);
			} catch (DebugException e) {
				fDetail.setText(e.getMessage());
			}
	}

	/**
	 * Can be called from a non-UI thread. The text is set on the display thread, and is skipped if
	 * the view has closed in the meantime.
	 */
	public void detailComputed(IValue value, String result) {
		fDetail.getDisplay().asyncExec(() -> {
			if (!fDetail.isDisposed())
				fDetail.setText(result);
		});
	}

	private void refresh() {
		// Called from debug-event and manager threads, so the work is posted to the display thread
		// and checked for disposal when it runs.
		fViewer.getControl().getDisplay().asyncExec(() -> {
			if (!fViewer.getControl().isDisposed()) {
				fViewer.refresh();
				refreshDetailPane(getSelection());
			}
		});
	}

	/** Shows the new values at each stop, and the watch list's changes. */
	public void handleDebugEvents(DebugEvent[] events) {
		// One refresh is queued for each matching event in the set, so a set with two suspends
		// redraws twice.
		for (DebugEvent event : events)
			if (event.getKind() == DebugEvent.SUSPEND || event.getSource() instanceof ICOBOLVariableManager)
				refresh();
	}

	/**
	 * Both overloads pass only the name, the program and the interrupt flag on to the
	 * three-argument form, and drop the variable type and top-level flag.
	 */
	public void variableAdded(String name, String programName, int variableType, boolean isInterrupteable) {
		variableAdded(name, programName, isInterrupteable);
	}

	public void variableAdded(String name, String programName, boolean isInterrupteable, boolean isTopLevelVariable) {
		variableAdded(name, programName, isInterrupteable);
	}

	/** Makes the variable in the debug session that last stopped. */
	public void variableAdded(String name, String programName, boolean isInterrupteable) {
		// With no stopped session, nothing is made and the manager receives no variable.
		CBDIDebugTarget target = COBOLDebugPlugin.getCOBOLDebugEventManager();
		if (target != null) {
			CBDIVariable variable = new CBDIVariable(target, name, programName);
			if (isInterrupteable)
				variable.setAsInterrupteable(true);
			COBOLDebugPlugin.getCOBOLVariableManager().variableAdded(variable);
		}
	}

	/**
	 * Passes the variable back to the manager, which then sends the view a change event that
	 * refreshes it.
	 */
	public void variableRemoved(ICOBOLVariable variable) {
		COBOLDebugPlugin.getCOBOLVariableManager().variableRemoved(variable);
	}

	/**
	 * Both notices only redraw the tree and the detail pane; the manager already holds the change.
	 */
	public void allVariablesRemoved() {
		refresh();
	}

	public void VariableInterruptionHasSet(ICOBOLVariable variable) {
		refresh();
	}
}
