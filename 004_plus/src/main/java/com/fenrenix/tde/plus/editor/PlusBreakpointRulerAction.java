/*
 * Toggles line breakpoints for Plus source from an editor's vertical ruler, built on the Eclipse
 * MarkerRulerAction. When the action runs, getMarkers gathers the registered Plus breakpoint
 * markers covering the clicked line. If there are none, addMarker works out that line's one-based
 * number and character range and creates a PlusLineBreakpoint inside a workspace runnable. The
 * fields carry state between these steps: fFileName is rewritten to the file's workspace path, and
 * the runnable reads it along with fLine, fStartChar and fEndChar when it runs.
 */
package com.fenrenix.tde.plus.editor;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerRulerAction;

public class PlusBreakpointRulerAction extends MarkerRulerAction {
	
	/**
	 * Marker type handed to the superclass, so its inherited toggle logic and the searches in
	 * getMarkers work only with markers of this type and its subtypes.
	 */
	public final static String PlusLineMarker = "com.fenrenix.tde.plus.plusLineBreakpointMarker"; //$NON-NLS-1$
	public static final String PlusBrkptRulerAction = "PlusBrkptRulerAction"; //$NON-NLS-1$

	/**
	 * Line of the last ruler click; zero-based when read from the ruler, then incremented so it is
	 * one-based when the breakpoint is checked and created.
	 */
	private int fLine = 0;
	/**
	 * Document offsets of the clicked line's start and end; both stay -1 until addMarker computes
	 * them.
	 */
	private int fStartChar = -1;
	private int fEndChar = -1;
	private IResource fResource;
	private IProject fProjectResource;

	/**
	 * Starts as the editor input's name and is replaced with the file's full workspace path in
	 * getMarkers and addMarker; it keys the existence checks on PlusLineBreakpoint.
	 */
	String fFileName = ""; //$NON-NLS-1$
	ITextEditor plusEditor;

	public PlusBreakpointRulerAction(ITextEditor editor, IVerticalRulerInfo ruler) {
		// "ManagePluslBreakpoints." is the key prefix for the action's text in the message bundle,
		// and false keeps the superclass from prompting for a marker label.
		super(Messages.getResourceBundle(), "ManagePluslBreakpoints.", editor, ruler, PlusLineMarker, false); //$NON-NLS-1$
		plusEditor = editor;

		fFileName = plusEditor.getEditorInput().getName();
	
		// fResource stays null when the input does not adapt to a workspace file.
		IFile file = (IFile) plusEditor.getEditorInput().getAdapter(IFile.class);
		if (file != null) {
			fResource = file;
			fProjectResource = fResource.getProject();
		}
	}

	/**
	 * Because this always answers true, getMarkers filters markers only by breakpoint registration
	 * and by whether their position covers the clicked line.
	 */
	protected boolean breakpointElementInEditor(IBreakpointManager breakpointManager, IMarker breakpointMarker) {
		/*
		 * Every Plus breakpoint marker is treated as belonging to this editor.
		 */
		return true;
	}

	/**
	 * This method returns a List of markers 
	 * Called in order to perform the run() action.
	 * Those Plus breakpoints that are "Already in" this List are "untoggled".
	 * For those that are not in the List(markers not yet toggled),
	 * the addMarker() method will start.
	 */
	protected List getMarkers() {						
		List markers = new ArrayList();
		IResource resource = this.getResource();
		IDocument document = this.getDocument();
		AbstractMarkerAnnotationModel model = this.getAnnotationModel();
		if (model != null) {
			try {
				IMarker[] existingMarkers = null;
				if (resource instanceof IFile) {
					// Side effect: later lookups in addMarker use this full path.
					fFileName = resource.getFullPath().toOSString();
					existingMarkers = resource.findMarkers(PlusLineMarker, true,IResource.DEPTH_INFINITE);
				} else {
					// Without a file resource, the search covers every resource in the workspace.
					existingMarkers = OS2200CorePlugin.getWorkspace().getRoot().findMarkers(PlusLineMarker, true,IResource.DEPTH_INFINITE);
				}
				if (existingMarkers != null) {
					IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
					for (int i = 0; i < existingMarkers.length; i++) {
						IBreakpoint breakpoint = breakpointManager.getBreakpoint(existingMarkers[i]);
						// A marker with no registered breakpoint is ignored, so the click counts
						// as empty and a new breakpoint is added rather than the stale marker
						// removed.
						if (breakpoint != null && breakpointManager.isRegistered(breakpoint)) {
							if (breakpointElementInEditor(breakpointManager, existingMarkers[i])) {							
								Position p = model.getMarkerPosition(existingMarkers[i]);
								if (this.includesRulerLine(p, document))
									markers.add(existingMarkers[i]);
							}
						}
					}
					return markers;
				}
			} 
			catch (CoreException ce) {}
		}
		// With no annotation model the list is empty; a CoreException is swallowed, leaving
		// whatever was gathered before it.
		return markers;
	}
	
