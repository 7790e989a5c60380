/*
 * Integration tests that open .PLS files in the PLUS editor inside the running workbench and check
 * colouring, content assist, auto-indent, the tab-width preference and ruler breakpoints by
 * sending SWT events. open creates the PLUSIT project on first use and a new PROGn.PLS on each
 * call, numbered by a static counter so no two tests share a file. All widget work goes through
 * UI.ui, and closeEditors closes every editor after each test without saving.
 */
package com.fenrenix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fenrenix.tde.plus.PlusPlugin;
import com.fenrenix.tde.plus.editor.PlusEditor;
import com.fenrenix.tde.plus.editor.PlusLineBreakpoint;
import com.fenrenix.tde.plus.editor.PlusSourceViewerConfiguration;
import com.fenrenix.tde.plus.preferences.PlusPreferences;
import com.fenrenix.tde.plus.utils.PlusColorManager;

/** The PLUS editor on a .PLS file of a workspace project, driven as a user drives it. */
class PlusEditorIT {

	/**
	 * Counts the files made in this JVM; the project outlives each test, so a repeated name would
	 * make file.create fail on an existing file.
	 */
	private static int files;

	@AfterEach
	void closeEditors() throws Exception {
		UI.ui(() -> UI.page().closeAllEditors(false));
	}

