/*
 * Builds a COBOL INVOKE statement for one method in a dialog, using the return item, input
 * parameters, picture clauses and data forms that the constructor reads from a tree element into
 * parallel arrays. createDialogArea shows a preview label above a scrolled three-column grid of
 * object-name, parameter and return text fields with picker buttons, and a context area that shows
 * the focused item's name and PIC type. Key, focus and button listeners rebuild the preview
 * through getMethodBody, which also writes its arguments back into the shared fields the listeners
 * read. On OK the final string goes to the StructuresView through setStringPasteIntoEditor.
 */
package org.eclipse.cobol.ui.views.structures;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.core.common.ICOBOLCILDataItem;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.COBOLPluginImages;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that holds the method data read at construction, and the widgets and preview text that
 * the listeners keep in step with each other.
 */
public class MethodDetails extends Dialog
{
	private Label fLabelMethodBody;		//The body of the method	
	private Label fLabelObjectName;
	private Label fLabelReturn;
	private Label fLabelParameterName;
	private Label fLabelParameterNameData;
	private Label fLabelTypeName;
	private Label fLabelTypeNameData;
	private Text fTextObjectName = null;
	private Text fTextReturn = null;
	/**
	 * Stays 0 when the attribute is absent or not a valid integer; every array-sizing and
	 * row-building step is skipped in that case.
	 */
	private int fParametersCount = 0;		//Number of input parameters
	private String fStringMethodBody = "";	//Returned with this is the method body string
	private String fStringObjectNameData = "";
	private String fStringMethodNameData = "";
	private String fStringMethodTypeData = "";
	private String fStringReturnData = "";
	private String fStringReturnDataType = "";
	private Button fBtnObjectName;
	private Button fBtnReturn;
	/**
	 * One-element defaults used when there are no parameters; getMethodBody loops only up to
	 * fParametersCount, so with a count of 0 the lone "" is never read.
	 */
	private String fParameters[] = {""};
	private String fParamDataTypes[] = {""};
	/**
	 * Data form handed to the parameter picker when it is opened from the object-name button.
	 */
	private static final int DATA_FORM_OBJECT_REFERENCE = 19;
	private static final String OBJECT_REFERENCE_CLASS_NAME = "";
	/**
	 * The three widget arrays and fDataForms stay null unless the constructor finds a positive
	 * parameter count; createParameterInput is only called in that case.
	 */
	private Label fLabelInputParams[] = null;
	private Text fTextInputParams[] = null;
	private Button fBtnInputParams[] = null;
	private StructuresView fStructuresView;
	private Image fImageEnabled = null;
	private Image fImageDisabled = null;
	private int[] fDataForms = null;
	
	public MethodDetails(Shell shell)
	{
		super(shell);
	}
	
	/**
	 * Every read of the element sits inside the outer try, so a null element or a failing lookup
	 * is logged and the dialog still opens with the default empty data.
	 */
	public MethodDetails(Shell shell, String methodName, String methodType, TreeElement element, StructuresView view) 
	{
		super(shell);
		fStringMethodNameData = methodName;
		fStringMethodTypeData = methodType;
		fStructuresView = view;
		
		try
		{
			if (element.getDataAttribute("RETURN_PARAMETER") != null)
			{
				ICOBOLCILDataItem rtnDataItem;
				rtnDataItem = element.getDataAttribute("RETURN_PARAMETER");
				if (rtnDataItem != null)
				{
					fStringReturnData = rtnDataItem.getDataItemName();
					fStringReturnDataType = rtnDataItem.getPictureItem();
				}					
			}
			
			if (element.getAttribute("NO_OF_INPUT_PARAMETERS") != null)
			{
				try
				{	//Look for the "No. of Parameters" attribute
					// A value such as "abc" throws before the assignment, so the count stays 0 and
					// only the error is logged.
					fParametersCount = Integer.parseInt(element.getAttribute("NO_OF_INPUT_PARAMETERS"));
					if (fParametersCount > 0)
					{ //for all input parameters
						// All six arrays share the same length, so index i refers to the same
						// parameter in each of them.
						fParameters = new String[fParametersCount];
						fParamDataTypes = new String[fParametersCount];
						fLabelInputParams = new Label[fParametersCount];
						fTextInputParams = new Text[fParametersCount];
						fBtnInputParams = new Button[fParametersCount];
						fDataForms = new int[fParametersCount];
							
						for (int i=0;i<fParametersCount;i++)
						{ //Look for the parameter item name and type
							ICOBOLCILDataItem dataItem;
							dataItem = element.getDataAttribute("INPUT_PARAMETER"+i);
							fParameters[i] = dataItem.getDataItemName();
							// Null and empty picture clauses are both stored as "", which later
							// makes the context area show "--" for this parameter.
							if ((dataItem.getPictureItem() != null) && (!dataItem.getPictureItem().equals("")))
							{ //pic item name found, no object reference
								fParamDataTypes[i] = dataItem.getPictureItem();
							}
							else
								fParamDataTypes[i] = "";
							
							// The data form decides later whether this parameter's picker button
							// is enabled.
							fDataForms[i] = dataItem.getDataForm();
						}
					}
				}
				catch(NumberFormatException exception)
				{
					CBDTUiPlugin.logError(exception);
				}
				catch(Exception ex)
				{
					CBDTUiPlugin.logError(ex);
				}
			}
		}catch (Exception e)
		{
			CBDTUiPlugin.logError(e);
		}
		
		// Loaded outside the try, so both button images exist even when reading the element
		// failed.
		fImageEnabled = COBOLPluginImages.get("org.eclipse.cobol.ui.ReferenceButton.gif");
		fImageDisabled = COBOLPluginImages.get("org.eclipse.cobol.ui.ReferenceButtonGray.gif");
	}
	
