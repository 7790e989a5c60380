/*
 * Keeps the COBOL views' tree model in step with workspace changes by walking resource deltas
 * level by level. For each level, visit puts removed child deltas first and then hands every child
 * to the project, folder or file handler. Each handler edits the matching TreeElement nodes under
 * the project's source, linking-files and other-files folders. File and folder handlers set a
 * shared refresh flag, which visit turns into one asynchronous view refresh per project node.
 * Project-level changes call ViewsUtil.updateOtherViews directly instead. Source and linking files
 * removed at one level are remembered, so a sibling added in the same pass can get back its type
 * and main-program mark.
 */
package org.eclipse.cobol.ui.views.common;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.build.model.IBuildTool;
import org.eclipse.cobol.core.build.util.CommonBuildUtil;
import org.eclipse.cobol.core.registry.internal.IBuildToolDescriptor;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.build.BuildUtil;
import org.eclipse.cobol.ui.views.actions.ViewsActionUtil;
import org.eclipse.cobol.ui.views.structures.RepositoryData;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;

/*
 * ResourceDelta=>TreeElement
 */
public class COBOLResourceDeltaVisitor implements IResourceDeltaVisitor {
	/**
	 * Set to true by the file and folder handlers and read by visit after each child. It is
	 * cleared only when a refresh is actually scheduled or when a project handler has already
	 * updated the views itself, so a true value left over can carry into the next child.
	 */
	private boolean isRequiredToRefresh = false;
	/**
	 * Deleted source and linking files seen during the current visit call. It is rebuilt on every
	 * call, so an added file can only match a removal among its own siblings.
	 */
	private ArrayList listOfDeletedFiles = new ArrayList(10); 

	/**
	 * ResourceDelta Visitor
	 * 
	 * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
	 */
	public boolean visit(IResourceDelta delta) throws CoreException {
		// Local to this call, so the de-duplication only stops a project node from being scheduled
		// twice by the children of a single delta.
		final ArrayList pendingNodes = new ArrayList(10);
		listOfDeletedFiles = new ArrayList(10);
		// Removals first, so deleteFile records a removed file before an added sibling (for
		// example the new side of a move) looks it up in listOfDeletedFiles.
		IResourceDelta[] currentDelta = getOrderedResourceDeltaList(delta.getAffectedChildren());

		// A child's resource type picks exactly one of the three handlers; any other type still
		// reaches the refresh check below.
		for (int index = 0; (currentDelta != null && index < currentDelta.length); index++) {

			// Is this a project
			if (currentDelta[index].getResource().getType() == IResource.PROJECT)
				processProjectDelta(currentDelta[index]);

			// Is this a folder
			if (currentDelta[index].getResource().getType() == IResource.FOLDER)
				processFolderDelta(currentDelta[index]);

			// Is this a file
			if (currentDelta[index].getResource().getType() == IResource.FILE)
				processFileDelta(currentDelta[index]);

			// Refresh Views if required
			if (isRequiredToRefresh) {
				// The refresh targets the whole project node, even when the change was deep inside
				// a subfolder.
				String projectName = currentDelta[index].getResource().getProject().getName();
				final TreeElement projectNode = ViewsTreeModel.getInstance().
				getProjectNode(projectName);
				if (projectNode != null) {
					// If the node is absent or already pending, the flag stays set and the next
					// child retries.
					if (!pendingNodes.contains(projectNode)) {
						pendingNodes.add(projectNode);
						// Display.getCurrent is null off the UI thread, so the default display is
						// used to post the work.
						Display display = Display.getCurrent();
						if (display == null)
							display = Display.getDefault();
						// Tree refresh must run on the UI thread; the runnable runs later and
						// frees the node from pendingNodes once it does.
						display.asyncExec(new Runnable() {
							public void run() {
								if (projectNode != null) {
									pendingNodes.remove(projectNode);
									ViewsUtil.refreshViews(projectNode);
								}
							}
						});
						// Clearing after scheduling stops every later sibling in the same project
						// from scheduling its own refresh.
						setRefreshRequired(false);
					}
				}
			}
		}
		// Returning true makes the traversal descend into the children. Since each call handles
		// its delta's children, every level is processed exactly once, by its parent's call.
		if (currentDelta != null && currentDelta.length > 0)
			return true;
		return false;
	}

	/*
	 * Orders the deltas so that removed resources come first
	 */
	private IResourceDelta [] getOrderedResourceDeltaList(IResourceDelta [] deltaList){
		// Null tells visit there is nothing to do, which its loop guard handles.
		if (deltaList==null || deltaList.length <=0){
			return null;
		}		
		// Stable partition, for example [ADDED a, REMOVED b, CHANGED c, REMOVED d] becomes [b, d,
		// a, c], keeping the original order inside each group.
		ArrayList deletedList = new ArrayList(10);
		ArrayList remainingList = new ArrayList(10);
		for (int i=0;i< deltaList.length; i++){
			if (IResourceDelta.REMOVED==deltaList[i].getKind()){
				deletedList.add(deltaList[i]);
			}
			else{
				remainingList.add(deltaList[i]);
			}
		}		
		deletedList.addAll(remainingList);
		return (IResourceDelta[]) deletedList.toArray(new IResourceDelta[deletedList.size()]);
	}

	/*
	 * Sets the refresh requirement
	 */
	private void setRefreshRequired(boolean required) {
		isRequiredToRefresh = required;
	}

