package com.fenrenix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OFCSFileValidations;
import com.fenrenix.tde.core.OS2200FileEditorInput;
import com.fenrenix.tde.ui.actions.OFCSOpenAction;
import com.fenrenix.tde.ui.actions.OFECopyAction;
import com.fenrenix.tde.ui.actions.OFEPasteAction;
import com.fenrenix.tde.ui.views.OFCSView;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.hostaccount.Protocol;

import os2200host.OS2200Host;

/** The OS 2200 File Explorer on the stand-in host's share: browse and open, create and delete, copy and paste, the name rules. */
class FileExplorerIT {
	/**
	 * HOST is the temp folder prefix, the host's name, both host ids, the connection name and the
	 * login account name. stop() removes the account entries by this name.
	 */
	static final String HOST = "explorerit"; //$NON-NLS-1$
	static Path share;
	static OS2200Host host;
	static OFCSView view;

	@BeforeAll
	static void start() throws Exception {
		String home = System.getenv("OS2200_STANDIN_HOME"); //$NON-NLS-1$
		System.setProperty("os2200.standin.home", home != null ? home : System.getProperty("user.home") + "/.os2200standin"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Path dir = Files.createTempDirectory(HOST);
		Files.writeString(dir.resolve("accounts"), "ALICE/secret\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// On the share, a qualifier is a folder and a file is a subfolder. An element NAME.TYPE is
		// a file there, listed in the view as NAME/TYPE.
		share = dir.resolve("share/os2200"); //$NON-NLS-1$
		Files.createDirectories(share.resolve("DEMO/LIB")); //$NON-NLS-1$
		// The shared# folder is listed at the top as SHARED#DEMO, and validateInput with v.SHARED
		// lists its files.
		Files.createDirectories(share.resolve("shared#DEMO/SHR")); //$NON-NLS-1$
		Files.writeString(Files.createDirectories(share.resolve("DEMO/SRC")).resolve("PROG.PLS"), "PROC MAIN;\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		host = new OS2200Host(0, dir.resolve("accounts"), dir.resolve("share")).hostName(HOST); //$NON-NLS-1$ //$NON-NLS-2$
		host.start();
		HostAccount ha = new HostAccount();
		ha.setHostId(HOST);
		ha.setCifsHostId(HOST);
		ha.setCifsUserId("alice"); //$NON-NLS-1$
		ha.setCifsPassword("secret"); //$NON-NLS-1$
		ha.setConnectionName(HOST);
		LoginAccount la = new LoginAccount();
		la.setHostAccount(ha);
		la.setName(HOST);
		la.addProtocol(new Protocol());
		// These lists are static and outlive this class, so stop() must take the entries out
		// again.
		LoginAccount._loginaccounts.add(la);
		HostAccount._hostaccounts.add(ha);
		view = UI.ui(() -> {
			UI.page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("com.fenrenix.tde.OS2200Perspective")); //$NON-NLS-1$
			UI.page().hideView(UI.page().findView(OFCSView.OFCSViewID)); // shown anew, it offers the connection added here
			return (OFCSView) UI.page().showView(OFCSView.OFCSViewID);
		});
	}

	@AfterAll
	static void stop() {
		host.stop();
		LoginAccount._loginaccounts.removeIf(la -> ((LoginAccount) la).getName().equals(HOST));
		HostAccount._hostaccounts.removeIf(ha -> ((HostAccount) ha).getConnectionName().equals(HOST));
	}

	/** Qualifiers, files and elements, down and up again; an element opens in its editor from the share; the Host Manager sees the share connected. */
	@Test
	void browsesDownAndUpAndOpensAnElement() throws Exception {
		go("DEMO*"); //$NON-NLS-1$
		assertEquals(List.of(" ..", "LIB", "SRC"), items()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		open("SRC"); //$NON-NLS-1$
		// PROG.PLS on the share is listed as PROG/PLS.
		assertEquals(List.of(" ..", "PROG/PLS"), items()); //$NON-NLS-1$ //$NON-NLS-2$
		IEditorPart editor = open("PROG/PLS"); //$NON-NLS-1$
		assertEquals("com.fenrenix.tde.plus.editor.PlusEditor", editor.getSite().getId()); //$NON-NLS-1$
		assertTrue(editor.getEditorInput() instanceof OS2200FileEditorInput);
		// The document holds the share file's text, so the editor read the element from the share.
		assertEquals("PROC MAIN;\n", UI.ui(() -> ((ITextEditor) editor).getDocumentProvider().getDocument(editor.getEditorInput()).get())); //$NON-NLS-1$
		// It is closed without saving, so later tests meet no dirty editor.
		UI.ui(() -> UI.page().closeEditor(editor, false));
		// Up twice: from the element list to the file list, then to the qualifier list, which has
		// no " .." entry.
		open(" .."); //$NON-NLS-1$
		open(" .."); //$NON-NLS-1$
		assertEquals(List.of("DEMO", "SHARED#DEMO"), items()); //$NON-NLS-1$ //$NON-NLS-2$
		String connected = "-  " + Messages.getString("HostManagerView.1"); //$NON-NLS-1$ //$NON-NLS-2$
		// The Host Manager's line changes on its own time, so this polls up to 50 × 100 ms = 5 s.
		for (int i = 0; i < 50 && !UI.ui(FileExplorerIT::hostManagerLine).endsWith(connected); i++)
			WorkbenchRunner.sleep(100);
		assertTrue(UI.ui(FileExplorerIT::hostManagerLine).endsWith(connected), UI.ui(FileExplorerIT::hostManagerLine));
	}

	/** A bad name is refused with its message; a good one makes the element on the share, listed even after an open; Delete removes it. */
	@Test
	void createsAndDeletesAnElement() throws Exception {
		// With the trailing period the path names the file, and its element list is shown.
		go("DEMO*SRC."); //$NON-NLS-1$
		open("PROG/PLS"); // an open leaves the lists as they are //$NON-NLS-1$
		UI.ui(() -> UI.page().closeAllEditors(false));
		AtomicReference<String> refused = new AtomicReference<>();
		// The answer is set up before the action, whose dialog runs inside createMenuAction.
		UI.answer(Dialog.class, shell -> {
			UI.find(shell, Text.class, t -> true).setText("BAD_NAME"); //$NON-NLS-1$
			// The wrapped label holds the refusal while BAD_NAME is in the box, and OK stays
			// disabled until the name is good.
			refused.set(UI.find(shell, Label.class, l -> (l.getStyle() & SWT.WRAP) != 0).getText());
			assertFalse(UI.button(shell, "OK").isEnabled()); //$NON-NLS-1$
			UI.find(shell, Text.class, t -> true).setText("NEWELT/PLS"); //$NON-NLS-1$
			UI.button(shell, "OK").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
		});
		UI.ui(() -> {
			// false asks for an element. Any editor the create opened is closed in the same UI
			// call.
			view.createMenuAction(false, Messages.getString("OS2200FileExplorer.createElt")); //$NON-NLS-1$
			return UI.page().closeAllEditors(false);
		});
		assertEquals(Messages.getString("OS2200FileExplorer.createErr1", "Element", "BAD_NAME"), refused.get()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// NEWELT/PLS is written on the share as NEWELT.PLS.
		assertTrue(Files.isRegularFile(share.resolve("DEMO/SRC/NEWELT.PLS"))); //$NON-NLS-1$
		assertEquals(List.of(" ..", "NEWELT/PLS", "PROG/PLS"), items()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		open(" .."); //$NON-NLS-1$
		open("SRC"); // the cached list //$NON-NLS-1$
		assertEquals(List.of(" ..", "NEWELT/PLS", "PROG/PLS"), items()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// This confirms the delete.
		UI.answer(Dialog.class, shell -> UI.button(shell, "OK").notifyListeners(SWT.Selection, null)); //$NON-NLS-1$
		UI.ui(() -> {
			select("NEWELT/PLS"); //$NON-NLS-1$
			view.deleteMenuAction();
			return null;
		});
		// The list loses the entry later, so this polls up to 5 s.
		for (int i = 0; i < 50 && items().contains("NEWELT/PLS"); i++) //$NON-NLS-1$
			WorkbenchRunner.sleep(100);
		assertFalse(Files.exists(share.resolve("DEMO/SRC/NEWELT.PLS"))); //$NON-NLS-1$
		open(" .."); //$NON-NLS-1$
		open("SRC"); //$NON-NLS-1$
		assertEquals(List.of(" ..", "PROG/PLS"), items()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** With the connection's CIFS host id in lower case, Create Qualifier makes the folder on the share and Delete removes it; the cached list follows both, and Clear Cache empties the host's cache. */
	@Test
	void createsAndDeletesAQualifier() throws Exception {
		go("DEMO*"); //$NON-NLS-1$
		open(" .."); //$NON-NLS-1$
		UI.answer(Dialog.class, shell -> {
			UI.find(shell, Text.class, t -> true).setText("NEWQ"); //$NON-NLS-1$
			UI.button(shell, "OK").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
		});
		UI.ui(() -> {
			// true asks for a qualifier.
			view.createMenuAction(true, Messages.getString("OS2200FileExplorer.createQual")); //$NON-NLS-1$
			return null;
		});
		assertTrue(Files.isDirectory(share.resolve("NEWQ"))); //$NON-NLS-1$
		open("DEMO"); //$NON-NLS-1$
		open(" .."); // the cached list, the Refresh box being off //$NON-NLS-1$
		assertTrue(items().contains("NEWQ"), items().toString()); //$NON-NLS-1$
		UI.answer(Dialog.class, shell -> UI.button(shell, "OK").notifyListeners(SWT.Selection, null)); //$NON-NLS-1$
		UI.ui(() -> {
			select("NEWQ"); //$NON-NLS-1$
			view.deleteMenuAction();
			return null;
		});
		// The folder goes later, so this polls up to 5 s.
		for (int i = 0; i < 50 && Files.exists(share.resolve("NEWQ")); i++) //$NON-NLS-1$
			WorkbenchRunner.sleep(100);
		assertFalse(Files.exists(share.resolve("NEWQ"))); //$NON-NLS-1$
		open("DEMO"); //$NON-NLS-1$
		open(" .."); //$NON-NLS-1$
		assertFalse(items().contains("NEWQ"), items().toString()); //$NON-NLS-1$
		// The host's cache is a folder under Eclipse-Cache in the workspace location.
		Path cache = Path.of(UI.ui(() -> ResourcesPlugin.getWorkspace().getRoot().getLocation().toString()), "Eclipse-Cache"); //$NON-NLS-1$
		UI.ui(() -> {
			// The Clear Cache button is found by its tooltip.
			UI.find(view.getSite().getShell(), Button.class, b -> Messages.getString("OFCSView.clearCache").equals(b.getToolTipText())).notifyListeners(SWT.Selection, null); //$NON-NLS-1$
			return null;
		});
		// Files.list fails if Eclipse-Cache itself is gone. Only the host's folder must be
		// missing, in any case.
		try (var folders = Files.list(cache)) {
			assertFalse(folders.anyMatch(f -> f.getFileName().toString().equalsIgnoreCase(HOST)));
		}
	}

	/** A right click on " .." hides Create; the next right click on an entry shows it again. */
	@Test
	void createComesBackAfterARightClickOnUp() throws Exception {
		go("DEMO*SRC."); //$NON-NLS-1$
		// Both right clicks run in one UI call; only the second one's menu entries are returned.
		List<String> shown = UI.ui(() -> {
			select(" .."); //$NON-NLS-1$
			rightClick();
			select("PROG/PLS"); //$NON-NLS-1$
			return rightClick();
		});
		assertTrue(shown.contains(Messages.getString("OS2200FileExplorer.create")), shown.toString()); //$NON-NLS-1$
	}

	/** A right click on the list and its menu shown and closed: the menu's entries. */
	private static List<String> rightClick() {
		Event down = new Event();
		// Button 3 is the right mouse button.
		down.button = 3;
		list().notifyListeners(SWT.MouseDown, down);
		Menu menu = list().getMenu();
		// The entries are read between Show and Hide, as the menu looks while open.
		menu.notifyListeners(SWT.Show, new Event());
		List<String> labels = new ArrayList<>();
		for (MenuItem item : menu.getItems())
			labels.add(item.getText());
		menu.notifyListeners(SWT.Hide, new Event());
		return labels;
	}

	/** Copy puts an element on the clipboard; Paste in another file's element list copies it there on the share. */
	@Test
	void copiesAndPastesAnElement() throws Exception {
		go("DEMO*SRC."); //$NON-NLS-1$
		UI.ui(() -> {
			select("PROG/PLS"); //$NON-NLS-1$
			// The copy action takes the list's selection.
			new OFECopyAction().run();
			return null;
		});
		// The paste goes into another file's element list.
		go("DEMO*LIB."); //$NON-NLS-1$
		UI.ui(() -> {
			new OFEPasteAction().run();
			return null;
		});
		assertEquals("PROC MAIN;\n", Files.readString(share.resolve("DEMO/LIB/PROG.PLS"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(items().contains("PROG/PLS"), items().toString()); //$NON-NLS-1$
	}

	/** Element names in the QUAL*FILE.ELT/VER form, the MFD directories of multi-host filing, and illegal names; Create refuses a name that is already there. */
	@Test
	void validatesNamesAndDirectories() throws Exception {
		go("DEMO*"); // connects the share //$NON-NLS-1$
		OFCSFileValidations v = OFCSFileValidations.getOFCSFileValidationsInstance();
		// An empty result means the name is accepted. The open path uses backslashes and turns
		// ELT/VER into ELT.VER.
		assertEquals("", v.validateInput(HOST, 1, "OS2200", "", "DEMO*SRC.PROG/PLS", true)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertTrue(v.getOpenPath().endsWith("\\DEMO\\SRC\\PROG.PLS"), v.getOpenPath()); //$NON-NLS-1$
		assertEquals("", v.validateInput(HOST, 1, "OS2200", v.SHARED, "DEMO*", true)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Here " .." comes last, unlike in the view's list.
		assertEquals(List.of("SHR", " .."), List.of(v.getFileList())); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Messages.getString("OS2200FileExplorer.22"), v.validateInput(HOST, 1, "OS2200", "own#", "DEMO*", true)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// An underscore is refused in a qualifier, as in an element name.
		assertEquals(Messages.getString("OS2200FileExplorer.6"), v.validateInput(HOST, 1, "OS2200", "", "BAD_Q*", true)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The refusal names the element in its share form, PROG.PLS.
		assertEquals(Messages.getString("OS2200FileExplorer.createErr3", "Element", "PROG.PLS"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				v.createNewEntity(HOST, 1, "OS2200", "DEMO*SRC.", "PROG/PLS", false, "Element", false, OFCSFileValidations.Status.ELT_LIST)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals("PROC MAIN;\n", Files.readString(share.resolve("DEMO/SRC/PROG.PLS"))); // an existing element is not emptied //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Types the path into the explorer and opens it, as Go does. */
	private static void go(String path) throws Exception {
		UI.ui(() -> {
			view.setPathForOpenRunstream(HOST, path, true);
			return null;
		});
	}

	/** Opens the entry of the list with that label, as Open of the context menu does; the active editor afterwards. */
	private static IEditorPart open(String label) throws Exception {
		return UI.ui(() -> {
			select(label);
			new OFCSOpenAction().run();
			return UI.page().getActiveEditor();
		});
	}

	/**
	 * Table.setSelection fires no selection event; the actions read the selection themselves. With
	 * no match, the selection stays as it was.
	 */
	private static void select(String label) {
		Table table = list();
		for (TableItem item : table.getItems())
			if (item.getText().equals(label))
				table.setSelection(item);
	}

	private static List<String> items() throws Exception {
		return UI.ui(() -> {
			List<String> labels = new ArrayList<>();
			for (TableItem item : list().getItems())
				labels.add(item.getText());
			return labels;
		});
	}

	/** The explorer's list (in its scrolled area). */
	private static Table list() {
		// The first table whose great-grandparent is a ScrolledComposite.
		return UI.find(view.getSite().getShell(), Table.class, t -> t.getParent().getParent().getParent() instanceof ScrolledComposite);
	}

	private static String hostManagerLine() {
		// The Host Manager's tree is the one whose first item contains " on ".
		for (TreeItem item : UI.find(UI.page().getWorkbenchWindow().getShell(), Tree.class, t -> t.getItemCount() > 0 && t.getItem(0).getText().contains(" on ")).getItems()) //$NON-NLS-1$
			if (item.getText().startsWith(HOST))
				return item.getText();
		// Returns "" when there is no line for HOST yet, so the polling goes on.
		return ""; //$NON-NLS-1$
	}
}
