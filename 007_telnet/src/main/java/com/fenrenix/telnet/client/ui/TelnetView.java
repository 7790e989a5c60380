package com.fenrenix.telnet.client.ui;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.hostaccount.Protocol;
import com.fenrenix.telnet.lib.session.IOutputListener;
import com.fenrenix.telnet.lib.session.ISession;
import com.fenrenix.telnet.lib.session.Session;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.console.actions.TextViewerAction;
import org.eclipse.ui.internal.console.ConsoleResourceBundleMessages;
import org.eclipse.ui.internal.console.IConsoleHelpContextIds;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * This ViewPart shows the output from a telnet connection.
 */

public class TelnetView extends ViewPart implements IOutputListener {
    /**
     * Output and input share one document. Text before outputMark is host output or already-sent
     * input; only text from outputMark to the end is the command being typed.
     */
    private TextViewer viewer = null;
    private Document document = null;
    private StyledText textWidget = null;
    public ISession session = null;
    private Display mydisplay = Display.getDefault();

    /**
     * Offset in the document where host output ends and editable input starts. newOutput,
     * executeCmd and the Enter handling move it to the end of the document; toggleBuffered and
     * backspace output move it back.
     */
    private int outputMark = 0;
    /**
     * While true, newOutput scrolls so the last line is at the top. The vertical scroll bar
     * listener clears it when the user scrolls far back.
     */
    private boolean autoscroll = true;
    /**
     * Keeps one scroll event from turning autoscroll off right after a scroll to the bottom has
     * turned it back on.
     */
    private boolean justScrolledToBottom = false;
    /**
     * The view name set by setName. It is the key passed to ClientPlugin.removeKey on dispose, and
     * it is part of the log file name Telnet-<key>.log.
     */
    private String myKey = "";

    private MenuManager fMenuManager;

    private TextViewerAction fCopyAction;
    private TextViewerAction fPasteAction;
    private TextViewerAction fSelectAllAction;

    private HostAccount myHost;
    private LoginAccount myLogin;
    /**
     * True means line-buffered mode: the user edits a line locally and Enter sends it. False means
     * interactive mode: each keystroke goes to the host at once and local edits are blocked.
     */
    private boolean buffered = true;

    private RecentLines lineList;

    protected Map fGlobalActions = new HashMap();
    protected ArrayList fSelectionActions = new ArrayList();

    private IViewSite viewSite;
    private Properties telnetMacroProperties;

    /** The constant describing the new line character */
    private static final String NEW_LINE_CHAR = "\\n";
    /** The constant describing the extra blank space after the command */
    private static final String EXTRA_SPACE_REG = "\\s+$";
    /** The constant describing the xxx that needs to be provided by the user before running the command. */
    private static final String PARAM_CHAR = "[XXX]";
    /** The constant describing the xxx that needs to be provided by the user before running the command. */
    private static final String PARAM_CHAR_REG = "\\[XXX\\]";
    /** The password command, whose line is masked in the log file. */
    static final String pwdCmd = "@PASSWD";

    /** The {@link File} used to log the host communication */
    private File telnetLogFile = null;
    /**
     * This field is never read or written in this class.
     */
    int numberOfLines = 0;
    /** The FileWriter for the telnetLogFile */
    private FileWriter writer = null;
    /** The flag used to switch from overwriting to appending the telnet log logFile. */
    private boolean appendLog = false;

    /** This listens to selection changes, and calls {@link #updateSelectionDependentActions()}. */
    private ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {
        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(
         * org.eclipse.jface.viewers.SelectionChangedEvent)
         */
        public void selectionChanged(SelectionChangedEvent event) {
            updateSelectionDependentActions();
        }
    };

    /** Listens for changes to our text viewer, and updates the Find action */
    private ITextListener textListener = new ITextListener() {
        public void textChanged(TextEvent event) {
            IUpdate update = (IUpdate) fGlobalActions.get(ActionFactory.FIND.getId());
            if (update != null) {
                update.update();
            }
        }
    };

