package org.eclipse.cobol.core.ui.wizards;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Base of the wizards that add a file to a COBOL project: keeps the selection; no page follows
 * the one set as last page.
 */
public abstract class AbstractNewFileResourceWizard extends Wizard implements INewWizard {

	protected IStructuredSelection fSelection;

	private IWizardPage fLastPage;

	/**
	 * The core plug-in's dialog settings, so these wizards keep their values between uses.
	 */
	public void initDialogSettings() {
		setDialogSettings(CorePlugin.getDefault().getDialogSettings());
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// The selection is kept for the subclasses' pages.
		fSelection = selection;
	}

	/**
	 * The pages of a wizard for projects of that nature; this base has none of its own, the
	 * subclasses add theirs.
	 */
	public void addPages(boolean isProject, String natureId) {
	}

	public void setLastPage(IWizardPage page) {
		fLastPage = page;
	}

	public IWizardPage getNextPage(IWizardPage page) {
		// The wizard ends at the page set as last. With none set, the pages follow in the order
		// they were added.
		return page == fLastPage ? null : super.getNextPage(page);
	}

	/**
	 * Sets the image of the pages; the subclasses give theirs.
	 */
	protected void initializeDefaultPageImageDescriptor() {
	}
}
