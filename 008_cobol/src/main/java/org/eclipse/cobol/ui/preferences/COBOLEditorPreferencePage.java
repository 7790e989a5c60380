/*
 * Builds the COBOL editor preference page with three tabs, General, Colors and Reference Format,
 * each filled by its own block object that shares this page and its preference store. The
 * constructor creates the blocks, createContents builds every tab's controls and only then loads
 * them, and OK, Restore Defaults and dispose are passed to all three blocks in the same order. OK
 * stores nothing unless every block agrees first, then regenerates the build scripts of all
 * projects. Null pointer failures in setup and dispatch are logged rather than thrown.
 */
package org.eclipse.cobol.ui.preferences;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.core.build.util.CommonBuildUtil;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.ICOBOLHelpContextId;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditorPreferenceConstants;

/**
 * Class that helps to create  preferences settings page 
 * for the COBOL feature. This page is added to the Workbench page.
 * Each of the feature is handled by its respective Block classes.
 */

public class COBOLEditorPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	
	private COBOLEditorPreferenceGeneralBlock generalBlock;	
	private COBOLEditorPreferenceColorBlock colorBlock;
	private COBOLEditorPreferenceFormatBlock formatBlock;
	
	/* convenience */
	public int convertHeightInCharsToPixels(int chars) {
		// Made public so the blocks, which only hold this page, can size their controls in
		// character units.
		return super.convertHeightInCharsToPixels(chars);
	}

	/* convenience */
	public int convertWidthInCharsToPixels(int chars) {
		return super.convertWidthInCharsToPixels(chars);
	}
	
	/**
	 * Create the preference page
	 */
	public COBOLEditorPreferencePage() {
		super();
		try
		{
			// The page and all its blocks share the UI plugin's preference store; a null pointer
			// failure here is logged and the blocks after it are not created.
			setPreferenceStore(CBDTUiPlugin.getDefault().getPreferenceStore());
		    setDescription(Messages.getString("Title")); //$NON-NLS-1$
			generalBlock = new COBOLEditorPreferenceGeneralBlock(this);
			colorBlock = new COBOLEditorPreferenceColorBlock(this);
			formatBlock = new COBOLEditorPreferenceFormatBlock(this);
		}
		catch (java.lang.NullPointerException e)
		{
			CBDTUiPlugin.logError(e);
		}		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#doGetPreferenceStore()
	 */
	protected IPreferenceStore doGetPreferenceStore() 
	{
		IPreferenceStore pstore = null;
		try
		{
			pstore = CBDTUiPlugin.getDefault().getPreferenceStore();
			
		}
		catch (java.lang.NullPointerException e)
		{
			CBDTUiPlugin.logError(e);
		}
		return pstore; 
	}

	/*
	 * @see IWorkbenchPreferencePage#init()
	 */	
	public void init(IWorkbench workbench) {
	}

	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		
		TabFolder tabFolder= new TabFolder(parent, SWT.NONE);
		tabFolder.setFont(parent.getFont());		
		// TabLayout gives every tab's control the whole client area of the folder.
		tabFolder.setLayout(new TabLayout());
		
		TabItem item= new TabItem(tabFolder, SWT.NONE);
		item.setText(Messages.getString("tab.General")); //$NON-NLS-1$
		// Each block builds its controls with the tab folder as parent, and the result becomes the
		// tab's control and gets its own help context.
		item.setControl(generalBlock.createBlock(tabFolder));
		PlatformUI.getWorkbench().getHelpSystem().setHelp(item.getControl(), ICOBOLHelpContextId.COBOL_GEN_PREF_PAGE);
		
		item= new TabItem(tabFolder, SWT.NONE);
		item.setText(Messages.getString("tab.Colors")); //$NON-NLS-1$
		item.setControl(colorBlock.createBlock(tabFolder));
		PlatformUI.getWorkbench().getHelpSystem().setHelp(item.getControl(), ICOBOLHelpContextId.COBOL_COLOR_PREF_PAGE);
		
		item= new TabItem(tabFolder, SWT.NONE);
		item.setText(Messages.getString("tab.ReferenceFormat")); //$NON-NLS-1$
		item.setControl(formatBlock.createBlock(tabFolder));
		PlatformUI.getWorkbench().getHelpSystem().setHelp(item.getControl(),ICOBOLHelpContextId.COBOL_FORMAT_PREF_PAGE);
		
		// Runs only after all three blocks have built their controls, because each block's
		// initialize writes into those controls.
		initialize();
		return tabFolder;
	}
	
	private class TabLayout extends Layout {

		protected Point computeSize(Composite composite, int wHint, int hHint, boolean force) {
			// When both hints are given they are used as they are; otherwise the size is the
			// largest width and the largest height over all children, e.g. children of 300x200 and
			// 250x400 give 300x400, and a given hint replaces its own axis.
			if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
				return new Point(wHint, hHint);
			}
			
			int sizeX= 0, sizeY= 0;
			Control[] children= composite.getChildren();
			for (int i= 0; i < children.length; i++) {
				Point size= children[i].computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
				sizeX= Math.max(sizeX, size.x);
				sizeY= Math.max(sizeY, size.y);
			}
			if (wHint != SWT.DEFAULT) {
				sizeX= wHint;
			}
			if (hHint != SWT.DEFAULT) {
				sizeY= hHint;
			}
			return new Point(sizeX, sizeY);
		}

		protected void layout(Composite composite, boolean force) {
			Rectangle rect= composite.getClientArea();
			Control[] children= composite.getChildren();
			for (int i= 0; i < children.length; i++) {
				// All children get the same bounds; the folder shows only the selected tab's
				// control.
				children[i].setBounds(rect);
			}
		}

	}
	/**
	 * Initializes the preference settings for entire page
	 */
	private void initialize() {
		try
		{
			generalBlock.initialize();			
			colorBlock.initialize();	
			formatBlock.initialize();
		}
		catch (java.lang.NullPointerException e)
		{
			CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * Calls applicable setting methods when OK pressed.
	 * @return boolean 
	 */
	public boolean performOk() {
		
		try
		{
			// All three blocks are asked before any of them stores, so one refusal returns false
			// with nothing written.
			if(generalBlock.isPerformOk() == false){
				return false;
			}
				
			if(colorBlock.isPerformOk() == false){
				return false;
			}
			
			if(formatBlock.isPerformOk() == false){
				return false;
			}
			
			// Stores are made only after every check passed, in the order general, colors, format.
			generalBlock.performOk();
			colorBlock.performOk();
			formatBlock.performOk();
		}
		catch (java.lang.NullPointerException e)
		{
			CBDTUiPlugin.logError(e);
		}
		
		// Regenerates the build scripts of all projects.
		CommonBuildUtil.generateAntScriptForAllProjects();
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		
		try
		{	
			generalBlock.performDefaults();	
			colorBlock.performDefaults();	
			formatBlock.performDefaults();
		}
		catch (java.lang.NullPointerException e)
		{
			CBDTUiPlugin.logError(e);
		}


		// The blocks reset their controls first, then the base page does its own default handling.
		super.performDefaults();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#dispose()
	 */
	public void dispose() {
		generalBlock.dispose();
		colorBlock.dispose();
		formatBlock.dispose();
		super.dispose();
	}
	
	/**
	 * Initializes the default values for the entire page
	 */
	public static void initDefaults(IPreferenceStore store) {	
		// Text editor defaults are set first, then each block adds the defaults of its own keys.
		TextEditorPreferenceConstants.initializeDefaultValues(store);
		COBOLEditorPreferenceGeneralBlock.initDefaults(store);
		COBOLEditorPreferenceColorBlock.initDefaults(store);		
		COBOLEditorPreferenceFormatBlock.initDefaults(store);		
	}
}