	//Method called after creation of the resultant
	//"Method Details" Dialog Box. It is the display text for the
	//Dialog's shell.
	@Override
	protected void configureShell(Shell shell) 
	{
		super.configureShell(shell);
		shell.setText(Messages.getString("AddMethod"));
	}
	
	//Creates Label for showing Method Body
 	private Label createMethodLabel(Composite parent, String text, int width)
	{
		// The width hint fixes the label's preferred width, so a long method body does not widen
		// the dialog.
		Label label= new Label(parent, SWT.LEFT);
		label.setFont(parent.getFont());
		label.setText(text);
		
		GridData data= new GridData();
		data.horizontalAlignment= GridData.FILL;
		data.verticalAlignment= GridData.CENTER;
		data.widthHint= width;
		label.setLayoutData(data);
		return label;
    }
	
	//Called before opening the resultant "Method Details" dialog box
	protected Control createDialogArea(Composite parent) 
	{
		try
		{
			// The listeners below use fLabelParameterNameData and fLabelTypeNameData, which are
			// created further down; this works because no listener can fire before the whole
			// dialog area has been built.
			CreateControls cc = new CreateControls();
			
			Composite topLevel = cc.createComposite(parent, 1);
			
			Group methodBodyGroup = cc.createGroupComposite(topLevel, 1); //Create Group
			methodBodyGroup.setText(Messages.getString("Group1")); //Set the group label text
			
			//Fetch the string for the method body by making a call to the appropriate method
			fStringMethodBody = getMethodBody(fStringObjectNameData,fStringMethodNameData,
			fParameters,fStringReturnData);
			fLabelMethodBody = createMethodLabel(methodBodyGroup, fStringMethodBody, 350);
					
			Group parametersGroup = cc.createGroupComposite(topLevel,1);
			
			// The scroller lets many parameter rows fit into a bounded area; its size hint is set
			// at the end of this method.
			ScrolledComposite sc = new ScrolledComposite(parametersGroup, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			sc.setFont(parametersGroup.getFont());
			
			Composite parameterComposite = new Composite(sc, SWT.NONE);
			parameterComposite.setFont(sc.getFont());
			sc.setContent(parameterComposite);
			
			GridLayout layout = new GridLayout();
			// Each row has three cells: label, text field and picker button.
			layout.numColumns = 3;
			parameterComposite.setLayout(layout);
			
			parametersGroup.setText(Messages.getString("Parameter")); //Set the group label text
			
			//Display Object name
			fLabelObjectName = cc.createLabel(parameterComposite, Messages.getString("ObjectName"));
			fTextObjectName = cc.createTextField(parameterComposite);
			fTextObjectName.addKeyListener(new KeyListener() 
			{
				public void keyPressed(KeyEvent arg0) {}
				// Passes the live object text to getMethodBody, which stores it in
				// fStringObjectNameData.
				public void keyReleased(KeyEvent arg0) 
				{
					fLabelParameterNameData.setText(fTextObjectName.getText());
					fLabelTypeNameData.setText("--");
					
					// fTextReturn exists only when the element has a return item, so "" stands in
					// for the return part otherwise.
					if (fTextReturn != null)
					{
						fStringReturnData = fTextReturn.getText();
					}
					else
						fStringReturnData = "";
					
					fStringMethodBody = getMethodBody(fTextObjectName.getText(),fStringMethodNameData, fParameters,fStringReturnData);
					fLabelMethodBody.setText(fStringMethodBody);
				}
			});
			
			fTextObjectName.addFocusListener(new FocusListener() 
			{
				public void focusGained(FocusEvent arg0) 
				{
					fLabelParameterNameData.setText(fTextObjectName.getText());
					fLabelTypeNameData.setText("--");
				}
				public void focusLost(FocusEvent arg0) {}	
			});
			
			fBtnObjectName = cc.createPushButton(parameterComposite, Messages.getString("ButtonObjectName"));
			fBtnObjectName.addSelectionListener(new SelectionListener() 
			{	
				public void widgetDefaultSelected(SelectionEvent arg0) {}
				public void widgetSelected(SelectionEvent arg0) 
				{
					fLabelParameterNameData.setText(fTextObjectName.getText());
					fLabelTypeNameData.setText("--");	
					
					// The text is read again after the picker returns, so any value the picker
					// puts into fTextObjectName reaches the preview.
					getParameterListDialog(fTextObjectName,DATA_FORM_OBJECT_REFERENCE);
					
					if (fTextReturn != null)
					{
						fStringReturnData = fTextReturn.getText();
					}
					else
						fStringReturnData = "";
					
					if (fTextObjectName != null)
					{
						fStringObjectNameData = fTextObjectName.getText();
					}
					else
						fStringObjectNameData = "";
						
					fStringMethodBody = getMethodBody(fStringObjectNameData,fStringMethodNameData, fParameters,fStringReturnData);
					fLabelMethodBody.setText(fStringMethodBody);
				}	
			});
			
			fBtnObjectName.setImage(fImageEnabled);
			//Display the parameters
			if (fParametersCount > 0)
			{
				createParameterInput(cc,parameterComposite);
			}
			
			// The return row is created only for a non-empty return item name; otherwise
			// fTextReturn stays null, which the null checks in other listeners rely on.
			if (!fStringReturnData.equals(""))
			{
				fLabelReturn = cc.createLabel(parameterComposite, Messages.getString("ReturnItem"));
				fTextReturn = cc.createTextField(parameterComposite);
				fTextReturn.setText(fStringReturnData);
				
				fTextReturn.addKeyListener(new KeyListener() 
				{
					public void keyPressed(KeyEvent arg0) {}
					public void keyReleased(KeyEvent arg0) 
					{
						if (fTextObjectName != null)
						{
							fStringObjectNameData = fTextObjectName.getText();
						}
						else
							fStringObjectNameData = "";
						
						// Uses the live return text; getMethodBody copies it into
						// fStringReturnData.
						fStringMethodBody = getMethodBody(fStringObjectNameData,fStringMethodNameData,
						fParameters, fTextReturn.getText());
						fLabelMethodBody.setText(fStringMethodBody);
						
						fLabelParameterNameData.setText("");
						fLabelTypeNameData.setText("");
						fLabelParameterNameData.setText(fTextReturn.getText());
						// Shows "PIC" followed by the stored picture clause, or "--" when the
						// return item had none.
						if (!fStringReturnDataType.equals(""))
							fLabelTypeNameData.setText(Messages.getString("PIC") + " " + fStringReturnDataType);
						else
							fLabelTypeNameData.setText("--");
					}
				});
				
				fTextReturn.addFocusListener(new FocusListener() 
				{
					public void focusGained(FocusEvent arg0) 
					{
						fLabelParameterNameData.setText("");
						fLabelTypeNameData.setText("");
						fLabelParameterNameData.setText(fTextReturn.getText());
						if (!fStringReturnDataType.equals(""))
							fLabelTypeNameData.setText(Messages.getString("PIC") + " " + fStringReturnDataType);
						else
							fLabelTypeNameData.setText("--");
					}
					public void focusLost(FocusEvent arg0) {}	
				});

				fBtnReturn = cc.createPushButton(parameterComposite, Messages.getString("ButtonReturn"));
				// The return button is disabled and has no listener, so the return item can only
				// be changed by typing.
				fBtnReturn.setImage(fImageDisabled);
				fBtnReturn.setEnabled(false);
			}
			
			//Display the context of the composite i.e. the parameter name and
			//the data type of selected parameter
			Composite contextComposite = cc.createComposite(parametersGroup, 2, 0, 0);
			fLabelParameterName = cc.createLabel(contextComposite, Messages.getString("ParameterName"));
			fLabelParameterNameData = createMethodLabel(contextComposite, "", 230);
			
			fLabelTypeName = cc.createLabel(contextComposite, Messages.getString("TypeName"));
			fLabelTypeNameData = createMethodLabel(contextComposite, "", 230);

			
			// ScrolledComposite does not size its content itself, so the content is given its
			// natural size here.
			Point preferredSize= parameterComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			parameterComposite.setSize(preferredSize);
			
			GridData gridData= new GridData();
			// Caps the visible area at 400 by 225; for example, content of 520 by 180 gets a hint
			// of 400 by 180, and a horizontal scrollbar covers the rest.
			gridData.widthHint = Math.min(preferredSize.x, 400);
			gridData.heightHint = Math.min(preferredSize.y, 225);
			
			sc.setLayoutData(gridData);
			
			parent.layout();
			return topLevel;
		}
		
		catch(NullPointerException exception)
		{
			// On any failure the error is logged and null is returned in place of the dialog area.
			CBDTUiPlugin.logError(exception);
		}
		catch(Exception ex)
		{
			CBDTUiPlugin.logError(ex);
		}

		return null;
	}
	
	/**
	 * Precondition: the widget arrays and fDataForms were sized in the constructor, and
	 * fParameters.length equals fParametersCount because the count is positive here.
	 */
	private void createParameterInput(final CreateControls cc,
										Composite paramComposite)
	{
		int temp = 0;
		//Display the parameters
		for (temp = 0;temp < fParameters.length; temp++)
		{					
			fLabelInputParams[temp] = cc.createLabel(paramComposite, 
						Messages.getString("Parameter") + " " + (temp+1) + " :");
			
			fTextInputParams[temp] = cc.createTextField(paramComposite);
			fTextInputParams[temp].setText(fParameters[temp]);
			// Final copy of the loop index so each row's listeners refer to their own array slot.
			final int temp2 = temp;
			fTextInputParams[temp].addKeyListener(new KeyListener() 
			{
				public void keyPressed(KeyEvent arg0) {}
				public void keyReleased(KeyEvent arg0) 
				{
					try
					{
						// Stores the edited name back into fParameters so this rebuild and later
						// rebuilds from other rows include it.
						fParameters[temp2] = fTextInputParams[temp2].getText();
						
						if (fTextObjectName != null)
						{
							fStringObjectNameData = fTextObjectName.getText();
						}
						else
							fStringObjectNameData = "";
						if (fTextReturn != null)
						{
							fStringReturnData = fTextReturn.getText();
						}
						else
							fStringReturnData = "";
						
						fStringMethodBody = getMethodBody(fStringObjectNameData,fStringMethodNameData,
						fParameters, fStringReturnData);
						fLabelMethodBody.setText(fStringMethodBody);
						
						fLabelParameterNameData.setText("");
						fLabelTypeNameData.setText("");
						fLabelParameterNameData.setText(fTextInputParams[temp2].getText());
						if (!fParamDataTypes[temp2].equals(""))
							fLabelTypeNameData.setText("PIC " + fParamDataTypes[temp2]);
						else
							fLabelTypeNameData.setText("--");
					}
					catch(Exception exp)
					{
						CBDTUiPlugin.logError(exp);
					}
				}
			});
			
			fTextInputParams[temp].addFocusListener(new FocusListener() 
			{
				public void focusGained(FocusEvent arg0) 
				{
					fLabelParameterNameData.setText("");
					fLabelTypeNameData.setText("");
					fLabelParameterNameData.setText(fTextInputParams[temp2].getText());
					if (!fParamDataTypes[temp2].equals(""))
						fLabelTypeNameData.setText(Messages.getString("PIC") + " " + fParamDataTypes[temp2]);
					else
						fLabelTypeNameData.setText("--");
				}
				public void focusLost(FocusEvent arg0) {}	
			});
			
			fBtnInputParams[temp] = cc.createPushButton(paramComposite, Messages.getString("ButtonInputParam"));
			fBtnInputParams[temp].setImage(fImageEnabled);
			// The picker is disabled for forms 9 and 25 and for anything outside 1 to 25; for
			// example, form 19 keeps the button enabled, while 0 or 30 disables it.
			if ((fDataForms[temp2] == 9) || (fDataForms[temp2] == 25) || (fDataForms[temp2] < 1) || (fDataForms[temp2] > 25))
			{
				fBtnInputParams[temp].setImage(fImageDisabled);
				fBtnInputParams[temp].setEnabled(false);
			}
			else
			{
				fBtnInputParams[temp].setImage(fImageEnabled);
				fBtnInputParams[temp].addSelectionListener(new SelectionListener() 
				{
					public void widgetDefaultSelected(SelectionEvent arg0) {}
					public void widgetSelected(SelectionEvent arg0) 
					{
						fLabelParameterNameData.setText("");
						fLabelTypeNameData.setText("");
						fLabelParameterNameData.setText(fTextInputParams[temp2].getText());
						if (!fParamDataTypes[temp2].equals(""))
							fLabelTypeNameData.setText(Messages.getString("PIC") + " " + fParamDataTypes[temp2]);
						else
							fLabelTypeNameData.setText("--");
						// Opens the picker with this parameter's data form, then reads the text
						// field back so a picked value reaches fParameters and the preview.
						getParameterListDialog(fTextInputParams[temp2],fDataForms[temp2]);
						
						fParameters[temp2] = fTextInputParams[temp2].getText();
						
						if (fTextObjectName != null)
						{
							fStringObjectNameData = fTextObjectName.getText();
						}
						else
							fStringObjectNameData = "";
						
						if (fTextReturn != null)
						{
							fStringReturnData = fTextReturn.getText();
						}
						else
							fStringReturnData = "";
						
						fStringMethodBody = getMethodBody(fStringObjectNameData,fStringMethodNameData,
						fParameters, fStringReturnData);
						fLabelMethodBody.setText(fStringMethodBody);
						fLabelParameterNameData.setText(fTextInputParams[temp2].getText());
					}	
				});
			}
		}
	}

	/*
	 * Function: getMethodBody()
	 * Input: The parameter list (string array) and also the return data item(string)
	 * Return: The string for the method body
	 * Description: This function builds the invoke string for the method
	 * 				from the object name, method name, parameters and return item.
	 */	
	public String getMethodBody(String objectNameData,String strMethodNameData,
	String[] strParameters, String strReturnData)
	{
		// Writes every argument back into the fields, so callers also update the dialog state;
		// fParameters ends up as the array passed in.
		fStringObjectNameData = objectNameData;
		fStringMethodNameData = strMethodNameData;
		fParameters = strParameters;
		fStringReturnData = strReturnData;
		
		String strMethodBody = "";	
		
		String strParameter = "";
		// Joins names with ", ": ["A","B"] gives "A, B". While the text built so far is empty the
		// next name replaces it, so ["","B"] gives "B", while ["A",""] gives "A, ".
		if (fParametersCount > 0)
		{
			for (int temp=0; temp<fParametersCount; temp++)
			{
				if ((strParameter != null) && (!strParameter.equals("")))
				{
					strParameter = strParameter + ", " + fParameters[temp];
				}
				else
					strParameter = fParameters[temp];
			}
		}
		
		String strInvoke = Messages.getString("INVOKE");
	
		// With object "OBJ" and method "M" this gives the INVOKE text, then " OBJ \"M\" "; with no
		// object the name follows INVOKE directly.
		if (!fStringObjectNameData.equals(""))
			strMethodBody = strInvoke + " " + fStringObjectNameData + " \"" + strMethodNameData + "\" ";
		else
			strMethodBody = strInvoke + " \"" + strMethodNameData + "\" ";
		
		// The USING clause goes on a new line and only when at least one parameter name produced
		// text.
		if ((fParametersCount > 0) && (!strParameter.equals("")))
		{
			strMethodBody = strMethodBody + 
							Messages.getString("NEWLINE") + Messages.getString("USING") + " " + strParameter;
		}
		
		// Tests the field that was just set from strReturnData, so an empty return text leaves out
		// the RETURNING line.
		if (!fStringReturnData.equals(""))
		{
			strMethodBody = strMethodBody + 
							Messages.getString("NEWLINE") + Messages.getString("RETURNING") + " " + strReturnData;
		}
		
		return strMethodBody;
	}
	
	//Calls a dialog box which displays parameters for "Object Name" or any parameter selected from a method
	protected void getParameterListDialog(Text control,int dataItemType)
	{
		// The picker receives the text field itself along with the data form that filters its
		// list.
		ParameterDetails pd = new ParameterDetails(getShell(),control,dataItemType);
		pd.open();
	}
	
	public String getMethodBody()
	{
		// Returns the last preview built by any listener, or the initial one from
		// createDialogArea.
		return fStringMethodBody;
	}

	//Called when ok button is pressed
	@Override
	protected void okPressed()
	{
		// Hands the current preview to the view before closing; Cancel skips this step, so nothing
		// is passed on.
		fStructuresView.setStringPasteIntoEditor(fStringMethodBody);
		super.okPressed();
	}
	
	//Called when cancel button is pressed
	@Override
	protected void cancelPressed() 
	{
		super.cancelPressed();
	}
}
