/*
 * Adds or removes COBOL line breakpoints from an editor's vertical ruler. getMarkers gathers the
 * registered COBOL line-breakpoint markers covering the clicked line. The base MarkerRulerAction
 * calls addMarker when that list is empty and removeMarkers otherwise. addMarker computes a
 * one-based line and a character range into fields, which its workspace runnable then reads.
 * fFileName is shared by both paths: getMarkers sets it, and addMarker's unsaved-editor branch
 * reads it before reassigning it.
 */
package org.eclipse.cobol.debug.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.cobol.debug.internal.core.model.COBOLBreakpointManager;
import org.eclipse.cobol.debug.ui.COBOLDebugUIPlugin;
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
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerRulerAction;

public class COBOLBreakpointRulerAction extends MarkerRulerAction
{
	/**
	 * Marker type searched in getMarkers; the true flag passed with it also matches subtypes.
	 */
	private static final String COBOL_LINE_BREAKPOINT = "org.eclipse.cobol.debug.cobolLineBreakpointMarker"; //$NON-NLS-1$
	
	/**
	 * Holds a zero-based line while addMarker computes offsets, then a one-based line from the
	 * increment onward; lookups and breakpoint creation use the one-based value.
	 */
	private int fLine;
	private int fStartChar;
	private int fEndChar;
	private IResource fResource;
	private IProject  fProjectResource;
	private String  fFileName;

	
	public COBOLBreakpointRulerAction(IVerticalRulerInfo ruler, ITextEditor editor)
	{
		// Label keys are read from the bundle under the given prefix; false means no label is
		// asked for when a marker is added.
		super(Messages.getResourceBundle(), "ManageCobolBreakpoints.", editor, ruler, IBreakpoint.BREAKPOINT_MARKER, false); //$NON-NLS-1$
		fFileName   = "";
		fProjectResource = null;
		fResource = null;
		fLine  = 0;
		// -1 marks that no character range has been computed yet.
		fStartChar = -1;
		fEndChar = -1;
	}
	
	protected boolean breakpointElementInEditor(IBreakpointManager breakpointManager, IMarker marker) 
	{
		// Always true, so any registered marker whose position covers the ruler line is accepted.
		return true; // No simple way to find one at this point
	}
	
