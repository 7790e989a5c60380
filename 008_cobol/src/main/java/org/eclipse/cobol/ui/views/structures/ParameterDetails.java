package org.eclipse.cobol.ui.views.structures;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for selecting a parameter value and placing it into a text field.
 */
// $COVERAGE-BEGIN$
public class ParameterDetails extends Dialog {
	private Label fLabelGroup;

	private Label fLabelList;

	private Combo fComboGroup;

	private Text fTextList;

	private List fListParameter;

	private Text fText = null;

	private int fDataForm;

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 * @param text
	 *            the field that receives the selected value
	 * @param dataForm
	 *            the data format flag
	 */
	public ParameterDetails(Shell parentShell, Text text, int dataForm) {
		super(parentShell);
		fText = text;
		fDataForm = dataForm;
	}

	/**
	 * This method sets the text on the Title bar.
	 * 
	 * @param shell
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString("SelectParameter")); //$NON-NLS-1$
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

			Group group = createControl.createGroupComposite(composite, 2);

			fLabelGroup = createControl.createLabel(group,
					Messages.getString("SVGroup")); //$NON-NLS-1$

			fComboGroup = createControl.createComboBox(group);
			// A single entry always exists, so the combo and the read-only text below have
			// something to show; a data format outside the cases below leaves that entry empty.
			String[] arrFigConst = { "" }; //$NON-NLS-1$
			// The data formats listed here must agree with those in fillListItems: 19 and 20 show
			// object identifiers, every other listed form shows figurative constants.
			switch (fDataForm) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 21:
			case 22:
			case 23:
			case 24:
				arrFigConst[0] = Messages
						.getString("FigurativeConstant"); //$NON-NLS-1$
				break;
			case 19:
			case 20:
				arrFigConst[0] = Messages
						.getString("PredefinedObjectIdentifier");//$NON-NLS-1$
				break;
			}
			fComboGroup.setItems(arrFigConst);
			fComboGroup.setFocus();
			// Selecting index 0 matters: okPressed writes a value only while the combo has a
			// selection.
			fComboGroup.select(0);

			/* List of Data Items. */

			fLabelList = createControl.createLabel(composite,
					Messages.getString("SVList")); //$NON-NLS-1$

			fTextList = createControl.createTextField(composite);
			fTextList.setEditable(false);
			// Mirrors the combo entry in a read-only field so the chosen group is shown above the
			// list.
			fTextList.setText(arrFigConst[0]);

			fListParameter = createControl.createList(composite, 2);
			// Must run after fListParameter is created, since fillListItems fills that list
			// directly.
			fillListItems();
			return composite;
		} catch (Exception ex) {
			CBDTUiPlugin.logError(ex);
			return null;
		}
	}

	/***************************************************************************
	 * Method name: fillListItems Description: Method is used to add list Items
	 * for the current data format.
	 **************************************************************************/
	private void fillListItems() {
		try {

			// Each branch clears the list first, so calling this again never adds duplicate
			// entries; an unlisted data format leaves the list empty.
			switch (fDataForm) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 14:
			case 16:
			case 17:
			case 18:
			case 23:
			case 24:
				fListParameter.removeAll();
				fListParameter.add(Messages.getString("ZERO")); //$NON-NLS-1$
				break;
			case 10:
			case 12:
			case 15:
				fListParameter.removeAll();
				fListParameter.add(Messages.getString("SPACE")); //$NON-NLS-1$
				break;
			case 11:
			case 21:
				fListParameter.removeAll();
				fListParameter.add(Messages.getString("ZERO")); //$NON-NLS-1$
				fListParameter.add(Messages.getString("SPACE")); //$NON-NLS-1$
				fListParameter.add(Messages.getString("LOW-VALUE")); //$NON-NLS-1$
				fListParameter.add(Messages.getString("HIGH-VALUE")); //$NON-NLS-1$
				fListParameter.add(Messages.getString("QUOTE")); //$NON-NLS-1$
				break;
			case 13:
			case 22:
				fListParameter.removeAll();
				fListParameter.add(Messages.getString("SPACE")); //$NON-NLS-1$
				fListParameter.add(Messages.getString("LOW-VALUE")); //$NON-NLS-1$
				fListParameter.add(Messages.getString("HIGH-VALUE")); //$NON-NLS-1$
				break;
			case 19:
				fListParameter.removeAll();
				fListParameter.add(Messages.getString("SELF")); //$NON-NLS-1$
				fListParameter.add(Messages.getString("SUPER")); //$NON-NLS-1$
				fListParameter
						.add(Messages.getString("EXCEPTION-OBJECT"));//$NON-NLS-1$
				break;
			case 20:
				fListParameter.removeAll();
				fListParameter.add(Messages.getString("NULL")); //$NON-NLS-1$
				fListParameter.add(Messages.getString("SELF")); //$NON-NLS-1$
				fListParameter.add(Messages.getString("SUPER")); //$NON-NLS-1$
				fListParameter
						.add(Messages.getString("EXCEPTION-OBJECT"));//$NON-NLS-1$
				break;
			default:
				fListParameter.removeAll();
				break;
			}
		} catch (Exception ex) {
			CBDTUiPlugin.logError(ex);
		}
	}

	/*
	 * This method is overridden to put the selected value into the text field.
	 */
	@Override
	protected void okPressed() {

		// Without a list selection the target field keeps its old text, yet the dialog still
		// closes as OK.
		if ((fComboGroup.getSelectionIndex() != -1)
				&& (fListParameter.getSelectionIndex() != -1)) {
			fText.setText(fListParameter.getItem(fListParameter
					.getSelectionIndex()));
		}
		super.okPressed();
	}

	/**
	 * Method to call super method. Cancel Button pressed.
	 */
	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}
}
// $COVERAGE-END$
