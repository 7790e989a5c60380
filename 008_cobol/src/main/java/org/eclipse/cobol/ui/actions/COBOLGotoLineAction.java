/*
 * Opens a dialog that moves the caret to a line chosen by its line number, or by its 6-digit
 * sequence number in fixed-format programs. The validator checks the input while the user types
 * it. In sequence-number mode it also sets fSequenceLineNumber as a side effect, and run() then
 * reads that value after the dialog closes with OK. So the line that run() jumps to depends on the
 * validator having accepted the last input.
 */
package org.eclipse.cobol.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.dialogs.GotoLineDialog;
import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.cobol.ui.fixedformat.COBOLSequenceNumberArea;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

public class COBOLGotoLineAction extends TextEditorAction {
	
	private int fLastLine;
	
	private final static String PREFIX= "Editor.GotoLine."; //$NON-NLS-1$
	private final static String SPACE = " ";
	private final static String BLANK= "";
	private final static String NULL = null;
	private final static String INVALID_INPUT ="dialog.invalid_input";
	private final static String INVALID_SEQUENCE_NUMBER ="dialog.invalid_sequence_number";
	private final static String INVALID_RANGE= "dialog.invalid_range";
	
	private static final String DIALOG_TITLE1 = "dialog.title1"; 
	private static final String DIALOG_TITLE2 = "dialog.title2";
	private static final String DIALOG_SEQUENCE_MESSAGE = "dialog.message2";
	
	private COBOLEditor fCOBOLEditor;
	private static final String DIALOG_NO_SEQUENCE_NUMBER ="dialog.No_Seq_Numbers";
	private static final String DIALOG_LINE_MESSAGE = "dialog.message1";


	private GotoLineDialog fGotoLineDialog;
	/**
	 * This buffer is static, so every instance shares it. It is emptied after each padding step.
	 */
	private static StringBuffer ftempBuffer = null;
	
	// For sequence numbered programs
	private COBOLSequenceNumberArea fCblSequenceNumberArea;
	private int fSequenceLineNumber;
	private StringBuffer fSequenceNumbersBuffer;

	public COBOLGotoLineAction(ResourceBundle bundle, COBOLEditor editor) {
		super(bundle,PREFIX,editor);
		fCOBOLEditor = editor;
		fCblSequenceNumberArea = fCOBOLEditor.getSequenceNumberArea();
		if (ftempBuffer ==null){
			ftempBuffer = new StringBuffer();
		}
	}
	
	/**
	 * The line is zero-based. An offset outside the document is logged, and the caret is left
	 * where it was.
	 */
	private void gotoLine(int line) {
		ITextEditor textEditor= getTextEditor();
		IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
		try {
			textEditor.selectAndReveal(document.getLineOffset(line), 0);
			textEditor.getSite().getPage().activate(textEditor);
		} catch (BadLocationException x) {
			CBDTUiPlugin.logError(x);
		}
	}

    
	public void run() {
		
		try {
			ITextEditor textEditor= getTextEditor();
			IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
			// This gives the 1-based number of the last line. For example, a document whose final
			// offset falls on line index 9 gives fLastLine = 10.
			fLastLine = document.getLineOfOffset(document.getLength()) + 1;

			((COBOLEditor)textEditor).getReferenceFormat();
			String title = new String(Messages.getString(PREFIX+DIALOG_TITLE2));
			String message = MessageFormat.format(Messages.getString(PREFIX+DIALOG_LINE_MESSAGE),new Integer(fLastLine));
			
			fGotoLineDialog= new GotoLineDialog(
					textEditor.getSite().getShell(),
					title,
					message,
					BLANK, // initial value
					fLastLine,
					new NumberValidator(),
					fCOBOLEditor);
			// Free format files are navigated by line number
			if (fCOBOLEditor.getReferenceFormat().equals("FREE")){
				// Free-format programs switch the dialog to line-number mode. Other formats keep
				// the dialog's default mode.
				fGotoLineDialog.setBasedOnLine();
			}
			fGotoLineDialog.setBlockOnOpen(true);
	
			int result= fGotoLineDialog.open();

			try{
				
				// Result 0 is the OK button.
				if (result==0) {
					int line = 1;

					if (fGotoLineDialog.isBasedOnLine()== true){
						String result2=fGotoLineDialog.getValue();
						if (result2!=null)
							line = Integer.parseInt(result2);
						// The user types a 1-based line number, while gotoLine expects a
						// zero-based one.
						gotoLine(line-1);

					}else{//the value is based on sequence numbers
						// The value from the validator is used here. If it is still 0, the jump
						// goes to the first line.
						if (fSequenceLineNumber==0)
							fSequenceLineNumber=1;
						gotoLine(fSequenceLineNumber-1);
					}
					
	           	}

			} catch (NumberFormatException e) {
				CBDTUiPlugin.logError(e);
			}
		} catch (BadLocationException x) {
			CBDTUiPlugin.logError(x);
		} catch (NullPointerException p) {
			CBDTUiPlugin.logError(p);
		}
	}
		
