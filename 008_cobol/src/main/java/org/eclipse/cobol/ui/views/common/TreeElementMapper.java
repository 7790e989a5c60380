/*
 * Keeps the tree items of the COBOL views in step with workspace problem markers. One shared
 * instance maps each project, source folder and source file TreeElement to the SWT items that
 * display it, and redraws those items when marker severities change. Views register their
 * TreeViewer with addViewer and feed items in and out through addToMap and removeFromMap;
 * clearMapper drops a viewer and empties everything once none remain. Marker changes arrive either
 * as one resource delta, handled by isProblemMarkerChanged then resourceChanged, or as a whole
 * change event, where updateMarker first records severities on the TreeElements and then redraws
 * items on the display thread. Severities follow IMarker, and -1 means no problem.
 */
package org.eclipse.cobol.ui.views.common;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.COBOLPluginImages;
import org.eclipse.cobol.ui.build.BuildUtil;
import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.cobol.ui.views.actions.SelectionAction;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;

/**
 * <p>
 * This class maps TreeElement to the tree items showing it in order to
 * update the problem marker images of those items
 * </p>
 */

public class TreeElementMapper
{
    /**
     * Maps a TreeElement key to an ArrayList of the Items showing it. Only elements that pass
     * isValidElementToMap are stored, and removeFromMap drops a key as soon as its list becomes
     * empty.
     */
    private HashMap fTreeElementList = new HashMap(10);
    /**
     * Created on the first getInstance call and reused after that, so every view shares one map.
     */
    private static TreeElementMapper fTreeElementMapper = null;
    /**
     * Supplies the error and warning images used by updateItem.
     */
    private ProblemMarkerLabelProvider fProblemMarkerLabelProvider = null;
    /**
     * Registered viewers. updateItem takes the label provider of the first one when an element has
     * no problem, and clearMapper uses the list size to know when the last view has gone.
     */
    private ArrayList viewerList = new ArrayList(5) ;

    /**
     * Constructor
     */
    private TreeElementMapper()
    {
        // The problem marker label provider lives as long as the mapper and is disposed only in
        // clearMapper.
        fProblemMarkerLabelProvider = new ProblemMarkerLabelProvider();
    }

    /**
     * @return an instance of itself
     */
    public static TreeElementMapper getInstance()
    {
        // The instance is built lazily on first use and reused after that.
        if (fTreeElementMapper == null)
        {
            fTreeElementMapper = new TreeElementMapper();
        }

        return fTreeElementMapper;
    }
    
    /**
     *	  method to update the tree items mapped to the resource's tree node
     * @param resource
     */
    public void resourceChanged(IResource resource)
    {
        // Returns null for resources other than projects and files, and for files outside the
        // source folder node; nothing is redrawn in those cases.
        TreeElement treeElement = getTreeElement(resource);
        if (treeElement != null)
        {
        	Object key = (treeElement);
            Object markerList = fTreeElementList.get(key);
            if (markerList != null)
            {
                ArrayList list = (ArrayList) markerList;
                // Every item showing the element is redrawn, because one element can appear in
                // several views.
                for (int i = 0, size = list.size(); i < size; i++)
                {
                    updateItem(treeElement,(Item)list.get(i));
                }
            }
           
        }
    }

