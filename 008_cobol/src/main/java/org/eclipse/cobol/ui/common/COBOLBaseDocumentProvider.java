package org.eclipse.cobol.ui.common;

import com.fenrenix.tde.core.OS2200FileEditorInput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.editor.COBOLMarkerAnnotationModel;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.ide.FileStoreEditorInput;

/**
 * Defines a document provider for the COBOL Editor.
 * Extends <code>FileDocumentProvider</code>.<p>
 * @see		org.eclipse.cobol.ui.editor.COBOLEditor
 */

public class COBOLBaseDocumentProvider extends FileDocumentProvider  {

	protected static final String LINE_SEPARATOR = "line.separator"; //$NON-NLS-1$
    protected static String END_OF_LINE = "\n";
	protected static final char TAB = '\t';
	protected static final char NEW_LINE = '\n';
	protected static final int MAXIMUM_NUMBER = 999999;
	protected static final String SPACES = "      ";
	protected static final String SPACE = " ";
	protected static final int TICK_A = 2000;
	protected static final int TICK_B = TICK_A/2;
	protected static final String SAVING_FILE = "Saving File"; //$NON-NLS-1$
	protected final byte EOF = 0x1A;

	// flag to enable disable TABS to SPACE conversions
	protected int fTabRatio = 0;
	protected boolean fExpandTabs = false;	

	/**
	 * @see FileDocumentProvider#createAnnotationModel(Object)
	 */
	protected IAnnotationModel createAnnotationModel(Object element) throws CoreException {
      // Workspace files get a COBOL marker model; all other inputs use the default model.
      if (element instanceof IFileEditorInput) {
		IFileEditorInput input= (IFileEditorInput) element;
        return new COBOLMarkerAnnotationModel(input.getFile());
      }
      return super.createAnnotationModel(element);
	}  
	
