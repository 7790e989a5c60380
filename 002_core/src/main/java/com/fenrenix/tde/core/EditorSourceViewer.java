/*
 * Cut and copy of selections that hold NUL characters are handled here and sent to the system
 * clipboard, with each NUL replaced by the "ControlChar" preference value; any other operation, or
 * a selection without NUL, goes to the standard SourceViewer handling.
 */
package com.fenrenix.tde.core;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * This is the editor for displaying the contents of the file,
 * picked up from the remote OS2200 file and the same is displayed in this editor.
 *
 */
public class EditorSourceViewer extends SourceViewer implements
		ITextDoubleClickStrategy {

	public EditorSourceViewer(Composite parent, IVerticalRuler verticalRuler,
			int styles) {
		super(parent, verticalRuler, styles);
	}

	public EditorSourceViewer(Composite composite,
			IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
			boolean showsAnnotationOverview, int i) {
		super(composite, verticalRuler, overviewRuler, showsAnnotationOverview, i);
	}

	/**
	 * Empty on purpose: as its own double-click strategy, this viewer takes no action on a
	 * double-click.
	 */
	public void doubleClicked(ITextViewer viewer) {
		// do nothing	
	}
	
	@Override
	public void doOperation(int operation) {
		StyledText text = null;
		String s = null;
		Pattern p = null;
		Toolkit toolkit = null;
		Clipboard clipboard = null;
		
		text = getTextWidget();
		s = text.getSelectionText();
		// The pattern matches only the NUL character (code 0).
		p = Pattern.compile("[\\x00]");
		
		// Selections holding NUL characters are copied with the configured control character
		if(p.matcher(s).find()) {
			switch (operation) {
			case ITextOperationTarget.CUT:{
				String output = getControlCharOutput(p, s);
				toolkit = Toolkit.getDefaultToolkit();
				clipboard = toolkit.getSystemClipboard();
				if(s != null) {
					clipboard.setContents(new StringSelection(output), null);						
					// The clipboard is set first, then the selection is removed from its start
					// offset for the selection's length. For example, 4 selected characters at
					// offset 10 remove offsets 10 to 13.
					text.replaceTextRange(text.getSelection().x, (s.length()),"");
				}
				break;
			}
			case ITextOperationTarget.COPY:{
				String output = getControlCharOutput(p, s);
				toolkit = Toolkit.getDefaultToolkit();
				clipboard = toolkit.getSystemClipboard();
				if(s != null) {
					clipboard.setContents(new StringSelection(output), null);
				}
				break;
			}
			default:
				super.doOperation(operation);
				break;
			}
		}
		else {
			super.doOperation(operation);
		}
	}

	/**
	 * Replaces every NUL in s with the configured control character by resetting the matcher onto
	 * s and calling replaceAll.
	 */
	private String getControlCharOutput(Pattern p, String s) {
		Matcher m = p.matcher("");
		m.reset(s);
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		String controlChar = store.getString("ControlChar");
		// Escape characters that have a meaning in a replacement string
		if(controlChar.equals("$") || controlChar.equals("\\")) {
			// With a "$" preference value, the replacement becomes "\$", so "a", NUL, "b" yields
			// "a$b" rather than a group-reference error.
			controlChar = "\\" + controlChar;
		}
		s = m.replaceAll(controlChar);
		return s;
	}

}
