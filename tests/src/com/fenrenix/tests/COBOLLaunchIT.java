package com.fenrenix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.eclipse.cobol.core.debug.model.ICOBOLHitCountBreakpoint;
import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.cobol.debug.internal.core.model.CBDIDebugTarget;
import org.eclipse.cobol.debug.ui.COBOLDebugUISourceLocator;
import org.eclipse.cobol.debug.ui.actions.RemoveVariableAction;
import org.eclipse.cobol.debug.ui.views.COBOLWatchView;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A COBOL Application launch of a program built with GnuCOBOL: run, and debug under the debug
 * engine stand-in (stubs/bin/cbdi on PATH).
 */
class COBOLLaunchIT {

	/**
	 * Breakpoint and stop lines in the tests are counted from 1 in this text: 14 is the PERFORM,
	 * 15 the DISPLAY of HELLO, 16 STOP RUN, 18 ADD and 19 MOVE. Adding or removing a line here
	 * shifts all of them. The three tabs are stripped, leaving seven spaces, so every statement
	 * starts in column 8.
	 */
	private static final String SOURCE = """
			       IDENTIFICATION DIVISION.
			       PROGRAM-ID. LOOP.
			       DATA DIVISION.
			       WORKING-STORAGE SECTION.
			       01 WS-NAME PIC X(10).
			       01 WS-I    PIC 9(3) VALUE 0.
			       01 WS-TAB.
			          05 WS-ROW OCCURS 3 TIMES.
			             10 WS-CELL PIC 99.
			       PROCEDURE DIVISION.
			       MAIN-PARA.
			           DISPLAY "NAME?".
			           ACCEPT WS-NAME.
			           PERFORM COUNT-PARA 3 TIMES.
			           DISPLAY "HELLO " WS-NAME " " WS-I.
			           STOP RUN.
			       COUNT-PARA.
			           ADD 1 TO WS-I.
			           MOVE WS-I TO WS-CELL(WS-I).
			"""; //$NON-NLS-1$

	private IProject project;
	private IFile file;
	private ILaunchConfiguration configuration;

