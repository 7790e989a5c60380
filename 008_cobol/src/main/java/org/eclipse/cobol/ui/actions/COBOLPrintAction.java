package org.eclipse.cobol.ui.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.common.COBOLSequenceNumberHandler;
import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

/**
 * This class represents the print action on COBOL editor. It performs the printing
 * operation on selected text in <code>COBOLEditor</code>. It is using the  
 * <code>Printer</code> class from SWT for this operation.
 */
public class COBOLPrintAction extends Action {
	
	/**
	 * Current target COBOL Editor object
	 */
	private COBOLEditor editor;

	/**
	 * Text operation target
	 */
	private ITextOperationTarget fOperationTarget;
	
	/**
     * Name <code>String</code> for the printing thread
     */
    private static final String PRINT = "Printing"; //$NON-NLS-1$

    /**
     * Constructor
     * @param label 
     * @param editor 
     */
	public COBOLPrintAction(String label, COBOLEditor editor) {
		super(label);
		this.editor = editor;
		// The operation target is looked up once, for the editor given here.
		fOperationTarget = (ITextOperationTarget) editor.getAdapter(ITextOperationTarget.class);
	}

	/**
	 * Calls printer to print the selected text in editor.
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		//Check if COBOL Source Viewer object is not null
	try{	
	    COBOLSequenceNumberHandler sequenceNumberHandler = new COBOLSequenceNumberHandler();
		Document doc = new Document(editor.getCurrentSourceViewer().getDocument().get());
		int lnum = 0;
		if(doc.get().length() != 0){
		    lnum = doc.getNumberOfLines();
		}
		StyledText stext = null;
		try {
		    //Get selected text
		    String selText = editor.getCurrentSourceViewer().getTextWidget().getSelectionText();
		    // With an empty selection, printing is handed to the editor's own print operation.
		    if(selText == null || selText.equals("")){ //$NON-NLS-1$
		    //Nothing selected: print the whole document
	        fOperationTarget.doOperation(ITextOperationTarget.PRINT);
		    }
		    else{
		        StringBuffer content = new StringBuffer(selText);
		        //Start printing selected text
		        print(content);
		    }
		}
		catch(StringIndexOutOfBoundsException sioobe){
            CBDTUiPlugin.logError(sioobe);
        }
	}catch(NullPointerException npe){
		CBDTUiPlugin.logError(npe);
	}
    }
   
	/**
	 * Invokes printer.
	 * @param content -  StringBuffer containing text to print
	 */
	private void print(StringBuffer content){
	
		StyledText printerText = editor.getPrinterStyledText();
		printerText.setText(content.toString());
		printerText.setFont(editor.getCurrentSourceViewer().getTextWidget().getFont());

		PrintDialog printDialog = new PrintDialog(printerText .getShell(), SWT.NULL);
    	PrinterData printerData = printDialog.open();
		// A null result means the print dialog was cancelled, and nothing is printed.
		if (printerData != null) {
			StyleRange[] range = editor.getCurrentSourceViewer().getTextWidget().getStyleRanges();
			StyleRange[] formattedRanges = null;
			StyleRange[] selRanges = null;
			if(editor.getCurrentSourceViewer().getTextWidget().getSelectionText().length() > 0) {
			    selRanges = getFormattedRangesForSelectedText();
			}else{
			    formattedRanges = getFormattedRanges(range);
			}
			// Only one of the two arrays can be non-null. Which one depends on whether the widget
			// has a selection.
			if(formattedRanges != null && formattedRanges.length > 0){
				printerText.setStyleRanges(formattedRanges);
			}else if(selRanges != null && selRanges.length > 0) {
			    printerText.setStyleRanges(selRanges);
			}
			
			final Printer printer = new Printer(printerData);
			// The print job is built from the text and styles as they are now, so the styles must
			// be set before this call.
			final Runnable printRunnable = printerText.print(printer);
			
			// Printing runs off the UI thread. The printer is owned by this thread and is disposed
			// only after the job finishes.
			Thread printingThread = new Thread(PRINT){
				public void run(){
					//Start the printing
					printRunnable.run();
					//dispose the printer
					printer.dispose();
				}
			};
			printingThread.start();
		}
	}
	
	/**
	 * Returns the formatted style ranges by appending line number with 
	 * style range start length 
	 * @param styleRanges
	 * @return StyleRange[]
	 */
	private StyleRange[] getFormattedRanges(StyleRange[] styleRanges){
		StyleRange[] clonedRanges = null;
	    try{	
		    if(styleRanges != null){
		        clonedRanges = new StyleRange[styleRanges.length];
		    	int i = 0;
		    	for (; i < styleRanges.length;i++) {
		    	    // The clone is shifted, so the widget's own style ranges stay unchanged.
		    	    StyleRange calRange = (StyleRange)styleRanges[i].clone();
		    	    //Get line number 
					int line = editor.getCurrentSourceViewer().getDocument().getLineOfOffset(calRange.start) + 1;
					// Each cloned range moves forward 6 characters for every line up to and
					// including its own, using 1-based line numbers. A range at offset 10 on the
					// first line becomes 16, and a range on the third line moves by 18.
					calRange.start = calRange.start + (line * 6);
					clonedRanges[i] = calRange;
				}
		    	return clonedRanges;
		    }
	    }catch (BadLocationException ble) {
	        CBDTUiPlugin.logError(ble);
	    }catch (Exception e) {
            CBDTUiPlugin.logError(e);
        }
	    // Returns null when no ranges were passed. If an exception stops the loop, the array is
	    // returned with its later slots still null.
	    return clonedRanges;
	}

	/**
	    * private method for getting formatted ranges for selected text
	    */
	private StyleRange[] getFormattedRangesForSelectedText() {
	    int selecTextLen = editor.getCurrentSourceViewer().getTextWidget().getSelectionText().length();
	    int maxLen = editor.getCurrentSourceViewer().getTextWidget().getSelectionRange().x + selecTextLen;
	    int margin = maxLen - selecTextLen;
	    int start = 0;
	    List<StyleRange> stylingRangeList = new ArrayList<StyleRange>(10);
	    try {
	        // The loop scans the offsets from the selection start up to the selection end.
	        while (margin < maxLen) {
	            // get the style range.
	            StyleRange currentRange = editor.getCurrentSourceViewer().getTextWidget().getStyleRangeAtOffset(margin++);
	            if (currentRange != null) {
	                // Each range found is re-based to its offset within the selection, which is
	                // offset 0 of the printed text.
	                currentRange.start = margin - 1 - (maxLen - selecTextLen);
	                start = currentRange.start + currentRange.length;
	                stylingRangeList.add((StyleRange) currentRange.clone());
	            }
	        }
	    }
	    catch (Exception e) {
	        CBDTUiPlugin.logError(e);
	    }
	    StyleRange[] styleRange = new StyleRange[stylingRangeList.size()];
	    styleRange = stylingRangeList.toArray(styleRange);
	    return styleRange;
	}

	/**
     * Cleanup all objects associated with this action when the editor gets unloaded
     */
    public void cleanUp(){
	    //Set editor and operation target object to null
		editor = null;
		fOperationTarget = null;
    }

	
}
