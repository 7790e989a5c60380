package org.eclipse.cobol.ui.freeformat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.common.ICOBOLContributor;
import org.eclipse.cobol.core.common.ICOBOLLanguageModel;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.common.COBOLLanguageModel;
import org.eclipse.cobol.ui.common.text.COBOLTextFactory;
import org.eclipse.cobol.ui.editor.COBOLAnnotationHover;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Viewer configuration of the COBOL editor and of the colour preview (no editor) for every
 * reference format: colouring by the text factory, content assist, annotation hover.
 */
public class COBOLFreeFormatSourceViewerConfiguration extends TextSourceViewerConfiguration {

	/**
	 * "ID" is the short form of IDENTIFICATION; getDivision maps it back.
	 */
	private static final String[] DIVISIONS = { "IDENTIFICATION", "ID", "ENVIRONMENT", "DATA", "PROCEDURE" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private final COBOLTextFactory fTextFactory;

	private final ITextEditor fEditor;

	/**
	 * @param editor the editor, <code>null</code> for a viewer that is no editor
	 */
	public COBOLFreeFormatSourceViewerConfiguration(COBOLTextFactory textFactory, ITextEditor editor) {
		fTextFactory = textFactory;
		fEditor = editor;
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		// The whole document is one content type, coloured by the factory's code scanner.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(fTextFactory.getCodeScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
		return reconciler;
	}

	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		// A viewer that is no editor gets no content assist, because the processor reads the
		// editor's input.
		if (fEditor == null)
			return null;
		ContentAssistant assistant = new ContentAssistant();
		assistant.setContentAssistProcessor(new COBOLCompletionProcessor(), IDocument.DEFAULT_CONTENT_TYPE);
		// A single matching proposal is inserted without showing the list.
		assistant.enableAutoInsert(true);
		assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		return assistant;
	}

	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		return new COBOLAnnotationHover();
	}

	/**
	 * Hover texts (COBOLAnnotationHover) are HTML.
	 */
	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
		return parent -> new DefaultInformationControl(parent, false);
	}

	public int getTabWidth(ISourceViewer sourceViewer) {
		return CBDTUiPlugin.getDefault().getPreferenceStore().getInt("Tab Width"); //$NON-NLS-1$
	}

	/**
	 * Shift right and left move by "Tab Width" blanks while "Use Spaces for TABS" is on, as the
	 * COBOL text keeps no tabs then.
	 */
	public String[] getIndentPrefixes(ISourceViewer sourceViewer, String contentType) {
		// The preference is stored as a string and compared with "TRUE" ignoring case.
		if ("TRUE".equalsIgnoreCase(CBDTUiPlugin.getDefault().getPreferenceStore().getString("Use Spaces for TABS"))) //$NON-NLS-1$ //$NON-NLS-2$
			return new String[] { " ".repeat(getTabWidth(sourceViewer)) }; //$NON-NLS-1$
		return super.getIndentPrefixes(sourceViewer, contentType);
	}

	/**
	 * Proposes, for the word before the caret, the reserved words, figurative constants and
	 * special registers of the selected reserved word set, the templates of the DIVISION the
	 * caret is in, and the PROGRAM-IDs of the project.
	 */
	private class COBOLCompletionProcessor implements IContentAssistProcessor {

		public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
			IDocument document = viewer.getDocument();
			List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
			try {
				int start = offset;
				// '-' and '_' count as word characters, so "WORKING-STORAGE" is one prefix.
				while (start > 0 && isWordPart(document.getChar(start - 1)))
					start--;
				// The English locale keeps upper-casing independent of the default locale.
				String prefix = document.get(start, offset - start).toUpperCase(Locale.ENGLISH);
				IRegion line = document.getLineInformationOfOffset(start);
				String division = getDivision(document, document.getLineOfOffset(offset));
				if (division != null) {
					// a template written from column 1 replaces the blanks before the word too
					boolean blanksBefore = document.get(line.getOffset(), start - line.getOffset()).trim().length() == 0;
					int from = blanksBefore ? line.getOffset() : start;
					List<Template> templates = new COBOLLanguageModel().getTemplateByName(division);
					for (Template template : templates) {
						// The match is a prefix match ignoring case; an empty prefix matches every
						// template.
						if (template.getName().toUpperCase(Locale.ENGLISH).startsWith(prefix))
							proposals.add(createTemplateProposal(template, from, offset - from));
					}
				}
				// The TreeSet sorts the words and drops duplicates among reserved words,
				// constants, registers and PROGRAM-IDs.
				TreeSet<String> words = new TreeSet<String>(getWords());
				// fEditor is not null here, because without an editor no content assistant is
				// created.
				IFile file = fEditor.getEditorInput().getAdapter(IFile.class);
				// A file outside the workspace adds no PROGRAM-IDs.
				IPath location = file == null ? null : file.getProject().getLocation();
				if (location != null)
					words.addAll(Arrays.asList(new COBOLLanguageModel().getProgramIDs(location.toOSString())));
				for (String word : words) {
					if (word.toUpperCase(Locale.ENGLISH).startsWith(prefix))
						proposals.add(new CompletionProposal(word, start, offset - start, word.length()));
				}
			} catch (BadLocationException e) {
				CBDTUiPlugin.logError(e);
			}
			return proposals.toArray(new ICompletionProposal[proposals.size()]);
		}

		/**
		 * Inserts the template's pattern with its parameters ${name} written as their names, the
		 * caret on the first one.
		 */
		private ICompletionProposal createTemplateProposal(Template template, int offset, int length) {
			// "MOVE ${src} TO ${dst}" becomes "MOVE src TO dst". The first "${" is at 5 in the
			// pattern, and the text before it is unchanged, so the caret also lands at 5 in the
			// result.
			String text = template.getPattern().replaceAll("\\$\\{([^}]*)\\}", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
			int first = template.getPattern().indexOf("${"); //$NON-NLS-1$
			return new CompletionProposal(text, offset, length, first < 0 ? text.length() : first, null,
					template.getName() + " - " + template.getDescription(), null, template.getPattern()); //$NON-NLS-1$
		}

		private List<String> getWords() {
			String set = CBDTUiPlugin.getDefault().getPreferenceStore().getString("Reserved Word"); //$NON-NLS-1$
			List<String> words = new ArrayList<String>();
			// The contributor's language model is used when one exists, the built-in model
			// otherwise. Either one gets the reserved word set of the preferences first.
			ICOBOLContributor contributor = CorePlugin.getDefault().getDefaultCOBOLContributor();
			if (contributor != null) {
				ICOBOLLanguageModel model = contributor.getCOBOLLanguageModel();
				model.setReservedSet(set);
				words.addAll(Arrays.asList(model.getReservedWords()));
				words.addAll(Arrays.asList(model.getFigurativeConstants()));
				words.addAll(Arrays.asList(model.getSpecialRegisters()));
			} else {
				COBOLLanguageModel model = new COBOLLanguageModel();
				model.setReservedSet(set);
				words.addAll(Arrays.asList(model.getReservedWords()));
				words.addAll(Arrays.asList(model.getFigurativeConstants()));
				words.addAll(Arrays.asList(model.getSpecialRegisters()));
			}
			return words;
		}

		/**
		 * The name of the last "xxx DIVISION" header at or above the line, as the template
		 * categories are named ("PROCEDURE DIVISION"), or null above the first one.
		 */
		private String getDivision(IDocument document, int lineNumber) throws BadLocationException {
			for (int i = lineNumber; i >= 0; i--) {
				IRegion line = document.getLineInformation(i);
				String text = document.get(line.getOffset(), line.getLength());
				// Comment lines are skipped, so a DIVISION written in a comment does not count.
				if (fTextFactory.isCommentLine(text))
					continue;
				text = text.toUpperCase(Locale.ENGLISH);
				for (int d = 0; d < DIVISIONS.length; d++) {
					// The division word must start the line or follow whitespace, and DIVISION
					// must be a whole word. "000100 DATA DIVISION." matches; "MYDATA DIVISION"
					// does not.
					if (text.matches("(.*\\s)?" + DIVISIONS[d] + "\\s+DIVISION\\b.*")) //$NON-NLS-1$ //$NON-NLS-2$
						return ("ID".equals(DIVISIONS[d]) ? DIVISIONS[0] : DIVISIONS[d]) + " DIVISION"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return null;
		}

		private boolean isWordPart(char c) {
			return Character.isLetterOrDigit(c) || c == '-' || c == '_';
		}

		public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
			// Null here: there is no context information and no auto activation, so proposals
			// appear only on request.
			return null;
		}

		public char[] getCompletionProposalAutoActivationCharacters() {
			return null;
		}

		public char[] getContextInformationAutoActivationCharacters() {
			return null;
		}

		public String getErrorMessage() {
			return null;
		}

		public IContextInformationValidator getContextInformationValidator() {
			return null;
		}
	}
}
