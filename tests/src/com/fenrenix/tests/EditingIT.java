package com.fenrenix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenrenix.os2200.util.OS2200ArchitectureConstant;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.tde.core.ProjectProperties;
import com.fenrenix.tde.core.characterset.OS2200CharSetPlugin;
import com.fenrenix.tde.ui.OS2200UIStartup;
import com.fenrenix.tde.ui.preferences.OS2200BasePreferencePage;
import com.fenrenix.tde.ui.utils.OS2200CompareUtils;
import com.fenrenix.tde.ui.utils.ScheduleTask;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

import os2200host.OS2200Host;

/** Editing the files of an OS 2200 project: fetch on open, save back to the share, conflicts, compare, preferences. */
class EditingIT {
	/**
	 * Serves as host id, connection name, login name and temp folder prefix; tearDown removes the
	 * accounts by it.
	 */
	static final String HOST = "editingit";
	static final String UDT = "com.fenrenix.os2200.editor.UDTEditor";
	static Path dir, src;
	static OS2200Host host;
	static IProject project;

	@BeforeAll
	static void setUp() throws Exception {
		// the save and close listeners are hooked by the UI plug-in's start-up, which ends by starting hmvStatusThread
		for (int i = 0; i < 600 && OS2200UIStartup.hmvStatusThread == null; i++)
			Thread.sleep(100);
		// The environment variable, when set, overrides the default folder under the user's home.
		String home = System.getenv("OS2200_STANDIN_HOME");
		System.setProperty("os2200.standin.home", home != null ? home : System.getProperty("user.home") + "/.os2200standin");
		dir = Files.createTempDirectory(HOST);
		Files.writeString(dir.resolve("accounts"), "ALICE/secret\n");
		// The share mirrors the work file "DEMO*SRC." set below, as os2200/DEMO/SRC.
		src = Files.createDirectories(dir.resolve("share/os2200/DEMO/SRC"));
		host = new OS2200Host(0, dir.resolve("accounts"), dir.resolve("share")).hostName(HOST);
		host.start();
		HostAccount ha = new HostAccount();
		ha.setHostId(HOST);
		ha.setCifsHostId(HOST);
		ha.setCifsUserId("alice");
		ha.setCifsPassword("secret");
		ha.setConnectionName(HOST);
		LoginAccount la = new LoginAccount();
		la.setHostAccount(ha);
		la.setName(HOST);
		// Added to the static account lists, and removed by name in tearDown so later tests do not
		// find them.
		LoginAccount._loginaccounts.add(la);
		HostAccount._hostaccounts.add(ha);
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("EDITING");
		IProjectDescription d = ResourcesPlugin.getWorkspace().newProjectDescription("EDITING");
		d.setNatureIds(new String[] { "com.fenrenix.tde.core.OS2200" });
		project.create(d, null);
		project.open(null);
		// hostID and workFile tie the project to HOST and to the DEMO/SRC folder of its share.
		new ProjectProperties().setPropertyFor(project, "hostID", HOST);
		new ProjectProperties().setPropertyFor(project, "workFile", "DEMO*SRC.");
	}

	@AfterAll
	static void tearDown() throws Exception {
		// Editors close without saving before the project and the host go away.
		UI.ui(() -> UI.page().closeAllEditors(false));
		project.delete(true, true, null);
		host.stop();
		LoginAccount._loginaccounts.removeIf(la -> ((LoginAccount) la).getName().equals(HOST));
		HostAccount._hostaccounts.removeIf(ha -> ((HostAccount) ha).getConnectionName().equals(HOST));
	}

	@AfterEach
	void closeEditors() throws Exception {
		UI.ui(() -> UI.page().closeAllEditors(false));
	}

	/** A project file linked to its cache copy, not fetched from the share yet. */
	static IFile element(String name, String text) throws Exception {
		// The share copy is written first, so the fetch on open has something to read.
		Files.writeString(src.resolve(name), text);
		// The cache path derives from the share's UNC path, \\editingit\os2200\DEMO\SRC, plus the
		// file name.
		File cache = TDECoreUtilities.getFullProjectpath(new org.eclipse.core.runtime.Path("\\\\" + HOST + "\\os2200\\DEMO\\SRC")).append(name).toFile();
		// Marked uninitialized; open() waits until this mark is gone.
		TDECoreUtilities.getInstance().createUnInitializedFile(src.resolve(name).toFile(), cache);
		IFile file = project.getFile(name);
		// ALLOW_MISSING_LOCAL lets the link be made even when the cache file is absent, as in the
		// COBOL test that deletes it.
		file.createLink(new org.eclipse.core.runtime.Path(cache.getPath()), IResource.ALLOW_MISSING_LOCAL, null);
		return file;
	}

