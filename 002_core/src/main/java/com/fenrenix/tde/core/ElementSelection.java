package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.PrefKeyStoreConst;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.tde.core.characterset.OS2200CharSetPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * The ElementSelection class is the custom composite object that wraps the
 * dialog used to show project elements for an OS2200 project.
 * 
 */
public class ElementSelection extends Composite {

	/*
	 * Widget attributes.
	 */
	private boolean isCached = false;
	private Composite parent;
	private List elementList, linkList;   	// picklist widgets
	private Button addButton, delButton, changeButton, refresh;
	private Combo typeComboadd, typeCombomod, charConvCombo, charCheckmod;
	private String charConv, charConvMod;
	private ArrayList eltNames, linkNames, finalLinkNames;
	private ArrayList esoList; 				// ElementSelectionObjects
	private Label search, eltLabel, buttLabel, linkSearch, linkLabel;
	private Text searchText, linkSearchText;
	private List elementListBackup, linkListBackup;			// backup of picklists
	public  Label lastRefreshed;
	private int operation;
	private IProject project;
	InfoPack infoPack;
	ArrayList infolist;
	
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;
	
	//string for combo box with no default element type
	public static final String defType = "<default>";
	
	/**
	 * Stores a list of element types supported by this version of editor.
	 */
	private java.util.List suppEditorTypes = new ArrayList(Arrays.asList(OS2200ProjectUpdate.eltTypes));
	
	/*
	 * Font to be used with this widget
	 */
	private Font font;
	/**
	 * The project based path to the cache directory.
	 */
	private Path CIFSPath;
	
	private final String WORK_FILE;

	/**
	 * Constructs the ElementSelection composite object in the context of the
	 * parent container.
	 * 
	 * The "style" attribute is a SWT style constant that models the behavior of
	 * the composite object.
	 * 
	 * The "parent" attribute is the composite that contains this
	 * ElementSelection object.
	 * 
	 * The workFile attribute is the name of the work file used when the
	 * element list is refreshed.
	 * 
	 * @param parent
	 *            Composite
	 * @param workFile
	 *            String
	 * @param style
	 *            int
	 */
	public ElementSelection(Composite parent, String workFile, int style) {

		super(parent, style);

		font = parent.getFont();
		WORK_FILE = workFile;
		
		// Index 0 of eltTypes is the "<default>" entry that the combos show; it is dropped here so
		// that only real types are checked as supported extensions.
		suppEditorTypes.remove(0); // Remove the default option from this list.

		OS2200CorePlugin.logger.debug("");
		this.parent = parent;

		// Create the layout manager from the custom viewer. This is a grid
		// layout
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.makeColumnsEqualWidth = false;

		this.setLayout(gridLayout);
		this.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create an application header label
		eltLabel = new Label(this, SWT.LEFT);
		eltLabel.setFont(font);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		eltLabel.setLayoutData(gridData);
		eltLabel.setText(Messages.getString("ElementSelection.17")); //$NON-NLS-1$

		// Create a dummy label
		buttLabel = new Label(this, SWT.NONE);
		buttLabel.setFont(font);

		// Create an application header label
		linkLabel = new Label(this, SWT.LEFT);
		linkLabel.setFont(font);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		linkLabel.setLayoutData(gridData);
		linkLabel.setText(Messages.getString("ElementSelection.18")); //$NON-NLS-1$

		// Create search label so that a user knows where to type
		search = new Label(this, SWT.LEFT);
		search.setFont(font);
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		search.setLayoutData(gridData1);
		search.setText(Messages.getString("ElementSelection.59"));

		// create a dummy label
		buttLabel = new Label(this, SWT.NONE);
		buttLabel.setFont(font);

		linkSearch = new Label(this, SWT.LEFT);
		linkSearch.setFont(font);
		GridData gridData11 = new GridData(GridData.FILL_HORIZONTAL);
		linkSearch.setLayoutData(gridData11);
		linkSearch.setText(Messages.getString("ElementSelection.59"));

		// textbox for searching the picklist
		searchText = new Text(this, SWT.BORDER | SWT.SINGLE);
		searchText.setFont(font);
		GridData gridData21 = new GridData(GridData.FILL_HORIZONTAL);
		searchText.setLayoutData(gridData21);
		searchText.setText("");

		// create a dummy label
		buttLabel = new Label(this, SWT.NONE);
		buttLabel.setFont(font);

		// textbox for searching the picklist
		linkSearchText = new Text(this, SWT.BORDER | SWT.SINGLE);
		linkSearchText.setFont(font);
		GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
		linkSearchText.setLayoutData(gridData3);
		linkSearchText.setText("");

		// Create the picklist & place it to the layout.
		// This represents the elements available for selection
		elementList = new List(this, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER | 32);
		elementList.setFont(font);
		GridData gridData12 = new GridData(GridData.FILL_BOTH);
		elementList.setLayoutData(gridData12);
		Listener eltListListener = new Listener() {
			public void handleEvent(Event event) {
				enableAdd();
			}
		};
		elementList.addListener(SWT.Selection, eltListListener);

		// add double click listener to the picklist
		elementList.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent event) {
			}

			public void mouseDown(MouseEvent event) {
			}