	private boolean isAdded(IResourceDelta d) {
		if (d.getKind() == IResourceDelta.ADDED)
			return true;
		else
			return false;
	}

	private boolean isRemoved(IResourceDelta d) {
		if (d.getKind() == IResourceDelta.REMOVED)
			return true;
		else
			return false;
	}

	/*
	 * Updates views for Project deltas
	 */
	private void processProjectDelta(IResourceDelta delta) {
		// Handles open/close, removal or rename-away, and addition or rename-in of a project. It
		// refreshes the other views itself, so it clears the refresh flag rather than setting it.
		ViewsTreeModel tree = ViewsTreeModel.getInstance();
		TreeElement element =null;
		int kind = delta.getKind();
		int flags = delta.getFlags();

		// project open/close
		if ((kind == IResourceDelta.CHANGED) && ((flags & IResourceDelta.OPEN) != 0)) {
			IProject project = (IProject) delta.getResource();
			// A project without a file-system location is skipped for open and close.
			if (project != null && project.getLocation() != null) {
				TreeElement root = tree.getRoot();
				// Only a project already present in the tree as a closed node is toggled; the
				// repository data is rebuilt when it reopens.
				TreeElement closedProject = root.getClosedProject(project.getName());
				if (closedProject != null) {
					if (project.isOpen()) {
						closedProject.openTreeElement();
						RepositoryData.populateRepositoryData(closedProject);
						setRefreshRequired(false);
						ViewsUtil.updateOtherViews();
					} else {
						closedProject.closeTreeElement();
						setRefreshRequired(false);
						ViewsUtil.updateOtherViews();
					}
				}
			}
		}

		// project removed
		if (kind == IResourceDelta.REMOVED && delta.getResource().getType() == IResource.PROJECT) {
			IProject project = (IProject) delta.getResource();
			if (project != null) {
				// check if project has been renamed
				if (delta.getMovedToPath() != null) { // project renamed
					// A rename shows up as a REMOVED delta with a moved-to path. The new project
					// name is the last segment, and the new location is that name under the
					// workspace root's file-system location.
					String newName = delta.getMovedToPath().lastSegment();
					IPath newPath = CBDTUiPlugin.getWorkspace().getRoot().getLocation().append(newName);
					if (newName != null && newName.length() > 0) {
						updateProjectDetails(newName, newPath.toOSString(), project.getName());
						setRefreshRequired(false);
						ViewsUtil.updateOtherViews();
						element = tree.getRoot().getChildFromName(newName);
						// Returns so the renamed node is not deleted by the removal branch below.
						return;
					}
				}

				// project deleted
				element = tree.getRoot().getChildFromName(project.getName());
				if (element != null) {
					// Children and repository data are cleared before the node is detached from
					// the root.
					element.deleteChildren();
					RepositoryData.deleteRepositoryData(element);
					tree.getRoot().deleteChild(element);
					setRefreshRequired(false);
					ViewsUtil.updateOtherViews();
				}
			}
		}

		// project added/created
		if (kind == IResourceDelta.ADDED && delta.getResource().getType() == IResource.PROJECT) {
			IProject project = (IProject) delta.getResource();
			// Closed or missing projects are ignored, since their nature cannot be read.
			if (!project.isAccessible())
		   		return;			
			// check if project has been renamed
			if (delta.getMovedFromPath() != null) { // project renamed
				// On the ADDED side of a rename the old name comes from the moved-from path, and
				// the new location is the workspace-relative path.
				String projectName = delta.getMovedFromPath().lastSegment();
				if (projectName != null && projectName.length() > 0) {
					updateProjectDetails(project.getName(), project.getFullPath().toOSString(), projectName);
					setRefreshRequired(false);
					ViewsUtil.updateOtherViews();
					return;
				}
			}
			// project imported/created
			IProjectNature cobolProjectNature;
			try {
				// getNature returns null when the project lacks the COBOL nature; that case and a
				// CoreException both leave the tree unchanged.
				cobolProjectNature = project.getNature("org.eclipse.cobol.core.COBOLNature");
			} catch (CoreException e) {
				CBDTUiPlugin.logError(e);
				return;
			}
			element = tree.getRoot().getChildFromName(project.getName());
			// A node is created only for COBOL projects that are not already in the tree, so an
			// addition reported twice does not duplicate the project.
			if (cobolProjectNature != null && element == null) {
				create(project);
				setRefreshRequired(false);
				ViewsUtil.updateOtherViews();
			}
		}
	}

