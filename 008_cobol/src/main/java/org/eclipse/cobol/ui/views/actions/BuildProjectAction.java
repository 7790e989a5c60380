/*
 * Menu action that runs an incremental build of the selected tree elements through the dependency
 * model; isValid decides whether the current selection is suitable.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.build.DependencyModelManipulation;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchSite;

public class BuildProjectAction extends SelectionAction{

	
	public BuildProjectAction(IWorkbenchSite site){
		super(site, Messages.getString("BuildProject"));
	}

	protected void selectionChanged(ISelection selection)
	{
	}
	
	protected void run(TreeElement[] elements){
		// INCREMENTAL_BUILD asks the builders to process only the changes made since the last
		// build.
		DependencyModelManipulation.doBuild(elements, getShell(), IncrementalProjectBuilder.INCREMENTAL_BUILD);
	}

	protected void run(ISelection selection){
			}

	protected void run(ITextSelection selection){
	}

	public boolean isValid(){
		TreeElement selectedElement = getSelectedElement();
		TreeElement[] selectedElements = getSelectedElements();
		// A single project, source folder or source file is valid only while workspace
		// auto-building is off. Otherwise control falls to the multi-selection check, so with
		// auto-build on, two open projects selected still return true.
		if(selectedElement != null && !ResourcesPlugin.getWorkspace().isAutoBuilding() && (isProject(selectedElement) || isSourceFolder(selectedElement) || isSourceFile(selectedElement))){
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
