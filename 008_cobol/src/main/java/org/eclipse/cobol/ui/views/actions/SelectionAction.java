package org.eclipse.cobol.ui.views.actions;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.build.BuildUtil;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.internal.ViewSite;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 *
 * Base class for actions working on selection of an IWorkbenchSite
 */
public abstract class SelectionAction extends Action implements ISelectionChangedListener,
                 																				IActionValidate {

    /**
     * Source of the selection provider, shell and page for every subclass. It is never null after
     * construction.
     */
    protected IWorkbenchSite fSite = null;    
    
    /**
     * The constructor.
     * @param site
     * @param label
     */
    protected SelectionAction(final IWorkbenchSite site, final String label){
    	super(label);

    	// Fails fast on a null site, so the accessors below dereference fSite without checks.
    	Assert.isNotNull(site);
    	fSite = site;
    }

	/**
	 * Updates the action's enabled state when a different element has been selected.
	 */
	protected abstract void selectionChanged(ISelection selection);

	/**
	 * Runs the action for the given element. This method is called by <code>run()</code>.
	 */
	protected abstract void run(TreeElement[] elements);

	/**
	 * Runs the action for the given selection. This method is called by <code>run()</code> when there is
	 * no current <code>TreeElement</code> or<code>ITextSelection<code>.This means that
	 * this method runs for any selection that is not a <code>TreeElement</code>or<code>ITextSelection<code>.
	 */
	protected abstract void run(ISelection selection);

	/**
	 * Runs the action for the given text selection. This method is called by <code>run()</code> when there is
	 * no current <code>TreeElement</code>.
	 * 
	 * @param selection the text selection
	 */
	protected abstract void run(ITextSelection selection);
	
  /**
   * get the selection provider from the site
   * 
 	 * @return the selection provider
	 */
  public ISelectionProvider getSelectionProvider(){
    return fSite.getSelectionProvider();
  }	

	/**
	 * Returns the current shell.
	 * 
	 * @return the current shell
	 */
	public Shell getShell() {
		return fSite.getShell();
	}

  /**
   * get the current selection
   * 
 	 * @return the selection
	 */
  public ISelection getSelection(){
    ISelectionProvider provider = getSelectionProvider();
    ISelection selection = provider.getSelection();
    
    return selection;
  }	

  /**
   * Get first selected element.
   * 
   * @return The lement object that is stored in the selection.
   */
  public TreeElement getSelectedElement(){
      ISelectionProvider provider = getSelectionProvider();
      ISelection selection = provider.getSelection();
      
      if (selection instanceof IStructuredSelection) {
          // Null unless exactly one item is selected. Both an empty and a multiple selection give
          // null.
          if(((IStructuredSelection) selection).size()>1 || ((IStructuredSelection) selection).isEmpty()) 
          	return null;        	
          Object obj = ((IStructuredSelection) selection).getFirstElement();
          if (obj instanceof TreeElement) {
              return (TreeElement) obj;
          }
      }
      // Covers providers whose selection object is itself a TreeElement.
      if (selection instanceof TreeElement) {
      	return (TreeElement) selection;
      }
      
      return null;
      
  } 
  
  /**
   * Keeps only the TreeElement members of a structured selection, in iteration order, and drops
   * the rest. Never returns null; the result is empty when nothing matches or the selection is not
   * structured. Unlike getSelectedElement and run(), a selection that is itself a TreeElement
   * yields an empty array here.
   */
  public TreeElement[] getSelectedElements(){
      ISelectionProvider provider = getSelectionProvider();
      ISelection selection = provider.getSelection();
      ArrayList selElements = new ArrayList(10);
      
      if (selection instanceof IStructuredSelection) {
          Iterator i = ((IStructuredSelection) selection).iterator();
          while (i != null && i.hasNext()) {
              Object obj = i.next();
              
              if (obj instanceof TreeElement) 
              	selElements.add((TreeElement) obj);
          }
      }     
      return (TreeElement[]) selElements.toArray(new TreeElement[selElements.size()]);
  }
  
	/* (non-Javadoc)
	 * Method declared in Action.
	 */
	public void run() {
		// The order of the checks decides the overload. A structured selection always goes to
		// run(TreeElement[]), even if it also implements ITextSelection. run(ISelection) gets only
		// what matches none of the three.
		ISelection selection= getSelection();
		if (selection instanceof IStructuredSelection) {
			Iterator i = ((IStructuredSelection) selection).iterator();
			ArrayList selElements = new ArrayList(10);
	    while (i.hasNext()) {
	      Object obj = i.next();
	        
	      if (obj instanceof TreeElement) 
	      	selElements.add((TreeElement) obj);
	    }     
	    // A structured selection with no TreeElement members still arrives here, as an empty
	    // array, and not at run(ISelection).
	    run((TreeElement[]) selElements.toArray(new TreeElement[selElements.size()]));
	    return;
		}
		if (selection instanceof TreeElement) {
			run(new TreeElement[] { (TreeElement) selection });
			return;
		}
		if (selection instanceof ITextSelection) {
  		run((ITextSelection) selection);
  		return;
  	}

		run(selection);
	}
	
	/* (non-Javadoc)
	 * Method declared in ISelectionChangedListener.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		// Forwards to the abstract overload so each subclass updates its own state from the new
		// selection.
		selectionChanged(event.getSelection());
	}

	/**
	 * Gets the name for an <code>IAdaptable</code> resource.
	 * 
	 * @param obj the <code>IAdaptable</code> object
	 * 
	 * @return the name
	 */
	protected String getName(IAdaptable obj) {
		// Falls back to an empty string when the object has no workbench adapter.
		IWorkbenchAdapter adapter= (IWorkbenchAdapter)obj.getAdapter(IWorkbenchAdapter.class);
		if (adapter != null)
			return adapter.getLabel(obj);
		return ""; 
	}
	
	/**
	* Gets the <code>IWorkbenchPart</code> for the
	* current selection
	*
	* @return the <code>IWorkbenchPart</code> or <code>null</code>
	* if there isn't one
	*/
	public IWorkbenchPart getViewPart() {
		// Only a view site yields a part. Editor sites and other site types return null.
		if (fSite instanceof ViewSite)
			return((ViewSite)fSite).getPart();
		return null;
	}
  
	/**
	 * Determines if the specified resource is a source folder.
	 * Returns true iff the resource is of type "SOURCE_FOLDER".
	 */
	public static boolean isSourceFolder(TreeElement elem){
	  
	  // test to see if the element has defined an attribute called TYPE
	  // and it has been set to SOURCE_FOLDER
	  if((elem != null) && (elem.getAttribute("TYPE").equals("SOURCE_FOLDER"))){
	    // Every isXxx test below works the same way. A null element is false; otherwise equals is
	    // called on the TYPE attribute, so that attribute has to be set.
	    return true;
	  }else{
	    return false;
	  }
	}
		
	/**
	 * Determines if the specified resource is the project.
	 */
	public static boolean isProject(TreeElement elem){
	  
	  // test to see if the element has defined an attribute called TYPE
	  // and if it has been set with the PROJECT message defined in IViewconstants.PROJECT_NAME
	  if((elem != null) && (elem.getAttribute("TYPE").equals(IViewConstants.PROJECT_NAME))){
	    return true;
	  }else{
	    return false;
	  }
	}

    /**
     * Determines whether the specified TreeElement is a linking file folder.
     */
    public static boolean isLinkingFolder(TreeElement element)
    {
        if ((element != null) && (element.getAttribute("TYPE")
                                                                     .equals(IViewConstants.LINKING_FILES_FOLDER_NAME)))
        {
            return true;
        }
        else
        {
            return false;
        }
    }	
    /**
     * Determines if the specified resource is a other files folder.
     */
    public static boolean isOtherFolder(TreeElement element){
        if ((element != null) && (element.getAttribute("TYPE")
                                                                     .equals(IViewConstants.OTHER_FILES_FOLDER_NAME)))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    /**
     * Determines whether the specified TreeElement is a sub folder of the other files folder.
     */
    public static boolean isOtherSubFolder(TreeElement elem){
		
		// test to see if the element has defined an attribute called TYPE
		// and if it has been set with the value defined in IViewConstants.OTHER_FILES_SUBFOLDER_NAME
		
    	if((elem != null) && ((elem.getAttribute("TYPE")).equals(IViewConstants.OTHER_FILES_SUBFOLDER_NAME))){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    /**
     * Determines if the specified resource is a REP files folder.
     */
    public static boolean isREPFolder(TreeElement element){
        if ((element != null) && (element.getAttribute("TYPE")
                                                                     .equals(IViewConstants.REPOSITORY_FOLDER_NAME)))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
	/**
	 * Determines whether the specified TreeElement is a source file.
	 */
	public static boolean isSourceFile(TreeElement element){
	  if((element != null) && (element.getAttribute("TYPE").equals("SOURCE_FILE"))){
	    return true;
	  }else{
	    return false;
	  }
	}
	/**
	 * Determines whether the specified TreeElement is a linking file.
	 */
	public static boolean isLinkingFile(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals(IViewConstants.LINKING_FILES_NAME))){
			return true;
		}else{
			return false;
		}
	}	
	/**
	 * Determines whether the specified TreeElement is other file.
	 */
	public static boolean isOtherFile(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals(IViewConstants.OTHER_FILES_NAME))){
			return true;
		}else{
			return false;
		}
	}	
		
	/**
	 * Determines whether the specified TreeElement is object property.
	 */
	public static boolean isObjectProperty(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals(IViewConstants.OBJECT_PROPERTY_NAME))){
			return true;
		}else{
			return false;
		}
	}	

	/**
	 * Determines whether the specified TreeElement is object method.
	 */
	public static boolean isObjectMethod(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals(IViewConstants.OBJECT_METHOD_NAME))){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Determines whether the specified TreeElement is class properties.
	 */
	public static boolean isFactoryProperty(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals(IViewConstants.FACTORY_PROPERTY_NAME))){
			return true;
		}else{
			return false;
		}
	}	
	
	/**
	 * Determines whether the specified TreeElement is class method.
	 */
	public static boolean isFactoryMethod(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals(IViewConstants.FACTORY_METHOD_NAME))){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Determines whether the specified TreeElement is repository class.
	 */
	public static boolean isRepositoryClass(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals(IViewConstants.REPOSITORY_CLASS_NAME))){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Determines whether the specified TreeElement is depedent file name.
	 */
	public static boolean isDependentFile(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals(IViewConstants.DEPENDENT_FILES_NAME))){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Determines whether the specified TreeElement is target file name.
	 */
	public static boolean isTargetFile(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals("TARGET_FILES"))){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Determines whether the specified TreeElement is target object file name.
	 */
	public static boolean isTargetObjectFile(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals("TARGET_OBJECT_FILES"))){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Determines whether the specified TreeElement is target folder.
	 */
	public static boolean isTargetObjectFolder(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals("TARGET_OBJECT_FOLDER"))){
			return true;
		}else{
			return false;
		}
	}	
	/**
	 * Determines whether the specified TreeElement is target repo folder.
	 */
	public static boolean isTargetRepositoryFolder(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals("TARGET_REPOSITORY_FOLDER"))){
			return true;
		}else{
			return false;
		}
	}	
		
	/**
	 * Determines whether the specified TreeElement is depedent folder.
	 */
	public static boolean isDependentFolder(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals(IViewConstants.DEPENDENT_FILES_FOLDER_NAME))){
			return true;
		}else{
			return false;
		}
	}	
			
	/**
	 * Determines whether the specified TreeElement is a program name.
	 */
	public static boolean isProgramIdName(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals(IViewConstants.PROGRAM_ID_NAME))){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Determines whether the specified TreeElement is a class name.
	 */
	public static boolean isClassIdName(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals(IViewConstants.CLASS_ID_NAME))){
			return true;
		}else{
			return false;
		}
	}				
	
	/**
	 * Determines whether the specified TreeElement is a factory program name.
	 */
	public static boolean isFactoryIdName(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals(IViewConstants.FACTORY_ID_NAME))){
			return true;
		}else{
			return false;
		}
	}	
	
	/**
	 * Determines whether the specified TreeElement is a factory method name.
	 */
	public static boolean isFactoryMethodName(TreeElement element){
		// Same test as isFactoryMethod; both compare against FACTORY_METHOD_NAME.
		if((element != null) && (element.getAttribute("TYPE").equals(IViewConstants.FACTORY_METHOD_NAME))){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Determines whether the specified TreeElement is a factory property name.
	 */
	public static boolean isFactoryPropName(TreeElement element){
		// Same test as isFactoryProperty; both compare against FACTORY_PROPERTY_NAME.
		if((element != null) && (element.getAttribute("TYPE").equals(IViewConstants.FACTORY_PROPERTY_NAME))){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Determines whether the specified TreeElement is an object program name.
	 */
	public static boolean isObjectIdName(TreeElement element){
		if((element != null) && (element.getAttribute("TYPE").equals(IViewConstants.OBJECT_ID_NAME))){
			return true;
		}else{
			return false;
		}
	}		
	
	/**
	 * Reads the name option of the element's project, if the project is open.
	 * @param element
	 * @return the name option, or false if it cannot be determined
	 */
	public static boolean isNameOptionSetInProjectOptions(TreeElement element) {
		
	    // Stays false for a null element, a missing project or a closed project. Only an open
	    // project's persisted option is read.
	    boolean getNameOption = false;
	    
	    if (element != null){
	        IProject iproject = element.getIProject();
			
			if(iproject != null && iproject.isOpen()){
				getNameOption = BuildUtil.getNameOptionFromResourcePersistance(iproject);
            }
		}
		
		return getNameOption;
	 }
	
	/**
	 * Resolves a source file element to its file within the element's project.
	 * @param element
	 * @return the file, or null if it cannot be found
	 */
	public static IFile getFile(TreeElement element) {
		
		IFile file = null;
		
		// The element must not be null. Only SOURCE_FILE elements resolve; every other type
		// returns null.
		if(element.getAttribute("TYPE").equals("SOURCE_FILE")){
			IPath iPath = new Path(element.getLocation());
			// The location must be a workspace path whose first segment is the project name.
			// Example: "/Proj/src/a.cbl" in project "Proj" becomes "src/a.cbl" and is looked up in
			// the project. A device-qualified path, a single-segment path or a different first
			// segment gives null.
			if((iPath != null) && (iPath.getDevice() == null) && (iPath.segmentCount() > 1) && (iPath.segment(0).equals(element.getIProject().getName()))){

				IPath newIPath = iPath.removeFirstSegments(1);						
                
				try{
                                	IResource res = (element.getIProject()).findMember(newIPath);
                                        // A folder or other non-file member at that path is
                                        // ignored, and the result stays null.
                                        if(res != null && res instanceof IFile){
                                            file =(IFile) res;
                                        }
                                   }catch(Exception npe)
                                   {
                                         // A lookup failure is logged and treated as file not
                                         // found.
                                         CBDTUiPlugin.logError(npe);
                                         file = null;
                                   }
			}
 
		}
		return file;
	}
}
