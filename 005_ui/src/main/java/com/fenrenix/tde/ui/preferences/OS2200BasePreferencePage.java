/*
 * Workbench preference page that lets the user pick the day of the month on which residual files
 * are cleared and how many minutes apart the host status check runs, plus one boolean field editor
 * for the PDP copy proc. The two combos are built by hand in createContents and kept in workspace
 * root persistent properties, while the field editor lives in the workbench preference store set
 * in init. performOk, which Apply also reaches through the superclass, saves both choices,
 * interrupts any running status check threads, starts a fresh one and reschedules the clean-up
 * task.
 */
package com.fenrenix.tde.ui.preferences;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.tde.ui.OS2200UIStartup;
import com.fenrenix.tde.ui.utils.ScheduleTask;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 *  Preference Page to select Residual File deletion schedule and 
 * Set time interval for Host Manager View status check. 
 * OS2200BasePreferencePage is base preference page
 */
public class OS2200BasePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	private Label lblFrequency = null;
	private Combo weekDays = null;
	private Combo hostcheckFrequency = null;
	/**
	 * Index of the first entry in each combo, so the defaults are day "1" and "10" minutes.
	 */
	private final int DEFAULT_VALUE = 0;
	/**
	 * Days stop at 28 so the chosen day exists in every month, February included.
	 */
	private final String[] DAYS_OF_MONTH = {"1","2","3","4","5","6","7", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$
			"8","9","10","11","12","13","14","15","16","17", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$//$NON-NLS-9$//$NON-NLS-10$
			"18","19","20","21","22","23","24","25","26","27","28"}; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$//$NON-NLS-9$//$NON-NLS-10$//$NON-NLS-11$
	/**
	 * Supplies the property key for the clean-up date and is rescheduled in performOk.
	 */
	private ScheduleTask task = new ScheduleTask();
	/**
	 * thread for OS2200 HMV Status Check for Base preference page
	 */
	private static Thread thread = null;
	
	public OS2200BasePreferencePage() {
		OS2200CorePlugin.logger.debug("");
	}

	public OS2200BasePreferencePage(int style) {
		super(style);
		OS2200CorePlugin.logger.debug("");
	}

	public OS2200BasePreferencePage(String title, int style) {
		super(title, style);
		OS2200CorePlugin.logger.debug("");
	}

	public OS2200BasePreferencePage(String title, ImageDescriptor image,
			int style) {
		super(title, image, style);
		OS2200CorePlugin.logger.debug("");
	}

	public void init(IWorkbench workbench) {
		OS2200CorePlugin.logger.debug("");
		// Field editors load from and store to the workbench preference store.
		setPreferenceStore(PlatformUI.getPreferenceStore());
	}

	/**
	 * This method creates Field Editors: the check box that turns on the PDP copy proc after a COBOL
	 * procedure element is saved (read by PDPCopyProc.checkAndPerformPdp).
	 */
	protected void createFieldEditors() {
		OS2200CorePlugin.logger.debug("");	
		// The label text doubles as the preference key, so changing it loses saved values.
		addField(new BooleanFieldEditor("Check for PDP Copy Proc after save", Messages.getString("OS2200BasePreferencePage.0"), getFieldEditorParent())); //$NON-NLS-1$ //$NON-NLS-2$
	}
	@Override
	protected Control createContents(Composite parent) {	
		OS2200CorePlugin.logger.debug("");	
		setTitle(" OS 2200 ");
		PlatformUI.getWorkbench().getHelpSystem()
		.setHelp(parent, "com.fenrenix.tde.ui.");		
		// One three-column layout serves the page and both groups, giving each row a label, a
		// combo and a trailing label.
		GridLayout gridLayout = new GridLayout(3, false);
		parent.setLayout(gridLayout);

		GridData comboData1 = new GridData();
		comboData1.horizontalSpan = 1;

		GridData dateSelectorData = new GridData(GridData.FILL_HORIZONTAL);
		dateSelectorData.horizontalSpan = 3;

		Group dateSelectorGroup = new Group(parent,SWT.SHADOW_IN);
		dateSelectorGroup.setText("Clear Cache"); //$NON-NLS-1$
		dateSelectorGroup.setLayoutData(dateSelectorData);
		dateSelectorGroup.setLayout(gridLayout);

		lblFrequency = new Label(dateSelectorGroup, SWT.NONE);
		lblFrequency.setText("Clear residual files on ");
		lblFrequency.setLayoutData(new GridData()); // each control its own GridData: GridLayout keeps its sizes there

		weekDays = new Combo(dateSelectorGroup, SWT.READ_ONLY);
		weekDays.setItems(DAYS_OF_MONTH);
		try {
			// The saved day is read back from the workspace root; if none was saved yet, the first
			// day is selected.
			String scheduledTaskDate = ResourcesPlugin.getWorkspace().
					getRoot().getPersistentProperty(task.SCHEDULED_TASK_DATE);
			if(scheduledTaskDate != null) 
				weekDays.select(weekDays.indexOf(scheduledTaskDate));
			else
				weekDays.select(DEFAULT_VALUE);
		} catch (CoreException e1) {			
			OS2200CorePlugin.logger.error(e1.getMessage(),e1);
		} 
		weekDays.setLayoutData(comboData1);			

		Label label2 = new Label(dateSelectorGroup, SWT.NONE);
		label2.setText(" of every month.");
		label2.setLayoutData(new GridData());

		GridData hostViewData = new GridData(GridData.FILL_HORIZONTAL);
		hostViewData.horizontalSpan = 3;

		Group hostViewGroup = new Group(parent,SWT.SHADOW_IN);
		hostViewGroup.setText("Host Manager View "); //$NON-NLS-1$
		hostViewGroup.setLayoutData(hostViewData);
		hostViewGroup.setLayout(gridLayout);

		Label hostViewLabel = new Label(hostViewGroup, SWT.NONE);
		hostViewLabel.setText(" Run Host status checker every ");
		hostViewLabel.setLayoutData(new GridData());

		hostcheckFrequency = new Combo(hostViewGroup, SWT.READ_ONLY);
		String[] arrOfInterval = {"10", "15", "30", "60"};	 //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
		hostcheckFrequency.setItems(arrOfInterval);
		hostcheckFrequency.setLayoutData(comboData1);
		try {
			String scheduledHostStatusCheck = ResourcesPlugin.getWorkspace().
					getRoot().getPersistentProperty(OS2200ProjectUpdate.SCHEDULED_HMV_STS_CHECK);
			// A missing or blank saved interval falls back to the first entry, 10 minutes.
			if(scheduledHostStatusCheck != null && scheduledHostStatusCheck.trim().length()>0) 
				hostcheckFrequency.select(hostcheckFrequency.indexOf(scheduledHostStatusCheck));				
			else
				hostcheckFrequency.select(DEFAULT_VALUE);
		} catch (CoreException e1) {			
			OS2200CorePlugin.logger.error(e1.getMessage(),e1);
		} 
		Label hostMinLabel = new Label(hostViewGroup, SWT.NONE);
		hostMinLabel.setText(" minutes.");
		hostMinLabel.setLayoutData(new GridData());
		
		// The superclass adds the field editor area, with the PDP check box, below the two groups.
		return super.createContents(parent);			
	}

	@Override
	protected void performApply() {		
		OS2200CorePlugin.logger.debug("");	
		super.performApply();
	}
	@Override
	protected void performDefaults() {
		OS2200CorePlugin.logger.debug("");
		// Resetting the combos only changes the widgets; nothing is stored until performOk.
		weekDays.select(DEFAULT_VALUE);
		hostcheckFrequency.select(DEFAULT_VALUE);
		// The superclass resets the field editors to their defaults.
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		OS2200CorePlugin.logger.debug("");
		try	{
			// Both choices are stored as the combo item text, for example "15" for the interval,
			// which createContents later finds again with indexOf.
			ResourcesPlugin.getWorkspace().getRoot().
			setPersistentProperty(task.SCHEDULED_TASK_DATE, weekDays.getItem(weekDays.getSelectionIndex()));
			ResourcesPlugin.getWorkspace().getRoot().
			setPersistentProperty(OS2200ProjectUpdate.SCHEDULED_HMV_STS_CHECK, hostcheckFrequency.getItem(hostcheckFrequency.getSelectionIndex()));


			// to stop the already running thread for HMV status check 
			if(OS2200UIStartup.hmvStatusThread !=null && OS2200UIStartup.hmvStatusThread.isAlive()){
				OS2200UIStartup.hmvStatusThread.interrupt();
				OS2200CorePlugin.logger.debug(OS2200UIStartup.hmvStatusThread.getName() + " thread interrputed.");
				OS2200UIStartup.hmvStatusThread = null;
			}
			// to stop the already running thread for thread for OS2200 HMV Status Check Base preference pg 
			if(thread!=null && thread.isAlive()){
				thread.interrupt();
				OS2200CorePlugin.logger.debug(thread.getName() + " thread interrputed.");
				thread = null;
			}
			// startHMVStatusThread runs on a minimum-priority thread kept in the static field, so
			// the next OK from any instance of this page can interrupt it.
			thread = new Thread(new Runnable(){
				@Override
				public void run(){
					OS2200UIStartup.startHMVStatusThread();
				}
			},"HMVStatusCheckBasePreferencePage");
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
			OS2200CorePlugin.logger.debug(thread.getName() + " thread started.");

		}catch(Exception se){			
			// Any failure here is only logged; the selections are still logged and the task still
			// scheduled below.
			OS2200CorePlugin.logger.error(se.getMessage(), se);
		}

		OS2200CorePlugin.logger.debug(" Selected date : "+weekDays.getItem(weekDays.getSelectionIndex()));
		OS2200CorePlugin.logger.debug(" Scheduled Frequency : "+hostcheckFrequency.getItem(hostcheckFrequency.getSelectionIndex()));		
		// Called after the persistent properties are written, and also when writing them failed.
		task.schedule();
		// The superclass stores the field editor values to the preference store.
		return super.performOk();
	}

}
