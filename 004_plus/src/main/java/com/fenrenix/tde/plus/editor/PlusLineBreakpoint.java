/*
 * Models a debug line breakpoint backed by a workspace marker. The constructor creates the marker,
 * fills the caller's attribute map, writes it to the marker and registers with the breakpoint
 * manager, all inside one workspace runnable so the steps run as a single batched operation. The
 * stored source name is the resource's full OS path, and the two static lookups match breakpoints
 * by marker type, that source name and line number. Most failures are logged rather than rethrown.
 */
package com.fenrenix.tde.plus.editor;

import com.fenrenix.tde.core.OS2200CorePlugin;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.LineBreakpoint;

public class PlusLineBreakpoint extends LineBreakpoint 
{
	/**
	 * Marker type passed to createMarker; the static lookups compare marker types against the same
	 * literal, so both must change together.
	 */
	public static final String PlusLineBreakpointMarker = "com.fenrenix.tde.plus.plusLineBreakpointMarker"; 
	public static final String Plus_Line_Breakpoint = "com.fenrenix.tde.plus.plusLineBreakpoint"; 
	private IFile fileBreak;
	private int breakLine;

	/**
	 * Attribute key read by getSourceName and used by the lookups to match a file.
	 */
	static final String SOURCE_NAME = "com.fenrenix.tde.plus.sourceName";
    /**
     * Hit count attribute key; the constructor always stores 0 under it.
     */
    static final String HIT_COUNT   = "com.fenrenix.tde.plus.debug.hitCount";

	public PlusLineBreakpoint() 
	{
	}

	
	/**
	 * The attributes map is filled in place, so it must be non-null and mutable; errors are logged
	 * and leave the breakpoint possibly without a marker or unregistered.
	 */
	public PlusLineBreakpoint(final IResource resource, final int lineNumber, final int charStart, final int charEnd, final boolean enabled, final Map attributes) throws DebugException 
	{
		IWorkspaceRunnable workspaceRunnable = new IWorkspaceRunnable() 
		{
			public void run(IProgressMonitor monitor) throws CoreException 
			{
			  try
              {
                // The marker must exist first, because addLineBreakpointAttributes calls
                // setPersisted and setAttributes uses ensureMarker, and both write to it.
                setMarker(resource.createMarker(PlusLineBreakpointMarker));
                addLineBreakpointAttributes(attributes, getModelIdentifier(), enabled, lineNumber, charStart, charEnd, resource.getFullPath().toOSString(), 0);
                
                try
                {
                  ensureMarker().setAttributes(attributes);
                }
                catch(Exception e)
                {
                  OS2200CorePlugin.logger.error("FenrenixInternalError",e); 
                  OS2200CorePlugin.logger.error("Error creating Plus Breakpoint",e);
                }
                // Registration comes last so the manager receives a breakpoint whose marker
                // already carries its line and source attributes.
                addToBreakpointManager();
              }
              catch(CoreException e)
              {
                OS2200CorePlugin.logger.error("FenrenixInternalError",e);
                OS2200CorePlugin.logger.error("Error creating Plus Breakpoint",e); 
              }
              catch(Exception e)
              {
                OS2200CorePlugin.logger.error("FenrenixInternalError",e);
                OS2200CorePlugin.logger.error("Error creating Plus Breakpoint",e); 
              }
			}
		};
		try 
		{
			// A null monitor means no progress reporting; the workspace batches the marker changes
			// into one resource notification.
			ResourcesPlugin.getWorkspace().run(workspaceRunnable, null);
		} 
        catch (CoreException e) 
        {
          OS2200CorePlugin.logger.error("FenrenixInternalError",e);
          OS2200CorePlugin.logger.error("Error creating Plus Breakpoint",e); 
        }
        catch(Exception e)
        {
          OS2200CorePlugin.logger.error("FenrenixInternalError",e);
          OS2200CorePlugin.logger.error("Error creating Plus Breakpoint",e); 
        }
	}

	/**
	 * The static lookups ask the manager only for breakpoints reporting this id, so a change here
	 * must be mirrored there.
	 */
	public String getModelIdentifier() 
	  {
		return "com.fenrenix.tde.debug.os2200";
	  }

	/**
	 * Returns an empty string when there is no marker or reading fails.
	 */
	public String getSourceName() 
	{
      try
      {
        if(ensureMarker() == null)
        {
          return "";
        }
        else
        {
          // Yields null if the attribute was never set; the lookups then hit a
          // NullPointerException on equals, which they catch and log.
          return (String)ensureMarker().getAttribute(SOURCE_NAME);
        }
      }
      catch(Exception e)
      {
        OS2200CorePlugin.logger.error("FenrenixInternalError",e);  
      }
      return "";
	}

	/**
	 * Registration is skipped without error if the debug plugin or its manager is unavailable.
	 */
	protected void  addToBreakpointManager() throws CoreException 
	{
		DebugPlugin plugin = DebugPlugin.getDefault();
		if (plugin != null) 
		{
			IBreakpointManager manager = plugin.getBreakpointManager();
		    if (manager != null) 
		    {
		    	manager.addBreakpoint(this);
		    }
		}
	}

