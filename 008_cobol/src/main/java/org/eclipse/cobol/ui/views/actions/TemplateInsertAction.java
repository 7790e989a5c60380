package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.structures.MethodDetails;
import org.eclipse.cobol.ui.views.structures.PropertyDetails;
import org.eclipse.cobol.ui.views.structures.StructuresView;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;

/**
 * This action is used for adding template details to the source in a COBOL Editor.
 * When Add Details menu option is selected in structures view, the contents of 
 * selected element will be added to the file in a COBOL editor.
 */
public class TemplateInsertAction extends SelectionAction {

  /**
   * The dialogs are kept in fields. fStrPasteIntoEditor holds the text taken from the view and is
   * reset after each paste.
   */
  private PropertyDetails fDlgProperty = null;
  private MethodDetails fDlgMethod = null;
  private String fStrPasteIntoEditor = "";
  
  public TemplateInsertAction(IWorkbenchSite site) {
  	
    super(site, Messages.getString("AddDetails"));
  }

  /**
   * This method returns true if the active editor is a COBOLEditor
   * whose input exists and is not read only.
   */
  public boolean isEnabled()
  {
    // Enabled only while the active editor is a COBOLEditor.
    IWorkbenchPage page = fSite.getPage();    
    if ((page == null) || !(page.getActiveEditor() instanceof COBOLEditor))
			return false;
		
    IEditorInput editorInput = ((COBOLEditor)(page.getActiveEditor())).getEditorInput();

		boolean readOnly = false;
		
		if (editorInput instanceof IFileEditorInput) {
			readOnly = ((IFileEditorInput)editorInput).getFile().isReadOnly();
		} else if (editorInput instanceof IStorageEditorInput) {
			try {
				readOnly = ((IStorageEditorInput)editorInput).getStorage().isReadOnly();
			} catch (CoreException e) {
        CBDTUiPlugin.logError(e);
			}
		}
		// A writable input is enabled only if it still exists; a read-only input is always
		// disabled.
		if (!readOnly)
			return editorInput.exists();
		
		return !readOnly;		

  }
  
  /** (non-Javadoc)
   * Method declared in SelectionAction.
   * This is a callback method for when any version of the selection in the selection
   * provider changes. Not used here.
   */
  protected void selectionChanged(ISelection selection) {
  }
  
  /** (non-Javadoc)
   * Method declared in SelectionAction.
   * Method run(TreeElement[] elements) is called when TreeElement is selected in the
   * selection provider. 
   */
  protected void run(TreeElement[] elements) {
  	addDetails();
  }
  
  /** (non-Javadoc)
	 * Method declared in SelectionAction.
	 */
  protected void run(ISelection selection) {
  }
  
  /**
   * (non-Javadoc)
	 * Method declared in SelectionAction.
	 */
	protected void run(ITextSelection selection) {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.IActionValidate#isValid()
	 */
	public boolean isValid() {
		TreeElement treeElement[] = getSelectedElements();
		if(treeElement != null)
			{
				// Valid only for exactly one selected TreeElement of an object or factory property
				// or method type, and only while an editable COBOL editor is active.
				if ((treeElement.length == 1)&& isEnabled() )
				{
						if(isObjectProperty(treeElement[0]) ||
								isObjectMethod(treeElement[0]) ||
									  isFactoryProperty(treeElement[0]) ||
									 	isFactoryMethod(treeElement[0]))
							return true;
					}
		}
		return false;
	}

  /**
   * This method is used to add the contents of selected item (in selection provider)
   * to a file in a COBOL editor.
   */
  private void addDetails()
  {
    IWorkbenchPart act_part = getViewPart();
    
    // Nothing happens unless the site is a view site with a part.
    if(act_part == null)
      return;
    
    if(act_part instanceof StructuresView){
      
      StructuresView structuresView = (StructuresView) act_part;
            
           
      // Relies on a single selection; isValid only accepts exactly one element.
      TreeElement element = this.getSelectedElement();
      
      IWorkbenchPage page = fSite.getPage();
      
	  COBOLEditor editor = null;
      if (page.getActiveEditor() instanceof COBOLEditor) 
      	editor = (COBOLEditor) page.getActiveEditor();			      
      
      // details can only be inserted when a COBOL editor is active
      if (editor != null) {
      // Property dialogs get the parent's location and the element's location. Method dialogs
      // below get the element itself.
      if(element.getAttribute("TYPE").equals(IViewConstants.OBJECT_PROPERTY_NAME))
      {
        fDlgProperty = new PropertyDetails(getShell(), element.getParent().getLocation(), element.getLocation(), IViewConstants.OBJECT_PROPERTY_NAME, structuresView);
	      try {
	        	// Only OK pastes. The dialog leaves the text in the view, and it is read back only
	        	// after the dialog closes.
	        	if(fDlgProperty.open() == Window.OK){            				
            				fStrPasteIntoEditor = structuresView.getStringPasteIntoEditor();
	        		    editor.pasteIntoEditor(fStrPasteIntoEditor);
	        		    // Cleared so the write-back at the end stores an empty string in the view.
	        		    fStrPasteIntoEditor="";
	        		}
	        } 
	        catch (IndexOutOfBoundsException ex) {
	        	CBDTUiPlugin.logError(ex);
	        }
	         catch (Exception ex) {
	            CBDTUiPlugin.logError(ex);
	        }
      }
      else
      if(element.getAttribute("TYPE").equals(IViewConstants.FACTORY_PROPERTY_NAME))
      {
        fDlgProperty = new PropertyDetails(getShell(), element.getParent().getLocation(), element.getLocation(), IViewConstants.FACTORY_PROPERTY_NAME, structuresView);
	      try {
	        	if(fDlgProperty.open() == Window.OK){            				
            				fStrPasteIntoEditor = structuresView.getStringPasteIntoEditor();
	        		    editor.pasteIntoEditor(fStrPasteIntoEditor);
	        		    fStrPasteIntoEditor="";
	        		}
	        } 
	        catch (IndexOutOfBoundsException ex) {
	        	CBDTUiPlugin.logError(ex);
	        }
	         catch (Exception ex) {
	            CBDTUiPlugin.logError(ex);
	        }
      }
      else
      if((element.getAttribute("TYPE").equals(IViewConstants.OBJECT_METHOD_NAME)) ||
      	 (element.getAttribute("TYPE").equals(IViewConstants.FACTORY_METHOD_NAME)))
      {      	        
		  if(element.getAttribute("TYPE").equals(IViewConstants.OBJECT_METHOD_NAME))
		  	fDlgMethod = new MethodDetails(getShell(), element.getLocation(), IViewConstants.OBJECT_METHOD_NAME, element, structuresView);
		  else        	
		  	fDlgMethod = new MethodDetails(getShell(), element.getLocation(), IViewConstants.FACTORY_METHOD_NAME, element, structuresView);
	      try {
	        	if(fDlgMethod.open() == Window.OK){            				
	        				fStrPasteIntoEditor = structuresView.getStringPasteIntoEditor();
	        		    	editor.pasteIntoEditor(fStrPasteIntoEditor);
	        		    	fStrPasteIntoEditor="";
	        		     }
	        } 
	        catch (IndexOutOfBoundsException ex) {
	        	CBDTUiPlugin.logError(ex);
	        }
	         catch (Exception ex) {
	            CBDTUiPlugin.logError(ex);
	        }
      }
      }
  		// Runs even when no COBOL editor is active. After a successful paste the field is empty,
  		// so the view's stored text is cleared.
  		structuresView.setStringPasteIntoEditor(fStrPasteIntoEditor);   	     
    }
  }

}
