/*
 * Checks words entered in the UI against COBOL word rules and returns Eclipse Status objects
 * carrying localized messages. Reserved words come from the default contributor's language model,
 * captured once when an instance is built, or from a new COBOLLanguageModel when none is
 * available. validateCOBOLUserWord first tests for blanks in edit mode, and then that all
 * characters encode to the same byte length. It then applies either single-byte rules (allowed
 * characters, edge characters, length, reserved words, letters, underscores) or double-byte rules,
 * chosen by the first character. getInstrance returns one lazily created shared instance.
 */
package org.eclipse.cobol.ui.common;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.text.MessageFormat;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.common.ICOBOLContributor;
import org.eclipse.cobol.core.common.ICOBOLLanguageModel;
import org.eclipse.cobol.core.util.ValidationManager;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class COBOLValidationManager {

	private static String COBOL_RESERVED_WORD_ERROR = "Invalid.value.COBOL.reservedword.ErrorMessage"; //$NON-NLS-1$
	private static String COBOL_USER_WORD_ERROR = "Invalid.value.COBOL.userWord.ErrorMessage"; //$NON-NLS-1$

	private ICOBOLLanguageModel languageModel;
	{
		// Runs at construction, so the model stays fixed for the life of the instance.
		ICOBOLContributor contributor = CorePlugin.getDefault().getDefaultCOBOLContributor();
		languageModel = contributor == null ? null : contributor.getCOBOLLanguageModel();
	}

	private static COBOLValidationManager instance = null;

	public static COBOLValidationManager getInstrance() {
		if (instance == null) {
			instance = new COBOLValidationManager();
		}
		return instance;
	}

	/**
	 * Returns <code>true</code> if the <code>word</code> is a COBOL
	 * reserved word, otherwise <code>false</code>.
	 * 
	 * @param word
	 * @return
	 */
	public boolean isCOBOLReservedWord(String word) {
		boolean isReservedWord = false;

		String[] editorReservedWords = null;
		// A new fallback model is built on every call while no contributor model exists.
		if (languageModel != null)
			editorReservedWords = languageModel.getReservedWords();
		else
			editorReservedWords = new COBOLLanguageModel().getReservedWords();

		// Case-insensitive, so "move" matches a reserved "MOVE".
		for (int i = 0, length = editorReservedWords.length; i < length; i++) {
			if (word.equalsIgnoreCase(editorReservedWords[i])) {
				isReservedWord = true;
				break;
			}
		}

		return isReservedWord;
	}

	/**
	 * Returns a <code>Status</code> with <code>IStatus.ERROR</code> if the
	 * specified <code>word</code> is a COBOL reserved word, otherwise
	 * <code>Status</code> with <code>IStatus.OK</code>.
	 * 
	 * @param word
	 * @return
	 */
	public IStatus validateCOBOLReservedWord(String word, String fieldName) {
		// With no match, an OK status with an empty message is returned; the error message takes
		// the field name first and the word second.
		Status status = new Status(IStatus.OK, CBDTUiPlugin.getPluginId(), -1,
				"", null); //$NON-NLS-1$

		String message = ""; //$NON-NLS-1$
		if (isCOBOLReservedWord(word)) {
			message = MessageFormat.format(
					Messages.getString(COBOL_RESERVED_WORD_ERROR), new Object[] {
							fieldName, word });
			status = new Status(IStatus.ERROR, CBDTUiPlugin.getPluginId(), -1,
					message, null);
		}
		return status;
	}

	/**
	 * Returns a <code>Status</code> with <code>IStatus.ERROR</code> if the
	 * specified <code>word</code> is not a COBOL user word, otherwise
	 * <code>Status</code> with <code>IStatus.OK</code>.
	 * 
	 * @param word
	 * @return
	 */
	public IStatus validateCOBOLUserWord(boolean editMode, boolean isNILValue,
			String word, String fieldName) {
		String message = ""; //$NON-NLS-1$
		Status status = new Status(IStatus.OK, CBDTUiPlugin.getPluginId(), -1,
				"", null); //$NON-NLS-1$
		boolean charValid = true;
		// no validation to be done.
		if (isNILValue)
			return status;

		IStatus isOK = new Status(IStatus.OK, CBDTUiPlugin.getPluginId(), -1,
				"", null); //$NON-NLS-1$
		// Outside edit mode the blank check is skipped and treated as passed.
		if (editMode)
			isOK = ValidationManager.validateForBlankString(word);
		if (isOK.isOK()) {
			// let us ensure none of the mix characters was allowed.
			charValid = checkForMixCharacters(word);
		}
		if (isOK.isOK() && charValid) {
			// The first character's byte length in the platform default charset picks the rule
			// set; a length other than 1 or 2 skips both branches and leaves charValid true.
			if (word.length() > 0
					&& word.substring(0, 1).getBytes().length == 1) {
				// At first, let us check for invalid characters next other than
				// the OK characters (a to z,A to Z , 0 to 9, - , _) and
				// single byte katakana.

				char var = 0x20;
				// Each character must be an ASCII letter, digit, underscore or hyphen, or
				// halfwidth katakana; the first other character stops the scan.
				for (int i = 0; i < word.length(); i++) {
					var = word.charAt(i);
					if (((((var >= 0x61) && (var <= 0x7A))
							|| ((var >= 0x41) && (var <= 0x5A)) || (var == 0x5F)
							|| (var == 0x2D) || ((var >= 0x30) && (var <= 0x39))))) {
						charValid = true;
					} else {
						// min ok/valid next char
						if (isValidKatakana1ByteChar(word.substring(i, i + 1))) {
							continue;
						}
						charValid = false;
						break;
					}
				}
				// first char or last char of usercode should not be a special
				// character, according to usercode specification.
				if (charValid) {

					// The checks are tried in order and the first that fails decides: "-AB" fails
					// on its edge, a 31-character word on length, "A__B" on its double underscore,
					// and "A-B" passes.
					char firstchar = word.charAt(0);
					char lastchar = word.charAt(word.length() - 1);
					if ((firstchar == 0x2D) || (firstchar == 0x5F)
							|| (lastchar == 0x2D) || (lastchar == 0x5F)) {
						charValid = false;
					} else if (word.length() > 30) {
						charValid = false;
					} else if (isCOBOLReservedWord(word)) {
						charValid = false;
					} else if ((!hasAll_1ByteKanas(word))
							&& (!hasOneAlphabet(word)))
					{
						charValid = false;
					} else if ((hasConsecutiveUnderScores(word)))
					{
						charValid = false;
					} else {
						charValid = true;
					}
				}

			} else if (word.length() > 0
					&& word.substring(0, 1).getBytes().length == 2) {
				charValid = validateForJapaneseUserWord(word);
			}

			// A reserved word gets the reserved-word message; any other failure gets the user-word
			// message with the word first and the field name second.
			if (!charValid) {
				message = ""; //$NON-NLS-1$
				if (isCOBOLReservedWord(word)) {
					message = validateCOBOLReservedWord(word, fieldName)
							.getMessage();
				} else {
					message = MessageFormat.format(Messages
							.getString(COBOL_USER_WORD_ERROR), new Object[] {
							word, fieldName });
				}
				status = new Status(IStatus.ERROR, CBDTUiPlugin.getPluginId(),
						-1, message, null);
			}
		} else {
			// Here either the blank check failed, and its message gets ":" and the field name
			// appended, or the characters mixed byte lengths.
			if (!isOK.isOK()) {
				status = new Status(IStatus.ERROR, CBDTUiPlugin.getPluginId(),
						-1, isOK.getMessage().concat(":").concat(fieldName), //$NON-NLS-1$
						null);
			}
			if (!charValid) {
				String errorMessage = MessageFormat.format(Messages
						.getString(COBOL_USER_WORD_ERROR), new Object[] { word,
						fieldName });
				status = new Status(IStatus.ERROR, CBDTUiPlugin.getPluginId(),
						-1, errorMessage, null);
			}
		}
		return status;
	}

	private boolean hasOneAlphabet(String text) {
		int length = text.length();
		char ch;

		for (int i = 0; (i < length); i++) {

			ch = text.charAt(i);
			if (((ch >= 0x61) && (ch <= 0x7A)) || ((ch >= 0x41) && (ch <= 0x5A))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Accepts only U+FF61 to U+FF9F, the halfwidth katakana block.
	 */
	private boolean isValidKatakana1ByteChar(String text) {
		boolean isValid = false;
		char halfWidthChar = text.charAt(0);// NLSLA
		if ((halfWidthChar >= '\uFF61') && halfWidthChar <= '\uFF9F') {
			return true;
		}
		return isValid;
	}

	/**
	 * Looks only at the character after the first underscore; the caller has already rejected a
	 * trailing underscore, so i + 1 is in range.
	 */
	private boolean hasConsecutiveUnderScores(String text) {
		int i = text.indexOf("_"); //$NON-NLS-1$
		boolean consucutiveUdrScore = false;
		if (i > -1) {
			if (text.charAt(i + 1) == 0x5F) {
				consucutiveUdrScore = true;
			}
		}
		return consucutiveUdrScore;
	}

	private boolean validateForJapaneseUserWord(String text) {

		char var = 0x20;
		boolean isValid = true;

		// Double-byte words allow at most 30 characters, the same limit as single-byte words.
		if (!(text.length() > 30)) {
			if (!(isValidJapaneseCharacter(text))) {
				isValid = false;

			}
		} else {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Compares each character's encoded byte length with the first character's; an empty word
	 * passes.
	 */
	private boolean checkForMixCharacters(String word) {
		boolean validateTheStr = true;
		int allCharsLength = word.length();
		if (allCharsLength > 0) {
			String firstChar = word.substring(0, 1);
			int firstCharLength = firstChar.getBytes().length;
			for (int i = 0; i < allCharsLength; i++) {
				if (word.substring(i, i + 1).getBytes().length != firstCharLength) {
					validateTheStr = false;
					break;
				}
			}
		}
		return validateTheStr;
	}

	private boolean isValidJapaneseCharacter(String text) {
		boolean isValid = true;
		// Compares encoded bytes against three fixed strings: the first and last characters must
		// not match the second or third string, and no character may match the first.
		byte[] at = new String("?@").getBytes(); // NLSLA
		byte[] big = new String("?[").getBytes(); // NLSLA
		byte[] small = new String("?Q").getBytes(); // NLSLA
		if (text.length() > 0) {
			byte[] firstChar = text.substring(0, 1).getBytes();
			byte[] lastChar = text.substring(text.length() - 1, text.length())
					.getBytes();
			if (ifByteArraysSame(firstChar, big)
					|| ifByteArraysSame(firstChar, small)) {
				isValid = false;
			}
			if (ifByteArraysSame(lastChar, big)
					|| ifByteArraysSame(lastChar, small)) {
				isValid = false;
			}
			if (isValid) {
				int length = text.length();
				for (int i = 0; i < length; i++) {
					if (ifByteArraysSame(text.substring(i, i + 1).getBytes(),
							at)) {
						isValid = false;
						break;
					}
				}
			}
		}
		return isValid;
	}

	private boolean ifByteArraysSame(byte[] firstBytes, byte[] secondBytes) {
		// Only the first two bytes of each array are compared.
		int length = 2;
		for (int i = 0; i < length; i++) {
			if (firstBytes[i] != secondBytes[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True only when every character is halfwidth katakana; an empty string yields true.
	 */
	private boolean hasAll_1ByteKanas(String string) {
		boolean has1ByteKanas = true;
		int length = string.length();
		char byteValue;
		char min = '\uFF61';// NLSLA
		char max = '\uFF9F';// NLSLA
		String str = ""; //$NON-NLS-1$
		for (int i = 0; i < length; i++) {

			str = string.substring(i, i + 1);
			byteValue = str.charAt(0);// NLSLA
			if ((byteValue >= min) && (byteValue <= max)) {

			} else {
				return false;
			}

		}
		return has1ByteKanas;
	}

}
