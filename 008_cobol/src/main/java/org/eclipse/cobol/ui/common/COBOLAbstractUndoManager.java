package org.eclipse.cobol.ui.common;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Base for undo managers that forward each text change to the COBOL element analyzer. Undo and
 * redo are no-ops here; subclasses supply the change range, texts and the commit step.
 */
public abstract class COBOLAbstractUndoManager implements IUndoManager
{
	/**
     * The current format
     */	
	protected String fCurrentFormat="";	
	

	
	/**
	 * The ITextViewer on which IUndoManager works
	 */	
	protected ITextViewer fTextViewer;
	
	/**
	 * The current operation type, one of the EventData operation types
	 */	
	protected int fOperationType = 0;
	
	/**
	 * The text listener that listens to insertion events.
	 */
	protected ITextListener fTextListener;
	
	/**
	 * The stack containing all commands.
	 */	
	protected List fCommandStack;
	/**
	 * The listener connected with this undo manager. My be <code>null</code>.
	 */	
	private KeyAndMouseListener fKeyAndMouseListener;
	
	/**
	 * The current undo level.
	 */	
	protected int fUndoLevel;		
	
	/**
	 * The current UI Editor In use
	 */
	protected ITextEditor fEditor = null;
	
	/**
	 * Runnable released on disconnect
	 */
	private Runnable fRunnable = null;	
	
	/**
	 * Sets the maximum length of the history maintained
	 * 
	 * @param 	Length of the History which needs to be saved
	 */			
	public void setMaximalUndoLevel(int undoLevel) {
		fUndoLevel = undoLevel;
	}
	
	/**
	 * Connects the undo manager with the connector.
	 * This method must be called prior to the initial activation of
	 * this undo manager.
	 * 
	 * @param textViewer
	 */		
	public void connect(ITextViewer textViewer) {
		
		// A second connect is ignored while a viewer is held, so listeners are never registered
		// twice.
		if (fTextViewer == null) {
			
			fTextViewer= textViewer;
			fCommandStack= new ArrayList();								
						
			// Listeners are added only after the command stack exists, because a text event may
			// arrive as soon as they are registered.
			addListeners();
			
		}
	}
	
	/**
	 * Disconnects the undo manager from the connector.
	 */		
	public void disconnect() {
		if (fTextViewer != null) {
			
			// Listeners must come off before the viewer is cleared, since removing them reads the
			// viewer's widget.
			removeListeners();
			
			if( fCommandStack != null ) {
				fCommandStack.clear();
				fCommandStack = null;
			}
			
			fKeyAndMouseListener = null;
			fTextListener       = null;
			fTextViewer         = null;
			fRunnable 			= null;
						
		}
	}
	
	public void beginCompoundChange() {
	}
	
	public void endCompoundChange() {
	}		
	

	public void reset() {
	}
		
	public boolean undoable() {
		
		return false;
		
	}
	
	
	public void undo() {

	}
	
	public boolean redoable() {
		
		return false;
		
	}	
	
	public void redo() {
		
	}	
	
	
	/**
	 * Updates all views after a text change
	 */
	protected void processTextEvent(TextEvent e) {
				
		updateAllViews();
		
	}


	/**
	 * Commits the current change
	 */
	public abstract void commit();	
	
	/**
	 * Registers the key, mouse and text listeners on the viewer's widget
	 */
	private void addListeners() {
		
		StyledText textWidget1= fTextViewer.getTextWidget();
		
		if (textWidget1 != null) {
			fKeyAndMouseListener= new KeyAndMouseListener();
			
			textWidget1.addMouseListener(fKeyAndMouseListener);
			textWidget1.addKeyListener(fKeyAndMouseListener);
			
			
			listenToTextChanges(true);
		}		

	}
	
	/**
	 * Removes the key, mouse and text listeners from the viewer's widget
	 */
	private void removeListeners() {
		
		StyledText textWidget= fTextViewer.getTextWidget();		
		// The text listener is removed only together with the key and mouse listener. If the
		// widget was null at connect, the text listener was never added either.
		if (textWidget != null && fKeyAndMouseListener != null) {			
			
			textWidget.removeMouseListener(fKeyAndMouseListener);
			textWidget.removeKeyListener(fKeyAndMouseListener);
			
			listenToTextChanges(false);
		}		
		
	}	
	
	
	public abstract int getStartPosition();
	
	public abstract int getEndPosition();
	
	public abstract String getCurrentText();
	
	public abstract String getPrevText();