			public void mouseDoubleClick(MouseEvent event) {
				// A double click runs the same handler as the add button; the handler never reads
				// the event, so null is passed.
				addButtonListener.handleEvent(null);
			}

		});
		
		Composite buttonPanel = new Composite(this, SWT.BORDER);
		buttonPanel.setFont(font);
		GridLayout dLayout = new GridLayout();
		dLayout.numColumns = 1;
		buttonPanel.setLayout(dLayout);
		
		addButton = new Button(buttonPanel, SWT.ARROW | SWT.RIGHT);
		addButton.setFont(font);
		addButton.setText(">");  //$NON-NLS-1$
		addButton.setToolTipText(Messages.getString("OS2200FileInterface.49"));
		GridData g = new GridData();
		addButton.setLayoutData(g);
		addButton.addListener(SWT.Selection, addButtonListener);

		delButton = new Button(buttonPanel, SWT.ARROW | SWT.LEFT);
		delButton.setFont(font);
		delButton.setText("<");  //$NON-NLS-1$
		delButton.setToolTipText(Messages.getString("OS2200FileInterface.50"));
		delButton.addListener(SWT.Selection, delButtonListener);

		linkList = new List(this, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER | 32);
		linkList.setFont(font);
		GridData gridData13 = new GridData(GridData.FILL_BOTH);
		linkList.setLayoutData(gridData13);
		Listener lnkListListener = new Listener() {
			public void handleEvent(Event event) {
				enableDel();
			}
		};
		linkList.addListener(SWT.Selection, lnkListListener);
		// add double click listener to the picklist
		linkList.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent event) {
			}

			public void mouseDown(MouseEvent event) {
			}

			public void mouseDoubleClick(MouseEvent event) {
				delButtonListener.handleEvent(null);
			}

		});
		// listener for searching the element picklist
		searchText.addModifyListener(workFileContentListener);
		// listener for searching the picklist of linked elements
		linkSearchText.addModifyListener(projectContentListener);

		// add verify listener to the "Search Title" text box
		searchText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				event.text = event.text.toUpperCase();
			}
		});
		linkSearchText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				event.text = event.text.toUpperCase();
			}
		});

		refresh = new Button(this, SWT.NONE);
		refresh.setText(Messages.getString("ElementSelection_refresh"));
		String pluginDirectory = TDECoreUtilities.getPluginDirectoryPath("com.fenrenix.tde.core")
															.append("icons").append("Refresh.png").toOSString();
		refresh.setImage(new Image(parent.getDisplay(), pluginDirectory));
		refresh.setToolTipText(Messages.getString("ElementSelection_RefreshTooltip"));
		GridData gridData5 = new GridData();
		gridData5.horizontalSpan = 3;
		refresh.setLayoutData(gridData5);
		refresh.addListener(SWT.Selection, refreshButtonListener);

		lastRefreshed = new Label(this, SWT.NONE);
		lastRefreshed.setText("");
		GridData gridData6 = new GridData(GridData.FILL_HORIZONTAL);
		gridData6.horizontalSpan = 3;
		lastRefreshed.setLayoutData(gridData6);
		
		// Add panel elements
		Label addLabel = new Label(this, SWT.WRAP);
		addLabel.setFont(font);
		addLabel.setText(Messages.getString("OS2200FileInterface.51"));
		
		// This is a dummy label to provide gap in headers
		Label dummy1 = new Label(this, SWT.WRAP);
		
		// Del panel elements
		Label delLabel = new Label(this, SWT.WRAP);
		delLabel.setFont(font);
		delLabel.setText(Messages.getString("OS2200FileInterface.52"));

		GridLayout glayout = null;
		// Add Panel	
		Composite addPanel = new Composite(this, SWT.BORDER | 32);
		addPanel.setFont(font);
		glayout = new GridLayout();
		glayout.numColumns = 1;
		addPanel.setLayout(glayout);
		addPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
      
		// Creating a bottom portion for Characterconverter
		GridData comboData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);			
		Label atypecombo = new Label(addPanel, SWT.NONE);
		atypecombo.setText(Messages.getString("ElementSelection.16"));

		typeComboadd = new Combo(addPanel, SWT.BORDER | SWT.READ_ONLY | 32);
		typeComboadd.setFont(font);
		typeComboadd.setLayoutData(comboData);
		typeComboadd.setItems(OS2200ProjectUpdate.eltTypes);
		typeComboadd.select(0);
      
		// Character set convertor	      
		Label characterConvertLabel = new Label(addPanel, SWT.NONE);
		characterConvertLabel.setText(Messages.getString("ElementSelection.15"));
				
		charConvCombo = new Combo(addPanel, SWT.BORDER | SWT.READ_ONLY | 32);
		charConvCombo.setFont(font);
		charConvCombo.setLayoutData(comboData);
		charConvCombo.setItems(OS2200CharSetPlugin.ListCharSetsArray());
		charConvCombo.select(0);

		// This is a dummy label to provide gap in headers
		Label dummy2 = new Label(this, SWT.NONE);

		// Del Panel
		Composite delPanel = new Composite(this, SWT.BORDER | 36);
		delPanel.setFont(font);
		glayout = new GridLayout();
		glayout.numColumns = 2;
		glayout.makeColumnsEqualWidth = false;
		delPanel.setLayout(glayout);
		delPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		GridData comboData1 = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		
		Label delLabel1 = new Label(delPanel, SWT.NONE);
		delLabel1.setText(Messages.getString("ElementSelection.16"));
		dummy1 = new Label(delPanel, SWT.NONE);
		
		typeCombomod = new Combo(delPanel, SWT.BORDER | SWT.READ_ONLY | 32);
		typeCombomod.setFont(font);
		typeCombomod.setLayoutData(comboData1);
		typeCombomod.setItems(OS2200ProjectUpdate.eltTypes);
		typeCombomod.select(0);
		
		changeButton = new Button(delPanel, SWT.NONE);
		changeButton.setFont(font);
		changeButton.setText(Messages.getString("ElementSelection.28"));
		
		// Creating a bottom portion for Characterconverter
		Label delLabel2 = new Label(delPanel, SWT.NONE);
		delLabel2.setText(Messages.getString("ElementSelection.15"));
		dummy1 = new Label(delPanel, SWT.NONE);
		
		charCheckmod = new Combo(delPanel, SWT.BORDER | SWT.READ_ONLY | 32);
		charCheckmod.setFont(font);
		charCheckmod.setLayoutData(comboData);
		charCheckmod.setItems(OS2200CharSetPlugin.ListCharSetsArray());
		charCheckmod.select(0);

		changeButton.addListener(SWT.Selection, changeButtonListener);
		enableAdd();
		enableDel();
		
		elementList.addKeyListener(new KeyListener(){

			boolean flag=true;
			int base=0;
			int prevbase=0;
			StringBuffer match= new StringBuffer();
			public void keyReleased(KeyEvent event) {
				prevbase=event.time;
				selectForSearch(elementList,match.toString());
				
			}

			public void keyPressed(KeyEvent event) {
				
				// A new search prefix starts only when more than 2 seconds have passed since the
				// prefix began and more than 250 ms since the last key release. Otherwise the key
				// is appended to the current prefix.
				flag=((event.time-base)>2000 && (event.time-prevbase)>250);
				//Multiple keystrokes are accounted together if time between them irrespective of release is within 2 seconds
				// also it's not started after 250ms of previous release
				if(flag)
				{
					base=event.time;
					match.delete(0, match.length());
				}
				if(((event.time-base)<2000) || ((event.time-prevbase)<250))
					{
					match.append(event.character);
					}
				
			}
			
			
			
		});
		
		linkList.addKeyListener(new KeyListener(){

			boolean flag=true;
			int base=0;
			int prevbase=0;
			StringBuffer match= new StringBuffer();
			public void keyReleased(KeyEvent event) {
				prevbase=event.time;
				selectForSearch(linkList,match.toString());
				
			}

			public void keyPressed(KeyEvent event) {
				
				// Same keystroke timing as the element list: within a 2-second window, or within
				// 250 ms of the last release, the key extends the search prefix.
				flag=((event.time-base)>2000 && (event.time-prevbase)>250);
				//Multiple keystrokes are accounted together if time between them irrespective of release is within 2 seconds
				// also it's not started after 250ms of previous release
				if(flag)
				{
					base=event.time;
					match.delete(0, match.length());
				}
				if(((event.time-base)<2000) || ((event.time-prevbase)<250))
					{
					match.append(event.character);
					}
				
			}
			
			
			
		});
		
	}


	
	/**
	 * Sets the enabled state of the add controls depending on the
	 * selection in the elementList.
	 */
	public void enableAdd() {

		int selectionCount = elementList.getSelectionCount();

		// Turn on the viewer if there is selections
		boolean enableState = false;
		if (selectionCount > 0) {
			enableState = true;
		}
		
		typeComboadd.setEnabled(enableState);
		charConvCombo.setEnabled(enableState);
		addButton.setEnabled(enableState);
		
		// Only one of the lists keeps a selection at a time
		if (enableState == true) {
			// Selecting in one list clears the other. The calls between enableAdd and enableDel
			// stop because the cleared list then has a selection count of 0.
			linkList.setSelection(-1); // Reset all lists
			enableDel();
		}
	}

	/**
	 * Sets the enabled state of the modify and delete controls depending on
	 * the selection in the linkList.
	 */
	public void enableDel() {

		int selectionCount = linkList.getSelectionCount();

		// Turn on the viewer if there is selections
		boolean enableState = false;
		if (selectionCount > 0) {
			enableState = true;
		}
	
		
		typeCombomod.setEnabled(enableState);
		charCheckmod.setEnabled(enableState);
		delButton.setEnabled(enableState);
		changeButton.setEnabled(enableState);
		
		// Only one of the lists keeps a selection at a time
		if (enableState == true) {
			elementList.setSelection(-1); // Reset all lists
			enableAdd();
		}
	}

	/**
	 * The initialize method initializes the picklists and the list members used
	 * by the addButton and delButton.
	 * 
	 * @param elementSelectionObjectList
	 *            (ArrayList)
	 * @param operation
	 *            (int)
	 * @return boolean
	 */
	public boolean initialize(ArrayList elementSelectionObjectList,
			int operation, IProject project, Path CIFSPath, boolean isCached) {
		this.operation = operation;
		this.project = project;
		this.CIFSPath = CIFSPath;
		// Reset list data
		elementList.removeAll();
		linkList.removeAll();
		int deletecount = 0;
		OS2200CorePlugin.logger.debug("");
		// Create string array lists for the element names &
		// linked elements.
		eltNames = new ArrayList();
		linkNames = new ArrayList();
		finalLinkNames = new ArrayList();

		// Without an initial list of elements there is nothing to populate.
		if (elementSelectionObjectList == null) {
			return true;
		}

		// The esoList is the master list for this widget
		// Populate the elementSelectionObject list
		esoList = (ArrayList) elementSelectionObjectList.clone();
		for (int i = 0; i < elementSelectionObjectList.size(); i++) {
			ElementSelectionObject eso = (ElementSelectionObject) elementSelectionObjectList
					.get(i);
			eltNames.add(eso.elementName);
			linkNames.add(eso.linkName);
			if(eso.elementType.equals(OS2200ProjectUpdate.DeletedFlag))
				deletecount++;
		}
		// Now populate the elementList & linkList picklists
		populateElementList();
		populateLinkList();

		// Warns once if any element carries the deleted flag, however many there are.
		if (deletecount > 0) {
			MessageDialog.openWarning(null,Messages.getString("OS2200ProjectUpdate.31"),Messages.getString("OS2200ProjectUpdate.24"));
					
		}

		return true;
	}

	/**
	 * Populates the elementList with the elements that are not linked.
	 */
	private void populateElementList() {

		OS2200CorePlugin.logger.debug("");
		ElementSelectionObject eso = null;
		String ename = null;
		int index=0;
		for (int j = 0; j < esoList.size(); j++) {
			// Get an element from the esoList
			eso = (ElementSelectionObject) esoList.get(j);
			
			// Don't display linked elements
			if (eso.linkName.length() < 1) {
				// Prepare the element name for display, showing '.' as '/'
				ename = eso.elementName;
				if (ename != null && ename.contains(".")) {
					ename = ename.replace(".", "/");
				}
				
				// Inserts only at positions whose current item differs, ignoring case. Items
				// already in the right place are kept, and stale items are not removed here;
				// callers that need a clean list call removeAll first.
				if (index >= elementList.getItemCount()) {
					elementList.add(ename.toUpperCase(),index);
				} else if (!ename.equalsIgnoreCase(elementList.getItem(index).toString())) {
					elementList.add(ename.toUpperCase(), index);
				}
				index++;
			}
		}
		return;
	}

	/**
	 * Populates the linkList with linked elements.
	 */
	private void populateLinkList() {
		OS2200CorePlugin.logger.debug("");
		ElementSelectionObject eso = null;
		int index=0;
		String name;
		for (int j = 0; j < esoList.size(); j++) {
			// Get an element from the first list
			eso = (ElementSelectionObject) esoList.get(j);

			// Display only those elements that have a link name.
			if (eso.linkName.length() > 0) {
				name=genprojlistname(eso);
				// Same incremental fill as populateElementList: the entry is inserted only where
				// the existing item at this index differs, ignoring case.
				if (index >= linkList.getItemCount()) {
					linkList.add(name.toUpperCase(),index);
				} else if (!name.equalsIgnoreCase(linkList.getItem(index).toString())) {
					linkList.add(name.toUpperCase(), index);
				}
				index++;
			}
		}
		return;
	}
	
	/*
	 * Builds the linkList entry, appending the conversion name for Japanese(LetsJ).
	 */
	private String genprojlistname(ElementSelectionObject pESOobject)
	{
		String addjap="";
		// Only the Japanese(LetsJ) conversion is shown in the list entry; any other ConvName
		// leaves the entry as the link name alone.
		if(pESOobject.ConvName!=null) 		
		if(pESOobject.ConvName.equalsIgnoreCase("Japanese(LetsJ)"))
			addjap="("+pESOobject.ConvName+")";
		// Two spaces always separate the link name from the optional suffix, and the trailing
		// blanks are why readers of linkList trim each item before use.
		return pESOobject.linkName+"  "+addjap;
	}

	/**
	 * This private listener is associated with changes in the content of the
	 * Text widget next to the elementList. It basically "wildcard matches" on
	 * the entered text and the "show" part of the data in the elementlist and
	 * copies only those matches entries to be selected by the user.
	 */
	private ModifyListener workFileContentListener = new ModifyListener() {

		/**
		 * The modifyText method is the controlled method for this listener.
		 */
		public void modifyText(ModifyEvent event) {


			try {
				// Refills the picklist from esoList before filtering, so each keystroke filters
				// the full set and not the previous, already narrowed, result.
				populateElementList();
				String test = searchText.getText();
				
				// The "backup" is the same widget reference, not a copy, so restoring it when the
				// text is empty changes nothing; the full item set comes from populateElementList
				// above and the getItems snapshot.
				elementListBackup = elementList; // elementlist includes all list elements
				String[] elementListItems = elementList.getItems();
				String tempstr = "";
				String altstr = "";
				if (test.length() == 0) { // see if there is something in the search text box
					elementList = elementListBackup; // reset the elementlist to backupList if text box is empty
				}

				if (test.length() != 0) {
					elementList.removeAll(); // remove everything from the picklist to display only what matches
					
					// Character class appended after the search text so that a prefix matches any
					// remaining name characters; a trailing '?' in the search text suppresses it
					// and the pattern must match the whole item.
					String inStr = "[[A-Z0-9 ]-_$./*#(+)]";
					
					if(test.contains("."))
					{
						test=test.replace(".", "/");
					}
					// A trailing '%' builds two patterns, "=" before the text and "=" after it,
					// and an item matching either one is kept. This uses the trimmed length but
					// indexes the untrimmed text, so trailing blanks shift which character is
					// tested.
					if (test.charAt(test.trim().length() - 1) == '%') {
						String s1 = "="
								+ test.trim().substring(0,
										test.trim().length() - 1);
						tempstr = checkmod(s1.toUpperCase());
						s1 = test.trim()
								.substring(0, test.trim().length() - 1) + "=";
						altstr = checkmod(s1.toUpperCase());
					} else {
						tempstr = checkmod(test.toUpperCase());
					}

					// Tests the last character of the untrimmed text, unlike the '%' check above,
					// so "ABC? " still receives the wildcard suffix.
					if (test.charAt(test.length() - 1) != '?') {
						tempstr += inStr + "*";
					}

					// Search through all elements in the picklist and display
					// only those that match the text entered by user.
					for (int u = 0; u < elementListItems.length; u++) {
						if (elementListItems[u].matches(tempstr)
								|| elementListItems[u].matches(altstr)) {
							elementList.add(elementListItems[u]);
						}
					}

				}
			}

			catch (Exception e) {
				// if invalid characters are entered then exception will be
				// thrown

			}
		}

	};

	/**
	 * This private listener is associated with changes in the content of the
	 * Text widget next to the linkList. It basically "wildcard matches" on the
	 * entered text and the "show" part of the data in the linklist and copies
	 * only those matches entries to be selected by the user.
	 */
	private ModifyListener projectContentListener = new ModifyListener() {

		/**
		 * The modifyText method is the controlled method for this listener.
		 */
		public void modifyText(ModifyEvent event) {
			
			try {
				populateLinkList();
				linkListBackup = linkList;
				String[] linkListItems = linkList.getItems();

				String tempstr = "";
				String altstr = "";
				if (linkSearchText.getText().length() == 0)
					linkList = linkListBackup;

				if (linkSearchText.getText().length() != 0) {
					linkList.removeAll();
					String inStr = "[[A-Z0-9 ]-_$/.*#(+)]";
					

					if (linkSearchText.getText().charAt(
							linkSearchText.getText().trim().length() - 1) == '%') {
						String s1 = "="
								+ linkSearchText.getText().trim().substring(0,
										linkSearchText.getText().trim().length() - 1);
						tempstr = checkmod(s1.toUpperCase());
						s1 = linkSearchText.getText().trim()
								.substring(0, linkSearchText.getText().trim().length() - 1)
								+ "=";
						altstr = checkmod(s1.toUpperCase());
					} else {
						tempstr = checkmod(linkSearchText.getText().toUpperCase());
					}

					if (linkSearchText.getText().charAt(linkSearchText.getText().length() - 1) != '?')
						tempstr += inStr + "*";

					for (int u = 0; u < linkListItems.length; u++) {
						if (linkListItems[u].trim().matches(tempstr)
								|| linkListItems[u].trim().matches(altstr)) {
							linkList.add(linkListItems[u]);

						}
					}
				}
			}

			catch (Exception e) {

			}
		}

	};

	/**
	 * Adds elements from the elementList to the linkList and keeps track of
	 * these linked elements in the esoList array.
	 */
	private Listener addButtonListener = new Listener() {
		/**
		 * The handleEvent method is the handler method for events from this
		 * listener.
		 */
		public void handleEvent(Event event) {
			// section 1: read the element type to append
			String etstr = typeComboadd.getText();
			boolean appended = false;
			
			if (etstr.length() == 0 || etstr.equals(defType))
				{
				etstr ="";
				appended = false;
				}
			else appended = true;

			// section 2: get selected elements from elementList
			int[] elementSelection = elementList.getSelectionIndices();
			// Walks the selection from last to first. The removal below uses the original index
			// array, so the order here does not change which rows are removed.
			for (int y = elementSelection.length - 1; y >= 0; y--) {
				
				String name = elementList.getItem(elementSelection[y]);

				// The picklist shows '.' as '/', so it is mapped back before the element name is
				// looked up in esoList.
				if(name!=null && name.contains("/"))
				{
					name = name.replace("/", ".");
				}
				if(name.contains("."))
				{
					int end1=name.indexOf(".");
					String str = name.substring(end1+1, name.length());
					name=name.substring(0, end1+str.length() + 1);
				}
				else
				{
					// With no '.', a "(...)" suffix after the first character is cut off before the
					// lookup, unless the full name is itself an element.
					int end1=name.lastIndexOf("(");
					if(end1>0 && findESObyElt(name)==null)
					name=name.substring(0, end1);
				}
				ElementSelectionObject eso = null;
				// findESObyElt returns null when no element name matches, and the next line
				// dereferences the result without a check.
				eso = findESObyElt(name);
				
				// Elements typed "NoCIFS" are never linked; they still leave the picklist through
				// the removal below.
				if(!eso.elementType.equals("NoCIFS"))
				{

					int inddot = name.lastIndexOf(".");
					// Branch taken when the combo is empty or "<default>" and the element already
					// has a type.
					if(!eso.elementType.isEmpty() && !appended) {
                    if(inddot!=-1){
                    	String extension=name.substring(inddot+1).toUpperCase();
                    	// An extension that is not a supported editor type is folded into the
                    	// name, for example "A.XYZ" becomes "A-XYZ", so the link holds no
                    	// unsupported suffix.
                    	if(extension==null || !(suppEditorTypes.contains(extension))) name=name.replace('.', '-');
                    	if (etstr.length() != 0) name += etstr;
                    	eso.elementType.toUpperCase().matches(extension);
                    	OS2200CorePlugin.logger.debug("****** replacing . with - " + name);
                    }
                    else
	                       {	                      
		                    if(eso.elementType.length()!=0)name += "." + eso.elementType;
	                       }

                    }
                    else{
                        if(inddot!=-1){	
                             String extension=name.substring(inddot+1).toUpperCase();
                             
                             // The chosen type is used as a regex against the extension. When they
                             // differ and a type is chosen, dots become '-' and the type is
                             // appended, for example "A.B" with type "C" becomes "A-B.C".
                             if (!etstr.toUpperCase().matches(extension))
                              {	                      
                            	if(etstr.trim().length()>0)name=name.replace('.', '-') + "." + etstr;
                            	OS2200CorePlugin.logger.debug("****** replacing . with - " + name);
	                        }
                             
	                        }
                    else
	                     
	                        if(etstr.length()>0) name += "." + etstr;

                   		}

					eso.linkName = name;
					eso.ConvName = getCharConv();
				}
			}

			// section 3a: delete selected item from elementList
			elementList.remove(elementSelection);

			populateLinkList();

			enableAdd(); // Update the enabledness of elementList
			// Setting the text to itself fires the link search listener again, so the filter is
			// applied to the list just repopulated.
			if(linkSearchText.getText()!=null)linkSearchText.setText(linkSearchText.getText());
		}

	};

	/**
	 * Records the add-panel charset name, using index 0 when nothing is selected. It is never
	 * attached to a widget here; the add handler reads the combo directly.
	 */
	private Listener checkListeneradd = new Listener() {
		public void handleEvent(Event event) {
			int index = charConvCombo.getSelectionIndex();
			if (index < 0)
				index = 0;
			charConv = charConvCombo.getItem(index);
		}
	};

	/**
	 * Same fallback to index 0 for the change-panel charset combo.
	 */
	private Listener checkCharConvListener = new Listener() {
		public void handleEvent(Event event) {
			// convert the integer for selected item to the string
			int index = charCheckmod.getSelectionIndex();
			if (index < 0)
				index = 0;
			charConvMod = charCheckmod.getItem(index);
		}
	};

	/**
	 * Remove link; Remove linked elements from linkList during project
	 * update.
	 */
	private Listener delButtonListener = new Listener() {

		/**
		 * The handleEvent method is the controlled method for this listener.
		 */
		public void handleEvent(Event event) {
			String invalidlink="";
			// Get selected links from linkList
			int[] indices = linkList.getSelectionIndices();
			StringBuffer openEditor = new StringBuffer("");
			for (int i = 0; i < indices.length; i++) {
				String link = linkList.getItem(indices[i]).trim();
				openEditor.append(isElementsOpen(link));
				// Links whose text holds the CharacterConvert.4 marker cannot be removed; all of
				// them are reported together and nothing changes.
				if (link.indexOf(Messages.getString(("CharacterConvert.4"))) > -1) {
					invalidlink+=link+"\n";
				}
			}
			// Removal stops entirely if any selected link is open in an editor of this project, so
			// no partial unlink happens.
			if (openEditor.length()>0) {
				MessageDialog.openError(null,Messages.getString("OS2200FileInterface.conflictError"), 
						Messages.getString("OS2200FileInterface.46",(openEditor.append("\n")).toString()));
				return;
			}
			
			if(!invalidlink.equals("")) 
			{
				MessageDialog.openError(null, Messages.getString("OS2200FileInterface.11"), Messages.getString("OS2200FileInterface.46", invalidlink));
				return;
			}		
			for (int i = 0; i < indices.length; i++) {
				String link = linkList.getItem(indices[i]).trim();
				if(link.contains("."))
				{
					// Cuts the text after the first '.' up to its full length, so this keeps the
					// whole trimmed link text.
					int end1=link.indexOf(".");
					String str = link.substring(end1+1, link.length());
					link=link.substring(0, end1+str.length() + 1).trim();
					
				}
				if (link.toUpperCase().contains(
						"Japanese(LetsJ)".toUpperCase()))
				{
					// Drops the "(Japanese(LetsJ))" suffix that genprojlistname appended, leaving
					// the plain link name to look up.
					link = (link.substring(0, link.toUpperCase().indexOf(
							"Japanese".toUpperCase()) - 1)).trim();
				}

					ElementSelectionObject eso = null;
					eso = findESObyLink(link);
	
					// Remove eso from list
					if(eso.elementType.equals(OS2200ProjectUpdate.DeletedFlag))
					{
						removeLink(link);
					}
					else
					{
						eso.linkName = "";
					}
					eso.ConvName =null;
					
					finalLinkNames.remove(link);
					if(link.contains("."))
					{	
						// linkNames holds names without the type suffix, so the last ".type" is
						// cut off before removing the entry.
						int s = link.lastIndexOf(".");
						link=link.substring(0, s);
					}
					linkNames.remove(link);
			}
			// Rows are removed only after the loop, because the loop reads items by these indices.
			linkList.remove(indices);
			populateElementList(); // Update the element list display listbox
			enableDel(); 			// Update the enabledness of deleteList
			// Setting the text to itself refilters the element picklist against the current search
			// text.
			if(searchText.getText()!=null)searchText.setText(searchText.getText());								
		}

	};
	
	private Listener refreshButtonListener = new Listener() {
		/**
		 * The handleEvent method is the controlled method for this listener.
		 */
		public void handleEvent(Event event) {
			
			refreshList();			
			Path projectCachepath = TDECoreUtilities.getFullProjectpath(CIFSPath);
			setLastRefreshedLabel(CIFSPath, projectCachepath.toFile());
			searchText.setText("");	
		}
	};
	
	public void refreshList() {
		File cifsProj = CIFSPath.toFile();
		Path projectCachepath = TDECoreUtilities.getFullProjectpath(CIFSPath);
		boolean isModel = true;
		try {
			// A failed sync is only printed, and the table of contents is still read from whatever
			// cache exists.
			TDECoreUtilities.synchronize(cifsProj, projectCachepath.toFile(), isModel);
		} catch (IOException e) {
			e.printStackTrace();
		}

		java.util.List toc = TDECoreUtilities.readTOC(projectCachepath.toFile().getAbsoluteFile());

		java.util.List elts = new ArrayList(toc.size());
		Iterator it = toc.iterator();
		while (it.hasNext()) {
			String elt = (String) it.next();
			elts.add(new ElementSelectionObject(elt, "", ""));
		}
		InfoPack infop = new InfoPack();
		infop.setQSFName(WORK_FILE);
		ElementSelectionObjectComparator esoc = new ElementSelectionObjectComparator();
		Collections.sort(elts, esoc);
		infop.setInfoList((ArrayList) elts);
		infoPack = OS2200FileInterface.lnkProjWithElementNames(project, infop);
		infolist = infoPack.getInfoList();
		// Reinitialises the widget with the refreshed, sorted and linked list, which discards
		// unsaved link edits held only in the widget.
		initialize(infolist, operation, project, CIFSPath, true);
		
	}
	
	public void setLastRefreshedLabel(Path CIFSPath, File CIFSFile) {
		// The timestamp is stored per cache directory, under CACHE_TIMESTAMP followed by the
		// absolute path.
		String key = PrefKeyStoreConst.CACHE_TIMESTAMP + CIFSPath.toFile().getAbsolutePath();
		String lastUpdated = PrefKeyStoreConst.getPrefValue(key);
		
		if (lastUpdated != null && !lastUpdated.isEmpty()) {
			lastRefreshed.setText(Messages.getString("ElementSelection.lastRefreshed",
																lastUpdated));
			OS2200CorePlugin.logger.debug(CIFSPath.toFile().getAbsolutePath() + " last refreshed on " + lastUpdated);
		} else {
			lastRefreshed.setText("");
			OS2200CorePlugin.logger.debug("No last refresh date and time for " + CIFSPath.toFile().getAbsolutePath());
		}
	}
	
	private Listener changeButtonListener = new Listener() {
		/**
		 * The handleEvent method is the controlled method for this listener.
		 */
		public void handleEvent(Event event) {
			String etstr = typeCombomod.getText();		
			if(etstr.length()==0)
			{
				etstr = defType;			
			}
			
			int[] indices = linkList.getSelectionIndices();
			// validate that none of the selected elements is open in an editor
				if (operation == 1) {
					String str = getActiveEditors(indices);
					if(str.length()>1)
					{
						MessageDialog.openError(null, Messages.getString("OS2200FileInterface.11"), Messages.getString("OS2200FileInterface.46", str));				
						return;
					}
				}
			for (int i = 0; i < indices.length; i++) {
				String link = linkList.getItem(indices[i]).trim();
				
				if (link.toUpperCase().contains(
						"JAPANESE(LETSJ)"))
				{
					
					// Strips the trailing "(" + JAPANESE + ")" suffix and the two spaces that
					// genprojlistname puts before it, four characters beyond the charset name, so
					// the bare link name is left for lookup.
					link = (link.substring(0, link.length()-(OS2200CharSetPlugin.JAPANESE.length()+4))).trim();
				}
	
					finalLinkNames.remove(link);
					String linkType="";
				ElementSelectionObject eso = null;
					eso = findESObyLink(link);	
				
				// "<default>" or an empty combo clears the type and editOpen. Any other value
				// becomes the new type and the link-name suffix.
				if (etstr.equals(defType)){
				eso.elementType = "";
				eso.editOpen=false;}
				else {
					eso.elementType = etstr;
					linkType=etstr;
				}
					eso.linkName = generateLinkName(eso, linkType);
					eso.ConvName=charCheckmod.getText().toUpperCase();
					// The "<NONE>" choice is stored as null, which genprojlistname and other
					// readers of ConvName treat as no conversion.
					if(eso.ConvName.equalsIgnoreCase("<NONE>"))eso.ConvName=null;
				// Replaces the entry at the same index so the selection indices stay valid for the
				// rest of the loop.
				linkList.remove(indices[i]);
				linkList.add(genprojlistname(eso),indices[i]);
			}
			enableDel(); 			// Update the enabledness of deleteList
	}};
	
	private String isElementsOpen(String selection) {
		StringBuffer str = new StringBuffer("");
		IWorkbenchWindow iw = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(iw != null) { 
		IWorkbenchPage ip = iw.getActivePage();
   	 	if(ip != null) { 
		 IEditorReference[] activeEditors = ip.getEditorReferences();
		 
		 for (int x=0; x<activeEditors.length; x++) {  
				try {
					IEditorInput activeInput = activeEditors[x].getEditorInput();
					if(activeInput instanceof IFileEditorInput) {
					 String currentOS2200Proj = ((IFileEditorInput) activeInput).getFile().getProject().getName();
					 if(project.getName().equalsIgnoreCase(currentOS2200Proj)){ 
						 // Matches the editor title exactly against the trimmed list entry, and
						 // only for editors on files of this project; the first match is returned.
						 if(selection.equals(activeEditors[x].getName()))	
						 { 
							 str.append("\n "+selection);
							 return str.toString();
						 }   				  			  
					 }
					}
				} catch (PartInitException e) {
					e.printStackTrace();
				}
		 	}				
     	} 
	}
    return "";
		    
 }

	
	/**
	 * Construct the link name (elementName.Type) from the
	 * ElementSelectionObject (ESO) and the given element type.
	 * 
	 * @param pESOobject (ElementSelectionObject)
	 * @param convType (String)
	 * @return String
	 */
	private String generateLinkName(ElementSelectionObject pESOobject, String convType) {

		// Initialize
		String elementName = pESOobject.elementName;
		
		String linkName = "";
		int suffixIndex = 0;
		
		// Construct the link name
		if (convType.length() != 0) {
			linkName = elementName + "." + convType;
		} 
		else linkName = elementName;
	
		// If the element name already ends in the requested type, it is used as is. Otherwise its
		// dots become '-' before the type is added, for example "A.B" with "C" gives "A-B.C", and
		// "A" with "C" gives "A.C".
		suffixIndex = elementName.lastIndexOf('.');
		if (suffixIndex != -1 ) {	
			if(elementName.substring(suffixIndex + 1).equalsIgnoreCase(convType))
				{
				linkName= elementName;
				}
			
			else {
				if(convType.length()>0)linkName = elementName.replaceAll("\\.", "-")+"."+ convType;
				
				}
		}
			
		return linkName.toUpperCase();
	}
	
	
	/**
	 * Returns the list of element names.
	 */
	public ArrayList getElementNames() {
		return eltNames;
	}

	/**
	 * Returns the list of final link names.
	 */
	public ArrayList getLinkNames() {
		return finalLinkNames;
	}

	/**
	 * returns a string indicating which character conversion tool to use
	 */

	private String getCharConv() {
		return charConvCombo.getText();
	}
	
	private String getCharConvCheckmod() {
		return charCheckmod.getText();
	}

	/**
	 * Returns the list of ElementSelectionObjects managed by this widget.
	 */
	public ArrayList getESOList() {

		return esoList;
	}

	/**
	 * private findESObyElt(String name) returns the elementSelectionObject
	 * within esoList that has the same elementName; Returns null if this
	 * elementName is not found.
	 */

	private ElementSelectionObject findESObyElt(String name) {

		ElementSelectionObject myESO;

		for (int j = 0; j < esoList.size(); j++) {
			myESO = (ElementSelectionObject) esoList.get(j);
			String esoString = myESO.elementName;
			// Compares the trimmed name ignoring case and returns the first match, or null when
			// none is found.
			boolean isName = (esoString.trim().equalsIgnoreCase(name));
			if (isName) {
				return myESO;
			}
		}
		return null;
	}

	/**
	 * private findESObyLink(String name) returns the elementSelectionObject
	 * within esoList that has the same linkName; Returns null if this linkName
	 * is not found.
	 */

	private ElementSelectionObject findESObyLink(String link) {

		ElementSelectionObject myESO;
		OS2200CorePlugin.logger.debug("link " + link);
		for (int j = 0; j < esoList.size(); j++) {
			myESO = (ElementSelectionObject) esoList.get(j);
			String esoString = myESO.linkName;
			boolean isLink = (esoString.trim().equalsIgnoreCase(link));
			if (isLink) {
				return myESO;
			}
		}
		return null;
	}

	private void removeLink(String link) {

		ElementSelectionObject myESO;
		OS2200CorePlugin.logger.debug("link " + link);
		int index=-1;
		for (int j = 0; j < esoList.size(); j++) {
				myESO = (ElementSelectionObject) esoList.get(j);
			// Exact, case-sensitive match, unlike findESObyLink; only the first matching entry is
			// removed.
			if (myESO.linkName.equals(link)) {
				index=j;
				break;
			}
		}
		if(index>=0)esoList.remove(index);

	}
	
	public boolean isCached() {
		return isCached;
	}

	public void setCached(boolean isCached) {
		this.isCached = isCached;
	}
	
	/*
	 * getActiveEditors is used to check if any files linked to OS2200Project are opened  
	 */
	
	private String getActiveEditors(int[] indices) {
		StringBuffer str = new StringBuffer("");
		java.util.List selectedLinks = new ArrayList(indices.length);
		
		if (indices.length > 0) {
			for (int i = 0; i < indices.length; i++) {
				String link = linkList.getItem(indices[i]).trim();
				if (link.toUpperCase().contains(OS2200CharSetPlugin.JAPANESE.toUpperCase())) {
					// Same trimming as the change handler: the displayed entry ends with two
					// spaces, "(", the charset name and ")", so the bare link is the text before
					// those extra four characters.
					link = (link.substring(0, link.length()-(OS2200CharSetPlugin.JAPANESE.length()+4))).trim();
				}
				selectedLinks.add(link);
			}	
		}
		String currentOS2200Proj = "";
		IWorkbenchWindow iw = PlatformUI.getWorkbench()
		.getActiveWorkbenchWindow();
		if (iw != null) {
			IWorkbenchPage ip = iw.getActivePage();
			if (ip != null) {
				IEditorReference[] activeEditors = ip.getEditorReferences();
				for (int x = 0; x < activeEditors.length; x++) {
					try {
						IEditorInput activeInput = activeEditors[x]
								.getEditorInput();
						if (activeInput instanceof IFileEditorInput) {
							currentOS2200Proj = ((IFileEditorInput) activeInput).getFile().getProject().getName();
						}
					} catch (PartInitException e) {
						e.printStackTrace();
					}

					if (project.getName().equalsIgnoreCase(currentOS2200Proj)) {
						if (selectedLinks.contains(activeEditors[x].getName().trim())) {
							str.append("\n");
							str.append(activeEditors[x].getName());
						}					
					}
					// Cleared after each editor so that an input which is not a file cannot
					// inherit the previous editor's project name. equalsIgnoreCase on null simply
					// returns false.
					currentOS2200Proj = null;
				}
			}
		}
		str.append("\n");
		return str.toString();

	}
	
	/*
	 * Find a matching string and select an element from the list
	 */
	private void selectForSearch(List plist, String str) {

		String[] listitems=plist.getItems();
		int j=0;					//to store index of matched element
		for(String i:listitems){
			// Selects the first item that starts with the typed prefix in upper case. If nothing
			// matches, the selection is left unchanged.
			if((i.trim().startsWith(str.toUpperCase())))	//any list element matches with the pressed keys
				{plist.setSelection(j);	//select the element
				 break;
				 }
			j++;
		}
		
	}
	
	public void setSearchText(String str){
		this.searchText.setText(str);
	}
	
	public void setLinkSearchText(String str){
		this.linkSearchText.setText(str);
	}
	
	/*
	 * The search text as a regular expression, with the wildcards of the OS 2200 File Explorer
	 */
	private String checkmod(String str) {
		return OFCSFileValidations.getOFCSFileValidationsInstance().parseToRegex(str);
	}
	
}
