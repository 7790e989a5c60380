/*
 * Shows the ViewsTreeModel singleton as a multi-select tree whose content provider reads
 * TreeElement children directly and hides repository folders. Expansion is kept in each node's
 * DV_EXPANDED attribute: createPartControl re-expands the marked nodes, and the tree listener
 * updates the attribute on every expand or collapse. ViewsUtil.saveState, called from saveState,
 * dispose and addProject, then writes that attribute out with the model. The link-with-editor flag
 * lives in the view memento; while it is on, the part listener reveals the node of each activated
 * editor. One drag source adapter is shared with the drop listener, so nodes dragged in this tree
 * can be moved or copied within it.
 */
package org.eclipse.cobol.ui.views.dependency;

import java.util.ArrayList;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.views.actions.SelectionAction;
import org.eclipse.cobol.ui.views.common.COBOLTreeLabelProvider;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.ProblemTreeViewer;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.TreeElementDragSourceAdapter;
import org.eclipse.cobol.ui.views.common.TreeElementDropTargetListener;
import org.eclipse.cobol.ui.views.common.TreeElementMapper;
import org.eclipse.cobol.ui.views.common.ViewerPerspectiveChangeListener;
import org.eclipse.cobol.ui.views.common.ViewsDoubleClickListener;
import org.eclipse.cobol.ui.views.common.ViewsTreeModel;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.cobol.ui.views.structures.StructureViewActionGroup;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.framelist.FrameList;
import org.eclipse.ui.views.framelist.TreeViewerFrameSource;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.ResourceComparator;
import org.eclipse.ui.views.navigator.ResourcePatternFilter;
import org.eclipse.ui.views.navigator.ResourceSorter;

/**
 * The COBOL Dependency view: the COBOL projects of the model (ViewsTreeModel), each with its
 * source files in build order (with their target repository, dependent and target object
 * files), linking files and other files, and their problem markers; the class repository shows
 * in the Structures view only. It saves the model in
 * CBDTViews.xml, keeps the nodes' expansion (DV_EXPANDED) and can follow the active editor.
 */
public class DependencyView extends ViewPart implements IMenuListener, ISetSelectionTarget, IResourceNavigator {

	/**
	 * Key of the link-with-editor flag in the view memento, written in saveState and read back in
	 * init.
	 */
	private static final String TAG_LINKING = "LINKING"; //$NON-NLS-1$

	/**
	 * Preference key under which setFiltersPreference stores the filter patterns as one
	 * comma-joined string.
	 */
	private static final String FILTERS_TAG = "resourceFilters"; //$NON-NLS-1$

	/**
	 * Created in createPartControl and null before that, which is why refresh, dispose and the
	 * part listener check it.
	 */
	private ProblemTreeViewer fTreeViewer;

	/**
	 * Built on first use by getFrameList.
	 */
	private FrameList fFrameList;

	private StructureViewActionGroup fActionGroup;

	/**
	 * Stays false unless init finds a saved value, and is changed later only through
	 * setLinkingEnabled.
	 */
	private boolean linkingEnabled = false;

	private IWorkingSet workingSet;

	private final ResourcePatternFilter patternFilter = new ResourcePatternFilter();

	/**
	 * Registered on the workbench window in createPartControl and removed in dispose.
	 */
	private final ViewerPerspectiveChangeListener perspectiveListener = new ViewerPerspectiveChangeListener();