    /**
     * This is a helper method which is used to find the particular tree element
     * from the global model corresponding to the resource
     * 
     * @param resource
     * @return
     */
    private  TreeElement getTreeElement(IResource resource)
    {   
        // Stays null when no node matches, so callers must check the result.
        TreeElement treeElement = null;
    
        if (resource instanceof IProject)
        {
            // Projects are looked up by name among the model's project nodes.
            treeElement = ViewsTreeModel.getInstance().getProjectNode(resource.getName());
            
        }
        else if (resource instanceof IFile)
        {
            IProject project = ((IFile) resource).getProject();

            TreeElement projectTreeElement = ViewsTreeModel.getInstance().getProjectNode(project.getName());

            if (projectTreeElement != null)
            {
                // Files are found only under the project's SOURCE_FOLDER child; without that node
                // the result is null.
                TreeElement sourceFolderTreeElement = projectTreeElement.getChildFromType("SOURCE_FOLDER");

                if (sourceFolderTreeElement != null)
                {
                    // Children are keyed by workspace path without the leading slash. For example,
                    // "/proj/src/a.cbl" becomes "proj/src/a.cbl" before the lookup.
                    String relativePath = ((IFile) resource).getFullPath().toString();
                    String slash = String.valueOf('/');
                    if(relativePath.startsWith(slash))
                    	relativePath = relativePath.substring(1);
                    
                    treeElement = sourceFolderTreeElement.getChildFromLocation(relativePath);
                }

            }
        }
        return treeElement;
    }
    
    
    /**
     * Picks a new image for one item from the element's stored severity and sets it only when it
     * differs from the current image.
     */
    private void updateItem(TreeElement treeElement,Item item)
    {
        // Items of a closed or rebuilt tree may already be disposed and are skipped.
        if (!item.isDisposed())
        {
            // The item's data object is what the label providers are asked for an image.
            Object key = item.getData();
            Image oldImage = item.getImage();
            Image newImage = null;

            // Errors and warnings both take their image from the problem marker label provider,
            // which chooses between them from the key.
            if (treeElement.getMarker() == IMarker.SEVERITY_ERROR)
            {
                newImage = fProblemMarkerLabelProvider.getImage(key);
            }
            else if (treeElement.getMarker() == IMarker.SEVERITY_WARNING)
            {
                  newImage = fProblemMarkerLabelProvider.getImage(key);
            }
            else if (treeElement.getMarker() == -1)
            {
                // With no problem (-1), the plain image comes back from the first registered
                // viewer's own label provider. Other values, such as SEVERITY_INFO (0), leave
                // newImage null and the item unchanged.
                TreeViewer viewer = (TreeViewer) viewerList.get(0);
                if ( null != viewer )
                {
                    ILabelProvider labelProvider = (ILabelProvider) viewer.getLabelProvider();

                    newImage = labelProvider.getImage(key);
                }
            }
            // Skipping an equal image avoids needless repaints.
            if (null != newImage && !newImage.equals(oldImage))
            {
                item.setImage(newImage);
            }
        }
    }

    /**
     * Adds element mapping to the tree viewer
     * 
     * @param key
     *        element to be mapped
     * @param item
     *        tree item showing the element
     */
    public void addToMap(Object key, Item item)
    {
        // Only project, source folder and source file elements are tracked; other keys and
        // non-TreeElement keys are ignored.
        if (null != key && key instanceof TreeElement && isValidElementToMap((TreeElement) key))
        {
            Object markerList = fTreeElementList.get(key);

            if (markerList == null)
            {
                // The first item for an element starts a new list; later items are appended once
                // each, so duplicates are not stored.
                ArrayList list = getList();
                list.add(item);
                fTreeElementList.put(key, list);
            }
            else
            {
                ArrayList list = (ArrayList) markerList;
                if (!list.contains(item))
                {
                    list.add(item);
                }
            }
        }
    }

    /**
     * Removes element mapping from tree viewer
     * 
     * @param key
     *        element to be unmapped
     * @param item
     *        tree item showing the element
     */
    public void removeFromMap(Object key, Item item)
    {
        // The same filter as addToMap applies, so keys that were never added are ignored here.
        if (null != key && key instanceof TreeElement && isValidElementToMap((TreeElement) key))
        {
            Object markerList = fTreeElementList.get(key);

            if (markerList == null)
            {
                return;
            }
            else
            {
                ArrayList list = (ArrayList) markerList;
                list.remove(item);

                // Removing the key when its list empties keeps lookups for unshown elements
                // returning null.
                if (list.isEmpty())
                {
                    fTreeElementList.remove(key);
                }
            }
        }
    }

    /**
     * Checks whether specified element should be mapped
     * 
     * @param element
     *        tree element need to be checked
     */
    private boolean isValidElementToMap(TreeElement element)
    {
        // True only for project, source folder and source file elements.
        if ((!SelectionAction.isProject(element)) && (!SelectionAction.isSourceFolder(element))
            && (!SelectionAction.isSourceFile(element)))
        {
            return false;
        }
        
        return true;
    }

    /**
     * Remove mapping from tree element map.
     * 
     * @param element
     */

    void removeMapTreeElement(TreeElement element)
    {

        // Unlike removeFromMap, this drops every item mapped to the element at once.
        if (element != null && isValidElementToMap(element))
        {
            Object markerList = fTreeElementList.get(element);

            if (markerList == null)
            {
                return;
            }
            else
            {
                ((ArrayList) markerList).clear();
                fTreeElementList.remove(element);
            }

        }

    }