	/*
	 * Updates views for File deltas
	 */
	private void processFileDelta(IResourceDelta delta) {
		ViewsTreeModel tree = ViewsTreeModel.getInstance();
		int kind = delta.getKind();
		IPath path = delta.getFullPath();
		
		// The first segment of the full path is the project name used to find the project node.
		if (path.segmentCount() == 0) {
			return;
		}

		TreeElement projectNode = tree.getProjectNode(path.segments()[0]);
		if (projectNode == null){
			return;
		}
		
		// All three well-known folders must exist under the project node; otherwise the file
		// change is ignored entirely.
		TreeElement otherFilesFolder = projectNode.getChildFromName(IViewConstants.OTHER_FILES_FOLDER_NAME);
		if (otherFilesFolder == null){
			return;
		}
		
		TreeElement linkingFilesFolder = projectNode.getChildFromName(
				IViewConstants.LINKING_FILES_FOLDER_NAME);
		if (linkingFilesFolder == null){
			return;
		}
		
		TreeElement sourceFolder = projectNode.getChildFromName(
				"SOURCE_FOLDER");
		if (sourceFolder == null){
			return;
		}
		
		// file modified
		if (kind == IResourceDelta.CHANGED && (delta.getResource().getType() == IResource.FILE)){
			// Locations in the tree are stored without a leading slash, so "/proj/src/a.cbl" is
			// compared as "proj/src/a.cbl".
			String fileLocation = delta.getResource().getFullPath().toString();
			String fileName = delta.getResource().getName();

			// Builder settings and project description files never appear in the tree.
			if (fileName.equals(".CobolOptions") || fileName.equals(".project")) { //ignore builder property file
				return;
			}
			
			if (fileLocation.startsWith(String.valueOf('/'))){
				fileLocation = fileLocation.substring(1);
			}
			// A changed delta with a moved-from path is handled as a rename, and the refresh flag
			// is set.
			if (delta.getMovedFromPath()!=null){
				renameFileElement(delta);
				setRefreshRequired(true);
				return;
			}
			int flags = delta.getFlags();
			// Only the project-root build.xml counts: for project "proj" buildLoc is
			// "/proj/build.xml", so "/proj/sub/build.xml" fails the case-insensitive match below.
			IPath buildPath = delta.getResource().getProject().getFullPath().append("build.xml");
			String buildLoc = buildPath.toString();
			if (delta.getResource().getName().equalsIgnoreCase("build.xml")) {
				if ((flags & IResourceDelta.REPLACED) != 0 || (flags & IResourceDelta.CONTENT) != 0) { // file contents changed 
					// On content or replace changes the root build.xml is added under Other Files,
					// and that folder is re-sorted.
					if (buildLoc.toLowerCase().equals(delta.getResource().getFullPath().toString().toLowerCase())) {
						otherFilesFolder.addChild(fileLocation, delta.getResource().getName(),
								IViewConstants.OTHER_FILES_NAME, false);
							otherFilesFolder.sortOtherFolders();
							setRefreshRequired(true);
					}
				}
			}
		}
		
		// file added
		else if (kind == IResourceDelta.ADDED && (delta.getResource().getType() == IResource.FILE)) {
			IPath fullResourcePath = delta.getResource().getFullPath();
			String fileLocation = fullResourcePath.toString();
			TreeElement currentFolder = otherFilesFolder;

			if (fileLocation.startsWith(String.valueOf('/'))) {
				fileLocation = fileLocation.substring(1);
			}
			
			// A move's new side renames the existing element; processing then continues, and the
			// presence checks below usually stop it because the renamed element now sits at the
			// new location.
			if (delta.getMovedFromPath()!=null){ 
				renameFileElement(delta);
				setRefreshRequired(true);
			} else if (delta.getMovedToPath() != null){
				// An added delta that also carries a moved-to path is left to the delta for its
				// destination.
				return;
			}
			
			//source file already present
			TreeElement sourceFile = sourceFolder.getChildFromLocation(fileLocation);
			// A file already shown as a source or linking file is not added again under Other
			// Files.
			if (sourceFile != null){
				return;
			}
			
			//linking file already present
			TreeElement linkFile = linkingFilesFolder.getChildFromLocation(fileLocation);
			if (linkFile != null){
				return;
			}
			
			// A file removed and re-added in the same pass, for example moved between sibling
			// folders, comes back under its old folder type instead of under Other Files.
			DeletedFiles isfileExistInDeletedList = isExistInDeletedList(fileLocation);
			if (isfileExistInDeletedList!=null ){
				String fileType = isfileExistInDeletedList.getType();
				if (fileType!=null && "SOURCE_FILE".equals(fileType)){ 
					TreeElement addedFile = sourceFolder.addChild(fileLocation, delta.getResource().getName(),
							"SOURCE_FILE", true);
					// The main-program mark saved when the file was deleted is put back on the new
					// element.
					if (addedFile!=null && isfileExistInDeletedList.isMainSet()){
						ViewsActionUtil.setAsMainProgram(addedFile);
					}
					setRefreshRequired(true);
					return;
				}
				else if (fileType!=null && IViewConstants.LINKING_FILES_NAME.equals(fileType)){ 
					linkingFilesFolder.addChild(fileLocation, delta.getResource().getName(),
							IViewConstants.LINKING_FILES_NAME, false);
					setRefreshRequired(true);
					return;
				}				
			}
				//other folder, if any
				if (fullResourcePath.segmentCount() > 0) {
					// For "/proj/a/b/x.txt" the parent path becomes "a/b", so subfolders a and a/b
					// are found or created and x.txt goes into b. For "/proj/x.txt" the path is
					// empty and Other Files itself is returned.
					currentFolder = createOtherSubFolder(otherFilesFolder, fullResourcePath.removeFirstSegments(1).
							removeLastSegments(1), fullResourcePath.segment(fullResourcePath.segmentCount() - 1));
				}
				
				// Adds the file only if no child of that folder already has its name, which avoids
				// duplicates on repeated deltas.
				if (currentFolder != null && currentFolder.getChildFromName(delta.getResource().
						getName()) == null) {
					currentFolder.addChild(fileLocation, delta.getResource().getName(),
							IViewConstants.OTHER_FILES_NAME, false);
					currentFolder.sortOtherFolders();
					setRefreshRequired(true);
				}
			}
		
			// file removed
		else if (kind == IResourceDelta.REMOVED && delta.getResource().getType() == IResource.FILE) {
			//file moved to another folder
			if (delta.getMovedToPath() != null){
				// Compares parent folders, so "/proj/a/x.cbl" moved to "/proj/a/y.cbl" counts as
				// the same folder, while a move to "/proj/b/x.cbl" does not.
				boolean isSameRootFolder = delta.getMovedToPath().removeLastSegments(1).toString().
				equals(delta.getResource().getFullPath().removeLastSegments(1).toString());
				// A move to another folder deletes the element here once the old file is gone from
				// disk. Other moves fall through to the early return and are handled on the ADDED
				// side through renameFileElement.
				if (delta.getMovedToPath() != null && !isSameRootFolder && !delta.getResource().getLocation().toFile().exists()){
					deleteFile(delta.getResource().getFullPath(), delta.getResource().getName(), 
							sourceFolder, linkingFilesFolder, otherFilesFolder);
					return;
				}
			}
			if (delta.getMovedFromPath()!=null|| delta.getMovedToPath()!=null){
				return;
			}			
			// A plain deletion with no move path on either side.
			deleteFile(delta.getResource().getFullPath(), delta.getResource().getName(), 
					sourceFolder, linkingFilesFolder, otherFilesFolder);
		}
	}
	
