/*
 * A dialog that adds a child category or template under a given Category, or edits an existing
 * category or template, changing that category tree directly when OK is pressed. The constructor
 * records the target node and a mode. createDialogArea builds and prefills the form for that mode,
 * and its listeners route every edit through updateOK, which enables OK only when the required
 * fields are filled. okPressed checks sibling name clashes and the pattern's ${...} syntax before
 * changing the tree, and getCategory/getTemplate then hand back the node that was added or edited.
 */
package org.eclipse.cobol.ui.dialogs;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.ICOBOLHelpContextId;
import org.eclipse.cobol.ui.templates.COBOLTemplate;
import org.eclipse.cobol.ui.templates.Category;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Manages adding templates and categories 
 *
 */
public class AddTemplateDialog extends Dialog {
	/**
	 * The node the dialog works on: the parent for an add, the category being edited, or the owner
	 * of the edited template; after a category add it is replaced by the new child.
	 */
	private Category category; 
	private COBOLTemplate template;
	private Text fNameText;
	private Text fDescriptionText;
	private Text fKeywordText;
	private Text fPatternText;
	private String fName;
	private String fDescription;
	private String fKeyword;
	private String fPattern;
	/**
	 * Name held before a category edit, so okPressed can skip the duplicate check when the name is
	 * unchanged apart from case.
	 */
	private String fName_old = ""; //$NON-NLS-1$
	private Button categoryRadio  = null;
	private Button templateRadio = null;
	/**
	 * Values 1 and 2 select add and edit-category; any other value gets the edit-template title
	 * and help context.
	 */
	private int type;
	private Label fErrorMessageLabel;
    private final int ERROR_LABEL_HSPAN = 2;
    private final int LAYOUT_COLUMNS = 2;	
    private final int COLOR_RED = 255;
	private final int TEXT_WIDTH = 300;
	private final int HEIGHT_HINT = 70;
	private final int LABEL_WIDTH = 300;
	private final int LABEL_HEIGHT = 30;
	private final String CATEGORY_TYPE = "Category";
	private final String TEMPLATE_TYPE = "Template";
	/**
	 * Result of the last pattern check run by the pattern field's key listener.
	 */
	private boolean blnStatus;
	/**
	 * These mirror the radio selection; updateOK reads categoryRadioIsSelected to choose which
	 * fields are required.
	 */
	private boolean categoryRadioIsSelected;
	private boolean templateIsRadioSelected;
	/**
	 * Constructor for AddTemplateDialog.
	 * type 1 - add, 2 - edit category, 3 - edit template
	 * @param parentShell
	 */
	public AddTemplateDialog(Shell parentShell, Object obj,int type) {
		super(parentShell);
		// When obj is neither type, category stays null, so category.getName() in createDialogArea
		// throws and its NullPointerException handler logs it, skipping the rest of the form
		// setup.
		if(obj instanceof Category){
			category = (Category)obj;
		}
		else if (obj instanceof COBOLTemplate){		
			template = (COBOLTemplate)obj;
			// The owning category is kept so the Parent field shows it and okPressed can remove
			// and re-add the template under it.
			category = template.getParent();
		}
		this.type = type;		
	}

