package com.fenrenix.tde.core.views;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.session.ISession;
import com.fenrenix.telnet.lib.session.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IFindReplaceTargetExtension;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.actions.TextViewerAction;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Read only text view for host console output; its secondary id is the prefix, and it can delete
 * the host file behind it when it is closed.
 */
public class OS2200ConsoleView extends ViewPart {

    public static final String                   actSet             = "viewActions";                                 //$NON-NLS-1$

    /**
     * viewer being used to display the console
     */
    private TextViewer                           viewer             = null;

    /**
     * document being displayed in the viewer
     */
    private Document                             document           = null;

    /**
     * Console name prefix
     */
    private String                               prefix             = null;

    /**
     * Set if the title has been changed
     */
    private boolean                              titleSet           = false;

    /**
     * Memento passed to this view at initialization
     */
    private IMemento                             mem;

    /**
     * The file name underlying this view
     */
    private String                               fileName           = null;

    /**
     * The login needed to delete the file underlying this view
     */
    private LoginAccount                         login              = null;

    /**
     * The view site created for this view
     */
    private IViewSite                            viewSite;

    /**
     * Does this console allow the print and save buttons
     */
    private boolean                              printNSave         = false;

    /**
     * Does this console require that the generated file be deleted
     */
    private boolean                              deleteFile         = false;

    /**
     * Maps action ids to actions; updateAction and the text listener only look here, and
     * setGlobalAction is the only place that adds entries.
     */
    protected Map                                fGlobalActions     = new HashMap();

    protected ArrayList                          fSelectionActions  = new ArrayList();

    private TextViewerAction                     copyAction;
    private TextViewerAction                     selectAllAction;

    private MenuManager                          fMenuManager;

    public static final String                   CONSOLE_ID         = "com.fenrenix.tde.core.views.OS2200ConsoleView"; //$NON-NLS-1$
    public static final String                   BRKPT_CONSOLE_ID   = "com.fenrenix.tde.core.views.OS2200BreakpointConsoleView"; //$NON-NLS-1$

    private ISelectionChangedListener            selectionChangedListener;

    /**
     * Keeps the find action's enabled state current while the text changes, if one is registered.
     */
    private ITextListener                        textListener       = new ITextListener() {
                                                                        @Override
                                                                        public void textChanged(TextEvent event) {
                                                                            IUpdate findAction = (IUpdate) fGlobalActions.get(ActionFactory.FIND.getId());
                                                                            if (findAction != null) {
                                                                                findAction.update();
                                                                            }
                                                                        }
                                                                    };

