package org.eclipse.cobol.core.ui.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Base of the COBOL project wizards: no page follows the one set as last page.
 */
public abstract class AbstractMainWizard extends Wizard implements INewWizard {

	private IWizardPage fLastPage;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Lets the subclass set its page image when the wizard starts.
		initializeDefaultPageImageDescriptor();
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
