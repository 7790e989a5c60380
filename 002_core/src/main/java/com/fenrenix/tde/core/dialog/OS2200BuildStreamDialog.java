/*
 * Shows a project's OS 2200 build stream in an editable, upper-casing text area and lets the user
 * save it back or load a replacement from a local file. When the dialog area is built, the text
 * comes from the project properties, using the "DebugBuildScript" key when "BuildType" is "Debug"
 * and "buildStream" otherwise. Loading a file swaps in that file's text and marks the session as
 * file-backed, so Save writes to that file as well. OK stores the "do not show" checkbox as two
 * complementary persistent project properties. Every way of closing copies the trimmed text into
 * contents for getFileContents, and setProject must run before the dialog is opened.
 */
package com.fenrenix.tde.core.dialog;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200ProjectUpdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Flags and fields here are shared between the widget listeners and save, okPressed, cancelPressed
 * and close, so their values depend on the order in which the user clicked.
 */
public class OS2200BuildStreamDialog extends TrayDialog {
    
    /**
     * Holds the build stream being edited; read by save and by every closing path.
     */
    private Text textArea;
    
    private Button ldBldStream;
    
    /**
     * Must be set through setProject before open, since createDialogArea and showBuildStream
     * dereference it without a null check.
     */
    private IProject project;
    
    
    // For checking whether the project property button is clicked or Load Stream
    // button is clicked.
    private boolean isFileSystem;

    // For storing the string value of the selected Build Stream file.
    private String selectedFile = "";

    // For displaying file name on the dialog.
    private Label fileNameLabel;

    // For storing the string value of the selected Build Stream contents.
    private String contents;

    /** The Show Flexible Build Stream Dialog check button. */
    private Button doNotShowBldStreamDlg;
    
    

    /**
     * Set once the project properties were read into the text area and never reset, so after a
     * file is loaded Save writes the text both to that file and to the project properties.
     */
    private boolean isProjectProperties;
    
    /**
     * Enabled by any edit in the text area and disabled by Clear, so it shows whether there is
     * something to save.
     */
    private Button saveBtn;    
    /**
     * Array of file extensions used for filtering the search dialog file selection.
     */
    private final String[] FILTER_EXTENSION = new String[] { "*.txt;*.elt;*.log" };

    /**
     * OS2200BuildStreamDialog constructor.
     *
     * @param	shell
     */
    public OS2200BuildStreamDialog(Shell shell) {
        super(shell);
    }

    /**
     * OS2200BuildStreamDialog constructor.
     *
     * @param	shellProvider
     */
    public OS2200BuildStreamDialog(IShellProvider shellProvider) {
        super(shellProvider);
    }