	private class NumberValidator implements IInputValidator {
		
		/**
		 * Returning null accepts the input, and returning any string rejects it. Empty input
		 * returns a single space, which rejects it without showing a real message.
		 */
		public String isValid(String input) {
			//Input text length check
			if (input ==null || input.length() == 0)
				return SPACE;
			
			// Check if based on line number radio button is checked
			if (fGotoLineDialog.isBasedOnLine()== true) { 
				try {
					int line= Integer.parseInt(input);
					// Line-number mode accepts only the range 1 to fLastLine.
					if ((line <= 0 || fLastLine < line)) {
						return Messages.getString(PREFIX + INVALID_RANGE);
					}
				} catch (NumberFormatException e) {
						return Messages.getString(PREFIX+INVALID_INPUT);
				}
			}
			else{

			//if the program is not a sequence no. program skip these
			if(!fCblSequenceNumberArea.isPatternB()) {
					try {
						Integer.parseInt(input);
					} catch (NumberFormatException e) {
							return Messages.getString(PREFIX+INVALID_INPUT);
					}
				}

			// Short input is left-padded with zeros to 6 characters, so "42" becomes "000042".
			// Input longer than 6 characters falls through to the invalid-input message.
			if(input.length() < 6){							
				//Use the common StringBuffer, which is defined at class level
				//instead of creating a new object here.
				StringBuffer charBuf = ftempBuffer.append(input);
				//6 digit format
				input = addLeadingZeroes(charBuf);
				ftempBuffer.delete(0, ftempBuffer.length());
			}

		
			if(input.length() == 6)
			{
				//6 digit format
				fSequenceNumbersBuffer = fCblSequenceNumberArea.getSequenceNumbersBuffer();
			
				int i=0;						
				fSequenceLineNumber = 0;
				int size = fSequenceNumbersBuffer.length();
				// The buffer holds 6-character sequence numbers, each followed by one separator,
				// so the scan advances by 7. fSequenceLineNumber counts the entries visited, which
				// makes it the 1-based line of the match. For example, with "000100" and "000200"
				// as the first two entries, input "200" matches on the second step, so the value
				// is 2 and run() jumps to line index 1.
				while(i < size)
				{
					String sequenceNumberStr = fSequenceNumbersBuffer.substring(i,i+6);					
					fSequenceLineNumber += 1;
					i = i + 6 + 1;
					if(input.equals(sequenceNumberStr)){
						return NULL;
					}
				}
				// if no sequence no found return a message
				return Messages.getString(PREFIX + INVALID_SEQUENCE_NUMBER);
			}else 
				return Messages.getString(PREFIX+INVALID_INPUT);
		}
		return NULL;
	}
    /**
     * Inserts zeros at the front of the buffer until it is 6 characters long. The buffer itself is
     * changed, which is why the caller clears the shared buffer afterwards.
     */
    private String addLeadingZeroes(StringBuffer inputbuf){
	int addCount = 6 - inputbuf.length();
	for (int i=0;i<addCount;i++)
		inputbuf.insert(0, '0');
	return inputbuf.toString();
    }
	}
}
