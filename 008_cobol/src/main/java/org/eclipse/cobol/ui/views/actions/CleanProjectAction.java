/*
 * Menu action that asks the dependency model to clean the targets of the selected tree elements,
 * using the same selection rules as the build action except that auto-building is not checked.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.build.DependencyModelManipulation;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchSite;

public class CleanProjectAction extends SelectionAction{

	
	public CleanProjectAction(IWorkbenchSite site){
		super(site, Messages.getString("Clear"));
	}

	protected void selectionChanged(ISelection selection){
	}

	protected void run(TreeElement[] elements){
		// An empty array skips the clean call entirely.
		if(elements.length > 0){
			DependencyModelManipulation.cleanTargets(elements, getShell());
		}
	}

	protected void run(ISelection selection)
	{
	}

	protected void run(ITextSelection selection)
	{
	}

	public boolean isValid()
	{
		TreeElement selectedElement = getSelectedElement();
		TreeElement[] selectedElements = getSelectedElements();
		// One project, source folder or source file is valid unless it is a closed project. Any
		// other selection needs more than one element, none of them a closed project; for example,
		// a single non-source file returns false.
		if(selectedElement != null && (isProject(selectedElement) || isSourceFolder(selectedElement) || isSourceFile(selectedElement))){
			if(isProject(selectedElement) && !selectedElement.getIProject().isOpen()){
				return false;
			}
		}
		else if(selectedElements != null && selectedElements.length > 1){
			int len = selectedElements.length;
			for(int i=0; i<len; i++){
				if(isProject(selectedElements[i]) && !selectedElements[i].getIProject().isOpen())
					return false;
			}
			return true;  
		}
		else{
			return false;
		}
		return true;
	}
}