	public abstract String getDeltaText();
	
	
	/**
	 * Passes the current operation data to the editor's element analyzer
	 * and restarts the analysis
	 */
	public void updateAllViews() {	
		
		// Only a COBOLEditor has an element analyzer; with any other editor or none, a change is
		// not reported.
		if (fEditor instanceof COBOLEditor) 
		{
			
			COBOLEditor Editor = (COBOLEditor) fEditor;
			EventData eventData = new EventData();
			
			eventData.setStart(getStartPosition());
			eventData.setEnd(getEndPosition());
			eventData.setText(getCurrentText());
			eventData.setPrevText(getPrevText());
			eventData.setDeltaText(getDeltaText());
			eventData.setOperationType(fOperationType);			
			
			// If an offset lies outside the document, the start and end lines stay unset and the
			// data is still passed on.
			try
			{
				eventData.setStartLine(fTextViewer.getDocument().getLineOfOffset(getStartPosition()));
				eventData.setEndLine(fTextViewer.getDocument().getLineOfOffset(getEndPosition()));
				
			}catch(BadLocationException exception)
			{
				//Do Nothing
			}
			
			// The operation data must be set before the restart so the analyzer works on this
			// change.
			Editor.getElementAnalyzer().setOperationData(eventData);
			Editor.getElementAnalyzer().operationRestart();

		}
	}
	
	
	/**
	 * Adds or removes the text listener on the viewer
	 */
	protected void listenToTextChanges(boolean listen) {
		
		if (listen && fTextListener == null) {
			fTextListener= new TextListener();
			fTextViewer.addTextListener(fTextListener);
		} else if (!listen && fTextListener != null) {
			fTextViewer.removeTextListener(fTextListener);
			fTextListener= null;
		}		

	}	

	/** 
     * Updates current operation type based on the insert string
     * @param strInsert inserted string
     * @param length length of the inserted string
     */
    public void updateInsertOperationType(String strInsert, int length)
    {
    	// A single character, or length 0 or less, always counts as INSERT.
    	if (length > 1) // if length of the strInsert is more than 1 then either it is paste operation or insert operation by intelli sense or template
    	{
    		// The widget's delimiter is used to count lines. One line with no leading delimiter
    		// counts as PASTE; a leading delimiter counts as INSERT.
    		if (TextUtilities.findNoOfLines(strInsert, fTextViewer.getTextWidget().getLineDelimiter()) == 1) // insert on current line
    		{
    			if (TextUtilities.startsWith(fTextViewer.getDocument().getLegalLineDelimiters(), strInsert) == -1 ) // check the inserted text is not starting with newline 
    			{
    				// if it is not starting with newline then set operation type to paste
    				fOperationType = EventData.PASTE; 
    			}
    			else
    			{
    				fOperationType = EventData.INSERT; // text starting with newline then set operation type to insert line
    			}
    		}
    		else // insert multiple lines in that case operation type should be paste
    		{
    			// Text spanning several lines always counts as PASTE, whatever it starts with.
    			fOperationType = EventData.PASTE;
    		}
    	}
    	else
    	{
    		fOperationType = EventData.INSERT;
    	}    	
    }   
    
	public void setCurrentFormat(String currentFormat) {
		fCurrentFormat = currentFormat;
	}

	public void setEditor(ITextEditor editor) {
        fEditor = editor;
    }			
	
	
	/**
	 * The listener that listens to mouse button and key down and up.
	 */
	private class KeyAndMouseListener implements MouseListener, KeyListener {
		
		public void mouseDoubleClick(MouseEvent e) {
		}
		
		/**
		 * Commits on a left mouse button press
		 */
		public void mouseDown(MouseEvent e) {
			// Only button 1 commits; other buttons and double clicks leave the pending change
			// open.
			if (e.button == 1)
				commit();
		}
		
		public void mouseUp(MouseEvent e) {
		}
		
		/**
		 * Commits when an arrow key is pressed
		 */
		public void keyPressed(KeyEvent e) {
			// Only the four arrow keys close the current change; other keys fall through with no
			// effect.
			switch (e.keyCode) {
				case SWT.ARROW_UP:
				case SWT.ARROW_DOWN:
				case SWT.ARROW_LEFT:
				case SWT.ARROW_RIGHT:
					commit();
			}
		}
		
		public void keyReleased(KeyEvent e) {
		}
	}							
	
	/**
	 * The text listener that listens to insertion events.
	 */
	private class TextListener implements ITextListener {
		
		public void textChanged(TextEvent e) {
			processTextEvent(e);
		}
	}
}