	/*
	 * Delete file element from tree view 
	 */
	private void deleteFile(IPath fullPath, String name, TreeElement sourceFolder, TreeElement linkingFilesFolder, TreeElement otherFolder){
		// Looks for the element in a fixed order (source, linking, top-level other, then other
		// subfolder) and removes only the first match.
		String fileLocation = fullPath.toString();
		TreeElement folder = otherFolder;
		TreeElement deleteFile = null;
		
		if (fileLocation.startsWith(String.valueOf('/'))){
			fileLocation = fileLocation.substring(1);
		}
		
		//is a source file ?
		if ((deleteFile = sourceFolder.getChildFromLocation(
				fileLocation))!=null){
			// Removing a source file clears any main-program mark and records the file, so a
			// sibling re-add can restore both.
			sourceFolder.deleteChild(deleteFile);
			setRefreshRequired(true);
			COBOLTreeLabelProvider labelProvider = new COBOLTreeLabelProvider();
			boolean isMainProgramSet=false;
			if (labelProvider.checkMainFileName(deleteFile)){
				isMainProgramSet=true;
				ViewsActionUtil.resetMainProgram(deleteFile);
			}
			addToDeletedList(deleteFile.getLocation(), "SOURCE_FILE", isMainProgramSet);
			return;
		}

		//is a linking file file ?
		if ((deleteFile = linkingFilesFolder.getChildFromLocation(fileLocation))!= null) {
			linkingFilesFolder.deleteChild(deleteFile);
			setRefreshRequired(true);
			// Linking files are recorded too, but never as the main program.
			addToDeletedList(deleteFile.getLocation(), IViewConstants.LINKING_FILES_NAME,false,false);
			return;
		}

		//is a other file ?
		if ((deleteFile = otherFolder.getChildFromLocation(fileLocation))!=null){
			// Other files are not recorded in the deleted list, so a re-added other file is simply
			// placed by its path.
			otherFolder.deleteChild(deleteFile);
			otherFolder.sortOtherFolders();
			setRefreshRequired(true);
			return;
		}

		//OTHER FILES: other subfolder - other file?
		if (fullPath.segmentCount() > 0) // other folder, if any
			folder = getOtherSubFolder(otherFolder, 
				fullPath.removeFirstSegments(1).removeLastSegments(1), 
				fullPath.segment(fullPath.segmentCount() - 1));
		// The subfolder is looked up from the path without its project and file segments. For
		// "/proj/x.txt" that path is empty, so folder becomes null and nothing more is removed.
		if (folder != null) {
			deleteFile = folder.getChildFromName(name);
			if (deleteFile != null) {
				folder.deleteChild(deleteFile);
				folder.sortOtherFolders();
				setRefreshRequired(true);
			}
		}
	}

	/*
	 * Updates views for Folder deltas
	 */
	private void processFolderDelta(IResourceDelta delta) {
		// Mirrors folder additions and removals as subfolder nodes under the project's Other Files
		// folder; other project folders are not consulted.
		ViewsTreeModel tree = ViewsTreeModel.getInstance();
		int kind = delta.getKind();
		IPath path = delta.getFullPath();
		TreeElement element = null;

		if (path.segmentCount() == 0) {
			return;
		}
		// Starts as the project node and is replaced by its Other Files child.
		TreeElement otherFilesFolder = tree.getProjectNode(path.segments()[0]);
		if (otherFilesFolder == null){
			return;
		}
		
		otherFilesFolder = otherFilesFolder.getChildFromName(IViewConstants.OTHER_FILES_FOLDER_NAME);
		if (otherFilesFolder == null)
			return;

		// other folder created
		if (kind == IResourceDelta.ADDED && (delta.getResource().getType() == IResource.FOLDER)) {
			// The path keeps the folder itself, so for "/proj/a/b" both a and b are ensured and b
			// is returned; the project's full path always has at least two segments here.
			element = createOtherSubFolder(otherFilesFolder, delta.getFullPath().
					removeFirstSegments(1), delta.getResource().getName());
			element.getParent().sortOtherFolders();
			setRefreshRequired(true);
		}

		// other folder removed
		else if (kind == IResourceDelta.REMOVED && (delta.getResource().getType() == IResource.FOLDER)) {
			// Only a subfolder already in the tree is removed, children first, and its former
			// parent is then re-sorted.
			element = getOtherSubFolder(
					otherFilesFolder, delta.getFullPath().removeFirstSegments(1), delta.getResource().getName());
			if (element != null) {
				element.deleteChildren();
				element.getParent().deleteChild(element);
				element.getParent().sortOtherFolders();
				setRefreshRequired(true);
			}
		}
	}

