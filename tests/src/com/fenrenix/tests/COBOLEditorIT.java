package com.fenrenix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.actions.COBOLBreakpointActionPopup;
import org.eclipse.cobol.ui.actions.COBOLShiftAction;
import org.eclipse.cobol.ui.common.text.COBOLTextFactory;
import org.eclipse.cobol.ui.dialogs.RenumberDialog;
import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.cobol.ui.freeformat.COBOLFreeFormatSourceViewerConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The COBOL editor on a fixed-format program in a workspace project, with its commands. */
class COBOLEditorIT {

	/**
	 * Document line indexes used below are 0-based. Index 8 is the DISPLAY line (000900) and index
	 * 9 is the STOP RUN line (001000). The sequence numbers step by 100, so a renumber is visible
	 * in columns 1-6.
	 */
	private static final String PROGRAM = """
			000100 IDENTIFICATION DIVISION.
			000200 PROGRAM-ID. PAYROLL.
			000300* Computes the pay
			000400 DATA DIVISION.
			000500 WORKING-STORAGE SECTION.
			000600 01 WS-PAY PIC 9(5) VALUE ZERO.
			000700 PROCEDURE DIVISION.
			000800 MAIN-PARA.
			000900     DISPLAY "PAY" WS-PAY
			001000     STOP RUN.
			"""; //$NON-NLS-1$

	private IProject project;
	private COBOLEditor editor;

	@BeforeEach
	void open() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("editor"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		IFile file = project.getFile("pay.cbl"); //$NON-NLS-1$
		file.create(new ByteArrayInputStream(PROGRAM.getBytes()), true, null);
		// The .cbl extension must bring up the COBOL editor, or the cast fails and every test
		// fails in setup.
		editor = UI.ui(() -> (COBOLEditor) IDE.openEditor(UI.page(), file));
	}

	@AfterEach
	void close() throws Exception {
		// The editor is closed without saving, so the edits made by a test are gone before the
		// project is deleted.
		UI.ui(() -> UI.page().closeEditor(editor, false));
		// Only the reference format is reset here. preferenceChangesApply resets its colour
		// itself.
		CBDTUiPlugin.getDefault().getPreferenceStore().setToDefault("Reference Format"); //$NON-NLS-1$
		project.delete(true, null);
	}

	private IDocument document() {
		return editor.getDocumentProvider().getDocument(editor.getEditorInput());
	}

	private StyleRange style(String word) throws Exception {
		// This styles the first occurrence of the word, so callers pick text that occurs first
		// where they mean it.
		return UI.ui(() -> editor.getCurrentSourceViewer().getTextWidget().getStyleRangeAtOffset(document().get().indexOf(word)));
	}

	private RGB color(String key) {
		return PreferenceConverter.getColor(CBDTUiPlugin.getDefault().getPreferenceStore(), key);
	}

