/*
 * Runs builds of a workspace project against a local OS2200Host serving a temporary share, and
 * checks what the plug-ins make of the host's output. setUp starts the host, registers a login and
 * host account under the connection name buildit, and creates a project with the OS 2200 nature
 * whose properties name that connection and the work file DEMO*SRC.. Each test writes elements
 * onto the share, links them into the project, sets the buildStream property and builds, then
 * reads the console text, the Problem markers and the End summary view. Elements written by one
 * test stay on the share and in the project for the tests after it.
 */
package com.fenrenix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.tde.core.views.ClearEndSummaryView;
import com.fenrenix.tde.core.views.EndViewEntry;
import com.fenrenix.tde.core.views.OS2200ConsoleView;
import com.fenrenix.tde.core.views.OS2200EndSummaryView;
import com.fenrenix.tde.ui.views.OS2200View;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.hostaccount.Property;
import com.fenrenix.telnet.lib.hostaccount.Protocol;

import os2200host.OS2200Host;

/** Builds of an OS 2200 project on the stand-in host: console output, Problem markers from the listings, End summary. */
class OS2200BuildIT {
	/**
	 * dir is the temporary root holding the accounts file and the share; src is DEMO/SRC under
	 * share/os2200, where element() writes files by their plain names.
	 */
	static Path dir, src;
	static OS2200Host host;
	static IProject project;