	/*
	 * Create other subfolders in Other Folder based on changes in folder
	 */
	private TreeElement createOtherSubFolder(TreeElement otherFilesRoot, IPath path, String folderName) {
		// Walks the path one segment at a time, creating missing subfolder nodes, and returns the
		// deepest one; an empty path returns the starting folder.
		String[] pathSegments = path.segments();
		TreeElement otherSubFolder = otherFilesRoot;

		if (pathSegments.length > 0) {
			otherSubFolder = otherFilesRoot.getChildFromName(pathSegments[0]);
			if (otherSubFolder == null) {
				String name = "";
				// Directly under Other Files a new node's location is the project name plus the
				// segment; deeper nodes append the segment to their parent's location. For project
				// "proj" and path "a/b" this gives "proj/a" and then "proj/a/b".
				if (otherFilesRoot.getAttribute("TYPE").equals(IViewConstants.OTHER_FILES_FOLDER_NAME))
					name = otherFilesRoot.getIProject().getName() + '/' + pathSegments[0];
				else
					name = otherFilesRoot.getLocation() + '/' + pathSegments[0];
				
				otherSubFolder = otherFilesRoot.addChild(name, pathSegments[0], 
						IViewConstants.OTHER_FILES_SUBFOLDER_NAME, false);
			}
			// Recurses with the first segment removed until the path is used up.
			if (path.removeFirstSegments(1).segmentCount() > 0) {
				otherSubFolder = createOtherSubFolder(otherSubFolder, path.removeFirstSegments(1), folderName);
			}
		}
		return otherSubFolder;
	}

	/*
	 * Get Other SubFolder based on changes in folder
	 */
	public static TreeElement getOtherSubFolder(TreeElement otherFilesRoot, IPath path, String folderName) {
		// Same walk as createOtherSubFolder but read-only. It returns null for an empty path or at
		// the first missing segment.
		String[] pathSegments = path.segments();
		TreeElement otherSubFolder = null;

		if (pathSegments.length > 0) {
			otherSubFolder = otherFilesRoot.getChildFromName(pathSegments[0]);
			if (path.removeFirstSegments(1).segmentCount() > 0 && otherSubFolder != null) {
				otherSubFolder = getOtherSubFolder(otherSubFolder, path.removeFirstSegments(1), folderName);
			}
		}
		return otherSubFolder;
	}
	
