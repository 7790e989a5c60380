package org.eclipse.cobol.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.cobol.ui.CBDTUiPlugin;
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
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerRulerAction;

/**
 * Ruler action that toggles COBOL line breakpoints. MarkerRulerAction adds a marker when
 * getMarkers() returns an empty list, and otherwise removes the markers it returns.
 */
public class COBOLBreakpointRulerAction extends MarkerRulerAction {
	private static  String COBOL_LINE_BREAKPOINT = "org.eclipse.cobol.debug.cobolLineBreakpointMarker"; //$NON-NLS-1$
	private int fLine; 						// Line on which a breakpoint needs to be toggled
	private int fStartChar; 				// Start offset of the breakpoint marker
	private int fEndChar; 					// End offset of the breakpoint marker
	private IResource fResource; 			// Resource for placing the breakpoint marker
	private IProject fProjectResource; 		// Project for the resource
	String fFileName = new String(""); 		// Complete path of the resource

	/** This is the constructor of COBOLBreakpointRulerAction */
	public COBOLBreakpointRulerAction(IVerticalRuler ruler, ITextEditor editor) {
		super(Messages.getResourceBundle(), "ManageCobolBreakpoints.", editor, ruler, COBOL_LINE_BREAKPOINT, true); //$NON-NLS-1$
		fFileName = new String(""); //$NON-NLS-1$
		fProjectResource = null;
		fResource = null;
		fLine = 0;
		fStartChar = -1;
		fEndChar = -1;
	}

	/**
	 * Always true, so every registered breakpoint marker on the clicked ruler line qualifies.
	 * Subclasses can narrow this.
	 */
	protected boolean breakpointElementInEditor(IBreakpointManager breakpointManager, IMarker marker) {
		return true;
	}

	/**
	 * Returns the markers of the breakpoints to be removed
	 * 
	 * @see MarkerRulerAction#getMarkers()
	 */
	protected List getMarkers() {
		ArrayList breakpointMarkers = new ArrayList();
		IResource resource = getResource();
		IDocument document = getDocument();
		AbstractMarkerAnnotationModel annotationModel = getAnnotationModel();
		if (annotationModel != null) {
			try {
				IMarker[] markers = null;
				if (resource instanceof IFile) {
					// Cached so that addMarker can look up an existing marker by this path when
					// the editor is dirty.
					fFileName = resource.getFullPath().toOSString(); // we have the complete path here
					markers = resource.findMarkers(COBOL_LINE_BREAKPOINT, true, IResource.DEPTH_INFINITE);
				} else { // No file resource: search the whole workspace
					markers = CBDTUiPlugin.getWorkspace().getRoot().findMarkers(COBOL_LINE_BREAKPOINT, true, IResource.DEPTH_INFINITE);
				}
				if (markers != null) { // Collect the marker belonging to the file for which the selection is made to remove breakpoint
					IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
					
					for (int i= 0; i < markers.length; i++) {
						// Verify that the breakpoint is correctly registered/installed.
						// The breakpoint marker should be present for the breakpoint to be removed.
						IBreakpoint breakpoint = manager.getBreakpoint(markers[i]);
						// Markers with no registered breakpoint are skipped. For such a line the
						// list stays empty and the click adds a breakpoint instead.
						if (breakpoint != null && manager.isRegistered(breakpoint) && breakpointElementInEditor(manager, markers[i])) {
							Position position = annotationModel.getMarkerPosition(markers[i]);
							// The annotation-model position is used, so a marker moved by unsaved
							// edits still matches the line it now shows on.
							if (includesRulerLine(position, document)) {
								breakpointMarkers.add(markers[i]);
							}
						}
					}
					return breakpointMarkers;
				}
			} catch (CoreException ce) {
			}
		}
		// Reached when there is no annotation model or the marker search threw. An empty list
		// makes the click add a breakpoint.
		return breakpointMarkers;
	}