    /**
     * The constructor. Loads the configured telnet macros.
     */
    public TelnetView() {
        // The constructor runs before createPartControl, so the macro map is filled before any key
        // can trigger a macro.
        OS2200CorePlugin.logger.debug("");

        lineList = new RecentLines();
        telnetMacroProperties = OS2200FileInterface.loadTelnetMacroProperties();
        loadTelnetMacroToProperties();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    @Override
    public void dispose() {
        // writeToFile closes and clears writer after every write, so writer is normally null here
        // already.
        if (writer != null) {
            try {
                writer.close();
                writer = null;
            } catch (IOException e) {
                OS2200CorePlugin.logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Populate properties contents into the telnet macro.
     */
    private void loadTelnetMacroToProperties() {
        // With no properties loaded, the shared macro map is cleared, so no stale macros stay
        // bound to keys.
        if (telnetMacroProperties != null) {
            OS2200CorePlugin.logger.debug("TelnetMacro : Loading telnet properties");
            for (Map.Entry m : telnetMacroProperties.entrySet()) {
                try {
                    // The property key must match a MacroKey enum name exactly. valueOf throws
                    // IllegalArgumentException for any other key, and that entry is skipped.
                    TelnetMacroMap.getInstance().getConfiguredMacro().put(TelnetMacroMap.MacroKey.valueOf((String) m.getKey()),
                            (String) m.getValue());
                } catch (IllegalArgumentException e) {
                    // Unknown macro keys are ignored
                }
            }
            OS2200CorePlugin.logger
                    .debug(new StringBuilder().append("TelnetMacro : Count of properties : ").append(telnetMacroProperties.size()).toString());
        } else {
            TelnetMacroMap.getInstance().getConfiguredMacro().clear();
        }
    }

    /**
     * This function constructs the TextViewer and registers its actions and listeners.
     * 
     * @param composite
     *            a Composite
     */
    @Override
    public void createPartControl(Composite composite) {
        OS2200CorePlugin.logger.debug("");
        viewer = new TextViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL);
        GridData data = new GridData(GridData.FILL_BOTH);

        viewer.getControl().setLayoutData(data);
        viewer.setEditable(true);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(), "com.fenrenix.telnet.client.telnetview_context");

        document = new Document();
        viewer.setDocument(document);
        setPartName(Messages.getString("TelnetView.4"));

        textWidget = viewer.getTextWidget();

        textWidget.setFont(JFaceResources.getTextFont());
        // Gives the text widget keyboard focus when it is created, so the user can type at once.
        textWidget.forceFocus();

        fMenuManager = new MenuManager("TelnetView");
        // Empties the menu before each showing; contextMenuAboutToShow then adds the entries
        // again.
        fMenuManager.setRemoveAllWhenShown(true);

        fMenuManager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager mgr) {
                OS2200CorePlugin.logger.debug("");
                contextMenuAboutToShow(mgr);
            }
        });

        Menu menu = fMenuManager.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        @SuppressWarnings("unused")
        IFindReplaceTargetExtension findReplaceTarget = (IFindReplaceTargetExtension) viewer.getFindReplaceTarget();
        createActions();
        // The same listener is added to the viewer and again to its selection provider, so one
        // selection change can call updateSelectionDependentActions twice.
        viewer.addSelectionChangedListener(selectionChangedListener);
        viewer.addTextListener(textListener);
        // The site's selection provider must be set before registerContextMenu below reads it
        // back.
        getViewSite().setSelectionProvider(viewer);
        viewer.getSelectionProvider().addSelectionChangedListener(selectionChangedListener);
        getViewSite().registerContextMenu(fMenuManager, getViewSite().getSelectionProvider());

