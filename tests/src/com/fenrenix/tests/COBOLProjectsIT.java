package com.fenrenix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.cobol.core.build.BuildController;
import org.eclipse.cobol.core.build.ant.AntScriptGenerator;
import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsTreeModel;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.cobol.ui.wizards.projectmanagement.ProjectCreationNewWizard;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fenrenix.os2200.i18nSupport.Messages;

/** COBOL projects: the New COBOL Project and New COBOL Source wizards, the build with GnuCOBOL, its build file. */
class COBOLProjectsIT {

	/**
	 * The nature id the projects must carry for the COBOL builder and views.
	 */
	private static final String NATURE = "org.eclipse.cobol.core.COBOLNature"; //$NON-NLS-1$

	/**
	 * Every project a test names is registered before it is created, so delete() removes it even
	 * when the test fails halfway.
	 */
	private final List<IProject> projects = new ArrayList<>();

	@AfterEach
	void delete() throws Exception {
		// Tests that turn automatic building off leave it off for later tests otherwise. Editors
		// are closed before their projects are deleted.
		autoBuild(true);
		UI.ui(() -> UI.page().closeAllEditors(false));
		for (IProject p : projects)
			p.delete(true, null);
	}

	/** A wizard dialog whose Next and Finish the test presses. */
	private static class Steps extends WizardDialog {
		Steps(IWizard wizard) {
			super(UI.page().getWorkbenchWindow().getShell(), wizard);
			// Without this, open() would block until the dialog closed, and the test could never
			// press Next or Finish.
			setBlockOnOpen(false);
			open();
		}

		/** Next, then the events a user's pause lets run. */
		Steps next() {
			nextPressed();
			// Runs pending events until none are left, so the next page is built before its fields
			// are read.
			while (getShell().getDisplay().readAndDispatch()) {
			}
			return this;
		}

		void finish() {
			finishPressed();
		}

		/** The text fields of the page shown, in their order. */
		List<Text> texts() {
			List<Text> texts = new ArrayList<>();
			collect((Composite) getCurrentPage().getControl(), texts);
			return texts;
		}

		private static void collect(Composite parent, List<Text> texts) {
			for (Control c : parent.getChildren()) {
				if (c instanceof Text t)
					texts.add(t);
				else if (c instanceof Composite k)
					collect(k, texts);
			}
		}
	}

	/** The builds the tests start do not meet the workspace's own. */
	private static void autoBuild(boolean on) throws Exception {
		IWorkspaceDescription description = ResourcesPlugin.getWorkspace().getDescription();
		// The description is a copy and takes effect only when it is set back.
		description.setAutoBuilding(on);
		ResourcesPlugin.getWorkspace().setDescription(description);
	}

	private IProject project(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		projects.add(project);
		return project;
	}

	/**
	 * Reads from disk, so files written by cobc or the build file are seen without a workspace
	 * refresh.
	 */
	private static String read(IFile file) throws Exception {
		return Files.readString(file.getLocation().toFile().toPath());
	}

