/*
 * Builds the repository branch of a project's tree in the structures view. The populate methods
 * find the workspace project named like the root element and pass its folder, with a trailing
 * separator, to constructRepositoryTree. That method adds one repository folder node, labelled
 * from the COBOL and hyphen message strings, the bundle name and the location, and then one class
 * node per repository file in that folder. constructTree fills each class node from a class
 * browser: super classes first (recursively), then sorted factory and object properties and
 * methods. Every browser is released once its subtree is built, and deleteRepositoryData removes
 * repository folder nodes together with their descendants.
 */
package org.eclipse.cobol.ui.views.structures;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.common.ICOBOLCILMethod;
import org.eclipse.cobol.core.common.ICOBOLClassBrowser;
import org.eclipse.cobol.core.common.ICOBOLContributor;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Only static helpers live here; no state is kept between calls, so every call works solely on the
 * tree element it is given.
 */
public final class RepositoryData {
	protected static final String CLOSE_BRACKET = ")";//$NON-NLS-1$ 
	
	/**
	 * Removes every child of repository-folder type that getAllChildrenOfType returns for the
	 * root; a null root, a null list or an empty list leaves the tree unchanged.
	 */
	public static void deleteRepositoryData(TreeElement rootElement){
		if(rootElement != null){
			ArrayList list = rootElement.getAllChildrenOfType(IViewConstants.REPOSITORY_FOLDER_NAME);
			if(list != null && list.size() > 0){
				for(int i = 0; i < list.size(); i++){
					// The root is passed as the parent so that deleteNodes can detach the folder
					// from it after emptying the folder.
					deleteNodes(rootElement,(TreeElement)list.get(i));
				}
			}
		}
	}
	/**
	 * Depth-first removal: the first argument is the parent of the second, and each child is
	 * detached from the element before the element is detached from that parent.
	 */
	private static void deleteNodes(TreeElement rootElement, TreeElement element) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(rootElement.getName());
		if(element != null){
			if(element.hasChildren()){
				ArrayList list = element.getAllChildren();
				for(int i =0 ; i < list.size(); i++){
					// The element becomes the parent argument for its own children, so the
					// recursion walks the whole subtree.
					deleteNodes(element,(TreeElement)list.get(i));
				}
			}
			// This runs only after all descendants have been removed, so no detached node still
			// holds children.
			rootElement.deleteChild(element);
		}		
	}

	/**
	 * @param			rootElement
	 * @description		This method is called to construct the complete Repository tree of the project.
	 * @algorithm		First we will get the location of the project.Then we will call constructRepositoryTree() passing root element of project explorer as parameter
	 */
	public static void populateRepositoryData(TreeElement rootElement) {
		// A NullProgressMonitor ignores every progress call, so this overload builds the same tree
		// with no visible progress.
		populateRepositoryData(rootElement, new NullProgressMonitor());
	}

	/**
	 * The project is looked up by the root element's name, so the root must be a project node.
	 * Nothing happens unless the project exists, has a local location and is open, and any
	 * exception is logged rather than thrown.
	 */
	public static void populateRepositoryData(TreeElement rootElement,
			IProgressMonitor monitor) {
		if (rootElement != null) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(rootElement.getName());
			try {
				if (project != null && project.getLocation() != null
						&& project.isOpen()) {
					String rootLocation = project.getLocation().toOSString();
					// The task is begun with five units, but only one unit is reported before
					// done() closes it.
					monitor.beginTask(Messages.getString("RepositoryData.UpdateRepository"), 5); //$NON-NLS-1$
					monitor.setTaskName(Messages.getString("RepositoryData.UpdateProjectFolder")); //$NON-NLS-1$
					// An empty location skips the build, but the monitor is still advanced and
					// closed below.
					if (rootLocation != null && !rootLocation.equals("")) { //$NON-NLS-1$
						/*
						 * this will construct the Repository data only for the project
						 */
						constructRepositoryTree(rootElement, rootLocation + File.separator , Messages.getString("PROJECT_REPOSITORY"),monitor);    //$NON-NLS-1$
					}
					// worked and done run whether or not the tree was built, so the caller's
					// progress always finishes.
					monitor.worked(1);
					monitor.done();
				}
			} catch (Exception exception) {
				CBDTUiPlugin.logError(exception);
			}
		}
	}

	/**
	 * @param			rootElement
	 * @description		This method is called to only construct the Repository folder and then dummy child
	 * @algorithm		First we will get the location of the project & construct the repository folder followed by a dummy child
	 */
	
	public static void populateRepositoryDataWithoutElement(
			TreeElement rootElement) {
		if (rootElement != null) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(rootElement.getName());
			try {
				if (project != null && project.getLocation() != null
						&& project.isOpen()) {
					String rootLocation = project.getLocation().toOSString();
					if (rootLocation != null && !rootLocation.equals("")) { //$NON-NLS-1$
						// The location gets the same trailing separator that
						// populateRepositoryData adds, so the folder label is identical. As a
						// result, a later constructRepositoryTree call for this project finds this
						// folder and returns without scanning files.
						constructRepositoryTreeWithDummyChild(rootElement,
								rootLocation + File.separator , Messages.getString("PROJECT_REPOSITORY")); //$NON-NLS-1$
					}
				}
			} catch (Exception exception) {
				CBDTUiPlugin.logError(exception);
			}
		}

	}
	/**
	 * Adds the repository folder with one placeholder child instead of scanning repository files,
	 * so the folder can show as expandable without loading any class browser. If a folder with the
	 * same label already exists, the method returns and nothing is added.
	 */
	private static void constructRepositoryTreeWithDummyChild(
			TreeElement rootElement, String rootLocation,
			String propertyBundleName) {

		// The label is the COBOL string, the hyphen string, the bundle name, a space, the hyphen
		// string, a space and the location, in that order. It must stay in step with the labels
		// built in constructRepositoryTree and populateProjectRepositoryData, or the existence
		// checks stop matching.
		if (rootElement
				.getChildFromLocation(Messages.getString("COBOL") + 
						Messages.getString("HYPHEN") + propertyBundleName + " " +//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								Messages.getString("HYPHEN") + " " + //$NON-NLS-1$ //$NON-NLS-2$ 
								rootLocation) != null) {//$NON-NLS-1$
			return;
		} else {
			TreeElement treeElement = rootElement.addChild(Messages.getString("COBOL") + //$NON-NLS-1$
							Messages.getString("HYPHEN") + propertyBundleName + " " + //$NON-NLS-1$ //$NON-NLS-2$ 
							Messages.getString("HYPHEN")												+ " " +  //$NON-NLS-1$ //$NON-NLS-2$ 
							rootLocation, "Repository", IViewConstants.REPOSITORY_FOLDER_NAME,
							false);
			// The placeholder child uses its own type string, so it can be told apart from
			// repository class nodes.
			treeElement.addChild("Repository Classes not available", "Repository Classes not available", "DUMMYY",false);//$NON-NLS-1$
		}
	}
	/**
	 * @param			rootElement
	 * @param			monitor
	 * @description		This method is called to construct only the PROJECT_REPOSITORY of the project.
	 * @algorithm		First we will delete the existing project repository folder and all the nodes under it.
	 * 					Then we will call constructRepositoryTree() passing root element of project explorer as parameter
	 * 		
	 */
	public static void populateProjectRepositoryData(
			TreeElement rootElement, IProgressMonitor monitor) {
		// Rebuilds the project repository folder from scratch. Unlike populateRepositoryData, it
		// neither begins nor ends a task on the monitor and only sets the task name, so the caller
		// owns the monitor's lifecycle.
		if (rootElement != null) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(rootElement.getName());
			try {
				if (project != null && project.getLocation() != null
						&& project.isOpen()) {
					String rootLocation = project.getLocation().toOSString();
					monitor.setTaskName(Messages.getString("RepositoryData.UpdateProjectFolder")); //$NON-NLS-1$
					// The lookup label ends with the same trailing separator that
					// constructRepositoryTree receives, so it finds the node that method created.
					if (rootLocation != null && !rootLocation.equals("")) { //$NON-NLS-1$
						//deleting old project repository information
						TreeElement element = rootElement.getChildFromLocation(Messages.getString("COBOL") + //$NON-NLS-1$
										Messages.getString("HYPHEN") + Messages.getString("PROJECT_REPOSITORY") + " " +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
										Messages.getString("HYPHEN") + " " + rootLocation + File.separator) ;//$NON-NLS-1$
						// The old folder must be removed first, because constructRepositoryTree
						// returns early whenever a folder with this label already exists,
						// including one holding only the placeholder child.
						if (element != null) {
							if (element.hasChildren())
								element.deleteChildren();
							// Children are cleared before the folder itself is removed from the
							// root.
							rootElement.deleteChild(element);
						}
						constructRepositoryTree(rootElement, rootLocation + File.separator ,Messages.getString("PROJECT_REPOSITORY"),monitor); //$NON-NLS-1$
						
					}
				}
			}

			catch (Exception exception) {
				CBDTUiPlugin.logError(exception);
			}
		}
	}


	/**
	 * @param			rootElement
	 * @param			rootLocation
	 * @param			propertyBundleName
	 * @param			monitor
	 * @description		This method adds a Repository class node under the given element for each Repository file found in the given folder.
	 * @algorithm		For every file in the folder ending with the Repository extension, the class browser is obtained
	 * 					and the Repository tree for that class is constructed.
	 * 		
	 */

	public static void updateRepositoryTree(TreeElement rootElement,
			String rootLocation, String propertyBundleName,
			IProgressMonitor monitor) {
		// Adds class nodes straight under rootElement, with no folder node and no check for
		// existing nodes. rootLocation must end with a separator, because file base names are
		// appended to it directly.
		String rspdataFileLocation = ""; //$NON-NLS-1$
		int counter = 0;
		ICOBOLClassBrowser repository = null;
		try {
			// The browser is keyed by the name of the element's project ancestor, so rootElement
			// may sit anywhere inside a project branch.
			TreeElement project = rootElement.getProject();
			File rootFolder = new File(rootLocation);
			File[] tmpFiles = null;
			// listFiles returns null when the path is not a readable directory; that case and an
			// empty folder both end the call with no nodes added.
			tmpFiles = rootFolder.listFiles();
			if (tmpFiles == null || tmpFiles.length == 0) {
				return;
			} else {
				counter = tmpFiles.length;
				for (int i = 0; i < counter; ++i) {
					// A file qualifies if its name ends with either of the two extension strings
					// from the message bundle.
					if ((tmpFiles[i].getName().endsWith(Messages.getString(".rep")) || tmpFiles[i].getName().endsWith(Messages.getString(".REP")))) {//$NON-NLS-1$ //$NON-NLS-2$
												
						String fileName;
						// The base name is cut at the first occurrence of the upper-case extension
						// if it appears anywhere in the name, otherwise at the lower-case one;
						// indexOf finds the first match, so any earlier occurrence of the
						// extension text also shortens the name.
						if (tmpFiles[i].getName().indexOf(Messages.getString(".REP")) == -1){ //$NON-NLS-1$ 
							fileName = tmpFiles[i].getName().substring(0,tmpFiles[i].getName().indexOf(Messages.getString(".rep")));//$NON-NLS-1$
						}							
						else
							fileName = tmpFiles[i].getName().substring(0,tmpFiles[i].getName().indexOf(Messages.getString(".REP")));//$NON-NLS-1$
						
						monitor.subTask(fileName);
						ICOBOLContributor contributor = CorePlugin.getDefault()
						.getDefaultCOBOLContributor();
						if (contributor != null) {
							monitor.subTask(fileName);
							// The browser is opened on the folder path plus the base name without
							// its extension.
							repository = contributor.getClassBrowser(rootLocation + fileName, project.getName());
							// The class node is labelled with the browser's source file name, not
							// the file name on disk.
							TreeElement repositoryElement = rootElement.addChild(
									repository.getSourceFileName(), repository.getSourceFileName(),IViewConstants.REPOSITORY_CLASS_NAME);
							constructTree(repositoryElement, repository);
							//release the class browser once its tree is built
							if (repository != null) {
								// Nulling after release keeps the finally block from releasing the
								// same browser a second time.
								repository.release();
								repository = null;
							}
								
						}
					}
				}
			}
		}

		catch (SecurityException se) {
			CBDTUiPlugin.logError(se);
		} catch (NullPointerException npe) {

			CBDTUiPlugin.logError(npe);
		}
		 catch (Exception exception) {
				CBDTUiPlugin.logError(exception);
		 }
		finally{
			// This releases only a browser left open because an exception stopped the loop before
			// its own release.
			if (repository != null) {
				repository.release();
				repository = null;
			}
		}
		
	}

	/**
	 * The main builder. If a folder with the same label exists it returns at once, so repeated
	 * calls add nothing; callers that need a fresh tree must delete the folder first. The try
	 * block wraps the whole loop, so an exception on one file is logged and ends the scan of the
	 * remaining files.
	 */
	public static void constructRepositoryTree(TreeElement rootElement,
			String rootLocation, String propertyBundleName,
			IProgressMonitor monitor) {
		String rspdataFileLocation = ""; //$NON-NLS-1$
		int counter = 0;
		ICOBOLClassBrowser repository = null;
		try {
			if (rootElement
					.getChildFromLocation(Messages.getString("COBOL")  + //$NON-NLS-1$
											Messages.getString("HYPHEN") + propertyBundleName + " " + //$NON-NLS-1$ //$NON-NLS-2$ 
											Messages.getString("HYPHEN") + " " + rootLocation) != null) //$NON-NLS-1$ //$NON-NLS-2$ 
			{
				return;
			} else {
				// The folder is added before the directory is read, so a missing or empty
				// directory still leaves an empty repository folder in the tree.
				TreeElement repositoryFolder = rootElement.addChild(
						Messages.getString("COBOL")  + //$NON-NLS-1$
						Messages.getString("HYPHEN") //$NON-NLS-1$
						+ propertyBundleName + " " + Messages.getString("HYPHEN") + //$NON-NLS-1$ //$NON-NLS-2$ 
						" " + rootLocation, "Repository", IViewConstants.REPOSITORY_FOLDER_NAME, //$NON-NLS-1$
						false);
				File rootFolder = new File(rootLocation);
				File[] tmpFiles = null;
				tmpFiles = rootFolder.listFiles();
				if (tmpFiles == null || tmpFiles.length == 0) {
					return;
				} else {
					counter = tmpFiles.length;
					for (int i = 0; i < counter; ++i) {
						if (tmpFiles[i].getName().endsWith(Messages.getString(".rep")) || tmpFiles[i].getName().endsWith(Messages.getString(".REP"))) {//$NON-NLS-1$  //$NON-NLS-2$
							
							String fileName;
							if (tmpFiles[i].getName().indexOf(Messages.getString(".REP")) == -1) //$NON-NLS-1$
								fileName = tmpFiles[i].getName().substring(0,tmpFiles[i].getName().
										indexOf(Messages.getString(".rep"))); //$NON-NLS-1$
							else
								fileName = tmpFiles[i].getName().substring(0,tmpFiles[i].getName().
										indexOf(Messages.getString(".REP"))); //$NON-NLS-1$
							
							monitor.subTask(fileName);
							ICOBOLContributor contributor = CorePlugin
							.getDefault().getDefaultCOBOLContributor();
							if (contributor != null) {
								monitor.subTask(fileName);
								// The root element's own name is used as the project name here,
								// which matches because the populate methods pass the project
								// node.
								repository = contributor.getClassBrowser(rootLocation + fileName,rootElement.getName());
								TreeElement repositoryElement = repositoryFolder.addChild(repository.getSourceFileName(),
										repository.getSourceFileName(),IViewConstants.REPOSITORY_CLASS_NAME);
								constructTree(repositoryElement, repository);
								//release the class browser once its tree is built
								if (repository != null) {
									repository.release();
									repository = null;
								}
									
							}
						}
					}
				}
			}
		}

		catch (SecurityException se) {
			CBDTUiPlugin.logError(se);
		} catch (NullPointerException npe) {

			CBDTUiPlugin.logError(npe);
		}
		 catch (Exception exception) {
				CBDTUiPlugin.logError(exception);
		 }
		finally{
			if (repository != null) {
				repository.release();
				repository = null;
			}
		}
		
	}
	/**
	 * @param			repositoryElement
	 * @param			repository
	 * @description		This method checks if the repository class has Super classes.If they are present, then it
	 * 					constructs tree for them and for its Factory and Object properties and methods.
	 * @algorithm		If a repository class has a Super class,constructs tree for the super classes too 
	 * 					constructs its factory properties and methods.
	 * 					constructs its Object properties and methods.
	 */
	public static void constructTree(TreeElement repositoryElement,
			ICOBOLClassBrowser repository) {
		// Fills a class node in a fixed order: super classes, factory properties, factory methods,
		// object properties, then object methods. Properties come before methods so that the
		// lookups below for methods with a negative source unit can find a property node of the
		// same name.
		TreeElement superClassFolder = null;
		String cls = null;
		String str = null;
		// getSuperClasses is called afresh at each use, so each super-class browser is read by
		// index from the returned array.
		if (repository.getSuperClasses() != null && repository.getSuperClasses().length > 0) {
			int size = repository.getSuperClasses().length;
			for(int i =0 ; i < size; i++){
				superClassFolder = null; 
				cls = null; 
				str = null;
				cls = repository.getSuperClasses()[i].getSourceFileName();
				// These are the folders searched for each super class's repository file; the class
				// browser supplies them for the project.
				Vector paths = repository.getPaths(repositoryElement.getProject().getName());
				// projPath comes from IPath.toString, so it uses forward slashes, and the match
				// against each path string ignores case.
				String projPath = repositoryElement.getIProject().getLocation().toString();
				if(paths != null && paths.size() > 0){
					for(int j=0;j<paths.size();j++){
						// A lower-case ".rep" file is tried before an upper-case ".REP" file in
						// each folder; these literals do not go through the message bundle.
						if( ((IPath) new Path((String)paths.get(j))).
								append(File.separator+cls+".rep").toFile().exists()){ //$NON-NLS-1$
							superClassFolder = null;
							// A super class found in the project's own folder is labelled just by
							// its class name; one found elsewhere is labelled by that folder path,
							// with the class name as the second argument.
							if(projPath.equalsIgnoreCase((String)paths.get(j))){
								superClassFolder = repositoryElement.addChild(cls, cls,IViewConstants.REPOSITORY_CLASS_NAME,false);
							}else{
								superClassFolder = repositoryElement.addChild((String)paths.get(j),cls,IViewConstants.REPOSITORY_CLASS_NAME,false);
							}
							constructTree(superClassFolder,repository.getSuperClasses()[i]);
							// Only the first folder that holds the file gets a node. If no folder
							// holds it, no node is added for that super class.
							break;
						}else{
							if( ((IPath) new Path((String)paths.get(j))).
									append(File.separator+cls+".REP").toFile().exists()){ //$NON-NLS-1$
								superClassFolder = null;
								if(projPath.equalsIgnoreCase((String)paths.get(j))){
									superClassFolder = repositoryElement.addChild(cls, cls,IViewConstants.REPOSITORY_CLASS_NAME,false);
								}else{
									superClassFolder = repositoryElement.addChild((String)paths.get(j),cls,IViewConstants.REPOSITORY_CLASS_NAME,false);
								}
								
								constructTree(superClassFolder,repository.getSuperClasses()[i]);													
								break;
							}
						}
					}
				}
				else{
					// With no search paths, the super class is added and expanded without checking
					// for any file.
					superClassFolder = repositoryElement.addChild(cls, cls,IViewConstants.REPOSITORY_CLASS_NAME,false);
					
					constructTree(superClassFolder,repository.getSuperClasses()[i]);
				}
			}						
		}
		if (repository != null
				&& repository.getFactoryProperties() != null
				&& repository.getFactoryProperties().length > 0) {
			int length = repository.getFactoryProperties().length;
			String[] factoryProperties = repository.getFactoryProperties();

			ArrayList factoryPropertiesArrayList = new ArrayList(length);

			for (int k = 0; k < length; k++) {
				factoryPropertiesArrayList.add(factoryProperties[k]);
			}
			// Natural String order is case-sensitive, so for example "b", "A", "a" sort to "A",
			// "a", "b".
			Collections.sort(factoryPropertiesArrayList);

			for (int k = 0; k < length; k++) {
				String str_ = (String) factoryPropertiesArrayList.get(k);
				TreeElement factoryPropertiesElement = repositoryElement
				.addChild(str_, str_, IViewConstants.FACTORY_PROPERTY_NAME,
						false);
			}
			factoryPropertiesArrayList = null;
			factoryProperties = null;
		}

		// Method names are sorted, then mapped back to method objects through a map keyed by name.
		// If two methods share a name, the map keeps the later one, so both sorted positions point
		// to that same method.
		if (repository.getFactoryMethods() != null && repository.getFactoryMethods().length > 0) {
			int length = repository.getFactoryMethods().length;
			ICOBOLCILMethod[] factoryMethods = repository.getFactoryMethods();
			HashMap factoryMethodsHashMap = new HashMap(length);

			ArrayList factoryMethodsArrayList = new ArrayList(length);

			for (int k = 0; k < length; k++) {
				factoryMethodsArrayList.add(factoryMethods[k].getMethodName());
				factoryMethodsHashMap.put(factoryMethods[k].getMethodName(),
						factoryMethods[k]);
			}
			Collections.sort(factoryMethodsArrayList);

			ICOBOLCILMethod[] sortedFactoryMethods = new ICOBOLCILMethod[length];
			for (int k = 0; k < length; k++) {
				sortedFactoryMethods[k] = (ICOBOLCILMethod) factoryMethodsHashMap
				.get((String) factoryMethodsArrayList.get(k));
			}

			for (int k = 0; k < length; k++) {
				String str_ = sortedFactoryMethods[k].getMethodName();
				// A negative source unit adds no new node; the method's return item is attached to
				// an existing child with the same name, and only when that item has a non-empty
				// picture.
				if (sortedFactoryMethods[k].getSourceUnit() < 0) {
					TreeElement factoryElement = repositoryElement
					.getChildFromName(str_);
					if (factoryElement != null
							&& sortedFactoryMethods[k].getRetParamDataItem() != null
							&& sortedFactoryMethods[k].getRetParamDataItem()
							.getPictureItem().length() > 0)
						factoryElement.setAttribute("RETURN_PARAMETER", //$NON-NLS-1$
								sortedFactoryMethods[k].getRetParamDataItem());
				} else {
					TreeElement factoryMethodsElement = repositoryElement
					.addChild(str_, str_,
							IViewConstants.FACTORY_METHOD_NAME, false);
					if (sortedFactoryMethods[k].getRetParamDataItem() != null)
						factoryMethodsElement.setAttribute(
								"RETURN_PARAMETER", //$NON-NLS-1$
								sortedFactoryMethods[k].getRetParamDataItem());
					// With two using items, for example, the node gets NO_OF_INPUT_PARAMETERS "2"
					// plus INPUT_PARAMETER0 and INPUT_PARAMETER1. With none, no count attribute is
					// set at all.
					if (sortedFactoryMethods[k].getUsingParamDataItems() != null
							&& sortedFactoryMethods[k].getUsingParamDataItems().length > 0) {
						int size = sortedFactoryMethods[k].getUsingParamDataItems().length;
						if (size != 0) {
							factoryMethodsElement.setAttribute(
									"NO_OF_INPUT_PARAMETERS", Integer.toString(size)); //$NON-NLS-1$
						} else {
							factoryMethodsElement.setAttribute(
									"NO_OF_INPUT_PARAMETERS", Integer.toString(0)); //$NON-NLS-1$
						}
						for (int m = 0; m < size; m++) {
							factoryMethodsElement.setAttribute(
									"INPUT_PARAMETER" + m, //$NON-NLS-1$
									sortedFactoryMethods[k]
									                     .getUsingParamDataItems()[m]);
						}
					}
				}
			}
			sortedFactoryMethods = null;
			factoryMethodsHashMap = null;
			factoryMethodsArrayList = null;
			factoryMethods = null;
		}

		if (repository != null
				&& repository.getObjectProperties() != null
				&& repository.getObjectProperties().length > 0) {
			int length = repository.getObjectProperties().length;
			String[] objectProperties = repository.getObjectProperties();

			ArrayList objectPropertiesArrayList = new ArrayList(length);

			for (int k = 0; k < length; k++) {
				objectPropertiesArrayList.add(objectProperties[k]);
			}
			Collections.sort(objectPropertiesArrayList);

			for (int k = 0; k < length; k++) {
				String str_ = (String) objectPropertiesArrayList.get(k);
				TreeElement objectPropertiesElement = repositoryElement
				.addChild(str_, str_, IViewConstants.OBJECT_PROPERTY_NAME,
						false);
			}
			objectPropertiesArrayList = null;
			objectProperties = null;
		}

		// Object methods are sorted, looked up by name and attached exactly as the factory methods
		// above, but with the object-method node type.
		if (repository.getObjectMethods() != null && repository.getObjectMethods().length > 0) {
			ICOBOLCILMethod[] objectMethods = repository.getObjectMethods();

			int length = objectMethods.length;
			HashMap objectMethodsHashMap = new HashMap(length);

			ArrayList objectMethodsArrayList = new ArrayList(length);

			for (int k = 0; k < length; k++) {
				objectMethodsArrayList.add(objectMethods[k].getMethodName());
				objectMethodsHashMap.put(objectMethods[k].getMethodName(),
						objectMethods[k]);
			}
			Collections.sort(objectMethodsArrayList);

			ICOBOLCILMethod[] sortedObjectMethods = new ICOBOLCILMethod[length];
			for (int k = 0; k < length; k++) {
				sortedObjectMethods[k] = (ICOBOLCILMethod) objectMethodsHashMap
				.get((String) objectMethodsArrayList.get(k));
			}

			for (int k = 0; k < length; k++) {
				String str_ = sortedObjectMethods[k].getMethodName();
				// As with factory methods, a negative source unit only adds a return item to an
				// existing node of the same name, such as an object property node added just
				// before.
				if (sortedObjectMethods[k].getSourceUnit() < 0) {
					TreeElement objectElement = repositoryElement
					.getChildFromName(str_);
					if (objectElement != null
							&& sortedObjectMethods[k].getRetParamDataItem() != null
							&& sortedObjectMethods[k].getRetParamDataItem()
							.getPictureItem().length() > 0)
						objectElement.setAttribute("RETURN_PARAMETER", //$NON-NLS-1$
								sortedObjectMethods[k].getRetParamDataItem());
				} else {
					TreeElement objectMethodsElement = repositoryElement
					.addChild(str_, str_,
							IViewConstants.OBJECT_METHOD_NAME, false);
					if (sortedObjectMethods[k].getRetParamDataItem() != null)
						objectMethodsElement.setAttribute(
								"RETURN_PARAMETER", //$NON-NLS-1$
								sortedObjectMethods[k].getRetParamDataItem());

					// Input parameters are stored as a count plus indexed INPUT_PARAMETERn
					// attributes, numbered from zero in the order the browser returns them.
					if (sortedObjectMethods[k].getUsingParamDataItems() != null
							&& sortedObjectMethods[k].getUsingParamDataItems().length > 0) {
						int length1 = sortedObjectMethods[k].getUsingParamDataItems().length;

						if (length1 > 0) {
							objectMethodsElement.setAttribute(
									"NO_OF_INPUT_PARAMETERS", Integer.toString(length1)); //$NON-NLS-1$
							for (int m = 0; m < length1; m++) {
								objectMethodsElement.setAttribute(
										"INPUT_PARAMETER" + m, //$NON-NLS-1$
										sortedObjectMethods[k]
										                    .getUsingParamDataItems()[m]);
							}
						} else
							objectMethodsElement.setAttribute(
									"NO_OF_INPUT_PARAMETERS", Integer.toString(0)); //$NON-NLS-1$
					}
				}
			}
			// The map and list are emptied before being dropped because this method recurses once
			// per super class.
			objectMethodsHashMap.clear();
			objectMethodsHashMap = null;

			objectMethodsArrayList.clear();
			objectMethodsArrayList = null;
			sortedObjectMethods = null;
			objectMethods = null;

		}
	}
}
