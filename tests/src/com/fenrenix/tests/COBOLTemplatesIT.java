package com.fenrenix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.ui.common.COBOLValidationManager;
import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.cobol.ui.templates.COBOLTemplate;
import org.eclipse.cobol.ui.templates.COBOLTemplateManager;
import org.eclipse.cobol.ui.views.templates.COBOLTemplateDialog;
import org.eclipse.cobol.ui.views.templates.COBOLTemplateViewPart;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

import com.fenrenix.UCSCOBOLProvider.UCSCOBOLContributor;
import com.fenrenix.os2200.i18nSupport.Messages;

class COBOLTemplatesIT {

	private static List<String> names(List<Template> templates) {
		return templates.stream().map(Template::getName).toList();
	}

	/** The UCS provider is found through the core's contributor extension point and its templates load by division. */
	@Test
	void contributorsTemplatesLoadByDivision() throws Exception {
		assertInstanceOf(UCSCOBOLContributor.class, CorePlugin.getDefault().getDefaultCOBOLContributor());
		COBOLTemplateManager manager = UI.ui(COBOLTemplateManager::getInstance);
		assertEquals(List.of("EVALUATE", "IF", "PERFORM UNTIL"), names(manager.getTemplateByName("PROCEDURE DIVISION")));
		assertEquals(List.of("FD", "PIC"), names(manager.getTemplateByName("DATA DIVISION")));
	}

	/** The Templates view inserts a template into the COBOL editor with the parameter value the user entered. */
	@Test
	void templateViewInsertsWithAParameter() throws Exception {
		COBOLEditor[] editor = new COBOLEditor[1];
		Shell shell = openDialog("templates", 2, editor); // PERFORM UNTIL
		String text = UI.ui(() -> {
			TableCursor cursor = find(shell, TableCursor.class);
			cursor.setSelection(0, 1); // the value of ${condition}
			((COBOLTemplateDialog) shell.getData()).editCell();
			find(cursor, Text.class).setText("WS-EOF = 'Y'"); //$NON-NLS-1$
			((COBOLTemplateDialog) shell.getData()).captureEditedValue(cursor);
			return pressOK(shell, editor[0]);
		});
		assertTrue(text.contains("       PROCEDURE DIVISION.\n           PERFORM UNTIL WS-EOF = 'Y'\n"), text); //$NON-NLS-1$
	}

	/**
	 * A value cell selected twice, then the down arrow, moves the editing one row down; a value that holds its own
	 * placeholder is inserted as it is.
	 */
	@Test
	void templateDialogMovesOneRowAndInsertsValuesAsTheyAre() throws Exception {
		COBOLEditor[] editor = new COBOLEditor[1];
		Shell shell = openDialog("templates2", 1, editor); // IF: condition, else-statement, statement
		int[] row = new int[1];
		String text = UI.ui(() -> {
			TableCursor cursor = find(shell, TableCursor.class);
			cursor.setSelection(0, 1);
			((COBOLTemplateDialog) shell.getData()).editCell();
			((COBOLTemplateDialog) shell.getData()).editCell();
			find(cursor, Text.class).setText("${condition}"); //$NON-NLS-1$
			Event down = new Event();
			down.keyCode = SWT.ARROW_DOWN;
			find(cursor, Text.class).notifyListeners(SWT.KeyDown, down);
			row[0] = find(shell, Table.class).indexOf(cursor.getRow());
			return pressOK(shell, editor[0]);
		});
		assertEquals(1, row[0]);
		assertTrue(text.contains("       PROCEDURE DIVISION.\n           IF ${condition}\n"), text); //$NON-NLS-1$
	}

	/** A template with an empty pattern shows a notice, and its dialog closes again. */
	@Test
	void emptyTemplateShowsANoticeAndCloses() throws Exception {
		UI.answer(MessageDialog.class, shell -> UI.button(shell, "OK").notifyListeners(SWT.Selection, new Event())); //$NON-NLS-1$
		UI.ui(() -> {
			COBOLTemplateViewPart view = (COBOLTemplateViewPart) UI.page()
					.showView("org.eclipse.cobol.ui.views.templates.COBOLTemplateViewPart"); //$NON-NLS-1$
			view.setObject(new COBOLTemplate("EMPTY", "", "", "", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return new COBOLTemplateDialog(view.getSite().getShell(), view).open();
		});
	}

	/** Opens a new file of a new project in the COBOL editor and the dialog of that PROCEDURE DIVISION template on it. */
	private static Shell openDialog(String projectName, int template, COBOLEditor[] editor) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		project.create(null);
		project.open(null);
		IFile file = project.getFile("pay.cob"); //$NON-NLS-1$
		file.create(new ByteArrayInputStream("       PROCEDURE DIVISION.\n".getBytes()), true, null); //$NON-NLS-1$
		editor[0] = UI.ui(() -> {
			COBOLEditor cobolEditor = (COBOLEditor) IDE.openEditor(UI.page(), file);
			cobolEditor.selectAndReveal(27, 0);
			COBOLTemplateViewPart view = (COBOLTemplateViewPart) UI.page()
					.showView("org.eclipse.cobol.ui.views.templates.COBOLTemplateViewPart"); //$NON-NLS-1$
			Template chosen = COBOLTemplateManager.getInstance().getTemplateByName("PROCEDURE DIVISION").get(template); //$NON-NLS-1$
			view.getSite().getSelectionProvider().setSelection(new StructuredSelection(chosen));
			view.getSite().getShell().getDisplay().asyncExec(view::openPopupDialog);
			return cobolEditor;
		});
		String title = Messages.getString("TemplateInputAssistance"); //$NON-NLS-1$
		Shell dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			WorkbenchRunner.sleep(100);
			dialog = UI.ui(() -> List.of(PlatformUI.getWorkbench().getDisplay().getShells()).stream()
					.filter(s -> title.equals(s.getText())).findFirst().orElse(null));
		}
		return dialog;
	}

	/** Presses the dialog's OK and returns the editor's text, closing the editor. */
	private static String pressOK(Shell shell, COBOLEditor editor) {
		find(shell, Button.class, b -> "OK".equals(b.getText())).notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
		String inserted = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
		UI.page().closeEditor(editor, false);
		return inserted;
	}

	/** Word validation rejects the contributor's reserved words, a character that no COBOL word holds and a word without a letter, and accepts a COBOL user word. */
	@Test
	void validationRejectsReservedWords() throws Exception {
		COBOLValidationManager validation = UI.ui(COBOLValidationManager::getInstrance);
		IStatus invoke = validation.validateCOBOLUserWord(true, false, "invoke", "PROGRAM-ID"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(IStatus.ERROR, invoke.getSeverity());
		assertTrue(invoke.getMessage().contains("reserved"), invoke.getMessage()); //$NON-NLS-1$
		assertTrue(validation.validateCOBOLUserWord(true, false, "PAYROLL-1", "PROGRAM-ID").isOK()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(IStatus.ERROR, validation.validateCOBOLUserWord(true, false, "PAY$ROLL", "PROGRAM-ID").getSeverity()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(IStatus.ERROR, validation.validateCOBOLUserWord(true, false, "123", "PROGRAM-ID").getSeverity()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static <T extends Control> T find(Control control, Class<T> type) {
		return find(control, type, c -> true);
	}

	private static <T extends Control> T find(Control control, Class<T> type, Predicate<T> test) {
		if (type.isInstance(control) && test.test(type.cast(control))) {
			return type.cast(control);
		}
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