    /**
     * Constructor.
     */
    public OS2200ConsoleView() {
        super();

        this.selectionChangedListener = new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                updateSelectionDependentActions();
            }
        };

    }

    @Override
    public void createPartControl(Composite parent) {
        // The view is read only; text is added only through setOutputText and clearOutputText.
        viewer = new TextViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL);
        GridData data = new GridData(GridData.FILL_BOTH);
        viewer.getControl().setLayoutData(data);
        viewer.setEditable(false);
        viewer.getTextWidget().setFont(JFaceResources.getTextFont());
        // Create the initial document
        document = new Document();
        viewer.setDocument(document);

        // prefix is set in init, which the workbench runs before this method, so the title can
        // include it here.
        setTabTitle(prefix);

        // The cast would fail fast if the viewer's find target did not support the extension
        // interface.
        IFindReplaceTargetExtension target = (IFindReplaceTargetExtension) viewer.getFindReplaceTarget();

        createActions();

        viewer.addSelectionChangedListener(selectionChangedListener);
        viewer.addTextListener(textListener);

        // create and register the context menu, filled each time it is shown
        fMenuManager = new MenuManager("ConsoleViewMenu"); //$NON-NLS-1$
        // The menu is emptied before each show, so contextMenuAboutToShow must add every item
        // again each time.
        fMenuManager.setRemoveAllWhenShown(true);

        fMenuManager.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                contextMenuAboutToShow(manager);
            }
        });

        Menu contextMenu = fMenuManager.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(contextMenu);
        getSite().registerContextMenu(fMenuManager, viewer);

    }

    protected void contextMenuAboutToShow(IMenuManager menu) {
        OS2200CorePlugin.logger.debug(""); //$NON-NLS-1$
        menu.add(copyAction);
        menu.add(selectAllAction);
        // group marker for contributed menu entries
        menu.add(new Separator("additions")); //$NON-NLS-1$

    }

    /**
     * Called on every selection change so that Copy is enabled only while text is selected.
     */
    protected void updateSelectionDependentActions() {
        copyAction.update();

        Iterator iterator = fSelectionActions.iterator();
        while (iterator.hasNext()) {
            updateAction((String) iterator.next());
        }
    }

    protected void createActions() {
        // Relies on an active workbench window existing when the part is created.
        ISharedImages images = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench().getSharedImages();

        copyAction = new TextViewerAction(viewer, ITextOperationTarget.COPY);
        copyAction.configureAction(Messages.getString("TelnetView.16"), Messages.getString("TelnetView.16"), Messages.getString("TelnetView.16")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        copyAction.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
        copyAction.setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));

        selectAllAction = new TextViewerAction(viewer, ITextOperationTarget.SELECT_ALL);
        selectAllAction.configureAction(Messages.getString("TelnetView.22"), Messages.getString("TelnetView.22"), Messages.getString("TelnetView.22")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    }

    protected void setGlobalAction(IActionBars actionBars, String actionID, IAction action) {
        fGlobalActions.put(actionID, action);
        actionBars.setGlobalActionHandler(actionID, action);
    }

    @Override
    public Object getAdapter(Class key) {
        if (IFindReplaceTarget.class.equals(key))
            return viewer.getFindReplaceTarget();
        else if (Widget.class.equals(key))
            return viewer.getTextWidget();

        return null;
    }

    protected IConsole getConsole() {
        // This cast succeeds only if a subclass also implements IConsole; this class alone does
        // not.
        return (IConsole) this;
    }

    protected void updateAction(String actionId) {
        IAction action = (IAction) fGlobalActions.get(actionId);
        if (action instanceof IUpdate)
            ((IUpdate) action).update();
    }

    /**
     * Sets the file name this view displays
     * 
     * @param name
     *            String
     * @param login
     *            LoginAccount
     * @param deleteFile
     */
    public void setRawFile(String name, LoginAccount login, boolean deleteFile) {
        // Like setDeleteInfo, but this also sets whether the file is deleted when the view is
        // disposed.
        this.fileName = name;
        this.login = login;
        this.deleteFile = deleteFile;
    }

    /**
     * Disables the save and print buttons on the toolbar
     */
    public void disableActions() {
        IContributionItem[] items = this.getViewSite().getActionBars().getToolBarManager().getItems();
        for (int i = 0; i < items.length; i++) {
            String id = items[i].getId();
            // getId can return null for items without an id, which would throw here.
            if (id.equals("com.fenrenix.tde.core.SavePrint") ||                  //$NON-NLS-1$
                    id.equals("com.fenrenix.tde.core.PrintConsole")) {           //$NON-NLS-1$
                items[i].setVisible(false);
            }
        }
    }

    /**
     * Checks to see that the file name and login account have been set.
     * 
     * @return False if either has not been set, true if it is ok to proceed.
     */
    public boolean checkView() {
        // Both the file name and the login are needed before saving or deleting.
        if (fileName == null)
            return false;

        if (login == null)
            return false;

        return true;
    }

    /**
     * Gets the console prefix for this view
     * 
     * @return
     */
    public String getPrefix() {
        return prefix;
    }

    @Override
    public void dispose() {
        // The file is deleted only when both the flag and the name are set; failures are logged
        // and never shown to the user.
        if (this.deleteFile == true && (this.fileName != null)) {
            // delete the generated file on the host
            if (this.login != null) {
                ISession sess = Session.New(this.login);
                if (sess != null) {
                    String msg = sess.Login();
                    if (msg.length() == 0) {
                        // "@Delete,c" is sent with the file name unchanged, and the response is
                        // only logged.
                        String del = "@Delete,c " + fileName + "\n";           //$NON-NLS-1$ //$NON-NLS-2$
                        sess.SendCommand(del);
                        String response = sess.getOutput();
                        OS2200CorePlugin.logger.debug(response);

                        sess.SendCommand("@fin \n");                           //$NON-NLS-1$
                        response = sess.getOutput();
                        OS2200CorePlugin.logger.debug(response);

                        sess.Logout();
                    } else
                        OS2200CorePlugin.logger.error("Could not login to delete " + fileName); //$NON-NLS-1$
                } else
                    OS2200CorePlugin.logger.error("Could not create a session to delete " + fileName); //$NON-NLS-1$
            } else {
                OS2200CorePlugin.logger.error("Login Account is null.  Cannot delete " + fileName); //$NON-NLS-1$
            }
        }
        super.dispose();
    }

    /**
     * Sets the text on the console
     * 
     * @param msg
     */
    public void setOutputText(String msg) {

        // Output is appended by rebuilding the whole document, so every call copies all of the
        // text gathered so far.
        String txt = document.get();

        txt = txt + msg;
        document.set(txt);

        OS2200CorePlugin.logger.debug("Console view set");                 //$NON-NLS-1$
    }

    public void setDeleteInfo(String fName, LoginAccount la) {
        fileName = fName;
        login = la;
    }

    /**
     * Clears the output text
     */
    public void clearOutputText() {
        document.set("");                                                      //$NON-NLS-1$
    }

    /**
     * Gets the text on the console
     * 
     * @return The text on the console
     */
    public String getOutputText() {
        return document.get();
    }

    public void setTabTitle(String pref) {
        // Set the view label
        if (titleSet == false) {
            String title = getTitle();

            String label = null;
            if (pref != null)
                label = pref + "-" + title;                                    //$NON-NLS-1$
            else
                label = title;

            setPartName(label);
            titleSet = true;
        }
    }

    /**
     * Initializes the view from its site and memento
     */
    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);

        this.viewSite = site;

        // console the view is for
        prefix = site.getSecondaryId();
        if (prefix != null) {
            // need to know if this supports print and save in order to enable buttons
            if (prefix.indexOf("/") > 0) {                                     //$NON-NLS-1$
                printNSave = true;
            }

            this.mem = memento;
        }

    }

    /**
     * Returns true if the printSave button is available
     * 
     * @return
     */
    public boolean getPrintNSave() {
        return printNSave;
    }

    /**
     * Gets the file name this view is viewing
     * 
     * @return
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Gets the login associated with this console view
     * 
     * @return
     */
    public LoginAccount getLogin() {
        return login;
    }

    /**
     * Save the state of this object
     */
    @Override
    public void saveState(IMemento memento) {
        // Only a fixed text marker is stored, and no view state is saved.
        memento.putTextData("Dying");                                          //$NON-NLS-1$
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }

}