	/** A COBOL project made in one workspace operation (so the views add it to their model), with these sources in its Dependency view. */
	private IProject cobolProject(String name, String... sources) throws Exception {
		IProject project = project(name);
		ResourcesPlugin.getWorkspace().run(monitor -> {
			project.create(monitor);
			project.open(monitor);
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { NATURE });
			project.setDescription(description, monitor);
		}, null);
		for (int i = 0; i < sources.length; i += 2)
			project.getFile(sources[i]).create(new ByteArrayInputStream(sources[i + 1].getBytes()), true, null);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < sources.length; i += 2)
			names.add(sources[i]);
		ViewsUtil.addSourceFiles(name, names.toArray(new String[0]));
		return project;
	}

	/** File > New > COBOL Project with the Simple COBOL generator: nature, builder, the source from the template, its editor, the build file. */
	@Test
	void projectWizardCreatesACOBOLProjectWithItsSource() throws Exception {
		IProject project = project("payroll"); //$NON-NLS-1$
		UI.ui(() -> {
			ProjectCreationNewWizard wizard = new ProjectCreationNewWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			Steps dialog = new Steps(wizard);
			dialog.texts().get(0).setText("payroll"); //$NON-NLS-1$
			// Two Next presses reach the template page. Field 1 is left as the wizard fills it.
			List<Text> texts = dialog.next().next().texts();
			texts.get(0).setText("PAYROLL"); //$NON-NLS-1$
			texts.get(2).setText("Computes the pay"); //$NON-NLS-1$
			dialog.finish();
			return null;
		});
		assertTrue(project.hasNature(NATURE));
		assertEquals("org.eclipse.cobol.core.COBOLBuilder", project.getDescription().getBuildSpec()[0].getBuilderName()); //$NON-NLS-1$
		String source = read(project.getFile("PAYROLL.cob")); //$NON-NLS-1$
		// The template numbers each line in columns 1-6 in steps of 100.
		assertTrue(source.startsWith("000100 IDENTIFICATION DIVISION.\n000200 PROGRAM-ID. PAYROLL.\n000300* Computes the pay\n"), source); //$NON-NLS-1$
		assertTrue(UI.ui(() -> UI.page().getActiveEditor()) instanceof COBOLEditor);
		assertTrue(read(project.getFile("build.xml")).contains("<target name=\"compile.PAYROLL.cob\">")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("PAYROLL.cob", ViewsTreeModel.getInstance().getRoot().getChildFromName("payroll") //$NON-NLS-1$ //$NON-NLS-2$
				.getChildFromType("SOURCE_FOLDER").getChildFromName("PAYROLL.cob").getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** File > New > COBOL Source, Simple COBOL: the template with the program id and description into the chosen project. */
	@Test
	void sourceWizardFillsTheTemplate() throws Exception {
		IProject project = cobolProject("report"); //$NON-NLS-1$
		UI.ui(() -> {
			IWorkbenchWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry()
					.findWizard("org.eclipse.cobol.ui.wizards.projectmanagement.COBOLSourceCreationWizard").createWizard(); //$NON-NLS-1$
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
			Steps dialog = new Steps(wizard).next();
			List<Text> texts = dialog.texts();
			((Combo) texts.get(0).getParent().getChildren()[1]).setText("report"); //$NON-NLS-1$
			texts.get(0).setText("REPORT"); //$NON-NLS-1$
			// The program id differs from the file name, so the assertion proves it comes from
			// this field.
			texts.get(1).setText("RPT-1"); //$NON-NLS-1$
			texts.get(2).setText("Prints the report"); //$NON-NLS-1$
			dialog.finish();
			return null;
		});
		String source = read(project.getFile("REPORT.cob")); //$NON-NLS-1$
		assertTrue(source.contains("000200 PROGRAM-ID. RPT-1.\n000300* Prints the report\n"), source); //$NON-NLS-1$
		assertTrue(source.endsWith("000800     STOP RUN.\n"), source); //$NON-NLS-1$
	}

	/** Build compiles with cobc and an error becomes a marker on its line; Compile File compiles one source; Clean removes the outputs. */
	@Test
	void buildMarksErrorsCompilesAndCleans() throws Exception {
		// Off so only the builds this test starts run, and markers and outputs depend on them
		// alone.
		autoBuild(false);
		IProject project = cobolProject("ledger", "LEDGER.cob", """
				       IDENTIFICATION DIVISION.
				       PROGRAM-ID. LEDGER.
				       PROCEDURE DIVISION.
				           MOVE NOWHERE TO NOTHING.
				           STOP RUN.
				""", "POST.cob", """
				       IDENTIFICATION DIVISION.
				       PROGRAM-ID. POST.
				       PROCEDURE DIVISION.
				           EXIT PROGRAM.
				"""); //$NON-NLS-1$
		// The value is project/file, naming the main program for the build file generated next.
		project.setPersistentProperty(new QualifiedName("org.eclipse.cobol.ui.views.dependency", "MAIN_FILE"), "ledger/LEDGER.cob"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new AntScriptGenerator(project).run();
		IFile ledger = project.getFile("LEDGER.cob"); //$NON-NLS-1$
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		IMarker[] markers = ledger.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		assertTrue(markers.length > 0);
		assertEquals(4, markers[0].getAttribute(IMarker.LINE_NUMBER, 0));
		assertEquals(IMarker.SEVERITY_ERROR, markers[0].getAttribute(IMarker.SEVERITY, 0));
		// POST.o is made though LEDGER.cob fails, since each source compiles on its own.
		assertTrue(project.getFile("POST.o").exists()); //$NON-NLS-1$

		ledger.setContents(new ByteArrayInputStream(read(ledger).replace("MOVE NOWHERE TO NOTHING", "DISPLAY \"LEDGER\"").getBytes()), true, false, null); //$NON-NLS-1$ //$NON-NLS-2$
		new BuildController(project, null).compileCobolSourceFile(ledger);
		assertEquals(0, ledger.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO).length);
		assertTrue(project.getFile("LEDGER.o").exists()); //$NON-NLS-1$
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		// The linked program takes the project's name.
		Path program = project.getLocation().append("ledger").toFile().toPath(); //$NON-NLS-1$
		assertTrue(Files.isExecutable(program));

		project.build(IncrementalProjectBuilder.CLEAN_BUILD, null);
		assertFalse(project.getFile("LEDGER.o").exists()); //$NON-NLS-1$
		assertFalse(project.getFile("POST.o").exists()); //$NON-NLS-1$
		assertFalse(Files.exists(program));
	}

	/** A launch after a build that failed shows the build failure and runs nothing, not the program an earlier build made. */
	@Test
	void launchAfterAFailedBuildRunsNothing() throws Exception {
		autoBuild(false);
		IProject project = cobolProject("journal", "JOURNAL.cob", """
				       IDENTIFICATION DIVISION.
				       PROGRAM-ID. JOURNAL.
				       PROCEDURE DIVISION.
				           STOP RUN.
				"""); //$NON-NLS-1$ //$NON-NLS-2$
		project.setPersistentProperty(new QualifiedName("org.eclipse.cobol.ui.views.dependency", "MAIN_FILE"), "journal/JOURNAL.cob"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new AntScriptGenerator(project).run();
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		assertTrue(Files.isExecutable(project.getLocation().append("journal").toFile().toPath())); //$NON-NLS-1$
		IFile source = project.getFile("JOURNAL.cob"); //$NON-NLS-1$
		// The source is broken with no build here, so the failure reported comes during the
		// launch, while the earlier executable is still on disk.
		source.setContents(new ByteArrayInputStream(read(source).replace("STOP RUN", "MOVE NOWHERE TO NOTHING").getBytes()), true, false, null); //$NON-NLS-1$ //$NON-NLS-2$
		ILaunchConfigurationWorkingCopy configuration = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("org.eclipse.cobol.debug.ui.cobolApplication").newInstance(null, "journal"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setAttribute("ProjectName", "journal"); //$NON-NLS-1$ //$NON-NLS-2$
		AtomicReference<String> failure = new AtomicReference<>();
		// The dialog title is kept in a reference because the lambda cannot assign a local.
		UI.answer(MessageDialog.class, shell -> {
			failure.set(shell.getText());
			UI.button(shell, "OK").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
		});
		ILaunch launch = configuration.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
		assertEquals(Messages.getString("BuildFailure.label"), failure.get()); //$NON-NLS-1$
		assertEquals(0, launch.getProcesses().length);
	}

	/** The build file follows the Dependency view: source order, the main program first in the link, then the linking files. */
	@Test
	void buildFileFollowsTheDependencyView() throws Exception {
		autoBuild(false);
		// Empty sources suffice: only the build file's text is checked.
		IProject project = cobolProject("orders", "A.cob", "", "B.cob", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		project.setPersistentProperty(new QualifiedName("org.eclipse.cobol.ui.views.dependency", "MAIN_FILE"), "orders/B.cob"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ViewsUtil.addLinkingFiles(project, new String[] { project.getLocation().append("util.lib").toString() }); //$NON-NLS-1$
		new AntScriptGenerator(project).run();
		String xml = read(project.getFile("build.xml")); //$NON-NLS-1$
		assertTrue(xml.contains("<target name=\"compile\" depends=\"compile.A.cob,compile.B.cob\"/>"), xml); //$NON-NLS-1$
		// Only the main program B gets -x.
		assertTrue(xml.contains("<arg line=\"${options} -x\"/>\n\t\t\t<arg value=\"-o\"/>\n\t\t\t<arg value=\"B.o\"/>"), xml); //$NON-NLS-1$
		// Link order: the output name "orders", then the main B.o, the other objects, and last the
		// linking files.
		assertTrue(xml.matches("(?s).*<arg value=\"orders\"/>\\s*<arg value=\"B.o\"/>\\s*<arg value=\"A.o\"/>\\s*<arg value=\"[^\"]*util.lib\"/>.*"), xml); //$NON-NLS-1$

		TreeElement sources = ViewsTreeModel.getInstance().getRoot().getChildFromName("orders").getChildFromType("SOURCE_FOLDER"); //$NON-NLS-1$ //$NON-NLS-2$
		// Moving B up puts it before A, and the regenerated compile order follows.
		sources.moveTreeElement(sources.getChildFromName("B.cob"), true); //$NON-NLS-1$
		new AntScriptGenerator(project).run();
		assertTrue(read(project.getFile("build.xml")).contains("depends=\"compile.B.cob,compile.A.cob\""), xml); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
