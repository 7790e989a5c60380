/*
 * Splits each line of a COBOL source into its first six columns, the sequence number area, and the
 * rest of the line, and can then regenerate the numbers and write the lines back to disk.
 * parseFile fills three shared buffers and a line count, and rewriteSequenceNumbers reads them
 * back through the getters, so a parse must come before renumber and getCombinedBuffer. The parse
 * also raises the pattern B flag when a number area is not numeric or does not increase. Start
 * number and step come from the plugin preference store through initialize, which the constructor
 * calls and which writes static fields shared by every instance.
 */
package org.eclipse.cobol.ui.common;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.build.BuildUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;

/**
 * Reads and rewrites the sequence number area of COBOL source files.
 * 
 */
public class COBOLSequenceNumberHandler {

	/**
	 * Six spaces, as wide as NUMBER_LENGTH, used for a blank number area so every line still takes
	 * exactly six characters.
	 */
	private static final String SPACES = "      "; //$NON-NLS-1$

	private static final String SPACE = " "; //$NON-NLS-1$

	private IPreferenceStore fStore;

	/**
	 * Step between two sequence numbers.
	 */
	private static int DEFAULT_STEP_VALUE = 0;

	/**
	 * Reset by each parse of non-empty input and set through updatePattern; read through
	 * isPatternB.
	 */
	private boolean isPATTERN_B = false;

	private static final char TAB = '\t'; // 0x9 Tab

	private static final char NEW_LINE = '\n'; // 0xA New Line

	private static final int MAXIMUM_NUMBER = 999999;

	/**
	 * Static and overwritten by initialize; rewriteSequenceNumbers passes it to Integer.parseInt,
	 * so it must hold only digits.
	 */
	static String START_NUMBER = "000100";//$NON-NLS-1$

	private static int MAX_NUMBER = MAXIMUM_NUMBER;

	private static int MIN_STEP_VALUE = 1;

	private static int NUMBER_LENGTH = 6;

	private static final String END_OF_LINE = "\n"; //$NON-NLS-1$

	/**
	 * Six characters per line joined by '\n', so the area of line i starts at offset 7 * i, which
	 * getCombinedBuffer relies on.
	 */
	StringBuffer fSequenceNumberBuffer = null;

	/**
	 * Text from column 7 onward of each line, each followed by a line break.
	 */
	StringBuffer fDocumentTextBuffer = null;

	StringBuffer fLastSavedSequenceNumberBuffer = null;

	int noOfLines = 0;

	/**
	 * Default Constructor
	 */
	public COBOLSequenceNumberHandler() {
		initialize();
	}

	/**
	 * Recalculate and invoke rewriting of Sequence Numbers
	 *
	 */
	public void rewriteSequenceNumbers(IProject project, final File[] files) {

		// The preference is read on every call; a free-format source has no sequence area, so
		// nothing is rewritten.
		String sourceLevel = CBDTUiPlugin.getDefault().getPreferenceStore()
				.getString(IReferenceFormatConstants.REFERENCE_FORMAT_KEY);

		if (!sourceLevel.equals(IReferenceFormatConstants.FREE_FORMAT)) {

			if (files.length == 0) {
				return;
			}

			for (int i = 0; i < files.length; i++) {
				String file = files[i].getName();
				if (BuildUtil.isCobolFileExtn(file)) {
					// Only the file name is used, so the file is looked up relative to the project
					// root.
					IFile iFile = project.getFile(file);
					parseFile(iFile, null);
					StringBuffer sequenceNumberBuffer = getSequenceNumberBuffer();
					StringBuffer documentTextBuffer = getDocumentTextBuffer();
					// Both buffers are null after parseFile(IFile) caught an exception, and that
					// file is then skipped.
					if (sequenceNumberBuffer == null || documentTextBuffer == null) {
						continue;
					}
					Document document = new Document();
					document.set(documentTextBuffer.toString());

					// The parsed buffer is cleared and refilled; for example start 100, step 10
					// and 3 lines give "000100\n000110\n000120".
					sequenceNumberBuffer = renumber(
							sequenceNumberBuffer,
							Integer.parseInt(getStartNumber()),
							getDefaultStepValue(), getNoOfLines());

					StringBuffer combinedBuffer = getCombinedBuffer(document,
							sequenceNumberBuffer, getNoOfLines());

					// The file at the workspace file's location is deleted and recreated, and
					// files[i] is replaced so the caller's array holds the new File.
					String fileLocation = iFile.getLocation().toOSString();
					File toBeDeleted = new java.io.File(fileLocation);
					toBeDeleted.delete();
					files[i] = new File(fileLocation);
					try {
						writeContentsToFile(files[i], combinedBuffer);
					}
					catch (Exception e) {
						CBDTUiPlugin.logError(e);
					}
				}
			}
		}
	}

