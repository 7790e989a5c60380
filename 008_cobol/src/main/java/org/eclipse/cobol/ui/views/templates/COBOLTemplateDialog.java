package org.eclipse.cobol.ui.views.templates;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.templates.COBOLTemplate;
import org.eclipse.cobol.ui.views.structures.CreateControls;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * COBOLTemplateDialog shows a preview and the description of a template and
 * lets the user enter values for the ${parameters} of the template pattern
 * before the filled template is pasted into the editor.
 *  
 */

public class COBOLTemplateDialog extends Dialog {

	private COBOLTemplateViewPart fTemplateViewPart = null;
	private COBOLTemplate fTemplate = null;
	private Table fTable = null;
	private final String[] fColumnTitles = {
			Messages.getString("TemplateColumnName"),
			Messages.getString("TemplateColumnValue") };
	// Template with ${properties}
	private String fTemplatePattern = "";
	// key used by the captureEditedValue method to store the edited value
	// for the corresponding parameter in a hashtable
	private String fReadKey = "";
	// The value edited in the table
	private String fEditedValue = "";
	// Hastable used to store the key-value pairs (parameter and vlaue), the keys are used while reading table
	// the values are used while editing the table
	private Hashtable fHtblParams = null;
	// The delimiters in a template pattern
	private static final String PARAM_PREFIX = "${";
	private static final String PARAM_SUFFIX = "}";
	// column width
	private static final int FIRST_COLUMN_WIDTH = 150;
	private static final int SECOND_COLUMN_WIDTH = 150;
	// the text widget that will contain the text selected
	private Text text = null;
	// Using the TableCursor we will traverse in the Table
	private TableCursor cursor = null;
	// The ControlEditor will be used to put the text widget over the selected cell
	private ControlEditor editor = null;
	// TableItem that needs to be in edit mode
	private TableItem[] tblItem = null;

	private String fTemplateDesc = "";
	
	/**
	 * Constructor
	 * 
	 */
	public COBOLTemplateDialog(Shell aShell, COBOLTemplateViewPart aTmpViewPart) {
		super(aShell);
		fTemplateViewPart = aTmpViewPart;
		// The view part's current object must be a COBOLTemplate or null. A null template or
		// pattern leaves the pattern empty, and the dialog then shows a notice and closes.
		fTemplate = (COBOLTemplate) aTmpViewPart.getObject();
		if(fTemplate!=null)
		{
			if(fTemplate.getPattern()!=null)
			{
				fTemplatePattern = fTemplate.getPattern();
			}
			if(fTemplate.getDescription()!=null)
			{
				fTemplateDesc = fTemplate.getDescription();
			}
		}
		fHtblParams = new Hashtable();
	}

	/**
	 * Sets the title of the dialog shell.
	 * 
	 * 
	 */
	protected void configureShell(Shell aShell) {
		super.configureShell(aShell);
		aShell.setText(Messages.getString("TemplateInputAssistance")); //$NON-NLS-1$
	}

