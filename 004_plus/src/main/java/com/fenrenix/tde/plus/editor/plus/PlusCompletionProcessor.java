/*
 * Offers content-assist completions from the word lists in IPlusLanguageWords. Every word that
 * starts with the fragment PieceOfWord reports at the offset becomes a proposal replacing that
 * fragment. Matches are gathered into the shared proposalVector, turned into CompletionProposal
 * objects, and the vector is cleared before returning. No context information, auto-activation
 * characters, validator or error message are supplied.
 */
package com.fenrenix.tde.plus.editor.plus;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.plus.utils.PieceOfWord;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * This class will return content assist suggestions
 * 
 */
public class PlusCompletionProcessor implements IContentAssistProcessor, IPlusLanguageWords {
	/**
	 * Filled by computeCompletionProposals and emptied by turnProposalVectorIntoAdaptedArray; this
	 * instance state means the two calls must run as a pair.
	 */
	protected Vector proposalVector = new Vector();
	protected int currentIndex = 0;

	@SuppressWarnings("unchecked")
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		OS2200CorePlugin.logger.debug("");
		PieceOfWord pw = new PieceOfWord(viewer, offset);

		// allWords holds word arrays, each scanned with a case-sensitive startsWith, so an empty
		// fragment proposes every word and a word in two arrays is proposed twice.
		for (int i = 0; i < allWords.length; i++) {
			final String[] array = (String[]) allWords[i];
			for (int j = 0; j < array.length; j++) {
				if (array[j].startsWith(pw.getString()))
					proposalVector.add(array[j]);
			}
		}
		return turnProposalVectorIntoAdaptedArray(pw);
	}

	@SuppressWarnings("unchecked")
	protected ICompletionProposal[] turnProposalVectorIntoAdaptedArray(PieceOfWord pw) {
		OS2200CorePlugin.logger.debug("");

		final ICompletionProposal[] result = new ICompletionProposal[proposalVector.size()];
		int i = 0;

		for (Iterator<String> it = proposalVector.iterator(); it.hasNext(); i++) {
			String s = it.next();
			result[i] = new CompletionProposal(s, // the proposal text
					pw.getOffset(), // we're inserting at the caret position
					pw.getString().length(), // we're replacing the chars we've hit upon
					s.length()); // the caret stays after the end of the new string
		}
		// Clearing here keeps one request's matches out of the next.
		proposalVector.removeAllElements();
		return result;
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset) {
		OS2200CorePlugin.logger.debug("");
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		OS2200CorePlugin.logger.debug("");
		return null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		OS2200CorePlugin.logger.debug("");
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		OS2200CorePlugin.logger.debug("");
		return null;
	}

	@Override
	public String getErrorMessage() {
		OS2200CorePlugin.logger.debug("");
		return null;
	}
}
