/*
 * Shows a modal dialog listing the configured telnet macros, each a shortcut key mapped to a
 * command, in a two-column table, and lets the user add, update, remove or execute them. The
 * constructor merges the stored properties into the shared TelnetMacroMap singleton. Every edit
 * goes through that map, and updateMacroTable then redraws the table from it, sorted by command
 * text. Each path through close(), whether from OK, a window close or a finished Execute, writes
 * the whole map back through OS2200FileInterface. Button states follow the table selection, and
 * Execute also needs the Telnet view to be the active workbench part.
 */
package com.fenrenix.telnet.client.ui;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.telnet.lib.session.ISession;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class TelnetMacroDialog extends TrayDialog {

	/**
	 * Set in createDialogArea so the listeners can parent their child dialogs to this shell; it is
	 * null until the dialog area has been built.
	 */
	Composite parentComposite;
	ISession session = null;
	private TableViewer tableViewer;
	private Table table;
	/**
	 * The same singleton instance that loadTelnetMacroToProperties fills and that
	 * saveToTelnetMacroProperties reads back.
	 */
	private TelnetMacroMap macroMap;
	private Button addBtn;
	private Button updateBtn;
	private Button removeBtn;
	private Button executeBtn;
	/**
	 * Compared, ignoring case, with the active part's id in isTelnetViewActive to decide whether
	 * Execute may be enabled.
	 */
	private static String telnetViewID = "com.fenrenix.telnet.client.ui.TelnetView";
    /**
     * Pads the button labels on both sides so the buttons come out wider than their text.
     */
    private static final String SPACE="  ";
	/**
	 * Loaded in the constructor; it may be null, in which case the map is cleared on load and a
	 * new Properties object is created on save.
	 */
	private Properties telnetMacroProperties;
	private ImageDescriptor telnetMacroIcon;
	private Image telnetMacroImage;
	private static final String telnetMacroPath="/icons/Telnet-Macro.png";
	
			
	/**
	 * The map reference must be taken before loading, because loadTelnetMacroToProperties writes
	 * into the singleton. Loading only adds or overwrites entries; keys held in memory but absent
	 * from the file stay in the map unless the properties come back null, which clears it.
	 */
	public TelnetMacroDialog(Shell shell) {
		super(shell);
		macroMap = TelnetMacroMap.getInstance();
		//Get Telnet Macro icon
		telnetMacroIcon =  ImageDescriptor.createFromURL(ClientPlugin.getDefault().getBundle().getEntry(telnetMacroPath));
		telnetMacroImage = telnetMacroIcon.createImage();
		
		setShellStyle(SWT.CLOSE | SWT.BORDER | SWT.TITLE | SWT.RESIZE
				| SWT.APPLICATION_MODAL);
		// With blocking on, open() returns only after the dialog has closed.
		setBlockOnOpen(true);
		//Load the Telnet Macro properties
		telnetMacroProperties = OS2200FileInterface.loadTelnetMacroProperties();
		loadTelnetMacroToProperties();			
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// The shell and both button areas exist only after the superclass has built the contents,
		// so the icon is set afterwards.
		Control contents = super.createContents(parent);
		//put the icon on the dialog's shell
		parent.getShell().setImage(telnetMacroImage);
		
		return contents;
	}
	
	/**
	 * Only an OK button is offered; changes persist whichever way the dialog closes, because
	 * close() always saves.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
	}
	
	/**
	 * Lays out a two-column grid with the macro table on the left and the action buttons on the
	 * right, then fills the table.
	 */
	protected Control createDialogArea(Composite parent) {		
		Composite composite = new Composite(parent, SWT.NONE);
		parentComposite = parent;
		setHelpAvailable(true);
		
		//Set the context
	    PlatformUI.getWorkbench().getHelpSystem()
        .setHelp(parent, "com.fenrenix.telnet.client.context_Telnet_Macro");
	    
		parent.getShell().setText(Messages.getString("TelnetMacroDialog.1"));
		GridLayout containerLayout = new GridLayout(2, false);
		containerLayout.marginWidth = 10;
		containerLayout.marginHeight = 10;
		composite.setLayout(containerLayout);
		
		//Table composite
		Composite tableComp = new Composite(composite, SWT.NONE);
		GridData layoutData = new GridData();
		layoutData.heightHint=190;
		layoutData.widthHint=400;
		tableComp.setLayoutData(layoutData);
		
		// TableColumnLayout sizes the columns from their ColumnWeightData, so the table must be
		// the only child of tableComp.
		TableColumnLayout layout = new TableColumnLayout();
        tableComp.setLayout(layout);
       
		
		tableViewer = new TableViewer(tableComp, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableViewerColumn mapColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn mapCol = mapColumn.getColumn();
		// Weights 1:3 split the width, with minimums of 10 and 20 pixels. At the 400-pixel width
		// hint the shortcut column gets about 100 pixels and the command column about 300.
		layout.setColumnData(mapCol, new ColumnWeightData(1, 10, true));
		mapCol.setText(Messages.getString("TelnetMacroDialog.2"));

		TableViewerColumn commandColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn commandCol = commandColumn.getColumn();
        layout.setColumnData(commandCol, new ColumnWeightData(3, 20, true));
		commandCol.setText(Messages.getString("TelnetMacroDialog.3"));

		tableViewer.setLabelProvider(new MacroTableLabelProvider());
		tableViewer.setContentProvider(new MacroTableContentProvider());
		
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent evt) {
                IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
                // Exactly one row selected: update and remove apply. Execute is turned on only
                // while the Telnet view is the active part, since getViewObject depends on that.
                if (selection!=null && selection.size() == 1) {
                    updateBtn.setEnabled(true);
                    removeBtn.setEnabled(true);
                    if(isTelnetViewActive()){
                    	executeBtn.setEnabled(true);                    	
                    }
                } else if(selection !=null && selection.size() > 1) {
                	updateBtn.setEnabled(false);                       
                	removeBtn.setEnabled(true);        
                	executeBtn.setEnabled(false);        
                } else {                        
                    updateBtn.setEnabled(false);                        
                    removeBtn.setEnabled(false);                        
                    executeBtn.setEnabled(false);                        
                }
            }
        });
		
		//Button composite
        Composite buttonComp = new Composite(composite, SWT.NONE);         
        GridLayout buttonContainerLayout = new GridLayout(1, false);  
        buttonContainerLayout.marginWidth = 10;
        buttonContainerLayout.marginHeight = 10;
        buttonContainerLayout.verticalSpacing = 20;      
        buttonComp.setLayout(buttonContainerLayout);        
        // FILL_HORIZONTAL stretches each button to the column width, so all four buttons end up as
        // wide as the widest label.
        GridData buttonlayoutData = new GridData(GridData.FILL_HORIZONTAL);       
        
        //Add button
        addBtn = new Button(buttonComp, SWT.NONE);       
        addBtn.setText(SPACE + Messages.getString("TelnetMacroDialog.4") + SPACE);
        addBtn.setLayoutData(buttonlayoutData);        
        addBtn.addSelectionListener(addSelectionListener);
        
        //Update button
        updateBtn = new Button(buttonComp, SWT.NONE);       
        updateBtn.setText(SPACE + Messages.getString("TelnetMacroDialog.5") + SPACE);
        updateBtn.setLayoutData(buttonlayoutData);        
        updateBtn.addSelectionListener(updateSelectionListener);
        // Update, remove and execute start disabled until the selection listener enables them.
        updateBtn.setEnabled(false);
        
        //Remove button
        removeBtn = new Button(buttonComp, SWT.NONE);       
        removeBtn.setText(SPACE + Messages.getString("TelnetMacroDialog.6") + SPACE);
        removeBtn.setLayoutData(buttonlayoutData);        
        removeBtn.addSelectionListener(removeSelectionListener);
        removeBtn.setEnabled(false);        
        
        //Execute button
        executeBtn = new Button(buttonComp, SWT.NONE);       
        executeBtn.setText(SPACE + Messages.getString("TelnetMacroDialog.7") + SPACE);
        executeBtn.setLayoutData(buttonlayoutData);        
        executeBtn.addSelectionListener(executeSelectionListener);
        executeBtn.setEnabled(false);               
     
		// Runs after addBtn exists, so the table is filled and Add is disabled at once if every
		// shortcut is already in use.
		updateMacroTable();
		
		return parent;
	}

	/**
	 * Opens the add dialog on this dialog's shell, then reloads the table from the map after
	 * open() returns, so any entry it stored shows up.
	 */
	SelectionListener addSelectionListener = new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent arg0) {
			OS2200CorePlugin.logger.debug("TelnetMacro : Add Telnet Macro");  
			AddTelnetMacroDialog addDialog = new AddTelnetMacroDialog(parentComposite.getShell());            
            addDialog.open();                        
            updateMacroTable();                                               
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) { 			
		}
	};
    
    SelectionListener updateSelectionListener = new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent arg0) {
			IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
			if (selection!=null && selection.size() > 0) {
				OS2200CorePlugin.logger.debug("TelnetMacro : Update Telnet Macro");                    
	            // Only the first selected key is edited; the listener keeps Update disabled for
	            // multi-row selections.
	            TelnetMacroMap.MacroKey key = (TelnetMacroMap.MacroKey) selection.getFirstElement();  
	            // The macro's current command is read from the map and handed to the edit dialog
	            // for that key.
	            AddTelnetMacroDialog updateDialog = new AddTelnetMacroDialog(parentComposite.getShell(), key, macroMap.getConfiguredMacro().get(key));
	            updateDialog.open();
				updateMacroTable();				
            }	            			
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) { 			
		}
	};
	
	SelectionListener removeSelectionListener = new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent arg0) {
			OS2200CorePlugin.logger.debug("TelnetMacro : Remove Telnet Macro");  
			IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
            if (selection!=null && selection.size() > 0) {                	                                         
            	// Each selected key is removed from the shared map, and the table is reloaded
            	// after every removal.
            	for (Iterator it = selection.iterator(); it.hasNext();) {
            		TelnetMacroMap.MacroKey key = (TelnetMacroMap.MacroKey) it.next();
            		macroMap.removeFromConfiguredMacro(key);             
            		updateMacroTable();               
            	}                    
            	// The count logged is the size of the selection that was read before the loop.
            	OS2200CorePlugin.logger.debug("TelnetMacro : No. of macro removed: " + selection.size());                    
            }            
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) { 			
		}
	};
	
	SelectionListener executeSelectionListener = new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent arg0) {
			IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
			if (selection!=null && selection.size() > 0) {                    
				// Only the first selected macro is executed; its command text is looked up in the
				// map by key.
				TelnetMacroMap.MacroKey key = (TelnetMacroMap.MacroKey) selection.getFirstElement();  
				String value = macroMap.getConfiguredMacro().get(key);                    
                OS2200CorePlugin.logger.debug("TelnetMacro : Command To be executed : "+ value);
                executeCommand(value);
            }
            
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) { 			
		}
	};
	
	private void updateMacroTable() {                        
        // The input is a copy of the map ordered by command text; the map itself is not reordered.
        tableViewer.setInput(sortByValues(macroMap.getConfiguredMacro()));               
        if (addBtn != null) {                      
   			//To check whether there are unused shortcut keys           
            if(TelnetMacroMap.getInstance().unusedShortcutKeys().size() != 0) {
            	addBtn.setEnabled(true);                                              
            } else {                                                                                        
                addBtn.setEnabled(false);                                                                                       
            } 
        }
    } 
	
	/**
	 * Sorts a copy of the entries by value in ascending compareTo order and inserts them into a
	 * LinkedHashMap, whose iteration order then follows the sort. For example {F2=run, F3=cat}
	 * becomes F3=cat, F2=run. The sort is stable, so equal values keep the input map's iteration
	 * order. An empty map gives an empty result, and a null value makes compareTo throw
	 * NullPointerException.
	 */
	public static <K extends Comparable,V extends Comparable> HashMap<K,V> sortByValues(Map<K,V> map){
		
		List<Map.Entry<K,V>> entries = new LinkedList<Map.Entry<K,V>>(map.entrySet());
		
		Collections.sort(entries, new Comparator<Map.Entry<K,V>>() {

			@Override
			public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
				return o1.getValue().compareTo(o2.getValue());
			}
		});
		
		// keeps the sorted insertion order
		HashMap<K,V> sortedMap = new LinkedHashMap<K,V>();

		for(Map.Entry<K,V> el  : entries){
			sortedMap.put(el.getKey(),el.getValue());           
		}
		return sortedMap;
	}

	private void executeCommand(final String command) {
		final TelnetView view = getViewObject();
		if (view != null) {
			// SendForExecution is queued on the UI thread and runs only after this listener
			// returns, by which time close() has already saved the macros.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					view.SendForExecution(command, true);
				}
			});
			OS2200CorePlugin.logger.debug("TelnetMacro : Command exceuted");  
			// The dialog closes only when a view was found; otherwise it stays open and nothing is
			// sent.
			close();
		}
	}
	
	/**
	 * Takes the active page of the first workbench window and casts its active part to TelnetView,
	 * so it depends on the Telnet view being active, which isTelnetViewActive checks before
	 * Execute is enabled.
	 */
	private static TelnetView getViewObject(){

		IWorkbenchPage activepage = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		TelnetView view = (TelnetView)activepage.getActivePart();
		String activeviewID = activepage.getActivePartReference().getId();		
		IViewReference viewref = activepage.findViewReference(activeviewID);
		// When the reference exists but its view has not been created yet, showView instantiates
		// it; the method still returns the part obtained from the cast.
		if(viewref != null && (TelnetView)viewref.getView(true) == null){
			// open the view if it is not instantiated yet
			try{
				TelnetView shownView = (TelnetView)activepage.showView(activeviewID);
			}catch(PartInitException partinitex){
				OS2200CorePlugin.logger.error(partinitex.getMessage());						
			}
		}
		return view;
	}
	
	/**
	 * Reads the active part of the first workbench window's active page and reports whether its id
	 * equals the Telnet view id, ignoring case.
	 */
	private boolean isTelnetViewActive(){
		IWorkbenchPage activepage = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();			
		String activeviewID = activepage.getActivePartReference().getId();
		if(activeviewID.equalsIgnoreCase(telnetViewID)){		
			return true;
		}
		return false;
	}
	
	@Override
	protected void okPressed() { 
		// OK does nothing beyond closing, because saving happens in close().
		close();
	}
	
	@Override
	public boolean close(){
		// Saving comes before the window is torn down. A failed save is only logged, and the
		// dialog still closes.
		saveToTelnetMacroProperties();
		return super.close();		
	}
	
	private void saveToTelnetMacroProperties() {
		try {
			if(telnetMacroProperties == null) {
				OS2200CorePlugin.logger.debug("TelnetMacro : Creating new telnet properties");  				
				telnetMacroProperties = new Properties();
			}			
			// The properties are cleared first so that macros removed in the dialog do not survive
			// in the saved file.
			telnetMacroProperties.clear();
			for (Map.Entry<TelnetMacroMap.MacroKey, String> entry : TelnetMacroMap.getInstance().getConfiguredMacro().entrySet()) {			
				// Each entry is keyed by the enum constant's name(), such as Ctrl_FRWSLASH, and
				// not by its display label, so that MacroKey.valueOf can parse it back on load.
				telnetMacroProperties.put(entry.getKey().name(), entry.getValue());				
			}			
			OS2200CorePlugin.logger.debug("TelnetMacro : Count of properties : "+ TelnetMacroMap.getInstance().getConfiguredMacro().size());			
			OS2200FileInterface.saveTelnetMacroProperties(telnetMacroProperties);	
		} catch( Exception e) {
			OS2200CorePlugin.logger.error(e.getMessage());		

		}		
	}	
	
	private void loadTelnetMacroToProperties() {
		try {
			if(telnetMacroProperties != null) {
				OS2200CorePlugin.logger.debug("TelnetMacro : Loading telnet properties");  
				// An unknown key makes valueOf throw an exception. That entry is skipped, the
				// remaining entries are still loaded, and the error is only logged at debug level.
				for (Map.Entry<Object, Object> me : telnetMacroProperties.entrySet()) {
					try {
						TelnetMacroMap.getInstance().getConfiguredMacro().put(TelnetMacroMap.MacroKey.valueOf((String)me.getKey()), (String)me.getValue());
					} catch (IllegalArgumentException iae) {
						OS2200CorePlugin.logger.debug(iae.getMessage());
					}
				}
				OS2200CorePlugin.logger.debug("TelnetMacro : Count of properties : "+ telnetMacroProperties.size());				
			} else {
				// With no stored properties the shared map is emptied, so no earlier in-memory
				// macros show up.
				TelnetMacroMap.getInstance().getConfiguredMacro().clear();				
			} 
		} catch( Exception e) {
			// Any other failure, such as a non-string key or value failing the cast, ends the load
			// and is logged at debug level only.
			OS2200CorePlugin.logger.debug(e.getMessage());			
		}		
	}
}