	@BeforeAll
	static void setUp() throws Exception {
		// The environment variable wins; otherwise the property points at .os2200standin under the
		// user's home, and it is set before the host is built.
		String home = System.getenv("OS2200_STANDIN_HOME");
		System.setProperty("os2200.standin.home", home != null ? home : System.getProperty("user.home") + "/.os2200standin");
		dir = Files.createTempDirectory("buildit");
		// The host's account list holds the one BUILDER user; the connection below logs in with
		// the same user in lower case.
		Files.writeString(dir.resolve("accounts"), "BUILDER/secret\n");
		src = Files.createDirectories(dir.resolve("share/os2200/DEMO/SRC"));
		// With port 0 the host's real port is read back later through host.port() for the
		// Protocol.
		host = new OS2200Host(0, dir.resolve("accounts"), dir.resolve("share"));
		host.start();
		HostAccount ha = new HostAccount();
		// Login and CIFS share name the same host and user, so builds and share access both reach
		// this one OS2200Host.
		ha.setHostId("127.0.0.1");
		ha.setUserId("builder");
		ha.setPassword("secret");
		ha.setCifsHostId("127.0.0.1");
		ha.setCifsUserId("builder");
		ha.setCifsPassword("secret");
		// This connection name is the key: the project's hostID property names it, and tearDown
		// removes both accounts by it.
		ha.setConnectionName("buildit");
		LoginAccount la = new LoginAccount();
		la.setHostAccount(ha);
		la.setName("buildit");
		Protocol p = new Protocol();
		// Without this port the login would not reach the host started above.
		p.setProperty(Property.Port, Integer.toString(host.port()));
		la.addProtocol(p);
		// Both lists are static and shared, so the accounts stay registered until tearDown removes
		// them.
		LoginAccount._loginaccounts.add(la);
		HostAccount._hostaccounts.add(ha);

		IWorkspace ws = ResourcesPlugin.getWorkspace();
		autoBuild(false); // the tests build themselves: a workspace build meeting a dirty editor or no stream opens a dialog
		project = ws.getRoot().getProject("BUILDIT");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { "com.fenrenix.tde.core.OS2200" }); // the nature puts the builder on
		project.setDescription(description, null);
		// hostID picks the connection and workFile the qualifier and file; buildStream is added
		// per test in build().
		Properties props = OS2200ProjectUpdate.getProperties(project);
		props.setProperty("hostID", "buildit");
		props.setProperty("workFile", "DEMO*SRC.");
		OS2200ProjectUpdate.setProperties(project, props);
	}

	@AfterAll
	static void tearDown() throws Exception {
		// deleteContent false and force true: the project leaves the workspace, and the linked
		// files on the share are left in place.
		project.delete(false, true, null);
		// Restores the workspace setting that setUp turned off.
		autoBuild(true);
		host.stop();
		LoginAccount._loginaccounts.removeIf(la -> ((LoginAccount) la).getName().equals("buildit"));
		HostAccount._hostaccounts.removeIf(ha -> ((HostAccount) ha).getConnectionName().equals("buildit"));
	}

	static void autoBuild(boolean on) throws Exception {
		// getDescription returns a copy, so the change only takes effect once it is passed back to
		// setDescription.
		IWorkspaceDescription description = ResourcesPlugin.getWorkspace().getDescription();
		description.setAutoBuilding(on);
		ResourcesPlugin.getWorkspace().setDescription(description);
	}

	/** Writes an element on the share and links it into the project under its share file name. */
	static void element(String name, String... lines) throws Exception {
		// Writes each line followed by a line separator, replacing any earlier content of the same
		// name.
		Files.write(src.resolve(name), List.of(lines));
		// The link is made once; rewriting the element later, as the first test does with its
		// fixed source, only changes the file behind it.
		if (!project.getFile(name).exists())
			project.getFile(name).createLink(new org.eclipse.core.runtime.Path(src.resolve(name).toString()), 0, null);
	}

	/**
	 * Stores the stream in the project properties, runs a full build on the calling thread, then
	 * reads on the UI thread the console view whose secondary id is the project name.
	 */
	static String build(String stream) throws Exception {
		Properties props = OS2200ProjectUpdate.getProperties(project);
		props.setProperty("buildStream", stream);
		OS2200ProjectUpdate.setProperties(project, props);
		project.build(IncrementalProjectBuilder.FULL_BUILD, new NullProgressMonitor());
		return UI.ui(() -> ((OS2200ConsoleView) UI.page().findViewReference(OS2200ConsoleView.CONSOLE_ID, "BUILDIT")
				.getView(false)).getOutputText());
	}

	static List<String> markers(IResource r) throws Exception {
		List<String> list = new ArrayList<>();
		// Only markers of exactly the PROBLEM type on the resource itself: markers on the project
		// and on its files are read separately, each as line:message, with -1 when no line is set.
		for (IMarker m : r.findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO))
			list.add(m.getAttribute(IMarker.LINE_NUMBER, -1) + ":" + m.getAttribute(IMarker.MESSAGE, ""));
		return list;
	}

	static List<String> summary() throws Exception {
		return UI.ui(() -> {
			List<String> lines = new ArrayList<>();
			// The End summary view is looked up by id and gives one END line per processor run in
			// the last build.
			for (EndViewEntry e : ((OS2200EndSummaryView) UI.page().findView(OS2200EndSummaryView.EndSummaryId)).getList())
				lines.add(e.getEndLine());
			return lines;
		});
	}

	static final String[] HELLO = { "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. HELLO.", "       DATA DIVISION.",
			"       WORKING-STORAGE SECTION.", "       01  WS-A        PIC 9(4) VALUE 0.", "       PROCEDURE DIVISION.",
			"       MAIN-PARA.", "           MOVE 5 TO WS-A.", "           MOVX WS-A TO WS-A.", "           STOP RUN." };

	/** A compiler error becomes a marker on its line, the END lines fill the summary; fixed and rebuilt, the marker goes. */
	@Test
	void compilerErrorBecomesMarkerAndSummaryListsTheEndLines() throws Exception {
		element("HELLO.COB", HELLO);
		String out = build("@UCOB DEMO*SRC.HELLO/COB,DEMO*SRC.HELLO\n@LINK ,DEMO*SRC.HELLO\nINCLUDE DEMO*SRC.HELLO\n@EOF");
		assertTrue(out.contains("*ERROR (UCOB) UNKNOWN VERB MOVX"), out);
		assertEquals(List.of("9:UCOB - UNKNOWN VERB MOVX"), markers(project.getFile("HELLO.COB")));
		assertEquals(List.of("0:  OBJECT ELEMENT DEMO*SRC.HELLO NOT FOUND"), markers(project));
		List<String> ends = summary();
		assertEquals(2, ends.size(), ends.toString());
		// One END line per processor, in stream order: UCOB first, then LINK.
		assertTrue(ends.get(0).startsWith("END UCOB  ERRORS: 1") && ends.get(1).startsWith("END LINK  ERRORS: 1"), ends.toString());
		UI.ui(() -> { // the view's Clear action
			// The summary view is made the active part before its Clear action runs.
			UI.page().activate(UI.page().findView(OS2200EndSummaryView.EndSummaryId));
			new ClearEndSummaryView().run(null);
			return null;
		});
		assertEquals(List.of(), summary());

		// A clone keeps HELLO unchanged; only the line with MOVX is replaced.
		String[] fixed = HELLO.clone();
		fixed[8] = "           MOVE WS-A TO WS-A.";
		element("HELLO.COB", fixed);
		// The same stream again: now the object exists, so LINK reports no errors and the markers
		// of both resources go.
		build("@UCOB DEMO*SRC.HELLO/COB,DEMO*SRC.HELLO\n@LINK ,DEMO*SRC.HELLO\nINCLUDE DEMO*SRC.HELLO\n@EOF");
		assertEquals(List.of(), markers(project.getFile("HELLO.COB")));
		assertEquals(List.of(), markers(project));
		assertTrue(summary().get(1).startsWith("END LINK  ERRORS: 0  ABSOLUTE: DEMO*SRC.HELLO"), summary().toString());
	}

	/**
	 * The listing forms of an added stream: an ACOB diagnostic found by its source text, an ADMLP
	 * error by the line in its message, a MAP error on the project at line 0, and a UCS error of a
	 * source in the stream on its line of the stream element.
	 */
	@Test
	void listingsOfAnAddedStreamBecomeMarkers() throws Exception {
		element("PAY", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. PAY.", "       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.", "       01  WS-A PIC 9(4).", "       PROCEDURE DIVISION.",
				"       MAIN-PARA.", "           MOVE 1 TO WS-A.", "           MOVE 2 TO WS-B.", "           STOP RUN.");
		element("DB", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. DB.", "       DATA DIVISION.",
				"       WORKING-STORAGE SECTION.", "       01  WS-A PIC X.", "       PROCEDURE DIVISION.",
				"       MAIN-PARA.", "           FETCH NEXT CUSTOMER.", "           STOP RUN.");
		// The fourth line names a missing object for MAP; the UCOB source is inline, its
		// unterminated literal on the ninth line of this element.
		element("STREAM", "@ACOB DEMO*SRC.PAY,DEMO*SRC.PAY", "@ADMLP DEMO*SRC.DB,DEMO*SRC.DBX", "@MAP ,DEMO*SRC.PAYABS",
				"IN DEMO*SRC.NOPE", "@UCOB ,DEMO*SRC.INSTR", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. INSTR.",
				"       PROCEDURE DIVISION.", "           DISPLAY \"OOPS.", "           STOP RUN.", "@EOF");
		// @ADD runs the stream element on the host, so each diagnostic has to be traced back to
		// the element it came from.
		build("@ADD DEMO*SRC.STREAM");
		List<String> pay = markers(project.getFile("PAY"));
		assertTrue(pay.size() == 1 && pay.get(0).startsWith("9: Severe ") && pay.get(0).contains("DATA NAME WS-B IS NOT DEFINED"), pay.toString());
		assertEquals(List.of("8:AT 8 - DML STATEMENT FETCH WITHOUT SUB-SCHEMA SECTION"), markers(project.getFile("DB")));
		assertEquals(List.of("0:MAP Error  OBJECT ELEMENT DEMO*SRC.NOPE NOT FOUND"), markers(project));
		assertEquals(List.of("9:UCOB - NONNUMERIC LITERAL NOT TERMINATED"), markers(project.getFile("STREAM")));
		// Four END lines: ACOB, ADMLP, MAP and UCOB.
		assertEquals(4, summary().size(), summary().toString());
	}

	/** Project > Build Project, with the project selected in the OS 2200 perspective's OS 2200 Projects view, runs its build stream. */
	@Test
	void buildProjectBuildsTheProjectSelectedInTheOS2200ProjectsView() throws Exception {
		// A one-line element whose name then appears in the file's table of contents, so VIEWBLD
		// in the console shows the build ran.
		element("VIEWBLD", "       VIEWBLD PROC."); //$NON-NLS-1$ //$NON-NLS-2$
		Properties props = OS2200ProjectUpdate.getProperties(project);
		props.setProperty("buildStream", "@PRT,T DEMO*SRC."); // its table of contents names VIEWBLD //$NON-NLS-1$ //$NON-NLS-2$
		OS2200ProjectUpdate.setProperties(project, props);
		UI.ui(() -> {
			UI.page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("com.fenrenix.tde.OS2200Perspective")); //$NON-NLS-1$
			OS2200View view = (OS2200View) UI.page().showView("com.fenrenix.tde.ui.views.OS2200View"); //$NON-NLS-1$
			view.getViewer().setSelection(new StructuredSelection(project));
			// Menu labels are compared with their & mnemonic markers removed.
			Menu projectMenu = List.of(UI.page().getWorkbenchWindow().getShell().getMenuBar().getItems()).stream()
					.filter(i -> i.getText().replace("&", "").equals("Project")).findFirst().get().getMenu(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Showing the menu lets its items update their enablement for the current selection
			// before isEnabled is read; Hide closes it again.
			projectMenu.notifyListeners(SWT.Show, new Event());
			MenuItem buildProject = List.of(projectMenu.getItems()).stream()
					.filter(i -> i.getText().replace("&", "").startsWith("Build Project")).findFirst().get(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			projectMenu.notifyListeners(SWT.Hide, new Event());
			assertTrue(buildProject.isEnabled());
			// The build then goes on outside this call, so the console is polled below instead of
			// read once.
			buildProject.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		String out = ""; //$NON-NLS-1$
		// Up to 100 tries of 100 ms; the console view may not exist yet, hence the null check.
		for (int i = 0; i < 100 && !out.contains("VIEWBLD"); i++) { //$NON-NLS-1$
			WorkbenchRunner.sleep(100);
			out = UI.ui(() -> {
				IViewReference console = UI.page().findViewReference(OS2200ConsoleView.CONSOLE_ID, "BUILDIT"); //$NON-NLS-1$
				return console == null ? "" : ((OS2200ConsoleView) console.getView(false)).getOutputText(); //$NON-NLS-1$
			});
		}
		assertTrue(out.contains("VIEWBLD"), out); //$NON-NLS-1$
	}

	/** Save As of the console writes its text to the local file named in the file dialog. */
	@Test
	void consoleSavesAsLocalFile() throws Exception {
		// Its console output is what the saved file must hold.
		String out = build("@PRT,I");
		Path file = Path.of(System.getProperty("user.dir"), "console-output.txt"); // the dialog's folder and name
		Display display = PlatformUI.getWorkbench().getDisplay();
		UI.ui(() -> {
			UI.page().getWorkbenchWindow().getShell().forceActive(); // the handler's file dialog is a child of the active shell
			UI.page().activate(UI.page().findViewReference(OS2200ConsoleView.CONSOLE_ID, "BUILDIT").getView(false));
			// Run later so this UI call returns first; the save dialog then blocks in its own
			// loop.
			display.asyncExec(() -> command("org.eclipse.ui.file.saveAs"));
			return null;
		});
		try {
			// Gives the native dialog time to open before the key press below.
			WorkbenchRunner.sleep(3000);
			// Save, pressed from outside the workbench (the native dialog runs GTK's own loop)
			new ProcessBuilder("xdotool", "key", "Return").inheritIO().start().waitFor();
			for (int i = 0; i < 100 && !(Files.exists(file) && Files.readString(file).equals(out)); i++) // written after it is made
				WorkbenchRunner.sleep(100);
			assertEquals(out, Files.readString(file));
		} finally {
			// Deleted even on failure, so a later run cannot pass on a file left from this one.
			Files.deleteIfExists(file);
		}
	}

	/** Runs a command as its menu item does (on the UI thread, later: it opens a dialog). */
	static void command(String id) {
		try {
			// Checked exceptions are wrapped, since this runs inside a Runnable.
			PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(id, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Depth-first search: the control itself is tested first, then each child of a Composite in
	 * getChildren order; null when nothing matches.
	 */
	static <T extends Control> T find(Control control, Class<T> type, Predicate<T> test) {
		if (type.isInstance(control) && test.test(type.cast(control)))
			return type.cast(control);
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren()) {
				T found = find(child, type, test);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Saving a COBOL procedure element, with the preference set, runs @PDP,UC and shows its output. */
	@Test
	void pdpCopyProcRunsAfterSavingAProcedure() throws Exception {
		element("CPYREC", "       CPYREC PROC.", "       01  CUST-REC.", "           05  CUST-NAME PIC X(20).", "       END.");
		Display display = PlatformUI.getWorkbench().getDisplay();
		UI.ui(() -> {
			// The preference is keyed by this literal text and is reset to its default at the end
			// of the test.
			PlatformUI.getPreferenceStore().setValue("Check for PDP Copy Proc after save", true);
			ITextEditor editor = (ITextEditor) IDE.openEditor(UI.page(), project.getFile("CPYREC"), "org.eclipse.ui.DefaultTextEditor");
			IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
			// Appending a newline makes the editor dirty, so the save below has something to
			// write.
			doc.replace(doc.getLength(), 0, "\n");
			// Run later: the save opens the PDP Copy Proc dialog, which would block this UI call.
			display.asyncExec(() -> command("org.eclipse.ui.file.save"));
			return null;
		});
		Shell dialog = null;
		// Polls the open shells by title for up to ten seconds.
		for (int i = 0; i < 100 && dialog == null; i++) {
			WorkbenchRunner.sleep(100);
			dialog = UI.ui(() -> List.of(display.getShells()).stream().filter(sh -> "PDP Copy Proc".equals(sh.getText()))
					.findFirst().orElse(null));
		}
		Shell shell = dialog;
		// The command joins the work file DEMO*SRC. with the saved element's name.
		assertEquals("@PDP,UC DEMO*SRC.CPYREC", UI.ui(() -> {
			String command = find(shell, Text.class, t -> true).getText();
			find(shell, Button.class, b -> "OK".equals(b.getText())).notifyListeners(SWT.Selection, new Event());
			return command;
		}));
		String shown = null;
		for (int i = 0; i < 100 && shown == null; i++) {
			WorkbenchRunner.sleep(100);
			shown = UI.ui(() -> {
				// The output is found in any StyledText of the window holding END PDP.
				StyledText t = find(UI.page().getWorkbenchWindow().getShell(), StyledText.class, st -> st.getText().contains("END PDP"));
				return t == null ? null : t.getText();
			});
		}
		assertTrue(shown.contains("COBOL PROCEDURE CPYREC") && shown.contains("ENTERED IN DEMO*SRC."), shown);
		UI.ui(() -> {
			// Restores the preference and closes editors without saving, so later tests start from
			// defaults.
			PlatformUI.getPreferenceStore().setToDefault("Check for PDP Copy Proc after save");
			return UI.page().closeAllEditors(false);
		});
	}
}