    /**
     * Returns array list instance to map
     * 
     * @return array list instance
     */
    public ArrayList getList()
    {
        // Returns a fresh empty list on each call, so no two keys share one list.
        ArrayList list = new ArrayList();

        return list;
    }

    /**
     * Clear all element mappings
     * 
     * @param treeViewer
     */
    public void clearMapper(final TreeViewer treeViewer)
    {
    	// The mapping data is shared by all views, so it is cleared only when the last registered
    	// viewer goes away.
    	viewerList.remove(treeViewer);
        if(viewerList.size() > 0)
        {
          return;
        }

        if (fTreeElementList != null)
        {
            fTreeElementList.clear();
            // After this the label provider has been disposed, so the mapper is not meant to draw
            // problem images again.
            fProblemMarkerLabelProvider.dispose();
            viewerList.clear();
        }
    }

    /**
     * Check if problem marker image of given resource delta has been changed or
     * not
     * 
     * @param resourceDelta
     *        instance of resource delta
     * @return boolean true- if image of problem marker has been changed else
     *         false
     */
    public boolean isProblemMarkerChanged(IResourceDelta resourceDelta)
    {
        // Only deltas flagged with MARKERS are examined; any other delta, or null, gives false.
        if (resourceDelta != null && (resourceDelta.getFlags() & IResourceDelta.MARKERS) != 0)
        {
            IMarkerDelta[] markerDelta = resourceDelta.getMarkerDeltas();

            for (int i = 0; i < markerDelta.length; i++)
            {
                // Only problem markers, including their subtypes, count. The first qualifying
                // marker delta decides the result, and later ones are not looked at.
                if (markerDelta[i].isSubtypeOf(IMarker.PROBLEM))
                {
                    int kind = markerDelta[i].getKind();
                    
                    // A newly added problem marks the element as a warning whatever the marker's
                    // actual severity, and reports a change even when no tree element is found.
                    if (kind == IResourceDelta.ADDED)
                    {
                        TreeElement element = getTreeElement(resourceDelta.getResource());
                        if(element != null) 
                        		element.setMarker(IMarker.SEVERITY_WARNING);
                    	return true;
                    	}
                    else
                    {
                        // A removed problem clears the element to -1 and reports a change.
                        if (kind == IResourceDelta.REMOVED)
                        {
                            TreeElement element = getTreeElement(resourceDelta.getResource());
                            if(element != null) 
                              element.setMarker(-1);
                     	    return true;
                        }
                    }

                    // For a changed marker, the delta's attribute gives the old severity and the
                    // live marker gives the current one, with -1 for a missing attribute. Only a
                    // difference counts as a change. For example, old 1 and current 2 give true,
                    // and old 2 and current 2 move on to the next delta.
                    int marker = markerDelta[i].getAttribute(IMarker.SEVERITY,-1);
                    IMarker currentMarker = markerDelta[i].getMarker();
                    int currentSeverity = currentMarker.getAttribute(IMarker.SEVERITY,-1);
                                          
                    if (currentSeverity != marker)
                    {
                    	TreeElement element = getTreeElement(resourceDelta.getResource());
                        if(element != null) 
                        		element.setMarker(IMarker.SEVERITY_WARNING);
                    	return true;
                    }
                }
            }

            return false;
        }

        return false;
    }

    
    /**
     * Set the treeviewer in to arraylist
     * 
     * @param treeViewer
     *        instance of treeviewer
     */
    public void addViewer(TreeViewer treeViewer)
    {
    	// Appended without a duplicate check, so one viewer added twice must also be removed twice
    	// in clearMapper before the map is cleared.
    	viewerList.add(treeViewer) ;
    }
    
    public void updateMarker(final IResourceDelta delta)
    {
        // Display.getCurrent is null off the UI thread; the default display is used instead so
        // that syncExec always has a target.
        Display display = Display.getCurrent();
        if(display == null) {
        	display = Display.getDefault();
        }
        // Runs on the UI thread and blocks the caller until the items are redrawn, because SWT
        // items may be touched only there.
        display.syncExec(new Runnable()
        {
            public void run()
            {
                if ((delta != null) && isProblemMarkerChanged(delta))
                {
                    // if images are associated, update images
                    resourceChanged(delta.getResource());
                }
            }
        });
    }
    
