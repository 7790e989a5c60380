package com.fenrenix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cobol.core.build.BuildController;
import org.eclipse.cobol.ui.views.actions.AddToSourceAction;
import org.eclipse.cobol.ui.views.actions.DeleteAction;
import org.eclipse.cobol.ui.views.actions.MoveUpAction;
import org.eclipse.cobol.ui.views.actions.RelocationAction;
import org.eclipse.cobol.ui.views.actions.RenameAction;
import org.eclipse.cobol.ui.views.common.COBOLTreeLabelProvider;
import org.eclipse.cobol.ui.views.common.COBOLTreeLabelProvider;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsTreeModel;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.cobol.ui.views.dependency.DependencyView;
import org.eclipse.cobol.ui.views.structures.StructuresView;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The COBOL views' model on a COBOL project, and the Dependency view's actions on it. */
class COBOLViewsIT {

	private static final String HELLO = """
			000100 IDENTIFICATION DIVISION.
			000200 PROGRAM-ID. HELLO.
			000300 DATA DIVISION.
			000400 WORKING-STORAGE SECTION.
			000500 01  WS-NAME PIC X(20).
			000600 PROCEDURE DIVISION.
			000700 MAIN-PARA.
			000800     PERFORM SHOW-PARA.
			000900     STOP RUN.
			001000 SHOW-PARA.
			001100     DISPLAY "HELLO " WS-NAME.
			"""; //$NON-NLS-1$

	private IProject project;
	private DependencyView view;

