package org.eclipse.cobol.ui.views.structures;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.common.ICOBOLClassBrowser;
import org.eclipse.cobol.core.common.ICOBOLContributor;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.preferences.COBOLEditorPreferenceGeneralBlock;
import org.eclipse.cobol.ui.views.actions.SelectionAction;
import org.eclipse.cobol.ui.views.common.COBOLTreeLabelProvider;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.ProblemTreeViewer;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.TreeElementDragSourceAdapter;
import org.eclipse.cobol.ui.views.common.TreeElementDropTargetListener;
import org.eclipse.cobol.ui.views.common.TreeElementMapper;
import org.eclipse.cobol.ui.views.common.ViewsDoubleClickListener;
import org.eclipse.cobol.ui.views.common.ViewsTreeModel;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ResourceWorkingSetFilter;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.views.framelist.FrameList;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.ResourceComparator;
import org.eclipse.ui.views.navigator.ResourceNavigatorActionGroup;
import org.eclipse.ui.views.navigator.ResourcePatternFilter;
import org.eclipse.ui.views.navigator.ResourceSorter;

/**
 * The COBOL Structures View. It shows the COBOL projects with their source
 * files, linking files and other files, together with repository information
 * (such as classes), and can be linked to the active editor.
 */
public class StructuresView extends PageBookView implements IMenuListener, ISetSelectionTarget, IResourceNavigator {

	/**
	 * The tree viewer.
	 */
	private TreeViewer fTreeViewer = null;

	/**
	 * The FrameList to support back and forward history.
	 */
	private FrameList fFrameList = null;

	/**
	 * Holds the COBOL's construct root elements. 
	 */
	private static ViewsTreeModel fTreeModel = null;

	/**
	 * The paste into the editor string.
	 */
	private String fStrPasteIntoEditor = "";

	/**
	 * The runnable object associated with this view..
	 */
	private Runnable fRunnable = null;

	/**
	 * The working set filter associated with the viewer.
	 */
	private ResourceWorkingSetFilter workingSetFilter = new ResourceWorkingSetFilter();

	/**
	 * The settings for the dialog.
	 */
	private IDialogSettings settings;

	/**
	 * The STORE_WORKING_SET.
	 */
	private static final String STORE_WORKING_SET = "ResourceWorkingSetFilter.STORE_WORKING_SET"; //$NON-NLS-1$

	/**
	 * The filter on resources.
	 */
	private ResourcePatternFilter patternFilter = new ResourcePatternFilter();

	/**
	 * The STORE_SORT_TYPE.
	 */
	private final static String STORE_SORT_TYPE = "ResourceViewer.STORE_SORT_TYPE"; //$NON-NLS-1$

	/**
	 * The action group.
	 */
	private ResourceNavigatorActionGroup actionGroup;

	/**
	 * COMMA_SEPARATOR.
	 */
	static final String COMMA_SEPARATOR = ","; //$NON-NLS-1$

	/**
	 * The FILTERS_TAG.
	 */
	static final String FILTERS_TAG = "resourceFilters"; //$NON-NLS-1$

	/**
	 * The context menu object.
	 */
	Menu fContextMenu = null;

	/**
	 * The displayed structure view action group object.
	 */
	StructureViewActionGroup fStructureViewActionGroup = null;
	
	/**
	 * Linking enablement. If true, it indicates that the
	 * view is linked to the current active editor.
	 */
	private boolean linkingEnabled;
	
	/**
	 * Drag start set indicator.
	 */
	private boolean dragDetected;

	/**
	 * Drag and select listener.
	 */
	private Listener dragDetectListener;
	
	/**
	 * Initializes the linking enablement from the
	 * structure link preference.
	 */
	private void initLinkingEnabled() {
		linkingEnabled = COBOLEditorPreferenceGeneralBlock.isStructureLink();
	}

	/**
	 * Returns the linking enablement.
	 * 
	 */
	public boolean isLinkingEnabled(){
		return linkingEnabled;
	}
	
	/**
	 * Sets the linking enablement for the view.
	 * 
	 * @param enabled
	 * 		the enablement setting
	 */
	public void setLinkingEnabled(boolean enabled){
		linkingEnabled = enabled;		
		// The setting is written through to the structure link preference. partListener reads that
		// preference directly, so both stay in step.
		COBOLEditorPreferenceGeneralBlock.setStructureLink(linkingEnabled);
	}

	/**
	 * The <code>StructuresView</code> implementation of
	 * this <code>IPage</code> method creates a <code>ViewPart</code>.
	 * 
	 * @param book
	 *            PageBook
	 * @return IPage
	 */
	protected final IPage createDefaultPage(PageBook book) {
		ViewerPage page = new ViewerPage();
		page.createControl(book);
		initPage(page);

		// fStructureViewActionGroup is created by createActions during createControl, so action
		// bars can only be filled after the control exists.
		fStructureViewActionGroup.fillActionBars(page.getSite().getActionBars());
		return page;
	}

	/**
	 * Updates the repository data of the named project.
	 * 
	 * @param projectName
	 * @param monitor
	 */
	public void updateProjectRepository(String projectName, IProgressMonitor monitor) {
		// The named project's element is looked up in the shared model and its repository data is
		// repopulated.
		RepositoryData.populateProjectRepositoryData((TreeElement) (ViewsTreeModel.getInstance().getRoot()).getChildFromName(projectName), monitor);
	}
	
	/**
	 * Updates the repository. Does nothing.
	 * 
	 * @param projectName
	 * @param monitor
	 */
	public void updateRepository(String projectName, IProgressMonitor monitor) {
	} 
	
