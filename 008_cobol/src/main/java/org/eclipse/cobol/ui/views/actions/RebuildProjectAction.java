package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.build.DependencyModelManipulation;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * The action to handle the user request to 
 * rebuild the selected projects, source folders
 * or source files
 *  
 * 
 */
public class RebuildProjectAction extends SelectionAction {


	/**
	 * constructor <code>RebuildProjectAction</code>
	 * @param site part site
	 */
	public RebuildProjectAction(IWorkbenchSite site) {
		super(site, Messages.getString("RebuildProject"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#selectionChanged(org.eclipse.jface.viewers.ISelection)
	 */
	protected void selectionChanged(ISelection selection) {	
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#run(org.eclipse.cobol.ui.views.common.TreeElement[])
	 */
	protected void run(TreeElement[] currentElement) {
		
		// The build kind FULL_BUILD is passed through to doBuild unchanged.
		DependencyModelManipulation.doBuild(currentElement, getShell(), IncrementalProjectBuilder.FULL_BUILD);
	}

	protected void run(ISelection selection) {
	}

	protected void run(ITextSelection selection) {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#isValid()
	 */
	public boolean isValid() {
		boolean state = false;

		// A single selection is checked first; the multi-selection branch is reached only when
		// that check fails.
		TreeElement element = getSelectedElement();
		TreeElement[] elements = getSelectedElements();
		// A lone element qualifies only as a project, source folder or source file, and a closed
		// project disables the action.
		if (element != null && (isProject(element) || isSourceFolder(element) || isSourceFile(element))) {
			if( isProject(element) && !element.getIProject().isOpen())
				state = false;
			else
				state = true;

		} else if (elements != null && elements.length > 1) {
			state = true;

			for (int i = 0; i < elements.length; i++) {
				if( isProject(elements[i]) && !elements[i].getIProject().isOpen()) {
				    state = false;
				    break;
				}
			}
		}

		return state;
	}

}