	static ITextEditor open(IFile file) throws Exception {
		UI.ui(() -> IDE.openEditor(UI.page(), file, UDT));
		// Polls up to 10 s until the UDT editor is active and the file no longer counts as
		// uninitialized, that is, fetched.
		for (int i = 0; i < 100; i++) {
			IEditorPart editor = UI.ui(() -> UI.page().getActiveEditor());
			if (editor instanceof ITextEditor && editor.getSite().getId().equals(UDT) && !TDECoreUtilities.isUnInitializedFile(file))
				return (ITextEditor) editor;
			Thread.sleep(100);
		}
		throw new AssertionError("no editor on " + file);
	}

	/** Types text at the end of the editor's document and runs the workbench's Save command, as Ctrl+S does. */
	static void editAndSave(ITextEditor editor, String text) throws Exception {
		UI.ui(() -> {
			org.eclipse.jface.text.IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
			doc.replace(doc.getLength(), 0, text);
			return null;
		});
		// Queued so that a dialog the save opens does not hold the caller; callers wait through
		// share() or press(). An exception from the command is rethrown on the UI thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("org.eclipse.ui.file.save", null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Presses the button of that label in the dialog that shows, as a user does. */
	static void press(String label) throws Exception {
		// Up to 100 tries at 100 ms; the button is pressed with a Selection event sent on the UI
		// thread.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			Button button = UI.ui(() -> {
				for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells())
					if (shell.isVisible() && WorkbenchRunner.find(shell, Button.class, label) != null)
						return WorkbenchRunner.find(shell, Button.class, label);
				return null;
			});
			if (button != null) {
				UI.ui(() -> {
					button.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
					return null;
				});
				return;
			}
		}
		throw new AssertionError("no dialog with " + label);
	}

	/**
	 * The share file's text once it is the expected text (or after 10 s); the copy to the share replaces the file,
	 * so a read meanwhile may find it missing or not written yet.
	 */
	static String share(String name, String expected) throws Exception {
		String text = null;
		// Stops at the expected text or after 100 reads; an IOException's text is kept so the loop
		// goes on and a failing assertion shows the error.
		for (int i = 0; i < 100 && !expected.equals(text); i++) {
			Thread.sleep(100);
			try {
				text = Files.readString(src.resolve(name));
			} catch (java.io.IOException e) {
				text = e.toString();
			}
		}
		return text;
	}

	static String cache(IFile file) throws Exception {
		return Files.readString(file.getRawLocation().toFile().toPath());
	}

	/** Opening a file not fetched yet downloads it from the share, and its editor shows the host's text. */
	@Test
	void openFetchesTheFileFromTheShare() throws Exception {
		IFile file = element("DATA.ELT", "DATA RECORD 1\n");
		ITextEditor editor = open(file);
		assertEquals("DATA RECORD 1\n", cache(file));
		assertEquals("DATA RECORD 1\n", text(editor));
		// ZEROKB_FILE reads "False" once the content has been fetched.
		assertEquals("False", file.getPersistentProperty(OS2200ArchitectureConstant.ZEROKB_FILE));
	}

	/** A COBOL editor on a source whose cache copy is missing (restored before its share is connected) fetches and shows it. */
	@Test
	void cobolEditorFetchesAFileMissingFromTheCache() throws Exception {
		String source = "       PROGRAM-ID. PAY.\n";
		IFile file = element("PAY.COB", source);
		// With the cache copy deleted only the link is left, so the editor has to fetch from the
		// share.
		Files.delete(file.getLocation().toFile().toPath());
		UI.ui(() -> IDE.openEditor(UI.page(), file, "org.eclipse.cobol.ui.editor.COBOLEditor")); //$NON-NLS-1$
		for (int i = 0; i < 100 && !source.equals(text(UI.ui(() -> UI.page().getActiveEditor()))); i++)
			Thread.sleep(100);
		assertEquals(source, text(UI.ui(() -> UI.page().getActiveEditor())));
	}

	/** A file opened in an OS 2200 project gets the character set its project names for it. */
	@Test
	void openAppliesTheFilesCharacterSet() throws Exception {
		IFile file = element("KANJI.ELT", "X\n");
		new ProjectProperties().setPropertyFor(file, OS2200ProjectUpdate.CharConv, OS2200CharSetPlugin.JAPANESE);
		UI.ui(() -> IDE.openEditor(UI.page(), file, UDT));
		// Polled because the charset may be set after openEditor returns.
		for (int i = 0; i < 100 && !"LETSJ".equals(file.getCharset(false)); i++)
			Thread.sleep(100);
		assertEquals("LETSJ", file.getCharset(false));
	}

	/** A saved change goes back to the share, and the file is in step with its host copy. */
	@Test
	void saveWritesTheShare() throws Exception {
		IFile file = element("SAVE.ELT", "LINE 1\n");
		editAndSave(open(file), "LINE 2\n");
		assertEquals("LINE 1\nLINE 2\n", share("SAVE.ELT", "LINE 1\nLINE 2\n"));
		assertEquals("True", file.getPersistentProperty(OS2200ArchitectureConstant.SYNC_FILE));
	}

	/** Save As in the PLUS editor links the new file to its local copy in the share's folder and writes the text there. */
	@Test
	void plusSaveAsLinksTheNewFile() throws Exception {
		IFile file = element("PROG.PLS", "BEGIN\n");
		UI.ui(() -> IDE.openEditor(UI.page(), file, "com.fenrenix.tde.plus.editor.PlusEditor"));
		// Null until the fetch ends; text(null) is null, so the loop keeps polling.
		IEditorPart editor = null; // the editor showing the fetched text
		for (int i = 0; i < 100 && !"BEGIN\n".equals(text(editor)); i++) {
			Thread.sleep(100);
			editor = UI.ui(() -> UI.page().getActiveEditor());
		}
		// Queued so the Save As dialog opens while this thread goes on to find its field.
		PlatformUI.getWorkbench().getDisplay().asyncExec(editor::doSaveAs); // as File > Save As does
		Text name = null; // the file name in the Save As dialog, as the user types it
		for (int i = 0; i < 100 && name == null; i++) {
			Thread.sleep(100);
			name = UI.ui(() -> {
				for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells())
					if (shell.isVisible() && OS2200BuildIT.find(shell, Text.class, t -> t.getText().equals("PROG.PLS")) != null)
						return OS2200BuildIT.find(shell, Text.class, t -> t.getText().equals("PROG.PLS"));
				return null;
			});
		}
		Text field = name;
		UI.ui(() -> {
			field.setText("COPY.PLS");
			field.getShell().getDefaultButton().notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			return null;
		});
		IFile copy = project.getFile("COPY.PLS");
		for (int i = 0; i < 100 && !copy.exists(); i++)
			Thread.sleep(100);
		assertTrue(copy.isLinked(), "not linked");
		// The same cache folder element() uses for files of this share.
		assertEquals(TDECoreUtilities.getFullProjectpath(new org.eclipse.core.runtime.Path("\\\\" + HOST + "\\os2200\\DEMO\\SRC")).append("COPY.PLS"), copy.getRawLocation());
		assertEquals("BEGIN\n", cache(copy));
	}

	/** When the host copy changed meanwhile, saving asks; "Sync with Local" writes the local copy over it. */
	@Test
	void saveAfterHostChangeAsksAndSyncsWithLocal() throws Exception {
		IFile file = element("CONF.ELT", "LINE 1\n");
		ITextEditor editor = open(file);
		Files.writeString(src.resolve("CONF.ELT"), "HOST LINE\n");
		// The host copy gets a modification time 5 s ahead, so it counts as changed since the open
		// and the save asks.
		src.resolve("CONF.ELT").toFile().setLastModified(System.currentTimeMillis() + 5000);
		editAndSave(editor, "LOCAL LINE\n");
		press("Sync with Local");
		assertEquals("LINE 1\nLOCAL LINE\n", share("CONF.ELT", "LINE 1\nLOCAL LINE\n"));
	}

	/** Reload from Host fetches the host copy into the cache and the editor again. */
	@Test
	void reloadShowsTheHostCopy() throws Exception {
		IFile file = element("RELOAD.ELT", "OLD\n");
		open(file);
		Files.writeString(src.resolve("RELOAD.ELT"), "NEW ON HOST\n");
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.fenrenix.tde.core.reloadFromHost", null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Confirms the reload question.
		press(org.eclipse.jface.dialogs.IDialogConstants.YES_LABEL);
		for (int i = 0; i < 50 && !"NEW ON HOST\n".equals(text(UI.ui(() -> UI.page().getActiveEditor()))); i++)
			Thread.sleep(100);
		assertEquals("NEW ON HOST\n", cache(file));
		assertEquals("NEW ON HOST\n", text(UI.ui(() -> UI.page().getActiveEditor())));
	}

	static String text(IEditorPart editor) throws Exception {
		// Null for anything that is not a text editor, null included.
		return editor instanceof ITextEditor e ? UI.ui(() -> e.getDocumentProvider().getDocument(e.getEditorInput()).get()) : null;
	}

	/** Compare puts the local copy on the left and the host copy on the right. */
	@Test
	void compareShowsLocalAndHostCopies() throws Exception {
		IFile file = element("CMP.ELT", "SAME\n");
		open(file);
		Files.writeString(src.resolve("CMP.ELT"), "CHANGED ON HOST\n");
		CompareEditorInput input = OS2200CompareUtils.getHostCompareInput(file);
		input.run(new NullProgressMonitor());
		DiffNode diff = (DiffNode) input.getCompareResult();
		assertEquals("SAME\n", new String(((IStreamContentAccessor) diff.getLeft()).getContents().readAllBytes()));
		assertEquals("CHANGED ON HOST\n", new String(((IStreamContentAccessor) diff.getRight()).getContents().readAllBytes()));
		// The title starts with a space, as asserted.
		assertTrue(input.getTitle().startsWith(" Comparing "));
	}

	/** The preference page stores the clearing day and the check interval; the cache is cleared on that day only. */
	@Test
	void cacheIsClearedOnTheChosenDay() throws Exception {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		File cache = new File(root.getLocation().toFile(), "Eclipse-Cache/" + HOST.toUpperCase() + "/OS2200"); // the folder the explorer caches in
		// Fails when the folder already exists, so the test starts from a folder it made itself.
		assertTrue(cache.mkdirs());
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// A day from 1 to 28 other than today, so every month has it: today 5 gives 6, today 28
		// gives 1, today 31 gives 4.
		String otherDay = String.valueOf(today % 28 + 1);
		UI.ui(() -> {
			Shell shell = new Shell();
			OS2200BasePreferencePage page = new OS2200BasePreferencePage();
			page.createControl(shell);
			Combo day = WorkbenchRunner.find(shell, Combo.class, null);
			day.select(day.indexOf(otherDay));
			// The interval combo is found by layout, under the second child of the day combo's
			// grandparent.
			Combo interval = WorkbenchRunner.find(day.getParent().getParent().getChildren()[1], Combo.class, null);
			interval.select(interval.indexOf("15"));
			page.performOk();
			shell.dispose();
			return null;
		});
		assertEquals(otherDay, root.getPersistentProperty(ScheduleTask.SCHEDULED_TASK_DATE));
		assertEquals("15", root.getPersistentProperty(OS2200ProjectUpdate.SCHEDULED_HMV_STS_CHECK));
		// Gives the schedule a second, during which the cache must survive because the chosen day
		// is not today.
		Thread.sleep(1000);
		assertTrue(cache.exists(), "cleared on another day");
		// Today's day makes the clearing due now.
		root.setPersistentProperty(ScheduleTask.SCHEDULED_TASK_DATE, String.valueOf(today));
		new ScheduleTask().schedule();
		for (int i = 0; i < 50 && cache.exists(); i++)
			Thread.sleep(100);
		// The whole host folder goes, not only its OS2200 subfolder.
		assertTrue(!cache.getParentFile().exists(), "not cleared on its day");
	}
}