	/**
	 * Set the <code>viewer</code>. The viewer is the TreeViewer
	 * associated with the PageBook this object represents.
	 * 
	 * @param viewer
	 * 			The <code>TreeViewer</code> this <code>PageBook</code>
	 * 			Represents.
	 */
	private void setViewer(TreeViewer viewer){
		fTreeViewer = viewer;
	}

	/**
	 * Return the viewer.
	 * 
	 * @return <b>TreeViewer</b> The tree viewer.
	 */
	public TreeViewer getViewer(){
		return fTreeViewer;
	}

	/**
	 * Returns the resource comparator.
	 * 
	 * @return ResourceComparator.The tree comparator.
	 */
	public ResourceComparator getComparator() {
		return (ResourceComparator) fTreeViewer.getComparator();
	}

	/**
	 * Set the Comparator object for the tree contained
	 * in this StructuresView.
	 * 
	 * @param comparator The comparator object.
	 */
	public void setComparator(ResourceComparator comparator) {
		fTreeViewer.setComparator(comparator);
	}

	/**
	 * Default constructor. 
	 * 
	 */
	public StructuresView() {
		
		// fTreeModel is static and holds the shared ViewsTreeModel instance, so all Structures
		// views see the same model.
		if(fTreeModel == null){
			fTreeModel = ViewsTreeModel.getInstance();
		}
		initLinkingEnabled();
		settings = getPlugin().getDialogSettings();
		
	}

	/**
	 * Refreshes the TreeViewer in this StructuresView
	 * 
	 */
	public void refresh() {
		if(fTreeViewer != null){
			fTreeViewer.refresh();
		}
	}

	/**
	 * Refreshes the structures views in all workbench windows
	 * when more than one window is open.
	 * 
	 */
	public void refreshAllViews(){
		
		try{
			
			// With a single window only the callers' own refresh applies. With several windows,
			// every Structures view in the active page of each window is refreshed later on the UI
			// thread.
			if(getViewSite().getWorkbenchWindow().getWorkbench().getWorkbenchWindows().length > 1){
								
				/*
				 * Different window. Refresh views in all windows.
				 */
				getSite().getShell().getDisplay().asyncExec(getRunnable());
				
			}			
		}catch(Exception exc){
			CBDTUiPlugin.logError(exc);
		}		
	}

	/**
	 * The main entry point into this Viewer. 
	 * 
	 * @param parent The parent composite.
	 */
	public Viewer createViewer(Composite parent) {
		fTreeViewer = new ProblemTreeViewer(parent, SWT.MULTI|SWT.V_SCROLL|SWT.H_SCROLL, this) {
			// Repository folder and class nodes are rebuilt from the repository each time their
			// children are created. Their existing child items are disposed, so
			// super.createChildren makes fresh items from the updated elements instead of keeping
			// stale ones. Other element types fall straight through to the default behaviour.
			protected void createChildren(Widget item) {
				
				/* 
				 * Clear repository elements. 
				 */	
				
				Object data = item.getData();
				if(data instanceof TreeElement){
					TreeElement ele = (TreeElement)data;				
					
					String strElementType = ele.getAttribute("TYPE");
					if(strElementType.equalsIgnoreCase(IViewConstants.REPOSITORY_FOLDER_NAME) || 
							strElementType.equalsIgnoreCase(IViewConstants.REPOSITORY_CLASS_NAME)){
						
						updateRepositoryElements(ele);
						
						/* 
						 * Dispose the existing child items so that they
						 * are created again from the updated elements.
						 */					
						Item [] arrTreeItem = getChildren (item);
						if (arrTreeItem != null && arrTreeItem.length > 0){					
							for(int i=0; i<arrTreeItem.length; i++){
								if (arrTreeItem[i] != null &&  !arrTreeItem[i].isDisposed()){
									arrTreeItem[i].dispose();
								}
							}	
						}							
					}
				}			
				super.createChildren(item);
			}
		};		
		fTreeViewer.setContentProvider(createContentProvider());
		
		fTreeViewer.setLabelProvider(new DecoratingLabelProvider(new COBOLTreeLabelProvider(), getPlugin().getWorkbench().getDecoratorManager().getLabelDecorator()));
		fTreeViewer.addFilter(workingSetFilter);

		if(fTreeModel == null){
			fTreeModel = ViewsTreeModel.getInstance();
		}
		fTreeViewer.setInput(findInputElement());	
		fTreeViewer.addSelectionChangedListener(getTreeSelectionChangedListener());
		getSite().setSelectionProvider(fTreeViewer);
		
		createActions();
			
		// Projects are reconciled with the workspace before expansion is restored, so closed or
		// removed projects are not expanded.
		refreshProjects();		
		
		// Expand the tree nodes that were expanded 
		Object[] arrObjs = getExpandedNodes(ViewsTreeModel.getInstance().getRoot().getAllChildren());
		if(arrObjs != null && arrObjs.length > 0)
			fTreeViewer.setExpandedElements(arrObjs);

		findInputElement();

		updateTitle();
		
		if(fTreeViewer != null){
			fTreeViewer.refresh();
		}

		fTreeViewer.addDoubleClickListener(fDoubleClickListener = new ViewsDoubleClickListener(fTreeViewer));		
		fTreeViewer.addTreeListener(fTreeViewerListener = new ITreeViewerListener(){
		
			public void treeCollapsed(TreeExpansionEvent evt){				
			    // Only TreeElement nodes record their expansion; that state is read back by
			    // getExpandedNodes when the view is next created.
			    if(evt.getElement() != null && evt.getElement() instanceof TreeElement){
			    	setExpansionProperty((TreeElement)evt.getElement(), false);
			    }
			}

			public void treeExpanded(TreeExpansionEvent evt){
			    if(evt.getElement() != null && evt.getElement() instanceof TreeElement){
			    	setExpansionProperty((TreeElement)evt.getElement(), true);
			    }
			}
		});		
		getSite().getPage().addPartListener(partListener);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "org.eclipse.cobol.ui.structure_view");
		
