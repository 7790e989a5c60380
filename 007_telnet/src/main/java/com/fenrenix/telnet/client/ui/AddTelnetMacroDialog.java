/*
 * Modal dialog that adds a new telnet macro or edits an existing one by pairing a shortcut key,
 * picked from a read-only combo, with a command. The constructor used sets the mode. Add mode
 * lists the keys TelnetMacroMap reports as unused; edit mode lists the used keys and locks the
 * combo on the macro's key. Listeners on both widgets, and createContents once the button bar
 * exists, keep OK enabled only while a key is selected and the trimmed command is not blank.
 * okPressed cuts a command written with literal \n separators down to its first command and stores
 * the result in TelnetMacroMap.
 */
package com.fenrenix.telnet.client.ui;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.telnet.client.ui.TelnetMacroMap.MacroKey;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddTelnetMacroDialog extends Dialog {

    /**
     * Kept so that okPressed can open its message dialogs on the same shell.
     */
    private Composite parentComposite;
    private Combo keySelect;
    private Text commandText;
    private TelnetMacroMap.MacroKey orginalkey; // Key of the macro being edited.

    private String orginalCommand;
    /**
     * True in add mode (first constructor) and false in edit mode; it picks the shell title and
     * whether unused or used keys fill the combo.
     */
    private boolean addMacro = false;

    /**
     * A backslash followed by n as typed text, not a line feed; users separate commands with these
     * two characters.
     */
    private static final String NEW_LINE_CHAR = "\\n";
    /**
     * Regex form of NEW_LINE_CHAR for String.split, where the backslash itself has to be escaped.
     */
    private static final String ESCAPE_NEW_LINE_CHAR = "\\\\n";

    /**
     * Icons
     */
    private ImageDescriptor telnetMacroIcon = null;
    /**
     * Created in the add-mode constructor and disposed in okPressed; in edit mode it stays null.
     */
    private Image telnetMacroImage = null;
    private static final String telnetMacroPath = "/icons/Telnet-Macro.png";

    /**
     * AddTelnetMacroDialog
     *
     * @param shell
     */
    protected AddTelnetMacroDialog(Shell shell) {
        super(shell);
        setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
        setBlockOnOpen(true);
        // Resolves the icon inside this plugin's bundle, so ClientPlugin must already be started
        // and getDefault non-null; createImage allocates a native resource.
        telnetMacroIcon = ImageDescriptor.createFromURL(ClientPlugin.getDefault().getBundle().getEntry(telnetMacroPath));
        telnetMacroImage = telnetMacroIcon.createImage();
        addMacro = true;
    }

    /**
     * AddTelnetMacroDialog
     *
     * @param shell
     * @param key
     * @param command
     */
    protected AddTelnetMacroDialog(Shell shell, MacroKey key,String command) {
        super(shell);
        // Only createDialogArea reads these, to preselect the key and prefill the command field.
        this.orginalkey = key;
        this.orginalCommand = command;
        setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
        setBlockOnOpen(true);
        addMacro = false;
    }

    /**
     *
     * Create the content Area and set the content.
     *
     * @param parent
     * @return Control
     */
    @Override
    protected Control createContents(Composite parent) {
        // super.createContents runs createDialogArea and then builds the button bar, so by this
        // point both widgets and the OK button exist and the first enabled state can be set.
        Control c = super.createContents(parent);
        parent.getShell().setImage(telnetMacroImage);
        // OK needs a selected key and a command that is not blank once trimmed. For example,
        // editing a macro whose command is "LOGON" opens with OK enabled, while a fresh add with
        // an empty field opens with OK disabled.
        if (commandText.getText().trim().length() > 0 && !keySelect.getText().isEmpty()) {
            this.getButton(IDialogConstants.OK_ID).setEnabled(true);
        } else {
            this.getButton(IDialogConstants.OK_ID).setEnabled(false);
        }
        return c;
    }

    /**
     *
     * Create the content Area and set the content
     *
     * @param parent
     * @return Control
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        parentComposite = parent;
        Composite composite = new Composite(parent, SWT.NONE);
        if (addMacro) {
            parent.getShell().setText(Messages.getString("AddTelnetMacroDialog.1"));
        } else {
            parent.getShell().setText(Messages.getString("AddTelnetMacroDialog.2"));
        }
        GridLayout gridLayout_1 = new GridLayout(2, false);
        gridLayout_1.marginWidth = 20;
        gridLayout_1.marginHeight = 20;
        gridLayout_1.horizontalSpacing = 20;
        gridLayout_1.verticalSpacing = 10;
        composite.setLayout(gridLayout_1);

        Label label_1 = new Label(composite, SWT.NONE);
        label_1.setText(Messages.getString("TelnetMacroDialog.2"));
        label_1.setLayoutData(new GridData());

        keySelect = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
        GridData gridData_2 = new GridData();
        gridData_2.widthHint = 140;

        keySelect.setLayoutData(gridData_2);
        // Each MacroKey is added by its toString text and also stored as combo data under that
        // same text, which lets okPressed map the selected text back to the MacroKey.
        ArrayList<MacroKey> addKey = new ArrayList<MacroKey>();
        if (addMacro) {
            addKey =  TelnetMacroMap.getInstance().unusedShortcutKeys();
        } else {
            addKey =  TelnetMacroMap.getInstance().usedShortcutKeys();
        }
        for (MacroKey key : addKey) {
            keySelect.add(key.toString());
            keySelect.setData(key.toString(), key);
        };
        // In edit mode the original key is selected and the combo disabled so the macro keeps its
        // key. If that key is not among the used keys, nothing is selected and the combo stays
        // enabled.
        if (!addMacro) {
            if (orginalkey != null) {
                int ii =  (keySelect.indexOf(orginalkey.toString()));
                if (ii >= 0) {
                   keySelect.select(keySelect.indexOf(orginalkey.toString()));
                   keySelect.setEnabled(false);
                 }
            }
        }

       // Applies the same OK rule as createContents whenever a key is picked.
       keySelect.addSelectionListener(new SelectionListener() {
           public void widgetSelected(SelectionEvent event) {
               if (commandText.getText().trim().length() > 0 && !keySelect.getText().isEmpty()) {
                   getButton(IDialogConstants.OK_ID).setEnabled(true);
               } else {
                   getButton(IDialogConstants.OK_ID).setEnabled(false);
               }
           }
           public void widgetDefaultSelected(SelectionEvent event) {
           }
       });

        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.getString("TelnetMacroDialog.3"));

        commandText = new Text(composite, SWT.BORDER);
        GridData gridData_1 = new GridData(GridData.FILL_HORIZONTAL);
        gridData_1.widthHint = 300;
        commandText.setLayoutData(gridData_1);
        commandText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                // setText below fires this listener inside createDialogArea, before the button bar
                // is built, so the null check prevents a NullPointerException there.
                if (getButton(IDialogConstants.OK_ID) != null) {
                    if (commandText.getText().trim().length() > 0 && !keySelect.getText().isEmpty()) {
                        getButton(IDialogConstants.OK_ID).setEnabled(true);
                    } else {
                        getButton(IDialogConstants.OK_ID).setEnabled(false);
                    }
                }
            }
        });
        // Prefills the command in edit mode; in add mode orginalCommand is null and the field
        // starts empty.
        if (orginalCommand != null) {
            commandText.setText(orginalCommand);
        }

        Label label_2 = new Label(composite, SWT.NONE);
        label_2.setText(Messages.getString("AddTelnetMacroDialog.3"));
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        label_2.setLayoutData(gridData);

        return parentComposite;
    }

    /**
     *
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        try {
        String command = commandText.getText().trim();
        String multipleCommandErrorMessage = null;
        String firstCommand = "";
        command = command.trim();
        // Only text that contains a literal \n is parsed; any other command is stored as trimmed.
        if (command.contains(NEW_LINE_CHAR)) {
            // Example: "A\nB" splits into ["A", "B"], which triggers the multiple-command warning
            // and gives firstCommand "A\n". "A\n" splits into ["A"], so there is no warning and
            // firstCommand is the same. split drops trailing empty pieces, so "\n\n" yields no
            // pieces at all.
            String[] commandsByBreakLine = command.split(ESCAPE_NEW_LINE_CHAR);
            /*
             * If the command contains more than one command separated by a
             * (command\n command) line break character "\n" set the error message,
             */
            if (commandsByBreakLine.length > 1) {
                multipleCommandErrorMessage = Messages.getString("AddTelnetMacroDialog.4");
            }

            for (String commands : commandsByBreakLine) {
                commands = commands.trim();
                if (!commands.isEmpty()) {
                    // The first non-blank piece is kept and \n is added back, so the stored macro
                    // still ends with the separator.
                    firstCommand = commands + NEW_LINE_CHAR;
                    break;
                }
            }
            /**
             * If there is no actual command entered with the line
             * break (for example \n\n), then warn the user.
             */
            if (firstCommand.isEmpty()) {
                OS2200CorePlugin.logger.debug("TelnetMacro : Command is empty");
                MessageDialog.openInformation(parentComposite.getShell(), Messages.getString("TelnetMacroDialog.1"),
                                              Messages.getString("AddTelnetMacroDialog.5"));
                getButton(IDialogConstants.OK_ID).setEnabled(false);
                return;
            }
            command = firstCommand;
            if (multipleCommandErrorMessage != null) {
                OS2200CorePlugin.logger.debug("TelnetMacro : Contains multiple command");
                // openConfirm returns false on Cancel, and the macro is then not saved.
                if (!MessageDialog.openConfirm(parentComposite.getShell(), Messages.getString("TelnetMacroDialog.1"),
                                               multipleCommandErrorMessage)) {
                    // User have chosen not to continue .
                    return;
                }
            }

        }
        // Fetches the MacroKey stored under the selected text when the combo was filled, and hands
        // that key and the command to TelnetMacroMap.
        TelnetMacroMap.getInstance().addToConfiguredMacro((MacroKey)keySelect.getData(keySelect.getText()), command);

        } finally {
            // Disposes the native image before closing. The null check covers edit mode, where no
            // image was created, and resetting the field to null prevents a second dispose.
            if (telnetMacroImage != null) {
                telnetMacroImage.dispose();
                telnetMacroImage = null;
            }
            close();
        }
    }
}