    public void updateMarker(IResourceChangeEvent event)
    {
    	// A null type collects marker deltas of every type across the whole event tree. Problem
    	// markers are filtered from them below.
    	IMarkerDelta []problemMarkerDelta = event.findMarkerDeltas(null,true);
    	// Elements to redraw with their new severity, and elements whose problems were removed.
    	// Both lists are filled before any drawing and each holds an element at most once.
    	final ArrayList elementsToUpdate = new ArrayList(10);
    	final ArrayList elementsToRemove = new ArrayList(10);
    	
    	for(int i=0; problemMarkerDelta != null && i < problemMarkerDelta.length; i++)
    	{   
    	    
    		IMarkerDelta marker = problemMarkerDelta[i];
    		
            int kind = marker.getKind();
            Object key = null,item = null,oldImage = null;
        
    		IResource resource = problemMarkerDelta[i].getResource();
    		// A marker without a severity attribute counts as -1.
    		int attribute = problemMarkerDelta[i].getAttribute(IMarker.SEVERITY,-1);
           
    		if (marker.isSubtypeOf(IMarker.PROBLEM))
             {
    			 switch (kind)
    			    {
    			      case IResourceDelta.ADDED:
    			      case IResourceDelta.CHANGED: {
    			         // Info-level markers (severity 0) are ignored for additions and changes.
    			         if (attribute == 0) {
    			    	  break;
    			      }
    			       	TreeElement element = getTreeElement(resource);
    			       	if(element != null)
    			       	{
    		            // A problem on a project also raises its source folder node.
    		            if (SelectionAction.isProject(element)) {
    		                   TreeElement  treeElement = element.getChildFromType("SOURCE_FOLDER");
    		              	 	// This raise applies only when the folder's severity is lower. The
    		              	 	// assignment that follows the first time the folder enters the
    		              	 	// update list overrides it with this marker's severity anyway.
    		              	 	if((treeElement != null) && treeElement.getMarker() < attribute){
    	    	            	 treeElement.setMarker(attribute);
    	    	             }
    		             if((treeElement != null) && (!elementsToUpdate.contains(treeElement)))
    	               		{
    	                    elementsToUpdate.add(treeElement);
    	    	            treeElement.setMarker(attribute);
    	                 	}
    			        }
    		            	 // Severities only go up here: a warning (1) arriving on an element
    		            	 // already at error (2) leaves it at error.
    		            	 if(element.getMarker() < attribute){
    	    	            	 element.setMarker(attribute);
    	    	             }
    		            if(!elementsToUpdate.contains(element))
    		               	{
    		            	elementsToUpdate.add(element);
    		            	// On first sight the element takes the highest severity on the
    		            	// resource and its members. For example, a warning delta on a file
    		            	// that also has an error marker stores 2.
    		            	element.setMarker(isMarkerAssociated(resource,attribute));
    		            }
    		       	}
    		       break;
    			      }
    		       
    		       case IResourceDelta.REMOVED  : {
    		    	   

    		    	// Removal handling. An element already queued for update in this event keeps
    		    	// its new severity instead of being cleared.
    		    	TreeElement element = getTreeElement(resource);
		            if(element != null) {
		            if(!elementsToUpdate.contains(element))
		               	{
		            	element.setMarker(-1);
		            }
		            if(!elementsToRemove.contains(element))
                	{
		            	elementsToRemove.add(element);
		            	
		            }
		            
		              // The source folder and the project keep the highest problem severity still
		              // found in the project, -1 when none is left, and are drawn again below.
		              if(SelectionAction.isSourceFile(element)){
			              // The source folder is taken as the file's parent node.
			              TreeElement sourceFolderNode = element.getParent();
		                  
		                  if(!elementsToUpdate.contains(sourceFolderNode))
                        	{
                     	 sourceFolderNode.setMarker(isMarkerAssociated(resource.getProject(), -1));
                     	 elementsToUpdate.add(sourceFolderNode);
                     }
			              
		                  TreeElement projectNode = element.getProject();
		                  
		                  if(!elementsToUpdate.contains(projectNode))
	                        	{
	                     	 projectNode.setMarker(isMarkerAssociated(resource.getProject(), -1));
	                     	 elementsToUpdate.add(projectNode);
	                     }
		                  
	                    }
	                    // A project losing a problem clears its source folder node only when that
	                    // node has a positive severity and no children.
	                    if(SelectionAction.isProject(element))
	                    {
	                    	TreeElement  treeElement = element.getChildFromType("SOURCE_FOLDER");
	                    	if((treeElement != null) && ((treeElement.getMarker() > 0)) && (!(treeElement.hasChildren()))) {
	            	            	 treeElement.setMarker(-1);
	            	               }
	                    	
	                    }
	                  
		            }
		            	 
		        			    }
    		       break;
    		       
    			}	
    		}
			
           
    	}
    	// When no source file in the update list still shows an error or warning, the source
    	// folder is brought level with its project through updateRemoveMarkersForSourceFolder.
    	if(!isMarkerAssociatedInSource(elementsToUpdate)) {
    		updateRemoveMarkersForSourceFolder(elementsToRemove);
    	}
    	Display display = Display.getCurrent();
    	if(display == null) {
    		display = Display.getDefault();
    	}
    	
       	 // All model changes above are done before this blocking UI-thread pass, which draws the
       	 // removals first and then the updates.
       	 display.syncExec(new Runnable()
         {
             public void run()
             {
            
            	 
            	 // Each removed element is drawn at -1, which sends updateItem to the viewer's
            	 // plain image, and its stored severity is restored afterwards.
            	 for(int k=0;k<elementsToRemove.size();k++)
            	    	{
            	    		TreeElement element3 = (TreeElement)elementsToRemove.get(k);
            	    		// The saved severity is put back at the end of this iteration, so the
            	    		// model keeps the value computed before drawing.
            	    		int currentMarker = element3.getMarker();
            	    		element3.setMarker(-1);
            	    		Object key = element3;
            	    		Object markerList;
            	    		if (element3 != null)
            	    		{
            	            markerList = fTreeElementList.get(key);
            	            if (markerList != null)
            	            {
            	                ArrayList list = (ArrayList) markerList;
            	                for (int i = 0, size = list.size(); i < size; i++)
            	                   {
            	                    updateItem(element3,(Item)list.get(i));
             	                  } 
            	            }
            	    		}
            	         // For a source file, its source folder and its project are each also
            	         // drawn plain and then given back their saved severity. The open editor
            	         // title is refreshed afterwards.
            	         if(SelectionAction.isSourceFile(element3)){
            	        	 int sourceFolderMarker = element3.getParent().getMarker();
            	    		 element3.getParent().setMarker(-1);
            	    		 key = element3.getParent(); // get the source folder tree element
                             markerList = fTreeElementList.get(key);
                             if (markerList != null)
                             {
                                 ArrayList list = (ArrayList) markerList;
                                 for (int j = 0, size1 = list.size(); j < size1; j++)
                                    {
                                     updateItem(element3.getParent(),(Item)list.get(j));
                                    } 
                             }
                             // Restoring here keeps the project-wide severity computed during
                             // collection in place for the update pass below.
                             element3.getParent().setMarker(sourceFolderMarker);
                          
                             int treeMarker = element3.getProject().getMarker();
                             
                         	element3.getProject().setMarker(-1);
            	    		key = element3.getProject(); // get the project tree element
            	            markerList = fTreeElementList.get(key);
            	            if (markerList != null)
            	            {
            	                ArrayList list = (ArrayList) markerList;
            	                for (int l = 0, size = list.size(); l < size; l++)
            	                   {
            	                    updateItem(element3.getProject(),(Item)list.get(l));
             	                  } 
            	            }
            	            element3.getProject().setMarker(treeMarker);
            	    		setProblemMarkerForFile(element3);
            	         }else{
            	             // For a project, its source folder is drawn plain in the same save,
            	             // clear and restore way.
            	             if(SelectionAction.isProject(element3))
         	                       {
         	                        TreeElement sourceFolderNode = element3.getChildFromType("SOURCE_FOLDER");
         	                        if(sourceFolderNode != null) {
         	                        	
             	                  int treeMarker = sourceFolderNode.getMarker();
                                 	 sourceFolderNode.setMarker(-1);
               	    		     key = sourceFolderNode; // get the source folder tree element
               	                 markerList = fTreeElementList.get(key);
               	                 if (markerList != null)
               	                 {
               	                     ArrayList list2 = (ArrayList) markerList;
               	                     for (int m = 0, size2 = list2.size(); m < size2; m++)
               	                        {
               	                updateItem(sourceFolderNode,(Item)list2.get(m));
             	                  } 
               	                 }
               	                 sourceFolderNode.setMarker(treeMarker);
         	                        }
         	                   }  
            	    		 }    
            	         element3.setMarker(currentMarker);
                       }
                       
                       // Update pass: each element is drawn with the severity recorded during
                       // collection.
                       for(int j=0;j < elementsToUpdate.size();j++)
                       {                              
                        final TreeElement elementToUpdate = (TreeElement)elementsToUpdate.get(j);
                        // A source folder is skipped when none of its source files has the
                        // folder's severity. isMarkerExistsInSourceFile also resets the folder to
                        // -1 in that case.
                        if((SelectionAction.isSourceFolder(elementToUpdate)) && (!isMarkerExistsInSourceFile(elementToUpdate.getAllChildrenOfType("SOURCE_FILE")))){
                     	   continue;
                        }
                        if (null != elementToUpdate)
                        {
                           Object key1 = elementToUpdate;  //get the element

                           Object markerList1 = fTreeElementList.get(key1);
                           if (markerList1 != null)
                           {
                               ArrayList list = (ArrayList) markerList1;
                               for (int i = 0, size = list.size(); i < size; i++)
                                   {
                                 updateItem(elementToUpdate,(Item)list.get(i));
                                  }
                           }
                   
                           // Has an effect only for source files that are open in a COBOL editor.
                           setProblemMarkerForFile(elementToUpdate);
                   
                           // A warning on a source file spreads up to its project and source
                           // folder. It leaves any node already at error alone and redraws the
                           // ones it changes.
                           if (IMarker.SEVERITY_WARNING == elementToUpdate.getMarker())
                           {
                               if (SelectionAction.isSourceFile(elementToUpdate))
                               {
                                   //get project treeelement
                                   if (IMarker.SEVERITY_ERROR != elementToUpdate.getProject().getMarker())
                                   {
                                       elementToUpdate.getProject().setMarker(IMarker.SEVERITY_WARNING);
                                       key1 = elementToUpdate.getProject();
                                       markerList1 = fTreeElementList.get(key1);
                                       if (markerList1 != null)
                                       {
                                           ArrayList list = (ArrayList) markerList1;
                                           for (int i = 0, size = list.size(); i < size; i++)
                                           {
                                               updateItem(elementToUpdate.getProject(),(Item)list.get(i));
                                            }
                                       }
                                   }
                                   
                                   // get parent(source folder) treelement
                                   TreeElement parentElement = elementToUpdate.getParent();
                                   // The parent is null-checked here, although the project above
                                   // is used without a check.
                                   if (parentElement != null && IMarker.SEVERITY_ERROR != parentElement.getMarker())
                                   {
                                       parentElement.setMarker(IMarker.SEVERITY_WARNING);
                                       key1 = parentElement;

                                       markerList1 = fTreeElementList.get(key1);
                                       if (markerList1 != null)
                                       {
                                           ArrayList list = (ArrayList) markerList1;
                                           for (int i = 0, size = list.size(); i < size; i++)
                                            {
                                       updateItem(parentElement,(Item)list.get(i));
                                      }
                                    }
                                }
                            }
                        }
                   }
                   }
                return;
                   	} 
       });
    	 //synchronizing ends
    }