	/**
	 * @see MarkerRulerAction#addMarker()
	 */
	protected void addMarker() {
		final ITextEditor editor = getTextEditor();
		IEditorInput editorInput = editor.getEditorInput();
		// Avoid breakpoint installation if document handle is null
		if (getDocument() == null) {
			return;
		}
		int actualLineCount = ((Document) getDocument()).getNumberOfLines();

		// The ruler line is 0-based here. A click below the last line does nothing.
		fLine = getVerticalRulerInfo().getLineOfLastMouseButtonActivity();
		// Ignore ruler clicks beyond the last line of the document
		if (fLine >= actualLineCount){
			return;
		}
		try {
			fStartChar = getDocument().getLineOffset(fLine);
			int lineLength = getDocument().getLineLength(fLine);
			// Example: a line at offset 100 with length 12 and a one-character delimiter gives a
			// range of 100 to 111.
			fEndChar = fStartChar + lineLength;
			// Exclude the line delimiter (the last line has none) from the marker range
			if (fLine < actualLineCount - 1 && lineLength > 0){
				fEndChar -= getDocument().getLineDelimiter(fLine).length();
			}
			// Done after the offsets are read, because IDocument lines are 0-based. For example,
			// ruler line 4 becomes breakpoint line 5.
			fLine++; // breakpoint lines are 1-based
		} catch (BadLocationException ble) {
			CBDTUiPlugin.logError(ble);
			return; // Graceful return
		}

		if (editorInput instanceof IFileEditorInput) {

			// In a dirty editor, an existing marker may have moved with unsaved edits. Its tracked
			// position gives its current line, so the existence check below still finds it.
			if (editor.isDirty()) {
				try {
					AbstractMarkerAnnotationModel model = null;
						model = getAnnotationModel();
						// Find the marker ( & there should be only 1) at the line
						IMarker breakpointMarker = COBOLDebugUtil.lineBreakpointMarkerExists(fFileName, fLine);
					    
						if (model != null && breakpointMarker != null && model instanceof AbstractMarkerAnnotationModel) {
							Position currLine = model.getMarkerPosition(breakpointMarker);
							if (currLine != null && !currLine.isDeleted()) {
								int currOffset = currLine.getOffset(); // Get the current offset				
								int oldFLine = fLine;
								try {
									// getLineOfOffset is 0-based, hence the +1 to match fLine.
									fLine = getDocument().getLineOfOffset(currOffset) + 1; // Get the current line number corresponding to the offset
								} catch (BadLocationException be) {
									fLine = oldFLine; // Revert line number if the operation fails
								}
							}
						}
					
				} catch (CoreException ce) {
					CBDTUiPlugin.logError(ce);
				}
			}

			IFile file = ((IFileEditorInput) editorInput).getFile();
			fFileName = file.getFullPath().toOSString();
			if (file != null) {
				fResource = file;
				fProjectResource = fResource.getProject();
				// Runs as a workspace operation, so resource-change notifications for the new
				// marker are batched until it finishes.
				final IWorkspaceRunnable wr = new IWorkspaceRunnable() {
					public void run(IProgressMonitor monitor) throws CoreException {
						// This check keeps repeated clicks on the same line from creating
						// duplicate breakpoints.
						try { // Put the marker only if it does not already exist
							if (!COBOLDebugUtil.lineBreakpointExists(fFileName, fLine)) {
								HashMap attributesMap = new HashMap(10);
								COBOLDebugUtil.createLineBreakpoint(fResource, fFileName, fLine, fStartChar,
										fEndChar, true, attributesMap);
							}
						} catch (CoreException ce) {
							CBDTUiPlugin.logError(ce);
						}
					}
				};
				try {
					ResourcesPlugin.getWorkspace().run(wr, null);
				} catch (CoreException ce) {
					CBDTUiPlugin.logError(ce);
				}
			}
		}
	}

	/**
	 * @see MarkerRulerAction#removeMarkers(List)
	 */
	protected void removeMarkers(List markers) {
		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		try {
			for (Iterator iter = markers.iterator(); iter.hasNext();) {
				IMarker marker = (IMarker) iter.next();
				// With delete set to true, the underlying marker is deleted too. A CoreException
				// stops the loop, leaves any remaining markers in place and shows one error
				// dialog.
				breakpointManager.removeBreakpoint(breakpointManager.getBreakpoint(marker), true);
			}
		} catch (CoreException ce) {
			ErrorDialog.openError(getTextEditor().getSite().getShell(),
					Messages.getString("ManageBreakpoints.error.removing.title1"), //$NON-NLS-1$
					Messages.getString("ManageBreakpoints.error.removing.message1"), ce.getStatus()); //$NON-NLS-1$
		}
	}

	/** Set the line number for which the breakpoint should be put. */
	protected void setLine(int line) {
		fLine = line;
	}

	/** Get the line number for which the breakpoint should be put. */
	protected int getLine() {
		return fLine;
	}
	// Clears the references to the resource and its project
	public void dispose()
	{
		// Only the references are dropped; markers and breakpoints stay.
		if (fProjectResource != null)
			fProjectResource = null;
		if (fResource != null)
			fResource = null;
	}
}