	/** A .cbl file opens in the COBOL editor, coloured by category in the fixed format. */
	@Test
	void coloursAFixedFormatProgram() throws Exception {
		StyleRange reserved = style("DIVISION"); //$NON-NLS-1$
		assertEquals(color("cobol_reserved_word"), reserved.foreground.getRGB()); //$NON-NLS-1$
		assertEquals(SWT.BOLD, reserved.fontStyle & SWT.BOLD);
		assertEquals(color("cobol_comment"), style("Computes").foreground.getRGB()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(color("cobol_string"), style("\"PAY\"").foreground.getRGB()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(color("cobol_paragraphs"), style("MAIN-PARA").foreground.getRGB()); //$NON-NLS-1$ //$NON-NLS-2$
		// With the newline, indexOf finds WS-PAY where DISPLAY uses it, not where the 01 entry
		// defines it.
		assertEquals(color("ws_vars"), style("WS-PAY\n").foreground.getRGB()); //$NON-NLS-1$ //$NON-NLS-2$
		StyleRange sequence = style("000100"); //$NON-NLS-1$
		// The sequence area may be left unstyled (null) or get the default colour; both pass.
		assertTrue(sequence == null || color("cobol_default").equals(sequence.foreground.getRGB())); //$NON-NLS-1$
	}

	/** A colour and the reference format changed in the preferences show in the open editor. */
	@Test
	void preferenceChangesApply() throws Exception {
		IPreferenceStore store = CBDTUiPlugin.getDefault().getPreferenceStore();
		try {
			UI.ui(() -> {
				PreferenceConverter.setValue(store, "cobol_reserved_word", new RGB(1, 2, 3)); //$NON-NLS-1$
				store.setValue("Reference Format", "FREE"); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			});
			// The new colour must show without reopening the editor.
			assertEquals(new RGB(1, 2, 3), style("DIVISION").foreground.getRGB()); //$NON-NLS-1$
			// "000300*" is no comment line in the free format: its first non-blank is no '*'
			StyleRange text = style("Computes"); //$NON-NLS-1$
			assertTrue(text == null || !color("cobol_comment").equals(text.foreground.getRGB())); //$NON-NLS-1$
		} finally {
			UI.ui(() -> {
				store.setToDefault("cobol_reserved_word"); //$NON-NLS-1$
				return null;
			});
		}
	}

	/** Content assist offers the reserved words, the templates of the division and the program ids. */
	@Test
	void contentAssistProposes() throws Exception {
		List<String> proposals = UI.ui(() -> {
			ISourceViewer viewer = editor.getCurrentSourceViewer();
			int offset = document().get().indexOf("     STOP") + 5; //$NON-NLS-1$
			document().replace(offset, 0, "P"); //$NON-NLS-1$
			// A new free-format configuration supplies the content assistant here, rather than the
			// one the open editor holds.
			COBOLFreeFormatSourceViewerConfiguration configuration = new COBOLFreeFormatSourceViewerConfiguration(
					new COBOLTextFactory(CBDTUiPlugin.getDefault().getPreferenceStore()), editor);
			ICompletionProposal[] found = configuration.getContentAssistant(viewer)
					.getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE).computeCompletionProposals(viewer, offset + 1);
			return Stream.of(found).map(ICompletionProposal::getDisplayString).toList();
		});
		assertTrue(proposals.contains("PERFORM"), proposals.toString()); //$NON-NLS-1$
		assertTrue(proposals.contains("PERFORM UNTIL - PERFORM loop"), proposals.toString()); //$NON-NLS-1$
		assertTrue(proposals.contains("PAYROLL"), proposals.toString()); //$NON-NLS-1$
		// The FD template belongs to the DATA DIVISION, and the caret is in the PROCEDURE
		// DIVISION.
		assertFalse(proposals.contains("FD - File description"), proposals.toString()); //$NON-NLS-1$
	}

	/** Renumber rewrites columns 1-6 of every line, as one change that undoes at once. */
	@Test
	void renumberRewritesTheSequenceArea() throws Exception {
		String renumbered = UI.ui(() -> {
			// Start 5 and step 5 give 000005 on the first line and 10 × 5 = 000050 on the tenth.
			new RenumberDialog(editor.getSite().getShell(), editor).renumber(5, 5);
			return document().get();
		});
		assertTrue(renumbered.startsWith("000005 IDENTIFICATION DIVISION.\n000010 PROGRAM-ID."), renumbered); //$NON-NLS-1$
		assertTrue(renumbered.contains("\n000050     STOP RUN.\n"), renumbered); //$NON-NLS-1$
		UI.ui(() -> {
			editor.getAdapter(ITextOperationTarget.class).doOperation(ITextOperationTarget.UNDO);
			return null;
		});
		// One undo must bring back the text exactly, so the renumber has to be a single change.
		assertEquals(PROGRAM, document().get());
	}

	/** Typing follows the fixed-format columns: TAB goes to the next column tab stop, the update tag fills columns 1-6. */
	@Test
	void typingFollowsTheColumns() throws Exception {
		String line = UI.ui(() -> {
			// The tag "ab" is expected to fill columns 1-6 as "ab" and four blanks, in place of
			// 001000.
			CBDTUiPlugin.getDefault().getPreferenceStore().setValue("Tag-1-6", "ab"); //$NON-NLS-1$ //$NON-NLS-2$
			editor.setToggleUpdateTagSetting(true);
			int offset = document().get().indexOf("STOP"); //$NON-NLS-1$
			editor.selectAndReveal(offset, 0);
			editor.getCurrentSourceViewer().getTextWidget().insert("\t"); // column 12 to the stop at 16 //$NON-NLS-1$
			CBDTUiPlugin.getDefault().getPreferenceStore().setToDefault("Tag-1-6"); //$NON-NLS-1$
			return document().get(document().getLineOffset(9), document().getLineLength(9));
		});
		// 15 characters go before STOP: six for the tag area, the five original blanks, and four
		// from the tab, from column 12 to 16.
		assertEquals("ab             STOP RUN.\n", line); //$NON-NLS-1$
	}

	/** Shift right and left indent the selected lines and take the indent away again. */
	@Test
	void shiftMovesTheSelectedLines() throws Exception {
		String shifted = UI.ui(() -> {
			COBOLShiftAction right = new COBOLShiftAction("ShiftRight.", ITextOperationTarget.SHIFT_RIGHT); //$NON-NLS-1$
			right.setEditor(editor);
			editor.selectAndReveal(document().getLineOffset(8), document().getLineLength(8) + 3);
			right.run();
			return document().get();
		});
		// Shift right is expected to put four blanks in front of each selected line, sequence area
		// included.
		assertTrue(shifted.contains("\n    000900     DISPLAY \"PAY\" WS-PAY\n    001000"), shifted); //$NON-NLS-1$
		UI.ui(() -> {
			// There is no new selection. The shift left relies on the selection left by the shift
			// right, which must still cover both lines.
			COBOLShiftAction left = new COBOLShiftAction("ShiftLeft.", ITextOperationTarget.SHIFT_LEFT); //$NON-NLS-1$
			left.setEditor(editor);
			left.run();
			return null;
		});
		assertEquals(PROGRAM, document().get());
	}

	/** The next-problem command jumps to a problem marker; Add Breakpoint sets a COBOL line breakpoint. */
	@Test
	void problemsAndBreakpoints() throws Exception {
		IFile file = project.getFile("pay.cbl"); //$NON-NLS-1$
		IMarker problem = file.createMarker(IMarker.PROBLEM);
		Map<String, Object> attributes = new HashMap<>();
		// IMarker.LINE_NUMBER counts from 1, so 9 is the DISPLAY line.
		attributes.put(IMarker.LINE_NUMBER, 9);
		attributes.put(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		attributes.put(IMarker.MESSAGE, "undefined data name"); //$NON-NLS-1$
		problem.setAttributes(attributes);
		int line = UI.ui(() -> {
			editor.selectAndReveal(0, 0);
			editor.gotoError(true);
			return ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine();
		});
		assertEquals(8, line);
		boolean set = UI.ui(() -> {
			COBOLBreakpointActionPopup add = new COBOLBreakpointActionPopup(editor);
			add.update();
			add.run();
			return COBOLDebugUtil.lineBreakpointExists(file.getFullPath().toOSString(), 9);
		});
		assertTrue(set);
	}

	/** The start-up hook sets the control character and shows the OS 2200 menus only in the OS 2200 perspective. */
	@Test
	void startUpHook() throws Exception {
		assertEquals("~", PlatformUI.getPreferenceStore().getString("ControlChar")); //$NON-NLS-1$ //$NON-NLS-2$
		String[] perspectives = { "com.fenrenix.tde.OS2200Perspective", "org.eclipse.ui.resourcePerspective" }; //$NON-NLS-1$ //$NON-NLS-2$
		for (String id : perspectives) {
			UI.ui(() -> {
				UI.page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(id));
				return null;
			});
			// The start value is the opposite of the expected one, so the loop always polls at
			// least once.
			boolean enabled = !id.startsWith("com.fenrenix"); //$NON-NLS-1$
			// At most 50 polls 100 ms apart, about 5 seconds, for the activity to match the
			// perspective.
			for (int i = 0; i < 50 && enabled != id.startsWith("com.fenrenix"); i++) { // the hook starts in the background //$NON-NLS-1$
				WorkbenchRunner.sleep(100);
				enabled = UI.ui(() -> PlatformUI.getWorkbench().getActivitySupport().getActivityManager()
						.getEnabledActivityIds().contains("os2200.contributions")); //$NON-NLS-1$
			}
			assertEquals(id.startsWith("com.fenrenix"), enabled, id); //$NON-NLS-1$
		}
	}
}