    /**
     * Returns the highest problem severity found on the resource and its
     * members, but at least the given severity.
     */
    private int isMarkerAssociated(IResource resource, int severity)
    {
    	// Starts from the given floor. With severity -1 and markers of severities 0, 2 and 1, the
    	// result is 2; with no markers it returns the floor unchanged.
    	int currentMarker = severity;
       try{	
       	// A null resource returns the floor.
       	if(resource != null){
       		
        	
            // Includes markers on every member at any depth, and on subtypes of the problem type.
            IMarker[] tempProblemmarker = resource.findMarkers(IMarker.PROBLEM,true,IResource.DEPTH_INFINITE);
            for (int j=0;tempProblemmarker != null && j<tempProblemmarker.length;j++)
            {   if((tempProblemmarker[j]).getAttribute(IMarker.SEVERITY,-1) > currentMarker)
            	  {
            	  currentMarker = tempProblemmarker[j].getAttribute(IMarker.SEVERITY,-1);
            	  }
            }
       }
       }
       catch (CoreException ex)
		  {
			// A failed marker lookup is logged, and the highest severity found before the failure
			// is returned.
			CBDTUiPlugin.logError(ex);
			}
            	  
        return currentMarker;
     }
    
    
    /**
     * Resets the title image of the COBOL editor showing this source file. Other element types and
     * a missing active page are skipped.
     */
    private void setProblemMarkerForFile(TreeElement treeElement) {
    	if(treeElement == null) return;
		if(SelectionAction.isSourceFile(treeElement) && CBDTUiPlugin.getActivePage() != null ) {
		 String fileLocation =  treeElement.getLocation();
		 IEditorReference[] editorReferences = CBDTUiPlugin.getActivePage().getEditorReferences();  			

		 if(editorReferences != null &&  editorReferences.length > 0)
			 for(int i=0;i<editorReferences.length;i++) {
			 // The false argument returns only editors already created, so editors that were never
			 // restored are not opened just to be checked.
			 IEditorPart editorPart = editorReferences[i].getEditor(false);
             // Only COBOL editors on workspace files whose element name has a COBOL extension are
             // compared.
             if((editorPart instanceof COBOLEditor) &&  (BuildUtil.isCobolFileExtn(treeElement.getName()))&&(editorPart.getEditorInput() instanceof IFileEditorInput))
              {
            	  IFile sourcefile = ((IFileEditorInput)editorPart.getEditorInput()).getFile();
            	  String existingPath = sourcefile.getFullPath().toString();
            	  String slash = String.valueOf('/');
            	  
            	  // The leading slash is dropped to match the slash-free form of TreeElement
            	  // locations, as in getTreeElement.
            	  if(slash.charAt(0) == existingPath.charAt(0)){
            		  existingPath = existingPath.substring(1);
            	  }
            	  
              // On a match the title image is set to the plain COBOL file icon.
              if(fileLocation.equals(existingPath))
            	  ((COBOLEditor)editorPart).setTitleImage(COBOLPluginImages.get("org.eclipse.cobol.ui.Cobol_File_Icon.gif"));
              }
		}	
       }  
       }