	  /**
	   * The id, enabled and persisted keys are the IBreakpoint attribute names, and the line and
	   * char keys are the IMarker names. For example, (map, id, true, 12, 340, 355, "/p/a", 0)
	   * leaves eight entries, with persisted forced to true whatever the caller passes.
	   */
	  public void addLineBreakpointAttributes(Map attributes, String modelIdentifier, boolean enabled, int lineNumber, int charStart, int charEnd, String sourceName, int hitCount)
	  {
		  attributes.put("org.eclipse.debug.core.id", modelIdentifier);
		  attributes.put("org.eclipse.debug.core.enabled", new Boolean(enabled));
		  attributes.put("lineNumber", new Integer(lineNumber));
		  attributes.put("charStart", new Integer(charStart));
		  attributes.put("charEnd", new Integer(charEnd));
		  attributes.put("org.eclipse.debug.core.persisted", new Boolean(true));
		  attributes.put(SOURCE_NAME, new String(sourceName));
		  attributes.put(HIT_COUNT, new Integer(hitCount));
		  try
	      {
	        // Writes to the marker immediately, so a marker must already be set.
	        super.setPersisted(true);
	      }
	      catch(CoreException e)
	      {
	        OS2200CorePlugin.logger.error("FenrenixInternalError",e);    
	      }
	
	  }
	  
	  /**
	   * Returns the marker of the first matching Plus line breakpoint, or null.
	   */
	  public static IMarker lineBreakpointMarkerExists(String fileName, int lineNumber) throws CoreException
	  {
	    // These literals repeat getModelIdentifier and PlusLineBreakpointMarker.
	    String modelIdentifier  = "com.fenrenix.tde.debug.os2200";
	    String breakpointMarker = "com.fenrenix.tde.plus.plusLineBreakpointMarker";
	    
	    IBreakpoint[] breakpoints = null;

	    DebugPlugin defaultDebugPlugin = DebugPlugin.getDefault();
	    IBreakpointManager breakpointManager = defaultDebugPlugin.getBreakpointManager();
	    breakpoints = breakpointManager.getBreakpoints(modelIdentifier);
	    
	    // Scans in the manager's order and returns the first match, so duplicates at the same line
	    // return only one marker.
	    for(int count = 0; count < breakpoints.length; count++)
	    {
	      if ( breakpoints[count] instanceof PlusLineBreakpoint )
	      {
	    	PlusLineBreakpoint currentBreakpoint = (PlusLineBreakpoint)breakpoints[count];
	      
	        try
	        {
	          // fileName must be in the stored full OS path form to match. getLineNumber reads the
	          // marker's line attribute.
	          if(currentBreakpoint.getMarker().getType().equals(breakpointMarker) &&
	             currentBreakpoint.getSourceName().equals(fileName) &&
	             currentBreakpoint.getLineNumber() == lineNumber)
	          {
	            return currentBreakpoint.getMarker();
	          }
	        }
	        catch(CoreException e)
	        {
	          // A failure on one breakpoint is logged and the scan goes on to the next.
	          OS2200CorePlugin.logger.error("Fenrenix Internal Error", e);   
	        }
	        catch(NullPointerException e)
	        {
	          OS2200CorePlugin.logger.error("Fenrenix Internal Error", e);     
	        }
	      }
	    }
	    return null;
	  }
	  
	  /**
	   * Same matching rules as lineBreakpointMarkerExists, but it reports only whether a match
	   * exists.
	   */
	  public static boolean lineBreakpointExists(String fileName, int lineNumber)throws CoreException
	  {
	    String modelIdentifier  = "com.fenrenix.tde.debug.os2200";
	    String breakpointMarker = "com.fenrenix.tde.plus.plusLineBreakpointMarker";
	    
	    IBreakpoint[] breakpoints = null;
	    DebugPlugin defaultDebugPlugin = DebugPlugin.getDefault();
	    IBreakpointManager breakpointManager = defaultDebugPlugin.getBreakpointManager();
	    breakpoints = breakpointManager.getBreakpoints(modelIdentifier);
	    
	    for(int count = 0; count < breakpoints.length; count++)
	    {
	      if (breakpoints[count] instanceof PlusLineBreakpoint )
		  {
	        PlusLineBreakpoint currentBreakpoint = (PlusLineBreakpoint)breakpoints[count]; 
	        try
	        {
	          if(currentBreakpoint.getMarker().getType().equals(breakpointMarker) &&
	             currentBreakpoint.getSourceName().equals(fileName) &&
	             currentBreakpoint.getLineNumber() == lineNumber)
	          {
	            return true;
	          }
	        }
	        catch(CoreException e)
	        {
	          OS2200CorePlugin.logger.error("Fenrenix Internal Error", e);    
	        }
	        catch(NullPointerException e)
	        {
	          OS2200CorePlugin.logger.error("Fenrenix Internal Error", e);	        	
	        }
		  }
	    }
	    return false;
	  }
  
}