	/**
	 * Acts only when linking is on and the viewer exists; it hands each activated editor to
	 * ViewsUtil.editorActivated with the model root.
	 */
	private final IPartListener partListener = new IPartListener() {
		public void partActivated(IWorkbenchPart part) {
			if (part instanceof IEditorPart && linkingEnabled && fTreeViewer != null) {
				ViewsUtil.editorActivated((IEditorPart) part, fTreeViewer, ViewsTreeModel.getInstance().getRoot());
			}
		}

		public void partBroughtToTop(IWorkbenchPart part) {
			// An editor brought to the top is treated like an activated one, so switching editor
			// tabs also moves the tree selection.
			partActivated(part);
		}

		public void partClosed(IWorkbenchPart part) {
		}

		public void partDeactivated(IWorkbenchPart part) {
		}

		public void partOpened(IWorkbenchPart part) {
		}
	};

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		// A missing key keeps the default false; any saved text other than "true" (case ignored)
		// parses to false.
		if (memento != null && memento.getString(TAG_LINKING) != null) {
			linkingEnabled = Boolean.parseBoolean(memento.getString(TAG_LINKING));
		}
	}

	public void createPartControl(Composite parent) {
		fTreeViewer = new ProblemTreeViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL, this);
		fTreeViewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return getChildren(input);
			}

			public Object[] getChildren(Object element) {
				// The viewer input is the model object itself, so the top-level nodes are the
				// root's children, which are the projects.
				TreeElement node = element instanceof ViewsTreeModel ? ((ViewsTreeModel) element).getRoot() : (TreeElement) element;
				ArrayList children = node.getChildren();
				// Repository folders are dropped here, so they never show in this view.
				children.removeIf(child -> SelectionAction.isREPFolder((TreeElement) child));
				return children.toArray();
			}

			public Object getParent(Object element) {
				return element instanceof TreeElement ? ((TreeElement) element).getParent() : null;
			}

			public boolean hasChildren(Object element) {
				// Builds the whole filtered child list, so a node whose only child is a repository
				// folder shows no expand arrow.
				return getChildren(element).length > 0;
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			public void dispose() {
			}
		});
		fTreeViewer.setLabelProvider(new DecoratingLabelProvider(new COBOLTreeLabelProvider(),
				PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
		fTreeViewer.setInput(ViewsTreeModel.getInstance());
		getSite().setSelectionProvider(fTreeViewer);

		// Collects the marked nodes from the root; a child is reached only through expanded
		// ancestors.
		fTreeViewer.setExpandedElements(getExpandedNodes(ViewsTreeModel.getInstance().getRoot(), new ArrayList()).toArray());
		fTreeViewer.addTreeListener(new ITreeViewerListener() {
			public void treeCollapsed(TreeExpansionEvent event) {
				((TreeElement) event.getElement()).setAttribute("DV_EXPANDED", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			public void treeExpanded(TreeExpansionEvent event) {
				((TreeElement) event.getElement()).setAttribute("DV_EXPANDED", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		// The status line shows a message built from the new selection, passed through
		// ViewsUtil.setOSString.
		fTreeViewer.addSelectionChangedListener(event -> getViewSite().getActionBars().getStatusLineManager()
				.setMessage(ViewsUtil.setOSString(ViewsUtil.getStatusLineMessage((IStructuredSelection) event.getSelection()))));
		fTreeViewer.addDoubleClickListener(new ViewsDoubleClickListener(fTreeViewer));

		MenuManager manager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied before each showing and refilled by menuAboutToShow from the current
		// selection.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(this);
		fTreeViewer.getTree().setMenu(manager.createContextMenu(fTreeViewer.getTree()));
		fActionGroup = new StructureViewActionGroup(this);
		fActionGroup.fillActionBars(getViewSite().getActionBars());

		// The same adapter instance goes to the drop listener, which reads its dragged nodes;
		// drops are therefore accepted only from drags started in this tree.
		TreeElementDragSourceAdapter dragSource = new TreeElementDragSourceAdapter(fTreeViewer);
		Transfer[] transfers = new Transfer[] { FileTransfer.getInstance() };
		fTreeViewer.addDragSupport(DND.DROP_MOVE | DND.DROP_COPY, transfers, dragSource);
		// DROP_DEFAULT is allowed so the drop listener's dragOver can choose between move and
		// copy.
		DropTarget dropTarget = new DropTarget(fTreeViewer.getControl(), DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT);
		dropTarget.setTransfer(transfers);
		dropTarget.addDropListener(new TreeElementDropTargetListener(dragSource, fTreeViewer));

		// Both listeners are removed again in dispose.
		getSite().getPage().addPartListener(partListener);
		getSite().getWorkbenchWindow().addPerspectiveListener(perspectiveListener);
	}

	/**
	 * The nodes marked expanded (DV_EXPANDED) below the given one, whose parents are expanded too.
	 */
	private ArrayList getExpandedNodes(TreeElement parent, ArrayList expanded) {
		ArrayList children = parent.getChildren();
		for (int i = 0; i < children.size(); i++) {
			TreeElement child = (TreeElement) children.get(i);
			// Descends only into expanded children. For example, if a project is marked true but
			// its source folder is not, a file under that folder marked true is never visited or
			// returned.
			if ("true".equalsIgnoreCase(child.getAttribute("DV_EXPANDED"))) { //$NON-NLS-1$ //$NON-NLS-2$
				expanded.add(child);
				getExpandedNodes(child, expanded);
			}
		}
		return expanded;
	}

	public void menuAboutToShow(IMenuManager manager) {
		fActionGroup.createStandardGroups(manager);
		// The selection is set as the action group's context only while the menu is filled, then
		// cleared.
		fActionGroup.setContext(new ActionContext(fTreeViewer.getSelection()));
		fActionGroup.fillContextMenu(manager);
		fActionGroup.setContext(null);
	}

	public void saveState(IMemento memento) {
		super.saveState(memento);
		// Only the flag goes into the view memento; the model itself is written by
		// ViewsUtil.saveState.
		memento.putString(TAG_LINKING, String.valueOf(linkingEnabled));
		ViewsUtil.saveState(fTreeViewer);
	}

	public void dispose() {
		getSite().getPage().removePartListener(partListener);
		getSite().getWorkbenchWindow().removePerspectiveListener(perspectiveListener);
		if (fActionGroup != null) {
			fActionGroup.dispose();
		}
		if (fTreeViewer != null) {
			// Saved while the viewer still exists, because saveState receives it.
			ViewsUtil.saveState(fTreeViewer);
			fTreeViewer.dispose();
		}
		super.dispose();
	}

	public void setFocus() {
		fTreeViewer.getControl().setFocus();
	}

	public TreeViewer getViewer() {
		return fTreeViewer;
	}

	public void refresh() {
		// Skips a view whose control was never created or is already disposed.
		if (fTreeViewer != null && !fTreeViewer.getControl().isDisposed()) {
			fTreeViewer.refresh();
		}
	}

	/**
	 * Refreshes the Dependency views of the other workbench windows.
	 */
	public void refreshAllViews() {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			// The calling view's own window is skipped; refreshing it is left to the caller.
			if (windows[i] == getSite().getWorkbenchWindow()) {
				continue;
			}
			// The views are collected now, and their refresh runs later on the UI thread through
			// asyncExec.
			final IViewPart[] views = ViewsUtil.getViews(windows[i].getActivePage());
			getSite().getShell().getDisplay().asyncExec(() -> {
				for (int j = 0; j < views.length; j++) {
					if (views[j] instanceof DependencyView) {
						((DependencyView) views[j]).refresh();
					}
				}
			});
		}
	}

	/**
	 * Adds a project with its Source Files, Linking Files and Other Files folders to the model
	 * and saves the model.
	 */
	public void addProject(String location, String projectName) {
		TreeElement project = ViewsTreeModel.getInstance().getRoot().addChild(location, projectName,
				IViewConstants.PROJECT_NAME, false);
		// When addChild returns null, no folders are added and nothing is saved.
		if (project != null) {
			// The source folder's type must be SOURCE_FOLDER, because ViewsTreeModel looks the
			// folder up by that type.
			project.addChild(IViewConstants.SOURCE_FOLDER_VALUE, "SOURCE_FOLDER", "SOURCE_FOLDER", false); //$NON-NLS-1$ //$NON-NLS-2$
			project.addChild(IViewConstants.LINKING_FILES_FOLDER_VALUE, IViewConstants.LINKING_FILES_FOLDER_NAME,
					IViewConstants.LINKING_FILES_FOLDER_NAME, false);
			project.addChild(IViewConstants.OTHER_FILES_FOLDER_VALUE, IViewConstants.OTHER_FILES_FOLDER_NAME,
					IViewConstants.OTHER_FILES_FOLDER_NAME, false);
			ViewsUtil.saveState(fTreeViewer);
		}
	}

	/**
	 * The Back / Forward / Up / Go Into history of the tree.
	 */
	public FrameList getFrameList() {
		// The frame source is connected to the list once, so Back, Forward, Up and Go Into follow
		// the viewer from then on.
		if (fFrameList == null) {
			TreeViewerFrameSource frameSource = new TreeViewerFrameSource(fTreeViewer);
			fFrameList = new FrameList(frameSource);
			frameSource.connectTo(fFrameList);
		}
		return fFrameList;
	}

	/**
	 * Selects the nodes of the given resources (or objects adapting to one).
	 */
	public void selectReveal(ISelection selection) {
		ArrayList nodes = new ArrayList();
		if (selection instanceof IStructuredSelection) {
			for (Object o : ((IStructuredSelection) selection).toList()) {
				// Elements that are not adaptable, or that adapt to no resource, are skipped.
				IResource resource = o instanceof IAdaptable ? (IResource) ((IAdaptable) o).getAdapter(IResource.class) : null;
				if (resource != null) {
					TreeElement project = ViewsTreeModel.getInstance().getProjectNode(resource.getProject().getName());
					// Workspace-relative path without the leading slash, e.g. /proj/a.cbl becomes
					// proj/a.cbl, which is then compared with the node locations.
					String location = resource.getFullPath().makeRelative().toString();
					ArrayList files = project == null ? new ArrayList() : project.getAllChildrenOfType("SOURCE_FILE"); //$NON-NLS-1$
					// Only source files and other files are searched, so a selected linking file
					// is not revealed.
					files.addAll(project == null ? new ArrayList() : project.getAllChildrenOfType(IViewConstants.OTHER_FILES_NAME));
					for (int i = 0; i < files.size(); i++) {
						if (((TreeElement) files.get(i)).getLocation().equals(location)) {
							nodes.add(files.get(i));
						}
					}
				}
			}
		}
		// When no node matches, the current selection is left unchanged.
		if (!nodes.isEmpty()) {
			fTreeViewer.setSelection(new StructuredSelection(nodes), true);
		}
	}

	// ---- IResourceNavigator (Collapse All and Link with Editor use it)

	public boolean isLinkingEnabled() {
		return linkingEnabled;
	}

	public void setLinkingEnabled(boolean enabled) {
		linkingEnabled = enabled;
		IEditorPart editor = getSite().getPage().getActiveEditor();
		// Turning linking on syncs to the active editor at once; turning it off only stops later
		// tracking.
		if (enabled && editor != null) {
			partListener.partActivated(editor);
		}
	}

	public ResourceSorter getSorter() {
		return (ResourceSorter) fTreeViewer.getSorter();
	}

	public void setSorter(ResourceSorter sorter) {
		fTreeViewer.setSorter(sorter);
	}

	public ResourceComparator getComparator() {
		return (ResourceComparator) fTreeViewer.getComparator();
	}

	public void setComparator(ResourceComparator comparator) {
		fTreeViewer.setComparator(comparator);
	}

	public ResourcePatternFilter getPatternFilter() {
		return patternFilter;
	}

	public IWorkingSet getWorkingSet() {
		return workingSet;
	}

	public void setWorkingSet(IWorkingSet workingSet) {
		this.workingSet = workingSet;
	}

	public void setFiltersPreference(String[] patterns) {
		// Patterns {"*.bak", "*.tmp"} are stored as "*.bak,*.tmp".
		CBDTUiPlugin.getDefault().getPreferenceStore().setValue(FILTERS_TAG, String.join(",", patterns)); //$NON-NLS-1$
	}
}
