package com.fenrenix.tde.plus.editor;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.ExclusiveFileLockChecker;
import com.fenrenix.os2200.util.MemChecker;
import com.fenrenix.tde.core.ElementSelectionObject;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200FileEditorInput;
import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.tde.core.utils.EditorRelatedUtils;
import com.fenrenix.tde.plus.PlusPlugin;
import com.fenrenix.tde.plus.utils.PlusColorManager;
import com.fenrenix.tde.plus.utils.PlusEditorRefreshAction;
import com.fenrenix.tde.plus.utils.PlusHelpContextProvider;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.internal.editors.text.NLSUtility;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.MarkerUtilities;
import org.eclipse.ui.texteditor.ResourceAction;

/**
 * PlusEditor.java
 * This class extends TextEditor to provide the editor-specific methods
 * (affording syntax-highlighting, etc.).
 * 
 * Associated Editor Group: PLUS
 * 
 */
public class PlusEditor extends TextEditor {

	/** the editor's document provider */
	private PlusEditorDocumentProvider ueDocProvider = null;

	/** the colour manager for this editor */
	private PlusColorManager colorManager;
	
	/** the breakpoint ruler action */
	private PlusBreakpointRulerAction  plusBreakpointRulerAction;
	
	/**
	 * Preference key for showing the line number ruler.
	 */
	private static final String LINE_NUMBER_RULER= "lineNumberRuler"; //$NON-NLS-1$

	/** cached title tool tip */
	private String titleToolTip = null;
	  
	/**
	 * Constructor.
	 */
	public PlusEditor() {
		super();
		// The provider is created once here and installed for every non-null input in doSetInput.
		ueDocProvider = new PlusEditorDocumentProvider();
		OS2200CorePlugin.logger.debug("constructor");
		colorManager = new PlusColorManager();
		setSourceViewerConfiguration(new PlusSourceViewerConfiguration(colorManager));
	}
	 
	/**
	 * Method dispose.
	 * Disposes the colour manager and then the editor.
	 */
	public void dispose() {
		OS2200CorePlugin.logger.debug("");
		// The colour manager is disposed before the base editor, which stays responsible for the
		// viewer that used those colours.
		colorManager.dispose();
	   super.dispose();
	}

	//////////////////////////////////////////////////////////////////////////////////
	/////////////////////////// Annotation Methods and Members ///////////////////////
	