	/**
	 * @param sourceFile
	 */
	public void parseFile(IFile sourceFile, String encoding) {
		InputStream fileStream = null;
		try {
			// The stream is closed by the finally block of the stream overload.
			fileStream = sourceFile.getContents();
			parseFile(fileStream, encoding);
		} catch (Exception e) {
			// All results are cleared so callers see null buffers rather than results from an
			// earlier parse.
			fSequenceNumberBuffer = null;
			fDocumentTextBuffer = null;
			fLastSavedSequenceNumberBuffer = null;
			noOfLines = 0;
			CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * @param fileStream
	 */
	public void parseFile(InputStream fileStream, String encoding) {
		BufferedReader reader = null;

		try {
			// without an encoding the platform default is used
			if (encoding != null)
				reader = new BufferedReader(new InputStreamReader(fileStream,
						encoding));
			else
				reader = new BufferedReader(new InputStreamReader(fileStream));
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}

		// Fresh buffers on every call, so the results of any earlier parse are lost.
		fSequenceNumberBuffer = new StringBuffer();
		fDocumentTextBuffer = new StringBuffer();
		fLastSavedSequenceNumberBuffer = new StringBuffer();

		String currentLine = null;
		String previousLine = null;

		try {
			currentLine = reader.readLine();
			previousLine = null;

			StringBuffer numberBuffer = new StringBuffer();

			// Empty input returns with empty buffers; the line count and pattern flag are not
			// reset on this path.
			if (currentLine == null) {
				return;
			}

			int number = 0;
			isPATTERN_B = false;

			int previousNumber = 0;
			noOfLines = 0;

			// currentLine reads one line ahead, so the loop knows while working on previousLine
			// whether it is the last line.
			while (currentLine != null) { // Loop for each line
				noOfLines++;

				previousLine = currentLine;
				currentLine = reader.readLine();

				if (previousLine.length() != 0) {
					int charIndex = 0;
					int maxRowIndex = NUMBER_LENGTH;

					if (previousLine.length() < NUMBER_LENGTH) {
						maxRowIndex = previousLine.length();
					}

					// A tab in the first six columns becomes one space, so "\t00010" yields "
					// 00010" and the area stays six characters wide.
					while (charIndex < maxRowIndex) { // Loop for each character
						// in a row
						if (previousLine.charAt(charIndex) == TAB)
							numberBuffer.append(SPACE);
						else
							numberBuffer.append(previousLine.charAt(charIndex));
						charIndex++;
					}

					// Short lines are padded, so a line "12" gives the area "12    ".
					while (charIndex < NUMBER_LENGTH) {
						numberBuffer.append(SPACE);
						charIndex++;
					}

					// A line of six or fewer characters adds no text but still gets its line break
					// below.
					if (previousLine.length() > NUMBER_LENGTH) {
						String subString = previousLine.substring(NUMBER_LENGTH,
								previousLine.length());
						fDocumentTextBuffer.append(subString);
					}
				}
				else {
					numberBuffer.append(SPACES);
				}

				fSequenceNumberBuffer.append(numberBuffer);

				try {
					// A first parse only to flag non-numeric areas; a blank or space-led area such
					// as " 00010" also fails here and sets pattern B.
					number = Integer.parseInt(numberBuffer.toString());
				}
				catch (NumberFormatException e) {
					updatePattern();
				}

				try {
					// Blank areas skip the order check; otherwise numbers must strictly increase,
					// so 000200 after 000200 sets pattern B.
					if (!numberBuffer.toString().equals(SPACES)) {
						number = Integer.parseInt(numberBuffer.toString());
						if ((previousNumber >= number)
								|| (number > MAXIMUM_NUMBER)) {
							updatePattern();
						}
					}
				}
				catch (NumberFormatException e) {
					updatePattern();
				}

				// After a failed parse, number still holds the last value that parsed, and that
				// carries on into the next comparison.
				previousNumber = number;

				// Line breaks are added only between lines, so neither buffer gets a break after
				// its last line here.
				if (currentLine != null) {
					fSequenceNumberBuffer.append(NEW_LINE);
					fDocumentTextBuffer.append(END_OF_LINE);
				}
				else {
					// Drop a trailing empty line.
					if (numberBuffer.toString().equals(SPACES)
							&& previousLine.length() == 0) {
						// A trailing empty line is dropped by removing its six spaces and the
						// break before them, so "000100\n      " becomes "000100"; noOfLines still
						// counts that line.
						fSequenceNumberBuffer.delete(fSequenceNumberBuffer
								.length()
								- (NUMBER_LENGTH + 1),
								fSequenceNumberBuffer.length());
						fDocumentTextBuffer.delete(fDocumentTextBuffer.length()
								- END_OF_LINE.length(), fDocumentTextBuffer
								.length());
					}
					// The text buffer always ends with exactly one line break.
					fDocumentTextBuffer.append(END_OF_LINE);
				}
				numberBuffer.delete(0, numberBuffer.length());
			}
		}
		catch (IOException ioe) {
			CBDTUiPlugin.logError(ioe);
			return;
		}
		finally {
			// Both the stream and the reader are closed whether the loop ended normally or by
			// IOException.
			try {
				if (fileStream != null)
					fileStream.close();
				if (reader != null)
					reader.close();
			}
			catch (IOException ioe) {
				CBDTUiPlugin.logError(ioe);
			}

		}

	}

	public static void writeContentsToFile(File file, StringBuffer content)
			throws IOException {

		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
				new FileOutputStream(file));

		// Bytes come from the platform default charset, and the file is overwritten from the
		// start.
		bufferedOutputStream.write(content.toString().getBytes());
		bufferedOutputStream.close();
	}

	/**
	 * For each line i, takes the six characters at offset 7 * i of the number buffer, then line i
	 * of the document including its delimiter; for i = 2 that is characters 14 to 19. After a
	 * BadLocationException or NullPointerException it returns what was built so far.
	 */
	public StringBuffer getCombinedBuffer(Document document,
			StringBuffer sequenceNumberBuffer, int noOfLines) {

		StringBuffer combinedBuffer = new StringBuffer();

		try {
			int lineOffset = 0;
			int columnOffSet = IReferenceFormatConstants.NUMBER_LENGTH;
			int columnendOffSet = columnOffSet + 1;

			for (int i = 0; i < noOfLines; i++) {
				lineOffset = document.getLineOffset(i);
				combinedBuffer
						.append(sequenceNumberBuffer.substring(
								columnendOffSet * i, columnOffSet
										+ columnendOffSet * i)).append(
								document.get(lineOffset, document
										.getLineLength(i)));
			}
		}
		catch (BadLocationException e) {
			CBDTUiPlugin.logError(e);
		}
		catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		}
		return combinedBuffer;
	}

