/*
 * Takes selected source-file nodes out of a project's source folder in the COBOL tree and
 * re-attaches them under the matching folder of the project's other-files tree. run handles each
 * selected source file, collects every distinct project touched, and then refreshes the views and
 * regenerates the Ant file once per project. moveToOtherFolder adds the new node first and resets
 * the main program if the element is the main file. It then re-sorts the target folder, and only
 * then deletes the node from the source folder. getOtherFolderNode walks the other-files tree one
 * path segment at a time to find where the node belongs.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;

import org.eclipse.cobol.ui.build.DependencyModelManipulation;
import org.eclipse.cobol.ui.views.common.COBOLTreeLabelProvider;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchSite;

public class RemoveFromSourceAction extends SelectionAction{
	public RemoveFromSourceAction(IWorkbenchSite site) {
		super(site, Messages.getString("RemoveFromSource"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#run(org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	protected void run(ISelection selection) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#run(org.eclipse.jface.text.ITextSelection)
	 */
	@Override
	protected void run(ITextSelection selection) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#run(org.eclipse.cobol.ui.views.common.TreeElement[])
	 */
	@Override
	protected void run(TreeElement[] elements) {
		if (elements == null || elements.length <= 0)
			return;
		// Holds each distinct project node once, so a multi-file selection from one project
		// triggers only one refresh and one Ant file generation.
		ArrayList ProjArrlst = new ArrayList(10);
		int selectionLength = elements.length;
		for (int index = 0; index < selectionLength; index++) {		
			if (elements != null && isSourceFile(elements[index])) {
				moveToOtherFolder(elements[index]);
				if ((elements[index].getProject() != null)&& (!ProjArrlst.contains(elements[index].getProject()))) {
					ProjArrlst.add(elements[index].getProject());	
				}
			}
		}
		int size = ProjArrlst .size();
		if (selectionLength > 0 && size>0) {
			for (int index = 0; index < size; index++) {
				TreeElement element = (TreeElement) ProjArrlst.get(index);
				ViewsUtil.refreshViews(element);
				DependencyModelManipulation.generateAntFile(element);
			}
	    } 
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#selectionChanged(org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	protected void selectionChanged(ISelection selection) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#isValid()
	 */
	@Override
	public boolean isValid() {
		// Enabled only when the selection is non-empty and every element is a source file; a
		// single other element disables the action.
		TreeElement[] elements = getSelectedElements();
		if (elements != null && elements.length > 0) {
			int selectionLength = elements.length;
			boolean isValid = true;
			for (int index = 0; index < selectionLength; index++) {
				isValid = elements != null && isSourceFile(elements[index]);
				if (!isValid)
					break;
			}
			return isValid;
		}
        return false;
    }

    public static void  moveToOtherFolder(TreeElement Element)    {
		if (Element!=null)    {
			String typeName=null;
			TreeElement otherFolderNode=null;
			TreeElement project=null;
			TreeElement sourceFolderNode=null;
			TreeElement otherFilesFolderNode=null;
			project=Element.getProject();	
			sourceFolderNode = project.getChildFromName("SOURCE_FOLDER");
			otherFilesFolderNode =project.getChildFromName(IViewConstants.OTHER_FILES_FOLDER_NAME);
			typeName= IViewConstants.OTHER_FILES_NAME;
			IPath Path= new Path(Element.getLocation());
			// A location such as "/Proj/sub/a.cbl" has three segments: dropping the first and last
			// leaves "sub", the other-files subfolder to use. With two segments, as in
			// "/Proj/a.cbl", the file goes straight under the other-files folder.
			if (Path.segmentCount() > 2)
				otherFolderNode= getOtherFolderNode(otherFilesFolderNode, Path.removeFirstSegments(1).removeLastSegments(1));		
			else
				otherFolderNode= otherFilesFolderNode ;		
			// If no matching other-files subfolder exists, or the project has no source folder
			// node, the element is left where it is.
			if (otherFolderNode!=null && sourceFolderNode!=null) {
				otherFolderNode.addChild(Element.getLocation(), Element.getName(),typeName, false);
			//resetMainProgram
				COBOLTreeLabelProvider provider = new COBOLTreeLabelProvider();
				// Checked on the original element, before it is deleted from the source folder.
				boolean bMainProgramName = provider.checkMainFileName(Element);
				if(bMainProgramName) ViewsActionUtil.resetMainProgram(Element);
		   		otherFolderNode.sortOtherFolders();
				sourceFolderNode.deleteChild(Element);
				Element.deleteChildren();
			}
		}
	}

    /**
     * Resolves the path one segment per recursion level: for "a/b" it looks up child "a" of
     * rootDir, then child "b" of that, and returns null as soon as a segment has no child. The
     * path needs at least one segment, which moveToOtherFolder ensures by calling this only for
     * locations of three or more segments.
     */
    public static TreeElement getOtherFolderNode(TreeElement rootDir,IPath path)   {
		String[] segmentNames=path.segments();
		TreeElement child=rootDir.getChildFromName(segmentNames[0]);
		if (path.segmentCount() > 1 && child!=null)
			return getOtherFolderNode(child, path.removeFirstSegments(1));
		return child;
	}
}
