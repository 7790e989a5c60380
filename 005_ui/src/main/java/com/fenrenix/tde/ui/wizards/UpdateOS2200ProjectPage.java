package com.fenrenix.tde.ui.wizards;

import com.fenrenix.tde.core.ElementSelection;
import com.fenrenix.tde.core.OS2200FileInterface;

import java.util.ArrayList;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The page of the Update OS 2200 Project Contents wizard: the elements of the project's work file
 * on the host, and the ones linked into the project.
 */
public class UpdateOS2200ProjectPage extends WizardPage {
	private ElementSelection elementSelection;

	public UpdateOS2200ProjectPage(String pageName) {
		super(pageName);
	}

	public void createControl(Composite parent) {
		UpdateOS2200ProjectContents wizard = (UpdateOS2200ProjectContents) getWizard();
		elementSelection = new ElementSelection(parent, wizard.getWorkFile(), SWT.NONE);
		// The element list is initialized and loaded only when the wizard reports isFinishOk.
		if (wizard.isFinishOk()) {
			elementSelection.initialize(null, 0, wizard.getProject(),
					new Path(OS2200FileInterface.getCIFSDir(wizard.getProject())), true);
			elementSelection.refreshList();
		}
		setControl(elementSelection);
	}

	public boolean canFinish() {
		// Finish stays disabled until the control exists and the selection has a list.
		return elementSelection != null && elementSelection.getESOList() != null;
	}

	public ArrayList getESOList() {
		// Valid only after createControl; before that, elementSelection is null.
		return elementSelection.getESOList();
	}
}