	/**
	 * Gets the annotation model of the plus editor. This model is used for
	 * handling breakpoints, error/warning annotations, etc.
	 * 
	 * @return the marker annotation model
	 */
	protected AbstractMarkerAnnotationModel getAnnotationModel()
	{
		IAnnotationModel annotationModel;
		
		annotationModel =
		    getDocumentProvider().getAnnotationModel( getEditorInput() );
		
		// Null is returned when the provider supplies no marker-based model, and doSave then fails
		// when it reads marker positions from it.
		if( annotationModel instanceof AbstractMarkerAnnotationModel  )
			return (AbstractMarkerAnnotationModel)annotationModel;
		else
			return null;		
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	/////////////////////////// Document-Input Related Methods and Members //////////
	
	/**
	 * Replaces the current document provider by the document provider 
	 * use to manage plus scripts.
	 * @see org.eclipse.ui.editors.text.TextEditor#doSetInput(org.eclipse.ui.IEditorInput)
	 */
	protected void doSetInput(IEditorInput input) throws CoreException
	{  
		if( input == null)
		    super.doSetInput( input );
		else
		{
			// The plus document provider must be in place before the base class loads the input; a
			// null input is passed on unchanged.
			setDocumentProvider( ueDocProvider );
			super.doSetInput( input );
		}
	}
	 	
	//////////////////////////////////////////////////////////////////////////////////
	/////////////////////////// Saving and Validation Methods and Members ////////////
	
	/**
	 * Saves the contents of this editor.
	 * Expands tabs in the document and preserves the file's markers
	 * across super.doSave().
	 * 
	 * @param progressMonitor the progress monitor
	 */
	public void doSave(IProgressMonitor progressMonitor) {
		OS2200CorePlugin.logger.debug("");
		try {
			IDocumentProvider prov = getDocumentProvider();
			IEditorInput editorInput = getEditorInput();
			// OS2200 file inputs and files outside the workspace are saved by the base class
			if (!(editorInput instanceof IFileEditorInput)){
				 super.doSave(progressMonitor);
				 return;
			}
			IFile file =((IFileEditorInput)editorInput).getFile();
			IPath fullPath = file.getFullPath();
			// segment 0 is the project name; segment 1 names the member below it
			String workFile = null;
			try{
				// Only segment 1 of the full path is looked up, so this finds the top-level member
				// that holds the file, not the file itself when it is nested deeper.
				IResource r = file.getProject().findMember(fullPath.segment(1));
				if (r instanceof IFile) {
					IFile memberFile = (IFile)r;
					IPath workFilePath = memberFile.getRawLocation();
					if (workFilePath != null) {
						// opens the member on disk; fails if it cannot be read
						new FileInputStream(workFilePath.toOSString()).close();
					}
					workFile = getworkFile(memberFile);	
				}
			} catch (Exception e) {
				String msg = e.getMessage();
				ExclusiveFileLockChecker.HandleForExclusiveFileHold(msg, workFile, msg);
				return;
			}
			/* preserve markers */			
			AbstractMarkerAnnotationModel model = getAnnotationModel();
			// Find all markers of all types in the file, at infinite depth
			IMarker bookmarks[] = file.findMarkers(null, true, IResource.DEPTH_INFINITE);
			// Marker positions are copied before the document is rewritten, because after
			// expansion and save the annotation model no longer holds the old offsets; every
			// marker type is copied, not only bookmarks.
			int n = bookmarks.length;
			ArrayList<MarkerCopy> bookmarksCopy = new ArrayList<MarkerCopy>();
			IDocument doc = prov.getDocument(editorInput); 
			for (IMarker bookmark : bookmarks) {
				// The start offset and its line come from the annotation model, which tracks edits
				// made since the last save, while the end offset comes from the stored marker
				// attributes and may be stale.
				Position pos = model.getMarkerPosition(bookmark);
				Integer charStart = pos != null ? pos.getOffset() : null;
				bookmarksCopy.add(new MarkerCopy(bookmark.getAttributes(), 
						(Integer)bookmark.getAttribute(IMarker.CHAR_END),
						charStart,
						pos != null ? doc.getLineOfOffset(charStart) + 1 : bookmark.getAttribute(IMarker.LINE_NUMBER, -1),
						bookmark.getType()) );
			}

			StringBuffer expndDoc = expandDoc(doc);
			// Replacing the whole document text is what makes the saved file hold spaces instead
			// of tabs; it must happen before super.doSave so the expanded text is what gets
			// written.
			doc.set(expndDoc.toString());

			// Markers are recreated only after the base save, since saving may remove or reset the
			// file's markers.
			super.doSave(progressMonitor);
			for (MarkerCopy copy : bookmarksCopy) {
				if (copy.type.equals("com.fenrenix.tde.plus.plusLineBreakpointMarker"))
				{ // breakpoints are recreated at their line
					try{
						// The breakpoint keeps its line; its offsets are those of that line in the
						// tab-expanded document.
						Integer line = copy.lineNumber;
						Integer charStart = doc.getLineOffset(line - 1);
						Integer charEnd = charStart + doc.getLineLength(line - 1);
						new PlusLineBreakpoint(file, line, 
								charStart, charEnd, true, new HashMap<Object, Object>(10));
					} catch(BadLocationException e) {
					}
				}
				else		
					MarkerUtilities.createMarker(file, copy.attributes, copy.type);
			}	
		} catch (CoreException | BadLocationException e) {
			e.printStackTrace();
		}
	}

	class MarkerCopy {
		String type;
		Integer lineNumber, charStart, charEnd;
		Map attributes;
		MarkerCopy(Map attributes, Integer charEnd, Integer charStart,Integer lineNumber, String type ) {
			this.attributes = attributes;
			this.charEnd = charEnd;
			this.charStart = charStart;
			this.lineNumber = lineNumber;
			this.type = type;
		}
	}

	protected void performSave( boolean overwrite, IProgressMonitor progressMonitor) {
		IDocumentProvider provider= getDocumentProvider();
		if (provider == null) {
			return;
		}
		try {
			// aboutToChange and changed must be paired around the save; the finally block makes
			// sure changed is sent even when the save fails.
			provider.aboutToChange(getEditorInput());
			IEditorInput input= getEditorInput();
			IDocument doc = getDocumentProvider().getDocument(input);
			provider.saveDocument(progressMonitor, input, doc, overwrite);
			editorSaved();
		} catch (CoreException x) {
			IStatus status= x.getStatus();
			// A save cancelled by the user is not reported as an error.
			if (status == null || status.getSeverity() != IStatus.CANCEL) {
				handleExceptionOnSave(x, progressMonitor);
			}
		} finally {
			provider.changed(getEditorInput());
		}
	}		
	
	/*
	 * Counts the file's markers before and after the base class validation.
	 * @see org.eclipse.ui.editors.text.TextEditor#validateState(org.eclipse.ui.IEditorInput)
	 */
	protected void validateState(IEditorInput editorInput) {
		try {
			if (editorInput instanceof IFileEditorInput) {
	
				IFile file =((IFileEditorInput)editorInput).getFile();
	
				// Find all markers of all types in the file, at infinite depth
				IMarker bookmarks[] = file.findMarkers(null, true, IResource.DEPTH_INFINITE);
				int n = bookmarks.length;
				// The marker count is read before and after the base validation, but neither count
				// is used afterwards.
				super.validateState(editorInput);
				bookmarks = file.findMarkers(null, true, IResource.DEPTH_INFINITE);
				n = bookmarks.length;
			} 	
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	/////////////////////////// Initialization and Configuration Methods and Members /// 
	
	/** 
	 * Associates the editor with its preference store, help context
	 * and context menu.
	 */
	protected void initializeEditor() {
		OS2200CorePlugin.logger.debug("");
		setPreferenceStore(createCombinedPreferenceStore());
		setHelpContextId("com.fenrenix.tde.plus.core.help");
		setEditorContextMenuId("#PlusEditorContext");
		setCompatibilityMode(false);
	}
	
	/**
	 * Create the known preference stores and combine them 
	 * @return the combined preference store
	 */
	private IPreferenceStore createCombinedPreferenceStore() {
		OS2200CorePlugin.logger.debug("");
		IPreferenceStore plustPreferenceStore = PlusPlugin.getDefault().getPreferenceStore();
		IPreferenceStore workbenchPreferenceStore = EditorsUI.getPreferenceStore();
		// The plus preferences come first, so its values override the workbench editor defaults.
		return new ChainedPreferenceStore(new IPreferenceStore[] { 
				plustPreferenceStore, workbenchPreferenceStore });
	}

	/**
	 * gets the size of a tab
	 */
	private int getTabSize() {
		OS2200CorePlugin.logger.debug("");
		return getPreferenceStore().getInt("tabWidth");
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	/////////////////////////// Source Viewer / Document Management Methods and Members //
	/**
	 * Creates the source viewer for this editor
	 */
	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
		OS2200CorePlugin.logger.debug("");
		// The overview ruler must exist before the viewer is built, because the viewer constructor
		// receives it.
		fOverviewRuler = createOverviewRuler(getSharedColors());
		ISourceViewer viewer = new PlusSourceViewer(parent, ruler, getOverviewRuler(), styles);

		// ensure decoration support has been created and configured.
		getSourceViewerDecorationSupport(viewer);

		return viewer;
	}
	
	/** Source viewer of the plus editor. */
	class PlusSourceViewer extends SourceViewer {
		/**
		 * Constructor.
		 */
		public PlusSourceViewer(Composite parent, IVerticalRuler verticalRuler,
				IOverviewRuler overviewRuler, int styles) {
			super(parent, verticalRuler, overviewRuler, PlusEditor.this.isOverviewRulerVisible(), styles);
			OS2200CorePlugin.logger.debug("constructor");
		}
		
		public void changeTextPresentation(TextPresentation presentation, boolean controlRedraw)
	    {
			// Colouring is skipped when memory is short; the text is left without its new styling
			// rather than raising an error.
			if (MemChecker.getInstance().hasEnoughMemory(false, true)) {
				super.changeTextPresentation(presentation, controlRedraw);
	    	} 
			else {
				OS2200CorePlugin.logger.warn("Not enough memory to changeTextPresentation in PlusEditor.");
			}
	    }
		
		/**
		 * Content assist proposals are shown directly by the content
		 * assistant; all other operations go to the base viewer.
		 */
		public void doOperation(int operation) { 
			OS2200CorePlugin.logger.debug("");
			// Operations are ignored while the widget is missing or redraw is switched off.
			if (getTextWidget() == null || ! redraws())
				return;

			switch (operation) {
			case CONTENTASSIST_PROPOSALS:
				fContentAssistant.showPossibleCompletions();
				return;
			}
			super.doOperation(operation);
		}		
		
	    protected void print() {  
	          PrintDialog dialog = new PrintDialog(this.getControl().getShell(), SWT.PRIMARY_MODAL);
	          // When text is selected, the print dialog defaults to printing only the selection.
	          if( this.getSelectedRange().y > 0)
	          {
	             dialog.setScope(PrinterData.SELECTION);
	          }
	          PrinterData data = dialog.open();
	          if (data != null) {
	             final Printer printer = new Printer(data);
	             final Runnable printingRunnable = this.getTextWidget().print(printer);
	             // Printing runs on its own thread so the user interface stays responsive; the
	             // printer is disposed only after the print job finishes.
	             new Thread("Printing") { //$NON-NLS-1$
	                public void run() {
	                   printingRunnable.run();
	                   printer.dispose();
	                }
	             }.start();

	          }
	       }
	}

	/**
	 * createPartControl       
	 * creates the editor's controls through the base class
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		OS2200CorePlugin.logger.debug("");
		super.createPartControl(parent);
	}
	/**
	 * Gets the document being edited.
	 *
	 * @return the document
	 */
	public IDocument getDocument()
	{
		OS2200CorePlugin.logger.debug("");
		return getDocumentProvider().getDocument(getEditorInput());
	}

	/** 
	 * Sets the key binding scope of the plus editor.
	 */
	protected void initializeKeyBindingScopes() {
		OS2200CorePlugin.logger.debug("");
		setKeyBindingScopes(new String[] {"com.fenrenix.plus.editor.PlusEditorScope"});
	}
	 
	/**
	 * Overrides method from TextEditor.
	 * Provides the plus help context provider; other types go to the base class.
	 * @param required the required type.
	 * @return an object which is an instance of the required type, or null
	 * if this object does not have an available adapter of the required type.
	 */	
	public Object getAdapter(Class required) {
		// Help requests get a fresh plus help context provider each time.
		if (required == IContextProvider.class) {
			OS2200CorePlugin.logger.info("PlusEditor Adapter " + required.getName());
			return new PlusHelpContextProvider();
		}

		return super.getAdapter(required);
	}

	private int insertTabString(StringBuffer buf, int visualPosition) {
		int tabSize = getTabSize();
		// Tabs advance to the next multiple of the tab width, counted from the visual column
		// rather than the character index; with a width of 8, a tab at column 3 inserts 5 spaces
		// and a tab at column 8 inserts a full 8. A tab width of 0 in the preferences would divide
		// by zero here.
		int spaces = tabSize - (visualPosition % tabSize);
		for (int i = 0; i < spaces; i++)
			buf.append(' ');
		return spaces;
	}

	private String expandTabs(String line) {
		StringBuffer buf = new StringBuffer();
		int visualPosition = 0;
		int len = line.length();
		for (int i=0; i < len; i++) {
			char ch = line.charAt(i);
			if (ch == '\t') { // tab
				visualPosition += insertTabString(buf, visualPosition);
			}
			else {
				buf.append(ch);
				++visualPosition;
			}
		}
		return buf.toString();
	}

	private StringBuffer expandDoc(IDocument doc) {
		int lines = doc.getNumberOfLines();
		StringBuffer doc2 = new StringBuffer();
		for (int i = 0; i < lines; i++) {
			try {
				int offset = doc.getLineOffset(i);
				// The line length includes its delimiter, so the appended lines already carry
				// their own line breaks and concatenating them rebuilds the document.
				String line = doc.get(offset, doc.getLineLength(i));
				line = expandTabs(line); 
				doc2.append(line);
			} catch (BadLocationException e) {
				OS2200CorePlugin.logger.debug(e);
			}
		}
		return doc2;
	}
	
 /**
	 * Creates the breakpoint ruler, refresh and line number toggle actions.
	 */
	protected void createActions() {
		
		super.createActions();	

		plusBreakpointRulerAction = new PlusBreakpointRulerAction(this, getVerticalRuler());
	    setAction( "ManagePlusBreakpoints", plusBreakpointRulerAction ); //$NON-NLS-1$
		// Double-clicking the ruler runs the breakpoint action.
		setAction( "RulerDoubleClick", getAction("ManagePlusBreakpoints") );
		
		ResourceAction resAction = new ResourceAction( Messages.getResourceBundle(),
                "PlusEditor.ToggleLineNumbersAction.", //$NON-NLS-1$
                IAction.AS_CHECK_BOX) {
           public void run() {
              toggleLineNumberRuler();
           }
        };
		
        PlusEditorRefreshAction refreshAction = 
           new PlusEditorRefreshAction( getSite() );
        refreshAction.setActionDefinitionId( "org.eclipse.ui.file.refresh" );  //$NON-NLS-1$
        // The refresh action is updated whenever the editor state changes.
        markAsStateDependentAction( "org.eclipse.ui.file.refresh", true); //$NON-NLS-1$
        setAction( "org.eclipse.ui.file.refresh", refreshAction ); //$NON-NLS-1$
        
        resAction.setActionDefinitionId( "org.eclipse.ui.editors.lineNumberToggle" ); //$NON-NLS-1$
        setAction( "Linenumbers.Toggle", resAction ); //$NON-NLS-1$

	}
	

	/**
	 * Flips the line number ruler preference of the plus plugin.
	 */
	private void toggleLineNumberRuler()
	{
		IPreferenceStore store = PlusPlugin.getDefault().getPreferenceStore();
		store.setValue( LINE_NUMBER_RULER, ! isLineNumberRulerVisible() );
	}
	
	  /* (non-Javadoc)
	   * @see org.eclipse.ui.texteditor.AbstractDecoratedTextEditor#handlePreferenceStoreChanged(org.eclipse.jface.util.PropertyChangeEvent)
	   */
	  protected void handlePreferenceStoreChanged(PropertyChangeEvent event) {
		// Preference events can arrive before the viewer exists, so they are ignored until then.
		if (getSourceViewer() == null) { // initialize has not run
			return;
		}
		super.handlePreferenceStoreChanged(event);
		String prop = event.getProperty();
		if (prop.equals(LINE_NUMBER_RULER)) {
			initializeLineNumberRulerColumn(fLineNumberRulerColumn);
		}
	  }
	/**
	 * The editor input is always treated as writable.
	 */
	public boolean isEditorInputReadOnly() {
		return false;
	}
	
	protected void performSaveAs(IProgressMonitor progressMonitor) {
        Shell shell= getSite().getShell();
        
        final SaveAsDialog dialog= new SaveAsDialog(shell);
        
        IEditorInput original= getEditorInput();
        if( original instanceof IFileEditorInput )                   
          dialog.setOriginalFile( ((IFileEditorInput) original).getFile() );
        else if( original instanceof OS2200FileEditorInput )        
          dialog.setOriginalName( ((OS2200FileEditorInput) original).getName().toUpperCase() );
        else if( original instanceof FileStoreEditorInput )        
          dialog.setOriginalName( ((FileStoreEditorInput) original).getName().toUpperCase() );
   
        dialog.open();
        
        IPath path= dialog.getResult();
        // A null result means the dialog was cancelled, and the monitor reports that cancellation.
        if (path == null) {
            if (progressMonitor != null)
               progressMonitor.setCanceled(true);
            return;
        }

        IDocumentProvider provider= getDocumentProvider();
        // The new input is built before the provider check, but nothing is saved when there is no
        // provider.
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        FileEditorInput newInput = new FileEditorInput(file);
        
        if (provider == null) 
            return;//Silently fail
        // create link from .project file: in an OS 2200 project the new file is linked to the
        // local copy of the share's element before the save, so the save writes through the link into it
        ArrayList<ElementSelectionObject> elementSelObjs = new ArrayList<ElementSelectionObject>();
        // a local file may have no file extension
        String fileExt = "<default>";
        if( file.getFileExtension() != null )
          fileExt = file.getFileExtension();
        elementSelObjs.add( new ElementSelectionObject( file.getName(), file.getName(), fileExt ) );
        try {
          if( file.getProject().hasNature( "com.fenrenix.tde.core.OS2200" ) ) //$NON-NLS-1$
            OS2200ProjectUpdate.addLinks( file.getProject(), elementSelObjs, progressMonitor);
        } catch ( OperationCanceledException oce){
          oce.printStackTrace();
        }
        catch (CoreException ce){
          ce.printStackTrace();
        }

        boolean success= false;
        try {
            provider.aboutToChange( newInput );
            IDocument oldDoc = provider.getDocument( original );
            provider.saveDocument(progressMonitor, newInput, oldDoc, true);
            success= true;
        } catch (CoreException x) {
            IStatus status= x.getStatus();
            if (status == null || status.getSeverity() != IStatus.CANCEL)
               MessageDialog.openError(shell, Messages.getString("PlusEditor_saveAs"), //$NON-NLS-1$
                     NLSUtility.format(Messages.getString("PlusEditor_saveProblem"), //$NON-NLS-1$
                           x.getMessage()));
        } finally {
            provider.changed(newInput);
        }
        if (progressMonitor != null)
            progressMonitor.setCanceled(!success);
        
        // if saved close the original
        if (success) {
           // The original editor is looked up in the first page of the first workbench window
           // only.
           final IWorkbenchPage page = 
              PlatformUI.getWorkbench().getWorkbenchWindows()[0].getPages()[0];
           final IEditorPart editorPart = page.findEditor(original);
           // The original editor is closed without saving, since its content has just been written
           // to the new file.
           page.closeEditor(editorPart, false);
        };
        
    }
	
	public String getPartName() {
		// Part names are always shown in upper case, both when read and when set.
		return super.getPartName().toUpperCase();
	}
	
	protected void setPartName(String partName) {
		super.setPartName(partName.toUpperCase());
	}
	
	/**
     * Returns the path of the editor input in OS 2200 form.
     *
     */
	public String getTitleToolTip() {
		// The tool tip is computed once and cached, so it does not follow a later change of input.
		if (titleToolTip == null) {
			titleToolTip = EditorRelatedUtils.getPathIn2200Format(getEditorInput(), null);
		}
		return titleToolTip;
	}
	
	private String getworkFile(IFile memberFile) throws CoreException{
		String workFile;
		IProject project = memberFile.getProject();
		Properties forCreateLinks = OS2200ProjectUpdate.getProperties(project);
		// This returns the project's "workFile" property, not a value taken from the member file
		// itself; it is null when that property is missing.
		workFile         = forCreateLinks.getProperty("workFile");
		return workFile;
	}		

}