    /**
     * OS2200BuildStreamDialog setProject method.
     *
     * @param	project
     */
    public void setProject(IProject project) {
        // Only stores the reference; nothing is read until the dialog area is created.
        this.project = project;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {

        // Logs an empty message at info level, a pattern repeated at the start of most methods
        // here.
        OS2200CorePlugin.logger.info("");
        
        Composite composite = (Composite) super.createDialogArea(parent);

        Shell parentShell = composite.getShell();
        // The title joins a localized label and the project name, for example "<label> -
        // MyProject".
        parentShell.setText(com.fenrenix.os2200.i18nSupport.Messages.getString("FlexibleBuildStream.1") + " - " + project.getName());

        // Set the context-sensitive help id
        setHelpAvailable(true);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.fenrenix.tde.ui.Flexible_Build_Stream");
        // Three columns of unequal width carry the layout described on createComponents: the text
        // area spans all three, then Clear, a spacer and Save, then Load plus a two-column file
        // label, then the checkbox.
        GridLayout gridLayout = new GridLayout(3, false);
        composite.setLayout(gridLayout);
        createComponents(composite);

        return composite;
    }
    
    /**
     * The design of the dialog is as follows:
     *
     * TextArea: gdTextBox, Clear Button: gd4, Save: gdSave, ld on PC: gd1,
     *
     * Show selected ld resource: gd3 Check Button: gd3
     *
     * @param composite
     */
    private void createComponents(Composite composite) {

        OS2200CorePlugin.logger.info("");
        
        // gd1 and gd3 sit on the same row as the Load button and file label, spanning 1 and 2
        // columns so that together they fill all three.
        GridData gd1 = new GridData();
        gd1.widthHint = 150;
        gd1.heightHint = 20;
        gd1.horizontalSpan = 1;

        GridData gd3 = new GridData();
        gd3.widthHint = 300;
        gd3.heightHint = 20;
        gd3.horizontalSpan = 2;

        GridData gd4 = new GridData();
        gd4.widthHint = 60;
        gd4.heightHint = 25;
        gd4.horizontalSpan = 1;
        
        GridData gdSave = new GridData();
        gdSave.widthHint = 125;
        gdSave.heightHint = 25;
        gdSave.horizontalAlignment = SWT.CENTER;
        gdSave.horizontalSpan = 1;
        
        textArea = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);

        TextActionHandler actionHandler = new TextActionHandler();
        
        actionHandler.setActiveTextControl(textArea);
        
        actionHandler.addText(textArea);
        actionHandler.hookContextMenu();
        
        GridData gdTextBox = new GridData();
        gdTextBox.widthHint = 420;
        gdTextBox.heightHint = 300;
        gdTextBox.horizontalSpan = 3;
        textArea.setLayoutData(gdTextBox);      
        
        // Runs for each text insertion, such as typing or pasting, so an edit after Clear
        // re-enables Save and OK.
        textArea.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                saveBtn.setEnabled(true);
                // The OK button can be absent while the dialog area is still being built, so the
                // guard avoids a null dereference.
                if (getButton(IDialogConstants.OK_ID) != null)
                    getButton(IDialogConstants.OK_ID).setEnabled(true);

                //convert to upper case
                e.text = e.text.toUpperCase();
            }
        });
               
        // Clear button
        Button clearBtn = new Button(composite, SWT.NONE);
        clearBtn.setText(com.fenrenix.os2200.i18nSupport.Messages.getString("FlexibleBuildStream.2"));
        clearBtn.setLayoutData(gd4);
        clearBtn.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                                
                clearTextArea();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                //Do nothing..!!
            }
        });
        // Empty label fills the middle column so that Save lands in the third column of this row.
        Label label = new Label(composite, SWT.NONE);
        label.setText("");
        label.setLayoutData(gd1);

        saveBtn = new Button(composite, SWT.NONE);
        saveBtn.setText(com.fenrenix.os2200.i18nSupport.Messages.getString("FlexibleBuildStream.3"));
        saveBtn.setLayoutData(gdSave);
        saveBtn.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                save();
            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });
        
        

        ldBldStream = new Button(composite, SWT.NONE);
        ldBldStream.setText(com.fenrenix.os2200.i18nSupport.Messages.getString("FlexibleBuildStream.4"));
        ldBldStream.setLayoutData(gd1);
        ldBldStream.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                FileDialog dlg = new FileDialog(getParentShell());
                dlg.setText(com.fenrenix.os2200.i18nSupport.Messages.getString("FlexibleBuildStream.5"));
                dlg.setFilterExtensions(FILTER_EXTENSION);
                // Reopens the file chooser each time a chosen path does not exist, after showing
                // an error; the loop ends only on cancel, which breaks out, or on an existing
                // file, which returns.
                while (true) {
                    String chosen = dlg.open();
                    File file = null;
                    if (chosen != null) {
                        file = new File(chosen);
                    } else {
                        break;
                    }
                    boolean fileExists = file.exists();
                    if (!fileExists) {
                        MessageDialog.openError(getParentShell(),
                                com.fenrenix.os2200.i18nSupport.Messages.getString("FlexibleBuildStream.24"),
                                com.fenrenix.os2200.i18nSupport.Messages.getString("FlexibleBuildStream.25",file.getName()));
                        OS2200CorePlugin.logger.info("The file " + file.getAbsolutePath() + " could not be found.");
                    }
                    if(fileExists) {
                        selectedFile = chosen;
                        if (selectedFile != null) {
                            String fileName = "";
                            if (selectedFile != null && selectedFile.trim().length() > 0) {
                                setTxtAreaValue(selectedFile);
                                // Keeps only the part after the last separator, for example
                                // "C:\work\build.txt" on Windows gives "build.txt" for the label.
                                fileName = selectedFile.substring(selectedFile.lastIndexOf(File.separator) + 1,selectedFile.length());
                            } else {                        
                                fileName = com.fenrenix.os2200.i18nSupport.Messages.getString("FlexibleBuildStream.26");
                            }
                            // Marks the session as file-backed so that save also writes the text
                            // back to selectedFile.
                            isFileSystem = true;
                            fileNameLabel.setText(fileName.toUpperCase());
                            fileNameLabel.setToolTipText(selectedFile.toUpperCase());
                            fileNameLabel.setLayoutData(gd3);
                        } else {
                            OS2200CorePlugin.logger.info(selectedFile + com.fenrenix.os2200.i18nSupport.Messages.getString("FlexibleBuildStream.25"));
                        }
                        return;
                    }
                }
                OS2200CorePlugin.logger.info("Cancel Pressed.");
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                //Do nothing..!!
            }
        });
        // At creation selectedFile is the empty string, so the label shows the localized
        // placeholder text instead of a path.
        fileNameLabel = new Label(composite, SWT.NONE);
        String fileName = "";
        if (selectedFile != null && selectedFile.trim().length() > 0) {
            fileName = "";
            fileName = selectedFile;
        } else {
            fileName = com.fenrenix.os2200.i18nSupport.Messages.getString("FlexibleBuildStream.26");
        }
        fileNameLabel.setText(fileName);
        fileNameLabel.setToolTipText(fileName);
        fileNameLabel.setLayoutData(gd3);

        doNotShowBldStreamDlg = new Button(composite, SWT.CHECK);

        doNotShowBldStreamDlg.setText(com.fenrenix.os2200.i18nSupport.Messages.getString("FlexibleBuildStream.6"));
        doNotShowBldStreamDlg.setLayoutData(gd3);

        try {
            // Boolean.parseBoolean gives true only for "true" in any case, so any other stored
            // value leaves the box cleared, and a read failure is only logged.
            String value = project.getPersistentProperty(OS2200ProjectUpdate.DO_NOT_SHOW_FLEX_BUILD_STREAM);
            if (value != null) {
                boolean binitialValue = Boolean.parseBoolean(value);
                doNotShowBldStreamDlg.setSelection(binitialValue);
            } else {
                doNotShowBldStreamDlg.setSelection(false);
            }
        } catch (Exception e) {
            OS2200CorePlugin.logger.error(e.getMessage(), e);
        }

        // Both handlers are empty; the checkbox state is read only when OK is pressed, in
        // showBuildStream.
        doNotShowBldStreamDlg.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {

            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Must come after textArea is created, because passing null fills it from the project
        // properties.
        setTxtAreaValue(null);             

    }

    /**
     * OS2200BuildStreamDialog save method.
     */
    protected void save() {

        OS2200CorePlugin.logger.info("");
        
        FileOutputStream fos = null;
        // Shadows the contents field; the field is set only by the closing methods.
        String contents = textArea.getText();
        try {
            if (isFileSystem && selectedFile != null) {
                File buildFile = new File(selectedFile);
                // FileOutputStream truncates an existing file, so the text area fully replaces the
                // file's contents, encoded with the platform default charset.
                fos = new FileOutputStream(buildFile);
                fos.write(contents.getBytes());
                fos.flush();
                buildFile = null;
            }

            if (isProjectProperties && project != null) {
                try {
                    Properties props = OS2200ProjectUpdate.getProperties(project);
                    String buildType = props.getProperty("BuildType");
                    // Writes to the same key that setTxtAreaValue read, chosen from the current
                    // BuildType.
                    if (buildType.equals("Debug")) {
                        props.setProperty("DebugBuildScript", contents);
                    } else {
                        props.setProperty("buildStream", contents);
                    }

                    try {
                        // A failure to store the properties is logged here and does not stop the
                        // finally block from closing the file stream.
                        OS2200ProjectUpdate.setProperties(project, props);
                    } catch (Exception e) {
                        OS2200CorePlugin.logger.error(e.getMessage(), e);
                    }
                } catch (CoreException e) {
                    OS2200CorePlugin.logger.error(e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            OS2200CorePlugin.logger.error(e.getMessage(), e);
        } finally {
            // The stream is closed in finally so the file handle is released even when a write or
            // property update fails.
            try {
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            } catch (Exception e) {
                OS2200CorePlugin.logger.error(e.getMessage(), e);
            }
        }
    }
    
    
    /**
     * OS2200BuildStreamDialog setTxtAreaValue method.
     *
     * @param	fileWithPath
     */
    private void setTxtAreaValue(String fileWithPath) {
        
        OS2200CorePlugin.logger.info("");
        
        // A null path means reload from the project properties; any other value is read as a file
        // path.
        if (fileWithPath == null) {
            if (project != null) {
                try {
                    Properties props = OS2200ProjectUpdate.getProperties(project);
                    String bldStream = "";
                    String buildType = props.getProperty("BuildType");
                    // Properties without a "BuildType" are treated as a non-debug build.
                    if ("Debug".equals(buildType)) {
                        OS2200CorePlugin.logger.debug("Debug build stream is called.");
                        bldStream = props.getProperty("DebugBuildScript");
                    } else {
                        OS2200CorePlugin.logger.debug("Build stream is called.");
                        bldStream = props.getProperty("buildStream");
                    }
                    // A missing key shows an empty text area instead of failing on null.
                    textArea.setText(bldStream == null ? "" : bldStream.toUpperCase());
                    // Enables the project-properties branch of save for the rest of this dialog's
                    // life.
                    isProjectProperties = true;
                    props = null;
                } catch (CoreException e) {
                    OS2200CorePlugin.logger.error(e.getMessage(), e);
                }
            }
        } else {
            FileInputStream fis = null;
            FileChannel fc = null;
            ByteBuffer buffer = null;
            try {
                File file = new File(fileWithPath);
                fis = new FileInputStream(file);
                fc = fis.getChannel();
                // The buffer is sized to the whole file, so the file is loaded at once and decoded
                // with the platform default charset.
                buffer = ByteBuffer.allocate((int) fc.size());
                fc.read(buffer);
                // Existing text is replaced, not appended to.
                textArea.setText("");
                textArea.setText(new String(buffer.array()));
            } catch (Exception e) {
                OS2200CorePlugin.logger.error(e.getMessage(), e);
            } finally {
                try {
                    // Both channel and stream are closed in finally so the file stays unlocked
                    // even if reading fails part way.
                    buffer = null;
                    if (fc != null) {
                        fc.close();
                        fc = null;
                    }
                    if (fis != null) {
                        fis.close();
                        fis = null;
                    }
                } catch (Exception e) {
                    OS2200CorePlugin.logger.error(e.getMessage(), e);
                }
            }
        }
    }
    
    /**
     * OS2200BuildStreamDialog clearTextArea method.
     */
    private void clearTextArea() {

        OS2200CorePlugin.logger.info("");
        
        // Clears the file label too, so the dialog no longer names a source after a clear.
        if (textArea != null) {
            textArea.setText("");
            textArea.setFocus();
            fileNameLabel.setText("");
        }
        // Save and OK stay disabled until the next edit re-enables them through the verify
        // listener.
        if (saveBtn != null)
            saveBtn.setEnabled(false);
        if (getButton(IDialogConstants.OK_ID) != null)
            getButton(IDialogConstants.OK_ID).setEnabled(false);
    }
	
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {

        OS2200CorePlugin.logger.info("");

        // Captured before super.okPressed, which closes the dialog and disposes the text area;
        // after that getText would no longer work.
        contents = textArea.getText().trim();
        // Persists the checkbox before the dialog closes, while its widget can still be read.
        showBuildStream();
        super.okPressed();
        // Reset after closing so that a later open starts in project-properties mode.
        isFileSystem = false;
        selectedFile = null;
    }
    
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
     */
    @Override
    protected void cancelPressed() {
        OS2200CorePlugin.logger.info("");
        // Cancel still keeps the trimmed text, so getFileContents returns what was shown even when
        // nothing was saved.
        contents = textArea.getText().trim();
        super.cancelPressed();
        isFileSystem = false;
        selectedFile = null;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#close()
     */
    @Override
    public boolean close() {
        OS2200CorePlugin.logger.info("");
        // This override also runs for closes through the window frame, so contents reflects the
        // last text whichever way the dialog was dismissed.
        contents = textArea.getText().trim();
        isFileSystem = false;
        selectedFile = null;
        return super.close();
    }
    
    
    /**
     * OS2200BuildStreamDialog getFileContents method.
     *
     * @return	the build stream contents
     */
    public String getFileContents() {
        // Null until the dialog has been closed at least once.
        return contents;
    }
    
    /**
     * OS2200BuildStreamDialog showBuildStream method.
     */
    private void showBuildStream() {

        OS2200CorePlugin.logger.info("");
        
        try {
            // The two properties are always written as opposite strings: a checked box stores
            // "true" and "false", an unchecked one "false" and "true"; a failure is logged and OK
            // still proceeds.
            project.setPersistentProperty(OS2200ProjectUpdate.DO_NOT_SHOW_FLEX_BUILD_STREAM, "" + doNotShowBldStreamDlg.getSelection());
            project.setPersistentProperty(OS2200ProjectUpdate.SHOW_FLEX_BUILD_STREAM_PROJECT_PROPERTIES,"" + !doNotShowBldStreamDlg.getSelection());
        } catch (Exception e) {
            OS2200CorePlugin.logger.error(e.getMessage(), e);
        }
    }
}