	@BeforeEach
	void create() throws Exception {
		ViewsTreeModel.getInstance(); // as the plug-in's start-up hook does: the model follows the workspace
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("views"); //$NON-NLS-1$
		// created and opened in one operation, like an import: the views follow its one delta
		ResourcesPlugin.getWorkspace().run(monitor -> {
			IProjectDescription description = project.getWorkspace().newProjectDescription("views"); //$NON-NLS-1$
			description.setNatureIds(new String[] { "org.eclipse.cobol.core.COBOLNature" }); //$NON-NLS-1$
			project.create(description, null);
			project.open(null);
			for (String name : new String[] { "HELLO.cbl", "CALC.cbl", "notes.txt", "util.lib" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				project.getFile(name).create(new ByteArrayInputStream(HELLO.getBytes()), true, null);
			}
		}, null);
		view = UI.ui(() -> (DependencyView) UI.page().showView(DependencyView.class.getName()));
	}

	@AfterEach
	void delete() throws Exception {
		UI.ui(() -> {
			UI.page().hideView(view);
			return null;
		});
		project.delete(true, null);
		ViewsUtil.saveState(null); // the next test's project of the same name is not restored from this one's
	}

	private TreeElement node() {
		return ViewsTreeModel.getInstance().getProjectNode("views"); //$NON-NLS-1$
	}

	private TreeElement folder(String type) {
		return node().getChildFromType(type);
	}

	private TreeElement addSource(String name) {
		ViewsUtil.addItem("views", "views/" + name, name, "SOURCE_FILE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return folder("SOURCE_FOLDER").getChildFromName(name); //$NON-NLS-1$
	}

	/** The action of that class in the view's context menu for the node, run with the node selected. */
	private void runMenuAction(TreeElement element, Class<?> actionClass) throws Exception {
		UI.ui(() -> {
			view.getViewer().setSelection(new StructuredSelection(element));
			MenuManager menu = new MenuManager();
			view.menuAboutToShow(menu);
			for (IContributionItem item : menu.getItems()) {
				if (item instanceof ActionContributionItem a && actionClass.isInstance(a.getAction())) {
					a.getAction().run();
					return null;
				}
			}
			throw new AssertionError(actionClass.getSimpleName() + " not in the menu"); //$NON-NLS-1$
		});
	}

	/** Answers the next dialog with that button: types the text into its field first, if given. */
	private static void answer(String button, String text) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		List<Shell> before = new ArrayList<>(); // a dialog another test left open is not the next one
		display.syncExec(() -> before.addAll(List.of(display.getShells())));
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					Button target = shell.isVisible() && shell.getData() instanceof Dialog && !before.contains(shell)
							? find(shell, Button.class, button) : null;
					if (target != null) {
						Text field = find(shell, Text.class, null);
						if (text != null) {
							field.setText(text);
						}
						target.notifyListeners(SWT.Selection, null);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	private static <T extends Control> T find(Composite parent, Class<T> type, String label) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (label == null || label.equals(((Button) child).getText().replace("&", "")))) {
				return type.cast(child);
			}
			T found = child instanceof Composite c ? find(c, type, label) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static List<String> names(TreeElement element) {
		List<String> names = new ArrayList<>();
		for (Object child : element.getAllChildren()) {
			names.add(((TreeElement) child).getName());
		}
		return names;
	}

	/**
	 * A new COBOL project shows with its files; a source added is parsed into divisions, sections
	 * and paragraphs; the model saved in CBDTViews.xml comes back; a file deleted leaves it.
	 */
	@Test
	void followsTheWorkspaceParsesAndRestores() throws Exception {
		assertTrue(names(folder(IViewConstants.OTHER_FILES_FOLDER_NAME)).containsAll(List.of("HELLO.cbl", "notes.txt"))); //$NON-NLS-1$ //$NON-NLS-2$
		TreeElement source = addSource("HELLO.cbl"); //$NON-NLS-1$
		TreeElement program = source.getChildFromName("HELLO"); //$NON-NLS-1$
		assertEquals(IViewConstants.PROGRAM_ID_NAME, program.getAttribute("TYPE")); //$NON-NLS-1$
		TreeElement procedure = program.getChildFromType(IViewConstants.PROCEDURE_ID_NAME);
		assertEquals(List.of("MAIN-PARA", "SHOW-PARA"), names(procedure)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(6, procedure.getChildFromName("MAIN-PARA").getLineNumber()); //$NON-NLS-1$

		ViewsUtil.saveState(null);
		TreeElement root = ViewsTreeModel.getInstance().getRoot();
		root.deleteChild(node());
		for (IMemento saved : ViewsUtil.getMemento(ViewsUtil.getViewsFile(false)).getChildren(IViewConstants.PROJECT_NAME)) {
			TreeElement restored = ViewsUtil.addChild(saved, root, false);
			if (restored != null) {
				ViewsUtil.restoreData(restored, saved, false);
			}
		}
		source = folder("SOURCE_FOLDER").getChildFromName("HELLO.cbl"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of("MAIN-PARA", "SHOW-PARA"), //$NON-NLS-1$ //$NON-NLS-2$
				names(source.getChildFromName("HELLO").getChildFromType(IViewConstants.PROCEDURE_ID_NAME))); //$NON-NLS-1$

		project.getFile("notes.txt").delete(true, null); //$NON-NLS-1$
		assertFalse(names(folder(IViewConstants.OTHER_FILES_FOLDER_NAME)).contains("notes.txt")); //$NON-NLS-1$
	}

	/** Move up in the view's tool bar puts a source file before the one above it: the build order. */
	@Test
	void moveUpChangesTheBuildOrder() throws Exception {
		addSource("HELLO.cbl"); //$NON-NLS-1$
		TreeElement calc = addSource("CALC.cbl"); //$NON-NLS-1$
		TreeElement hello = folder("SOURCE_FOLDER").getChildFromName("HELLO.cbl"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of(calc, hello), folder("SOURCE_FOLDER").getAllChildren()); //$NON-NLS-1$
		UI.ui(() -> {
			view.getViewer().refresh();
			view.getViewer().setSelection(new StructuredSelection(hello));
			for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
				IAction action = item instanceof ActionContributionItem a ? a.getAction() : null;
				if (action instanceof MoveUpAction) {
					assertTrue(action.isEnabled());
					action.run();
				}
			}
			return null;
		});
		assertEquals(List.of("HELLO.cbl", "CALC.cbl"), ViewsUtil.getSourceFileNamesList("views")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** Rename and Delete of the context menu change the file and its node. */
	@Test
	void renameAndDeleteChangeTheFileAndTheNode() throws Exception {
		TreeElement notes = folder(IViewConstants.OTHER_FILES_FOLDER_NAME).getChildFromName("notes.txt"); //$NON-NLS-1$
		answer("OK", "readme.txt"); //$NON-NLS-1$ //$NON-NLS-2$
		runMenuAction(notes, RenameAction.class);
		assertTrue(project.getFile("readme.txt").exists()); //$NON-NLS-1$
		assertFalse(project.getFile("notes.txt").exists()); //$NON-NLS-1$
		TreeElement readme = folder(IViewConstants.OTHER_FILES_FOLDER_NAME).getChildFromName("readme.txt"); //$NON-NLS-1$
		assertEquals("views/readme.txt", readme.getLocation()); //$NON-NLS-1$

		answer("Yes", null); //$NON-NLS-1$
		runMenuAction(readme, DeleteAction.class);
		assertFalse(project.getFile("readme.txt").exists()); //$NON-NLS-1$
		assertNull(folder(IViewConstants.OTHER_FILES_FOLDER_NAME).getChildFromName("readme.txt")); //$NON-NLS-1$
	}

	/** A source added to Source Files and renamed in the view's menu is built under its new name. */
	@Test
	void renamedSourceBuilds() throws Exception {
		runMenuAction(folder(IViewConstants.OTHER_FILES_FOLDER_NAME).getChildFromName("CALC.cbl"), AddToSourceAction.class); //$NON-NLS-1$
		answer("OK", "SUM.cbl"); //$NON-NLS-1$ //$NON-NLS-2$
		runMenuAction(folder("SOURCE_FOLDER").getChildFromName("CALC.cbl"), RenameAction.class); //$NON-NLS-1$ //$NON-NLS-2$
		new BuildController(project, null).build(); // as Build Project does
		assertTrue(project.getFile("SUM.o").exists()); //$NON-NLS-1$
	}

	/**
	 * A problem marker on a source file marks its node, and the icon the view shows gets the overlay;
	 * when it goes, the project and its source folder keep another file's warning.
	 */
	@Test
	void problemMarkersMarkTheirNodes() throws Exception {
		TreeElement hello = addSource("HELLO.cbl"); //$NON-NLS-1$
		addSource("CALC.cbl"); //$NON-NLS-1$
		project.getFile("CALC.cbl").createMarker(IMarker.PROBLEM).setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING); //$NON-NLS-1$
		Image plain = UI.ui(() -> new COBOLTreeLabelProvider().getImage(hello));
		IMarker marker = project.getFile("HELLO.cbl").createMarker(IMarker.PROBLEM); //$NON-NLS-1$
		marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		assertEquals(IMarker.SEVERITY_ERROR, hello.getMarker());
		assertNotEquals(plain, UI.ui(() -> new COBOLTreeLabelProvider().getImage(hello)));
		marker.delete();
		assertEquals(-1, hello.getMarker());
		assertEquals(IMarker.SEVERITY_WARNING, node().getMarker());
		assertEquals(IMarker.SEVERITY_WARNING, folder("SOURCE_FOLDER").getMarker()); //$NON-NLS-1$
	}

	/** A working set chosen for the Structures view leaves out the projects outside it. */
	@Test
	void structuresViewShowsItsWorkingSet() throws Exception {
		UI.ui(() -> {
			StructuresView structures = (StructuresView) UI.page().showView(StructuresView.class.getName());
			IWorkingSet empty = PlatformUI.getWorkbench().getWorkingSetManager().createWorkingSet("none", new IAdaptable[0]); //$NON-NLS-1$
			assertTrue(List.of(structures.getViewer().getTree().getItems()).stream().anyMatch(i -> i.getData() == node()));
			structures.setWorkingSet(empty);
			assertFalse(List.of(structures.getViewer().getTree().getItems()).stream().anyMatch(i -> i.getData() == node()));
			structures.setWorkingSet(null);
			UI.page().hideView(structures);
			return null;
		});
	}

	/** Only library files go among the linking files: a source is refused, util.lib copied there. */
	@Test
	void onlyLibrariesGoAmongTheLinkingFiles() throws Exception {
		TreeElement hello = addSource("HELLO.cbl"); //$NON-NLS-1$
		TreeElement lib = folder(IViewConstants.OTHER_FILES_FOLDER_NAME).getChildFromName("util.lib"); //$NON-NLS-1$
		TreeElement linking = folder(IViewConstants.LINKING_FILES_FOLDER_NAME);
		answer("OK", null); //$NON-NLS-1$
		UI.ui(() -> {
			RelocationAction relocation = new RelocationAction(view.getSite(), ""); //$NON-NLS-1$
			relocation.update(new TreeElement[] { hello });
			relocation.relocate(linking, false);
			relocation.update(new TreeElement[] { lib });
			relocation.relocate(linking, false);
			return null;
		});
		assertEquals(List.of("util.lib"), names(linking)); //$NON-NLS-1$
		assertNotNull(folder("SOURCE_FOLDER").getChildFromName("HELLO.cbl")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
