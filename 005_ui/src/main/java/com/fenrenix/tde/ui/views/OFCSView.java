package com.fenrenix.tde.ui.views;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.PrefKeyStoreConst;
import com.fenrenix.os2200.util.UncPath;
import com.fenrenix.tde.core.OFCSFileValidations;
import com.fenrenix.tde.core.OFCSFileValidations.Status;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200FileEditorInput;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.tde.core.utils.EditorRelatedUtils;
import com.fenrenix.tde.ui.UiPlugin;
import com.fenrenix.tde.ui.actions.CopyOS2200PathAction;
import com.fenrenix.tde.ui.actions.OFCSCreateElementAction;
import com.fenrenix.tde.ui.actions.OFCSCreateFolderAction;
import com.fenrenix.tde.ui.actions.OFCSDeleteAction;
import com.fenrenix.tde.ui.actions.OFCSOpenAction;
import com.fenrenix.tde.ui.actions.OFECopyAction;
import com.fenrenix.tde.ui.actions.OFEPasteAction;
import com.fenrenix.tde.ui.actions.OS2200CompareAction;
import com.fenrenix.tde.ui.actions.OS2200SearchAction;
import com.fenrenix.tde.ui.actions.OS2200SendEmailAction;
import com.fenrenix.tde.ui.dialogs.OFCSCreateDialog;
import com.fenrenix.tde.ui.handler.SendMailBase;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * OS-2200 File Explorer view implementation.
 */
public class OFCSView extends ViewPart{	
	/**
	* Reference to the combo box for choosing the host
	*/
	private Combo hostSelect;
	/**
	* Reference to the text box containing the share name for the host
	*/
	private Text shareNameTxt;	
	/**	
	 * Reference to the standard button
	 */
	private Button stdBtn;
	/**
	 * Reference to the shared button
	 */
	private Button sharedBtn;
	/**
	 *  Reference to the OS2200 share radio button
	 */
	private Button os2200ShareBtn;
	/**
	 *  Reference to the working file share radio button
	 */
	private Button wrkFileShareBtn;
	/**
	 * Reference to the combo box containing the name of the selected file
	 */
	private Combo fileNameTxt;
	/**
	* Reference to the button 'Go'. Clicking this button opens the file(s) into an editor
	*/
	private Button goBtn;
	/**
	 * Reference to the list that displays the content to be shown
	 */
	private TableViewer list;
	/**
	* Reference to the label where error messages are displayed
	*/
	private CLabel statusLabel;
	/**
	 * Reference to the refresh check button; when selected, the list refreshes before opening a qualifier or when
	 * 'Go' is clicked
	 */
	private Button refreshBtn;
	/**
	 * Reference to a tool tip for displaying error messages
	 */
	private static ToolTip errToolTip;

	/**
	 * Constants to paint the file, qualifier and element icons
	 */
	private ImageDescriptor fileIcon, qualIcon, eltIcon, upIcon, refreshIcon, clearCacheIcon;
	/**
	 * Array used to clear the list
	 */
	private String[] emptyList = new String[0];
	/**
	 * Variable to track the current share state
	 * 0: not yet set
	 * 1: OS2200 (or custom) share
	 * 2: Working file share
	 */
	public int shareState = 0;
	/**
	 * Variable to keep track of the current selection of 'shared' and 'std' buttons
	 */
	private String mfd="";

	/**
	 *  Instance of Open Menu Action to add popup menu for file and host tree
	 */
	private OFCSOpenAction openMenuAction;
	/**
	 *  Instance of Compare Action to add popup menu for file and host tree
	 */
	private OS2200CompareAction compareAction;
	/**
	 *  Instance of CopyOS2200PathAction to add copy path popup menu for file and host tree
	 */
	private CopyOS2200PathAction copyOS2200PathAction;
	private IMemento memento;
	private Button clearCache;
	/**
	 * button for flag
	 */
	private Button minimizeOptionBtn;
	private OS2200SearchAction os2200SearchAction;
	/**
	 * Instance of Send Mail action to be seen as context menu for all listener.
	 */
	private OS2200SendEmailAction sendEmailAction;
	private OFCSCreateFolderAction createFldAction;
	private OFCSCreateElementAction createEltAction;
	private OFCSDeleteAction deleteAction;
	private OFECopyAction ofecopyAction;
	private OFEPasteAction ofePasteAction;
	/**
	 * These images are static, so every view instance shares them; each constructor call replaces
	 * them with new images, and the label provider's dispose releases four of them and sets them
	 * to null.
	 */
	private static Image fileImage = null, qualImage = null, eltImage = null, upImage = null, refreshImage=null, clearCacheImage=null;
    private static Shell parentShell;
    
    //constants used for persisting data into memento
    private static final String STORE_FILE_OPENED = "Files Opened";
    private static final String HOST_SELECTED = "HOST_SELECTED";
	private static final String SHARE_SELECTED = "SHARE_SELECTED";
	private static final String SHARE_NAME = "SHARE_NAME";
	private static final String MFD_SELECTED = "MFD_SELECTED";
	private static final String FILE_TEXT = "FILE_TEXT";
	//View Constants
	/**
	 * View ID for OFE View
	 */
	public static final String OFCSViewID="com.fenrenix.tde.ui.views.OFCSView";
	/**
	 * View ID for Host Manager View
	 */
	public static final String HMViewID="com.fenrenix.tde.core.views.HostManagerView";
	
	/**
	 * Instance of class implementing the logic for validating user input and setting 
	 * up list contents appropriately
	 */
	static OFCSFileValidations fileValidation=null;

	/*
	 * Variable to track previous host account entry. When new connection is selected, 
	 * the list is cleared and reset.
	 */
	private String previousConn ="";	
	
	/*
	 * Group holding the file name controls.
	 */
	private Group fileGroup;
	
	/**
	 * File icon path
	 */
	private static final String fileIconPath = "/icons/file_icon.gif";
	
	/**
	 * Qualifier icon path
	 */
	private static final String qualIconPath = "/icons/qual_icon.gif";
	
	/**
	 * Element icon path
	 */
	private static final String elementIconPath = "/icons/element_icon.gif";
	
	/**
	 * Up folder icon path
	 */
	private static final String upIconPath = "/icons/Move-up-folder.png";
	
	/**
	 * Refresh icon path
	 */
	private static final String refreshIconPath = "/icons/Refresh.png";
	
	/**
	 * Clear cache icon path
	 */
	private static final String clearCacheIconPath = "/icons/clear-cache-1.png";
	
	/**
	 * Constant for OS2200 Share Name
	 */
	private static final String OS2200 = "OS2200";
	/**
	 * Constant to replace dot
	 */
	private static final String REG_DOT = "\\.";

	/**
	 * Constant to represent slash
	 */
	private static final String FRW_SLASH = "/";
	/**
	 * Constant to represent star
	 */
	private static final String STAR = "*";
	
	/**
	 * Constant to represent dot
	 */
	private static final String DOT = ".";
	/**
	 * Constant to represent backslash
	 */
	private static final String BACK_SLASH = "\\";
	/**
	 * Constant to represent element extension
	 */
	private static final String ELT = "ELT";
	
	/**
	 * Constant to represent hypen symbol
	 */
	private static final String HYPEN = "-";
	
	/**
	 * Constant to represent OFCS view
	 */
	private static final String OFCSVIEW = "OFCSView";
	
	/**
	 * Constant to represent SPACE
	 */
	public static final String SPACE = " ";
	/**
	 * Label containing timestamp of cache deletion
	 */
	private Label cacheLastDeleted;
	/**
	 *  Wild char label
	 */
	private Label wildCharLabel;
	private MenuManager popManager;
	private MenuManager subMenu;

	private static final String FONTTYPE = "Consolas";
	
	private final String HOST_SPECIFIER="\\\\";
	private final String ASTERISK="*";
	private final String SLASH="/";
	private final String PERIOD=".";
	protected final String EMPTY_STR = "";
	
    /**
     * Listener to hide the error tooltip on the next mouse or key press
     */
    static Listener shellListener = new Listener() {
	    public void handleEvent(final Event event) {
	    	if (null!=errToolTip) {
	    		errToolTip.setVisible(false);
	    	}
		    // Removes itself from both display filters, so the tooltip hides only on the first
		    // mouse or key press after it is shown; setBallonTooltip adds the filters again each
		    // time it shows a message.
		    parentShell.getDisplay().removeFilter(SWT.MouseDown, shellListener);
		    parentShell.getDisplay().removeFilter(SWT.KeyDown, shellListener);
	    }
	};

	/**
	 * Instantiates a new oFCS view.
	 */
	public OFCSView() {
		// Image descriptors come from icon files in the UI plugin bundle; the images made from
		// them below are the ones the label provider returns.
		fileIcon = ImageDescriptor.createFromURL(UiPlugin.getDefault().getBundle().getEntry(fileIconPath));
		qualIcon = ImageDescriptor.createFromURL(UiPlugin.getDefault().getBundle().getEntry(qualIconPath));
		eltIcon = ImageDescriptor.createFromURL(UiPlugin.getDefault().getBundle().getEntry(elementIconPath));
		upIcon = ImageDescriptor.createFromURL(UiPlugin.getDefault().getBundle().getEntry(upIconPath));
		refreshIcon=ImageDescriptor.createFromURL(UiPlugin.getDefault().getBundle().getEntry(refreshIconPath));
		clearCacheIcon=ImageDescriptor.createFromURL(UiPlugin.getDefault().getBundle().getEntry(clearCacheIconPath));
		fileImage = fileIcon.createImage();
		qualImage = qualIcon.createImage();
		eltImage = eltIcon.createImage();
		upImage = upIcon.createImage();
		refreshImage = refreshIcon.createImage();
		clearCacheImage = clearCacheIcon.createImage();
		// The validation object is a shared instance, and the list state read by the label
		// provider and updateList comes from it.
		fileValidation = OFCSFileValidations.getOFCSFileValidationsInstance();
	}

