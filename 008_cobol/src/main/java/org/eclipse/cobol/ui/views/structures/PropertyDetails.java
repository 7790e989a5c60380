/*
 * A JFace dialog that shows a class name, a property name and the property's kind, and builds a
 * one-line text from them according to which of four radio options is chosen. createDialogArea
 * builds the widgets and starts on the first option. Each radio listener stores its option code in
 * fFlagRadioSelected and calls setTextData, which rebuilds the read-only preview. Key releases in
 * the data item and object name fields also rebuild it, so the preview follows typing. On OK the
 * preview is kept for getInsertedText and passed to the StructuresView given to the five-argument
 * constructor.
 */
package org.eclipse.cobol.ui.views.structures;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PropertyDetails extends Dialog {
	private Label fLabelClassName;

	private Label fLabelClassNameData;

	private Label fLabelPropertyName;

	private Label fLabelPropertyNameData;

	private Label fLabelType;

	private Label fLabelTypeData;

	private String fStringClassNameData = ""; //$NON-NLS-1$

	private String fStringPropertyNameData = ""; //$NON-NLS-1$

	private String fStringTypeData = ""; //$NON-NLS-1$

	private String fStringInsertedText = ""; //$NON-NLS-1$

	private Button fRadioPropertyName;

	private Button fRadioUniquenessName;

	private Button fRadioSetter;

	private Button fRadioGetter;

	private Label fLabelDataItemName;

	private Text fTextDataItemName;

	private Label fLabelObjectName;

	private Text fTextObjectName;

	/**
	 * Option code read by setTextData: 1 property name, 2 uniqueness name, 3 setter, 4 getter. Any
	 * other value only clears the preview.
	 */
	private int fFlagRadioSelected;

	private Label fLabelInsertedText;

	private Text fTextInsertedText;

	/**
	 * Receives the final text in okPressed; only the five-argument constructor sets it.
	 */
	private StructuresView fStructuresView;

	/**
	 * Raw type as passed in, compared with the IViewConstants property names in setTextData, while
	 * fStringTypeData holds the localized label shown to the user.
	 */
	private String fStringTempTypeData = ""; //$NON-NLS-1$

	/**
	 * Constructor taking only the parent shell.
	 */
	public PropertyDetails(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 */
	public PropertyDetails(Shell parentShell, String className,
			String propertyName, String type,
			StructuresView structuresViewInstance) {
		super(parentShell);
		fStringClassNameData = className;
		fStringPropertyNameData = propertyName;
		fStringTempTypeData = type;
		// A null or empty type leaves the type label empty. Any other value that is not the
		// object-property constant is labelled as a factory property.
		if ((type != null) && (!type.equals(""))) { //$NON-NLS-1$
			/* Object property. */
			if (type.equals(IViewConstants.OBJECT_PROPERTY_NAME)) {
				fStringTypeData = Messages.getString("ObjProperty"); //$NON-NLS-1$
			} else {
				fStringTypeData = Messages.getString("FacProperty"); //$NON-NLS-1$
			}
		}
		fStructuresView = structuresViewInstance;
	}

	/**
	 * This method sets the text on the Title bar.
	 * 
	 * @param shell
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString("AddProperty")); //$NON-NLS-1$
	}

	/**
	 * This method creates labels buttons and text controls for the composite.
	 * 
	 * @param parent
	 * @return Control
	 */
	protected Control createDialogArea(Composite parent) {
		try {
			CreateControls createControl = new CreateControls();
			Composite composite = createControl.createComposite(parent, 1);
			Composite groupComposite = createControl.createComposite(composite,
					2, SWT.NONE, 0);

			fLabelClassName = createControl.createLabel(groupComposite,
					Messages.getString("ClassName")); //$NON-NLS-1$

			fLabelClassNameData = createControl.createLabel(groupComposite,
					fStringClassNameData);

			fLabelPropertyName = createControl.createLabel(groupComposite,
					Messages.getString("PropertyName") + " :"); //$NON-NLS-1$

			fLabelPropertyNameData = createControl.createLabel(groupComposite,
					fStringPropertyNameData);

			fLabelType = createControl.createLabel(groupComposite, Messages
					.getString("Type")); //$NON-NLS-1$

			fLabelTypeData = createControl.createLabel(groupComposite,
					fStringTypeData);

			Group group = createControl.createGroupComposite(composite, 1);
			group.setText(Messages.getString("Select")); //$NON-NLS-1$

			GridData gridData = new GridData(3);
			fRadioPropertyName = createControl.createRadioButton(group,
					Messages.getString("PropertyName")); //$NON-NLS-1$
			fRadioPropertyName.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent selectEvent) {
				}

				public void widgetSelected(SelectionEvent selectEvent) {
					fFlagRadioSelected = 1;
					setTextData();
				}
			});
			fRadioPropertyName.setLayoutData(gridData);

			GridData gridData1 = new GridData(3);

			fRadioUniquenessName = createControl.createRadioButton(group,
					Messages.getString("UniquenessName")); //$NON-NLS-1$
			fRadioUniquenessName
					.addSelectionListener(new SelectionListener() {
						public void widgetDefaultSelected(
								SelectionEvent selectEvent) {
						}

						public void widgetSelected(SelectionEvent selectEvent) {
							fFlagRadioSelected = 2;
							setTextData();
						}

					});

			fRadioUniquenessName.setLayoutData(gridData1);

			GridData gridData2 = new GridData(3);

			fRadioSetter = createControl.createRadioButton(group, Messages
					.getString("Setter")); //$NON-NLS-1$
			fRadioSetter.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent selectEvent) {
				}

				public void widgetSelected(SelectionEvent selectEvent) {
					fFlagRadioSelected = 3;
					setTextData();
				}
			});
			fRadioSetter.setLayoutData(gridData2);

			GridData gridData3 = new GridData(3);

			fRadioGetter = createControl.createRadioButton(group, Messages
					.getString("Getter")); //$NON-NLS-1$
			fRadioGetter.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent selectEvent) {
				}

				public void widgetSelected(SelectionEvent selectEvent) {
					fFlagRadioSelected = 4;
					setTextData();
				}
			});
			fRadioGetter.setLayoutData(gridData3);

			Composite groupComposite2 = createControl
					.createComposite(group, 2, SWT.NONE, 0);
			fLabelDataItemName = createControl.createLabel(groupComposite2,
					Messages.getString("DataItemName")); //$NON-NLS-1$

			fTextDataItemName = createControl.createTextField(groupComposite2);
			fTextDataItemName.addKeyListener(new KeyListener() {

				public void keyPressed(KeyEvent keyEvent) {

				}

				// Uses keyReleased rather than keyPressed because the Text already contains the
				// typed character by then, so the preview matches the field.
				public void keyReleased(KeyEvent keyEvent) {
					setTextData();
				}
			});
			fLabelObjectName = createControl.createLabel(groupComposite2,
					Messages.getString("ObjectName")); //$NON-NLS-1$
			fTextObjectName = createControl.createTextField(groupComposite2);
			fTextObjectName.addKeyListener(new KeyListener() {

				public void keyPressed(KeyEvent keyEvent) {
				}

				public void keyReleased(KeyEvent keyEvent) {
					setTextData();
				}
			});

			// The object name field starts read-only. Only the setter and getter options, for an
			// object property, make it editable.
			fTextObjectName.setEditable(false);

			Composite groupComposite3 = createControl.createComposite(
					composite, 1, SWT.NONE, 0);

			fLabelInsertedText = createControl.createLabel(groupComposite3,
					Messages.getString("InsertedText")); //$NON-NLS-1$
			fTextInsertedText = createControl.createTextFieldMulti(
					groupComposite3);
			fTextInsertedText.setEditable(false);
			fTextInsertedText.setText(""); //$NON-NLS-1$
			// Selecting a radio button from code does not raise a selection event, so the flag is
			// set and setTextData is called directly. This makes the property name appear in the
			// preview when the dialog opens.
			fRadioPropertyName.setSelection(true);
			fFlagRadioSelected = 1;
			setTextData();
			return composite;
		} catch (Exception ex) {
			CBDTUiPlugin.logError(ex);
			return null;
		}
	}

	/**
	 * Rebuilds the preview from the option code, the stored names and the two input fields. For
	 * property "Balance" in class "Account", option 2 gives "Balance  OF Account". Option 3 for a
	 * factory property with data item "WS-AMT" gives MOVE, WS-AMT, TO, Balance, OF, Account joined
	 * by two spaces. Option 4 reverses the direction, MOVE Balance OF Account TO WS-AMT, joined by
	 * single spaces. The MOVE, TO and OF words come from Messages.
	 */
	private void setTextData() {
		String newValue = ""; //$NON-NLS-1$
		switch (fFlagRadioSelected) {
		case 1:
			// Options 1 and 2 clear and lock both name fields, so text typed under the setter or
			// getter option is discarded when switching back.
			fTextInsertedText.setText(""); //$NON-NLS-1$
			fTextDataItemName.setText(""); //$NON-NLS-1$
			fTextDataItemName.setEditable(false);
			fTextObjectName.setText(""); //$NON-NLS-1$
			fTextObjectName.setEditable(false);
			fTextInsertedText.setText(fStringPropertyNameData);
			break;
		case 2:
			fTextInsertedText.setText(""); //$NON-NLS-1$
			fTextDataItemName.setText(""); //$NON-NLS-1$
			fTextDataItemName.setEditable(false);
			fTextObjectName.setText(""); //$NON-NLS-1$
			fTextObjectName.setEditable(false);
			String newValue1 = fStringPropertyNameData + "  OF " //$NON-NLS-1$
					+ fStringClassNameData;
			fTextInsertedText.setText(newValue1);
			break;
		case 3:
			fTextInsertedText.setText(""); //$NON-NLS-1$
			fTextDataItemName.setEditable(true);
			/* Object property. */
			if (fStringTempTypeData.equals(IViewConstants.OBJECT_PROPERTY_NAME)) {
				fTextObjectName.setEditable(true);
				newValue = Messages.getString("MOVE") + "  " //$NON-NLS-1$
						+ fTextDataItemName.getText() + "  " //$NON-NLS-1$
						+ Messages.getString("TO") + "  " //$NON-NLS-1$
						+ fStringPropertyNameData + "  " //$NON-NLS-1$
						+ Messages.getString("OF") + "  " //$NON-NLS-1$
						+ fTextObjectName.getText();
			}
			/* Factory property. */
			else if (fStringTempTypeData
					.equals(IViewConstants.FACTORY_PROPERTY_NAME)) {
				// A factory property is qualified by the class name, so the object name field is
				// cleared and locked.
				fTextObjectName.setText(""); //$NON-NLS-1$
				fTextObjectName.setEditable(false);
				newValue = Messages.getString("MOVE") + "  " //$NON-NLS-1$
						+ fTextDataItemName.getText() + "  " //$NON-NLS-1$
						+ Messages.getString("TO") + "  " //$NON-NLS-1$
						+ fStringPropertyNameData + "  " //$NON-NLS-1$
						+ Messages.getString("OF") + "  " //$NON-NLS-1$
						+ fStringClassNameData;
			}
			// Typing only updates the preview while option 3 or 4 is active, because the fields
			// are read-only under the other options.
			fTextInsertedText.setText(newValue);
			break;
		case 4:
			fTextInsertedText.setText(""); //$NON-NLS-1$
			fTextDataItemName.setEditable(true);
			/* Object property. */
			if (fStringTempTypeData.equals(IViewConstants.OBJECT_PROPERTY_NAME)) {
				fTextObjectName.setEditable(true);
				newValue = Messages.getString("MOVE") + " " //$NON-NLS-1$
						+ fStringPropertyNameData + " " //$NON-NLS-1$
						+ Messages.getString("OF") + " " //$NON-NLS-1$
						+ fTextObjectName.getText() + " " //$NON-NLS-1$
						+ Messages.getString("TO") + " " //$NON-NLS-1$
						+ fTextDataItemName.getText();
			}
			/* Factory property. */
			else if (fStringTempTypeData.equals(
					IViewConstants.FACTORY_PROPERTY_NAME)) {
				fTextObjectName.setText(""); //$NON-NLS-1$
				fTextObjectName.setEditable(false);
				newValue = Messages.getString("MOVE") + " " //$NON-NLS-1$
						+ fStringPropertyNameData + " " //$NON-NLS-1$
						+ Messages.getString("OF") + " " //$NON-NLS-1$
						+ fStringClassNameData + " " //$NON-NLS-1$
						+ Messages.getString("TO") + " " //$NON-NLS-1$
						+ fTextDataItemName.getText();
			}

			fTextInsertedText.setText(newValue);
			break;
		default:
			fTextInsertedText.setText(""); //$NON-NLS-1$
		}
	}

	/*
	 * This method is overridden to insert the inputted text to the editor.
	 */
	@Override
	protected void okPressed() {
		// The preview is copied before super.okPressed closes the dialog and disposes its widgets,
		// so getInsertedText still works afterwards.
		fStringInsertedText = fTextInsertedText.getText();
		fStructuresView.setStringPasteIntoEditor(fStringInsertedText);
		super.okPressed();
	}

	/**
	 * 
	 * @return String Gets Inserted Text
	 */
	public String getInsertedText() {
		// Returns an empty string unless OK was pressed.
		return fStringInsertedText;
	}

	/**
	 * Method to call super method. Cancel Button pressed.
	 */
	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}
}