	/* addMarker() method:
	 * Here is basically where a Plus breakpoint is toggled,
	 * for the line of the last mouse activity on the ruler.
	 */
	protected void addMarker() {
		IEditorInput ei = getTextEditor().getEditorInput();
		if (this.getDocument() == null)
			return;
		
		// The cast requires the editor's document to be a jface Document.
		int numLines = ((Document) this.getDocument())
				.getNumberOfLines();

		fLine = getVerticalRulerInfo().getLineOfLastMouseButtonActivity();

		// A ruler line beyond the document's line count cannot hold a breakpoint, so nothing is
		// created.
		if (fLine > numLines) {
			return;
		} else {
			try {
				fStartChar = this.getDocument().getLineOffset(fLine);

				int numLines2 = 0;
				int lenLine = this.getDocument().getLineLength(fLine);
				// The line length includes its delimiter; for example, a line at offset 100 with
				// length 12 gives fStartChar 100 and fEndChar 112.
				fEndChar = fStartChar + lenLine;
				numLines2 = this.getDocument().getNumberOfLines();
				// The end is pulled back by two only when the line count read here differs from
				// the first read and the line is longer than one character, giving 110 in the
				// example above.
				if ((numLines2 != numLines) && lenLine != 1 && lenLine != 0)
					fEndChar -= 2;
				// Converts the zero-based ruler line to the one-based number passed to
				// PlusLineBreakpoint.
				fLine++;
			} catch (BadLocationException e) {
				OS2200CorePlugin.logger.error("Bad Location", e); //$NON-NLS-1$
				OS2200CorePlugin.logger.info("Bad Location", e);
				return;
			}
		}
		if (ei instanceof IFileEditorInput) {
			// Correct line numbers if the editor is dirty (save has not yet been done)
			IMarker marker; 
			// When the editor has unsaved edits, an existing marker found for this file and line
			// has its line re-derived from the position the annotation model now tracks for it.
			if (getTextEditor().isDirty()) {			    
				try {
					AbstractMarkerAnnotationModel model = getAnnotationModel();
					marker = PlusLineBreakpoint.lineBreakpointMarkerExists(fFileName, fLine);
					if (model != null && (marker == null)) {
						// No existing marker on this line: nothing to correct								
					} else{
						if(marker != null && model != null){
						if(model instanceof AbstractMarkerAnnotationModel){
							// position will be null if the marker is no longer valid. 
							Position position = model.getMarkerPosition(marker);
							if(position != null && !position.isDeleted()){							
								int markerPositionStart = position.getOffset();
								int lineOfSetCache = fLine;
								try {
									int lineOfSet = getDocument().getLineOfOffset(markerPositionStart);
									fLine = lineOfSet + 1;
								} catch (BadLocationException e) {								
									fLine = lineOfSetCache;
								}								
							}																
						}
						}							
					}
				} catch (CoreException e) {
					OS2200CorePlugin.logger.error("Bad Location", e); //$NON-NLS-1$
					OS2200CorePlugin.logger.info("Bad Location", e);
				}
			}
			IFile file = ((IFileEditorInput) ei).getFile();
			fFileName = file.getFullPath().toOSString();
			if (file != null) {
				fResource = file;
				fProjectResource = fResource.getProject();
				Map attributes = new HashMap(10);
				// The anonymous runnable reads the fields when it runs, which happens during the
				// synchronous workspace run call below.
				IWorkspaceRunnable wr = new IWorkspaceRunnable() {
				// Run as a workspace runnable in order to create the
				// breakpoint in an atomic operation
					public void run(IProgressMonitor monitor)  throws CoreException  {
						try {							
							// Skipping an existing breakpoint on the same file and line prevents
							// duplicates.
							if (!PlusLineBreakpoint.lineBreakpointExists(fFileName, fLine)) {
								new PlusLineBreakpoint(fResource, fLine, fStartChar, fEndChar, true,attributes);
							}
						} catch (CoreException e) {
							OS2200CorePlugin.logger.error("FenrenixInternalError",e); //$NON-NLS-1$
							OS2200CorePlugin.logger.info("Error Creating Plus Breakpoint", e);
						}
					}
				};

				try{
				// Workspace.run batches the marker changes into one operation; the null monitor
				// means no progress reporting.
				ResourcesPlugin.getWorkspace().run(wr, null);
				}catch(CoreException e) {
					OS2200CorePlugin.logger.error("FenrenixInternalError",e); //$NON-NLS-1$
					OS2200CorePlugin.logger.info("Error Creating Plus Breakpoint", e);
				}
			}
		}
	}
}