	protected List getMarkers() 
	{
		List markers = new ArrayList();
		IResource resource = getResource();
		IDocument document = getDocument();
		AbstractMarkerAnnotationModel model = getAnnotationModel();
		if (model != null) 
		{
			try 
			{
				IMarker[] allMarkers = null;
				if (resource instanceof IFile) 
				{
					// Kept so addMarker can look up an existing marker by this path when the
					// editor is unsaved.
					fFileName  = ((IFile)resource).getFullPath().toOSString();
					allMarkers = resource.findMarkers(COBOL_LINE_BREAKPOINT, true, IResource.DEPTH_INFINITE);
				} 
				else 
				{
					// Without a file resource, the whole workspace is searched.
					allMarkers = COBOLDebugUIPlugin.getWorkspace().getRoot().findMarkers(COBOL_LINE_BREAKPOINT, true, IResource.DEPTH_INFINITE);
				}
				if (allMarkers != null) 
				{
					IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
					for (int i = 0; i < allMarkers.length; i++) 
					{
						IBreakpoint breakpoint = breakpointManager.getBreakpoint(allMarkers[i]);
						// The marker must map to a breakpoint that the manager has registered, and
						// its tracked position must include the last-clicked ruler line.
						if (breakpoint != null && breakpointManager.isRegistered(breakpoint) && breakpointElementInEditor(breakpointManager, allMarkers[i]) && includesRulerLine(model.getMarkerPosition(allMarkers[i]), document)) 
						{
							markers.add(allMarkers[i]);
						}

					}
				}
			} 
			catch (CoreException e) 
			{
				COBOLDebugUIPlugin.logError(e);
			}
		}
		return markers;
	}
	/*
	 * @see MarkerRulerAction#addMarker()
	 */
	protected void addMarker() 
	{
		final IEditorInput  editorInput = getTextEditor().getEditorInput();
		
		if(getDocument() == null)
			return;
		
		// Snapshot of the line count, used both to reject clicks beyond the text and in the
		// delimiter test below.
		int numberOfLineInSourceFile    = ((Document)getDocument()).getNumberOfLines();
		
		// Zero-based line of the most recent ruler click.
		fLine = getVerticalRulerInfo().getLineOfLastMouseButtonActivity();	
		
		// Discard if trying to add a marker to an unlisted line
		if (fLine > numberOfLineInSourceFile)
			return;

		try 
		{
			fStartChar = getDocument().getLineOffset(fLine);
			int delimiterLength = 0;
			// Drop a two-character delimiter from the selection when the line count
			// differs and the line is neither empty nor a single character.
			int lineLength = getDocument().getLineLength(fLine);
			// A two-character delimiter is dropped only when the current line count differs from
			// the snapshot; lines of length 0 or 1 keep their full length either way.
			if ( getDocument().getNumberOfLines() != numberOfLineInSourceFile) {
			    if ( lineLength != 1 && lineLength != 0 ) {
			        delimiterLength = 2;
			    }
			} else {
			    delimiterLength = 0;
			}
			
			// Example: line offset 40, length 12, delimiter 0 gives fEndChar 52; with delimiter 2
			// it would be 50.
			fEndChar = fStartChar + lineLength - delimiterLength;
			fLine++;

		} 
		catch(BadLocationException exc)
		{
			// On a bad line offset nothing is created.
			COBOLDebugUIPlugin.logError(exc);
			return;
		}
		
		if (editorInput instanceof IFileEditorInput)
		{
			// In an unsaved editor the text may have moved relative to the saved marker, so an
			// existing marker's tracked position is used to recompute the line.
			if (getTextEditor().isDirty())
			{
				try 
				{
					AbstractMarkerAnnotationModel   model  = getAnnotationModel();
					IMarker      marker = COBOLDebugUtil.lineBreakpointMarkerExists(fFileName, fLine);
					
					if (model != null && marker != null && model instanceof AbstractMarkerAnnotationModel) 
					{
						Position position = model.getMarkerPosition(marker);
						if (position != null && !position.isDeleted()) 
						{
							int pos = position.getOffset();
							int line = fLine;
							try 
							{
								fLine = getDocument().getLineOfOffset(pos)+1; 
							} 
							catch (BadLocationException e) 
							{
								fLine = line;
							}
						}
					}
				} 
				catch (CoreException ce) 
				{
					COBOLDebugUIPlugin.logError(ce);
				}
			}
			final IFile input = ((IFileEditorInput) editorInput).getFile();
			// Reassigned to this file so the runnable checks and creates the breakpoint against
			// the edited file.
			fFileName = input.getFullPath().toOSString();
			
			if ( input != null ) 
			{
				fResource   = input;
				fProjectResource = fResource.getProject();
				
				// Runs as one workspace operation; the runnable reads fLine, fStartChar, fEndChar,
				// fResource and fFileName when it executes, not when it is built.
				IWorkspaceRunnable wr= new IWorkspaceRunnable() 
				{
					public void run(IProgressMonitor monitor) throws CoreException {
						try 
						{
							// Only create a breakpoint if none exists on this line
							if ( !COBOLDebugUtil.lineBreakpointExists(fFileName, fLine)) 
							{
								HashMap attributes = new HashMap(10);
								// Called with an empty attribute map; the existence check above
								// keeps a second click on an already-marked line from adding a
								// duplicate.
								COBOLDebugUtil.createLineBreakpoint(fResource, fFileName, fLine, fStartChar, fEndChar, true, attributes);
							}
						} 
						catch (CoreException ce) 
						{
							COBOLDebugUIPlugin.logError(ce);
						}
					}
				};
				try 
				{
					ResourcesPlugin.getWorkspace().run(wr, null);
				} 
				catch (CoreException e) 
				{
					COBOLDebugUIPlugin.logError(e);
				}
			}	
		}
	}
	
	
	
	protected void removeMarkers(List markers) 
	{
		// Returns without doing anything if either plugin or its breakpoint manager is
		// unavailable.
		if (COBOLDebugPlugin.getDefault() == null || DebugPlugin.getDefault() == null ) 
			return;
		COBOLBreakpointManager  manager = COBOLDebugPlugin.getDefault().getBreakpointManager();
		IBreakpointManager      bpManager= DebugPlugin.getDefault().getBreakpointManager();
		if(bpManager == null || manager == null)
			return;
		
		try 
		{
			Iterator e = markers.iterator();
			while (e.hasNext()) 
			{
				IMarker marker = (IMarker) e.next();
				// Passing true also deletes the marker. The first CoreException ends the loop, so
				// later markers stay in place, and the error is shown in a dialog.
				bpManager.removeBreakpoint(bpManager.getBreakpoint(marker), true);
			}
		} 
		catch (CoreException ce) 
		{
			ErrorDialog.openError(getTextEditor().getSite().getShell(), Messages.getString("ManageBreakpoints.error.removing.title1"), //$NON-NLS-1$ //$NON-NLS-2$
					Messages.getString("ManageBreakpoints.error.removing.message1"), ce.getStatus()); //$NON-NLS-1$
		}
	}
	
	/**
	 * Setter for the line member 
	 * @param line
	 */
	protected void setLine(int line)
	{
		fLine = line;
	}
	
	
	/**
	 * Getter for the line member 
	 * @return the line
	 */
	protected int getLine()
	{
		return fLine;
	}
	
}
