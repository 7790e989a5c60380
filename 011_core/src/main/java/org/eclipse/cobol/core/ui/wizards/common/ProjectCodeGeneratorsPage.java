/*
 * Shows the given generator wizards by name in a single-select list, with the chosen one's
 * description underneath. Selecting an entry sets an IWizardNode for it as the selected node, from
 * which WizardSelectionPage takes the next pages. The wizard behind a node is created only when
 * the node is first asked for it. It is then initialised with the workbench and the selection, and
 * with the project info if it is an IBaseWizard. Nodes are kept per index, so going back and
 * choosing an entry again reuses the same wizard.
 */
package org.eclipse.cobol.core.ui.wizards.common;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;

/**
 * Lists code generator wizards; Next goes on to the pages of the one chosen, which is given the
 * project and the selection first.
 */
public class ProjectCodeGeneratorsPage extends WizardSelectionPage {

	private final WizardElement[] fWizards;

	/**
	 * Parallel to fWizards, and filled only by select: an entry stays null until its generator has
	 * been selected once.
	 */
	private final IWizardNode[] fNodes;

	private final IProjectInfo fProjectInfo;

	private final IStructuredSelection fSelection;

	/**
	 * @param canFinish whether the wizard may finish on this page, before a generator ran
	 */
	public ProjectCodeGeneratorsPage(WizardElement[] wizards, IProjectInfo projectInfo, IStructuredSelection selection, boolean canFinish) {
		super("ProjectCodeGeneratorsPage"); //$NON-NLS-1$
		fWizards = wizards;
		fNodes = new IWizardNode[wizards.length];
		fProjectInfo = projectInfo;
		fSelection = selection;
		// Nothing on this page changes completeness later, so canFinish alone decides whether
		// Finish is offered here.
		setPageComplete(canFinish);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		final List list = new List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		final Label description = new Label(composite, SWT.WRAP);
		description.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		for (int i = 0; i < fWizards.length; i++)
			list.add(fWizards[i].getName());
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				select(list.getSelectionIndex());
				description.setText(fWizards[list.getSelectionIndex()].getDescription());
			}

			// A double-click or Enter jumps straight to the chosen generator's first page, if
			// there is one to show.
			public void widgetDefaultSelected(SelectionEvent e) {
				if (canFlipToNextPage())
					getContainer().showPage(getNextPage());
			}
		});
		// With no generators nothing is selected and no node is set, so there is no next page.
		if (fWizards.length > 0) {
			list.select(0);
			select(0);
			description.setText(fWizards[0].getDescription());
		}
		setControl(composite);
	}

	private void select(final int index) {
		if (fNodes[index] == null) {
			fNodes[index] = new IWizardNode() {
				private IWizard wizard;

				public IWizard getWizard() {
					// The wizard is created on first request, not on selection, so browsing the
					// list instantiates no generator classes.
					if (wizard == null) {
						try {
							wizard = fWizards[index].createWizard();
							// The workbench init comes first, then performInit adds the project
							// info, so a wizard that implements both interfaces receives both
							// calls in that order.
							if (wizard instanceof IWorkbenchWizard)
								((IWorkbenchWizard) wizard).init(PlatformUI.getWorkbench(), fSelection);
							if (wizard instanceof IBaseWizard)
								((IBaseWizard) wizard).performInit(fProjectInfo, fSelection);
						} catch (CoreException e) {
							// After a failure the wizard stays null, getWizard returns null, and
							// the next request tries to create it again.
							CorePlugin.logError(e);
						}
					}
					return wizard;
				}

				public boolean isContentCreated() {
					return wizard != null;
				}

				public Point getExtent() {
					return new Point(-1, -1);
				}

				// Only a wizard that was actually created is disposed.
				public void dispose() {
					if (wizard != null)
						wizard.dispose();
				}
			};
		}
		setSelectedNode(fNodes[index]);
	}
}