	/**
	 * @see AbstractDocumentProvider#setDocumentContent(IDocument, IEditorInput, String)
	 */
	protected boolean setDocumentContent(IDocument document, IEditorInput element, String encoding) throws CoreException {
		// IStorageEditorInput handling
		if (element instanceof IStorageEditorInput)
		{
			// force contents of the storage editor input to the document
	    if(CBDTUiPlugin.getDefault().getPreferenceStore().getString("Use Spaces for TABS").compareToIgnoreCase("true") == 0) //$NON-NLS-1$ //$NON-NLS-2$
	    {
	    	fTabRatio = CBDTUiPlugin.getDefault().getPreferenceStore().getInt("Tab Width"); //$NON-NLS-1$
	    	fExpandTabs = true;
	    }else
	    {
	    	fTabRatio = 0;
	    	fExpandTabs = false;	    	
	    }

            // The line delimiter preference is looked up only for workspace files; other storage
            // inputs pass null and use the instance setting.
            if (document instanceof IDocumentExtension4) {
                IFile file = element instanceof IFileEditorInput ? ((IFileEditorInput)element).getFile() : null;
                String lineDelimiter = getLineDelimiterPreference(file);
                // If no delimiter preference is found, the document keeps its default initial
                // delimiter.
                if (lineDelimiter != null) {
                    ((IDocumentExtension4)document).setInitialLineDelimiter(lineDelimiter);
                }
            }

            InputStream stream = ((IStorageEditorInput)element).getStorage().getContents();
            // The stream is closed in finally even if reading fails; a close failure is ignored.
            try {
                setDocumentContent(document, stream, encoding);
            } finally {
                try {
                    stream.close();
                } catch (IOException x) {
                }
            }
            return true;
		}
		// IPathEditorInput handling
      if (element instanceof IPathEditorInput) {
	    if(CBDTUiPlugin.getDefault().getPreferenceStore().getString("Use Spaces for TABS").compareToIgnoreCase("true") == 0) //$NON-NLS-1$ //$NON-NLS-2$
	    {
	    	fTabRatio = CBDTUiPlugin.getDefault().getPreferenceStore().getInt("Tab Width"); //$NON-NLS-1$
	    	fExpandTabs = true;
	    }else
	    {
	    	fTabRatio = 0;
	    	fExpandTabs = false;	    	
	    }	    	  
      
		IPathEditorInput  pathElement = (IPathEditorInput) element;
	    
	    File file = new File(pathElement.getPath().toPortableString());
		InputStream stream = null;
	    try {
			stream = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			// A missing file makes this return false, so the document is left unset.
			return false;
		}
	    
	    try {
			setDocumentContent(document, stream, encoding);
		}
	    finally {
            try {
                stream.close();
            } catch (IOException x) {
            }
        }
	    return true;
      }	  
		// FileStoreEditorInput handling
		if (element instanceof FileStoreEditorInput)
		{
		    if(CBDTUiPlugin.getDefault().getPreferenceStore().getString("Use Spaces for TABS").compareToIgnoreCase("true") == 0) //$NON-NLS-1$ //$NON-NLS-2$
		    {
		    	fTabRatio = CBDTUiPlugin.getDefault().getPreferenceStore().getInt("Tab Width"); //$NON-NLS-1$
		    	fExpandTabs = true;
		    }else
		    {
		    	fTabRatio = 0;
		    	fExpandTabs = false;	    	
		    }
		    		    
	    	// The URI path is opened as a local file, so only file-system URIs can be read here.
	    	URI storeURI = ((FileStoreEditorInput)element).getURI();
	    	String filePath = storeURI.getPath();

	    	InputStream inputStream1 = null;
			try {
				inputStream1 = new FileInputStream(new File(filePath));
				// Read errors are swallowed and a missing file is only printed; either way this
				// returns true with the document possibly empty.
				try {
					setDocumentContent(document, inputStream1, encoding);
				} catch (Exception e) {
				} finally {
					try {
						inputStream1.close();
					} catch (IOException e) {
					}
				}	        					
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		    return true;
		}	  
	    
		return false;	
	}
    
	/**
	 * @see FileDocumentProvider#isReadOnly(Object)
	 */
    public boolean isReadOnly(Object element) {
      // OS2200 inputs are checked against write access on disk before the general provider is
      // asked.
      if (element instanceof OS2200FileEditorInput) {
    	  OS2200FileEditorInput input= (OS2200FileEditorInput) element;
        File file = new File(input.getPath().toOSString());
        return !file.canWrite();
      }
      if (element instanceof FileStoreEditorInput) {
    	  FileStoreEditorInput input= (FileStoreEditorInput) element;
    	  //get file store

    	  URI storeURI = input.getURI();
    	  String filePath = storeURI.getPath();

    	  File file = new File(filePath);
    	  return !file.canWrite();
      }
        return super.isReadOnly(element);
    }

	/**
	 * Checks if a isModifiable element is writable or not.
	 * @return true if the element is writable else returns false
	 */
    public boolean isModifiable(Object element) {
		 if (element instanceof OS2200FileEditorInput) {
			  OS2200FileEditorInput input= (OS2200FileEditorInput) element;
			  File file = new File(input.getPath().toOSString());
			  return file.canWrite();
		 }
		 
	     if (element instanceof IPathEditorInput) {
			  IPathEditorInput input= (IPathEditorInput) element;
			  File file = new File(input.getPath().toOSString());
			  return file.canWrite();
		 }		 
   	     return super.isModifiable(element);
   }

    /**
     * Returns the currently used line delimiter.
     * This is retrieved from the project preference of the given file,
     * or else from the instance preference.
     * 
     * @param file the file for which a preference is returned
     * @return the currently used line delimiter
     */
    protected  String getLineDelimiterPreference(IFile file)
    {
        if (file != null) {
	        IProject project = file.getProject();
	        if(project != null) {
		        IScopeContext[] scopeContext = new IScopeContext[1];
		
		        scopeContext[0] = new ProjectScope(project);
		
			    // The project scope is checked first; a null result falls back to the instance
			    // scope below, which may return null too.
			    String result = Platform.getPreferencesService().getString(Platform.PI_RUNTIME, LINE_SEPARATOR, null, scopeContext);
			    if (result != null) {
			        return result;
			    }
	        }
        }
	    IScopeContext[] scopeContext = new IScopeContext[1];
	    scopeContext[0] = new InstanceScope();
	    String result = Platform.getPreferencesService().getString(Platform.PI_RUNTIME, LINE_SEPARATOR, null, scopeContext);
	    return result;
    }    
    
	/**
     * Inserts TAB ratio such that the column upto which tab has to be inserted till it reaches tab ratio point is calculated.
     * Finds column mod tab ratio. then result is subtracted from the tab ratio and appends corresponding space to the buffer.
     * 
     * @param buf buffer to store the spaces corresponding for TAB.
     * @param column represents nomalized position of a char in a text line.
     * 
     * 
     */
    private int insertTabString(StringBuffer buf, int column) 
    {
    	int mod;
    	int spaces;
    	   	
        // fTabRatio must be above zero or this divides by zero. It is set only when tabs are
        // expanded. Example: ratio 4 at column 6 gives mod 2, so 2 spaces fill to column 8.
        mod = column % fTabRatio;
        spaces = fTabRatio - mod;
        
        // At an exact tab stop, mod is 0, so a full fTabRatio of spaces is added, never zero.
        for (int i=0; i < spaces; i++) 
        {
        	buf.append(' ');
        }
        
        return spaces;
    }       

	/**
     * if a string is loaded into Editor, then all the TABs are converted to spaces based on
     * the TAB ratio  
     * @param original represents original string present in editor
     */
	protected String expandTabs(String original) 
	{
	    StringBuffer buf = new StringBuffer();
	    
	    // When expansion is off, the original string is returned as is and the buffer is not used.
	    if (!fExpandTabs) return original;
	    
	    int column = 0;
	    int len = original.length();
	    char inputChar;
	    
	    for (int i = 0; i < len; i++) 
	    {
	    	inputChar = original.charAt(i);
	      
	    	if (inputChar == '\t') 
	    	{
	    		// The column grows by the spaces inserted, so later tabs line up with the expanded
	    		// text.
	    		column += insertTabString(buf, column);
	    	}
	    	
	    	else 
	    	{
	    		buf.append(inputChar);
	    		// Each character counts as one column, including line delimiters; the column is
	    		// never reset inside the string.
	    		column++;
	    	}
	    }
	    
	    return buf.toString();
	  
	}	
	
	/**
     * this method converts doc comprising lines, Tabs by converting each line the equivalent 
     * conversion doc with spaces  
     * @param document represents IDocument to be converted to spaces 
     */
	protected Document expandDoc(IDocument document)
	{
		Document d1 = null;
		int lineCount = document.getNumberOfLines();
		StringBuffer buf = new StringBuffer();
		
		for(int i=0; i<lineCount;i++)
		{
			// Lines keep their own delimiters, so joining them rebuilds the text. A line that
			// fails to read is left out.
			try {
				buf.append(expandTabs(document.get(document.getLineOffset(i), document.getLineLength(i))));
			} catch (BadLocationException e) {
			}
		}
		
		d1 = new Document(buf.toString());
		return d1;
	}
}