	/**
	 * Initialize default values from the preference store
	 */
	public void initialize()
	{
		// Only NullPointerException is caught, so a non-numeric "Incremental Value" sends a
		// NumberFormatException out to the caller, including the constructor.
		try {
			fStore = CBDTUiPlugin.getDefault().getPreferenceStore();
			START_NUMBER = fStore
					.getString("Initial Value"); //$NON-NLS-1$
			DEFAULT_STEP_VALUE = Integer.parseInt(fStore
					.getString("Incremental Value")); //$NON-NLS-1$
			MAX_NUMBER = MAXIMUM_NUMBER;
			MIN_STEP_VALUE = 1;
			NUMBER_LENGTH = 6;
		}
		catch (NullPointerException npe) {
			CBDTUiPlugin.logError(npe);
		}
	}

	private void updatePattern() {
		isPATTERN_B = true;
	}

	/**
	 * True when the last parse found sequence numbers that are not numeric or do not increase.
	 */
	public boolean isPatternB() {
		return isPATTERN_B;
	}

	/**
	 * re initialize the sequence numbers
	 * 
	 * @param str
	 * @param next
	 * @param step
	 * @return
	 */
	public StringBuffer renumber(StringBuffer str, int next, int step,
			int noOfLines) {

		// Rebuilds str in place: the first line gets next and each later line the previous value
		// plus step. Values above MAX_NUMBER become six spaces, so start 999990 with step 10 gives
		// "999990" and then blanks. One number is written even when noOfLines is 0.
		try {
			StringBuffer newBuffer = new StringBuffer();

			int index = 0;
			str.delete(0, str.length());
			newBuffer.append(next);
			addLeadingZeroes(newBuffer);
			str.append(newBuffer).append(NEW_LINE);
			int number = 0;

			number = next;
			for (index = 0; index < noOfLines - 1; index++) {
				newBuffer.delete(0, newBuffer.length());
				number = number + step;
				if (number > MAX_NUMBER)
					newBuffer.append(SPACES); //$NON-NLS-1$
				else
					newBuffer.append(number);
				addLeadingZeroes(newBuffer);
				str.append(newBuffer).append(NEW_LINE);
			}

			// Remove the last NEW_LINE char.
			if (str.substring(str.length() - END_OF_LINE.length(), str.length())
					.equals(END_OF_LINE)) {
				str.deleteCharAt(str.length() - 1);
			}

		}
		catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		}
		return str;
	}

	private void addLeadingZeroes(StringBuffer newBuffer) {

		// Pads on the left to six characters, so 100 becomes "000100"; the six-space blank is
		// already full length and stays unchanged.
		int count = NUMBER_LENGTH - newBuffer.length();
		for (int i = 0; i < count; i++) {
			newBuffer.insert(0, '0');
		}
	}

	public StringBuffer getSequenceNumberBuffer() {
		return fSequenceNumberBuffer;
	}

	public void setSequenceNumberBuffer(StringBuffer sequenceNumberBuffer) {
		fSequenceNumberBuffer = sequenceNumberBuffer;
	}

	public StringBuffer getDocumentTextBuffer() {
		return fDocumentTextBuffer;
	}

	public void setDocumentTextBuffer(StringBuffer documentTextBuffer) {
		fDocumentTextBuffer = documentTextBuffer;
	}

	public int getNoOfLines() {
		return noOfLines;
	}

	public void setNoOfLines(int noOfLines) {
		this.noOfLines = noOfLines;
	}

	public static int getDefaultStepValue() {
		return DEFAULT_STEP_VALUE;
	}

	public static int getMaxNumber() {
		return MAX_NUMBER;
	}

	public static int getMinStepValue() {
		return MIN_STEP_VALUE;
	}

	public static String getStartNumber() {
		return START_NUMBER;
	}

}
