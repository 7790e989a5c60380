/*
 * Shows the file-system paths of a list of java.io.File or IFile objects in a single-selection
 * list, then hands back the original object the user picked. createDialogArea builds a label and
 * the list, fills it through populateFileNamesIntoList, preselects the first row, and sends each
 * selection change to updateOK, which lets the dialog accept only while exactly one row is
 * selected. okPressed maps the selected row index straight back into fInputList, so rows must keep
 * the input order. Callers read getSelectedFile after the dialog closes.
 */
package org.eclipse.cobol.debug.ui;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.cobol.core.ui.common.StatusInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * This provides a dialog box to select a file from a list of files.
 * 
 */
public class COBOLFileSelectionDialog extends StatusDialog {
    /**
     * Entries are File or IFile objects; row i of fElementList shows entry i.
     */
    private ArrayList fInputList;
    private List fElementList;
    private Label fLabel;
    /**
     * Set only in okPressed, so it stays null when the dialog is cancelled.
     */
    private Object fSelectedFile;
	private StatusInfo fStatusInfo = null;
    /**
     * This constructor leaves fInputList null unless setInputList is called before the dialog
     * opens; the list then starts empty and OK stays disabled.
     */
    public COBOLFileSelectionDialog(Shell shell) {
        super(shell);
    }
    
    public COBOLFileSelectionDialog(Shell shell, String title, ArrayList srcList) {
        super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
        fInputList = srcList;
        setTitle(title);
    }
    
    protected Control createDialogArea (Composite parent) {
        Composite comp = new Composite(parent, SWT.NULL);
        
        // Create the layout.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        comp.setLayout(layout);
        comp.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        fLabel = new Label(comp, SWT.NULL);
        fLabel.setText(Messages.getString("COBOLFileSelectionDialog.message.label"));
        
        // To populate fElementList initially with list of files.
        fElementList = new List(comp, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 300;
        gd.heightHint = 150;
        fElementList.setLayoutData(gd);
        if (fInputList != null && fInputList.size() > 0) {
            populateFileNamesIntoList(fInputList);
            if (fElementList.getItemCount() > 0) {
                //Initially select the first item in the file list so that user can just click OK without having to pick the file.
                fElementList.setSelection(0);
            }
        }
        
        fElementList.addSelectionListener(new SelectionAdapter() {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent e) {
                updateOK();
            }
        });

		// Created before the first updateOK call, which dereferences it; the listener cannot fire
		// until the dialog area exists.
		fStatusInfo = new StatusInfo();
		// Sets the starting state: OK is enabled when the first row was preselected and disabled
		// for a null or empty input list.
		updateOK();
        
        return comp;
    }

    private void populateFileNamesIntoList(ArrayList fileList) {
        IFile tmpFile = null;
        File tmpDiskFile = null;
        int fileListSize = fileList.size();
        String[] fileNameArr = new String[fileListSize];
        Object fileObj = null;
        for (int index = 0; index < fileListSize; index++) {
            fileObj = fileList.get(index);
            // Disk files show their absolute path; workspace files show their resolved OS
            // location.
            if (fileObj instanceof File) {
               tmpDiskFile = (File) fileObj;
               fileNameArr[index] = tmpDiskFile.getAbsolutePath();
            }
            else if (fileObj instanceof IFile) {
                tmpFile = (IFile) fileObj;
                fileNameArr[index] = tmpFile.getLocation().toOSString();
            }
            
            fElementList.add(fileNameArr[index]);
        }
    }
	
	private void updateOK() {
		if (fElementList.getSelectionCount() == 1) {
			// The user selects one source name and clicks OK
			fStatusInfo.setOK();
		} else {
			// An error status with an empty message disables OK without showing any text.
			fStatusInfo.setError("");
		}
		updateStatus(fStatusInfo);
	}
	
    protected void okPressed() {
        int selIndex = fElementList.getSelectionIndex();
        // Rows were added in input order, so selecting row 2 returns fInputList.get(2).
        fSelectedFile = fInputList.get(selIndex);
        super.okPressed();
    }
    
    public Object getSelectedFile () {
        return fSelectedFile;
    }

    protected void setInputList(ArrayList inputList) {
        fInputList = inputList;
    }
	

	
}
