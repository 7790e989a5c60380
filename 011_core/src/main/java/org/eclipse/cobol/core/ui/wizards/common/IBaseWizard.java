package org.eclipse.cobol.core.ui.wizards.common;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * A code generator wizard, chosen on a ProjectCodeGeneratorsPage: it is given the project and the
 * selection before its pages are shown.
 */
public interface IBaseWizard {

	void performInit(IProjectInfo projectInfo, IStructuredSelection selection);

	IRunnableWithProgress getRunnable();
}
