/*
 * Supplies the Eclipse debug views with labels, icons, detail text and editor inputs for COBOL
 * debug elements: breakpoints and their markers, variables, values, stack frames, threads and
 * debug targets. getText and getImage check the element's runtime type and hand it to a matching
 * helper. computeDetail builds a multi-line description that reuses the same value formatting.
 * Formatting depends on shared state: getText rereads the hexadecimal and ASCII flags from the UI
 * plugin's preference store on every call, setAttribute sets the type-name flag, and the
 * constructor loads the list of string type IDs once. Most helpers log a NullPointerException or
 * debug exception and return null, an empty string or "null" instead of passing it on.
 */
package org.eclipse.cobol.debug.ui;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.cobol.core.debug.model.ICOBOLBreakpoint;
import org.eclipse.cobol.core.debug.model.ICOBOLDebugTarget;
import org.eclipse.cobol.core.debug.model.ICOBOLHitCountBreakpoint;
import org.eclipse.cobol.core.debug.model.ICOBOLLineBreakpoint;
import org.eclipse.cobol.core.debug.model.ICOBOLStackframe;
import org.eclipse.cobol.core.debug.model.ICOBOLThread;
import org.eclipse.cobol.core.debug.model.ICOBOLType;
import org.eclipse.cobol.core.debug.model.ICOBOLValue;
import org.eclipse.cobol.core.debug.model.ICOBOLVariable;
import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.cobol.debug.internal.core.breakpoints.COBOLLineBreakpoint;
import org.eclipse.cobol.debug.ui.views.COBOLWatchView;
import org.eclipse.cobol.ui.views.common.RemoteFile;
import org.eclipse.cobol.ui.views.common.RemoteFileEditorInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class COBOLDebugModelPresentation implements IDebugModelPresentation
{
  
  /**
   * When true, getTextValueString appends the hexadecimal form of a COBOL value. Only getText
   * refreshes it, so computeDetail uses whatever the last getText call read.
   */
  private boolean fHexaDecimal;

  /**
   * When true, getTextValueString appends the character form of a COBOL value in brackets. Like
   * the hex flag, only getText refreshes it.
   */
  private boolean fAscii;
  /**
   * When true, getVariableText puts the variable's reference type name in front of its name. Only
   * setAttribute with DISPLAY_VARIABLE_TYPE_NAMES changes it.
   */
  private boolean fShowType;

  /**
   * Type IDs whose values are shown in double quotes; isStringDataType compares them against the
   * low 16 bits of a type ID. While this is null, no type counts as a string type.
   */
  private int [] fStringDataTypes = null;
  /**
   * Constructor for COBOLDebugModelPresentation.
   */
  public COBOLDebugModelPresentation() {
    super();
    
    fShowType = false;
    /*
     * access debug plugin.
     */
    try {
      // Loads the string type IDs once. A NullPointerException, such as when the debug plugin has
      // no default instance, is logged and leaves the list null.
      fStringDataTypes = 
        COBOLDebugPlugin.getDefault().getStringDataTypes();
    }
    catch(NullPointerException e) { COBOLDebugUIPlugin.logError(e); }
    
  }

  /**
   * @see IDebugModelPresentation#computeDetail(IValue, IValueDetailListener)
   */
  public void computeDetail(IValue value, IValueDetailListener listener) {
    
    
    // Without a listener there is nowhere to deliver the result, so nothing is computed.
    if (listener == null)
      return;
    
    try {
      if (value != null) {
        // A value whose value string is null is reported as the literal text "null" instead of a
        // detail block.
        if(value.getValueString() != null) {
          // The detail has four lines: program name, data type, value and interrupt status. Each
          // line is a localized label, then " : ", then the content.
          StringBuffer detail = new StringBuffer();

          detail.append(Messages.getString("Program_Name")); //$NON-NLS-1$
          detail.append(" : "); //$NON-NLS-1$
          // Only COBOL values carry a program name; for other values nothing follows the
          // separator.
          if (value instanceof ICOBOLValue) {
            if(((ICOBOLValue) value).getProgramName()!= null )
              detail.append(((ICOBOLValue) value).getProgramName());
          }
          detail.append("\n"); //$NON-NLS-1$
          detail.append(Messages.getString("Data_Type")); //$NON-NLS-1$
          detail.append(" : "); //$NON-NLS-1$
          if(value.getReferenceTypeName()!= null)
        	  detail.append(value.getReferenceTypeName());
          detail.append("\n"); //$NON-NLS-1$
          detail.append(Messages.getString("Value")); //$NON-NLS-1$
          detail.append(" : "); //$NON-NLS-1$
          // Formats the value as the variables views do, using the hex and ASCII flags as last
          // read by getText.
          detail.append(getValueText(value));
          detail.append("\n"); //$NON-NLS-1$
          detail
          .append(Messages.getString("Interrupt_Status")); //$NON-NLS-1$
          detail.append(" : "); //$NON-NLS-1$
          // Empty unless the listener is the COBOL watch view and exactly one COBOL variable is
          // selected there.
          detail.append(getInterruptStatus(listener));
          

          listener.detailComputed(value, detail.toString());
        }
        else
          listener.detailComputed(value, "null");//$NON-NLS-1$
      } else
        listener.detailComputed(value, "null");//$NON-NLS-1$
    } catch (DebugException e) {
      // Both caught exceptions still answer the listener, with the text "null".
      COBOLDebugUIPlugin.logError(e);
      listener.detailComputed(value, "null");//$NON-NLS-1$
    }  catch(NullPointerException e) {
      COBOLDebugUIPlugin.logError(e);
      listener.detailComputed(value, "null");//$NON-NLS-1$
    }
  }

  /**
   * @see IDebugModelPresentation#getEditorId(IEditorInput, Object)
   */
  public String getEditorId(IEditorInput input, Object element) {
    IEditorDescriptor descriptor = null;
    try {
      // The editor is the workbench registry's default editor for the input's file name, so it
      // follows the file name associations; element is not consulted.
      descriptor = PlatformUI.getWorkbench().getEditorRegistry()
            .getDefaultEditor(input.getName());
    
      if (descriptor == null) return null;
   
      return descriptor.getId();
    
    } catch(NullPointerException e) { 
      // A NullPointerException, such as from a null input, is logged and treated as no editor.
      COBOLDebugUIPlugin.logError(e);
      return null; }
   
    }
    
  /**
   * @see IDebugModelPresentation#getEditorInput(Object)
   */
  public IEditorInput getEditorInput(Object element) {
    if (element instanceof ICOBOLBreakpoint) {
      // A breakpoint opens the workspace file its marker is attached to. The cast requires that
      // resource to be an IFile.
      IResource resource = ((ICOBOLBreakpoint) element).getMarker().getResource();
      return new FileEditorInput((IFile) resource);
    }
    else if (element instanceof IFile) {
      return new FileEditorInput((IFile) element);
    } 
    else if(element instanceof File) {
      RemoteFileEditorInput retValue = null;
      RemoteFile cfile = null;
      // A missing file is ignored silently and any other I/O failure is logged; in both cases the
      // result is null.
      try {
        cfile = new RemoteFile(((File) element).getAbsolutePath());
        retValue = new RemoteFileEditorInput(cfile);
      }
      catch(FileNotFoundException e)
      {
      }
      catch(IOException e)
      {
        COBOLDebugUIPlugin.logError(e);
      }
      return retValue;
    }
    
    // Any other element type has no editor input.
    return null;
  }
  /**
   * @see IDebugModelPresentation#getImage(Object)
   */
  public Image getImage(Object element) {
    try {
      if (element instanceof IMarker) {
        // A marker is first mapped to its registered breakpoint. If no breakpoint is registered,
        // the marker goes on to the type checks below.
        IBreakpoint breakpoint = getBreakpoint((IMarker) element);
        if (breakpoint != null && breakpoint instanceof IBreakpoint) {
          return getBreakpointImage(breakpoint);
        }
      }
      if (element instanceof IBreakpoint) {
        return getBreakpointImage((IBreakpoint) element);
      }
      else if (element instanceof IVariable) {
        return getVariableImage((IVariable) element);
      } else if (element instanceof ICOBOLDebugTarget) {
        return getCobolDebugTargetImage((ICOBOLDebugTarget) element);
      } else if (element instanceof ICOBOLThread) {
        return getCobolThreadImage((ICOBOLThread) element);
      }
      return null;
    } catch (CoreException e) {
      COBOLDebugUIPlugin.logError(e);
      return null;
    } 
  }

  
  
  /**
   * Return an image for the corresponding breakpoint.
   */
  protected Image getBreakpointImage(IBreakpoint breakpoint) throws CoreException {
    
    try {
      // Only COBOL line breakpoints get an icon; other breakpoint kinds return null.
      if (breakpoint instanceof ICOBOLLineBreakpoint) {
        return getCobolBreakpointImage((ICOBOLLineBreakpoint) breakpoint);
      }
    }
    catch(NullPointerException e) { 
      COBOLDebugUIPlugin.logError(e);
      return null; }
    
    return null;
  }
  
  
  /**
   * Return an image for the corresponding dbg target.
   */
  protected Image getCobolDebugTargetImage(ICOBOLDebugTarget cobolDebugTarget)
      throws CoreException {
    
    try {
      if(cobolDebugTarget.isSuspended())
      {
        return null;
      }
      return COBOLDebugImages.get(COBOLDebugImages.IMG_OBJS_DEBUG_TARGET_SUSPEND);
    }
    catch(NullPointerException e) { 
      COBOLDebugUIPlugin.logError(e);
      return null;}
    
  }


  /**
   * Returns an icon for the given CobolThread.
   */
  protected Image getCobolThreadImage(ICOBOLThread cobolThread)
      throws CoreException {
    
    try {
      // Only the current thread gets an icon; other threads return null. A suspended current
      // thread shows the suspend image, a status above 1 shows the terminate image, and anything
      // else shows the resume image.
      if (cobolThread.isCurrentThread()) 
      {
        if (cobolThread.isSuspended()){
          return COBOLDebugImages.get(COBOLDebugImages.IMG_OBJS_DEFAULT_THREAD_SUSPEND);         
        }
        else if( cobolThread.getThreadStatus() > 1){
          return COBOLDebugImages.get(COBOLDebugImages.IMG_OBJS_DEFAULT_THREAD_TERMINATE);
        }
        if(cobolThread.isSuspended())
          return null;
        return COBOLDebugImages.get(COBOLDebugImages.IMG_OBJS_DEFAULT_THREAD_RESUME);
      }

      return null;
    }
    catch(NullPointerException e) { 
      COBOLDebugUIPlugin.logError(e);
      return null; }
    
  }

  
  /**
   * Returns an icon for the given breakpoint.
   */
  protected Image getCobolBreakpointImage(IBreakpoint breakpoint) throws CoreException {
    
    try {
      // A disabled breakpoint shows the disabled icon, and every enabled one shows the installed
      // icon.
      if (!breakpoint.isEnabled()) {
        return COBOLDebugImages.get(COBOLDebugImages.IMG_OBJS_BREAKPOINT_DISABLED);
      }
      
      return COBOLDebugImages.get(COBOLDebugImages.IMG_OBJS_BREAKPOINT_INSTALLED);
      
    }
    catch(NullPointerException e) { 
      COBOLDebugUIPlugin.logError(e);
      return null; }
    
  }

  /**
   * Returns the text for the given element, which may be a breakpoint or
   * marker.
   * 
   * @param element, either a marker or a breakpoint
   * @return String text
   */
  public String getText(Object element) {
    try {
      // Both display flags are reread on every call, so a preference change shows at the next
      // relabel. getTextValueString reads these fields later in the same call.
      fHexaDecimal = COBOLDebugUIPlugin.getDefault().
      getPreferenceStore().getBoolean("org.eclipse.cobol.debug.ui.hexadecimal");
      fAscii = COBOLDebugUIPlugin.getDefault().
      getPreferenceStore().getBoolean("org.eclipse.cobol.debug.ui.ascii");
      // A marker is labelled as its breakpoint; a marker with no registered breakpoint gets no
      // label.
      if (element instanceof IMarker) {
        IBreakpoint breakpoint = getBreakpoint((IMarker) element);
        if (breakpoint != null) {
          return getBreakpointText(breakpoint);
        }
        return null;
      }

      else if (element instanceof IBreakpoint) {
        return getBreakpointText((IBreakpoint) element);
      }
      
      else if (element instanceof ICOBOLVariable) {
        // The check is for ICOBOLVariable, so any other IVariable falls through to the checks
        // below and usually gets null.
        return getVariableText((IVariable) element);
      }
      
      else if (element instanceof ICOBOLValue) {
        // Values are tested after variables, so an element that is both gets the variable label.
        return getValueText((IValue) element);
      }
      
      
      
      else if (element instanceof IStackFrame) {
        return getStackFrameText((IStackFrame) element);
      }
      else if (element instanceof IThread)
      {
        return getThreadText((IThread) element);
      }
      
      return null;
    } catch (CoreException e) {
      
      COBOLDebugUIPlugin.logError(e);
      // A failure gives an empty label, while an unrecognised element type gets null.
      return "";
    }
    catch(NullPointerException e) { 
      COBOLDebugUIPlugin.logError(e);
      return "";
    }
     
  }

  /**
   * @see IDebugModelPresentation#setAttribute(String, Object)
   */
  public void setAttribute(String id, Object value) {

    try {
      // Only the type-name attribute is used; other ids are ignored. A non-Boolean value is logged
      // and leaves the flag unchanged.
      if (id.equals(IDebugModelPresentation.DISPLAY_VARIABLE_TYPE_NAMES)) {
        fShowType = ((Boolean) value).booleanValue();
      }
    } catch (ClassCastException e) {
      COBOLDebugUIPlugin.logError(e);
    }
  }

  /**
   * @see IBaseLabelProvider#addListener(ILabelProviderListener)
   */
  public void addListener(ILabelProviderListener listener) { 
    
  }

  /**
   * @see IBaseLabelProvider#dispose()
   */
  public void dispose() {
    
    // After disposal isStringDataType always returns false, so values are no longer quoted.
    if(fStringDataTypes != null)
      fStringDataTypes = null;
  }

  /**
   * @see IBaseLabelProvider#isLabelProperty(Object, String)
   */
  public boolean isLabelProperty(Object element, String property) {
    // Returning true tells viewers that any property change may alter the label.
    return true;
  }

  /**
   * @see IBaseLabelProvider#removeListener(ILabelProviderListener)
   */
  public void removeListener(ILabelProviderListener listener) { 
    
  }
  
  
  
  /**
   * Attempts to retrieve the corresponding breakpoint for the given marker.
   * 
   * @param marker, the marker from which to extract a breakpoint
   * @return IBreakpoint
   */
  protected IBreakpoint getBreakpoint(IMarker marker) {
    
    try {
      // The breakpoint manager returns the breakpoint registered for this marker, or null if there
      // is none.
      return DebugPlugin.getDefault().getBreakpointManager().getBreakpoint(marker);
    }
    catch(NullPointerException e) { 
      COBOLDebugUIPlugin.logError(e);
      return null; }
    
  }
  
  /**
   * Returns the label for the given breakpoint.
   * 
   * @return String
   */
   
  protected String getBreakpointText(IBreakpoint breakpoint) throws CoreException {
    
    StringBuffer label = new StringBuffer();
    
    // Non-COBOL breakpoints get an empty label. A breakpoint that is both a line and a hit-count
    // breakpoint gets both parts joined, e.g. /proj/PAY.cbl [line: 42] [hitcount: 3] with the
    // localized words.
    if (breakpoint instanceof ICOBOLBreakpoint){
      
      if (breakpoint instanceof ICOBOLLineBreakpoint) {
        label.append(getLineBreakpointText((ICOBOLLineBreakpoint)breakpoint));
      }
      
      if (breakpoint instanceof ICOBOLHitCountBreakpoint) {
        label.append(getHitCountString((ICOBOLHitCountBreakpoint)breakpoint));
      }
      
    }
    return label.toString();
  }
  
  /**
   * Returns a string representing the given line breakpoint.
   */
  protected String getLineBreakpointText(ICOBOLLineBreakpoint breakpoint) throws CoreException {
    StringBuffer label = new StringBuffer();
    
    // Only the concrete COBOLLineBreakpoint class is labelled; other implementations of the
    // interface get an empty string.
    if (breakpoint instanceof COBOLLineBreakpoint) 
    {
      try {
        // The label starts with the full workspace path of the marker's resource, written with the
        // platform's separators.
        String path = ((COBOLLineBreakpoint) breakpoint).getMarker().getResource().getFullPath().toOSString();
        if( path != null)
          label.append(path);
        int line = ((COBOLLineBreakpoint) breakpoint).getLineNumber();
        // A line number of zero or less is left out, so only the path remains.
        if (line > 0) {
          label.append(' ');
          label.append('[');
          label.append(Messages.getString("line"));//$NON-NLS-1$
          label.append(':');
          label.append(' ');
          label.append(line);
          label.append(']');
        }
      }
      catch(NullPointerException e) { 
        // On a NullPointerException the text appended so far is kept, so a breakpoint without a
        // marker or resource gives an empty or path-only label.
        COBOLDebugUIPlugin.logError(e);
        }
    }
    
    return label.toString();
  }
  
  
  
  /**
   * Returns an icon for the given runtime variable.
   */
  
  private Image getVariableImage(IVariable variable)
  {
    
    try {
      // All COBOL variables share one icon; other variables get none.
      if(!(variable instanceof ICOBOLVariable))
        return null;
      
      return COBOLDebugImages.get(COBOLDebugImages.IMG_OBJS_VARIABLE);
      
    }
    catch(ClassCastException e)
    { COBOLDebugUIPlugin.logError(e);
      return null;
      }
    catch(NullPointerException e)
    {
      COBOLDebugUIPlugin.logError(e);
      return null;
    }
  }

  /**
   * Returns text as string
   */
  private  String getValueText(IValue valueInterface)
  {
    // A COBOL value with children is treated as a group item. An OCCURS table is summarised by its
    // element count, and any other group shows its own value string. Values without children, and
    // groups whose child lookup throws, go on to the plain formatting at the end. A null argument
    // or a null value string gives the text "null".
    String value = "";

    if(valueInterface != null){
      try {
        if( (valueInterface instanceof ICOBOLValue) &&
            valueInterface.getVariables() != null &&
            valueInterface.getVariables().length > 0
            ){
          try {

            // OCCURS type
            if(((ICOBOLValue)valueInterface).getCOBOLType().getTypeID() == ICOBOLType.OCCURS)
            {
              // An OCCURS table is shown only as OCCURS(n); its element values are not shown here.
              StringBuffer buffer = new StringBuffer();
              buffer.append("OCCURS(");
              if( valueInterface.getVariables() != null ){
                int numElem = 0;
                // A split table holds its elements in chunks of 100. Every child except the last
                // is counted as a full chunk, and the last chunk's own children are added. For
                // example, three chunks whose last holds 17 elements give (3 - 1) * 100 + 17 =
                // 217, shown as OCCURS(217).
                if( ((ICOBOLValue)valueInterface).isSplited() ){
                  int numSplitedVars = valueInterface.getVariables().length;
                  numElem = ((numSplitedVars - 1)*100) + 
                  valueInterface.getVariables()[numSplitedVars - 1].getValue().getVariables().length;
                }
                else
                {
                  // A table that is not split counts its direct children.
                  numElem = valueInterface.getVariables().length;
                }
                // Get the no of elements
                buffer.append(numElem);
              }
              else
              {
                // Occurs with no valid or undefined size
                buffer.append("0");
              }
              buffer.append(")");
              return buffer.toString();
            }
          }
          catch(DebugException e)
          {
            COBOLDebugUIPlugin.logError(e);
          }

          // A group item whose value string is empty or null is shown as an empty string, not
          // "null".
          if(valueInterface.getValueString() != null && 
              !valueInterface.getValueString().equals("")){
            value = getTextValueString(valueInterface);
          }  
          return value;
        }
      } catch (DebugException e) {
        COBOLDebugUIPlugin.logError(e);
      }
      try {  
        // Values without children are null-checked and then formatted. A failure here is logged
        // and also shown as "null".
        if ( valueInterface.getValueString() == null ){
          return "null"; //$NON-NLS-1$
        } 
        else {
          return getTextValueString(valueInterface);
        }
      } catch (DebugException e) {
        COBOLDebugUIPlugin.logError(e);
        return "null";
      }
    }
    return "null";
  }


  /**
   * Returns text for variable
   * 
   * @return String
   */
  private String getVariableText(IVariable variableInterface) {
    // The label is the optional type name, then the name, then " = " and the value. For example,
    // with type names off, a variable CUST-ID holding ABC of a string type reads CUST-ID = "ABC".
    StringBuffer formattedString = new StringBuffer();
    
    try {
      if (variableInterface != null) {
        if (fShowType) {
         formattedString.append(variableInterface.getReferenceTypeName())
            .append(' ');
        }
        formattedString.append(variableInterface.getName());
        
        // Only COBOL variables show a value; other variables show just the name, with the type
        // name in front if that flag is on.
        if(variableInterface instanceof ICOBOLVariable){
          formattedString.append(" = ");
          formattedString.append(getValueText(variableInterface.getValue()));
        }
      }
    }
    catch(DebugException e) { 
      // On an exception the partly built label is returned, which may be the name alone.
      COBOLDebugUIPlugin.logError(e);
      }
    
    catch(NullPointerException e)
    { COBOLDebugUIPlugin.logError(e);
      }

    return formattedString.toString();
  }
  
  /**
   * Builds the value text and then, depending on the flags, appends the hex and character forms in
   * brackets. A value V of a string type, with hex form H and character form C and both flags on,
   * reads "V" [0xH] [C]. Anything other than a COBOL value gives an empty string.
   */
  private String getTextValueString(IValue value) {
    if( value == null)
      return "";
    StringBuffer sb = new StringBuffer();
    if(value instanceof ICOBOLValue)
    {
      try {
        // startIndex is always 0 because sb is new, so the opening quote goes in front of the
        // value just appended.
        int startIndex = sb.toString().length();
        sb.append(value.getValueString());
        // add quotes if needed
        if(isStringDataType(((ICOBOLValue)value).getCOBOLType()) )
        { 
          sb.insert(startIndex,'"');
          sb.append("\"");
        }
      } catch (DebugException e) {
        // If reading the value string fails, no value text is added, but the hex and character
        // parts are still tried.
        COBOLDebugUIPlugin.logError(e);
      }
      
      try {
      if(fHexaDecimal)
      {
        // The hex part appears only when the flag is on and the hex string has non-blank content.
        // The 0x prefix is added here, not by the value.
        if(((ICOBOLValue)value).getHexaValueString() != null &&
            !((ICOBOLValue)value).getHexaValueString().trim().equals(""))
          {
        // add hexa
          sb.append(" [");
          sb.append("0x");
          try {
        sb.append(((ICOBOLValue)value).getHexaValueString());
          } catch (DebugException e) {
            COBOLDebugUIPlugin.logError(e);
          }
        sb.append("]");
          }
      }
      } catch (DebugException e) {
        COBOLDebugUIPlugin.logError(e);
      }
      
      try {
        // The character part follows the hex part in the same bracket format, without a prefix.
        if(fAscii)
        {
          if(((ICOBOLValue)value).getCharValueString() != null && 
              !((ICOBOLValue)value).getCharValueString().trim().equals(""))
          {
        sb.append(" [");
        try {
          sb.append(((ICOBOLValue)value).getCharValueString());
        } catch (DebugException e) {
          COBOLDebugUIPlugin.logError(e);
        }
        sb.append("]");
          }
        }
      } catch (DebugException e) {
        COBOLDebugUIPlugin.logError(e);
      }
    }
    return sb.toString();
  }

  
  /**
       * Returns text as string
  * 
       * @return String - frame text
  */
  
  
  public String  getStackFrameText(IStackFrame stackFrame)
  {
    // The cast below requires a COBOL stack frame; it is not guarded by a type check.
    if (stackFrame == null)
      return "";
    
    StringBuffer label = new StringBuffer();
    
    try {
      
      // A blank program name is shown as the localized NotResponding text. Otherwise the label
      // reads, for example, PAYROLL [line: 120].
      if( ((ICOBOLStackframe)stackFrame).getProgramName().trim().length() == 0)
      {
        label.append(Messages.getString("NotResponding"));//$NON-NLS-1$
      }
      else
      {
       label.append(((ICOBOLStackframe)stackFrame).getProgramName());
       label.append(" [");
       label.append(Messages.getString("line"));//$NON-NLS-1$
       label.append(": ");
       label.append(stackFrame.getLineNumber());
       label.append("]");
      }
    } 
    catch(DebugException e) { 
      // On an error the text built so far is returned, possibly an empty string.
      COBOLDebugUIPlugin.logError(e);
       }
    catch(NullPointerException e)
      { 
      COBOLDebugUIPlugin.logError(e);
         }
      return label.toString();
    }
  /**
   * Returns text as string
   */
  String getThreadText(IThread thread)
  {
    
    // The label is the system thread ID and the priority, each from a formatted message, followed
    // by a state suffix: suspended, terminated or running. Threads that are not COBOL threads get
    // an empty string.
    StringBuffer buf = new StringBuffer();


    // A DebugException anywhere ends the label at what has been built so far, without logging.
    try
    {  
      if (thread instanceof ICOBOLThread) {
          ICOBOLThread cobolThread = (ICOBOLThread) thread;
          

          buf.append(Messages.getFormattedString(
            "Systemthread_ID", new Long(cobolThread.getSystemThreadId()))); //$NON-NLS-1$
          buf.append(" "); //$NON-NLS-1$

          buf.append(Messages.getFormattedString(
            "Thread_Priorty", new Integer(cobolThread.getPriority()))); //$NON-NLS-1$

        // Suspended is checked before terminated, so a thread reporting both is shown as
        // suspended.
        if (cobolThread.isSuspended()) {

          // The breakpoint detail is added only when a COBOL line breakpoint matches the top
          // frame's name and line number. The message then shows the frame's line and program name
          // as the two pattern arguments. A CoreException here drops the suspended suffix
          // entirely.
          try{
            final ICOBOLStackframe frame = (ICOBOLStackframe) cobolThread.getTopStackFrame();
              if(frame != null
                && breakpointExistsWhenSuspended(frame.getName(),frame.getLineNumber()))
                  buf.append(new StringBuilder(" (")
                             .append(Messages.getString("suspendedThread.label")) //$NON-NLS-1$
                             .append(" (") //$NON-NLS-1$
                             .append(MessageFormat.format(Messages.getString("suspendedThread.label.breakpoint"),  //$NON-NLS-1$
                                                          new String[] {Integer.toString(frame.getLineNumber()), frame.getProgramName()}))
                             .append("))").toString());     //$NON-NLS-1$
           else
             buf.append(new StringBuilder(" (").append(Messages.getString("suspendedThread.label")).append(")").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch(CoreException e){}
        } else if (cobolThread.isTerminated()) {
          buf.append(new StringBuilder(" (").append(Messages.getString("TerminatedThread.label")).append(")").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
          buf.append(new StringBuilder(" (").append(Messages.getString("runningThread.label")).append(")").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
    }
    catch(DebugException e){
    }
    return buf.toString();
  }
  
  
  /**
   * Return true if type belong to Strings data types.
   * @param cobolType the verified data type
   */
  public boolean isStringDataType(ICOBOLType cobolType)
  {
    // typeID stays -1 if the type is null or its ID can't be read. Only the low 16 bits are
    // compared, so 0x10005 and 0x00005 match the same entry.
    int typeID = -1;
    try{
      typeID = cobolType.getTypeID() & 0xffff;
    }
    catch(DebugException e) {
      
      COBOLDebugUIPlugin.logError(e);
       }
    catch(NullPointerException e)
       { COBOLDebugUIPlugin.logError(e);
         }
    
      boolean foundInList = false;

    if(fStringDataTypes != null)
    {
      // Linear search that stops at the first match; an empty or null list matches nothing.
      for(int k = 0; k < fStringDataTypes.length ; k++)
      {
        if(fStringDataTypes[k] == typeID)
        {
          foundInList = true;
          break;
        }
      }	
    }
    return foundInList;
  }

  /*
   * Returns the hit count label for the given breakpoint if the breakpoint
   * it has hit more than 0 times.
   * returns the empty string if it has not been hit
   */
  protected String getHitCountString(ICOBOLHitCountBreakpoint breakpoint)
  {
    // A hit count of zero or less, or a failure to read it, gives an empty string. Otherwise 3
    // hits gives " [hitcount: 3]" with the localized word.
    int hitCount = 0;
    try {
      hitCount = breakpoint.getHitCount();
    } catch (CoreException ce) {
      return ""; //$NON-NLS-1$
    }
    StringBuffer label = new StringBuffer();
    if (hitCount > 0) {
      label.append(" ["); //$NON-NLS-1$
      label.append(Messages.getString("hitcount")); //$NON-NLS-1$
      label.append(": ");	 //$NON-NLS-1$
      label.append(hitCount);
      label.append("]"); //$NON-NLS-1$
    }
    return label.toString();
  }

  // Change whether the selected variable is interrupteable or not
  protected String getInterruptStatus(IValueDetailListener listener)
  {

    // Only the COBOL watch view supplies a selection to check; any other listener gets no status.
    if( listener instanceof COBOLWatchView)
    {
      IStructuredSelection sel = ((COBOLWatchView) listener).getSelection();

      // An empty or multiple selection gives no status, because the status belongs to a single
      // variable.
      if (sel.isEmpty() || sel.size() != 1)
        return ""; //$NON-NLS-1$

      Object element = sel.getFirstElement();
      if (element instanceof ICOBOLVariable) {
        ICOBOLVariable cobolVar = (ICOBOLVariable) element;
        // Enabled or disabled is taken from the variable's own interruptible flag.
        if(cobolVar.isInterrupteable())
          return Messages.getString("Interrupt_Enabled"); //$NON-NLS-1$
        return Messages.getString("Interrupt_Disabled"); //$NON-NLS-1$
      }
    }
    return ""; //$NON-NLS-1$
  }
  
  /**
   * Returns true if there is line breakpoint with suspend policy 
   * for specified module and line
   * 
   * @param String programName
   * @param int lineNumber
   * @return boolean
   */
  protected static boolean breakpointExistsWhenSuspended(final String programName, 
                                                         final int lineNumber)
    throws CoreException
  {

    // Only breakpoints registered under this debug plugin's identifier are searched, and only
    // those whose marker type is the COBOL line breakpoint type are considered.
    String identifier = COBOLDebugUtil.getPluginIdentifier();
    String markerType = COBOLLineBreakpoint.getMarkerType();
    
    IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager()
       .getBreakpoints(identifier);
    
    for (int i = 0; i < breakpoints.length; i++) {
      
      if (breakpoints[i] instanceof ICOBOLLineBreakpoint) {

        ICOBOLLineBreakpoint breakpoint = (ICOBOLLineBreakpoint) breakpoints[i];

        try {
          if (!breakpoint.getMarker().getType().equals(markerType)) {
            continue;
          }
          // A source name without a platform separator is skipped. Otherwise its last path segment
          // is trimmed and compared with the trimmed program name; for example, C:\src\PAYROLL
          // with separator \ becomes PAYROLL.
          String sourceName = breakpoint.getSourceName();

          // skip source names without a path
          if(sourceName.indexOf(File.separator) == -1)
            continue;
          
          sourceName = sourceName.substring(sourceName.lastIndexOf(File.separator)+1);
          if(!sourceName.trim().equals(programName.trim()) )
            continue;
          // The line number must also match; the first breakpoint that matches on every test
          // returns true.
          if(breakpoint.getLineNumber()!= lineNumber)
            continue;

          return true;

        } catch (CoreException ce) {
          // A breakpoint whose marker or source name can't be read is logged and skipped, and the
          // search continues with the next one.
          COBOLDebugPlugin.logError(ce);
        }
        catch(NullPointerException e) { 
          COBOLDebugPlugin.logError(e);}
      }

    }
    return false;
  }

}
