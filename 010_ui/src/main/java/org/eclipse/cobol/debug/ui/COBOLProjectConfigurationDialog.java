/*
 * Lets the user pick one or several workspace projects whose first nature is a COBOLProjectNature,
 * leaving out projects named in an already-configured list. createDialogArea builds a message, a
 * pattern text and a table viewer fed by the workspace root through ElementsContentProvider,
 * sorted by SimpleSorter and narrowed by PatternFilter. PatternFilter stores its last result in
 * fFilteredElements, which the pattern text's modify listener reads to select the first match. The
 * table's selection listener fills fProject in single mode or fSelProjects in multiple mode, and
 * updateOKbuttonStatus keeps OK in step. Callers read getProject or getSelectedProjects after the
 * dialog closes.
 */
package org.eclipse.cobol.debug.ui;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cobol.core.ui.projectmanagement.COBOLProjectNature;
import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.core.text.StringMatcher;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Shows a list of available COBOL Projects for user to choose
 * 
 * 
 */
public class COBOLProjectConfigurationDialog extends Dialog {

	/**
	 * Used both as the grid's column count and as every row's horizontal span, so each control
	 * takes the full width.
	 */
	private final int LAYOUT_COLUMNS = 2;
	protected TableViewer fElementsList;
	protected Text fPatternText;
	protected Object[] fFilteredElements;
	protected IProject fProject;
	/**
	 * Starts empty so getSelectedProjects returns an array, not null, when nothing has been
	 * selected yet.
	 */
	protected IProject[] fSelProjects = new IProject[0];
	protected boolean fAllowMultipleSelection = false;
	/**
	 * Holds project names as strings; getElements resolves each through
	 * COBOLDebugUtil.getProjectFromName and calls size() on this list, so it must not be null.
	 */
	protected ArrayList fAlreadyAddedProjects = new ArrayList();

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 */
	public COBOLProjectConfigurationDialog(Shell parentShell) {
		// Single selection, so the result is read with getProject.
		this(parentShell, false);
	}

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 * @param allowMultipleSelection
	 *            True if multiple selection is to be allowed
	 */
	public COBOLProjectConfigurationDialog(Shell parentShell,
			boolean allowMultipleSelection) {
		super(parentShell);

		fAllowMultipleSelection = allowMultipleSelection;
	}

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 * @param allowMultipleSelection
	 *            True if multiple selection is to be allowed
	 * @param alreadyAddedProjects
	 *            List of projects that are already configured
	 */
	public COBOLProjectConfigurationDialog(Shell parentShell,
			boolean allowMultipleSelection, ArrayList alreadyAddedProjects) {
		super(parentShell);

		fAllowMultipleSelection = allowMultipleSelection;
		// The caller's list is kept by reference, not copied, so the caller's later changes to it
		// affect which projects getElements leaves out.
		fAlreadyAddedProjects = alreadyAddedProjects;
	}

