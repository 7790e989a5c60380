package org.eclipse.cobol.ui.views.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.build.BuildUtil;
import org.eclipse.cobol.ui.views.outlineview.COBOLParser;
import org.eclipse.cobol.ui.views.outlineview.Element;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.Document;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

/**
 * The model of the COBOL views: a tree of the COBOL projects, their files and the program, class
 * and method ids found in them. It is read from CBDTViews.xml when first asked for, follows the
 * workspace's changes (COBOLResourceDeltaVisitor, problem markers through TreeElementMapper) and
 * is written back when the workbench shuts down.
 */
public class ViewsTreeModel implements IResourceChangeListener {

	private static ViewsTreeModel instance;

	private final TreeElement root = new TreeElement();

	private boolean dirty = false;

	/**
	 * Synchronized so that two first callers cannot both build, restore and register a model.
	 * Restoring before adding the listener keeps resource deltas away from a half-read tree. The
	 * shutdown hook is added only while a workbench runs.
	 */
	public static synchronized ViewsTreeModel getInstance() {
		if (instance == null) {
			instance = new ViewsTreeModel();
			instance.restore();
			ResourcesPlugin.getWorkspace().addResourceChangeListener(instance, IResourceChangeEvent.POST_CHANGE);
			if (PlatformUI.isWorkbenchRunning()) {
				PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
					public boolean preShutdown(IWorkbench workbench, boolean forced) {
						// Saves the model with no viewer. Returning true never vetoes the
						// shutdown.
						ViewsUtil.saveState(null);
						return true;
					}

					public void postShutdown(IWorkbench workbench) {
					}
				});
			}
		}
		return instance;
	}

	/**
	 * Restores the projects saved in CBDTViews.xml, in their saved order.
	 */
	private void restore() {
		File file = ViewsUtil.getViewsFile(false);
		IMemento memento = file == null ? null : ViewsUtil.getMemento(file);
		// A missing views file or unreadable memento leaves the tree empty.
		if (memento == null) {
			return;
		}
		IMemento[] projects = memento.getChildren(IViewConstants.PROJECT_NAME);
		for (int i = 0; i < projects.length; i++) {
			TreeElement project = ViewsUtil.addChild(projects[i], root, false);
			// A project that addChild does not return is skipped along with its saved data.
			if (project != null) {
				ViewsUtil.restoreData(project, projects[i], false);
			}
		}
	}

	public void resourceChanged(IResourceChangeEvent event) {
		if (event.getDelta() == null) {
			return;
		}
		try {
			event.getDelta().accept(new COBOLResourceDeltaVisitor());
		} catch (CoreException e) {
			CBDTUiPlugin.logError(e);
		}
		TreeElementMapper.getInstance().updateMarker(event);
		setDirty(true);
	}

	public TreeElement getRoot() {
		return root;
	}

	/**
	 * The node of the named project, or null.
	 */
	public TreeElement getProjectNode(String projectName) {
		return root.getChildFromName(projectName);
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Parses every source file of the model again and refreshes the views.
	 */
	public void refreshStructuresView() {
		ArrayList projects = root.getAllChildren();
		for (int i = 0; i < projects.size(); i++) {
			TreeElement project = (TreeElement) projects.get(i);
			// Only SOURCE_FILE nodes are parsed again. The other views are refreshed once, after
			// all projects.
			ArrayList sources = project.getAllChildrenOfType("SOURCE_FILE"); //$NON-NLS-1$
			for (int j = 0; j < sources.size(); j++) {
				ViewsUtil.parseAndAdd(project.getName(), (TreeElement) sources.get(j));
			}
		}
		ViewsUtil.updateOtherViews();
	}

	/**
	 * Parses the file (an IFile) again into its source file node and refreshes the views.
	 */
	public void refreshStructuresViewAndUpdateModel(Object resource) {
		// Anything but an IFile only refreshes the views. A file with no matching project, source
		// folder or node is not parsed, but the views are still refreshed.
		if (!(resource instanceof IFile)) {
			ViewsUtil.updateOtherViews();
			return;
		}
		IFile file = (IFile) resource;
		TreeElement project = getProjectNode(file.getProject().getName());
		TreeElement sourceFolder = project == null ? null : project.getChildFromType("SOURCE_FOLDER"); //$NON-NLS-1$
		TreeElement source = sourceFolder == null ? null
				: sourceFolder.getChildFromLocation(file.getFullPath().makeRelative().toString());
		if (source != null) {
			ViewsUtil.parseAndAdd(project.getName(), source);
		}
		ViewsUtil.updateOtherViews();
	}

	/**
	 * The CLASS-IDs of the project's sources.
	 */
	public ArrayList getClassNames(String projectPath) {
		ArrayList names = new ArrayList();
		TreeElement project = getProjectByPath(projectPath);
		// An unknown project gives an empty list, not null.
		ArrayList classes = project == null ? new ArrayList() : project.getAllChildrenOfType(IViewConstants.CLASS_ID_NAME);
		for (int i = 0; i < classes.size(); i++) {
			names.add(((TreeElement) classes.get(i)).getName());
		}
		return names;
	}

	/**
	 * The CLASS-IDs of the project's sources, each with the list of its METHOD-IDs.
	 */
	public HashMap getClassAndMethodIDs(String projectPath) {
		HashMap map = new HashMap();
		TreeElement project = getProjectByPath(projectPath);
		ArrayList classes = project == null ? new ArrayList() : project.getAllChildrenOfType(IViewConstants.CLASS_ID_NAME);
		for (int i = 0; i < classes.size(); i++) {
			TreeElement cls = (TreeElement) classes.get(i);
			ArrayList methods = new ArrayList();
			ArrayList methodNodes = cls.getAllChildrenOfType(IViewConstants.METHOD_ID_NAME);
			for (int j = 0; j < methodNodes.size(); j++) {
				methods.add(((TreeElement) methodNodes.get(j)).getName());
			}
			// Classes sharing a CLASS-ID name collapse into one key: the later class's method list
			// replaces the earlier one.
			map.put(cls.getName(), methods);
		}
		return map;
	}

	private TreeElement getProjectByPath(String projectPath) {
		ArrayList projects = root.getAllChildren();
		for (int i = 0; i < projects.size(); i++) {
			TreeElement project = (TreeElement) projects.get(i);
			// Matches either the project's location or its name; the first project in model order
			// wins.
			if (project.getLocation().equals(projectPath) || project.getName().equals(projectPath)) {
				return project;
			}
		}
		return null;
	}

	/**
	 * The PROGRAM-IDs of the COBOL files in the project's folder (its location in the file system).
	 */
	public ArrayList getProgramIds(String projectPath) {
		ArrayList ids = new ArrayList();
		// Only files directly in the folder are read, not subfolders. A missing path or a
		// non-directory makes listFiles return null, which gives an empty list.
		File[] files = new File(projectPath).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (!files[i].isFile() || !BuildUtil.isCobolFileExtn(files[i].getName()))
				continue;
			try {
				COBOLParser parser = new COBOLParser();
				parser.setProgramFormat(CBDTUiPlugin.getDefault().getPreferenceStore().getString("Reference Format")); //$NON-NLS-1$
				parser.setFromFile(true);
				// Bytes are decoded with the platform's default charset.
				parser.parseDocument(new Document(new String(Files.readAllBytes(files[i].toPath()))));
				addProgramIds(parser.getStartElement(), ids);
			} catch (IOException e) {
				// A file that cannot be read is logged and skipped; the rest are still parsed.
				CBDTUiPlugin.logError(e);
			}
		}
		return ids;
	}

	private void addProgramIds(Element element, ArrayList ids) {
		// Walks the whole element tree depth-first. Each value is listed once, in first-seen
		// order.
		if (element.getBlockType() == 10 && !ids.contains(element.getData()))
			ids.add(element.getData());
		for (Object child : element.getChildElements())
			addProgramIds((Element) child, ids);
	}
}