	/*
	 * Keeps the memento so that the persisted state can be restored when the controls are created
	 */
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Kept so that createPartControl can restore the host, share, MFD and file text once the
		// widgets exist; the memento is null when no state was saved.
		this.memento=memento;
		super.init(site, memento);
	}
	
	/**
	 * Creates the part control.
	 * 
	 * @param parent the parent composite
	 */
	@Override
	public void createPartControl(final Composite parent) {
		// Stored statically, because the static shellListener and setOFCSViewState have no
		// instance to reach the shell through.
		parentShell = parent.getShell();
		
		//Set font for the wild char label
        FontData fontData = new FontData(FONTTYPE, 8, SWT.ITALIC);
        final Font font = new Font(parent.getDisplay(), fontData);
        
        //Add scroll bars when the view becomes too small
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		Composite c = new Composite(sc, SWT.NONE);
		c.setLayout(new FillLayout());
		sc.setContent(c);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);		
		// Below 310 x 400 pixels the scrolled composite shows scroll bars instead of shrinking the
		// controls further.
		sc.setMinSize(310, 400);
		
		/*
		 * Hide the error tooltip on the next mouse or key press
		 */
	    parentShell.getDisplay().addFilter(SWT.MouseDown, shellListener);
	    parentShell.getDisplay().addFilter(SWT.KeyDown, shellListener);
		
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 5;
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		c.setLayout(layout);
		
		// When the user presses F1, Help opens.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.fenrenix.tde.ui.Opening_a_File_with_the_OS_2200_File_Explorer");	
		
		//create the section containing host and directory specification
		Group hostGroup = new Group(c, SWT.NONE);
		hostGroup.setLayout(new GridLayout(3, false));
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		hostGroup.setLayoutData(gd);
		
		//Configured host
		Label hostLabel = new Label(hostGroup, SWT.NONE);
		hostLabel.setText(Messages.getString("OFCSView.connection"));
		gd = new GridData();
		gd.horizontalIndent = 5;
		hostLabel.setLayoutData(gd);

		hostSelect = new Combo(hostGroup, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 168;
		hostSelect.setLayoutData(gd);
				
		// Each combo item's data is keyed by the account name, so
		// hostSelect.getData(hostSelect.getText()) gives the LoginAccount for the current
		// selection.
		LoginAccount[] loginAccounts = LoginAccount.getLoginAccounts();
		if (loginAccounts != null) {
			for(LoginAccount account:loginAccounts){
				hostSelect.add(account.getName());
				hostSelect.setData(account.getName(), account);
			}
		}
		
		hostSelect.addKeyListener(hostKeyListener);
		hostSelect.addMouseListener(hostMouseListener);
		hostSelect.addSelectionListener(hostSelectionListener);
				
		//Clear cache button
		clearCache = new Button(hostGroup, SWT.NONE);
		clearCache.setImage(clearCacheImage);
		// Stays disabled until a host is selected; setHostSelection and initializeComponents
		// enable it.
		clearCache.setEnabled(false);
		clearCache.addSelectionListener(clearCacheListener);
		clearCache.addKeyListener(enterKeyListener);
		clearCache.setToolTipText(Messages.getString("OFCSView.clearCache"));
		
		
		//Cache timestamp label
		Composite labelComp=new Composite(hostGroup, SWT.NONE);
		labelComp.setLayout(new GridLayout(1, false));
		GridData gdLabel = new GridData(GridData.FILL_HORIZONTAL);
		gdLabel.horizontalSpan=2;
		labelComp.setLayoutData(gdLabel);	
		
		gdLabel = new GridData(GridData.FILL_HORIZONTAL);
		cacheLastDeleted = new Label(labelComp, 0);
		cacheLastDeleted.setLayoutData(gdLabel);
		
				
		//Share name
		GridData shareGroupGrid = new GridData(GridData.FILL_HORIZONTAL);
		shareGroupGrid.horizontalSpan=2;
		Group shareGroup = new Group(c, SWT.SHADOW_IN);
		shareGroup.setText(Messages.getString("OFCSView.share"));
		shareGroup.setLayoutData(shareGroupGrid);
		
		
		GridLayout shareGroupLayout = new GridLayout(1, false);
		shareGroupLayout.horizontalSpacing = 10;
		shareGroupLayout.verticalSpacing = 10;
		shareGroupLayout.marginWidth = 10;
		shareGroupLayout.marginHeight = 5;
		shareGroup.setLayout(shareGroupLayout);
		
		//Composite to set OS2200 share and working file share option
		Composite shareBtnComp = new Composite(shareGroup,SWT.NONE);
		GridData shareBtnCompGrid = new GridData();
		shareBtnComp.setLayoutData(shareBtnCompGrid);
		shareBtnComp.setLayout(new RowLayout());
		                  
		//Radio button for OS 2200 share
		os2200ShareBtn = new Button(shareBtnComp, SWT.RADIO);
		os2200ShareBtn.setText(Messages.getString("OFCSView.os2200"));
		os2200ShareBtn.addSelectionListener(os2200ShareSelListener);
		os2200ShareBtn.addKeyListener(enterKeyListener);
		// The view starts on the OS2200 share with the share name "OS2200", even though shareState
		// is still 0 at this point.
		os2200ShareBtn.setSelection(true);
		
		//Radio button for working file share
		wrkFileShareBtn = new Button(shareBtnComp, SWT.RADIO);
		wrkFileShareBtn.setText(Messages.getString("OFCSView.wrkFileShr"));
		wrkFileShareBtn.addSelectionListener(wrkFileShareSelListener);
		wrkFileShareBtn.addKeyListener(enterKeyListener);
		wrkFileShareBtn.setSelection(false);
		
		shareNameTxt = new Text(shareGroup, SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 240;
		shareNameTxt.setLayoutData(gd);
		shareNameTxt.setText(OS2200);
		shareNameTxt.addVerifyListener(shareNameVerifyListener);
		shareNameTxt.addKeyListener(enterKeyListener);
		
		//Filename
		GridData fileGroupGrid = new GridData(GridData.FILL_HORIZONTAL);
		fileGroupGrid.horizontalSpan=2;
		fileGroup = new Group(c, SWT.SHADOW_IN);
		fileGroup.setText(Messages.getString("OFCSView.file"));
		fileGroup.setLayoutData(fileGroupGrid);
		
		GridLayout fileGroupLayout = new GridLayout(2, false);
		fileGroupLayout.horizontalSpacing = 10;
		fileGroupLayout.marginWidth = 5;
		fileGroupLayout.marginHeight = 5;
		fileGroup.setLayout(fileGroupLayout);
		
		Composite fileBtnComp = new Composite(fileGroup,SWT.NONE);
		gd=new GridData();
		gd.horizontalSpan = 2;
		fileBtnComp.setLayoutData(gd);
		fileBtnComp.setLayout(new RowLayout());
		                  
		//Std button
		stdBtn = new Button(fileBtnComp, SWT.RADIO);
		stdBtn.setText(Messages.getString("OFCSView.std"));
		// Std and shared stay disabled until a host whose first protocol has Property.MHFS set to
		// "true" is selected.
		stdBtn.setEnabled(false);
		stdBtn.addSelectionListener(stdBtnSelListener);
		stdBtn.addKeyListener(enterKeyListener);	
		
		// Shared button
		sharedBtn = new Button(fileBtnComp, SWT.RADIO);
		sharedBtn.setText(Messages.getString("OFCSView.shared"));
		sharedBtn.setEnabled(false);
		sharedBtn.addSelectionListener(shareBtnSelListener);
		sharedBtn.addKeyListener(enterKeyListener);	
		
		//Filename combo box
		fileNameTxt = new Combo(fileGroup, SWT.BORDER);
		final IDialogSettings dialogSettings = UiPlugin.getDefault().getDialogSettings();

		IDialogSettings section =dialogSettings.getSection(OFCSVIEW); 
		if(section != null){
			if(section.getArray(STORE_FILE_OPENED) != null){
				// Restores the history of opened paths that saveToFileList keeps in the dialog
				// settings section "OFCSView".
				fileNameTxt.setItems(section.getArray(STORE_FILE_OPENED));
			}
		}
		gd = new GridData();
		gd.widthHint = 216;
		fileNameTxt.setLayoutData(gd);
		fileNameTxt.addVerifyListener(fileNameVerifyListener);
		fileNameTxt.addKeyListener(enterKeyListener);
		
		refreshBtn = new Button(fileGroup, SWT.CHECK );
		refreshBtn.setToolTipText(Messages.getString("OFCSView.refresh"));
		refreshBtn.setImage(refreshImage);
		wildCharLabel = new Label(fileGroup, SWT.NONE);
		wildCharLabel.setText(Messages.getString("OFCSView.wildcardLabel"));
		wildCharLabel.setToolTipText(Messages.getString("OFCSView.wildcardTooltip"));
		wildCharLabel.setFont(font);
		final GridData gdVer1 = new GridData(GridData.FILL_HORIZONTAL);
		wildCharLabel.setLayoutData(gdVer1);
		
		//Go button
		goBtn = new Button(c, SWT.NONE);
		goBtn.setText(" " + Messages.getString("OFCSView.go") + " ");
		gd = new GridData();
		gd.horizontalSpan = 2;
		// An indent of 273 pixels places the Go button near the right edge of the 310-pixel
		// minimum width.
		gd.horizontalIndent = 273;
		goBtn.setLayoutData(gd);
		goBtn.addSelectionListener(goSelListener);

		/*
		 * Minimize option
		 */
		minimizeOptionBtn = new Button(c, SWT.CHECK);
		minimizeOptionBtn.setText(Messages.getString("OFCSView.minimize1"));
		minimizeOptionBtn.setToolTipText(Messages.getString("OFCSView.minimize"));		
		final GridData gdMinimize = new GridData(GridData.FILL_HORIZONTAL);
		gdMinimize.horizontalSpan = 2;
		gdMinimize.horizontalAlignment = SWT.BEGINNING;
		minimizeOptionBtn.setLayoutData(gdMinimize);		
		minimizeOptionBtn.setSelection(false);

		// Status display label
		statusLabel = new CLabel(c, SWT.NONE);
		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.widthHint = 280; // This width helps to wrap the message
		gd.horizontalAlignment = SWT.BEGINNING;
		statusLabel.setLayoutData(gd);
		statusLabel.setText("");

		Composite comp = new Composite(c, SWT.NONE);
		GridData listGroupGrid = new GridData(SWT.FILL, SWT.FILL, true, true);
		listGroupGrid.horizontalSpan = 2;
		listGroupGrid.verticalAlignment=SWT.FILL;
		listGroupGrid.minimumWidth = 280;
		listGroupGrid.grabExcessVerticalSpace=true;
		comp.setLayoutData(listGroupGrid);
		
		// Display list of files/folders/qualifiers/elements
		list = new TableViewer (comp, SWT.MULTI | SWT.RESIZE | SWT.V_SCROLL | SWT.FULL_SELECTION);
		list.setContentProvider(new OFCSListContentProvider());
		list.getTable().setLinesVisible(false);
		list.getTable().addMouseListener(listMouseListener);
		list.getTable().addKeyListener(listKeyListener);
		
        // Tooltip support lets getToolTipText show the unconverted entry name while the cell shows
        // the converted one.
        ColumnViewerToolTipSupport.enableFor(list, 1);
				
		//column
		TableColumn tableColumn = new TableColumn(list.getTable(),SWT.NONE);
		tableColumn.setResizable(true);
		
		TableViewerColumn tableViewerColumn = new TableViewerColumn(list,tableColumn);
		TableColumnLayout tableLayout = new TableColumnLayout();
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(100));
		comp.setLayout(tableLayout);
		
		tableViewerColumn.setLabelProvider(labelprovider);
		
		errToolTip = new ToolTip(parent.getShell(), SWT.BALLOON|SWT.ICON_INFORMATION);
        errToolTip.setText("");
        errToolTip.setAutoHide(false);
        
		//Right click menu
		popManager = new MenuManager();
		
		openMenuAction = new OFCSOpenAction();
		popManager.add(openMenuAction);	
		openMenuAction.setEnabled(false);

		/*
		 * Create sub menu.
		 */
		createFldAction = new OFCSCreateFolderAction();
		createEltAction = new OFCSCreateElementAction();	
		
		subMenu = new MenuManager(Messages.getString("OS2200FileExplorer.create"), null);
		subMenu.add(createFldAction);		
		subMenu.add(createEltAction);
		popManager.add(subMenu);
		/*		 
		 * Add delete action to context menu.
		 */
		deleteAction = new OFCSDeleteAction();
		popManager.add(deleteAction);	
		
		compareAction = new OS2200CompareAction();
		compareAction.setText(Messages.getString("OFCSView.compare"));
		popManager.add(compareAction);
		compareAction.setEnabled(false);
		
		copyOS2200PathAction = new CopyOS2200PathAction();
		copyOS2200PathAction.setText(Messages.getString("OFCSView.copyPath"));
		popManager.add(copyOS2200PathAction);
		copyOS2200PathAction.setEnabled(false);	
		
		/*
		 * To implement the copy action for data file.
		 */
		ofecopyAction = new OFECopyAction();
		ofecopyAction.setText(Messages.getString("OFECopyAction.Topic"));
		popManager.add(ofecopyAction);
		/*
		 * To implement paste action for data file.
		 */
		ofePasteAction = new OFEPasteAction();
		ofePasteAction.setText(Messages.getString("OFEPasteAction.Topic"));
		popManager.add(ofePasteAction);
		
		os2200SearchAction = new OS2200SearchAction();
		popManager.add(os2200SearchAction);

		sendEmailAction = new OS2200SendEmailAction();
		if (SendMailBase.isOutlookConfigured()) {
			sendEmailAction.setText(Messages.getString("OFCSView_0"));
			popManager.add(sendEmailAction);
			sendEmailAction.setEnabled(false);
		}
		
		popManager.addMenuListener(new IMenuListener() {			
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// The Create submenu labels follow the list level: qualifier lists offer a
				// qualifier and an element, file lists offer a program file and a data file, and
				// all other levels offer a folder and an element.
				OFCSFileValidations.Status state = ((OFCSListContentProvider)list.getContentProvider()).getCurrentState();
				if(state == OFCSFileValidations.Status.QUAL_LIST || state == OFCSFileValidations.Status.QUAL_FILTER){
					createFldAction.setText(Messages.getString("OS2200FileExplorer.createQual"));
					createEltAction.setText(Messages.getString("OS2200FileExplorer.createElt"));
				}
				else if(state == OFCSFileValidations.Status.FILE_LIST || state == OFCSFileValidations.Status.FILE_FILTER){
					createFldAction.setText(Messages.getString("OS2200FileExplorer.createPrgFile"));
					createEltAction.setText(Messages.getString("OS2200FileExplorer.createDataFile"));
				}
				else{
					createFldAction.setText(Messages.getString("OS2200FileExplorer.createFld"));
					createEltAction.setText(Messages.getString("OS2200FileExplorer.createElt"));
				}
				
			}
		});
				
		// Enabled states for these actions are set in listMouseListener on right-button press,
		// before the menu opens.
		Menu menu = popManager.createContextMenu(list.getTable());
		list.getTable().setMenu(menu);
		/*
		 * Initialise components from the state stored in the memento
		 */
		if(memento != null){
			initializeComponents();
		}
		
		/*
		 * Delete the selected items when the Delete key is pressed
		 */
		list.getTable().addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				// The key event is cancelled only for Delete; every other key keeps its default
				// handling.
				e.doit = false;
				if(e.keyCode == SWT.DEL){
					deleteMenuAction();
				}
				else{
					e.doit = true;
				}
			}
		});
	}

	/**
	 * Initilise component from serialised object stored in memento
	 */
	private void initializeComponents() {
		String host = memento.getString(HOST_SELECTED);
		// A saved host that is no longer configured leaves everything at its defaults, with clear
		// cache disabled.
		if (host != null && hostSelect.indexOf(host) >=0) {
			hostSelect.select(hostSelect.indexOf(host));
			// Recording the restored host as previousConn keeps the first selection event from
			// treating it as a new connection and clearing the restored share and file fields.
			previousConn = hostSelect.getText();			
			
			clearCache.setEnabled(true);
			setCacheClearedLabel((LoginAccount)hostSelect.getData(hostSelect.getText()));
			
			Integer share = memento.getInteger(SHARE_SELECTED);
			// Shares 0 and 1 and any unknown value restore the OS2200 share; only 2 restores the
			// working file share.
			switch (share) {
			case 0:
			case 1:
				os2200ShareBtn.setSelection(true);
				setos2200Share();
				break;
			case 2:
				wrkFileShareBtn.setSelection(true);
				setwrkFileShare();
				break;

			default:
				os2200ShareBtn.setSelection(true);
				setos2200Share();
				break;
			}
			
			String shareName = memento.getString(SHARE_NAME);
			if (shareName != null) {
				shareNameTxt.setText(shareName.toUpperCase());
			}
			
			String sharedState = memento.getString(MFD_SELECTED);
			// An empty saved MFD value means the host had no std/shared choice, so the buttons
			// keep the state set by setos2200Share.
			if (sharedState != null && !sharedState.isEmpty()) {
				stdBtn.setEnabled(true);
				sharedBtn.setEnabled(true);
				
				if(sharedState.equals(fileValidation.STD)){
					stdBtn.setSelection(true);
					sharedBtn.setSelection(false);
					mfd = fileValidation.STD; // Don't forget to select the default shared option
				}
				else if(sharedState.equals(fileValidation.SHARED)){
					sharedBtn.setSelection(true);
					stdBtn.setSelection(false);
					mfd = fileValidation.SHARED; // Don't forget to select the default shared option
				}
				else{
					stdBtn.setEnabled(false);
					sharedBtn.setEnabled(false);
				}
			}
			
			String fileName = memento.getString(FILE_TEXT);
			if (fileName != null){
				fileNameTxt.setText(fileName);
			}
		}
		else{
			clearCache.setEnabled(false);
		}
	}
	
	/*
	 * Clear out the content associated with the os2200 share
	 */
	private void setos2200Share(){
		// The share name is emptied here; callers that switch to the OS2200 share set "OS2200"
		// again afterwards.
		shareNameTxt.setText("");
		// The list and file text are cleared only when the share type actually changes, so
		// choosing the same share again keeps the current listing.
		if(shareState != 1){
			clearList();
			fileNameTxt.setText("");
		}
		shareState = 1;
		wrkFileShareBtn.setSelection(false);
		//Enable the std and shared buttons only if the host supports multi-host filing
		if(!(hostSelect.getText().isEmpty()) && (LoginAccount.getLoginAccount(hostSelect.getText())).getProtocols()[0].getProperty("Property.MHFS").equals("true")){
			stdBtn.setEnabled(true);
			sharedBtn.setEnabled(true);
			stdBtn.setSelection(true);
			sharedBtn.setSelection(false);
			mfd = fileValidation.STD;
		}				
	}
	
	/*
	 * Clear out the content associated with the working file share and disable std/shared box
	 */
	private void setwrkFileShare(){
		shareNameTxt.setText("");
		// As with the OS2200 share, the list and file text are cleared only on a real change of
		// share type.
		if(shareState != 2){
			fileNameTxt.setText("");
			clearList();
		}
		shareState = 2;
		os2200ShareBtn.setSelection(false);
		// Working file shares have no std/shared choice, so both buttons are disabled and
		// deselected.
		stdBtn.setEnabled(false);
		sharedBtn.setEnabled(false);
		stdBtn.setSelection(false);
		sharedBtn.setSelection(false);
	}
	
	/*
	 * Define a labelProvider for the tableViewer
	 * Label provider associates icons along with names in the list
	 */
	ColumnLabelProvider labelprovider=new ColumnLabelProvider() {
		@Override
		public Image getImage(final Object element) {
			// The icon depends on the current list level, not on the entry: every entry of a
			// qualifier list gets the qualifier icon, and no up entry is recognised there.
			switch (fileValidation.getStructStatus()) {
			case QUAL_LIST:
			case QUAL_FILTER:
				return qualImage;
			case FILE_LIST:
			case FILE_FILTER:
				// SPACE2DOUBLEDOT marks the entry that moves up one level; it gets the up icon.
				if (((String) element).equals(fileValidation.SPACE2DOUBLEDOT)) {
					return upImage;
				}
				else{
					return fileImage;
				}
			default:
				if (((String) element).equals(fileValidation.SPACE2DOUBLEDOT)) {
					return upImage;
				}
				else{
					return eltImage;
				}
			}
		}

		// Only four of the six static images are released here.
		@Override
		public void dispose() {			
			if (qualImage != null) {
				qualImage.dispose();
				qualImage = null;
			}
			if (upImage != null) {
				upImage.dispose();
				upImage = null;
			}
			if (eltImage != null) {
				eltImage.dispose();
				eltImage = null;
			}
			if (fileImage != null) {
				fileImage.dispose();
				fileImage = null;
			}
			super.dispose();
		}
		
		@Override
		public String getText(Object element) {
			String returnVal=(String)element;
			if(returnVal.equals(fileValidation.SPACE2DOUBLEDOT))
				return returnVal;
			Status currentState=fileValidation.getStructStatus();
			String parentPath=fileValidation.getParentStr().toUpperCase();
			switch (currentState) {
			case ELT_LIST:
			case ELT_FILTER:
				// In a working file share at index 0, entries are shown with dots turned into
				// slashes, for example "A.B" becomes "A/B".
				if(shareState==2 && fileValidation.getIdx()==0){
					return returnVal.replaceAll(REG_DOT, FRW_SLASH).toUpperCase();
				}
				break;
			default:
				break;
			}
			// At top level, or when the parent contains "*" (a qualifier path), dots become
			// slashes, for example "F.E" is shown as "F/E"; otherwise the name is only
			// upper-cased.
			if (parentPath.isEmpty()) {
				return returnVal.replaceAll(REG_DOT, FRW_SLASH).toUpperCase();
			} else {
				if (parentPath.contains(STAR)) {// qualifier in the parent path
					return returnVal.replaceAll(REG_DOT, FRW_SLASH).toUpperCase();
				}
				return returnVal.toUpperCase();
			}
		}
		
		// The tooltip shows the stored name with no case or separator conversion.
		public String getToolTipText(Object element) {
			return (String) element;
		}
	};
	
	/*
	 * The mouse listener for the host selection combo box
	 * Needed as we need to repopulate the host selection combo box with the configured host accounts everytime the mouse is clicked
	 * Host accounts can get deleted resulting in unexpected display of connection
	 */
	MouseListener hostMouseListener=new MouseListener() {
		
		@Override
		public void mouseUp(MouseEvent e) {
			
		}
		
		@Override
		public void mouseDown(MouseEvent e) {
			// The current text is captured before the items are removed, because removing the
			// items clears the selection.
			String current=hostSelect.getText();
			if(hostSelect.getItemCount()> 0){
				// The combo is rebuilt from the configured accounts on every press, so accounts
				// deleted elsewhere stop being offered.
				hostSelect.remove(0, hostSelect.getItemCount()-1);
			}
			LoginAccount[] loginAccounts = LoginAccount.getLoginAccounts();
			if (loginAccounts != null && loginAccounts.length > 0) {
				for(LoginAccount account:loginAccounts){
					hostSelect.add(account.getName());
					hostSelect.setData(account.getName(), account);
				}
				// The earlier selection is kept only if that account still exists; otherwise the
				// combo shows no selection.
				if(!current.isEmpty() && hostSelect.indexOf(current)>=0){
					hostSelect.select(hostSelect.indexOf(current));
				}
			}
			else{
				// With no accounts configured, clearing the cache has nothing to act on, so the
				// button is disabled.
				clearCache.setEnabled(false);
			}
		}
		
		@Override
		public void mouseDoubleClick(MouseEvent e) {
			
		}
	};
	
	
	/**
	 * VerifyListener for the share name. It forces the text in the share text box to be displayed in upper case
	 */
	VerifyListener shareNameVerifyListener=new VerifyListener() {
		
		@Override
		public void verifyText(VerifyEvent e) {
			// Typed and pasted text is upper-cased before it is inserted, so the share name is
			// always stored in upper case.
			e.text=e.text.toUpperCase();			
		}
	};
	
	/**
	 * VerifyListener for the names of the file to be opened. It forces the text in the text to be displayed in upper case
	 */
	VerifyListener fileNameVerifyListener=new VerifyListener() {
		
		@Override
		public void verifyText(VerifyEvent e) {
			// File names are upper-cased as they are entered, the same way as the share name.
			e.text=e.text.toUpperCase();
		}
	};
	
	/**
	 * Instance of selection listener registered with the clear cache button
	 * It clears the cache for the current host account on receiving the cache clear event
	 */
	SelectionListener clearCacheListener=new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			if(hostSelect.getText() != null && !hostSelect.getText().isEmpty()){
				LoginAccount account=(LoginAccount)(hostSelect.getData(hostSelect.getText()));
				//Clear cache - the returned entry will have length > 0 in case of an error
				String msg = fileValidation.clearLocalCache(account.getHostAccount().getCifsHostId());
				if (!msg.isEmpty()) {
					setBallonTooltip(msg, OFCSFileValidations.Position.HOST);
				}
				// The timestamp label is refreshed whether or not the clear succeeded.
				setCacheClearedLabel(account);
			}
			else{
				setBallonTooltip(Messages.getString("OFCSView.validHost"), OFCSFileValidations.Position.HOST);
			}
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			
		}
	};
	
	/**
	 * The host selection listener. Unless a new connection is selected, the share name, share state, std/shared and file text are not reset
	 */
	SelectionListener hostSelectionListener = new SelectionListener() {
		
		public void widgetSelected(final SelectionEvent e) {
			setHostSelection();
		}

		public void widgetDefaultSelected(final SelectionEvent e) {

		}
	};
	
	/**
	 * The listener for the os2200 share button
	 * Switches to the OS2200 share and resets the share name
	 */
	SelectionListener os2200ShareSelListener=new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			// SWT radio buttons also fire a selection event when they are deselected, so only the
			// button that became selected and actually changes the share acts.
			if(os2200ShareBtn.getSelection() && shareState != 1){
				setos2200Share();
				shareNameTxt.setText(OS2200);
			}
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			
		}
	};
	
	/**
	 * The listener for the wrk file share button
	 */
	SelectionListener wrkFileShareSelListener=new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Same check as the OS2200 radio: the deselect event and a repeated selection of the
			// current share do nothing.
			if(wrkFileShareBtn.getSelection() && shareState != 2){
				setwrkFileShare();
			}
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			
		}
	};
	
	/**
	 * The listener for the std button, which sets the MFD selection to std
	 */
	SelectionListener stdBtnSelListener=new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			// mfd is passed to validateInput and performUpOperation and is saved in the memento.
			mfd=fileValidation.STD;
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			
		}
	};
	
	/**
	 * The listener for the shared button, which sets the MFD selection to shared
	 */
	SelectionListener shareBtnSelListener=new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent e) {			
			mfd=fileValidation.SHARED;
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			
		}
	};
		
	/**
	 * Listener associated with the combo box displaying the file name(s)
	 * When the enter key is hit while focus is in the combo box, behaves identically to hitting the 'Go' button
	 */
	KeyListener enterKeyListener=new KeyListener() {
		
		@Override
		public void keyReleased(KeyEvent e) {
			// Enter is handled on key release, and it always opens the file name text, whichever
			// control holds focus.
			if (e.keyCode == SWT.CR) {				
				openSingleFile(fileNameTxt.getText().trim(), false);				
			}
		}
		
		@Override
		public void keyPressed(KeyEvent e) {
			
		}
	};
	
	/**
	 * Listener for the host selection combo box
	 * When enter is keyed while the focus is on the combo box, behaves similarly to when the 'Go' button is clicked
	 */
	KeyListener hostKeyListener=new KeyListener() {
		
		@Override
		public void keyReleased(KeyEvent e) {
			if (e.keyCode == SWT.CR) {				
				openSingleFile(fileNameTxt.getText().trim(), false);
				
			}
		}
		
		@Override
		public void keyPressed(KeyEvent e) {
			
		}
	};
	
	/**
	 * Listener for the list viewer.
	 * When the enter key is hit while focus is in the list viewer, then it behaves identically to hitting  the 'Go' button
	 */
	KeyListener listKeyListener=new KeyListener() {
		
		@Override
		public void keyReleased(KeyEvent e) {
			if (e.keyCode == SWT.CR) {
				IStructuredSelection selection = (IStructuredSelection)list.getSelection();
				// One selected entry is opened as a navigation step; several are opened together
				// as files.
				if (selection.size()==1) {
					openListItem();
				}
				if(selection.size()>1){
					List<String> fileSelected = selection.toList();
					openMultipleFiles(fileSelected);
				}
			} 
		}
		
		@Override
		public void keyPressed(KeyEvent e) {
			
		}
	};

	/**
	 *  Selection listener to the 'Go' button
	 *  Opens the file in the text box in the editor
	 */
	SelectionListener goSelListener = new SelectionListener() {
		@Override
		public void widgetSelected(final SelectionEvent e) {		
			openSingleFile(fileNameTxt.getText().trim(), false);
		}

		@Override
		public void widgetDefaultSelected(final SelectionEvent e) {
			//Do nothing
		}		
	};
	
	/**
	 * Mouse listener for the list viewer.
	 * A right click enables/disables the context menu actions according to the selection and the list state,
	 * a double click opens the selected item.
	 */
	MouseListener listMouseListener=new MouseListener() {
		
		@Override
		public void mouseUp(MouseEvent e) {
			
		}
		
		@Override
		public void mouseDown(MouseEvent e) {
			// Button 3 is the right button, and the context menu's enabled states are set here
			// before the menu appears.
			if (e.button == 3) {
				subMenu.setVisible(true);
				popManager.markDirty(); // the menu is built again, with or without Create
				//Paste is only possible when files are on the clipboard
				Display display = PlatformUI.getWorkbench().getDisplay();
				// The clipboard is only read to see whether files are on it, and it is disposed
				// right away to release its system resources.
				Clipboard clipboard = new Clipboard(display);
				String[] contents = (String[]) clipboard.getContents(FileTransfer.getInstance());
				boolean hasClipboardFiles = false;
				if (contents != null && contents.length > 0) {
					hasClipboardFiles = true;
				}
				clipboard.dispose();
				IStructuredSelection selection = (IStructuredSelection)list.getSelection();
				Status currentState = ((OFCSListContentProvider)list.getContentProvider()).getCurrentState();
				// Paste and copy apply only to element lists.
				if (hasClipboardFiles && (currentState == Status.ELT_LIST || currentState == Status.ELT_FILTER)) {
					ofePasteAction.setEnabled(true);
				}
				else{
					ofePasteAction.setEnabled(false);
				}
				if (selection != null && selection.size() > 0 && (currentState == Status.ELT_LIST || currentState == Status.ELT_FILTER)) {
					ofecopyAction.setEnabled(true);
				}
				else{
					ofecopyAction.setEnabled(false);
				}
				if (selection != null && selection.size() > 0) {
					createFldAction.setEnabled(true);
					createEltAction.setEnabled(true);
					// If the single selected entry is the up entry, every action is disabled and
					// the Create submenu is hidden.
					if (selection.size() == 1) {
						String selectedName = (String) selection.getFirstElement();
						//No action applies to the up entry
						if (selectedName.equals(fileValidation.SPACE2DOUBLEDOT)) {
							openMenuAction.setEnabled(false);
							compareAction.setEnabled(false);
							copyOS2200PathAction.setEnabled(false);
							os2200SearchAction.setEnabled(false);
							sendEmailAction.setEnabled(false);
							deleteAction.setEnabled(false);
							subMenu.setVisible(false);
							return;
						}
					}
					os2200SearchAction.setEnabled(true);
					// At qualifier level only open, search, delete and create folder are offered.
					if (currentState == Status.QUAL_LIST || currentState == Status.QUAL_FILTER) {
						openMenuAction.setEnabled(true);
						compareAction.setEnabled(false);
						copyOS2200PathAction.setEnabled(false);
						sendEmailAction.setEnabled(false);
						createFldAction.setEnabled(true);
						createEltAction.setEnabled(false);
						deleteAction.setEnabled(true);
						ofePasteAction.setEnabled(false);
						return;
					}
					openMenuAction.setEnabled(true);
					compareAction.setEnabled(true);
					sendEmailAction.setEnabled(true);
					deleteAction.setEnabled(true);
					// Copy path is offered only for exactly one entry.
					if (selection.size() == 1) {
						copyOS2200PathAction.setEnabled(true);
					}
					else{
						copyOS2200PathAction.setEnabled(false);
					}
				}
				else if (selection != null && shareState == 2) {
					openMenuAction.setEnabled(false);
					compareAction.setEnabled(false);
					os2200SearchAction.setEnabled(false);
					copyOS2200PathAction.setEnabled(false);
					sendEmailAction.setEnabled(false);
					createEltAction.setEnabled(true);
					createFldAction.setEnabled(true);
					deleteAction.setEnabled(false);
				}
				else{
					openMenuAction.setEnabled(false);
					compareAction.setEnabled(false);
					os2200SearchAction.setEnabled(false);
					copyOS2200PathAction.setEnabled(false);
					sendEmailAction.setEnabled(false);
					createEltAction.setEnabled(false);
					createFldAction.setEnabled(false);
					deleteAction.setEnabled(false);
				}
			}
		}
		
		@Override
		public void mouseDoubleClick(MouseEvent e) {
			openListItem();
		}
	};
	
	/**
	 * Clears out the list and displays the path in the status area
	 */
	private void clearList() {
		statusLabel.setText("");	
		// An empty array is set as input, not null, so the content provider always receives an
		// array.
		list.setInput(emptyList);
	}
	
	/**
	 * When an element is double clicked in the list, the corresponding qualifier/element/file is opened
	 */
	private void openListItem() {
		OFCSListContentProvider contentProvider=(OFCSListContentProvider)list.getContentProvider();
		if (contentProvider != null) {
			Status currentState = contentProvider.getCurrentState();
			String parentPath = contentProvider.getParent();
			IStructuredSelection selection = (IStructuredSelection)list.getSelection();
			// Only the first selected entry is used, even when several are selected.
			if (selection != null && selection.size() > 0) {

				String selectedName = (String) selection.getFirstElement();
				String newInput = "";
				// The up entry reopens the parent path as an up operation instead of opening the
				// entry.
				if (selectedName.equals(fileValidation.SPACE2DOUBLEDOT)) {
					openSingleFile(parentPath, true);
					return;
				}
				switch (currentState) {
				case QUAL_LIST:
				case QUAL_FILTER:
					newInput=selectedName;
					// A qualifier selection becomes a filter, for example "ABC" gives "ABC*".
					fileNameTxt.setText(newInput+STAR);
					break;
				case FILE_LIST:
				case FILE_FILTER:
					newInput=parentPath+selectedName;
					// Below a qualifier the selected file gets a trailing ".", for example "Q*"
					// and "F" give "Q*F."; otherwise it gets a trailing backslash, for example
					// "\\HOST\S\" and "F" give "\\HOST\S\F\".
					if(newInput.contains(STAR))
						fileNameTxt.setText(newInput+DOT);
					else
						fileNameTxt.setText(newInput+BACK_SLASH);
					break;
				case ELT_LIST:
				case ELT_FILTER:
					// Element paths: at index 0 of a working file share the name alone is used
					// with dots turned into slashes; at an index above 0 the name is appended to
					// the parent unchanged; otherwise it is appended with dots turned into
					// slashes.
					if(shareState==2 && fileValidation.getIdx()==0){
						newInput=selectedName.replaceAll(REG_DOT, FRW_SLASH);
					}
					else if(fileValidation.getIdx()>0){
						newInput=parentPath+selectedName;
					}
					else{
						newInput=parentPath+selectedName.replaceAll(REG_DOT, FRW_SLASH);
					}
					fileNameTxt.setText(newInput);
					break;
				default:
					break;
				}
				/*
				 * Open the selected element. Details list viewer need not change since a double click of this entity opens it anyway.
				 */
				openSingleFile(newInput, false);
			}
		}
	}
	
	/**
	 * Handles a change of the host selection
	 * If the selected host is different from the last selected one, the list is cleared out and the share name set to 'OS2200'
	 */
	private void setHostSelection(){
		/*
		 * Enable Clear cache button when a connection is configured
		 */
		if(!hostSelect.getText().isEmpty()){
			// Clear cache is enabled only while a host is selected; with no host the timestamp
			// label is also emptied.
			clearCache.setEnabled(true);
		}
		else{
			clearCache.setEnabled(false);
			cacheLastDeleted.setText("");
		}
		
		/*
		 * Clear out the list only if a new connection is selected
		 */
		if (!previousConn.equals(hostSelect.getText())) {
			LoginAccount account=(LoginAccount)(hostSelect.getData(hostSelect.getText()));
			setCacheClearedLabel(account);
			os2200ShareBtn.setSelection(true);
			setos2200Share();
			shareNameTxt.setText(OS2200);
			/*
			 * If the host chosen is a multi-host enabled system, 
			 * then enable the selection of shared and std buttons
			 * Assume only the first entry in the list for MHFS
			 */
			mfd = EMPTY_STR;
			if ((account.getProtocols())[0].getProperty("Property.MHFS").equals("true")) {
				stdBtn.setEnabled(true);
				sharedBtn.setEnabled(true);
				sharedBtn.setSelection(false);
				stdBtn.setSelection(true);
				mfd = fileValidation.STD;  // Don't forget to select the default shared option
			}
			else{
				stdBtn.setEnabled(false);
				sharedBtn.setEnabled(false);
				stdBtn.setSelection(false);
				sharedBtn.setSelection(false);
			}
			statusLabel.setText("");
			list.setInput(emptyList);
		}		
		// Updated on every call, so the next call compares against this selection.
		previousConn = hostSelect.getText();
		fileNameTxt.setFocus();
	}
	
	/**
	 * Sets the label to display timestamp of the last cache deletion
	 * @param account Host account
	 */
	private void setCacheClearedLabel(final LoginAccount account) {		
		String currentCifsHostId=account.getHostAccount().getCifsHostId();
		// The timestamp preference key is CACHE_TIMESTAMP followed by the CIFS host id, so each
		// host keeps its own time.
		String cacheCleared=PrefKeyStoreConst.getPrefValue(PrefKeyStoreConst.CACHE_TIMESTAMP+currentCifsHostId);
		if(cacheCleared != null && !cacheCleared.isEmpty()){
			cacheLastDeleted.setText(Messages.getString("OFCSView.cache",cacheCleared));
			OS2200CorePlugin.logger.debug("Cache last cleared for host "+currentCifsHostId +" on "+cacheCleared);
		}
		else{
			cacheLastDeleted.setText("");
			OS2200CorePlugin.logger.debug("No cache cleared date and time for "+currentCifsHostId);
		}
	}
	
	/**
	 * Displays the error message in the tooltip
	 * @param errMsg The message to be displayed as the tooltip
	 * @param position The position of the error window
	 */
	private void setBallonTooltip(final String errMsg, final OFCSFileValidations.Position position){
		
		errToolTip.setMessage(errMsg);
		OS2200CorePlugin.logger.info(errMsg);
		switch (position) {
		case HOST:
			// The tooltip is placed relative to the control the error belongs to; the offsets of
			// 50/10 and 75/10 pixels move it off the text.
			errToolTip.setLocation(hostSelect.toDisplay(hostSelect.getLocation()));
			break;
		case SHARE:			
			errToolTip.setLocation(shareNameTxt.toDisplay(shareNameTxt.getCaretLocation().x + 50, shareNameTxt.getCaretLocation().y + 10));
			break;
		case FILE:
			errToolTip.setLocation(fileNameTxt.toDisplay(fileNameTxt.getSelection().x + 75, fileNameTxt.getSelection().y+ 10));
			break;
		default:
			break;
		}
		errToolTip.setVisible(true);
		// The hide filters are added again because the listener removed itself after the last
		// hide.
		parentShell.getDisplay().addFilter(SWT.MouseDown, shellListener);
		parentShell.getDisplay().addFilter(SWT.KeyDown, shellListener);
	}
	
	/**
	 * Enables/disables the user entry elements in the view
	 * @param status The status that indicates whether to enable/disable the fields
	 */
	private void setOFCSStatus(final boolean status){
		os2200ShareBtn.setEnabled(status);
		wrkFileShareBtn.setEnabled(status);
		// The share name field cannot be edited while the OS2200 share is selected.
		if(os2200ShareBtn.getSelection()){
			shareNameTxt.setEnabled(false);
		}
		else
			shareNameTxt.setEnabled(status);
		
		//Enable the std/shared button only if the system supports multi-host filing
		if(hostSelect.getText() != null){
			LoginAccount account=(LoginAccount)(hostSelect.getData(hostSelect.getText()));
			// Std/shared are enabled only when enabling the view and the first protocol of the
			// account supports multi-host filing.
			if(status && (account.getProtocols())[0].getProperty("Property.MHFS").equals("true")){
				stdBtn.setEnabled(true);
				sharedBtn.setEnabled(true);
			}
			else{
				stdBtn.setEnabled(false);
				sharedBtn.setEnabled(false);
			}
		}
		else{//If host has not been selected, disable std and shared buttons
			stdBtn.setEnabled(false);
			sharedBtn.setEnabled(false);				
		}
		fileNameTxt.setEnabled(status);
		refreshBtn.setEnabled(status);
	}
		
	/**
	 * Performs the open operation on the selected files.
	 */
	public void openMenuAction() {
		IStructuredSelection selection = (IStructuredSelection) list.getSelection();
		List<String> fileSelected = selection.toList();
		// Several selected entries are opened as files; one entry is handled like a double click.
		if (fileSelected.size()>1) {
			openMultipleFiles(fileSelected);
		}
		else{
			openListItem();
		}
	}

	/**
	 * Creates a folder or element in the current location of the list.
	 */
	public void createMenuAction(final boolean isFolder, final String createString){
		try{
			OS2200CorePlugin.logger.debug("Inside the create menu action method");
			final LoginAccount acc=(LoginAccount)(hostSelect.getData(hostSelect.getText()));
			final boolean refreshStatus=refreshBtn.getSelection();
			OFCSListContentProvider contentProvider = (OFCSListContentProvider)list.getContentProvider();
			final String parentStr=contentProvider.getParent();
			final Status currentState=contentProvider.getCurrentState();
			String parent=parentStr;
			
			// Nothing is created unless the share can be reached; isConnected shows the error.
			if(!isConnected(true)){
				return;
			}
			if(parent !=null){
				// A parent that is not already a UNC path is made into one. For example "Q*F./E"
				// becomes "Q\F\.E" and then "\\HOST\SHARE\Q\F\.E".
				if (!parent.startsWith(HOST_SPECIFIER)) {
					String relativePath = parent.replace(STAR, BACK_SLASH).replace(DOT, BACK_SLASH).replace(SLASH,DOT);
					parent = HOST_SPECIFIER + acc.getHostAccount().getCifsHostId() + File.separator
							+ shareNameTxt.getText().trim() + File.separator + relativePath;
				}
				
				boolean showAsFolder =isFolder;
				
				// Inside a file list the dialog always treats the new name as a folder, whatever
				// isFolder says.
				if(currentState == Status.FILE_LIST || currentState == Status.FILE_FILTER){
					showAsFolder=true;
				}
				
				final File currentFile=new File(parent);
				// The current entries are passed to the dialog; when the directory cannot be
				// listed the action stops and only logs.
				String currentFileList[] = new File(UncPath.toLocal(parent)).list();
				if(currentFileList == null){
					OS2200CorePlugin.logger.error("Issue accessing the file list.");
					return;
				}
				
				final OFCSCreateDialog createDlg = new OFCSCreateDialog(parentShell, currentFileList, createString, showAsFolder);
				if (createDlg.open() == Dialog.OK) {
					BusyIndicator.showWhile(parentShell.getDisplay(), new Runnable() {
						public void run() {
							String eltName=createDlg.getEltName();
							if(eltName != null && !eltName.isEmpty()){
								// The original parent string, not the UNC path built above, is
								// passed to the backend together with the list state captured
								// before the dialog opened.
								String resStr=fileValidation.createNewEntity(acc.getHostAccount().getCifsHostId(), shareState, shareNameTxt.getText().trim(), parentStr, eltName, isFolder, createString,refreshStatus,currentState);
								if(resStr!=null && !resStr.isEmpty()){
									setBallonTooltip(resStr, OFCSFileValidations.Position.FILE);
								}
								else{					
									// A non-empty result is an error; otherwise the list is
									// reloaded and the new entry is selected.
									updateList(false); // Don't update the fileNameTxt since the new entity is part of the current list and is not an operation on the existing paths
									// Slashes in the typed name become dots to match how list
									// entries are stored, for example "E/V" becomes "E.V".
									String selectionStr=eltName.replaceAll(FRW_SLASH, REG_DOT);
									list.setSelection(new StructuredSelection(selectionStr),true);
									OS2200CorePlugin.logger.debug("Refreshed the list after create action.");
									// A new element is opened in the editor at once; a new folder
									// is not.
									if(!isFolder){ // If it is an element being created, open it right away
										openFile(new StringBuilder(currentFile.getPath()).append(File.separator).append(selectionStr).toString());
									}
								}
							}
						}
					});
				}
			}
		}
		catch(Exception e){
			OS2200CorePlugin.logger.error(e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Deletes the selected items after confirmation by the user.
	 */
	public void deleteMenuAction(){
		OS2200CorePlugin.logger.debug("Inside the delete menu action.");
		
		// The selection of the item could very well have been done from the details list and not the corresponding menu entry
		if(!isConnected(true))
			return;
		// The host and the refresh flag are read before the confirmation dialog, so changing them
		// while it is open has no effect on this delete.
		final LoginAccount acc=(LoginAccount)(hostSelect.getData(hostSelect.getText()));
		final boolean refreshStatus=refreshBtn.getSelection();
		final IStructuredSelection selection = (IStructuredSelection)list.getSelection();
		//Nothing to delete
		if(selection == null || selection.size() == 0){
			OS2200CorePlugin.logger.debug("No items are selected for deletion.");
			return;
		}
		List <String> tmpSel=selection.toList();
		ArrayList<String> list=new ArrayList<String>();
		list.addAll(tmpSel);
		// The up entry is never deleted, and the count shown in the confirmation leaves it out.
		if(list.contains(fileValidation.SPACE2DOUBLEDOT)){
			list.remove(fileValidation.SPACE2DOUBLEDOT);
		}
		final ArrayList<String> finalSelItems=list;
		
		final String cifsHostId=acc.getHostAccount().getCifsHostId();
		final String shareName=shareNameTxt.getText().trim();
		OFCSListContentProvider contentProvider = (OFCSListContentProvider)this.list.getContentProvider();
		final String resultantPath=contentProvider.getParent();
		
		final Status currentState=contentProvider.getCurrentState();
		
		boolean isOkPressed=MessageDialog.openConfirm(parentShell, Messages.getString("OS2200FileExplorer.delete"), Messages.getString("OS2200FileExplorer.deleteConfirm",String.valueOf(finalSelItems.size())));
		if(isOkPressed){		
			new ProgressMonitorDialog(Display.getDefault().getActiveShell());
			IRunnableContext progressService = PlatformUI.getWorkbench().getProgressService();
			try {
				// The delete runs in a forked, cancellable operation off the UI thread, so the
				// tooltip and the list update are posted back with asyncExec.
				progressService.run(true,true,new IRunnableWithProgress() {
					public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
						try{
							final String msg=fileValidation.deleteEntity(cifsHostId, shareState, shareName, resultantPath,finalSelItems.toArray(new String[finalSelItems.size()]), pm,refreshStatus,currentState);
							Display.getDefault().asyncExec(new Runnable() {
								public void run(){							
									if(msg!=null && !msg.isEmpty()){
										setBallonTooltip(msg, OFCSFileValidations.Position.FILE);
									}
									// The backend decides through refreshList whether the listing
									// changed and must be reloaded.
									if(fileValidation.refreshList){
										updateList(false); // The current contents should remain displayed as such in the file text box - whether it is a qual path or not
										OS2200CorePlugin.logger.debug("Refreshed the list after delete action.");
									}
								}
							});
						}
						catch(Exception e){
							OS2200CorePlugin.logger.error(e.getLocalizedMessage(), e);
						}
					}
				});
			} catch (Exception e) {				
				OS2200CorePlugin.logger.error(e.getLocalizedMessage(), e);
			}
		}
	}
	
	/*
	 * Gets invoked when multiple files are selected in the file/qual/element/folder list
	 * Note that even if one of the entries is a file it should be opened in the editor. Hence the different validation.
	 */
	private void openMultipleFiles(final List<String> fileSelected){
		BusyIndicator.showWhile(parentShell.getDisplay(), new Runnable() {
			public void run() {
				String text = "";
				// With no host, or an account without a host account, nothing happens and no
				// message is shown.
				if ((hostSelect.getText() == null) || (hostSelect.getText().length() <= 0)){
					return;
				}
				final LoginAccount account=(LoginAccount)(hostSelect.getData(hostSelect.getText()));
				if(account == null || account.getHostAccount() == null)
					return;
				
				text = statusLabel.getText();
				// The status shows the connection attempt and is put back to its earlier text if
				// the host cannot be reached.
				statusLabel.setText(Messages.getString("OFCSView.Conn")+account.getHostAccount().getCifsHostId());
				statusLabel.update();
				OFCSListContentProvider contentProvider = (OFCSListContentProvider)list.getContentProvider();
				//Open the given file only if it can be connected to
				if(isConnected(true)){
					
					String path=contentProvider.getParent();
					
					String warnMsg = fileValidation.validateMultipleOpen(account.getHostAccount().getCifsHostId(),shareState,shareNameTxt.getText().trim(),path,fileSelected.toArray(new String[0]), false);
					
					// Warnings from validation need confirmation; cancelling opens nothing.
					if (!warnMsg.isEmpty()) {
						OS2200CorePlugin.logger.info(warnMsg);
						boolean res = MessageDialog.openConfirm(parentShell,Messages.getString("OFCSView.warn"), warnMsg);
						if (!res) {
							return;
						}
					}
					
					// getOpenUp holds the names to open as one comma-separated string, each
					// appended to the path, for example "A,B" opens path+"A" and path+"B".
					if(!fileValidation.getOpenUp().isEmpty()){
						final Status currentState=contentProvider.getCurrentState();
						switch (currentState) {
						case ELT_LIST:
						case ELT_FILTER:
							/*
							 * For a work file, we need to firstly deal with the indexed access to the fields
							 * in an element. Hence the facility is given to not prepend any additional path to
							 * the file name that has been selected for opening in editor
							 */
							if (shareState == 2 && fileValidation.getIdx() == 0) {
								// For a working file share at index 0 the names are complete, so
								// no parent path is prepended.
								path = "";
							}							
							break;
						default:
							break;
						}				
						String [] openNames= fileValidation.getOpenUp().split(",");
						for(String openPath:openNames){
							fileOpenAction(path+openPath,false);
						}
					}								
				}
				else{
					statusLabel.setText(text);
					statusLabel.update();
				}
			}
		});
	}
	
	/**
	 * Gets the corresponding CIFS path from host details
	 * @return the selected directory/file name
	 */
	public String getSelectedDir() {
		if ((hostSelect.getText() == null) || (hostSelect.getText().length() <= 0)){
			return null;
		}

		LoginAccount account = (LoginAccount) (hostSelect.getData (hostSelect.getText()));
		if((account == null) || (account.getHostAccount() == null)){
			return null;
		}

		//Get the current parent path
		String path=fileValidation.getParentStr();
		// A legal OS 2200 file name is turned into a CIFS path; otherwise a working file path that
		// is already a UNC path is returned unchanged, and anything else is joined as
		// "\\host\share\path".
		if(OS2200FileInterface.legalOS2200FileName(path)){
			return OS2200FileInterface.getCIFSFromQualFile(account.getHostAccount().getCifsHostId(), path, shareNameTxt.getText().trim());
		}
		
		if((shareState==2) && (path.length()>0) && path.contains(HOST_SPECIFIER)){
			return path;
		}
		else{
			return HOST_SPECIFIER + account.getHostAccount().getCifsHostId() + File.separator + shareNameTxt.getText().trim() + File.separator + path;
		}
	}
	
	/**
	 * Refreshes the list contents
	 */
	public String refreshList() {
		String resStr=null;
		if ((hostSelect.getText() != null) && (hostSelect.getText().length() > 0)){
			LoginAccount account=(LoginAccount)(hostSelect.getData(hostSelect.getText()));
			if(account == null || account.getHostAccount() == null)
				return resStr;
			String path=fileValidation.getParentStr();
			// A parent that is already a UNC path is revalidated with an empty MFD and path;
			// otherwise the stored parent is revalidated with the current MFD.
			if(path.startsWith(HOST_SPECIFIER)){
				resStr=fileValidation.validateInput(account.getHostAccount().getCifsHostId(),shareState,shareNameTxt.getText().trim(),"","",true);
			}
			else{
				resStr=fileValidation.validateInput(account.getHostAccount().getCifsHostId(),shareState,shareNameTxt.getText().trim(),mfd,fileValidation.getParentStr(),true);
			}
			if(resStr!=null && !resStr.isEmpty()){
				setBallonTooltip(resStr, fileValidation.getErrPosition());
			} 
		}
		updateList(false);
		// Errors are shown as a tooltip here, so the method always returns null.
		return null;
	}
	
	/**
	 * Checks whether the selected path contains folder
	 * @param arr the collection of path(s)
	 * @return true or false 
	 */
	public static Boolean doesSelectionContainsDir(String[] arr) {
		File tmp = null;
		for (int i = 0; i < arr.length; i++) {
			tmp = new File(arr[i]);
			if (tmp.isDirectory()) {
				OS2200CorePlugin.logger.info(tmp.getAbsolutePath()+" is not a directory.");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Gets the CIFS path for the selected file(s)/folder(s)
	 * @param doValidation whether to run the validation
	 * @return paths of the selected file(s)/folder(s)
	 */
	public String getSelectedFilePath(final boolean doValidation) {
		String result = null;
		if ((hostSelect.getText() == null) || (hostSelect.getText().length() <= 0)){
			return result;
		}
		final LoginAccount account = (LoginAccount) (hostSelect.getData(hostSelect.getText()));
		if ((account == null) || (account.getHostAccount() == null)) {
			return result;
		}
		final OFCSListContentProvider contentProvider = (OFCSListContentProvider) list.getContentProvider();

		// If multiple files have been selected, it is assumed that these are
		// files and qualifiers won't be present
		@SuppressWarnings("unchecked")
		final List<String> fileSelected = ((IStructuredSelection) list.getSelection()).toList();
		String path = contentProvider.getParent();
		String errStr = fileValidation.validateMultipleOpen(account.getHostAccount().getCifsHostId(), shareState, shareNameTxt.getText().trim(), path, fileSelected.toArray(new String[0]), doValidation);
		// A null result or any non-empty message means validation failed and no paths are
		// returned.
		if ((null == errStr) || (errStr.length() > 0)) {
			return null;
		}
		result = fileValidation.getReturnPaths();

		return result;
	}
	
	/**
	 * Action carried out when a file is opened
	 * @param path The path of the file to be opened
	 * @param isUpOper true if this is an up operation when the client clicks on the up label
	 *
	 */
	private void fileOpenAction(String path,boolean isUpOper) {		
		LoginAccount account = (LoginAccount)(hostSelect.getData(hostSelect.getText()));
		String status = statusLabel.getText();
		statusLabel.setText(Messages.getString("OFCSView.fetchContent"));
		statusLabel.update();
		long time1 = System.currentTimeMillis();
		String errStr=null;
		// The up operation and a normal open use different backend calls, but both pass the
		// refresh flag so the remote listing is reread instead of cached.
		if(isUpOper){
			errStr=fileValidation.performUpOperation(account.getHostAccount().getCifsHostId(),shareState,shareNameTxt.getText().trim(),mfd,path,refreshBtn.getSelection());
		}
		else
			errStr = fileValidation.validateInput(account.getHostAccount().getCifsHostId(),shareState,shareNameTxt.getText().trim(),mfd,path,refreshBtn.getSelection());
		long time2 = System.currentTimeMillis();
		OS2200CorePlugin.logger.debug(" *** OFE time consumed backend " + (time2 - time1) + " milliseconds *** ");

		long time3 = System.currentTimeMillis();
		// A non-empty open path means the input named a file to open; otherwise it named a level
		// to list.
		if(!fileValidation.getOpenPath().trim().isEmpty()){
			boolean isFilePresent=openFile(fileValidation.getOpenPath());
			if(list.getTable().getItemCount()>0 || shareState==2){
				statusLabel.setText(Messages.getString("OFCSView.display") + fileValidation.getParentStr().toUpperCase());
			}
			else{
				statusLabel.setText("");
			}
			/*
			 * Set the OFCSView to a minimal state if the minimize option has been selected and a file that is being opened exists
			 */
			if(isFilePresent){
				if(minimizeOptionBtn.getSelection()){
					setOFCSViewState(true); // At this point, consider the state to be minimize so no need to look at the current state.
				}
				//Add this file to the file name combo box
				saveToFileList(path);//Persist the input only if the file/folder/element exists
			}
		}
		else{//Update the list contents with any possible error message
			updateList(isUpOper);
			if(errStr!=null && !errStr.isEmpty()){
				setBallonTooltip(errStr, fileValidation.getErrPosition());
			}	
			long time4 = System.currentTimeMillis();
			OS2200CorePlugin.logger.debug(" *** Total time OFE consumed to fetch and display" + (time4 - time3) + " milliseconds *** ");
		}
	}
	
	/**
	 * Saves the path into the history of opened files shown in the file name combo box
	 * @param path the file path that is to be displayed in combo box of the view
	 */
	private void saveToFileList(final String path) {
		// Duplicates are detected without regard to case, and a path already in the history is not
		// added again.
		String[] items = fileNameTxt.getItems();
		for (String str : items) {
			if (str.equalsIgnoreCase(path)) {
				return;
			}
		}
		IDialogSettings dialogSettings = UiPlugin.getDefault() .getDialogSettings();
		IDialogSettings section = dialogSettings.getSection(OFCSVIEW);
		if (section == null) {
			section = dialogSettings.addNewSection(OFCSVIEW);
		}

		// The history holds at most 10 entries; the oldest, at index 0, is dropped to make room.
		if (fileNameTxt.getItemCount() >= 10) {
			fileNameTxt.remove(0);
		}

		// Entries are stored upper-cased, and the whole list is written back to the dialog
		// settings.
		fileNameTxt.add(path.toUpperCase());
		section.put(STORE_FILE_OPENED, fileNameTxt.getItems());

	}
	
	/**
	 * Method common to the initial opening of files and refresh
	 * @param updateFileName whether to update fileName if a qualifier or element is active
	 */
	public void updateList(final boolean updateFileName){
		String[] targetList = null;
		
		switch (fileValidation.getStructStatus()) {
		case QUAL_LIST:
			targetList = fileValidation.getQualList();
			break;
		case QUAL_FILTER:
			targetList = fileValidation.getQualFilter();
			break;
		case FILE_LIST:
			targetList = fileValidation.getFileList();
			break;
		case FILE_FILTER:
			targetList = fileValidation.getFileFilter();
			break;
		case ELT_LIST:
			if (fileValidation.getIdx() > -1) {
				// An index of -1 means no element list is selected, and the list input is then
				// null.
				targetList = fileValidation.getEltList()[fileValidation.getIdx()];
			}
			// Reaching an element list also records its parent path in the history.
			saveToFileList(fileValidation.getParentStr());
			break;
		case ELT_FILTER:
			targetList = fileValidation.getEltFilter();
			break;
		case EMPTY:
			targetList = emptyList;
			statusLabel.setText("");
			break;
		default:
			break;
		}
		if (targetList != null && targetList.length > 0) {
			// Sorts the backend array in place, without regard to case, before it is shown.
			Arrays.sort(targetList, String.CASE_INSENSITIVE_ORDER);
		}
		
		// With the NONE state the old list contents are kept on screen.
		if(fileValidation.getStructStatus() != OFCSFileValidations.Status.NONE){
			list.setInput(targetList);
		}		
			
			if (fileValidation.getStructStatus() != OFCSFileValidations.Status.NONE) {
				if (list.getTable().getItemCount() > 0) {// If the list is not empty, then change focus of the list
					list.getTable().setFocus();
					list.getTable().setSelection(0);
				}
				
				((OFCSListContentProvider) list.getContentProvider()).setParent(fileValidation.getParentStr().toUpperCase());
				((OFCSListContentProvider) list.getContentProvider()).setCurrentState(fileValidation.getStructStatus());
				if (!fileValidation.getParentStr().isEmpty()) {
					// An empty list still shows the path in a working file share.
					if(list.getTable().getItemCount()>0 || shareState==2){
						statusLabel.setText(Messages.getString("OFCSView.display")
								+ fileValidation.getParentStr().toUpperCase());					
					}
					else{
						statusLabel.setText("");
					}
					if(updateFileName){
						if(fileValidation.getStructStatus()==Status.QUAL_LIST || fileValidation.getStructStatus()==Status.QUAL_FILTER){
							fileNameTxt.setText("");
						}
						else if(fileValidation.getStructStatus()==Status.ELT_LIST || fileValidation.getStructStatus()==Status.ELT_FILTER){
							// The file text is emptied for qualifier lists and for a working file
							// share at index 0; otherwise it shows the parent path.
							if(shareState==2 && fileValidation.getIdx()==0){
								fileNameTxt.setText("");
							}
							else
								fileNameTxt.setText(fileValidation.getParentStr());
						}
						else
							fileNameTxt.setText(fileValidation.getParentStr());
					}
				} else {
					statusLabel.setText("");
				}
			}
			else{
				if(list.getTable().getItemCount()>0 || shareState==2){
					statusLabel.setText(Messages.getString("OFCSView.display")
							+ fileValidation.getParentStr().toUpperCase());					
				}
				else{
					statusLabel.setText("");
				}
			}	
	}
	
	/**
	 * Open the specified file.
	 * @param source source of the file
	 * @param isUpOper true if this is an up operation
	 */
	/*This method is called when the below actions are invoked.
	 * 1. When user enters the file name in the filenameTxt and clicks on GO.
	 * 2. When user double clicks on any of the file/folder/qual/elt displayed on the Table viewer*/
	private void openSingleFile(final String source,final boolean isUpOper) {
		BusyIndicator.showWhile(parentShell.getDisplay(), new Runnable() {
			public void run() {
                String text = "";
				// Unlike the multiple-file open, a missing host shows a tooltip here.
				if ((hostSelect.getText() == null) || (hostSelect.getText().length() <= 0)){
					setBallonTooltip(Messages.getString("OFCSView.validHost"), OFCSFileValidations.Position.HOST);
					return;
				}
				final LoginAccount account=(LoginAccount)(hostSelect.getData(hostSelect.getText()));
				if(account == null || account.getHostAccount() == null)
					return;
				
				text = statusLabel.getText();
				if (text == null) {
					text = "";
				}

				statusLabel.setText(Messages.getString("OFCSView.Conn")+account.getHostAccount().getCifsHostId());
				statusLabel.update();
				
				//Open the given file only if it can be connected to
				if(isConnected(true)){										
					fileOpenAction(source,isUpOper);					
				}
				else{
					statusLabel.setText(text);
					statusLabel.update();
				}
			}
		});
	}
	
	/**
	 *  Creates the editor input for the given path on the current share.
	 * 
	 * @param input path to be opened
	 * @return input editor input, or null if it could not be created
	 * 
	 */
	public OS2200FileEditorInput getFileEditorInput(String input){
		File editorFile = new File(UncPath.toLocal(input));
		OS2200ProjectUpdate.Share share = null;
		switch(shareState){
		case 1:
			// The OS2200 share name (in any case) maps to the standard share, any other name to a
			// custom share, and the working file share to nShare; shareState 0 leaves the share
			// null.
			if(this.shareNameTxt.getText().equalsIgnoreCase("OS2200"))
				share = OS2200ProjectUpdate.Share.stdShare;
			else
				share = OS2200ProjectUpdate.Share.cstShare;
			break;
		case 2:
			share = OS2200ProjectUpdate.Share.nShare;
			break;
		default:
			break;
		}
		
		OS2200FileEditorInput input1 = null;
		IFileStore store = null;
		try {
			store = EFS.getStore(editorFile.toURI());
			// Any failure to build the store or the input returns null, which the caller reports
			// as an open error.
			input1 = new OS2200FileEditorInput(store, (LoginAccount)(hostSelect.getData(hostSelect.getText())), share, shareNameTxt.getText(),null,null,null);
		} catch (Exception e1) {		
		}
		
		return input1;
	}

	/*
	 * Open the file in the editor
	 */
	private boolean openFile(String openPath) {
		File editorFile = new File(UncPath.toLocal(openPath));
		String readErr=OS2200FileInterface.isFileReadable(editorFile,shareState);
		// A non-null result is a readability error message, and it stops the open.
		if(readErr!=null){
			setBallonTooltip(readErr, OFCSFileValidations.Position.FILE);
			return false;
		}
		else{
			IEditorPart editor = null;
	        OS2200FileEditorInput editorInput = getFileEditorInput(openPath);
			if(editorInput != null){
				// Data file opening code
				if(fileValidation.isDataFile()){
					String fileName = editorFile.getName();
					// UDT Editor does not accept file names with '.'. So replace '.' with '-' in file name.
					int dotIndex = fileName.indexOf('.');
					if(dotIndex != -1){
						fileName = fileName.replace('.', '-');
					}

					editorInput.setEditorid("com.fenrenix.os2200.editor.UDTEditor");
					editorInput.setFileName(fileName + "." + ELT);
					editorInput.setDataFile(true);
					// A non-empty result reports a risk of truncation, and it is shown after the
					// editor opens.
					String msgStr=EditorRelatedUtils.executeCIFSUTSizeCommand(openPath, (LoginAccount)(hostSelect.getData(hostSelect.getText())));
					editor = OS2200FileInterface.openFileInEditor(editorFile, editorInput);
					//if there was in risk of truncation, the result of that test returned
					//from executeCIFSUTSizeCommand had some length - show that message now.
					if (msgStr.length() > 0) {
						setBallonTooltip(msgStr, OFCSFileValidations.Position.FILE);
					}
				}else{
					editorInput.setDataFile(false);
					editor = OS2200FileInterface.OpenAction(editorFile,editorInput);
				}			
			}
			else{//Error establishing connection to the file
				setBallonTooltip(Messages.getString("OFCSView.errOpen")+fileNameTxt.getText().trim(), OFCSFileValidations.Position.FILE);
				return false;
			}		
			// The open counts as done only if an editor part was returned.
			if(editor == null){
				return false;
			}
		}
		return true;
	}

	/**
	 * Tests by attempting to connect to the share whether the host is reachable
	 * @param displayErr if the error message should be displayed if the host cannot be reached
	 * @return true or false based on whether the host can/cannot be reached
	 */
	public boolean isConnected(final boolean displayErr) {
		long err = 0;
		final LoginAccount account=(LoginAccount)(hostSelect.getData(hostSelect.getText()));
		if(account==null)
			return false;		
		
		//Check if the host is available
		HostAccount account1 = account.getHostAccount();
		String tmpShare=shareNameTxt.getText();
		if(tmpShare==null || tmpShare.isEmpty()){
			// An empty share name falls back to "os2200" for the connection test.
			tmpShare="os2200";
		}
		err = OS2200FileInterface.connectCifs(account1, tmpShare,false);				
		// A successful connect is confirmed by checking that the share path exists, for example
		// "\\HOSTID\OS2200" on Windows; a missing path becomes error -1.
		if(err == 0){ // Check that the share path exists
			String cifsHostId = account1.getCifsHostId();
			File file=new File(UncPath.toLocal(File.separator+File.separator+cifsHostId+File.separator+tmpShare));
			if(file.exists()){
				err=0;
			}
			else
				err=-1;
		}
		
		if(err == 0){
			// The Host Manager view shows the connection state, and its update is run on the UI
			// thread with syncExec whatever the result.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {						
				public void run() {																			
						LoginAccount account=(LoginAccount)(hostSelect.getData(hostSelect.getText()));
						HostManagerView mgrView = getViewObject();
						if (mgrView != null) {
							mgrView.updateHstMgrView(account.getHostAccount(), true);							
						}
				}
			});
			return true;
		}
		else{
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {						
				public void run() {																			
						LoginAccount account=(LoginAccount)(hostSelect.getData(hostSelect.getText()));
						HostManagerView mgrView = getViewObject();
						if (mgrView != null) {
							mgrView.updateHstMgrView(account.getHostAccount(), false);							
						}
				}
			});
		}
		
		// Error 53 gets its own message naming the share; every other nonzero code gets the
		// general "not reachable" message.
		if(err == 53){//Cannot reach host
			if(displayErr){				
				setBallonTooltip(Messages.getString("OFCSView.53Err",tmpShare), OFCSFileValidations.Position.HOST);
			}
			else{
				OS2200CorePlugin.logger.info("Host could not be reached. Please verify if" +
						"\n1. the share is reachable: "+tmpShare+", and" +
						"\n2. the ip-address for the configured connection is correct.");
			}
			return false;
		}
		else{
			if(displayErr)
				setBallonTooltip(Messages.getString("OFCSView.HostNotReachable"), OFCSFileValidations.Position.HOST);
			else
				OS2200CorePlugin.logger.info("Host is not reachable. Select a different host.");
			return false;
		}
	}

	/*
	 * Get a reference to the Host Manager view
	 */
	private static HostManagerView getViewObject(){
		// Only the first workbench window's active page is searched.
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		IViewReference reference =page.findViewReference(HMViewID);
		HostManagerView hstMgrView =null;
		if(reference != null){
			// getView(true) restores the part; if that gives nothing, the view is opened with
			// showView.
			hstMgrView = (HostManagerView) reference.getView(true);//retrieves the instance of the view of the type 'HM Views'
			if (hstMgrView == null)
				try {
					hstMgrView = (HostManagerView) page.showView(HMViewID);
				} catch (PartInitException e) {
					OS2200CorePlugin.logger.error(e.getMessage());
				}
		}
		return hstMgrView;
	}
	
	@Override
	public void setFocus() {

	}

	@Override
	public void saveState(final IMemento jpmemento) {
		super.saveState(jpmemento);
		
		// These keys must match the ones read in initializeComponents; the share is stored as the
		// 0/1/2 shareState.
		jpmemento.putString(HOST_SELECTED, hostSelect.getText().trim());
		jpmemento.putInteger(SHARE_SELECTED, shareState);
		jpmemento.putString(SHARE_NAME, shareNameTxt.getText());
		jpmemento.putString(MFD_SELECTED, mfd);
		jpmemento.putString(FILE_TEXT, fileNameTxt.getText());
	}
	
	/**
	 * Sets the path for opening from RunStream 
	 * @param hostDevice the host to select, or null to keep the current selection
	 * @param fileName path of the file to be opened
	 * @param openFile Open the file instantaneously
	 */
	public void setPathForOpenRunstream(final String hostDevice,final String fileName, final boolean openFile){	
		// Nothing is set if the view cannot be shown.
		if(setOFCSViewState(false)){ // Don't set anything if the view cannot be shown 			
			if(hostDevice!=null)
				for(int j=0;j<hostSelect.getItems().length;j++){
					// The host name must match an item exactly, including case; with no match the
					// current host stays selected.
					if(hostSelect.getItem(j).equals(hostDevice)){
						hostSelect.select(j);
						setHostSelection();
						break;
					}
				}
			fileNameTxt.setText(fileName);
			if (openFile){
				openSingleFile(fileNameTxt.getText().trim(), false);
			}
			else//only update the view for the selected host
			{
				/*
				 * Update the details pane right after setting the contents of the file text box. 
				 * Since the host/share share/file values have been set, clicking on the button will show the right content.
				 */
				if(hostSelect.getText() != null && hostSelect.getText().length() > 0)
					setHostSelection();
			}
		}		
	}
	
	/**
	 * Minimizes the OFE view or shows it.
	 * @param isMinimize true if we want this View to be minimized
	 * @return true if the view can be set
	 */
	private static boolean setOFCSViewState(boolean isMinimize){
		try {
			final IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			// For minimizing, the reference is passed to setPartState as found, even when no view
			// is open.
			IViewReference reference =page.findViewReference(OFCSViewID); // Only if a view has been enabled will OFCSView be found
			if(isMinimize){
				page.setPartState(reference, IWorkbenchPage.STATE_MINIMIZED);
			}
			else{
				if(reference != null){
					// Restoring the view first is needed when it was minimized; showView then
					// brings it to the front.
					reference.getView(true); // If the view was minimized then restore it
				}
				page.showView(OFCSViewID);
			}
		} catch (PartInitException e) {	
			OS2200CorePlugin.logger.error(e.getMessage());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Method to return the current char conversion selection.
	 * @return Encoding systems default encoding value.
	 */
	public String getCurrentCharConvSelection(){
		// Returns the workspace encoding, not a setting held by this view.
		return ResourcesPlugin.getEncoding();
	}

	/**
	 * @return the shareName
	 */
	public String getShareNameTxt() {
		return shareNameTxt.getText();
	}

	/**
	 * @return the shareState
	 */
	public int getShareState() {
		return shareState;
	}
}