	public Control createDialogArea(Composite parent) {

		Composite composite = null;

		// A NullPointerException anywhere below is logged and the composite is still returned,
		// possibly only partly built, or null if the failure came before it was created.
		try {
			getShell().setText(Messages.getString("ProjectSelection")); //$NON-NLS-1$

			// create composite
			composite = new Composite(parent, SWT.NONE);
			composite.setFont(parent.getFont());

			GridLayout layout = new GridLayout();
			layout.numColumns = LAYOUT_COLUMNS;
			layout.marginWidth = 10;
			layout.marginHeight = 10;
			composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			composite.setLayout(layout);

			// create message
			Label message = new Label(composite, SWT.NONE);
			message.setFont(composite.getFont());
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = LAYOUT_COLUMNS;
			data.grabExcessHorizontalSpace = true;
			message.setLayoutData(data);
			message.setText(Messages.getString("ChooseAProject")); //$NON-NLS-1$

			// pattern text
			fPatternText = new Text(composite, SWT.BORDER);
			fPatternText.setFont(composite.getFont());
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = LAYOUT_COLUMNS;
			data.grabExcessHorizontalSpace = true;
			fPatternText.setLayoutData(data);

			int styles;
			// The style chosen here decides which field the selection listener fills: fSelProjects
			// for SWT.MULTI, fProject for SWT.SINGLE.
			if (fAllowMultipleSelection) {
				styles = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
						| SWT.BORDER;
			} else {
				styles = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
						| SWT.BORDER;
			}

			// create table viewer
			fElementsList = new TableViewer(composite, styles);
			fElementsList.getControl().setFont(composite.getFont());

			Table table = fElementsList.getTable();
			data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
					| GridData.VERTICAL_ALIGN_FILL);
			data.heightHint = 200;
			data.widthHint = 250;
			data.grabExcessVerticalSpace = true;
			data.grabExcessHorizontalSpace = true;
			data.horizontalSpan = LAYOUT_COLUMNS;
			table.setLayoutData(data);

			fElementsList.setContentProvider(new ElementsContentProvider());
			fElementsList
					.setLabelProvider(new WorkbenchLabelProvider());
			fElementsList.setSorter(new SimpleSorter());

			final PatternFilter filter = new PatternFilter();
			fElementsList.addFilter(filter);
			// refresh() reruns PatternFilter.filter, which updates fFilteredElements before it is
			// read below; selecting its first element fires the selection listener, so fProject or
			// fSelProjects follows the typed pattern.
			fPatternText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					filter.setPattern(((Text) e.widget).getText());
					fElementsList.refresh();
					if (fFilteredElements.length >= 1) {
						fElementsList.setSelection(new StructuredSelection(
								fFilteredElements[0]), true);
					}
					updateOKbuttonStatus();
				}
			});

			// A double-click acts like pressing OK, closing the dialog with the current selection.
			fElementsList.addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					buttonPressed(IDialogConstants.OK_ID);
				}
			});

			fElementsList
					.addSelectionChangedListener(new ISelectionChangedListener() {
						public void selectionChanged(SelectionChangedEvent event) {

							IStructuredSelection selection = null;
							if (event.getSelection() instanceof IStructuredSelection) {
								selection = (IStructuredSelection) event
										.getSelection();
							}

							// Each mode updates only its own field, leaving the other as it was;
							// in single mode an empty selection gives a null first element, so
							// fProject becomes null.
							if (selection != null && fAllowMultipleSelection) {
								List projectList = selection.toList();
								fSelProjects = (IProject[]) projectList
										.toArray(new IProject[projectList
												.size()]);

							} else if (selection != null) {
								fProject = (IProject) selection
										.getFirstElement();
							} else {
								fProject = null;
								fSelProjects = new IProject[0];
							}
							updateOKbuttonStatus();
						}

					});

			// initialize
			fElementsList.setInput(ResourcesPlugin.getWorkspace().getRoot());

			// Selecting on the SWT table directly sends no viewer selection event, so the
			// selection is read back here and the result fields are filled by hand.
			if (fElementsList.getTable().getItemCount() > 0) {
				// select first project by default
				fElementsList.getTable().select(0);
				ISelection selection = fElementsList.getSelection();
				if (selection != null
						&& selection instanceof IStructuredSelection) {

					if (fAllowMultipleSelection) {
						List projectList = ((IStructuredSelection) selection)
								.toList();
						fSelProjects = (IProject[]) projectList
								.toArray(new IProject[projectList.size()]);

					} else {
						fProject = (IProject) ((IStructuredSelection) selection)
								.getFirstElement();
					}
				}
			}

			// JFace creates the dialog area before the button bar, so the OK button does not exist
			// yet and this call returns early; createButtonsForButtonBar repeats it once the
			// button exists.
			updateOKbuttonStatus();

		} catch (NullPointerException npe) {
			COBOLDebugUIPlugin.logError(npe);
		}
		return composite;
	}

	protected void okPressed() {
		super.okPressed();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		updateOKbuttonStatus();
	}

	protected void updateOKbuttonStatus() {

		if (getButton(IDialogConstants.OK_ID) == null)
			return;
		ISelection selection = fElementsList.getSelection();
		// OK is disabled when the table has no rows or the selection is empty; a null selection
		// leaves it enabled.
		if (fElementsList.getTable().getItemCount() == 0
				|| (selection != null && selection.isEmpty())) {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		} else
			getButton(IDialogConstants.OK_ID).setEnabled(true);
	}

	public IProject getProject() {
		return fProject;
	}

	public IProject[] getSelectedProjects() {
		if (fSelProjects == null)
			return new IProject[0];

		return fSelProjects;
	}

	private class ElementsContentProvider implements
			IStructuredContentProvider {

		protected IWorkspaceRoot fWorkspaceRoot;

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			fWorkspaceRoot = (IWorkspaceRoot) newInput;
		}

		/**
		 * For each project, only the first nature id is checked for a COBOLProjectNature; a
		 * CoreException from getDescription or getNature drops that project from the list without
		 * reporting it. With no root set, an empty array is returned.
		 */
		public Object[] getElements(Object element) {

			if (fWorkspaceRoot != null) {
				IProject[] projects = fWorkspaceRoot.getProjects();
				ArrayList projectList = new ArrayList();
				String[] natures = null;
				for (int i = 0; i < projects.length; i++) {
					try {
						natures = projects[i].getDescription().getNatureIds();

						// List only COBOL projects that are not already
						// configured
						if (natures != null && natures.length > 0
								&& projects[i].getNature(natures[0]) instanceof COBOLProjectNature) {

							boolean isAlreadyAdded = false;
							// A project is left out when it equals the project resolved from any
							// name in the already-added list.
							for (int j = 0; j < fAlreadyAddedProjects.size(); j++) {
								if (projects[i]
										.equals(COBOLDebugUtil.getProjectFromName((String) fAlreadyAddedProjects
												.get(j)))) {
									isAlreadyAdded = true;
									break;
								}
							}

							if (!isAlreadyAdded)
								projectList.add(projects[i]);
						}

					} catch (CoreException e) {
					}
				}

				projectList.trimToSize();

				return (IProject[]) projectList
						.toArray(new IProject[projectList.size()]);
			}

			return new Object[] {};
		}
	}

	private class PatternFilter extends ViewerFilter {

		protected StringMatcher fMatcher = null;

		/*
		 * @see ViewerFilter#select(Viewer, Object, Object)
		 */

		public boolean select(Viewer viewer, Object parent, Object element) {
			// Until the first keystroke no matcher exists, so every project passes.
			if (fMatcher == null)
				return true;

			ILabelProvider labelProvider = (ILabelProvider) fElementsList
					.getLabelProvider();
			// Matching is done on the workbench label text, the same text shown in the table.
			return fMatcher.match(labelProvider.getText(element));
		}

		public void setPattern(String pattern) {
			// The appended '*' turns the typed text into a prefix match, and the first flag makes
			// it case-insensitive; for example, typing "cob" becomes "cob*", which matches a
			// project labelled "COBOLApp". Wildcards the user types, such as '*' or '?', are also
			// honoured.
			fMatcher = new StringMatcher(pattern + '*', true, false);
		}

		public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
			// The result is kept in the outer dialog's field so the modify listener can pick the
			// first visible project after a refresh.
			fFilteredElements = super.filter(viewer, parent, elements);
			return fFilteredElements;
		}
	}

	private class SimpleSorter extends ViewerSorter {
		/*
		 * @see ViewerSorter#isSorterProperty(Object, Object)
		 */
		public boolean isSorterProperty(Object element, Object property) {
			// Returning true for every property means any label update re-sorts the list; the
			// order itself comes from ViewerSorter's default comparison of label text.
			return true;
		}
	}
}
