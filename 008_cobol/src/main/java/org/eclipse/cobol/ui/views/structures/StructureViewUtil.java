package org.eclipse.cobol.ui.views.structures;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsTreeModel;

/**
 * Collects the class names of a project from the views tree model, each mapped to the node it was
 * found under.
 */
public class StructureViewUtil {

	/**
	 * Method getREPClasses.
	 * @param aProName
	 * @return HashMap
	 */
	public static HashMap getREPClasses(String aProName){
		/* Create a HashMap to store the classes of the project
		and map each class name to the node it was found under */
		HashMap hmap = new HashMap(20);
		
		/* Get the tree element for the project */	
		TreeElement projectNode = ViewsTreeModel.getInstance().getProjectNode(aProName);
		/* If there is no project treenode, then return null */
		if(projectNode == null ){
			// Null, not an empty map, means the project is not in the tree model.
			return null;
		}
		/* Get the classes from the source folder */
		TreeElement sourceNode = projectNode.getChildFromName("SOURCE_FOLDER");
		// Without a source folder, only repository classes are collected.
		if(sourceNode != null){
			/* get the list of sourcefiles under sourcefolder */
			ArrayList alist = sourceNode.getAllChildrenOfType("SOURCE_FILE");
			/* Iterate over sourcefiles to extract classes (REPClasses) */
			for(int i = 0; alist != null && i < alist.size(); i++){
				ArrayList cList = ((TreeElement)alist.get(i)).getAllChildrenOfType(IViewConstants.CLASS_ID_NAME);
				for(int j = 0; cList != null && j < cList.size(); j++){
					/* Put into the HashMap */
					hmap.put(((TreeElement)cList.get(j)).getName(), projectNode);
				}
			}
		}
		/* Get the classes from the repository */
		ArrayList alist = projectNode.getAllChildrenOfType(IViewConstants.REPOSITORY_FOLDER_NAME);
		/* Iterate over repository folders to extract classes (REPClasses) */
		for(int i = 0; alist != null && i < alist.size(); i++){
			// This pass runs after the source pass, so when a name occurs in both, HashMap.put
			// keeps the repository folder node instead of the project node.
			TreeElement repoNode = (TreeElement)alist.get(i);
			ArrayList cList = repoNode.getAllChildrenOfType(IViewConstants.REPOSITORY_CLASS_NAME);
			for(int j = 0; cList != null && j < cList.size(); j++){
				/* Put into the HashMap */
				hmap.put(((TreeElement)cList.get(j)).getName(), repoNode);
			}
		}
		return hmap;
	}

}