	private static PlusEditor open(String text) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("PLUSIT"); //$NON-NLS-1$
		if (!project.exists()) {
			// The project is created and opened only once and then reused by every later call.
			project.create(null);
			project.open(null);
		}
		IFile file = project.getFile("PROG" + ++files + ".PLS"); //$NON-NLS-1$ //$NON-NLS-2$
		file.create(new ByteArrayInputStream(text.getBytes()), true, null);
		// Fails the test unless the editor the workspace chooses for .PLS is a PlusEditor, and
		// returns it with that type.
		return UI.ui(() -> assertInstanceOf(PlusEditor.class, IDE.openEditor(UI.page(), file)));
	}

	private static StyledText widget(PlusEditor editor) {
		// Reaches the source viewer through its ITextOperationTarget adapter; its StyledText holds
		// the style ranges and the caret.
		return ((ISourceViewer) editor.getAdapter(org.eclipse.jface.text.ITextOperationTarget.class)).getTextWidget();
	}

	private static String saved(PlusEditor editor) throws Exception {
		// Reads the workspace file, so it shows what the last save wrote rather than the editor's
		// buffer.
		return new String(editor.getEditorInput().getAdapter(IFile.class).getContents().readAllBytes());
	}

	/** Double-quoted comments, single-quoted strings and keywords in any case get their colours; F1 has a context. */
	@Test
	void coloursCommentsStringsAndKeywords() throws Exception {
		// Offsets in this line: 2 falls inside "note", 14 inside 'text', 21 inside the lowercase
		// begin, and 7 is the identifier x.
		PlusEditor editor = open("\"note\" x := 'text'; begin\n"); //$NON-NLS-1$
		UI.ui(() -> {
			StyledText text = widget(editor);
			assertEquals(PlusColorManager.SINGLE_LINE_COMMENT, text.getStyleRangeAtOffset(2).foreground.getRGB());
			assertEquals(PlusColorManager.STRING, text.getStyleRangeAtOffset(14).foreground.getRGB());
			StyleRange keyword = text.getStyleRangeAtOffset(21);
			assertEquals(PlusColorManager.KEYWORD, keyword.foreground.getRGB());
			assertEquals(SWT.BOLD, keyword.fontStyle);
			StyleRange other = text.getStyleRangeAtOffset(7);
			// The plain identifier may have no range, no colour or black, and any of these counts
			// as uncoloured.
			assertTrue(other == null || other.foreground == null || new RGB(0, 0, 0).equals(other.foreground.getRGB()));
			// A non-null help context is what F1 needs.
			assertNotNull(((IContextProvider) editor.getAdapter(IContextProvider.class)).getContext(null));
			return null;
		});
	}

	/** Ctrl+Space proposes the PLUS words that start with the typed prefix. */
	@Test
	void contentAssistProposesWords() throws Exception {
		// With the caret at offset 2, just after "CA", the whole document is the prefix.
		PlusEditor editor = open("CA"); //$NON-NLS-1$
		List<String> words = UI.ui(() -> {
			ISourceViewer viewer = (ISourceViewer) editor.getAdapter(org.eclipse.jface.text.ITextOperationTarget.class);
			// Builds its own configuration and asks the processor for the default content type,
			// rather than going through the editor's assistant.
			ICompletionProposal[] proposals = new PlusSourceViewerConfiguration(new PlusColorManager())
					.getContentAssistant(viewer).getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE)
					.computeCompletionProposals(viewer, 2);
			return Arrays.stream(proposals).map(ICompletionProposal::getDisplayString).toList();
		});
		// Compares the exact list, so an extra CA word or a different order fails.
		assertEquals(List.of("CASE", "CASEENTRY"), words); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Enter after BEGIN indents the next line; Enter after END puts END back under its BEGIN. */
	@Test
	void enterIndentsAfterBeginAndOutdentsEnd() throws Exception {
		// The document ends right after BEGIN with no newline, so the first Enter comes straight
		// after the keyword.
		PlusEditor editor = open("PROCEDURE P;\nBEGIN"); //$NON-NLS-1$
		String text = UI.ui(() -> {
			StyledText widget = widget(editor);
			enter(widget);
			widget.insert("X := 1;"); //$NON-NLS-1$
			enter(widget);
			widget.insert("END;"); //$NON-NLS-1$
			enter(widget);
			return editor.getDocument().get();
		});
		// Expected: a tab before the statement after BEGIN, END back at column 0, and the last
		// Enter adding an empty line with no indent.
		assertEquals("PROCEDURE P;\nBEGIN\n\tX := 1;\nEND;\n", text); //$NON-NLS-1$
	}

	/** The preference page refuses a tab width of 0 and stores 8, which the next save expands tabs to. */
	@Test
	void tabWidthPreferenceIsAppliedOnSave() throws Exception {
		PlusEditor editor = open("BEGIN\n\tX := 1;\nEND;\n"); //$NON-NLS-1$
		try {
			UI.ui(() -> {
				Shell shell = new Shell();
				PlusPreferences page = new PlusPreferences();
				page.createControl(shell);
				// Takes the first Text control in the page as the tab-width field.
				Text width = find(page.getControl(), Text.class);
				width.setText("0"); //$NON-NLS-1$
				// Each setText is followed by a KeyUp, and the next isValid call reflects the
				// value only after it.
				width.notifyListeners(SWT.KeyUp, new Event());
				assertFalse(page.isValid());
				width.setText("8"); //$NON-NLS-1$
				width.notifyListeners(SWT.KeyUp, new Event());
				assertTrue(page.isValid() && page.performOk());
				shell.dispose();
				editor.doSave(new NullProgressMonitor());
				return null;
			});
			assertEquals("BEGIN\n        X := 1;\nEND;\n", saved(editor)); //$NON-NLS-1$
		} finally {
			UI.ui(() -> {
				// Restored in finally so the stored width does not carry over into later tests.
				PlusPlugin.getDefault().getPreferenceStore().setToDefault("tabWidth"); //$NON-NLS-1$
				return null;
			});
		}
	}

	/** A double click in the ruler sets a breakpoint under the OS 2200 debug model; it stays over a save, a second one removes it. */
	@Test
	void rulerDoubleClickTogglesBreakpoint() throws Exception {
		PlusEditor editor = open("BEGIN\n\tX := 1;\nEND;\n"); //$NON-NLS-1$
		IFile file = editor.getEditorInput().getAdapter(IFile.class);
		Runnable doubleClickOnLine2 = () -> {
			IVerticalRulerInfo ruler = (IVerticalRulerInfo) editor.getAdapter(IVerticalRulerInfo.class);
			Event down = new Event();
			down.button = 1;
			// getLinePixel(1) is the top of the second line, counting from 0; adding 2 puts the
			// click inside that line.
			down.y = widget(editor).getLinePixel(1) + 2;
			Control column = ((Composite) ruler.getControl()).getChildren()[0];
			// MouseDown first, so the ruler records the line it was on before the double click
			// acts.
			column.notifyListeners(SWT.MouseDown, down);
			assertEquals(1, ruler.getLineOfLastMouseButtonActivity());
			column.notifyListeners(SWT.MouseDoubleClick, down);
		};
		UI.ui(() -> {
			doubleClickOnLine2.run();
			// Inserts a tab at offset 0, which adds no line, then saves, so the breakpoint has to
			// survive an edit and a save.
			editor.getDocument().replace(0, 0, "\t"); //$NON-NLS-1$
			editor.doSave(new NullProgressMonitor());
			return null;
		});
		IMarker[] markers = file.findMarkers(PlusLineBreakpoint.PlusLineBreakpointMarker, false, IResource.DEPTH_ZERO);
		assertEquals(1, markers.length);
		assertEquals(2, markers[0].getAttribute(IMarker.LINE_NUMBER, 0));
		IBreakpoint breakpoint = DebugPlugin.getDefault().getBreakpointManager().getBreakpoint(markers[0]);
		assertEquals("com.fenrenix.tde.debug.os2200", breakpoint.getModelIdentifier()); //$NON-NLS-1$
		UI.ui(() -> {
			// A second double click on the same line removes the breakpoint and its marker.
			doubleClickOnLine2.run();
			return null;
		});
		assertEquals(0, file.findMarkers(PlusLineBreakpoint.PlusLineBreakpointMarker, false, IResource.DEPTH_ZERO).length);
	}

	private static void enter(StyledText widget) {
		Event key = new Event();
		key.character = SWT.CR;
		key.keyCode = SWT.CR;
		// Moves the caret to the end first, so the key always acts after the last character.
		widget.setCaretOffset(widget.getCharCount());
		widget.notifyListeners(SWT.KeyDown, key);
	}

	/**
	 * Depth-first: the control itself if it matches, else the first match among its descendants,
	 * else null.
	 */
	private static <T> T find(Control control, Class<T> type) {
		if (type.isInstance(control))
			return type.cast(control);
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}
}