    /**
     * True when any source file in the list holds an error or warning; an empty or null list gives
     * false.
     */
    private boolean isMarkerAssociatedInSource(ArrayList elements){
    	int listSize = 0;
    	if(elements != null && (listSize = elements.size()) > 0) {
    	 for(int i=0; i<listSize; i++){
    		 TreeElement currentElement = (TreeElement)elements.get(i);
    		 if((SelectionAction.isSourceFile(currentElement)) && ((currentElement.getMarker() == IMarker.SEVERITY_ERROR) || (currentElement.getMarker() == IMarker.SEVERITY_WARNING))){
    			 return true;
    		 }
    	 }
    	}
    	return false;
    }
    
    /**
     * The folder is taken as the parent of the first element, and the result is true when any
     * element has exactly the folder's severity. For example, folder 2 with files 1 and -1 sets
     * the folder to -1 and returns false. An empty list returns false without changing anything.
     */
    private boolean isMarkerExistsInSourceFile(ArrayList elements){
    	int listSize = 0;
    	if(elements != null && (listSize = elements.size()) > 0) {
    		TreeElement fistElement = ((TreeElement)elements.get(0)).getParent();
    		int parentMarker = fistElement.getMarker();
    		for(int i=0; i<listSize; i++){
    			if(parentMarker == ((TreeElement)elements.get(i)).getMarker())
    				return true;
    		}
    		fistElement.setMarker(-1);
    	}
    	return false;
    }

    /**
     * Only the first project in the list that has a source folder is handled; its severity is
     * copied onto that folder and the loop stops.
     */
    private void updateRemoveMarkersForSourceFolder(ArrayList elements){
    	int listSize = 0;
    	if(elements != null && (listSize = elements.size()) > 0) {
    		for(int i=0;i<listSize;i++){
    			TreeElement currentTreeElement = (TreeElement)elements.get(i);
    			if(SelectionAction.isProject(currentTreeElement)){
    				TreeElement sourceFolder = currentTreeElement.getChildFromType("SOURCE_FOLDER");
    				if(sourceFolder != null ){
    					sourceFolder.setMarker(currentTreeElement.getMarker()) ;
    					return;
    				}
    			}
    		}
    	}
    }
}