        textWidget.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                OS2200CorePlugin.logger.debug("");
                try {
                    // This runs when the widget is disposed, even if login was never called. In
                    // that case session is null and the exception is logged as a warning.
                    ClientPlugin.removeKey(myKey);
                    session.Logout();
                } catch (Exception ex) {
                    OS2200CorePlugin.logger.warn(ex);
                }
            }
        });

        textWidget.addVerifyKeyListener(new VerifyKeyListener() {
            public void verifyKey(VerifyEvent event) {
                Character ch = new Character(event.character);
                // This listener only controls how the widget handles the key. keyPressed decides
                // what goes to the host. In interactive mode every key is blocked here so nothing
                // is edited locally.
                if (buffered) {
                    event.doit = true;
                    // Caret is passed the end of the last command
                    if (textWidget.getCaretOffset() > outputMark) {
                        // Disallow newline (only allow executing at EOF by pressing enter key)
                        if (ch.equals('\r')) {
                            event.doit = false;
                        }
                        // Otherwise, Allow it
                    }
                    // Caret is at the end of the last command
                    else if (textWidget.getCaretOffset() == outputMark) {
                        // User should not be able to backspace at the end of the last command
                        if (ch.equals('\b')) {
                            event.doit = false;
                        }
                        // Otherwise, Allow it
                    }
                    // Allow it
                } else {
                    event.doit = false;
                }
            }
        });

        textWidget.addKeyListener(new KeyListener() {
            public void keyReleased(KeyEvent event) {
                // Ctrl+Up and Ctrl+Down replace the current input (outputMark to end) with the
                // next or previous line from the history. Nothing changes when the history returns
                // null.
                if (buffered) {
                    int keyCode = event.keyCode;
                    int state = event.stateMask;
                    if (keyCode == SWT.ARROW_UP && state == SWT.CTRL) {
                        String newLine = null;
                        int length = textWidget.getCharCount() - outputMark;
                        if ((newLine = lineList.getNext()) != null) {
                            textWidget.replaceTextRange(outputMark, length, newLine);
                            textWidget.setCaretOffset(textWidget.getCharCount());
                        }
                    }
                    if (keyCode == SWT.ARROW_DOWN && state == SWT.CTRL) {
                        String newLine = null;
                        int length = textWidget.getCharCount() - outputMark;
                        if ((newLine = lineList.getPrevious()) != null) {
                            textWidget.replaceTextRange(outputMark, length, newLine);
                            textWidget.setCaretOffset(textWidget.getCharCount());
                        }
                    }
                }
            }

            /**
             * This method runs the configured macros for macro keys and sends supported key strokes to host.
             */
            public void keyPressed(KeyEvent event) {
                Character ch = new Character(event.character);
                int state = event.stateMask;
                // The key is not applied by default. Only the buffered echo path below sets doit
                // back to true.
                event.doit = false;

                // The modifier check uses equality, so Ctrl plus any other modifier (such as
                // Ctrl+Shift+D) does not match and falls through to normal key handling.
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == 'd')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_d);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == 'g')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_g);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == 'j')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_j);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == 'k')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_k);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == 'l')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_l);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == 'o')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_o);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == 'p')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_p);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == 'r')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_r);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == '/')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_FRWSLASH);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == 't')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_t);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == SWT.F3)) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_F3);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == 'y')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_y);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == 'z')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_z);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == '0')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_0);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == '1')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_1);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == '2')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_2);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == '7')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_7);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == '8')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_8);
                    return;
                }
                if ((event.stateMask == SWT.CTRL) && (event.keyCode == '9')) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Ctrl_9);
                    return;
                }
                if ((event.stateMask == SWT.ALT) && (event.keyCode == SWT.F9)) {
                    parsekeyPress(TelnetMacroMap.MacroKey.Alt_F9);
                    return;
                }

                // After a plain function-key macro runs, the method goes on. A key with a
                // character value is still handled below.
                switch (event.keyCode) {
                case SWT.F2:
                    parsekeyPress(TelnetMacroMap.MacroKey.F2);
                    break;
                case SWT.F3:
                    parsekeyPress(TelnetMacroMap.MacroKey.F3);
                    break;
                case SWT.F4:
                    parsekeyPress(TelnetMacroMap.MacroKey.F4);
                    break;
                case SWT.F8:
                    parsekeyPress(TelnetMacroMap.MacroKey.F8);
                    break;
                case SWT.F10:
                    parsekeyPress(TelnetMacroMap.MacroKey.F10);
                    break;
                default:
                    break;
                }

                // Keys that produce no character, such as arrows and bare modifiers, send nothing.
                if (event.character != '\0') {

                    // Alt alone with a character is dropped. AltGr, which reports Ctrl+Alt, still
                    // gets through.
                    if (((state & SWT.ALT) != 0) && ((state & SWT.CTRL) == 0) && ((state & SWT.SHIFT) == 0)) // Do not send Alt key combinations
                    {
                        return;
                    } else if (session.active()) { // Session is up and running Pick interactive or batch based on the modes and send the command for execution.
                        // The character is sent on its own; the host does the echo.
                        if (!buffered) { // If interactive commands,
                            session.SendCommandAsync(ch.toString());
                        } else {
                            if (session.getLocalEcho() || ch.equals('\r')) // Echo is on, newline character, just get command <newline> from the screen and send to host by executing
                            {
                                event.doit = true;
                                // Enter handling: the carriage return is added at the end, then
                                // the text from outputMark to the end is logged and sent. For
                                // example, with outputMark 100 and "DIR\r" typed, the length is 4.
                                if (ch.equals('\r')) {
                                    event.doit = false;
                                    textWidget.setCaretOffset(textWidget.getCharCount());
                                    textWidget.insert("\r");
                                    int length = textWidget.getCharCount() - outputMark;
                                    String newText = textWidget.getTextRange(outputMark, length);
                                    // Any line containing @PASSWD, in any letter case, goes to the
                                    // log as just "@PASSWD\r". This keeps the password argument
                                    // out of the log file.
                                    if (newText.toUpperCase().contains(pwdCmd)) {
                                        writeToFile(pwdCmd + "\r");
                                    } else {
                                        writeToFile(newText);
                                    }
                                    // Moves outputMark before sending, so the host's echo and
                                    // reply are added after the sent line.
                                    outputMark = textWidget.getCharCount();
                                    lineList.addLine(newText);
                                    session.SendCommandAsync(newText);
                                }
                            } else // Echo is off: hide the typed text by painting it in the background color.
                            {
                                event.doit = true;
                                int length = textWidget.getCharCount() - outputMark;
                                // The style covers the input typed so far. The key being handled
                                // is not in the widget yet, so it is only covered by a later key's
                                // style.
                                StyleRange myStyleSpec = new StyleRange(outputMark, length, textWidget.getBackground(), textWidget.getBackground());
                                textWidget.setStyleRange(myStyleSpec);
                            }
                        }
                    } else {
                        // Any character typed while the session is not active starts a new login
                        // with the last account used. If login was never called, myLogin is null.
                        login(myLogin); // Restart the session, or Establish the session
                    }
                }
            }
        });

        textWidget.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                if (buffered) {
                    // This covers pasted and programmatic text as well as typed text. Changes
                    // before outputMark are refused, and so are CRLF pairs such as a pasted line
                    // break.
                    if (e.start < outputMark)
                        e.doit = false;
                    if (e.text.equals("\r\n"))
                        e.doit = false;
                } else {
                    // In interactive mode, inserted text such as a paste goes to the host instead
                    // of into the document.
                    e.doit = false;
                    session.SendCommandAsync(e.text);
                }
            }
        });

        textWidget.getVerticalBar().addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Check to see if we need to enable autoscroll;

                if ((viewer.getBottomIndexEndOffset() + 1000) < viewer.getVisibleRegion().getLength()) {
                    if (!justScrolledToBottom) // if someone hits autoscroll, we don't want to stop autoscrolling
                        autoscroll = false;
                    else
                        justScrolledToBottom = false;
                } else {
                    justScrolledToBottom = true;
                    autoscroll = true;
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }

        });
    }

    /**
     * This method execute the command in the telnet associated with this view.
     * 
     * @param cmd
     *            the command to be executed.
     * @param singleExecCmd
     *            the flag used to decide whether or not to append a newline character.<BR>
     *            <I>true</I> - to append new line to cmd.<BR>
     *            <I>false</I> - not to append new line to cmd.
     * @return 0 if execution ok, otherwise other code.
     */
    private int executeCmd(String cmd, boolean singleExecCmd) {
        String newCmd = null;

        // NEW_LINE_CHAR is the two-character sequence backslash-n as written in a macro, not a
        // real newline. For example, "LIST\n" with a literal backslash-n becomes "LIST" plus a
        // real newline, and it is always executed.
        if (cmd.endsWith(NEW_LINE_CHAR)) {
            OS2200CorePlugin.logger.debug("TelnetMacro : Command contains new line character.");
            cmd = cmd.substring(0, cmd.lastIndexOf(NEW_LINE_CHAR)).trim();
            newCmd = new StringBuilder().append(cmd).append('\n').toString();
            singleExecCmd = true;
        } else {
            OS2200CorePlugin.logger.debug("TelnetMacro : Command don't have new line character.");
            newCmd = cmd.trim();
            if (singleExecCmd) {
                newCmd = new StringBuilder().append(newCmd).append('\n').toString();
            }
        }

        // In interactive mode the command is sent without being shown. Any other return value
        // comes from the session.
        if (!buffered) {
            return session.SendCommandAsync(newCmd);
        } else {
            textWidget.setCaretOffset(textWidget.getCharCount());
            textWidget.insert(newCmd);
            textWidget.setCaretOffset(textWidget.getCharCount());
            OS2200CorePlugin.logger.debug("Command copied in telnet view");
            // When singleExecCmd is false, the command is only placed in the input area, and the
            // method returns -1 so the caller logs it as copied.
            if (singleExecCmd) {
                int length = textWidget.getCharCount() - outputMark;
                String newText = textWidget.getTextRange(outputMark, length);
                if (newText.toUpperCase().contains(pwdCmd)) {
                    writeToFile(pwdCmd + "\r");
                } else {
                    writeToFile(newText);
                }
                outputMark = textWidget.getCharCount();
                // History stores newCmd with its trailing newline. The Enter path stores the
                // widget text ending in a carriage return.
                lineList.addLine(newCmd);
                OS2200CorePlugin.logger.debug("Command sent for execution.");
                return session.SendCommandAsync(newCmd);
            }
        }
        return -1;
    }

    /**
     * Appends at the end of the document. outputMark is not moved, so the inserted line becomes
     * part of the editable input.
     */
    void insertLine(String line) {
        textWidget.setCaretOffset(textWidget.getCharCount());
        textWidget.insert(line);
        textWidget.setCaretOffset(textWidget.getCharCount());
    }

    private void parsekeyPress(TelnetMacroMap.MacroKey mKey) {
        String cmd = TelnetMacroMap.getInstance().getConfiguredMacro().get(mKey);
        if (cmd != null)
            SendForExecution(cmd, false);
    }

    /**
     * Counts overlapping matches, because the search restarts one character after each match. For
     * example, "aaa" contains "aa" twice. An empty str never gives -1, so that input loops
     * forever.
     */
    public static int countSubStr(String target, String str) {
        int occur = 0, index = 0;
        while ((index = target.indexOf(str, index)) != -1) {
            index++;
            occur++;
        }
        return occur;
    }

    public void SendForExecution(String cmd, boolean singleExecCmd) {
        if (cmd != null) {
            // Remove the trailing spaces from the command
            cmd = cmd.replaceAll(EXTRA_SPACE_REG, "");
            /** Ask the user for a value for each "XXX" parameter in the command. */
            while (cmd.contains(PARAM_CHAR)) {
                OS2200CorePlugin.logger.debug("TelnetMacro : Need input from user(parameter)");
                TelnetMacroParamInputDlg telnetMacroParamInputDlg = new TelnetMacroParamInputDlg(Display.getCurrent().getActiveShell(), cmd);
                if (telnetMacroParamInputDlg.open() == Window.OK) {
                    // The value is quoted, so $ and backslash in the user's input are taken
                    // literally.
                    cmd = cmd.replaceFirst(PARAM_CHAR_REG, Matcher.quoteReplacement(telnetMacroParamInputDlg.getValue()));
                } else {
                    return;// Dialog cancel pressed and return without processing.
                }
            }

            if (executeCmd(cmd, singleExecCmd) == 0) {
                OS2200CorePlugin.logger.debug("Command executed");
            } else {
                OS2200CorePlugin.logger.debug("Command copied in telnet view");
            }
        }
    }

    // The changes of buffered mode has enabled local echo on the telnet
    // If the telnet is changed from interactive mode to buffered mode then delete
    // the previous character and move back the outputmark.
    public void toggleBuffered() {
        buffered = !buffered;
        if (buffered) {
            // Going from interactive to buffered: for each character on outputMark's line after
            // the first, one backspace is sent to the host and outputMark moves one place left.
            // For example, a line of length 5 sends 4 backspaces.
            session.setLocalEcho(true);

            // If the commands are greater in the buffer and the user switches from interactive
            // to non interactive mode then need to move the outputMark.
            try {
                int charCnt = document.getLineInformationOfOffset(outputMark).getLength();
                for (int i = 1; i < charCnt; i++) {
                    session.SendCommandAsync("\b");
                    outputMark--;
                }
            } catch (Exception e) {
                OS2200CorePlugin.logger.debug(e);
            }
        } else {
            // Going to interactive: whatever input was typed is sent as it is, and later
            // keystrokes go straight to the host.
            int length = textWidget.getCharCount() - outputMark;
            String newCmd = textWidget.getTextRange(outputMark, length);
            outputMark = textWidget.getCharCount();
            textWidget.setCaretOffset(textWidget.getCharCount());

            session.SendCommandAsync(newCmd);
            session.setLocalEcho(false);
        }
    }

    public boolean getBuffered() {
        return buffered;
    }

    public void setImage(Image image) {
        setTitleImage(image);
    }

    /**
     * OS2200 hosts start in buffered mode; others start interactive. Login runs on a new thread.
     * An empty result means success and sets local echo to match the mode. Any other result is
     * shown in an error dialog on the UI thread.
     */
    public void login(LoginAccount login) {

        // If the Host is OS2200 then currently we are letting the host take care
        // of not doing local echo. If the host is OS2200 then set buffered mode
        // to be true.
        if (login.getHostAccount().getOS2200()) {
            buffered = true;
        } else {
            buffered = false;
        }

        myLogin = login;
        OS2200CorePlugin.logger.debug("");
        session = Session.New(login);
        session.addOutputListener(this);
        Runnable runnable = new Runnable() {
            public void run() {
                String outputMessage = session.Login();
                if (outputMessage.length() == 0) {
                    OS2200CorePlugin.logger.debug("done with login: " + outputMessage);
                    OS2200CorePlugin.logger.debug("output message is set");
                    session.setLocalEcho(buffered);
                    OS2200CorePlugin.logger.debug("finished login run");
                } else {

                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            String errorMessage = outputMessage;
                            MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.getString("TelnetView_0"), errorMessage);
                        }
                    });
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Only secure connections start in buffered mode. Whatever Login returns is shown in the view
     * as output.
     */
    public void login(String host, String port, String language, boolean security) {
        OS2200CorePlugin.logger.debug("");

        buffered = false;
        if (security)
        {
            buffered = true;
        }

        myHost = new HostAccount();
        myHost.setHostId(host);
        myLogin = new LoginAccount();
        myLogin.setHostAccount(myHost);
        Protocol myProtocol = new Protocol();
        myProtocol.setConnectionType("Telnet");
        myProtocol.setProperty("Property.Port", port);
        myProtocol.setProperty("Property.CharSet", language);
        myProtocol.setProperty("Property.SecureSSL", Boolean.toString(security));

        myLogin.addProtocol(myProtocol);

        session = Session.New(myLogin);
        session.addOutputListener(this);
        Runnable runnable = new Runnable() {
            public void run() {
                String outputMessage = session.Login();
                newOutput(outputMessage);
            }
        };
        new Thread(runnable).start();
    }

    public void newOutput(final String output) {

        // Output can arrive from session threads, so the document is changed on the UI thread.
        // syncExec blocks the caller until the change is done.
        mydisplay.syncExec(new Runnable() {
            public void run() {
                int newTotalTokenCount;
                int deleteCount;
                int lineCount;
                int firstPair;
                StringTokenizer myTokenizer;
                String newLine;
                String newText = "";
                String pendingText = "";
                Character curChar;
                StringBuffer collectedText;
                try {
                    String text = output;

                    if (text == null)
                    {
                        return;
                    }
                    // Raw host output is logged before any control-character handling.
                    writeToFile(text);
                    newLine = new String("\r\n");
                    // The output's own delimiter is used: CRLF if it appears anywhere, otherwise
                    // LF.
                    firstPair = text.indexOf(newLine);
                    if (firstPair < 0) // not found return id is -1
                    {
                        newLine = new String("\n");
                    }

                    // For text with short length can have special characters
                    if (text.length() <= 3) {

                        for (int i = 0; i < text.length(); i++) {

                            curChar = text.charAt(i);
                            int cCur = text.codePointAt(i);

                            if (Character.isISOControl(cCur)) // is a control character
                            {
                                if (cCur == 0x08) // Backspace
                                {
                                    int charCnt = document.getLineInformationOfOffset(outputMark).getLength();
                                    // Backspace is ignored at the start of a line, so it never
                                    // deletes past a line break.
                                    if (charCnt > 0) {
                                        // Write the existing characters and then do backspace
                                        if (pendingText.length() > 0) {
                                            // Pending characters are inserted first, so backspace
                                            // removes the last character in the order it came.
                                            document.replace(outputMark, 0, pendingText);
                                            outputMark = document.getLength();
                                            pendingText = "";
                                        }

                                        outputMark--;
                                        document.replace(outputMark, 1, "");
                                    }
                                } else if (cCur == 0x0d || cCur == 0x0a) {
                                    pendingText = pendingText.concat(String.valueOf(curChar));
                                } else {
                                    if (cCur >= 0x20) // Non ISO Control
                                    {
                                        pendingText = pendingText.concat(String.valueOf(curChar));
                                    }
                                }
                            } else // Non control character
                            {
                                pendingText = pendingText.concat(String.valueOf(curChar));
                            }

                        }

                        if (pendingText.length() > 0) {
                            newText = pendingText;
                            // Collect the document text from the second line on
                            collectedText = collectLinesFrom(1, newLine);

                            // Add to collectedText
                            collectedText = collectedText.append(newText);
                            document.replace(outputMark, 0, newText);
                            outputMark = document.getLength();

                            newText = "";

                        }

                    } else // For text with more than 3 character length
                    {

                        // we are trying to do this:
                        // Check to see if the output will go over 10,000 lines - delete to fix
                        // outputMark is handled after later
                        int maxLines = 10000; // maximum number of lines kept in the view
                        // Lines are counted by tokens. StringTokenizer treats each delimiter
                        // character as a separator and skips empty lines, so the count can be low.
                        myTokenizer = new StringTokenizer(text, newLine);
                        lineCount = textWidget.getLineCount();
                        newTotalTokenCount = lineCount + myTokenizer.countTokens();

                        if (newTotalTokenCount > maxLines) {
                            StringBuffer newString = new StringBuffer();
                            int scrollAmount = newTotalTokenCount - maxLines;
                            // When the incoming lines alone reach the scroll amount, only part of
                            // the text is kept. Otherwise the oldest document lines are dropped.
                            // For example, 9,990 lines plus 20 new is 10,010, so the first 10
                            // lines are removed.
                            if (lineCount <= scrollAmount) {
                                int newTokenCount = newTotalTokenCount - lineCount;
                                deleteCount = newTokenCount - maxLines; // number to delete
                                if (newTokenCount > deleteCount) // new lines outnumber the lines to delete
                                {
                                    int firstDoc = 0;
                                    for (int i = 0; i != deleteCount; i++) // now we walk to the amount over max lines
                                    {
                                        firstDoc = text.indexOf(newLine, firstDoc);
                                        firstDoc += newLine.length();
                                    }
                                    newString.append(text.substring(firstDoc, text.length())); // and get the after the point to now
                                } else
                                {
                                    newString.append(text); // get all text
                                }
                            } else {
                                newString = collectLinesFrom(scrollAmount, newLine); // otherwise remove the amount over right now
                                newString.append(text); // and place it at the end
                            }
                            // Replacing the whole document puts outputMark at the end, which drops
                            // any partly typed input.
                            document.set(newString.toString()); // and return to the whole
                            outputMark = document.getLength();
                        } else {

                            document.replace(outputMark, 0, text);
                            outputMark += text.length();

                        }
                    }

                } catch (Exception e) {
                    OS2200CorePlugin.logger.debug("Exception in Newoutput", e);
                }

                if (autoscroll) {
                    try {
                        if (!textWidget.isDisposed()) {
                            lineCount = textWidget.getLineCount();
                            // Putting the last line at the top index scrolls as far down as the
                            // widget allows.
                            textWidget.setTopIndex(lineCount - 1);
                        }
                    } catch (Exception e) {
                        OS2200CorePlugin.logger.debug("Exception in Newoutput", e);
                    }
                }

                // Moves the caret and selection to the end of the output, where input starts.
                viewer.setSelectedRange(outputMark, 0);
            }
        });

    }

    public Document getDocument() {
        OS2200CorePlugin.logger.debug("");
        return document;
    }

    /**
     * Sets the key and the part name of this view.
     */
    public void setName(String name) {
        OS2200CorePlugin.logger.debug(name);
        myKey = name;
        setPartName(name);
    }

    /**
     * @see org.eclipse.ui.IWorkbenchPart#setFocus()
     */
    public void setFocus() {
        OS2200CorePlugin.logger.debug("");
    }

    public ISession getSession() {
        OS2200CorePlugin.logger.debug("");
        return session;
    }

    private void createActions() {
        OS2200CorePlugin.logger.debug("");

        ISharedImages sharedImages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench().getSharedImages();
        IActionBars actionBars = getViewSite().getActionBars();

        fCopyAction = new TextViewerAction(viewer, ITextOperationTarget.COPY);
        fCopyAction.configureAction(Messages.getString("TelnetView.16"), Messages.getString("TelnetView.16"), Messages.getString("TelnetView.16")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        fCopyAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
        fCopyAction.setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
        actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), fCopyAction);

        fPasteAction = new TextViewerAction(viewer, ITextOperationTarget.PASTE);
        fPasteAction.configureAction(Messages.getString("TelnetView.19"), Messages.getString("TelnetView.19"), Messages.getString("TelnetView.19")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        fPasteAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
        fPasteAction.setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
        actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), fPasteAction);

        fSelectAllAction = new TextViewerAction(viewer, ITextOperationTarget.SELECT_ALL);
        fSelectAllAction.configureAction(Messages.getString("TelnetView.22"), Messages.getString("TelnetView.22"), Messages.getString("TelnetView.22")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), fSelectAllAction);

        ResourceBundle bundle = ConsoleResourceBundleMessages.getBundle();
        FindReplaceAction findReplace = new FindReplaceAction(bundle, "find_replace_action_", this);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(findReplace, IConsoleHelpContextIds.CONSOLE_FIND_REPLACE_ACTION);
        setGlobalAction(actionBars, ActionFactory.FIND.getId(), findReplace);

        actionBars.updateActionBars();

    }

    /**
     * Fills the context menu, before it is shown
     * 
     * @param menuManager
     *            the menu manager for the context menu
     */
    protected void contextMenuAboutToShow(IMenuManager menuManager) {
        OS2200CorePlugin.logger.debug("");
        menuManager.add(fCopyAction);
        menuManager.add(fPasteAction);
        menuManager.add(fSelectAllAction);

        menuManager.add(new Separator("additions"));
    }

    /**
     * Ask each action to recalculate its selection.
     */
    protected void updateSelectionDependentActions() {
        fCopyAction.update();
        for (Iterator iterator = fSelectionActions.iterator(); iterator.hasNext();) {
            updateAction((String) iterator.next());
        }
    }

    public void saveState(IMemento mem) {
    }

    /**
     * @param actionId
     */
    protected void updateAction(String actionId) {
        IAction action = (IAction) fGlobalActions.get(actionId);
        if (action instanceof IUpdate) {
            ((IUpdate) action).update();
        }
    }

    /**
     * Sets a global action
     * 
     * @param actionBars
     * @param actionID
     * @param handler
     */
    protected void setGlobalAction(IActionBars actionBars, String actionID, final IAction handler) {
        fGlobalActions.put(actionID, handler);
        actionBars.setGlobalActionHandler(actionID, handler);
    }

    /**
     * @see org.eclipse.ui.IWorkbenchPart#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class required) {
        if (IFindReplaceTarget.class.equals(required)) {
            return viewer.getFindReplaceTarget();
        }
        if (Widget.class.equals(required)) {
            return viewer.getTextWidget();
        }
        return null;
    }

    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);
        this.viewSite = site;
    }

    /**
     * This method writes the contents to File.
     * 
     * @param text
     *            the {@link String} to be written to this Telnet log file.
     */
    private void writeToFile(String text) {
        long startMilis = System.currentTimeMillis();
        try {
            // A writer is opened for each call and closed in finally, so the file is only open
            // during the write. The first open overwrites the file; later opens append.
            if (writer == null) {
                String fileName = new StringBuilder().append(HostAccount.PrivateUserPath()).append("logs").append(File.separatorChar).append("Telnet-")
                        .append(myKey).append(".log").toString();
                // extract parent folder path from the file path
                File parentFolder = new File(fileName).getParentFile();
                // check whether the parent folder exists or not
                if ((!parentFolder.exists()) && (!parentFolder.mkdirs())) {
                    // we don't return even if mkdirs fails since there can be cases
                    // where folder was created by another thread
                    fileName = new StringBuilder().append(HostAccount.PrivateUserPath()).append("logs").append(File.separatorChar).append("Telnet-")
                            .append(myKey).append(".log").toString();
                }
                telnetLogFile = new File(fileName);
                OS2200CorePlugin.logger.info(new StringBuilder().append("Telnet log file is at ").append(telnetLogFile.toString()).toString());
                writer = new FileWriter(telnetLogFile, appendLog);
                appendLog = true;// from now onwards if the session restarts we append to current log file.
            }
            writer.write(text);
            writer.flush();
        } catch (IOException ioe) {
            OS2200CorePlugin.logger.error(ioe.getMessage(), ioe);
        } finally {
            // Close the file writer after each write so the log file is not kept open.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ioe) {
                OS2200CorePlugin.logger.info(ioe.getMessage(), ioe);
            }
            writer = null;
        }
        // If the first open failed, telnetLogFile is still null here, and the debug message below
        // throws.
        long endMilis = System.currentTimeMillis();
        if (OS2200CorePlugin.logger.isDebugEnabled()) {
            OS2200CorePlugin.logger.debug(new StringBuilder().append("Took ").append(endMilis - startMilis).append(" milli seconds to write to the ")
                    .append(telnetLogFile.toString()).append(" telnet log file.").toString());
        }
    }

    /**
     * Returns the logFile associated to the telnet document.
     * 
     * @return The telnet log logFile
     */
    public File getTelnetLogFile() {
        return telnetLogFile;
    }

    /**
     * Collects the lines of the document from the given starting line.
     * 
     * @param start
     *            the starting line in the document
     * @param lineDelimiter
     *            the line delimiter
     * @return the {@link StringBuffer} containing the collected text.
     */
    private StringBuffer collectLinesFrom(int start, String lineDelimiter) {
        // Returns the text of widget lines from start to the last one, joined by lineDelimiter,
        // without a trailing delimiter. The document itself is not changed. A start beyond the
        // line count never reaches lineCount, and getLine then throws.
        int lineCount = textWidget.getLineCount();
        StringBuffer collectedText = new StringBuffer();
        while ((start != lineCount)) {
            collectedText.append(textWidget.getLine(start++)).append(lineDelimiter);
        }
        if (collectedText.length() >= lineDelimiter.length()
                && collectedText.substring(collectedText.length() - lineDelimiter.length(), collectedText.length()).equals(lineDelimiter)) {
            collectedText = collectedText.delete(collectedText.length() - lineDelimiter.length(), collectedText.length());

        }
        return collectedText;
    }

}