	/**
	 * Method is called by the parent class (Dailog) to create the inner area of
	 * the dialog. Parent class takes care for OK and Cancel button at the
	 * bottom of the dailog.
	 * 
	 * 
	 */
	protected Control createDialogArea(Composite anAtComposite) {
		try {

			// An empty pattern shows a notice and closes the dialog instead of building the area.
			if (fTemplatePattern != null && !fTemplatePattern.equals("")) {

				CreateControls cntrls = new CreateControls();
				Composite composite = cntrls.createComposite(anAtComposite, 1);
				cntrls
						.createLabel(
								composite,
								Messages
										.getString("TemplatePatternPreview")); //$NON-NLS-1$
				Text templatePattern = new Text(composite, SWT.MULTI | SWT.BORDER
						| SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
				templatePattern.setFont(composite.getFont());
				templatePattern.setText(fTemplatePattern);
				Label label = new Label (composite, SWT.LEFT);
				label.setFont(composite.getFont());
				GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
				gridData.heightHint = ((GridLayout) composite.getLayout()).verticalSpacing;
				label.setLayoutData(gridData);					
				cntrls.createLabel(composite, Messages.getString("TemplateDescription")); //$NON-NLS-1$
				
				Text descText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
				descText.setFont(composite.getFont());
				descText.setText(fTemplateDesc);
				// Get the GC
				GC gc = new GC(descText);
				// The font height of the description field becomes its height hint, so the field
				// shows one line.
				int iRefMessageHeight=0;
				iRefMessageHeight = gc.getFontMetrics().getHeight();
				// The GC holds a native resource, so it is released as soon as the height has been
				// read.
				gc.dispose();		
				// Find and get parameters					
				readParametersFromTemplate();
				templatePattern.setSize(templatePattern.computeSize(-1, -1));
				GridData templatePatternData = new GridData(GridData.FILL_HORIZONTAL);			
				templatePatternData.grabExcessHorizontalSpace = true;
				templatePatternData.heightHint = 75;
				templatePattern.setLayoutData(templatePatternData);
				descText.setSize(templatePattern.computeSize(-1, -1));
				GridData descTextData = new GridData(GridData.FILL_HORIZONTAL);
				descTextData.grabExcessHorizontalSpace = true;
				descTextData.heightHint = iRefMessageHeight;
				descText.setLayoutData(descTextData);
				
				// fHtblParams was filled by readParametersFromTemplate above. Without a named
				// parameter, no table is built.
				if (!fHtblParams.isEmpty()) {
					// template parametrs present in the pattern					
					label = new Label (composite, SWT.LEFT);
					label.setFont(composite.getFont());
					gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
					gridData.heightHint = ((GridLayout) composite.getLayout()).verticalSpacing;
					label.setLayoutData(gridData);					
					cntrls.createLabel(composite, Messages
									.getString("TemplateEnterParameterValue"));
					// The order matters: fillTableData and addTableNavigation both use the fTable
					// created here.
					createTable(composite);
					fillTableData();
					addTableNavigation();
					fTable.setHeaderVisible(true);
					fTable.setLinesVisible(true);
					
					Point tableSize = fTable.computeSize(-1, -1);
					fTable.setSize(tableSize);					
					fTable.setFocus();
					GridData tableData = new GridData(GridData.FILL_HORIZONTAL);					
					tableData.grabExcessHorizontalSpace = true;
					// grow the table to show max 3 parameters at a time if the template contains more #of parms
					if (fHtblParams.size() > 3)
						tableData.heightHint = 70;						
					else
						tableData.heightHint = 50;	
					fTable.setLayoutData(tableData);
					anAtComposite.layout();
				}
				return composite;
			} else {
				MessageDialog
						.openInformation(
								anAtComposite.getShell(),
								Messages.getString("TemplateEmpty"), //$NON-NLS-1$
								Messages.getString("TemplateEmptyMessage")); //$NON-NLS-1$
				// The shell is still being built here, so it is closed once the dialog has opened.
				anAtComposite.getDisplay().asyncExec(this::close);
				return null;
			}

		} catch (Exception e) {
			// Any failure while building the area is logged and leaves the area null.
			CBDTUiPlugin.logError(e);
		}
		return null;

	}
	
	/**
	 * Added for creating a dynamic table with columns configurable
	 * @param parent
	 */
	private void createTable(Composite parent){
		try
        {			
			fTable = new Table(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
			fTable.setFont(parent.getFont());
	        fTable.setHeaderVisible(true);
			fTable.setLinesVisible(true);
			TableLayout layout = new TableLayout();
			
			// Use an array to set the columns
			int[] cols = {FIRST_COLUMN_WIDTH,SECOND_COLUMN_WIDTH};
			// Add columns to the table
			for (int i = 0,length=fColumnTitles.length; i < length; i++) {
				TableColumn column = new TableColumn(fTable, SWT.NONE);
				column.setWidth(cols[i]);
				column.setText(fColumnTitles[i]);				
				// Do not allow resize
				column.setResizable(false);
				// The widths are also used as layout weights, so the two equal values split the
				// table width evenly.
				layout.addColumnData(new ColumnWeightData(cols[i]));
			}

			// Set the layout onto the table
			fTable.setLayout(layout);
	
        }
        catch(Exception e)
        {
    		CBDTUiPlugin.logError(e);
        }		
		
	}

	/** Method read the parameters from the template
	 * 
	 */	
	private void readParametersFromTemplate() {
		try {	
			
			// Example: for "A ${x} B ${y}", the first pass finds "x" and continues on " B ${y}",
			// and the second finds "y" and leaves "", which ends the loop. A name used twice gives
			// one entry, and "${}" gives none.
			int iIndexstart = 0;
			int iIndexEnd = 0;
			String template = fTemplatePattern; // Assign fTempPattern to template
			while (template.indexOf(PARAM_PREFIX) != -1) {
				// The start index points at the '{', which is why substring(1, ...) below skips
				// one character.
				iIndexstart = template.indexOf(PARAM_PREFIX) + 1;
				String substr = template.substring(iIndexstart);
				iIndexEnd = substr.indexOf(PARAM_SUFFIX);
				// An unclosed "${" makes iIndexEnd -1, so this throws. The exception is logged and
				// the names found so far are kept.
				String param = substr.substring(1, iIndexEnd);
				// add param to the hashtable
				if(param !=null && !param.equals("")) 
					fHtblParams.put(param,"");
				// get the index of the next "}"	
				iIndexstart = iIndexEnd + 1;				
				// Scanning continues after the '}' just found.
				template = substr.substring(iIndexstart);				
			} 
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}

	/** Method to fill data in the Table
	 *  
	 */	
	private void fillTableData() {
		try {
			// Hashtable key order is unspecified, so the names are sorted and the rows appear in
			// alphabetical order.
			int htblSize = fHtblParams.size(); 
			if (htblSize > 0) {
				//    Create a String array to store the names of the parameters to be added
				String[] filetypeList = new String[htblSize];
				// Copy the elements from the enumeration to the array
				Enumeration htblEnum = fHtblParams.keys();
				int iArrayIndex = 0; 
				while (htblEnum.hasMoreElements()) {
					filetypeList[iArrayIndex] = (String) htblEnum.nextElement();
					iArrayIndex++;
				}     
				// Sort the parameter names
				Arrays.sort(filetypeList);
				String[] filenameList = null;
				for (int i = 0; i < iArrayIndex; i++) {
					// Add a row for every parameter
					TableItem tableFileType = new TableItem(fTable, SWT.LEFT | SWT.MULTI);
			    	String fileType = filetypeList[i];
			    	String parameterValue = (String)fHtblParams.get(fileType);	
			    	// Column 0 holds the name and column 1 the value. captureEditedValue reads the
			    	// name back from column 0 as the map key.
			    	tableFileType.setText(new String[] {fileType, parameterValue});
				}  
			}    
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}
		
	/**	Used to enable navigation in the table
	 *  
	 */
	public void addTableNavigation() {
		// The cursor and the editor are created only once, even if this method is called again.
		try {
			/*  Instantiate the table cursor. The TableCursor is used to edit and navigate in the table */				
			if (cursor == null) cursor = new TableCursor(fTable, SWT.NONE);
			// Create the editor
			if (editor == null) editor = new ControlEditor(cursor);
			// and allow horizontal and vertical space
			editor.grabHorizontal = true;
			editor.grabVertical = true;
			// Add a selection listener to perform editing upon mouse double-click, hitting space or hitting enter
			cursor.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {					
					try { 
						tblItem = new TableItem[] { cursor.getRow()};
						fTable.setSelection(tblItem);
						// Show the selection
						
						// Only editable on second column												
						if (cursor.getColumn() == 1) editCell();
						else {
							// wipe out the eventually present text widget
							if (text != null) {
								// Selecting the name column drops any open editor, so typing
								// cannot land in it.
								if (!text.isDisposed()) text.dispose();
								text = null;
							}
							fTable.setSelection(new TableItem[] { cursor.getRow()});
						}
					} catch (NullPointerException ne) {
						CBDTUiPlugin.logError(ne);
					}
					catch (Exception e1) {
						CBDTUiPlugin.logError(e1);
					}
				}
				// Default selection (Enter or double-click) also opens the editor only on the
				// value column.
				public void widgetDefaultSelected(SelectionEvent e) {
					try {
						tblItem = new TableItem[] { cursor.getRow()};
						fTable.setSelection(tblItem);
						if (cursor.getColumn() == 1) editCell();
					} catch (NullPointerException ne) {
						CBDTUiPlugin.logError(ne);	
					} 
					catch (Exception e1) {
						CBDTUiPlugin.logError(e1);
					}
				}
			});
			fTable.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					try {
						tblItem = new TableItem[] { cursor.getRow()};
						fTable.setSelection(tblItem);
						// Show the selection
						fTable.setSelection(new TableItem[] { cursor.getRow()});
					} catch (NullPointerException ne) {
						CBDTUiPlugin.logError(ne);	
					} 
					catch (Exception e1) {
						CBDTUiPlugin.logError(e1);
					}
				}
			});			
			fTable.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					// Show the selection					
					fTable.setSelection(new TableItem[] { cursor.getRow()});
				}
			});
		} catch (Exception e) {
		 CBDTUiPlugin.logError(e);
		} 
	}
	
	/**
	 * Method is called to display a text widget above a TableItem  It makes the cell on the table editable.								
	 */
	public void editCell() {
		int column = cursor.getColumn();
		try {
			if (column == 1) {
				// The text widget is reused while it exists and is recreated after an arrow key
				// has disposed it; only a new one gets the listeners below.
				boolean newText = text == null;
				if (text == null) text = new Text(cursor, SWT.NONE);
				// fetch the text in the selected TableItem
				TableItem row = cursor.getRow();
				tblItem = new TableItem[] { cursor.getRow()};
				fTable.setSelection(tblItem);				
				// set that into the text widget for editing
				text.setText(row.getText(column));
				// add the keyListener to the text widget 
				if (newText) text.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {						
						// Every key press copies the editor text into the row and the map.
						if(text != null) captureEditedValue(cursor);
					// UP or DOWN Arrow	
						if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP) { 
							if(text != null){							
								captureEditedValue(cursor);
								if (!text.isDisposed()) text.dispose();
								if(text != null) text = null;	
								int iCurrRowIndex = fTable.getSelectionIndex();
								if (e.keyCode == SWT.ARROW_DOWN){
									// Down stops at the last row and up stops at the first. At an
									// edge, editCell reopens the same row.
									if (iCurrRowIndex >= 0 && iCurrRowIndex < (fTable.getItemCount()-1)){
										fTable.setSelection(iCurrRowIndex+1);					
										cursor.setSelection(iCurrRowIndex+1, cursor.getColumn());								
									}
								}	
								else if (e.keyCode == SWT.ARROW_UP){
									if (iCurrRowIndex > 0 && iCurrRowIndex < fTable.getItemCount()){
										fTable.setSelection(iCurrRowIndex-1);					
										cursor.setSelection(iCurrRowIndex-1, cursor.getColumn());								
									}
								}
								// This reopens the editor on the new row with a fresh text widget,
								// because the old one was disposed.
								editCell();	
							}							
						}
					}
				});
					
				if (newText) text.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent e) {
						// Show the selection				
						fTable.setSelection(new TableItem[] { cursor.getRow()});
					}
					// Leaving the editor with the mouse also keeps the value.
					public void focusLost(FocusEvent e) {
						if (cursor.getColumn() == 1) {
							if(text != null) captureEditedValue(cursor);
						}
					}
				});
				if (text != null) {
					// The control that will be the editor must be a child of the TableCursor
					editor.setEditor(text);				
					text.setFocus();
				}
			} 
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}
	
	/** captureEditedValue capture the edited value
	 * 
	 */	 
	public void captureEditedValue(TableCursor aTable) {
		try {
			//  check if the edited value exists
			if (text != null) {			
				TableItem row = aTable.getRow();
				int column = aTable.getColumn();
				// The value column is 1, so column - 1 is the name column whose text is the map
				// key. This holds only when column is 1.
				fReadKey = row.getText(column - 1);
				fEditedValue = text.getText();
				if (fEditedValue != null) {
					// store the edited value in the table.
					row.setText(column, fEditedValue);
					// store it in the hashtable, since we are supporting variable set column
					fHtblParams.put(fReadKey,fEditedValue);
				}	
			}
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}		
	}
	
	/** Method to fill template parameters with the corresponding edited values
	 *  
	 */	
	public String fillTemplateWithParams(){
		String[] edtValueParams={""};
		try
		{		
			if(fHtblParams!=null)
			{					
				Enumeration htblEnum = fHtblParams.keys();
				int iArrayIndex = 0; 
				while (htblEnum.hasMoreElements()) {
					edtValueParams[iArrayIndex] = (String) htblEnum.nextElement();
				}
				String template = fTemplatePattern;
				String value;
				int iIndexstart=0;
				int iIndexEnd=0;
				int iIndexNext=0;
				// Each pass replaces the next ${name} with its value, or with a single space when
				// the value is empty or the name unknown, and goes on after what it inserted.
				// Example: "MOVE ${a} TO ${b}" with a = "X" and b empty gives "MOVE X TO  ".
				while (template.indexOf(PARAM_PREFIX, iIndexNext) != -1)
				{
					iIndexstart = template.indexOf(PARAM_PREFIX, iIndexNext);
					// An unclosed "${" gives -1 here, so substring throws and null is returned,
					// and OK then pastes nothing.
					iIndexEnd = template.indexOf(PARAM_SUFFIX, iIndexstart + 2);
					String key = template.substring(iIndexstart + 2, iIndexEnd);
					value = "";
					if (key != null && !key.equals("")) {
						value = (String) fHtblParams.get(key);
					}
					StringBuffer replacement = new StringBuffer(template);
					if (value != null && !value.equals("")) {
						replacement.replace(iIndexstart, iIndexEnd + 1, value);
						iIndexNext = iIndexstart + value.length();
					} else {
						replacement.replace(iIndexstart, iIndexEnd + 1, " ");
						iIndexNext = iIndexstart + 1;
					}
					template = replacement.toString();
				}			
				return template;				
			}
		}
		catch(NullPointerException npe)
		{
			CBDTUiPlugin.logError(npe);
			return null;
		}
		catch(Exception e)
		{
			CBDTUiPlugin.logError(e);
			return null;
		}		
		return null;	
	}

	/**
	 * Fills the template with the entered values, pastes it into the editor
	 * and closes the dialog.
	 */
	protected void okPressed() {
		try {			
			String tempPattern = fillTemplateWithParams();
			// A null or empty result pastes nothing; the dialog closes either way.
			if (tempPattern != null && !tempPattern.equals("")){				
				fTemplateViewPart.setTemplatePasteIntoEditor(tempPattern);
				fTemplateViewPart.pasteIntoEditor();				
			}
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
		close();

	}

	/**
	 * Closes the dialog without pasting anything.
	 */
	protected void cancelPressed() {
		close();
	}

}