		initDragAndDrop();
		
		return fTreeViewer; 
	}
	
    /**
     * Refresh projects. Marks closed projects as not opened and deletes the
     * repository data of projects that no longer exist in the workspace.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private void refreshProjects(){

    	ArrayList arrProjects = ViewsTreeModel.getInstance().getRoot().getAllChildrenOfType(IViewConstants.PROJECT_NAME);

    	if(arrProjects != null && arrProjects.size() > 0){

    		IWorkspace ws = ResourcesPlugin.getWorkspace();
    		for(int i=0; i<arrProjects.size(); i++){

    			TreeElement prj = (TreeElement)arrProjects.get(i); 				
    			IProject project = ws.getRoot().getProject(prj.getName());
    			// A project that exists but is closed is marked not opened, so its saved expansion
    			// is not restored.
    			if((project != null) && (project.getLocation() != null) && !project.isOpen()){
    				prj.setAttribute("OPENED", "false");
    			}

    			// For a project that does not exist in the workspace, getLocation returns null, so
    			// its repository data is deleted.
    			if(project == null || project.getLocation() == null){
    				RepositoryData.deleteRepositoryData(prj);
    			}
    		}
    	}	
    }

	/**
	 * Returns an array of objects that represent
	 * the list of expanded tree nodes.
	 * 
	 * @param childs The input <code>ArrayList</code>
	 * 
	 * @return 
	 * 		The array of expanded nodes/projects.
	 */
	private Object[] getExpandedNodes(ArrayList childs){

		Vector vecOutput = new Vector(10);
		
		try{
			// The inner call's array is returned before the finally block clears the vector.
			// toArray gives a separate array, so clearing does not empty the result. On an
			// exception the vector is cleared and an empty array is returned.
			return getExpandedNodes(childs, vecOutput);
		}catch(Exception exc){

			// Reset the in memory array list
			if(vecOutput != null && vecOutput.size() > 0)
				vecOutput.clear();
		}finally{

			// Reset the in memory array list
			if(vecOutput != null && vecOutput.size() > 0)
				vecOutput.clear();		
		}

		return vecOutput.toArray();
	}

	/**
	 * Returns an array of objects that represent
	 * the list of expanded tree nodes.
	 * 
	 * @param childs The input <code>ArrayList</code>
	 * @param vecCollector The list of objects accumulator object.
	 * 
	 * @return 
	 * 		The array of expanded nodes/projects.
	 */
	private Object[] getExpandedNodes(ArrayList childs, Vector vecCollector){

		if(childs != null){

			for(int i=0; i<childs.size(); i++){

				// Only project, folder and file elements are examined; any other type is skipped
				// along with all of its descendants.
				if((((TreeElement)childs.get(i)).getAttribute("TYPE").equals(IViewConstants.PROJECT_NAME) ||
						((TreeElement)childs.get(i)).getAttribute("TYPE").equals("SOURCE_FOLDER") ||
						((TreeElement)childs.get(i)).getAttribute("TYPE").equals(IViewConstants.OTHER_FILES_FOLDER_NAME) ||
						((TreeElement)childs.get(i)).getAttribute("TYPE").equals(IViewConstants.OTHER_FILES_SUBFOLDER_NAME) ||
						((TreeElement)childs.get(i)).getAttribute("TYPE").equals(IViewConstants.LINKING_FILES_FOLDER_NAME) ||
						((TreeElement)childs.get(i)).getAttribute("TYPE").equals("SOURCE_FILE") ||
						((TreeElement)childs.get(i)).getAttribute("TYPE").equals(IViewConstants.OTHER_FILES_NAME) ||
						((TreeElement)childs.get(i)).getAttribute("TYPE").equals(IViewConstants.LINKING_FILES_NAME))){

					// A project counts only if it is marked expanded and opened. A non-project
					// element counts only if it is expanded and has children. Parents are added
					// before their descendants, and a collapsed node hides its whole subtree.
					if(((TreeElement)childs.get(i)).getAttribute("SV_EXPANDED").equalsIgnoreCase("TRUE")
							&& ((TreeElement)childs.get(i)).getAttribute("OPENED").equalsIgnoreCase("TRUE")
							&& SelectionAction.isProject((TreeElement)childs.get(i))){

						vecCollector.add((TreeElement)childs.get(i));

						// Get programs under each project
						getExpandedNodes(((TreeElement)childs.get(i)).getAllChildren(), vecCollector);
					}else if(((TreeElement)childs.get(i)).getAttribute("SV_EXPANDED").equalsIgnoreCase("TRUE")
							&& !SelectionAction.isProject((TreeElement)childs.get(i))
							&& ((TreeElement)childs.get(i)).hasChildren()){

						vecCollector.add((TreeElement)childs.get(i));
						getExpandedNodes(((TreeElement)childs.get(i)).getAllChildren(), vecCollector);
					}
				}
			}
		}

		return vecCollector.toArray();
	}

	/**
	 * This call to back defines what is to be done when a selection occurs
	 * in the Viewer. Specifically this call-back tells the picture what is
	 * to happen on its status line. The <code>SelectionListener</code> is not 
	 * being used since this is easier and can be used by other extensions such
	 * as the workbench perspective. 
	 * 
	 * @param sel The selection structure.
	 */
	private void updateStatusLine(IStructuredSelection sel){
		
		String strStatusLineMsg = ViewsUtil.setOSString(ViewsUtil.getStatusLineMessage(sel));
		getViewSite().getActionBars().getStatusLineManager().setMessage(strStatusLineMsg);
	}

	/**
	 * Perform house keeping tasks in this dispose call-back.
	 * 
	 */
	public void dispose() {
		
		// The part listener is removed first, because it is nulled below and must not fire on a
		// disposed view.
		getSite().getPage().removePartListener(partListener);
		
		if(fContextMenu != null){
			fContextMenu.dispose();
		}

		if(fStructureViewActionGroup != null){
			fStructureViewActionGroup.dispose();
			fStructureViewActionGroup = null;
		}
		
		// Listeners are removed while fTreeViewer is still set; it is nulled only after this.
		if(fTreeSelectionChangedListener != null){
			fTreeViewer.removeSelectionChangedListener(fTreeSelectionChangedListener);
			fTreeSelectionChangedListener = null;
		}

		if(fDoubleClickListener != null){
			fTreeViewer.removeDoubleClickListener(fDoubleClickListener);
			fDoubleClickListener = null;
		}

		if(fTreeViewerListener != null){
			fTreeViewer.removeTreeListener(fTreeViewerListener);
			fTreeViewerListener = null;
		}
		
		if(fFrameList != null){
			fFrameList = null;
		}
		
		// The mapper entry is keyed by this view's viewer, so it must be cleared before
		// fTreeViewer is nulled.
		TreeElementMapper.getInstance().clearMapper(this.getViewer());
		
		if(fTreeViewer != null && fTreeViewer instanceof ProblemTreeViewer){
			((ProblemTreeViewer)fTreeViewer).dispose();
		}
		
		partListener = null;
		fTreeViewer = null;
		
		// Superclass disposal runs last, after this view's own resources are released.
		super.dispose();
	}

	/**
	 * Answer the object of a particular class that can be associated with this
	 * object, or null. Returns the tree viewer as the selection provider here.
	 * If something else is needed that control should be done here.
	 * 
	 * @return The adapted object.
	 */
	public Object getAdapter(Class adapter) {
		// The tree viewer serves as the selection provider; other adapters go to the superclass.
		if (adapter.equals(ISelectionProvider.class))
			return fTreeViewer;
		
		return super.getAdapter(adapter);
	}

	/**
	 * Execute the standard set focus call-back.
	 * 
	 */
	public void setFocus() {
		fTreeViewer.getTree().setFocus();
	}

	/**
	 * Default implementation - subclass should override this method in order to create
	 * different content providers that will populate the tree provided by this view.
	 */
	protected IContentProvider createContentProvider() {		
		return StructuresViewContentProvider.getStructuresViewContentProvider();
	}

	/**
	 * The default sash weights on start-up.
	 */
	private static final int[] DEFAULT_SASH_WEIGHTS = new int[] { 6, 2 };

	/**
	 * The last set sash weights.
	 */
	private int[] fLastSashWeights;

	/**
	 * Returns the last sash weights. If no sash weights have been
	 * set yet then default weights are returned.
	 * 
	 * @return The array of sash weights.
	 */
	protected int[] getLastSashWeights() {
		// Until weights are set, the shared DEFAULT_SASH_WEIGHTS array itself is returned, not a
		// copy.
		if (fLastSashWeights == null)
			fLastSashWeights= DEFAULT_SASH_WEIGHTS;
	
		return fLastSashWeights;
	}

	/**
	 * Sets the last sash weights, that is the sash weights
	 * used the last time this view's content was shown.
	 * 
	 * @param The array of last sash weights
	 */
	protected void setLastSashWeights(int[] lastSash) {
		fLastSashWeights= lastSash;
	}	

	/**
	 * Initializes and creates child views corresponding to the
	 * structures view context menu. 
	 * 
	 */
	protected void createActions() {

		MenuManager manager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied before every showing, so menuAboutToShow must rebuild the groups
		// each time.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(this);
		fContextMenu = manager.createContextMenu(fTreeViewer.getTree());
		fTreeViewer.getTree().setMenu(fContextMenu);
		getSite().setSelectionProvider(fTreeViewer);

	    /*
		 * Create all the interface actions and delegates.
		 */
		this.fStructureViewActionGroup = new StructureViewActionGroup(this);			
	}

	/**
	 * Returns the paste into the file string for this object. This is where
	 * paste actions paste the contents contained in the clip-board after the
	 * copy paste is initiated using a selection from the editor.
	 * 
	 * @return String The paste into editor string.
	 */
	public String getStringPasteIntoEditor() {
		return fStrPasteIntoEditor;
	}

	/**
	 * Sets the paste into string. The is the string that gets
	 * pasted into the editor when the previous is issued.
	 * 
	 * @param strPasteIntoEditor
	 * 		Set the paste into the editor string.
	 */
	public void setStringPasteIntoEditor(final String strPasteIntoEditor) {

		// An empty string is ignored and the previous value kept; the argument must not be null.
		if(!strPasteIntoEditor.equals(""))
			fStrPasteIntoEditor = strPasteIntoEditor;
	}

	/**
	 * Fill the menu whenever it pops up. At this point
	 * context specific actions are set.
	 * 
	 * @param manager
	 */
	public void menuAboutToShow(IMenuManager manager) {

		/*
		 * Context is added here. The context may change
		 * from one selection to the other so it needs to be
		 * set/reset each time.
		 */
		if(this.fStructureViewActionGroup != null){
			this.fStructureViewActionGroup.createStandardGroups(manager);
			// The context is set only while the menu is filled and cleared afterwards, so the
			// action group does not keep the last selection.
			this.fStructureViewActionGroup.setContext(new ActionContext(getSelectionProvider()
					.getSelection()));
			this.fStructureViewActionGroup.fillContextMenu(manager);
			this.fStructureViewActionGroup.setContext(null);
		}
	}

	/**
	 * The selection change listener for this view.
	 */
	private ISelectionChangedListener fTreeSelectionChangedListener;

	/**
	 * Returns the selection change listener associated with this view.
	 * 
	 * @return
	 * 		the selection change listener
	 */
	protected ISelectionChangedListener getTreeSelectionChangedListener(){
		
		if(fTreeSelectionChangedListener == null){
			fTreeSelectionChangedListener = new ISelectionChangedListener(){

				public void selectionChanged(SelectionChangedEvent event){

					IStructuredSelection selection = (IStructuredSelection)event.getSelection();
					
					/*
					 * The status bar settings..
					 */
					updateStatusLine(selection);
					
					final IEditorPart editorPart = ViewsUtil.getEditorPart(selection);
					
					final Object []  arrElements = selection.toArray();					
					if(arrElements != null && arrElements.length > 0 && arrElements[0] instanceof TreeElement){
						
				        final TreeElement selElement = (TreeElement)arrElements[0];				        
					    if(ViewsUtil.canHighlightElement(selElement.getAttribute("TYPE")) && editorPart != null){
					    	
					    	// dragDetected is cleared for each new selection. The deferred
					    	// runnable below brings the editor to top and highlights only if no
					    	// drag has been flagged by the time it runs, so starting a drag does
					    	// not switch focus to the editor.
					    	dragDetected = false;
					    	if(isLinkingEnabled()){					    		
					    		// Highlighting is posted with asyncExec rather than done inline,
					    		// so the selection event finishes and any drag detection can run
					    		// first.
					    		getShell().getDisplay().asyncExec(new Runnable(){
						    			public void run(){
						    				if(!dragDetected){
							    				CBDTUiPlugin.getActivePage().bringToTop(editorPart);
							    				ViewsUtil.highlightCOBOLKeyWord(editorPart, selElement);
						    				}
						    			}
						    		});
					    	}
					    }				    
					}
				}
			};
		}
		return fTreeSelectionChangedListener;
	}

	/**
	 * Deletes the given file from the given project.
	 * 
	 * @param strProject
	 * 		The project name
	 * @param strFileName
	 * 		The file name in context.
	 * @param strFileType
	 * 		The file type.
	 */
	public void deleteFile(final String strProject, final String strFileName, final String strFileType) {
		
		if(fTreeModel != null){
			
			try{
				
				TreeElement element = null;
				
				TreeElement prj = (TreeElement)fTreeModel.getRoot().getChildFromName(strProject);
				// The file is looked up by location under the folder for its type. An unknown type
				// leaves element null and nothing is deleted. A project missing from the model
				// throws and is only logged.
				if(strFileType.equals("SOURCE_FILE")){						
					
					element = (TreeElement)prj.getChildFromName("SOURCE_FOLDER").getChildFromLocation(strFileName);

				}else if(strFileType.equals(IViewConstants.OTHER_FILES_NAME)){					

					element = (TreeElement)prj.getChildFromName(IViewConstants.OTHER_FILES_FOLDER_NAME).getChildFromLocation(strFileName);					

				}else if(strFileType.equals(IViewConstants.LINKING_FILES_NAME)){
					
					element = (TreeElement)prj.getChildFromName(IViewConstants.LINKING_FILES_FOLDER_NAME).getChildFromLocation(strFileName);

				}else if (strFileType.equals(IViewConstants.PROJECT_NAME)){			
					
					element = prj;
					
				}

				if(element != null){									

					TreeElement parent = (TreeElement)element.getParent();
					// Children are deleted first, then the element is detached from its parent;
					// for a project that parent is the model root.
					element.deleteChildren();
					parent.deleteChild(element);

					if(fTreeViewer != null)
						fTreeViewer.refresh();
				}					

			}catch(NullPointerException npe){
				CBDTUiPlugin.logError(npe);
			}catch(Exception exc){
				CBDTUiPlugin.logError(exc);
			}		
		}
	}

	/**
	 * This <code>Runnable</code> is used to refresh all the views.
	 * 
	 * @return A <code>Runnable</code>.
	 */
	public Runnable getRunnable(){

		try{
			// The runnable is created once and reused for every call on this view.
			if(fRunnable == null){
				fRunnable = new Runnable(){
					public void run(){

						IWorkbenchWindow [] window = ((StructuresView)StructuresView.this).getViewSite().getWorkbenchWindow().getWorkbench().getWorkbenchWindows();
						for(int i=0; i<window.length; i++){
							IViewPart [] viewList = ViewsUtil.getViews(window[i].getActivePage());
							for(int j=0;j<viewList.length; j++){
								if(viewList[j] instanceof StructuresView){
									StructuresView view = (StructuresView)viewList[j];
									view.refresh();
								}
							}
						}
					}
				};
			}	
			return fRunnable;
		}catch(Exception exc){
			CBDTUiPlugin.logError(exc);
		}

		return null;
	}

	/**
	 * Returns the tool tip text for the given element.
	 */
	public String getToolTipText(Object element) {

		String result= ""; //$NON-NLS-1$
		// Non-resources get an empty tool tip.
		if (!(element instanceof IResource))
			return result;

		IPath path= ((IResource) element).getFullPath();

		// The workspace root path gets the fixed label "Dependency"; other resources show their
		// workspace-relative OS path.
		if (path.isRoot()) {
			result= "Dependency";
		} else {
			result= path.makeRelative().toOSString();
		}
		return result;
	}

	/**
	 * Updates the title text and title tool tip.
	 * Called whenever the input of the viewer changes.
	 */
	public void updateTitle() {

		IAdaptable input = getSite().getPage().getInput();
		try {
			String strViewName = getConfigurationElement().getAttribute("name"); //$NON-NLS-1$
			if (input instanceof IWorkspace || input instanceof IWorkspaceRoot) {
				setTitle(strViewName);
				setTitleToolTip(strViewName);
			} else if (input instanceof IContainer) {

				String strProjectName = "";
				if (input instanceof IProject) {
					// The project name is added to the title only when the model holds that
					// project.
					if (fTreeModel.getRoot().getChildFromName(((IProject) input).getName()) != null) {
						strProjectName = ((Project) input).getName();
					}
				}

				String strViewPartLabel = strViewName;
				if (!strProjectName.equals("")) {
					strViewPartLabel += (" : " + strProjectName);
				}

				setTitle(strViewPartLabel);
				if (!strProjectName.equals(""))
					setTitleToolTip(strProjectName);
				else
					setTitleToolTip(strViewPartLabel);
			}
		} catch (Exception exc) {
			CBDTUiPlugin.logError(exc);
		}
	}

	/**
	 * Find the appropriate view structure to associate with the object on first open. 
	 * 
	 * @return Structure element associated with the input element to the page.
	 */
	private Object findInputElement() {

		IAdaptable input = getSite().getPage().getInput();
		// Without a project or folder input the whole model is the input, including a project
		// input not yet in the model.
		if (input == null || input instanceof IWorkspace || input instanceof IWorkspaceRoot) {
			return fTreeModel;
		}

		if (input instanceof IContainer) {

			if (input instanceof IProject) {
				IProject project = (IProject)input;				
				TreeElement prj = (TreeElement)fTreeModel.getRoot().getChildFromName(project.getName());
				if(prj != null){
					return prj;
				}
			} else if (input instanceof IFolder) {
				// A folder input is shown as its enclosing project.
				IProject project = ((IFolder)input).getProject();
				TreeElement prj = (TreeElement)fTreeModel.getRoot().getChildFromName(project.getName());
				if(prj != null){
					return prj;
				}
			} 
		}
		
		return fTreeModel;
	}

	/**
	 * Sets the expansion property. If true then set a boolean flag to indicate that it is
	 * expanded. False otherwise. 
	 * 
	 * @param prj The project that this call-back is dealing with. 
	 * @param bEnabled <code>TRUE</code> If it is supposed to be expanded. <code>FALSE</code> Otherwise.
	 */
	private void setExpansionProperty(TreeElement prj, boolean bEnabled){
		if(bEnabled)
			prj.setAttribute("SV_EXPANDED", "true");
		else
			prj.setAttribute("SV_EXPANDED", "false");
	}


	/**
	 * The standard double-click listener for this view.
	 */
	private ViewsDoubleClickListener fDoubleClickListener = null;

	/**
	 * Expand or collapse the tree selections.
	 */
	private ITreeViewerListener fTreeViewerListener = null;

	public IPartListener partListener = new IPartListener(){
		public void partActivated(IWorkbenchPart part) {

			// The editor is synced into the tree only while structure linking is on and the viewer
			// still exists.
			if(part instanceof IEditorPart && COBOLEditorPreferenceGeneralBlock.isStructureLink() && fTreeViewer != null){
				ViewsUtil.editorActivated((IEditorPart)part, fTreeViewer, ViewsTreeModel.getInstance().getRoot());
			}
		}

		// When an existing editor is brought to top..
		public void partBroughtToTop(IWorkbenchPart part) {
			// Bringing an existing editor to top syncs the tree the same way as activation.
			if(part instanceof IEditorPart && COBOLEditorPreferenceGeneralBlock.isStructureLink() && fTreeViewer != null){
				ViewsUtil.editorActivated((IEditorPart)part, fTreeViewer, ViewsTreeModel.getInstance().getRoot());
			}
		}

		public void partClosed(IWorkbenchPart part) {
		}
		public void partDeactivated(IWorkbenchPart part) {
		}
		public void partOpened(IWorkbenchPart part) {
		}
	};

	/**
	 * Returns the current Shell.
	 */
	public Shell getShell() {
		return getViewSite().getShell();
	}

	/**
	 * Updates repository content navigation elements (repository folders and classes).
	 * 
	 * @param element The element that contains the information necessary for updating a child
	 * 				 contents.
	 * 
	 */
	private void updateRepositoryElements(TreeElement element){

		String strElementType = element.getAttribute("TYPE");
		if(strElementType.equalsIgnoreCase(IViewConstants.REPOSITORY_FOLDER_NAME)){

			String strInputResPath = element.getLocation();
			if(strInputResPath != null){

				String strProjRepositoryName = Messages.getString("PROJECT_REPOSITORY");
				String strSep = " " + Messages.getString("HYPHEN") + " ";
				String strSectionName = "";

				// The prefix must be found past index 0; a location that begins with it, or lacks
				// it, is used whole with an empty section name. For example, with a repository
				// name "R", a hyphen "-" and a location "prj R - sec", indexOf finds "R - " at 4,
				// so the path becomes the text from 8, "sec", and the section name is "R".
				int iStartIdx = -1;
				if (strProjRepositoryName != null && strProjRepositoryName.length() > 0 &&
						(iStartIdx = strInputResPath.indexOf(strProjRepositoryName + strSep)) > 0){
					strInputResPath = strInputResPath.substring(iStartIdx + (strProjRepositoryName + strSep).length()).trim();	
					strSectionName = strProjRepositoryName;
				}				

				// Children are replaced only when a non-empty path remains; otherwise the folder
				// keeps its current children.
				if(strInputResPath != null && strInputResPath.length() > 0){
					element.deleteChildren();
					RepositoryData.updateRepositoryTree(element, strInputResPath.trim(), strSectionName.trim(), new NullProgressMonitor());
				}
			}
		}else if(strElementType.equalsIgnoreCase(IViewConstants.REPOSITORY_CLASS_NAME)){

			ICOBOLContributor contributor = CorePlugin.getDefault().getDefaultCOBOLContributor();
			ICOBOLClassBrowser classBrowser = null;
			if(contributor != null){
				classBrowser = (ICOBOLClassBrowser)contributor.getClassBrowser(element.getName(), element.getProject().getName());
			}

			// Children are cleared even when no class browser is available, so the class node is
			// left empty in that case.
			element.deleteChildren();
			if(classBrowser != null){

				if(classBrowser.getSuperClasses() != null && 
						classBrowser.getSuperClasses().length > 0){
					int iNumSuperClasses = classBrowser.getSuperClasses().length;
					for(int i=0; i<iNumSuperClasses; i++){							
						// Each superclass builds its own repository tree before the class's tree
						// is constructed from the browser.
						String strSourceFileName = (String)classBrowser.getSuperClasses()[i].getSourceFileName();
						classBrowser.getSuperClasses()[i].constructRepositoryTree(strSourceFileName, element.getProject().getName());
					}
				}
				RepositoryData.constructTree(element, classBrowser);
				// The browser is released only after constructTree has read it; it must not be
				// used after this call.
				classBrowser.release();
			}
		}	
	}

	// ******************************************************************************
	//
	// Methods and data members related to the ResourceNavigator.
	//
	// ******************************************************************************

	/**
	 * Set the working set object for this view. This is
	 * associated with the filter object that is used on
	 * the viewer that this view holds.
	 * 
	 * @param iwSet The IWorkingSet object.
	 */
	public void setWorkingSet(IWorkingSet iwSet) {		

		// Expanded elements and selection are captured before the filter changes. The refresh may
		// collapse or drop items, so they are restored and the first selected element is revealed
		// afterwards.
		Object[] expanded = fTreeViewer.getExpandedElements();
		ISelection selection= fTreeViewer.getSelection();
		this.workingSetFilter.setWorkingSet(iwSet);
		if (iwSet != null){
			// A null working set is stored as an empty name.
			this.settings.put(STORE_WORKING_SET, iwSet.getName());
		}
		else {
			this.settings.put(STORE_WORKING_SET, ""); //$NON-NLS-1$
		}

		updateTitle();
		fTreeViewer.refresh();

		fTreeViewer.setExpandedElements(expanded);
		if (!selection.isEmpty() && (selection instanceof IStructuredSelection)) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			fTreeViewer.reveal(structuredSelection.getFirstElement());
		}
	}

	/**
	 * Returns the filter associated with this view.
	 * 
	 * @return
	 * 		The filter
	 */
	public ResourcePatternFilter getPatternFilter(){
		return this.patternFilter;
	}

	/**
	 * Returns the working set associated with this view. 
	 * 
	 * @return the Working Set object associated with the
	 * 			 view. 
	 */
	public IWorkingSet getWorkingSet() {
		return this.workingSetFilter.getWorkingSet();
	}

	/**
	 * Returns the Sorter associated with this view.
	 * 
	 * @return The resource sorter. 
	 */
	public ResourceSorter getSorter() {
		return (ResourceSorter) fTreeViewer.getSorter();
	}

	/**
	 * Set the resource sorter for this view. The resource sorter
	 * is the one used by the navigator viewer that this object holds.
	 * 
	 * @param sorter
	 * 		The resource sorter set.
	 */
	public void setSorter(ResourceSorter sorter) {

		TreeViewer viewer= fTreeViewer;
		Tree tree= viewer.getTree();
		// Redraw is suspended only around re-sorting, so the tree repaints once.
		tree.setRedraw(false); // turn off redraw on underlying widget in most efficient manner available
		viewer.setSorter(sorter);
		tree.setRedraw(true);
		// The sort criteria are saved under STORE_SORT_TYPE.
		settings.put(STORE_SORT_TYPE, sorter.getCriteria());
		updateActionBars((IStructuredSelection)viewer.getSelection());
	}

	/**
	 * Sets the action bars on the TreeViewer portion of
	 * this view.
	 * 
	 * @param structuredSelection
	 * 			The selection. 
	 */
	protected void updateActionBars(IStructuredSelection structuredSelection) {
		if (getActionGroup() == null) {
			return;
		}
		getActionGroup().setContext(new ActionContext(structuredSelection));
		getActionGroup().updateActionBars();
	}

	/**
	 * Gets the action group for this view.
	 * 
	 * @return The action group.
	 */
	protected ResourceNavigatorActionGroup getActionGroup() {
		return this.actionGroup;
	}

	/**
	 * Sets the preferences for filters.
	 *	
	 * @param filters
	 * 			The filter settings. 
	 */
	public void setFiltersPreference(String[] filters){			    
		// Filters are joined with commas and no trailing separator. For example, {"*.a", "*.b"}
		// becomes "*.a,*.b", and an empty array stores "".
		StringBuffer filterTags= new StringBuffer();
		for (int i = 0; i < filters.length; i++) {
			if (i != 0) {
				filterTags.append(COMMA_SEPARATOR);
			}
			filterTags.append(filters[i]);
		}		
		AbstractUIPlugin plugin = getPlugin();
		plugin.getPreferenceStore().setValue(FILTERS_TAG, filterTags.toString());
	}

	/**
	 * Returns the plug-in whose workbench and preference store the view uses.
	 * 
	 * @return The COBOL IDE plug-in.
	 */
	public AbstractUIPlugin getPlugin() {
		return CBDTUiPlugin.getDefault();
	}

	/**
	 * Returns the FrameList for this page viewer. If one does not exist
	 * then it is created.
	 * 
	 * @return
	 * 			The associated FrameList object. 
	 */
	public FrameList getFrameList() {
		if (this.fFrameList == null) {
			StructureFrameSource frameSource = new StructureFrameSource(this);
			this.fFrameList = new FrameList(frameSource);
			frameSource.connectTo(fFrameList);
		}
		return fFrameList;
	}

	public void selectReveal(ISelection selection) {
		
		StructuredSelection convertedSelection = convertSelection(selection);
		// Only resources, given directly or adapted, are kept; when none remain, the current
		// selection is left unchanged.
		if(!convertedSelection.isEmpty()){
			// Redraw is off while the selection is set and revealed, so the tree repaints once.
			getViewer().getControl().setRedraw(false);
			getViewer().setSelection(convertedSelection, true);
			getViewer().getControl().setRedraw(true);	
		}		
	}

	private StructuredSelection convertSelection(ISelection selection) {
		
		ArrayList<IResource> result= new ArrayList<IResource>();
		if (selection instanceof IStructuredSelection) {
			Iterator elements= ((IStructuredSelection) selection).iterator();
			while (elements.hasNext()) {
				Object o= elements.next();
				IResource resource= null;
				if (o instanceof IResource) {
					resource= (IResource)o;
				} else if (o instanceof IAdaptable) {
					IAdaptable a= (IAdaptable)o;
					resource= (IResource) a.getAdapter(IResource.class);
				}
				if (resource != null) {
					result.add(resource);
				}
			}
		}
		
		return new StructuredSelection(result);
	}

	/**
	 * Set the DnD and Drop for this view..
	 */
	private void initDragAndDrop() {
		
		int ops = DND.DROP_MOVE | DND.DROP_COPY;
		Transfer[] transfers = new Transfer[]{FileTransfer.getInstance()};
		
		Object input= null;
		TreeViewer treeViewer = getViewer();	
		
		TreeElementDragSourceAdapter treeSourceAdapter = 
			new TreeElementDragSourceAdapter(treeViewer);
		// Drags offer move and copy as file transfers only.
		treeViewer.addDragSupport(ops, transfers, treeSourceAdapter);			
		
		// The drop target also accepts the default operation, letting the platform choose between
		// move and copy.
		DropTarget dropTarget = new DropTarget(treeViewer.getControl(), ops | DND.DROP_DEFAULT);
		dropTarget.setTransfer(transfers);		
		dropTarget.addDropListener(new TreeElementDropTargetListener(treeSourceAdapter, getViewer()));
	}

	/* (non-Javadoc)
	 * Method declared on PageBookView
	 */
	protected IWorkbenchPart getBootstrapPart() {
		// Together with isImportant returning false and doCreatePage returning null, this means no
		// part ever gets its own page. The view always shows the default page.
		return null;
	}

	/* (non-Javadoc)
	 * Method declared on PageBookView
	 */
	protected boolean isImportant(IWorkbenchPart part) {
		return false;
	}

	/* (non-Javadoc)
	 * Method declared on PageBookView
	 */
	protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord) {
	}

	/* (non-Javadoc)
	 * Method declared on PageBookView
	 */
	protected PageRec doCreatePage(IWorkbenchPart part) {
		return null;
	}


	/**
	 * 
	 * The default page for this view.
	 *
	 */
	private class ViewerPage extends Page {

		/**
		 * The control associated with this view.
		 */
		private Control fControl = null;

		public ViewerPage() {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.part.IPage#createControl(org.eclipse.swt.widgets.Composite)
		 */
		public void createControl(Composite parent) {
			// createViewer also assigns fTreeViewer; the control kept here is the viewer's tree.
			TreeViewer viewer = (TreeViewer)createViewer(parent);	
			setViewer(viewer);
			fControl = viewer.getControl();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.part.IPage#getControl()
		 */
		public Control getControl() {
			return fControl;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.part.Page#setFocus()
		 */
		public void setFocus() {
			try{
				Viewer viewer= getViewer();
				if (viewer != null) {
					Control control= viewer.getControl();
					// Focus is set only if the control does not already hold it.
					if (!control.isFocusControl()) {
						control.setFocus();
					}
				}
			}catch(org.eclipse.swt.SWTException ste){
				CBDTUiPlugin.logError(ste);
			}catch(Exception exc){
				CBDTUiPlugin.logError(exc);
			}
		}
	}
}