	/**
	 * Create the dialog
	 */
	protected Control createDialogArea(Composite parent) {
		Composite container = null;		
		try{
			if(type == 1)
				getShell().
						setText(Messages.getString("AddTemplateDialog.title.categoryadd"));    //$NON-NLS-1$
			else if(type == 2)
				getShell().
						setText(Messages.getString("AddTemplateDialog.title.edit.category"));    //$NON-NLS-1$
			else
				getShell().
						setText(Messages.getString("AddTemplateDialog.title.edit.template"));    //$NON-NLS-1$
			container = new Composite(parent, SWT.NONE);			
			container.setFont(parent.getFont());
			GridLayout layout = new GridLayout();
			layout.numColumns = LAYOUT_COLUMNS;
			layout.marginWidth = 10;
			layout.marginHeight = 10;
			container.setLayout(layout);						
			//Add Parent category
			Label parentLabel = new Label(container, SWT.NONE);
			parentLabel.setFont(container.getFont());
			parentLabel.setText(Messages.getString("AddTemplateDialog.label.parent"));    //$NON-NLS-1$
			Text parentText = createTextControl(container); 
			//Add Radio buttons
			Composite radioComposite= new Composite(container, SWT.NONE);
			radioComposite.setFont(container.getFont());
			GridLayout radioLayout= new GridLayout();
			radioLayout.marginWidth= 0;
			radioComposite.setLayout(radioLayout);
			// addRadioButton selects a button only when its label text equals "Category", so the
			// selection and both flags are set explicitly here whatever the localized label is.
			categoryRadio = addRadioButton(radioComposite, Messages.getString("AddTemplateDialog.radio.label.category"), CATEGORY_TYPE,"Cat"); //$NON-NLS-1$ //$NON-NLS-2$
			categoryRadio.setSelection(true);
			categoryRadioIsSelected = true;
			templateIsRadioSelected =false;
			templateRadio = addRadioButton(radioComposite, Messages.getString("AddTemplateDialog.radio.label.template"), TEMPLATE_TYPE,"Tpl"); //$NON-NLS-1$ //$NON-NLS-2$
			GridData radioData= new GridData(GridData.FILL_HORIZONTAL);
			radioData.horizontalSpan= LAYOUT_COLUMNS;
			radioComposite.setLayoutData(radioData);
			//Name
			Label nameLabel = new Label(container, SWT.NONE);
			nameLabel.setFont(container.getFont());			
			nameLabel.setText(Messages.getString("AddTemplateDialog.label.name"));    //$NON-NLS-1$
			fNameText = createTextControl(container);
			//Description
			Label descLabel = new Label(container, SWT.NONE);
			descLabel.setFont(container.getFont());
			descLabel.setText(Messages.getString("AddTemplateDialog.label.descrition"));    //$NON-NLS-1$
			GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);			
			fDescriptionText = createTextControl(container);		   			
			//Keyword
			Label fKeywordLabel = new Label(container, SWT.NONE);
			fKeywordLabel.setFont(container.getFont());
			fKeywordLabel.setText(Messages.getString("COBOLTemplatePreferencePage.label.keyword"));    //$NON-NLS-1$
			fKeywordText = createTextControl(container);
			//Pattern
			Label patternLabel = new Label(container, SWT.NONE);
			patternLabel.setFont(container.getFont());
			patternLabel.setText(Messages.getString("AddTemplateDialog.label.pattern"));    //$NON-NLS-1$
			patternLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
			fPatternText = new Text(container, SWT.V_SCROLL | SWT.H_SCROLL
					| SWT.MULTI | SWT.BORDER);                                                                                
			fPatternText.setFont(container.getFont());	
			GridData gData = new GridData(GridData.FILL_BOTH);
			gData.widthHint = TEXT_WIDTH;			 
			gData.heightHint = HEIGHT_HINT;			 
			fPatternText.setLayoutData(gData);
			//Error Message Label
			fErrorMessageLabel = new Label(container, SWT.LEFT | SWT.WRAP);
			fErrorMessageLabel.setFont(container.getFont());
			gData = new GridData();
			gData
					.horizontalSpan = ERROR_LABEL_HSPAN;
			gData.grabExcessVerticalSpace = true;
			gData.grabExcessHorizontalSpace = true;
			gData
					.widthHint = LABEL_WIDTH;
			gData
					.heightHint = LABEL_HEIGHT;                        
			fErrorMessageLabel.setLayoutData(gData);		
			fErrorMessageLabel.setForeground(new Color(fErrorMessageLabel.getDisplay(),COLOR_RED,0,0));                                                    			
			// Keyword and pattern start disabled because the form begins in category mode; only
			// template mode enables them.
			parentText.setEditable(false);			
			fNameText.setFocus();
			fNameText.setEditable(true);						
			fDescriptionText.setEditable(true);
			fKeywordText.setEnabled(false);
			fPatternText.setEnabled(false);
			// For an add the Parent field names the passed category; edit-category mode overwrites
			// it below with the grandparent's name, which requires the edited category to have a
			// parent.
			parentText.setText(category.getName());							
			if(type == 2){
				categoryRadio.setEnabled(true);				
				categoryRadio.setSelection(true);				
				templateRadio.setEnabled(false);
				templateRadio.setSelection(false);
				fKeywordText.setEnabled(false);
				fPatternText.setEnabled(false);				
				fNameText.setText(category.getName());
				fDescriptionText.setText(category.getDescription());
				parentText.setText(category.getParent().getName());
				fName_old = category.getName();
			}
			else if(type == 3){
				// Template-edit mode flips the flags so updateOK also demands a keyword and a
				// pattern.
				categoryRadioIsSelected = false;
				templateIsRadioSelected = true;
				categoryRadio.setSelection(false);
				categoryRadio.setEnabled(false);				
				templateRadio.setSelection(true);
				templateRadio.setEnabled(true);
				fKeywordText.setEnabled(true);
				fPatternText.setEnabled(true);								
				fNameText.setText(template.getName());
				fDescriptionText.setText(template.getDescription());
				fKeywordText.setText(template.getKeyword());
				fPatternText.setText(template.getPattern());
			}
			// Listeners are attached after the prefill, and updateOK returns early until the
			// button bar exists; createButtonsForButtonBar makes the first real call.
			fNameText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {                      
					updateOK();
				}
			});
			fDescriptionText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {                      
					updateOK();
				}
			});
			fKeywordText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {                      
					updateOK();
				}
			});
			fPatternText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {                      
					updateOK();
				}
			});												
			// Re-checks the whole pattern on each key press. On success the error label is
			// cleared; on failure checkParametersInTemplate has already shown the message and
			// disabled OK.
			fPatternText.addKeyListener(new KeyAdapter() {												
				public void keyPressed(KeyEvent e) {
					blnStatus = checkParametersInTemplate(fPatternText.getText());
					if(blnStatus)
						fErrorMessageLabel.setText("");
					else{
						if(e.character =='{' || e.character == '$')
							getButton(IDialogConstants.OK_ID).setEnabled(false);
					}
				}
			});
						
			// Both radio handlers switch field enablement and the add title. In edit modes one
			// radio is disabled, so the selection cannot change.
			categoryRadio.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {					
					categoryRadioIsSelected = true;
					templateIsRadioSelected = false;
					getShell().setText(Messages.getString("AddTemplateDialog.title.categoryadd"));  
					fKeywordText.setEnabled(false);
					fPatternText.setEnabled(false);
					fNameText.setFocus();
					updateOK();
				}
			});
			templateRadio.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					templateIsRadioSelected =true;
					categoryRadioIsSelected = false;					
					getShell().setText(Messages.getString("AddTemplateDialog.title.templateadd"));  
					fKeywordText.setEnabled(true);
					fPatternText.setEnabled(true);
					fNameText.setFocus();
					updateOK();
				}
			});
		}catch(NullPointerException ne){                      
			CBDTUiPlugin.logError(ne);
		}		
		if(type == 1)
			PlatformUI.getWorkbench().getHelpSystem().setHelp(container,
					ICOBOLHelpContextId.COBOL_TEMPLATE_PREF_PAGE_ADD);
	    else if(type == 2)
	    	PlatformUI.getWorkbench().getHelpSystem().setHelp(container,
					ICOBOLHelpContextId.COBOL_TEMPLATE_PREF_EDIT_CATEGORY);
	    else
	    	PlatformUI.getWorkbench().getHelpSystem().setHelp(container,
					ICOBOLHelpContextId.COBOL_TEMPLATE_PREF_EDIT_TEMPLATE);                
		// Returns parent, which holds container, instead of container itself.
		return parent;
	}
	
	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 *
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		updateOK();
	}

	/**
	 * Update the OK button based on input field contents
	 *
	 */
	private void updateOK() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		// getButton gives null before the button bar is created, for example during the prefill in
		// createDialogArea.
		if (okButton == null || okButton.isDisposed())
			return;			
		// For example, in template mode with name "loop" and a blank keyword, OK stays disabled;
		// in category mode only a non-blank name is needed.
		if(categoryRadioIsSelected)
			okButton.setEnabled(fNameText.getText().trim().length()!= 0);
		else	
			okButton.setEnabled(fNameText.getText().trim().length()!= 0 &&
						fKeywordText.getText().trim().length() != 0 &&
						fPatternText.getText().trim().length() !=0);					
	}

	/**
	 * 
	 * @param group
	 * @param name
	 * @return the newly created radio button
	 */
	private Button addRadioButton(Composite group, String name, String type,String shortType) {
		// Stores the full and short type names as the button's data.
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		Button button = new Button(group, SWT.RADIO); 
		button.setFont(group.getFont());
		button.setText(name);
		button.setData(new String[] { type, shortType });
		button.setLayoutData(gd);
		if(name.equals("Category"))				 //$NON-NLS-1$
			button.setSelection(true);
		else
			button.setSelection(false);
		return button;
	}	
			
	/**
	 * Convenience method to create a text entry field
	 *
	 * @param parent The widget parent
	 * @return The newly created text entry widget
	 */
	private Text createTextControl(Composite parent)
	{
		// Every single-line field gets the same width hint and takes spare horizontal space, so
		// the field column lines up.
		GridData data = new GridData();
		data.widthHint = TEXT_WIDTH;
		data.grabExcessHorizontalSpace = true;
		Text text = new Text(parent, SWT.BORDER);
		text.setFont(parent.getFont());
		text.setLayoutData(data);
		return text;
	}

	/**
	 * Process Ok pressed
	 */
	protected void okPressed()
	{
		// The name and description are trimmed, but the pattern below keeps its whitespace because
		// it is template text.
		fName = fNameText.getText().trim();
		fDescription = fDescriptionText.getText().trim();
		// Returning before super.okPressed keeps the dialog open with the error shown.
		if(fName.equals("")){                      //$NON-NLS-1$
			fErrorMessageLabel.setText(Messages.getString("AddTemplateDialog.error.message.empty"));                        			  //$NON-NLS-1$
			fNameText.setFocus();
			Display.getDefault().beep();                      
			return;
		}
		if(categoryRadio.getSelection()){
			if(type == 1){                      													
				// The duplicate check ignores case, so "Loops" is rejected when the parent already
				// has "loops".
				if(checkCategoryDetails(fName,category)){
					fErrorMessageLabel.setText(Messages.getString("AddTemplateDialog.error.message.rule1"));  //$NON-NLS-1$
					fNameText.setFocus();
					Display.getDefault().beep();
					return;
				}				
				Category newCategory = new Category(fName,fDescription,category);				
				category.addCategoryChild(newCategory);                      
				// From here getCategory returns the new child, not the parent that was passed in.
				category = newCategory;
			}
			else if(type == 2){
				// Renaming "Loops" to "LOOPS" skips the check; any other new name is compared
				// against all children of the edited category's parent.
				if(!fName_old.equalsIgnoreCase(fName) && checkCategoryDetails(fName,category.getParent())){																
					fErrorMessageLabel.setText(Messages.getString("AddTemplateDialog.error.message.rule1"));  //$NON-NLS-1$
					fNameText.setFocus();
					Display.getDefault().beep();
					return;
				}
				category.setName(fName);                      				
				category.setDescription(fDescription);
			}
		}else if(templateRadio.getSelection()){
			fKeyword = fKeywordText.getText().trim();
			fPattern = fPatternText.getText();
			// The pattern is validated again here because the key listener only runs on key
			// presses, so text changed by other means has not been checked.
			if(!checkParametersInTemplate(fPattern)){
				fPatternText.setFocus();
				Display.getDefault().beep();
				return;
			}
			COBOLTemplate cbTemplate = null;
			if(type == 1){															
				cbTemplate = new COBOLTemplate(fName,fDescription,fKeyword,fPattern,category);
				category.addTemplateChild(cbTemplate);                      
				template = cbTemplate;
			}
			else if(type == 3){													
				// An edit replaces the template object instead of changing it: the old one is
				// removed from the category, a new one is added, and getTemplate returns the new
				// one.
				COBOLTemplate oldTemplate = template;
				COBOLTemplate newTemplate = new COBOLTemplate(fName,fDescription,fKeyword,fPattern,category);
				category.removeTemplate(oldTemplate);
				category.addTemplateChild(newTemplate);                      								
				template = newTemplate;
			}									
		}
		super.okPressed();
	}	
	
	/**
	 * Get the added category
	 * @return Category
	 */
	public Category getCategory(){
		// After OK this is the new child category, the edited category, or the passed node; after
		// Cancel it is the node the constructor stored.
		return category;                      
	}
	
	/**
	 * Get the added template
	 * @return COBOLTemplate
	 */
	public COBOLTemplate getTemplate(){
		// Null unless a template was passed in or added.
		return template;                      
	}	
	
	/**
	 * Check whether the category name is duplicated in the category 
	 * which has the same parent
	 * @param name
	 * @param parent
	 * @return status
	 */
	private boolean checkCategoryDetails(String name, Category parent){		
		// Returns true on the first match ignoring case, and false when the parent has no category
		// children.
		Category[] children = parent.getCategoryChildren();
		for(int i=0;i<children.length;++i){
			Category categoryChild = children[i];			
			if(name.equalsIgnoreCase(categoryChild.getName()))	
				return true;
		}
		return false;
	}
	
	/**
	 * Parse the template pattern, to find whether the {name} starts and ends with braces and not having 
	 * any invalid characters such as "$" or "{"
	 * @param pattern
	 */
	private boolean checkParametersInTemplate(String pattern){
		// Every "$" must start a "{name}" reference whose name is non-blank and has no "{", "$" or
		// newline. For "PERFORM ${para} UNTIL ${cond}": after the first "$" the text up to "}" is
		// "{para", which passes; parsing resumes after "}", "{cond" passes, and no "$" remains, so
		// the result is true.
		String strToParse = pattern;
		String value = null; 
		while(true){                      
			// A pattern with no "$" is valid, and so is an empty pattern.
			if(strToParse.indexOf("$")== -1)  //$NON-NLS-1$
				return true;
			// The search for "}" starts right after "$". So "$ {a}" yields " {a", which fails
			// because "{" is not its first character, and a lone "$" with no later "}" fails at
			// once.
			strToParse = strToParse.substring(strToParse.indexOf("$") +1); //$NON-NLS-1$
			int intPosition = strToParse.indexOf("}"); //$NON-NLS-1$
			if(intPosition != -1)
				value = strToParse.substring(0,intPosition);			
			else{
				getButton(IDialogConstants.OK_ID).setEnabled(false);
				fErrorMessageLabel.setText(Messages.getString("AddTemplateDialog.error.message.pattern")); //$NON-NLS-1$
				return false;
			}
			// "${}" yields "{", which passes this test, but the name after the brace is blank, so
			// it fails in the inner check.
			if(value != null && !value.trim().equals("")){
				if(value.indexOf("{")== 0){
					String strTemp = value.substring(1);
					if(strTemp!= null && !strTemp.trim().equals("") && strTemp.indexOf("{") == -1 
							&& strTemp.indexOf("$") == -1 && strTemp.indexOf("\n") == -1){ //$NON-NLS-1$
						// Each valid reference clears the label. Each failure shows the pattern
						// error and disables OK as a side effect, whichever caller ran the check.
						fErrorMessageLabel.setText("");
						strToParse = strToParse.substring(intPosition + 1);						
					}
					else{
						fErrorMessageLabel.setText(Messages.getString("AddTemplateDialog.error.message.pattern")); //$NON-NLS-1$
						getButton(IDialogConstants.OK_ID).setEnabled(false);						
						return false;
					}
				}else{
					fErrorMessageLabel.setText(Messages.getString("AddTemplateDialog.error.message.pattern")); //$NON-NLS-1$
					getButton(IDialogConstants.OK_ID).setEnabled(false);					
					return false;
				}
			}else{
				fErrorMessageLabel.setText(Messages.getString("AddTemplateDialog.error.message.pattern")); //$NON-NLS-1$
				getButton(IDialogConstants.OK_ID).setEnabled(false);				
				return false;
			}
		}
	}
}