	/*
	 * checks whether the File is in TargetRep Folder or TargetObj Folder
	 */
	public static boolean isInTargetRepFolderAndTargetObjectFolder(TreeElement projectNode, String location) {
		// Searches the target repository and target object folders under every source file for a
		// location matching case-insensitively. On the first match it rewrites the stored location
		// to the exact case given and returns true.
		ArrayList sourceFiles = projectNode.getAllChildrenOfType("SOURCE_FILE");
		for(int i = 0; sourceFiles != null && i < sourceFiles.size(); i++) {
			TreeElement sourceFile = (TreeElement) sourceFiles.get(i);
			TreeElement targetRepFolder = sourceFile.getChildFromName(IViewConstants.TARGET_REPOSITORY_FOLDER_VALUE);
			TreeElement targetObjFolder = sourceFile.getChildFromName(IViewConstants.TARGET_OBJECT_FOLDER_VALUE);
			if (targetRepFolder != null) {
				ArrayList targetRepFiles = targetRepFolder.getAllChildrenOfType("TARGET_FILES");
				for(int j = 0; targetRepFiles != null && j < targetRepFiles.size(); j++) {
					TreeElement targetFile = null;
					targetFile = (TreeElement) targetRepFiles.get(j);
					if(targetFile.getLocation().equalsIgnoreCase(location)){
						if (targetFile != null && !targetFile.getLocation().equals(location))
							targetFile.setLocation(location);
						return true;
					}
				}
			}
			if (targetObjFolder != null) {
				ArrayList targetObjFiles = targetObjFolder.getAllChildrenOfType("TARGET_OBJECT_FILES");
				for(int j = 0; targetObjFiles != null && j < targetObjFiles.size(); j++) {
					TreeElement targetObjFile = null;
					targetObjFile = (TreeElement) targetObjFiles.get(j);
					if(targetObjFile.getLocation().equalsIgnoreCase(location)){
						if (targetObjFile != null && !targetObjFile.getLocation().equals(location))
							targetObjFile.setLocation(location);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Rename the affected resource's treeelement in cobol tree
	 * @param deltaElement
	 */
	private void renameFileElement(IResourceDelta deltaElement){
		// Moves a tree element from the delta's moved-from location to its new location. It tries
		// source files first, then linking files, then other files, and for the first two it keeps
		// the same element.
		String projectName = deltaElement.getResource().getProject().getName();
		String newFileName = deltaElement.getFullPath().lastSegment();
		String newFilePath = deltaElement.getFullPath().toString();
		if (newFilePath.startsWith(String.valueOf('/'))){
			newFilePath = newFilePath.substring(1);
		}
		
		//project element
		TreeElement projectElement = ViewsTreeModel.getInstance().getProjectNode(projectName);
		// These folders are found by type here, while processFileDelta finds its folders by name.
		TreeElement sourceFolder = projectElement.getChildFromType("SOURCE_FOLDER");
		TreeElement linkingFilesFolder = projectElement.getChildFromType(IViewConstants.LINKING_FILES_FOLDER_NAME);
		TreeElement otherFilesFolder = projectElement.getChildFromType(IViewConstants.OTHER_FILES_FOLDER_NAME);

		IPath newFullResourcePath = new Path(newFilePath);
		String newFilePathName="";
		// A one-segment path leaves newFilePathName empty; otherwise it is the file name, for
		// example "x.cbl" for "proj/x.cbl".
		if (newFullResourcePath.segmentCount()>=2){
			newFilePathName= newFullResourcePath.lastSegment();	
		}
		String oldFilePath = deltaElement.getMovedFromPath().toString();
		if (oldFilePath.startsWith(String.valueOf('/'))){
			oldFilePath = oldFilePath.substring(1);
		}

		// build.xml moves are ignored here; the root build.xml is handled only by the
		// content-change branch of processFileDelta.
		if (oldFilePath.endsWith("build.xml"))
			return;
		
		if (sourceFolder!=null){
			TreeElement sourceFile = sourceFolder.getChildFromLocation(oldFilePath);
			TreeElement linkingFile = linkingFilesFolder.getChildFromLocation(oldFilePath);
			if (sourceFile!=null){
				COBOLTreeLabelProvider labelProvider = new COBOLTreeLabelProvider();
				// Read before the element is changed, so the main-program mark can be put back
				// after the rename.
				boolean isMainProgramSet = labelProvider.
				checkMainFileName(sourceFile);

				//delete old source file resource
				if (!newFilePath.equalsIgnoreCase(oldFilePath)){
					// Clears any element already at the new location, so the renamed element does
					// not end up beside a duplicate. A change of case only skips this step.
					deleteFile(newFullResourcePath, newFilePathName, sourceFolder, linkingFilesFolder, otherFilesFolder);
		        }
				
				sourceFile.setName(newFileName);
				sourceFile.setLocation(newFilePath);
				if(isMainProgramSet){
					ViewsActionUtil.setAsMainProgram(sourceFile);
				}
				
				// A source file also listed as a linking file has that entry moved as well.
				if (linkingFile!=null){
					linkingFile.setName(newFileName);
					linkingFile.setLocation(newFilePath);
				}
				//sourcemodel supported?
				CommonBuildUtil.isSourceFileSupported(projectElement.getIProject(), newFileName);
			   
				return;
			}
		}

		if (linkingFilesFolder!=null){
			TreeElement linkFile = linkingFilesFolder.getChildFromLocation(oldFilePath);
			TreeElement otherFile = otherFilesFolder.getChildFromLocation(oldFilePath);
			// A linking file also listed under Other Files has both entries moved.
			if (linkFile!=null){
				//delete old linked file source file resource
				if (!newFilePath.equalsIgnoreCase(oldFilePath)){
					deleteFile(newFullResourcePath, newFilePathName, sourceFolder, linkingFilesFolder, otherFilesFolder);
		        }
				linkFile.setName(newFileName);
				linkFile.setLocation(newFilePath);
				if (otherFile!=null){
					otherFile.setName(newFileName);
					otherFile.setLocation(newFilePath);
				}
				return;
			}
		}

		//rename from other folder
		boolean otherFileRemoved=false;
		// Other files are removed and re-added rather than renamed. Removal is tried at the top
		// level first and then in the old subfolder.
		if (otherFilesFolder!=null){
			TreeElement otherFile;
			if ((otherFile = otherFilesFolder.getChildFromLocation(oldFilePath))!=null){
				otherFilesFolder.deleteChild(otherFile);
				otherFileRemoved= true;
			}
		}
		IPath oldFullResourcePath = new Path(oldFilePath);
		// More than two segments means the file was in a subfolder: for "proj/a/x.txt" the
		// subfolder path is "a", and x.txt is removed from it by its location.
		if (otherFilesFolder!=null && oldFullResourcePath.segmentCount()>2){ // other subfolder, if any
           TreeElement otherFile;
		   TreeElement otherSubFolder = getOtherSubFolder(otherFilesFolder, 
				oldFullResourcePath.removeFirstSegments(1).removeLastSegments(1), 
				oldFullResourcePath.segment(oldFullResourcePath.segmentCount() - 2));
		
		   if (otherSubFolder!=null){
			   if ((otherFile = otherSubFolder.getChildFromLocation(oldFilePath))!=null){
				   otherSubFolder.deleteChild(otherFile);
				   otherFileRemoved= true;
			   }
		   }
		}
		newFullResourcePath = new Path(newFilePath);
		// At the top level ("proj/x.txt") the file element is re-added and sorted. For deeper
		// paths only the subfolder chain of the new parent path is ensured.
		if (otherFileRemoved){
			if (newFullResourcePath.segmentCount()== 2){
				otherFilesFolder.addChild(newFilePath, newFileName, IViewConstants.OTHER_FILES_NAME, false);
				otherFilesFolder.sortOtherFolders();
			}
			else{
				createOtherSubFolder(otherFilesFolder, newFullResourcePath.removeFirstSegments(1).
						removeLastSegments(1), newFullResourcePath.segment(newFullResourcePath.segmentCount() - 1));
			}
		}
	}
	
	/*
	 * Update Views for Project rename based on project element
	 */
	private void updateProjectDetails(String newProjectName, String newLocation, String oldProjectName) {
		// Renames the project node and gives it the new location. It then rewrites every child
		// location that starts with the old name and moves the node to its new sorted position
		// under the root.
		TreeElement projectNode = ViewsTreeModel.getInstance().getProjectNode(oldProjectName);
		if (projectNode != null){
			projectNode.setName(newProjectName);
			projectNode.setLocation(newLocation);
			// setProject is given the node's own, already renamed, name, type attribute and
			// parent.
			projectNode.setProject(projectNode.getName(), projectNode.getAttribute("TYPE"), 
					projectNode.getParent());
			updateProjectResources(projectNode, newProjectName, oldProjectName);
			ViewsTreeModel.getInstance().getRoot().repositionElement(newProjectName);
		}
	}
	
	/*
	 * Update resource locations for Project Move
	 */
	private void updateProjectResources(TreeElement projectNode, String newProjectName, String oldProjectName) {
		// Covers direct source files, direct linking files and the whole Other Files subtree;
		// subfolders under the source or linking folders are not walked.
		TreeElement sourceFolder = projectNode.getChildFromType("SOURCE_FOLDER");
		TreeElement linkingFilesFolder = projectNode.getChildFromType(IViewConstants.LINKING_FILES_FOLDER_NAME);
		TreeElement otherFilesFolder = projectNode.getChildFromType(IViewConstants.OTHER_FILES_FOLDER_NAME);
		ArrayList sourceFiles = null;
		ArrayList linkingFiles = null;
		// size is set again from each list before its loop, and the loops also check the list for
		// null.
		int size = 0;
		if(sourceFolder != null){
			sourceFiles = sourceFolder.getAllChildrenOfType("SOURCE_FILE");
			if(sourceFiles != null)
				size = sourceFiles.size();
			for (int i = 0; sourceFiles != null && i < size; i++) {
				updateLocation((TreeElement)sourceFiles.get(i), newProjectName, oldProjectName);
			}
		}
		if(linkingFilesFolder != null){
			linkingFiles = linkingFilesFolder.getAllChildrenOfType(IViewConstants.LINKING_FILES_NAME);
			if(linkingFiles != null)
				size = linkingFiles.size();
			for(int i = 0; linkingFiles != null && i < size; i++){
				updateLocation((TreeElement)linkingFiles.get(i), newProjectName, oldProjectName);
			}
		}
		updateLocationInSubfolders(otherFilesFolder, newProjectName, oldProjectName);
	}
	
	/*
	 * Replace the old project name in the element's location with the new one
	 */
	private void updateLocation(TreeElement element, String newProjectName, String oldProjectName) {
		// Rewrites the element's location only when its first segment is exactly the old project
		// name. For example "old/src/a.cbl" becomes "new/src/a.cbl", while a one-segment location
		// is left as it is.
		String location = element.getLocation();
		if (location != null) {
			IPath locationPath = new Path(location);
			if (locationPath.segmentCount() > 1 && locationPath.segment(0).equals(oldProjectName)) {
				IPath newPath = locationPath.removeFirstSegments(1);
				newPath = new Path(newProjectName + '/' + newPath.toString());
				// setProject runs before the location changes and gets the element's name, type
				// attribute and parent.
				element.setProject(element.getName(), element.getAttribute(
						"TYPE"), element.getParent());
				element.setLocation(newPath.toString());
			}
		}
	}
	
	/*
	 * Update locations for sub folders in OTHER folder
	 */
	private void updateLocationInSubfolders(TreeElement otherFilesFolder, 
			String newProjectName, String oldProjectName) {
		// Depth-first over the Other Files tree: files at this level first, then each subfolder's
		// own location, then its contents. The folder passed in must not be null.
		TreeElement otherSubFolder;
		int size =0;
		// Only direct children of each type are taken at each level; deeper ones are reached by
		// the recursion below.
		ArrayList otherFiles = otherFilesFolder.getAllChildrenOfType(IViewConstants.OTHER_FILES_NAME);
		if(otherFiles != null)
			size = otherFiles.size();
		for(int i = 0; otherFiles != null && i < size; i++){
			otherSubFolder = (TreeElement)otherFiles.get(i);
			updateLocation(otherSubFolder, newProjectName, oldProjectName);
		}
		ArrayList otherSubFolders = otherFilesFolder.getAllChildrenOfType(IViewConstants.OTHER_FILES_SUBFOLDER_NAME);
		if(otherSubFolders != null)
			size = otherSubFolders.size();
		for(int i = 0; otherSubFolders != null && i < size; i++){
			otherSubFolder = (TreeElement) otherSubFolders.get(i);
			updateLocation(otherSubFolder, newProjectName, oldProjectName);
			updateLocationInSubfolders(otherSubFolder, newProjectName, oldProjectName);
		}
	}

	/*
	 * Remembers a deleted file unless its location is already listed
	 */
	private void addToDeletedList(String location, String sourceType, boolean isMainProgramSet, boolean isSourceRenamed) {
		// The first entry recorded for a location (compared without case) wins; later ones are
		// dropped.
		if (location!=null && isExistInDeletedList(location)==null){
			listOfDeletedFiles.add(new DeletedFiles(location, sourceType, isMainProgramSet));
		}
	}	
	/*
	 * Remembers a deleted file unless its location is already listed
	 */
	private void addToDeletedList(String location, String sourceType, boolean isMainProgramSet) {
		// The first entry recorded for a location (compared without case) wins; later ones are
		// dropped.
		if (location!=null && isExistInDeletedList(location)==null){
			listOfDeletedFiles.add(new DeletedFiles(location, sourceType, isMainProgramSet));
		}
	}	
	/*
	 * Returns the deleted file entry matching the location (ignoring case), or null
	 */
	private DeletedFiles isExistInDeletedList(String fileLocation) {
		// Returns null for a null location or an empty list, so callers treat "not found" and
		// "nothing recorded" the same way.
		if (fileLocation!=null && listOfDeletedFiles!=null && listOfDeletedFiles.size()>0) {
			String location;
			DeletedFiles listOfDeletedFile;
			for (int i=0; i<listOfDeletedFiles.size();i++){
				listOfDeletedFile = (DeletedFiles)listOfDeletedFiles.get(i);
				if (listOfDeletedFile!=null){
					location = listOfDeletedFile.getLocation();
					if (location!=null && location.toLowerCase().equals(fileLocation.toLowerCase())){
						return listOfDeletedFile;
					}
				}
			}
		}
		return null;
	}

	/**
	 * What a removed source or linking file was, so a re-add in the same pass can restore its
	 * folder type and main-program mark.
	 */
	public class DeletedFiles{
		private String location;
		private String type;
		private boolean isMainProgramSet = false;
		public DeletedFiles(String loc, String type, boolean isMainSet){
			this.location = loc;
			this.type = type;
			this.isMainProgramSet = isMainSet;
		}
		/**
		 * @return Returns the location.
		 */
		public String getLocation() {
			return location;
		}
		/**
		 * @return Returns the type.
		 */
		public String getType() {
			return type;
		}
		/**
		 * @return Returns the isMainProgramSet.
		 */
		public boolean isMainSet() {
			return isMainProgramSet;
		}
	}
	
	/*
	 * Sets up a newly added COBOL project from its INI file and build tools
	 */
	private void create(final IProject currentProject) {

		// Nothing is set up unless the project has at least one build tool.
		if(currentProject == null)
			return; 
		
		final ArrayList buildToolNames = CommonBuildUtil.getBuildTools(currentProject);
		if (buildToolNames == null || buildToolNames.size() <= 0)
			return;

		IBuildToolDescriptor descriptor = null;
		IBuildTool buildTool = null;
		String toolName = null;
		String mainFileLocation = null;
		int length = buildToolNames.size();

		try {
			// Project location path
			String filePath = currentProject.getLocation().toOSString() + File.separator;

			// Update dependency view from INI file
			if(filePath != null && filePath.length() > 0)
				BuildUtil.updateDependencyViewFromINIFile(currentProject);
				
			// Each build tool is created from its registered descriptor and bound to the project.
			// A missing descriptor or tool ends the whole setup, which also skips the main file
			// and build.xml steps below.
			for (int index = 0; index < length; index++) {
				toolName = (String)buildToolNames.get(index);

				descriptor = CorePlugin.getDefault().getBuildToolDescriptor(toolName);
				if(descriptor == null) return;

				buildTool = descriptor.createBuildTool();
				if(buildTool == null) return;
				buildTool.setProject(currentProject);
			}

			//Get Main File
			mainFileLocation = BuildUtil.getCobolMainFileNameFromINIFile(filePath);
			// A main file not starting with the project name is rebased onto this project. For
			// project "proj" and "other/src/main.cbl", the first segment is dropped and a slash is
			// added, giving "proj/src/main.cbl", which is stored only if that resource exists.
			if(mainFileLocation != null && mainFileLocation.length() > 0 
					&& !mainFileLocation.toLowerCase().startsWith(currentProject.getName().toLowerCase())) {
				IPath mfLocation = new Path (mainFileLocation);
				String relativeLocation = mfLocation.removeFirstSegments(1).toString();
				if ('/' != mainFileLocation.charAt(0)) {
					relativeLocation = '/' + relativeLocation;
				}
				String path = currentProject.getName() + relativeLocation;
				IResource mainFileResource = CBDTUiPlugin.getWorkspace().getRoot().findMember(path);
				if(mainFileResource != null) {
					BuildUtil.updateProjectPersistanceWithMainFile(currentProject, path);
				}
			}

			// Runs later on the UI thread, outside this delta traversal. Any CoreException there
			// is swallowed without being logged.
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					IResource buildfile = currentProject.findMember("build.xml");
					if(buildfile != null && buildfile instanceof IFile) {
						try {
							//delete the build.xml file, refresh the project and touch the file again
							buildfile.delete(false, new NullProgressMonitor());
							currentProject.refreshLocal(IResource.DEPTH_ZERO, null);
							buildfile.touch(new NullProgressMonitor());
						} catch (CoreException e) {}
					}
				}
			});
		} catch (CoreException e) {
			// A CoreException from the setup is logged, and whatever steps already finished stay
			// in effect.
			CBDTUiPlugin.logError(e);
		}
	}

}