	/**
	 * Each test gets a fresh project, source and executable. cobc must exit with 0, or nothing
	 * later has a program to run.
	 */
	@BeforeEach
	void build() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("loop"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		file = project.getFile("LOOP.cob"); //$NON-NLS-1$
		file.create(new ByteArrayInputStream(SOURCE.getBytes()), true, null);
		Process cobc = new ProcessBuilder("cobc", "-x", "-o", "loop", "LOOP.cob").directory(project.getLocation().toFile()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				.inheritIO().start();
		assertEquals(0, cobc.waitFor());
		// Without the refresh the workspace does not see the "loop" file cobc wrote.
		project.refreshLocal(IResource.DEPTH_ONE, null);
		// With "false" a debug launch asks a question and then runs instead, as
		// debugOfAReleaseBuildRunsTheProgram shows; "true" keeps the other debug tests free of it.
		project.setPersistentProperty(COBOLDebugPlugin.DEBUG_RELEASE_MODE, "true"); //$NON-NLS-1$
		ILaunchConfigurationWorkingCopy copy = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("org.eclipse.cobol.debug.ui.cobolApplication").newInstance(null, "loop"); //$NON-NLS-1$ //$NON-NLS-2$
		copy.setAttribute("ProjectName", "loop"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration = copy.doSave();
		// the debug perspective's question on a launch or suspend would stay open in front of later tests
		DebugUITools.getPreferenceStore().setValue("org.eclipse.debug.ui.switch_to_perspective", "never"); //$NON-NLS-1$ //$NON-NLS-2$
		DebugUITools.getPreferenceStore().setValue("org.eclipse.debug.ui.switch_perspective_on_suspend", "never"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Launches are terminated and waited for before the project is deleted, so no running program
	 * holds its files. They are also removed, so the next test's getLaunches sees only its own.
	 */
	@AfterEach
	void delete() throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		for (ILaunch launch : manager.getLaunches()) {
			launch.terminate();
			waitFor(launch::isTerminated);
			manager.removeLaunch(launch);
		}
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpoints(
				DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(COBOLDebugUtil.getPluginIdentifier()), true);
		configuration.delete();
		UI.ui(() -> UI.page().closeAllEditors(false)); // an editor on the deleted source would fail to draw
		project.delete(true, null);
	}

	/**
	 * The line counts from 1 as in SOURCE.
	 */
	private IBreakpoint breakpoint(int line) throws Exception {
		return COBOLDebugUtil.createLineBreakpoint(file, file.getFullPath().toOSString(), line, -1, -1, true, new HashMap<>());
	}

	/** Launches, and answers the program's question in the Console as a user types. */
	private ILaunch launch(String mode) throws Exception {
		ILaunch launch = configuration.launch(mode, new NullProgressMonitor());
		IProcess process = launch.getProcesses()[0];
		waitFor(() -> output(process).endsWith("NAME?\n")); //$NON-NLS-1$
		UI.ui(() -> {
			IDocument console = ((TextConsole) DebugUITools.getConsole(process)).getDocument();
			console.replace(console.getLength(), 0, "bob\n"); //$NON-NLS-1$
			return null;
		});
		return launch;
	}

	/** What the process's Console shows. */
	private static String output(IProcess process) {
		// An empty string while no console exists keeps waitFor polling. Checked exceptions are
		// wrapped because a BooleanSupplier cannot throw them.
		try {
			return UI.ui(() -> DebugUITools.getConsole(process) == null ? "" //$NON-NLS-1$
					: ((TextConsole) DebugUITools.getConsole(process)).getDocument().get());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the session stops at the line. */
	private static IThread stoppedAt(ILaunch launch, int line) throws Exception {
		// The same thread object is kept across steps and resumes. A failure while it runs, such
		// as no top frame yet, counts as not stopped.
		IThread thread = launch.getDebugTarget().getThreads()[0];
		waitFor(() -> {
			try {
				return thread.isSuspended() && thread.getTopStackFrame().getLineNumber() == line;
			} catch (Exception e) {
				return false;
			}
		});
		return thread;
	}

	/**
	 * Only the top frame's direct items are searched; a nested item such as WS-CELL is not found
	 * and fails with its name.
	 */
	private static String value(IThread thread, String name) throws Exception {
		for (IVariable v : thread.getTopStackFrame().getVariables())
			if (v.getName().equals(name))
				return v.getValue().getValueString();
		throw new AssertionError(name);
	}

	/**
	 * Up to 300 polls of 100 ms, about 30 s. The final check after the loop decides the result, so
	 * a condition met on the last poll still passes.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean(), "timed out"); //$NON-NLS-1$
	}

	/** Run: the program's output reaches the Console, the Console's input reaches the program. */
	@Test
	void runShowsOutputAndTakesInput() throws Exception {
		ILaunch launch = launch(ILaunchManager.RUN_MODE);
		waitFor(launch::isTerminated);
		// WS-NAME is PIC X(10), so "bob" is padded to 10 characters, and WS-I is PIC 9(3). "HELLO
		// " + "bob" + 7 spaces + " " + "003" gives bob followed by 8 spaces.
		for (int i = 0; i < 50 && !output(launch.getProcesses()[0]).contains("HELLO bob        003"); i++) //$NON-NLS-1$
			Thread.sleep(100); // the Console may show the last lines after the end
		assertTrue(output(launch.getProcesses()[0]).contains("HELLO bob        003"), output(launch.getProcesses()[0])); //$NON-NLS-1$
	}

	/** Debug of a project built for release: after OK to the question, the program runs. */
	@Test
	void debugOfAReleaseBuildRunsTheProgram() throws Exception {
		project.setPersistentProperty(COBOLDebugPlugin.DEBUG_RELEASE_MODE, "false"); //$NON-NLS-1$
		UI.answer(Dialog.class, shell -> UI.button(shell, "OK").notifyListeners(SWT.Selection, null)); //$NON-NLS-1$
		// The debug request turns into one run-mode launch. Its prompt stays unanswered; delete()
		// terminates it.
		configuration.launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		assertEquals(1, launches.length);
		assertEquals(ILaunchManager.RUN_MODE, launches[0].getLaunchMode());
		waitFor(() -> output(launches[0].getProcesses()[0]).endsWith("NAME?\n")); //$NON-NLS-1$
	}

	/** Debug: stops at a breakpoint inside a PERFORM, shows the frames and data items, steps, runs to a line, moves the execution point. */
	@Test
	void debugStopsAtABreakpointAndSteps() throws Exception {
		IBreakpoint breakpoint = breakpoint(18);
		ILaunch launch = launch(ILaunchManager.DEBUG_MODE);
		IThread thread = stoppedAt(launch, 18);
		IStackFrame[] frames = thread.getStackFrames();
		assertEquals(14, frames[1].getLineNumber());
		assertEquals("LOOP [line: 18]", DebugUITools.newDebugModelPresentation(COBOLDebugUtil.getPluginIdentifier()).getText(frames[0])); //$NON-NLS-1$
		assertEquals("bob       ", value(thread, "WS-NAME")); //$NON-NLS-1$ //$NON-NLS-2$
		thread.stepOver();
		stoppedAt(launch, 19);
		assertEquals("1", value(thread, "WS-I")); //$NON-NLS-1$ //$NON-NLS-2$
		thread.stepOver();
		stoppedAt(launch, 18);
		// Index 2 relies on WORKING-STORAGE order: WS-NAME, WS-I, WS-TAB. WS-CELL(1) is 1 because
		// the first pass's MOVE has run.
		IVariable table = thread.getTopStackFrame().getVariables()[2];
		IVariable row = table.getValue().getVariables()[0].getValue().getVariables()[0];
		assertEquals("WS-CELL(1)=1", row.getValue().getVariables()[0].getName() + "=" //$NON-NLS-1$ //$NON-NLS-2$
				+ row.getValue().getVariables()[0].getValue().getValueString());

		breakpoint.setEnabled(false);
		CBDIDebugTarget target = (CBDIDebugTarget) launch.getDebugTarget();
		target.runToLine("LOOP.cob", 15); //$NON-NLS-1$
		stoppedAt(launch, 15);
		assertEquals("3", value(thread, "WS-I")); //$NON-NLS-1$ //$NON-NLS-2$
		// Moving from 15 to 16 skips the DISPLAY, so STOP RUN ends the program without printing
		// HELLO.
		target.changeExecutionpoint("LOOP.cob", 16); //$NON-NLS-1$
		stoppedAt(launch, 16);
		thread.resume();
		waitFor(launch::isTerminated);
		assertTrue(!output(launch.getProcesses()[0]).contains("HELLO")); //$NON-NLS-1$
	}

	/** A breakpoint with hit count 2, set with Breakpoint Properties... of the editor's ruler menu, suspends the second time only; a disabled one never. */
	@Test
	void hitCountAndDisabledBreakpoints() throws Exception {
		ICOBOLHitCountBreakpoint counted = (ICOBOLHitCountBreakpoint) breakpoint(18);
		breakpoint(19).setEnabled(false);
		UI.answer(Dialog.class, shell -> {
			// setSelection sends no Selection event, so one is sent by hand to make the dialog
			// take the choice.
			UI.button(shell, "&Hit count:").setSelection(true); //$NON-NLS-1$
			UI.button(shell, "&Hit count:").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
			UI.find(shell, Text.class, t -> true).setText("2"); //$NON-NLS-1$
			UI.button(shell, "OK").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
		});
		ITextEditor editor = UI.ui(() -> { // not an editor the last test's source display opened on its deleted project
			UI.page().closeAllEditors(false);
			return (ITextEditor) IDE.openEditor(UI.page(), file);
		});
		UI.ui(() -> {
			IVerticalRulerInfo ruler = editor.getAdapter(IVerticalRulerInfo.class);
			Event down = new Event(); // the right click in the ruler on line 18
			down.button = 3;
			down.y = ((StyledText) editor.getAdapter(Control.class)).getLinePixel(17) + 2;
			((Composite) ruler.getControl()).getChildren()[0].notifyListeners(SWT.MouseDown, down);
			Menu menu = ruler.getControl().getMenu();
			// The Show event lets the menu fill its items before they are searched; Hide closes it
			// again.
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems())
				if (item.getText().equals("Breakpoint Properties...")) //$NON-NLS-1$
					item.notifyListeners(SWT.Selection, new Event());
			menu.notifyListeners(SWT.Hide, new Event());
			return null;
		});
		assertEquals(2, counted.getHitCount());
		ILaunch launch = launch(ILaunchManager.DEBUG_MODE);
		IThread thread = stoppedAt(launch, 18);
		assertEquals("1", value(thread, "WS-I")); //$NON-NLS-1$ //$NON-NLS-2$
		thread.resume();
		waitFor(launch::isTerminated);
	}

	/** The watch list: a data item added by name shows its value at each stop; Remove takes it away. */
	@Test
	void watchListAddsAndRemovesVariables() throws Exception {
		// The view is opened first because the Remove action below is bound to it.
		COBOLWatchView view = UI.ui(() -> (COBOLWatchView) UI.page().showView("org.eclipse.cobol.debug.ui.views.COBOLWatchView")); //$NON-NLS-1$
		breakpoint(18);
		ILaunch launch = launch(ILaunchManager.DEBUG_MODE);
		IThread thread = stoppedAt(launch, 18);
		COBOLDebugPlugin.getCOBOLVariableManager().addVariable("WS-I", "LOOP", false); //$NON-NLS-1$ //$NON-NLS-2$
		IVariable watched = COBOLDebugPlugin.getCOBOLVariableManager().getVariables()[0];
		// The same IVariable shows the new value after each stop: 0 before the first ADD, 1 at the
		// second pass.
		assertEquals("0", watched.getValue().getValueString()); //$NON-NLS-1$
		thread.resume();
		stoppedAt(launch, 18);
		assertEquals("1", watched.getValue().getValueString()); //$NON-NLS-1$
		UI.ui(() -> {
			RemoveVariableAction remove = new RemoveVariableAction();
			// An empty Action serves as the action proxy. selectionChanged must come before run so
			// Remove knows which item to take away.
			Action action = new Action() {
			};
			remove.init(view);
			remove.selectionChanged(action, new StructuredSelection(watched));
			remove.run(action);
			return null;
		});
		assertEquals(0, COBOLDebugPlugin.getCOBOLVariableManager().getVariables().length);
	}

	/** Source lookup finds a frame's source in the launched project. */
	@Test
	void sourceLookupFindsTheSource() throws Exception {
		breakpoint(18);
		ILaunch launch = launch(ILaunchManager.DEBUG_MODE);
		IThread thread = stoppedAt(launch, 18);
		assertEquals(file, new COBOLDebugUISourceLocator(project, configuration).getSourceElement(thread.getTopStackFrame()));
	}
}
