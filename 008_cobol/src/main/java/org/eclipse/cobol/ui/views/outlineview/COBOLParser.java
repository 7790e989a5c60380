/*
 * Builds an outline tree of a COBOL program from an Eclipse file or editor document. It reads the
 * source line by line, skips comment lines, and passes each line to createElement along with the
 * parent and container elements returned for the previous line. createElement classifies a line
 * with keyword matchers built on getParagraphColumn (a keyword followed by a name or period) and
 * getDivisionLine (a keyword followed by a second word such as DIVISION or PROGRAM). It opens
 * Elements for programs, classes, methods, factories, objects, divisions, declaratives, sections
 * and paragraphs, and closes open ones by walking up the tree and setting end lines. Column
 * arithmetic depends on the static program format and on fromFile, which together decide whether a
 * sequence area and indicator column are skipped. Meanwhile the static buffers collect section,
 * paragraph and data-item names, and the procedure text prepared by parseDocument lets data items
 * with no whole-word reference be listed as unreferenced.
 */
package org.eclipse.cobol.ui.views.outlineview;

import com.fenrenix.os2200.util.MemChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.common.IReferenceFormatConstants;
import org.eclipse.cobol.ui.common.LineReader;
import org.eclipse.cobol.ui.common.LineWrapper;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * This is a COBOL parser
 * which will parse the given file and extract all the divisions, 
 * sections, paragraphs, classes, methods, objects, programs and maintains
 * line numbers for each element and stores them in a tree structure
 * and this parser also aware of different program format 
 * such as fixed, free and variable formats
 */

public class COBOLParser {

	/**
	 * Shared by every parser instance because it is static, so setProgramFormat and
	 * isCommentAvailableInLine(text, mode) change it for all of them. isStructuredFormat maps
	 * "FIXED" to 2, "VARIABLE" to 3, and null or any other value, "FREE" included, to 1.
	 */
	private static String	fCurrentFormat	= null;
	/**
	 * True only while parseFile(IFile) drives the parse; in fixed and variable formats it makes
	 * column scans start after IReferenceFormatConstants.NUMBER_LENGTH characters.
	 * parseFile(IFile, IDocument) sets it false, while parseDocument keeps whatever value was last
	 * set.
	 */
	private boolean			fromFile		= false;

	/**
	 * Root of the outline tree, with data "main"; each parse replaces it, and parseFile(IFile) may
	 * replace it with the registry's cached tree.
	 */
	private Element startElement = new Element();

	// Used to read the lines from the input
	private LineReader fLineReader = null;

	/**
	 * Maps an element's start line, as an Integer, to the element; createElement fills it and
	 * getElementAtPostion searches it. Because put replaces an existing key's value, only the last
	 * element created at a given start line is kept.
	 */
	HashMap fLineMap = new HashMap();
	/**
	 * Line numbers of END lines that arrived when the open parent was the root and so closed
	 * nothing; a later parse that closes a block on such a line removes the number again.
	 */
	ArrayList fUnusedEnds = new ArrayList();

	/**
	 * Last line fetched by getValidLine when a name continues on a later line; createElement
	 * compares its lineno with the reader's line to reread that line for the AS literal.
	 */
	private LineWrapper fLineWrapper = null;
	/**
	 * Section name from the most recent getSectionColumn match, written by checkSectionPara while
	 * isPara is false and read right after the call by createElement and isElementValid.
	 */
	public String sectionName = " ";
	/**
	 * Paragraph name from the most recent getParaColumn match, written by checkSectionPara while
	 * isPara is true.
	 */
	public String paraName = " ";
	/**
	 * Selects which of sectionName and paraName checkSectionPara writes; getSectionColumn sets it
	 * false and getParaColumn sets it true just before calling it.
	 */
	boolean isPara = false;
	/**
	 * Index where checkSectionPara expects a header name to begin: characters strPt to strPt+3
	 * must not be blank, and the name is taken from strPt-1 up to the keyword or period.
	 */
	public int strPt = 7;
	/**
	 * Cleared by isKeywordAvailableInLine when the word it looked for lies at or after a '*'; the
	 * next getParaColumn call then returns 0 once without looking at its line and sets it back to
	 * true.
	 */
	boolean isParagraph = true;
	/**
	 * Static comma-separated lists shared by all instances: new section names, new paragraph
	 * names, every data-item name found by createElement, and those with no whole-word reference
	 * in the procedure text. Only initialize empties them; the parse methods keep appending.
	 */
	public static StringBuffer sectionArr = new StringBuffer();
    public static StringBuffer paraArr = new StringBuffer();
    public static StringBuffer varArr = new StringBuffer();
    public static StringBuffer unreferencedVarArr = new StringBuffer();
    /**
     * Upper-cased procedure division text built by parseDocument, with periods and commas replaced
     * by spaces and each kept line prefixed by a space, so a data name can be searched as " NAME
     * ". It is null before parseDocument runs and when the document has no "PROCEDURE ".
     */
    private String wholeProg = null;

	/**
	 * Reserved section names kept out of sectionArr; getSectionColumn splits on commas and
	 * compares ignoring case.
	 */
	final String sectionNames = "CONFIGURATION,INPUT-OUTPUT,FILE,WORKING-STORAGE,COMMON-STORAGE,LOCAL-STORAGE,LINKAGE";
	/**
	 * Reserved paragraph names kept out of paraArr by getParaColumn.
	 */
	final String paragraphNames = "SOURCE-COMPUTER,OBJECT-COMPUTER,SPECIAL-NAMES,FILE-CONTROL,I-O-CONTROL";
    /**
     * Two-digit level numbers that mark a data-item line; createElement tests the first two
     * characters with contains, so a one-digit level such as "5 X" fails because "5 " is not in
     * the list.
     */
    final String levelNums = "01,02,03,04,05,06,07,08,09,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,66,77,88";
	/**
	 * The trailing space lets parseDocument find "PROCEDURE DIVISION" but not a longer word such
	 * as PROCEDURE-NAME.
	 */
	private final String PROCEDURE = "PROCEDURE "; //$NON-NLS-1$
	private final String EMPTY_STR = ""; //$NON-NLS-1$
	private final String SINGLE_SPACE = " "; //$NON-NLS-1$
	private final String PERIOD = "."; //$NON-NLS-1$
	private final String COMMA = ","; //$NON-NLS-1$
	private final char ASTERISK_CHAR = '*';	
	
	/**
	 * Empties the four static name buffers; since every instance shares them, call it before a
	 * parse whose lists should describe that parse alone.
	 */
	public void initialize(){	    
	    sectionArr.delete(0,sectionArr.length());
	    paraArr.delete(0,paraArr.length());
	    varArr.delete(0,varArr.length());
	    unreferencedVarArr.delete(0, unreferencedVarArr.length());
	}

	/**
	 * Finds aWord as the clause keyword of the line and returns a column after it, or 0. Fixed and
	 * variable formats compare the first token exactly; free format accepts the word anywhere
	 * after a space and before any '*'. With requirePeriod false the result is one past the first
	 * nonblank after the word. With requirePeriod true, PROGRAM-ID, CLASS-ID and METHOD-ID also
	 * need a name after them. Example: fixed format, a document line "       PROGRAM-ID. HELLO."
	 * gives 19, the index of H.
	 */
	private short getParagraphColumn(String text, String aWord, boolean requirePeriod) {
		String data = EMPTY_STR;
		String rawData = EMPTY_STR;
		int i = 0;
		int j = 0;
		int length = 0;
		int pos = 0;

		// Cuts the line to the format's right margin first, so text past the margin never matches.
		data = getTrimString(text);
		int startPos = 0;
		// File lines in fixed or variable format carry a sequence area that is skipped; document
		// lines and free format are scanned from index 0.
		if(isStructuredFormat() != 1 && fromFile)
			startPos = IReferenceFormatConstants.NUMBER_LENGTH;
		if (startPos >= data.length())
			return 0;

		if (isCommentLine(data))
			return 0;

		// Steps over the indicator column in fixed and variable formats, so the scan starts in
		// Area A.
		if (this.isStructuredFormat() != 1)
			startPos += 1;

		pos = skipSpace(data, startPos);
		length = data.length() - pos;

		// Each pass either returns, or, when the token is a quoted literal, jumps past its closing
		// quote and tries the token after it.
		for (i = 0; i < length; i++) {
			pos = skipSpace(data, pos);
			if (pos >= data.length()) {
				return 0;
			}
			char ch = (char) 0;
			// ch keeps the quote character that opened a literal so the else branch can search for
			// the matching closing quote.
			if ('"' != (ch = data.charAt(pos))
					&& '\'' != (ch = data.charAt(pos))) {
				String diviStr;
				int pos2;
				if ('*' == data.charAt(pos))
					return 0;

				// A word-length slice at pos must leave at least one character after it; OBJECT
				// and FACTORY may end the line exactly because the padding below then supplies the
				// separator.
				if (pos + aWord.length() >= data.length())
				{
					// only OBJECT and FACTORY may end exactly at the end of the line
					if (!aWord.equalsIgnoreCase("OBJECT") && !aWord.equalsIgnoreCase("FACTORY")) //$NON-NLS-1$
						return 0;
					if(pos + aWord.length() > data.length()) {
						return 0;
					}
				}
								
				// Fixed and variable formats slice exactly aWord.length() characters, so strncmpi
				// succeeds only when the token begins with the word; free format hands the rest of
				// the line to isKeywordAvailableInLine, which returns the word's offset within it.
				if(isStructuredFormat() != 1)
					diviStr = data.substring(pos, pos + aWord.length());
				else
					diviStr = data.substring(pos);

				if (isStructuredFormat() != 1)
					pos2 = strncmpi(diviStr, aWord);
				else
					pos2 = isKeywordAvailableInLine(data.substring(pos), aWord);
				
				// check for the object-reference entry in the Class-id metod-id line.
				if (pos2 >= 0 && aWord.equalsIgnoreCase("OBJECT") && 
						data.substring(pos).toUpperCase().indexOf("REFERENCE") != -1)
					return 0;				

				// check for the inherits keyword in the same line of Class-id.
				if (pos2 == -1 && strncmpi(diviStr,"CLASS-ID") >= 0 && aWord.equals("INHERITS"))
				{
					// In fixed and variable formats diviStr holds eight characters, the length of
					// both INHERITS and CLASS-ID, so a CLASS-ID line is recognised and pos2
					// becomes the offset of INHERITS from pos. Example: INHERITS at 19 with pos 7
					// gives 12.
					pos2 = data.toLowerCase().indexOf(aWord.toLowerCase()) - pos;
					diviStr = aWord;
				}


				if (pos2 >= 0) 
				{
					// j is the index right after the word; padding with a space when j equals the
					// length keeps the charAt below in range.
					j = pos + (pos2 + aWord.length());

					if ((j) == data.length()) {
						data = data + " "; //$NON-NLS-1$
					}
					
					char temp = data.charAt(j); // data was padded above when j reached its end
					// OBJECT and FACTORY followed only by a '*>' comment or another period are
					// accepted here with a nonzero column.
					if (isEndingWithComment(data, aWord, temp)) {
						return (short) this.skipSpace(data, j);
					} else if (isSpace(temp) || isEOF (temp) || PERIOD.charAt(0) == temp)
					{
						// p is the first nonblank after the word: the period itself, or the next
						// token.
						int p = skipSpace(data, j);
						// isParagraphLine, getInherintanceColumn and getInherintanceName pass
						// false; the +1 keeps a match from ever being 0, and getInherintanceName
						// subtracts it again.
						if (!requirePeriod)
							return (short)(p+1);

						if (p < data.length()
								&& PERIOD.charAt(0) == data.charAt(p)) 
						{
							// l is the first nonblank after the period, where the name should
							// start.
							int l = skipSpace(data, p + 1);
							
							// Words other than the three ID paragraphs need nothing after the
							// period.
							if(!aWord.equalsIgnoreCase("CLASS-ID") && !aWord.equalsIgnoreCase("PROGRAM-ID") && !aWord.equalsIgnoreCase("METHOD-ID")){
								return (short)l;	
							}
							// An ID paragraph needs text after the first period of the trimmed
							// line that is not a '*>' comment or another period; otherwise the
							// code falls through to return 0.
							if(data.trim().length() > aWord.length() + PERIOD.length()){
								String trimmedData = data.trim();
								String valData = trimmedData.substring(trimmedData.indexOf(PERIOD) + PERIOD.length());
								if(!isDataInvalid(valData)){
									// A METHOD-ID name with no space is accepted at once; a
									// two-word form is accepted unless it is GET or SET followed
									// by PROPERTY, which the checks below handle.
									if(!aWord.equalsIgnoreCase("METHOD-ID") || valData.trim().indexOf(SINGLE_SPACE.charAt(0)) == -1){ //$NON-NLS-1$
										return (short)l;
									}
									String getSetStr = valData.trim().toUpperCase().substring(0,valData.trim().indexOf(SINGLE_SPACE.charAt(0))).trim();
									String propStr = valData.trim().substring(valData.trim().indexOf(SINGLE_SPACE.charAt(0))).trim().toUpperCase();
									if((!getSetStr.equalsIgnoreCase("GET") && !getSetStr.equalsIgnoreCase("SET")) || !propStr.startsWith("PROPERTY")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										return (short)l;
									}
									// a GET/SET PROPERTY method needs a property name after PROPERTY
									if(!propStr.trim().startsWith("PROPERTY.") && !propStr.trim().startsWith("PROPERTY*>") && //$NON-NLS-1$ //$NON-NLS-2$
											propStr.trim().indexOf(SINGLE_SPACE.charAt(0)) != -1 && !isDataInvalid(propStr.trim().substring(propStr.trim().indexOf(SINGLE_SPACE.charAt(0))))){
										return (short)l;				
									}
								}
							}
						} 
						else {
							// Same rules as the period branch, for an ID word followed by a space;
							// here the text right after the word in the trimmed line is examined.
							if(!aWord.equalsIgnoreCase("CLASS-ID") && !aWord.equalsIgnoreCase("PROGRAM-ID") && !aWord.equalsIgnoreCase("METHOD-ID")){
								return (short)p;
							}
							if(data.trim().length() > aWord.length()){			
								String valData = data.trim().substring(aWord.length());
								if(!isDataInvalid(valData)){
									if(!aWord.equalsIgnoreCase("METHOD-ID") || valData.trim().indexOf(SINGLE_SPACE.charAt(0)) == -1){ //$NON-NLS-1$
										return (short)p;
									}
									String getSetStr = valData.trim().toUpperCase().substring(0,valData.trim().indexOf(SINGLE_SPACE.charAt(0))).trim();
									String propStr = valData.trim().substring(valData.trim().indexOf(SINGLE_SPACE.charAt(0))).trim().toUpperCase();
									if((!getSetStr.equalsIgnoreCase("GET") && !getSetStr.equalsIgnoreCase("SET")) || !propStr.startsWith("PROPERTY")){//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										return (short)p;
									}
									// a GET/SET PROPERTY method needs a property name after PROPERTY
									if(!propStr.trim().startsWith("PROPERTY.") && !propStr.trim().startsWith("PROPERTY*>") && //$NON-NLS-1$ //$NON-NLS-2$
											propStr.trim().indexOf(SINGLE_SPACE.charAt(0)) != -1 && !isDataInvalid(propStr.trim().substring(propStr.trim().indexOf(SINGLE_SPACE.charAt(0))))){
										return (short)p;				
									}
								}
							}
						}
					}
					return 0;
				} else {
					return 0;
				}
			} else {
				// Jumps to the closing quote; an unclosed literal means no keyword, and pos += 1
				// below moves past the quote.
				pos = data.indexOf(ch, pos + 1);
				if (pos == -1)
					return 0;
			}
			pos += 1;
		}

		return 0;
	}

	/**
	 * Returns true when aWord is followed by whitespace and then the word div, which must end at a
	 * space, period, line end or character code 26. It matches "X DIVISION" and "END PROGRAM"
	 * style lines. Unlike getParagraphColumn it neither cuts the line to the margin nor steps over
	 * the indicator column. Example: "       PROCEDURE DIVISION." matches PROCEDURE at 7, skips to
	 * 17 and finds DIVISION ending at the period.
	 */
	private boolean getDivisionLine(String text, String aWord, String div) 
	{
		String data = text;
		String no_of_paras = EMPTY_STR;
		int i = 0;
		int j = 0;
		int pos = 0;

		int startPos = 0;
		// File lines in fixed or variable format skip the sequence area; a blank indicator column
		// is then simply passed by skipSpace.
		if(isStructuredFormat() != 1 && fromFile)
			startPos = IReferenceFormatConstants.NUMBER_LENGTH;
		
		if (startPos >= data.length())
			return false;

		if (isCommentLine(data))
			return false;

		// the loop bound follows the current position on every pass
		for (pos = skipSpace(data, startPos); i < data.length() - pos; i++, pos++) 
		{
			pos = skipSpace(data,pos);
			if (pos >= data.length()) 
			{
				return false;
			} 
			char ch = (char)0;
			if (('"' != (ch = data.charAt(pos))) && ('\'' != (ch = data.charAt(pos)))) 
			{
				if ('*' == data.charAt(pos))
					return false;

				// The word needs at least one character after it for the separator test.
				if (pos + aWord.length() >= data.length())
					return false;

				String diviStr;
				int pos2;

				// Fixed and variable formats compare the token at pos exactly; free format
				// searches the rest of the line.
				if (isStructuredFormat() != 1)
				{
					diviStr = data.substring(pos, pos
							+ aWord.length());
					pos2 = strncmpi(diviStr, aWord);
				} else {
					diviStr = data.substring(pos);
					pos2 = isKeywordAvailableInLine(diviStr, aWord);
				}

				if (pos2 >= 0) {
					j = pos + (pos2 + aWord.length());
					// At least one space or tab must separate the two words.
					if (j < data.length() && (' ' == data.charAt(j)|| '\t' == data.charAt(j))) 
					{
						j += 1;
						j = skipSpace(data, j);
						// div must fit on the line; when it ends exactly at the end, a space is
						// appended so the terminator test can read one more character.
						if ((j) + div.length() > data.length()) {
							return false;
						} else if ((j) + div.length() == data.length()) {
							data = data + SINGLE_SPACE;
						}
						if (strncmpi(data.substring(j, j
								+ div.length()), div) == 0)
						{
							j += div.length();
							ch = data.charAt(j);
							if (isSpace(ch) || isEOF(ch) || ch == '.')
							{
								if (j + 1 > 0) {
									return true;
								}
								return false;
							}
						}
					}
					return false;
				} else {
					return false;
				}

			} else {
				pos = data.indexOf(ch);
				if (pos == -1)
					return false;
			}
		}
		return false;
	}

	/**
	 * Decides whether a whole line is a comment. In fixed and variable formats a '*' or '/' in the
	 * indicator column makes it one; in every format a '*' as first nonblank after that column
	 * does too, which covers '*>' lines. A line with fewer than two characters from its first
	 * nonblank on is never a comment.
	 */
	public boolean isCommentLine(String text) {
		String rawData = new String(text);
		String data = rawData;
		int i = 0;
		int pos = 0;

		int startPos = 0;
		if(isStructuredFormat() != 1 && fromFile)
			startPos = IReferenceFormatConstants.NUMBER_LENGTH;
		if (startPos >= data.length())
			return false;

		// In free format startPos is 0 and this test is skipped, so '/' marks no comment there.
		char ch = data.charAt(startPos);
		if (('*' == ch || '/' == ch) && isStructuredFormat() != 1) 
		{
			return true;
		}

		if (isStructuredFormat() != 1)
			startPos += 1;
		
		pos = skipSpace(data, startPos);
		if (pos+1 >= data.length())
		{
			return false;
		}
		if ('*' == text.charAt(pos)) 
		{
			return true;
		}
				
		// skipSpace has already passed any CR or LF, so here only a NUL character makes the line
		// count as a comment.
		char chr = data.charAt(pos);
		if (!isCRNL(chr) && chr != 0)
			return false;
		
		return true;
	}

	public boolean isCommentAvailableInLine(String text) {
		return isCommentAvailableInLine(text, fCurrentFormat);
	}

	/**
	 * Sets the shared static format as a side effect, so later calls on any parser use mode as
	 * well.
	 */
	public boolean isCommentAvailableInLine(String text, String mode) {		
		setProgramFormat(mode);
		return isCommentLine(text);
	}

	/**
	 * Returns true when the line opens any outline block; the first matching test wins. The ID
	 * tests must come before getParaColumn, because a line such as "PROGRAM-ID. HELLO." also meets
	 * its rule of a single word before the first period. getSectionColumn and getParaColumn also
	 * record names as side effects.
	 */
	public boolean getProgramColumn(StringBuffer data) {
		boolean found = false;
		int column = 0;

		found = getProgidColumn(data);
		if (found)
			return found;

		found = getClassColumn(data);
		if (found)
			return found;
		
		found = getMethodColumn(data);
		if (found)
			return found;
		
		found = getFactoryColumn(data);
		if (found)
			return found;
		
		found = getObjectColumn(data);
		if (found)
			return found;
		
		found = getInherintanceColumn(data);
		if (found)
			return found;

		found = getDivisionColumn(data, "ENVIRONMENT"); //$NON-NLS-1$
		if (found)
			return found;

		found = getDivisionColumn(data, "DATA");//$NON-NLS-1$
		if (found)
			return found;

		found = getDivisionColumn(data, "PROCEDURE"); //$NON-NLS-1$
		if(found)
			return found;

		found = getDeclarativesColumn(data);
		if (found)
			return found;

		column = 0;
		column = getSectionColumn(data.toString());
		if (column > 0)
			return true;

		column = 0;
		column = getParaColumn(data.toString());
		if (column > 0)
			return true;

		return false;
	}

	/**
	 * Covers END PROGRAM, CLASS, METHOD, FACTORY and OBJECT; createElement checks END DECLARATIVES
	 * separately.
	 */
	public boolean getEndProgramColumn(StringBuffer data) {
		boolean column = false;

		column = getEndProgidColumn(data);
		if (column)
			return column;

		column = getEndClassColumn(data);
		if (column)
			return column;
		
		column = getEndMethodColumn(data);
		if (column)
			return column;
		
		column = getEndFactoryColumn(data);
		if (column)
			return column;
		
		column = getEndObjectColumn(data);
		if(column)
			return column;

		return false;
	}

	public boolean isDivisionLine(String text, String div, String div1){		
		return getDivisionLine(text, div, div1);
	}
	
	/**
	 * Uses requirePeriod false, so the word matches when followed by a space, period or code 26,
	 * with or without a name after it.
	 */
	public boolean isParagraphLine(String text, String paragraphName){
		int noOfparas = 0;		
		noOfparas = getParagraphColumn(text,paragraphName, false);
		if(noOfparas > 0)
			return true;
		return false;		
	}
	
	/**
	 * Requires a name after PROGRAM-ID, following a period or a space.
	 */
	public boolean getProgidColumn(StringBuffer data) {
		int noOfparas = 0;		
		noOfparas = getParagraphColumn(data.toString(),"PROGRAM-ID", true); //$NON-NLS-1$
		if(noOfparas > 0)
			return true;
		return false;
	}

	public boolean getEndProgidColumn(StringBuffer data) {
		boolean value = false;		
		value = getDivisionLine(data.toString(), "END", "PROGRAM"); //$NON-NLS-1$ //$NON-NLS-2$		
		return value;		
	}

	public boolean getClassColumn(StringBuffer data)
	{
		int noOfparas = 0;
		noOfparas = getParagraphColumn(data.toString(),"CLASS-ID", true); //$NON-NLS-1$
		if(noOfparas > 0)
			return true;
		return false;
	}

	/**
	 * Matches INHERITS without requiring a period; in fixed and variable formats it also finds the
	 * word later on a line that begins with CLASS-ID, though getProgramColumn tries getClassColumn
	 * first.
	 */
	public boolean getInherintanceColumn(StringBuffer data)
	{
		int noOfparas = 0;
		noOfparas = getParagraphColumn(data.toString(),"INHERITS", false); //$NON-NLS-1$
		if(noOfparas > 0)
			return true;
		return false;
	}	

	public boolean getEndClassColumn(StringBuffer data) {
		boolean value = false;		
		value = getDivisionLine(data.toString(), "END", "CLASS"); //$NON-NLS-1$ //$NON-NLS-2$		
		return value;		
	}
	
	public boolean getMethodColumn(StringBuffer data){
		int noOfparas = 0;		
		noOfparas = getParagraphColumn(data.toString(),"METHOD-ID", true); //$NON-NLS-1$
		if(noOfparas > 0)
			return true;
		return false;
	}
	
	public boolean getEndMethodColumn(StringBuffer data){
		boolean value = false;		
		value = getDivisionLine(data.toString(), "END", "METHOD"); //$NON-NLS-1$ //$NON-NLS-2$		
		return value;	
	}
	
	/**
	 * FACTORY may end the line, or be followed only by a period or a '*>' comment.
	 */
	public boolean getFactoryColumn(StringBuffer data){
		int noOfparas = 0;		
		noOfparas = getParagraphColumn(data.toString(),"FACTORY", true); //$NON-NLS-1$
		if(noOfparas > 0)
			return true;
		return false;
	}
	
	public boolean getEndFactoryColumn(StringBuffer data){
		boolean value = false;		
		value = getDivisionLine(data.toString(), "END", "FACTORY"); //$NON-NLS-1$ //$NON-NLS-2$		
		return value;	
	}

	/**
	 * Like FACTORY, but a line that also contains REFERENCE after OBJECT is rejected, so an
	 * object-reference clause opens no block.
	 */
	public boolean getObjectColumn(StringBuffer data){
		int noOfparas = 0;		
		noOfparas = getParagraphColumn(data.toString(),"OBJECT", true); //$NON-NLS-1$
		if(noOfparas > 0)
			return true;
		return false;
	}
	
	public boolean getEndObjectColumn(StringBuffer data) {
		boolean value = false;		
		value = getDivisionLine(data.toString(), "END", "OBJECT"); //$NON-NLS-1$ //$NON-NLS-2$		
		return value;		
	}

	/**
	 * Matches div followed by DIVISION, as in "DATA DIVISION.".
	 */
	public boolean getDivisionColumn(StringBuffer data, String div) {
		boolean noOfparas = false;		
		noOfparas = getDivisionLine(data.toString(), div, "DIVISION"); //$NON-NLS-1$
		return noOfparas;
	}

	public boolean getDeclarativesColumn(StringBuffer data){
		int noOfparas = 0;		
		noOfparas = getParagraphColumn(data.toString(),"DECLARATIVES", true); //$NON-NLS-1$
		if(noOfparas > 0)
			return true;
		return false;
	}
	
	public boolean getEndDeclarativesColumn(StringBuffer data){
		boolean value = false;		
		value = getDivisionLine(data.toString(), "END", "DECLARATIVES"); //$NON-NLS-1$ //$NON-NLS-2$		
		return value;	
	}
	
	/**
	 * Tests whether the text before index is a single name starting in Area A, stores it in
	 * sectionName or paraName according to isPara, and returns its length, or 0. Example: "
	 * MAIN-LOGIC SECTION." with index 17: characters 7 to 10 give "MAIN", 7 to 16 give
	 * "MAIN-LOGIC" with no space, so MAIN-LOGIC is stored and 10 returned. A line blank in
	 * characters 7 to 10 returns 0.
	 */
	private int checkSectionPara(int index, String data)
	{
	    int pt = strPt;
        int noOfparas = 0;
        int end = 0;
        int index1 = index;
        String str = "";
        
        // end is the smaller of index and strPt+4; when index is below strPt, end is too, str
        // stays empty and the method returns before any substring with a reversed range.
        if(index1 < pt + 4)
            end = index1;
        else
            end = pt + 4;
                
        if(end >= pt)        
            str = data.substring(pt, end).trim();
        
        if(str.length() <= 0)
            return 0;           
        
        String str5 = null;
        
        if(index1 >= pt)
            str5 = data.substring(pt, index1).trim();
        
        if(str5 != null)
        {
            // A space means the period or SECTION ends a statement such as "DISPLAY X." rather
            // than a header.
            if(str5.contains(" "))
            {
                return 0;
            }
        }
        
        String str6 = null;
        
        if(index1 >= pt - 1)
        {
             // Starting at strPt-1 takes in the indicator column position; trim removes it when
             // blank.
             str6 = data.substring(pt - 1, index1).trim();   
        }
        if(isPara)
        {            
            paraName = str6;
        }
        else
            sectionName = str6;
         
        if(str6 != null)
            return str6.length();
        else
            return 0;        	   
        
    }
	
	/**
	 * Finds the first " SECTION" at or after startPos in the upper-cased line, and returns the
	 * name length from checkSectionPara, or 0. Names that are new, single-word and not reserved
	 * are appended to sectionArr. A failed first occurrence is not retried at a later SECTION on
	 * the same line.
	 */
	public int getSectionColumn(String data) {	
	    
		int noOfSecs = 0;
		int startPos = 0;
		int index = 0;
		if(isStructuredFormat() != 1 && fromFile)
			startPos = IReferenceFormatConstants.NUMBER_LENGTH;
		data = data.toUpperCase();
		index = data.indexOf(" SECTION",startPos); //$NON-NLS-1$
		// Index 0 would leave no room for a name.
		if (index <= 0)
			return 0;
		isPara = false;
		 
		noOfSecs = checkSectionPara(index, data);
		
		if(noOfSecs > 0)
		{
		    // The padding keeps substring(6, ...) inside the string; the listed name runs from
		    // index 6 to the keyword.
		    String str2 = data + "          ";
		    String sectionVarStr = str2.substring(6,str2.indexOf(" SECTION")).trim();
		    
		    // Such names are not listed, though the line still counts as a section.
		    if(sectionVarStr.contains(" ") || sectionVarStr.startsWith("*"))
		        return noOfSecs;
		    
		    String [] keywordsArr = sectionNames.split(",");
		    boolean isNewSecFound = true;
		    for(int i = 0 ; i < keywordsArr.length; i++)
		    {
		        if(sectionVarStr.equalsIgnoreCase(keywordsArr[i]))
		        {
		            isNewSecFound = false;
		            break;
		        }
		    }
		    if(isNewSecFound)
		    {
		        if(sectionArr.length() <= 0)
		            sectionArr = sectionArr.append(sectionVarStr);
		        else
		            sectionArr = sectionArr.append(","+sectionVarStr);
		    }
		    
		}	
		
		return noOfSecs;
		
	}
	
	/**
	 * Returns the name length when the text before the first period is a single word starting in
	 * Area A, else 0, and appends new names other than the reserved ones to paraArr. If
	 * isKeywordAvailableInLine cleared isParagraph, this call returns 0 and re-arms the test for
	 * the next call. Example: "       PARA-1." has its period at 13 and yields PARA-1 with length
	 * 6.
	 */
	public int getParaColumn(String data) {
	    
	    if(!isParagraph)
	    {
	        isParagraph = true;
	        return 0;
	    }   
		int noOfSecs = 0;
		int startPos = 0;
		int index = 0;
		if(isStructuredFormat() != 1 && fromFile)
			startPos = IReferenceFormatConstants.NUMBER_LENGTH;
		data = data.toUpperCase();
		index = data.indexOf(PERIOD, startPos);
		if (index <= 0)
			return 0;
		
		isPara = true;
		noOfSecs = checkSectionPara(index, data);
		if(noOfSecs > 0)
		{
		    String str2 = data + "          ";
		    String sectionVarStr = str2.substring(6,str2.indexOf(PERIOD)).trim();
		    
		    if(sectionVarStr.contains(" ") || sectionVarStr.startsWith("*"))
		        return noOfSecs ;
		    
		    String [] keywordsArr = paragraphNames.split(",");
		    boolean isNewSecFound = true;
		    for(int i = 0 ; i < keywordsArr.length; i++)
		    {
		        if(sectionVarStr.equalsIgnoreCase(keywordsArr[i]))
		        {
		            isNewSecFound = false;
		            break;
		        }
		    }
		    if(isNewSecFound)
		    {
		        if(paraArr.length() <= 0)
		            paraArr = paraArr.append(sectionVarStr);
		        else
		            paraArr = paraArr.append(","+sectionVarStr);
		    }		    
		}			
		return noOfSecs;
	}

	/**
	 * Returns the first index at or after sIndex that is not a space, tab, CR or LF, or the line
	 * length if only whitespace remains; a negative or past-end sIndex comes back unchanged.
	 */
	private int skipSpace(String aLine, int sIndex) {
		
		if(sIndex >= aLine.length() || sIndex < 0){
			return sIndex;
		}
		
		while (sIndex >= 0 && isSpace(aLine.charAt(sIndex))) 
		{
			sIndex++;
			if (sIndex >= aLine.length()) {
				break;
			}
		}		
		return sIndex;

	}

	/**
	 * Compares the two whole strings ignoring case and returns 0 when equal, -1 otherwise; callers
	 * treat >= 0 as a match and pass a slice of exactly the word's length.
	 */
	public int strncmpi(String str1, String str2) { // compare the strings case
		// INSENSITIVE
				
		String source = str1;
		String binary = str2;
		if (source.compareToIgnoreCase(binary) != 0)
			return -1;
		return 0;

	}

	/**
	 * Space, tab, CR and LF count as whitespace everywhere in the parser, including skipSpace and
	 * trim.
	 */
	public boolean isSpace(char ch) 
	{
		if (' ' != ch && '\t' != ch && '\r' != ch && '\n' != ch)
			return false;

		return true;
	}

	public boolean isCRNL(char ch) 
	{
		if ('\r' != ch && '\n' != ch)
			return false;

		return true;
	}

	/**
	 * Character code 26 ends a word in the same places a space or period does.
	 */
	private boolean isEOF(char ch) {
		if (ch == (char)26) {
			return true;
		}
		return false;
	}

	/**
	 * Only for OBJECT and FACTORY: returns true when the text after the word, or after the line's
	 * first period when ch is a period, starts with '*>' or another period. Example: "OBJECT. *>
	 * note" leaves " *> note" and is accepted; a bare "OBJECT." is too short, returns false and is
	 * accepted by the caller's period branch instead.
	 */
	private boolean isEndingWithComment(String line, String word, char ch){
		if (word.equalsIgnoreCase("OBJECT") || word.equalsIgnoreCase("FACTORY")) { //$NON-NLS-1$
			line = line.trim();
			if (PERIOD.charAt(0) == ch) {
				if (line.length() > word.length() + PERIOD.length()) {
					String validData = line.substring(line.indexOf(PERIOD)+PERIOD.length());
					return isDataInvalid(validData);
				}
				return false;
			}
			else {
				if (line.length() > word.length()) {
					String validData = line.substring(word.length());
					return isDataInvalid(validData);
				}
				return false;
			}				
		}
		return false;
	}
	
	/**
	 * True when the trimmed text starts with '*>' or a period, meaning no name follows; an empty
	 * string gives false.
	 */
	private boolean isDataInvalid(String validData){
		validData = validData.trim();		
		if(validData.startsWith("*>")  || validData.startsWith(PERIOD)){ //$NON-NLS-1$ 
			return true;
		}
		return false;
	}
	

	/**
	 * It create a parse structure for the given program
	 * 
	 * @param file
	 * @throws IOException
	 */
	public void parseFile(IFile file) throws IOException {
	    // Marks the parse as file-based, so sequence areas are skipped in fixed and variable
	    // formats.
	    fromFile = true;
		Element currParent = null;
		// A cached tree with children is reused and no lines are read; this return comes before
		// the try, so clear() does not run on this path.
		Element currDiv = startElement = CBDTUiPlugin.getDefault().getCOBOLParserRegistry().getStartElement(file);
		
		if (startElement != null && startElement.getChildElements() != null) {
			return;
		}

		try {			
		startElement = new Element();
		currParent = null;
		currDiv = startElement;
		startElement.setData("main"); //$NON-NLS-1$

		// Only files that exist on disk are read; otherwise startElement stays an empty root and
		// the registry is not updated.
		if (file.getLocation().toFile().exists()) 
		{
			// refreshLocal is not allowed while the workspace tree is locked, so the refresh is
			// skipped then.
			if (!((Workspace) CBDTUiPlugin.getWorkspace()).isTreeLocked())
				file.refreshLocal(IResource.DEPTH_ONE,	new NullProgressMonitor());

			BufferedReader in = new BufferedReader(new InputStreamReader(file.getContents()));
			
			fLineReader = new LineReader(in);
			
			StringBuffer data = null;
			String programName = "";
			int lineNumber = 0;
						
			LineWrapper lineObj = null;
			
			while ((lineObj = fLineReader.getNextLine()) != null)
			{
				String lineData = lineObj.line;
				lineNumber = lineObj.lineno;
				
				// Comment lines create no elements and close none.
				if (isCommentLine(lineData))
					continue;

				data = new StringBuffer(lineData);

				// An empty array, returned for INHERITS lines, leaves the parent and container
				// unchanged.
				Element[] array = createElement(data, lineNumber, currParent, currDiv);
				if (array != null && array.length > 0) {
					currParent = array[0];
					currDiv = array[1];
				}				
			}
			in.close();
			
			// After the registry update the finally block empties fLineMap, so getElementAtPostion
			// finds nothing once this method returns.
			CBDTUiPlugin.getDefault().getCOBOLParserRegistry().update(file, startElement);
		}
		}
		catch(Exception e){
			CBDTUiPlugin.logError(e);
		}finally{
			// release the line map, the line reader and the unused end list
			clear();			
		}
	}
	
    /**
     * Builds a tree from an editor document like parseFile(IFile, IDocument), but first prepares
     * wholeProg for the unreferenced-data check. It neither sets fromFile nor updates the
     * registry, so column offsets follow the last fromFile value.
     */
    public void parseDocument(IDocument doc){
        
        try{
            if(doc == null) {
                return;
            }
            
            // Only text from the first "PROCEDURE " on is kept, so data names are looked up in
            // procedure text alone.
            wholeProg = doc.get().toUpperCase();
            // The whole text is split on the first line's delimiter, which String.split treats as
            // a regular expression.
            String newLine = doc.getLineDelimiter(0);
            
            if(wholeProg != null && wholeProg.contains(PROCEDURE))
            {
                StringBuilder procedureDivisionText = new StringBuilder();    
                wholeProg = wholeProg.substring(wholeProg.indexOf(PROCEDURE)).trim();
                if(newLine != null)
                {
                    String str3[] = wholeProg.split(newLine);
                    
                    wholeProg = EMPTY_STR;
                    for(int i = 0; i < str3.length; i++)
                    {
                        // Lines of eight or more characters whose index 6 is not '*' are kept,
                        // with periods and commas turned into spaces so a name ending a sentence
                        // still matches. Example: "           DISPLAY WS-NAME." becomes text that
                        // contains " WS-NAME ".
                        if(str3[i].length() > 7 && str3[i].charAt(6) != ASTERISK_CHAR)
                        {
                            String temp = str3[i].replace(PERIOD, SINGLE_SPACE).replace(COMMA, SINGLE_SPACE);
                            procedureDivisionText = procedureDivisionText.append(SINGLE_SPACE + temp);
                        }
                                
                        
                    }
                }
                // With a null delimiter nothing is appended and wholeProg becomes empty, so every
                // data item is then listed as unreferenced.
                wholeProg = procedureDivisionText.toString();
            }
            else
                wholeProg = null;
                
            Element currParent = null;
            // The tree is always rebuilt here; the registry cache is not consulted.
            Element currDiv = startElement = new Element();
            startElement.setData("main"); //$NON-NLS-1$
            
            fLineReader = new LineReader(doc);
            StringBuffer data = null;
            String programName = "";
            int lineNumber = 0;                
            LineWrapper lineObj = null;
            
            while ((lineObj = fLineReader.getNextLine()) != null) {
                    String lineData = lineObj.line;
                    lineNumber = lineObj.lineno;
                    
                    if (isCommentLine(lineData))
                        continue;

                    data = new StringBuffer(lineData);

                    Element[] array = createElement(data, lineNumber, currParent, currDiv);
                    if (array != null && array.length > 0) {
                        currParent = array[0];
                        currDiv = array[1];
                    }              
            }  
        }
        catch(Exception e)
        {
            CBDTUiPlugin.logError(e);
        }        
    }

	/**
	 * Walks up to the nearest PROGRAM-ID, CLASS-ID, FACTORY, OBJECT or METHOD-ID element (types 10
	 * to 14), setting each element passed to end at lineNumber-1 because the new line starts a
	 * sibling. It also stops at an element with no parent or pointing to itself, after setting its
	 * end line, and returns it; a null start returns null.
	 */
	private Element getParentProgram(Element currParent, int lineNumber) {
		int blockType = 0;

		while (currParent != null) {
			
			blockType = currParent.getBlockType();

			if ((blockType == 10) || (blockType == 11) || (blockType == 12) || (blockType == 13) || (blockType == 14))
				break;			

			currParent.setEndLine(lineNumber-1);
			Element parent = currParent.getParent();

			// check no self pointing
			if (parent == null || currParent == parent) {
				break;
			}

			currParent = parent;
		}
		return currParent;
	}

	/**
	 * Same walk, stopping at a division or DECLARATIVES (types 0 to 3); used before adding a
	 * section, so open paragraphs and sections end one line earlier.
	 */
	private Element getParentDivision(Element currParent, int lineNumber) {
		int blockType = 0;

		while (currParent != null) {
			
			blockType = currParent.getBlockType();

			if ((blockType == 0) || (blockType == 1) || (blockType == 2) || (blockType == 3))
				break;			

			currParent.setEndLine(lineNumber-1);
			Element parent = currParent.getParent();

			// check no self pointing
			if (parent == null || currParent == parent) {
				break;
			}

			currParent = parent;
		}
		return currParent;
	}

	/**
	 * Stops at PROCEDURE DIVISION or DECLARATIVES (types 2 and 3), closing sections and paragraphs
	 * on the way.
	 */
	private Element getParentProcedure(Element currParent, int lineNumber) {
		int blockType = 0;

		while (currParent != null) {
			
			blockType = currParent.getBlockType();

			if ((blockType == 2) || (blockType == 3))
				break;			

			currParent.setEndLine(lineNumber-1);
			Element parent = currParent.getParent();

			// check no self pointing
			if (parent == null || currParent == parent) {
				break;
			}

			currParent = parent;
		}
		return currParent;
	}

	/**
	 * Stops at PROCEDURE DIVISION or a section (types 2 and 4), so a new paragraph closes the
	 * previous one and hangs under the open section, or the division.
	 */
	private Element getParentSection(Element currParent, int lineNumber) {
		int blockType = 0;

		while (currParent != null) {
			
			blockType = currParent.getBlockType();

			if ((blockType == 2) || (blockType == 4))
				break;			

			currParent.setEndLine(lineNumber-1);
			Element parent = currParent.getParent();

			// check no self pointing
			if (parent == null || currParent == parent) {
				break;
			}

			currParent = parent;
		}
		return currParent;
	}

	/**
	 * It create "Program Structure" from the COBOL source
	 * 
	 * @param data
	 *            line content
	 * @param lineNumber
	 *            linenumber
	 * @param currParent
	 * @param currDiv
	 * @return
	 */
	public Element[] createElement(StringBuffer data, int lineNumber, Element currParent, Element currDiv) {
		// Returns {parent, container} for the next line: array[0] is the element last opened and
		// array[1] the element it hangs under. Early returns hand back the inputs unchanged,
		// except INHERITS lines, which get an empty array.
		Element [] array = new Element[2];
		array[0] = currParent;
		array[1] = currDiv;

		// When MemChecker reports too little memory the line is skipped without changes.
		if(!MemChecker.getInstance().hasEnoughMemory(false,false)) 
		{
			return array;
		}
		
		// startPos is used only when a continued line is reread from fLineWrapper, to drop its
		// sequence area.
		int startPos = 0;
		if(isStructuredFormat() != 1 && fromFile)
			startPos = IReferenceFormatConstants.NUMBER_LENGTH;
		try {
			if (data == null || data.toString().length() <= 0) 
			{				
				array[0] = currParent;
				array[1] = currDiv;
				return array;
			}

			// An END line first closes everything below the nearest program-level element, then
			// that element. Example: with a METHOD-ID opened at 10 as currParent under an OBJECT,
			// "END METHOD." at 40 stops the walk at the OBJECT, ends the method at 40 and makes
			// the OBJECT both parent and container.
			if (getEndProgramColumn(data)) {
				currDiv = getParentProgram(currDiv, lineNumber);

				// currParent is the root after an END line has closed a top-level block, so a
				// further END closes nothing and is recorded.
				if (currParent == startElement) {
					Integer unu = new Integer(lineNumber);
					if (!fUnusedEnds.contains(unu)) {
						fUnusedEnds.add(unu);
					}
				} else {
					if (currParent != null && currParent != startElement){
						currParent.setEndLine(lineNumber);
						currDiv = currParent.getParent();
						currParent = currDiv;
						
					}
					else if(currDiv != startElement){
						currDiv.setEndLine(lineNumber);
						currDiv = currDiv.getParent();
						
					}
					// Drops the line from the unused list if an earlier parse recorded it there.
					if (fUnusedEnds.contains(new Integer(lineNumber))) {
						fUnusedEnds.remove(new Integer(lineNumber));
					}
				}
			} else if (getEndDeclarativesColumn(data)) {
				// Closes nested sections and paragraphs, then the DECLARATIVES element itself if
				// the walk reached one.
				currDiv = getParentProcedure(currDiv, lineNumber);
				if (currDiv.getBlockType() == 3) {
					currDiv.setEndLine(lineNumber);
					currDiv = currDiv.getParent();
				}
			} else if (getProgramColumn(data)) {			
				// While a METHOD-ID is the open parent, lines that would open blocks are ignored,
				// so a method's divisions, sections and paragraphs get no elements until an END
				// line moves the parent up.
				if (currParent != null && currParent.getBlockType() == 14){
					return array;
				}
				if (currParent == null && currDiv != null && currDiv.getBlockType() == 14){
					return array;
				}
				// Each test runs again here to pick the block type, in the same order as
				// getProgramColumn.
				if (getProgidColumn(data)) {
					if (currParent != null) {
						currDiv = getParentProgram(currParent, lineNumber);
					} else if (currDiv != null) {
						currDiv = getParentProgram(currDiv, lineNumber);
					}
					currParent = new Element();
					currParent.setBlockType(10); // PROGRAM-ID
					// getProgramName may fetch following lines from fLineReader through
					// getValidLine when the name is not on this line.
					String programName = getProgramName(data);
					currParent.setData(programName);
					currParent.setStartLine(lineNumber);
					int startLine = lineNumber;
					// When the reader has moved past the start line, the element's line number
					// takes the reader's larger current line while its start line stays at the
					// header.
					lineNumber = (lineNumber < fLineReader.getCurrentLineNumber()) ? fLineReader.getCurrentLineNumber() : lineNumber;
					currParent.setLineNumber(lineNumber);
					
					// If the name came from a later line held in fLineWrapper, that line, minus
					// its sequence area, is searched for the AS literal instead.
					if( startLine < lineNumber && getLineWrapper() != null
							&& getLineWrapper().lineno == lineNumber )
					{
						startLine = lineNumber;
						data = new StringBuffer(getLineWrapper().line.substring(startPos));
					}
					
					String name = EMPTY_STR;
					if((name = getLiteralName(data,1)).length() > 0){
						currParent.setLiteralName(name);
					}
				} else if (getClassColumn(data)) {
					if (currParent != null) {
						currDiv = getParentProgram(currParent, lineNumber);
					} else if (currDiv != null) {
						currDiv = getParentProgram(currDiv, lineNumber);
					}
					currParent = new Element();
					currParent.setBlockType(11); // CLASS-ID
					String programName = getProgramName(data);
					currParent.setData(programName);
					int startLine = lineNumber;
					currParent.setStartLine(lineNumber);
					lineNumber = (lineNumber < fLineReader.getCurrentLineNumber()) ? fLineReader.getCurrentLineNumber() : lineNumber;
					currParent.setLineNumber(lineNumber);
					
					if( startLine < lineNumber && getLineWrapper() != null
							&& getLineWrapper().lineno == lineNumber )
					{
						startLine = lineNumber;
						data = new StringBuffer(getLineWrapper().line .substring(startPos));
					}
					
					String name = EMPTY_STR;
					if((name = getLiteralName(data,2)).length() > 0){
						currParent.setLiteralName(name);
					}
					
					// Repeated because getLiteralName may have fetched further lines through
					// getValidLine.
					lineNumber = fLineReader.getCurrentLineNumber()> lineNumber ? fLineReader.getCurrentLineNumber() : lineNumber;
					if( startLine < lineNumber && getLineWrapper() != null
							&& getLineWrapper().lineno == lineNumber )
					{
						data = new StringBuffer(getLineWrapper().line .substring(startPos));
					}
				}else if (getMethodColumn(data)) {
					if (currParent != null) {
						currDiv = getParentProgram(currParent, lineNumber);
					} else if (currDiv != null) {
						currDiv = getParentProgram(currDiv, lineNumber);
					}
					currParent = new Element();
					currParent.setBlockType(14); // METHOD-ID
					String programName = getProgramName(data);
					currParent.setData(programName);
					currParent.setStartLine(lineNumber);
					lineNumber = (lineNumber < fLineReader.getCurrentLineNumber()) ? fLineReader.getCurrentLineNumber() : lineNumber;
					currParent.setLineNumber(lineNumber);
				}else if (getFactoryColumn(data)) {
					if (currParent != null) {
						currDiv = getParentProgram(currParent, lineNumber);
					} else if (currDiv != null) {
						currDiv = getParentProgram(currDiv, lineNumber);
					}
					currParent = new Element();
					currParent.setBlockType(12); // FACTORY
					currParent.setData("FACTORY"); //$NON-NLS-1$
					currParent.setStartLine(lineNumber);
					lineNumber = (lineNumber < fLineReader.getCurrentLineNumber()) ? fLineReader.getCurrentLineNumber() : lineNumber;
					currParent.setLineNumber(lineNumber);
				} else if (getObjectColumn(data)) {
					if (currParent != null) {
						currDiv = getParentProgram(currParent, lineNumber);
					} else if (currDiv != null) {
						currDiv = getParentProgram(currDiv, lineNumber);
					}
					currParent = new Element();
					currParent.setBlockType(13); // OBJECT
					currParent.setData("OBJECT"); //$NON-NLS-1$
					currParent.setStartLine(lineNumber);
					lineNumber = (lineNumber < fLineReader.getCurrentLineNumber()) ? fLineReader.getCurrentLineNumber() : lineNumber;
					currParent.setLineNumber(lineNumber);
				}else if (getInherintanceColumn(data)) {
					// A separate INHERITS line adds no element; the empty array makes the caller
					// keep its state.
					return new Element[0];
				}

				/* Division Related */
				else if (getDivisionColumn(data, "ENVIRONMENT")) { //$NON-NLS-1$
					if (currParent != null) {
						currDiv = getParentProgram(currParent, lineNumber);
					} else if (currDiv != null) {
						currDiv = getParentProgram(currDiv, lineNumber);
					}
					currParent = new Element();
					currParent.setBlockType(0); // ENVIRONMENT DIVISION
					currParent.setData("ENVIRONMENT"); //$NON-NLS-1$
					currParent.setStartLine(lineNumber);
					lineNumber = (lineNumber < fLineReader.getCurrentLineNumber()) ? fLineReader.getCurrentLineNumber() : lineNumber;
					currParent.setLineNumber(lineNumber);
				} else if (getDivisionColumn(data, "DATA")) { //$NON-NLS-1$
					if (currParent != null) {
						currDiv = getParentProgram(currParent, lineNumber);
					} else if (currDiv != null) {
						currDiv = getParentProgram(currDiv, lineNumber);
					}
					currParent = new Element();
					currParent.setBlockType(1); // DATA DIVISION
					currParent.setData("DATA"); //$NON-NLS-1$
					currParent.setStartLine(lineNumber);
					lineNumber = (lineNumber < fLineReader.getCurrentLineNumber()) ? fLineReader.getCurrentLineNumber() : lineNumber;
					currParent.setLineNumber(lineNumber);
				} else if (getDivisionColumn(data, "PROCEDURE")) { //$NON-NLS-1$
					if (currParent != null) {
						currDiv = getParentProgram(currParent, lineNumber);
					} else if (currDiv != null) {
						currDiv = getParentProgram(currDiv, lineNumber);
					}
					currParent = new Element();
					currParent.setBlockType(2); // PROCEDURE DIVISION
					currParent.setData("PROCEDURE"); //$NON-NLS-1$
					currParent.setStartLine(lineNumber);
					lineNumber = (lineNumber < fLineReader.getCurrentLineNumber()) ? fLineReader.getCurrentLineNumber() : lineNumber;
					currParent.setLineNumber(lineNumber);
				} else if (getParagraphColumn(data.toString(), "DECLARATIVES", true) > 0) { //$NON-NLS-1$
					if (currParent != null) {
						currDiv = getParentProcedure(currParent, lineNumber);
					} else if (currDiv != null) {
						currDiv = getParentProcedure(currDiv, lineNumber);
					}
					currParent = new Element();
					currParent.setBlockType(3); // DECLARATIVES
					currParent.setData("DECLARATIVES"); //$NON-NLS-1$
					currParent.setStartLine(lineNumber);
					lineNumber = (lineNumber < fLineReader.getCurrentLineNumber()) ? fLineReader.getCurrentLineNumber() : lineNumber;
					currParent.setLineNumber(lineNumber);
				}

				else if (getSectionColumn(data.toString()) > 0) {
				    if (currParent != null) {
                        currDiv = getParentDivision(currParent, lineNumber);
                    } else if (currDiv != null) {
                        currDiv = getParentDivision(currDiv, lineNumber);
                    }
                    currParent = new Element();
                    currParent.setBlockType(4); // SECTION
                    // sectionName was set by the getSectionColumn call in the condition.
                    currParent.setData(this.sectionName);
                    currParent.setStartLine(lineNumber);
                    lineNumber = (lineNumber < fLineReader.getCurrentLineNumber()) ? fLineReader.getCurrentLineNumber() : lineNumber;
                    currParent.setLineNumber(lineNumber);
				} else if (getParaColumn(data.toString()) > 0) {
	                if (currParent != null) {
                        currDiv = getParentSection(currParent, lineNumber);
                    } else if (currDiv != null) {
                        currDiv = getParentSection(currDiv, lineNumber);
                    }
                    currParent = new Element();
                    currParent.setBlockType(5); // paragraph
                    // paraName was set by the getParaColumn call in the condition.
                    currParent.setData(this.paraName);
                    currParent.setStartLine(lineNumber);
                    lineNumber = (lineNumber < fLineReader.getCurrentLineNumber()) ? fLineReader.getCurrentLineNumber() : lineNumber;
                    currParent.setLineNumber(lineNumber);
                }
				
				
				// Indexed by start line for getElementAtPostion; a second element starting on the
				// same line replaces the first in the map.
				fLineMap.put(new Integer(currParent.getStartLine()), currParent);

				// With a null container the element is mapped but not linked into the tree.
				if (currDiv != null) {
					currDiv.insertChildElement(currParent);
					currParent.setParent(currDiv);
				}
			} else if (data.toString().length() > 10 && currDiv.getData().equalsIgnoreCase("DATA") ) {
			    String text = data.toString().substring(6).trim();
			    boolean valid = true;
			    // The text from index 6, trimmed, must start with a two-character level from
			    // levelNums and a space, with something after. Example: "       05 WS-COUNT PIC
			    // 9(4)." gives level 05 and name WS-COUNT.
			    if((!(text.length() > 3)) || !(this.levelNums.contains(text.substring(0,2))) || !(text.substring(2).startsWith(SINGLE_SPACE)))
			    {
			        valid = false;
			    }
			    if(valid)
			    {
			        
			        // The name is the first word after the level, cut at the first period and then
			        // at the first space.
			        text = text.substring(2);
			        if(text.contains(PERIOD))
                        text = text.substring(0,text.indexOf(PERIOD));		        
                    
                    
                    text = text.trim();
                    if(text.contains(SINGLE_SPACE))
                    {
                        text = text.substring(0, text.indexOf(SINGLE_SPACE)).trim();
                    }  
                    
                    if(varArr.length() <= 0)
                        varArr.append(text);
                    else
                        varArr.append(COMMA+text);    
                    
                    // The padding makes the search match whole words only, so WS-COUNT is not
                    // found inside WS-COUNT-2; with wholeProg null every name counts as
                    // unreferenced.
                    String val = SINGLE_SPACE + text + SINGLE_SPACE;
                    if (wholeProg != null)
                    {
                        if (!wholeProg.contains(val.toUpperCase()))
                            appendToUnreferencedVarList(val);
                    }
                    else
                        appendToUnreferencedVarList(val);
                    		        
			    }
			    
			}
			
			// After an exception the array still holds the inputs, since it is updated only here.
			array[0] = currParent;
			array[1] = currDiv;
			
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
		return array;
		
	}
	
    /**
     * Stores the name without the padding spaces, comma-separated like the other lists.
     */
    private void appendToUnreferencedVarList(String val) {
        
            val = val.trim();
            if (unreferencedVarArr.length() <= 0) {
                unreferencedVarArr.append(val);
            } else {
                unreferencedVarArr.append(COMMA + val);
            }               
    }
	
	/**
	 * Builds the tree from an editor document with columns counted from each line's start, always
	 * rebuilding rather than reusing the registry's tree, then hands it to the registry. It does
	 * not clear fLineMap, so getElementAtPostion works on its result.
	 */
	public void parseFile(IFile f, IDocument doc){
		fromFile = false;
		try{		
			if(doc == null) {
				return;
			}			
			Element currParent = null;
			Element currDiv = startElement = new Element();
			startElement.setData("main"); //$NON-NLS-1$
			
			fLineReader = new LineReader(doc);
			StringBuffer data = null;
			String programName = EMPTY_STR;
			int lineNumber = 0;				
			LineWrapper lineObj = null;

			while ((lineObj = fLineReader.getNextLine()) != null) {
				String lineData = lineObj.line;
				lineNumber = lineObj.lineno;
				
				if (isCommentLine(lineData))
					continue;

				data = new StringBuffer(lineData);

				Element[] array = createElement(data, lineNumber, currParent, currDiv);
				if (array != null && array.length > 0) {
					currParent = array[0];
					currDiv = array[1];
				}
			}
			CBDTUiPlugin.getDefault().getCOBOLParserRegistry().update(f, startElement);
		} catch(Exception e){
			CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * True when the line has more than six characters and anything other than CR or LF after the
	 * first six; spaces count as content.
	 */
	public boolean isValidLine(String data) {
		if (data.length() <= 6)
			return false;

		String realData = data.substring(6);
		if (realData.length() < 1)
			return false;

		for (int i = 0; i < realData.length(); i++) {
			if (!isCRNL(realData.charAt(i)))
				return true;
		}
		return false;
	}

	/**
	 * Returns the live map itself; it is empty after parseFile(IFile) and null after dispose.
	 */
	public HashMap getElementLineMap() 
	{
		return fLineMap;
	}
	
	/**
	 * Returns the live list of END line numbers that closed nothing.
	 */
	public ArrayList getUnusedEndList()
	{
		return fUnusedEnds;
	}

	/**
	 * Rechecks that data still opens a block of obj's type, refreshing the name for sections,
	 * PROGRAM-ID, CLASS-ID and METHOD-ID, and the literal name for the first two. Paragraphs are
	 * checked without updating their name; any other type yields false.
	 */
	public boolean isElementValid(Element obj, StringBuffer data) 
	{		
		boolean isValid = false;		
		int blockType = obj.getBlockType();
		switch (blockType) 
		{
		case 0: //Environment division
			if(getDivisionColumn(data, "ENVIRONMENT")) //$NON-NLS-1$
				isValid = true;
			break;
		case 1: // Data division
			if(getDivisionColumn(data, "DATA")) //$NON-NLS-1$
				isValid = true;
			break;			
		case 2: //Procedure division
			if(getDivisionColumn(data, "PROCEDURE")) //$NON-NLS-1$
				isValid = true;
			break;
		case 3: //Declarative
			if(getParagraphColumn(data.toString(), "DECLARATIVES", true) > 0) //$NON-NLS-1$
				isValid = true;
			break;
			
		case 4: //Sections
		    if(getSectionColumn(data.toString()) > 0)
		    {
		        // sectionName was just set by getSectionColumn.
		        obj.setData(sectionName);
		        isValid = true;
		    }		       
		    break;
		case 5: //Paragraph
            if(getParaColumn(data.toString()) > 0)
            {
                isValid = true;
            }                   
            break;
		case 10: // PROGRAM-ID
			if(getProgidColumn(data)){
				String programName = getProgramName(data);				
				obj.setData(programName);
				// The old literal is cleared first, so a header that lost its AS clause keeps no
				// earlier name.
				obj.setLiteralName(EMPTY_STR);
				String name = EMPTY_STR;
				if((name = getLiteralName(data,1)).length() > 0){
					obj.setLiteralName(name);
				}
				isValid = true;	
			}
			break;
		case 11: // CLASS-ID
			if(getClassColumn(data)){
				String programName = getProgramName(data);	
				obj.setData(programName);
				obj.setLiteralName(EMPTY_STR);
				String name = EMPTY_STR;
				if((name = getLiteralName(data,2)).length() > 0){
					obj.setLiteralName(name);
				}
				isValid = true;	
			}
			break;
		case 12: // FACTORY
			if(getFactoryColumn(data)){
				isValid = true;	
			}
			break;

		case 13: // OBJECT
			if(getObjectColumn(data)){
				isValid = true;	
			}
			break;
		case 14: // METHOD-ID
			if (getMethodColumn(data)) {
				String programName = getProgramName(data);
				obj.setData(programName);
				isValid = true;
			}
			break;
		default:			
			getEndProgramColumn(data);
			break;
		}
		return isValid;
	}

	/**
	 * Returns the name after PROGRAM-ID, else CLASS-ID, else METHOD-ID, reading from the column
	 * getParagraphColumn reports and continuing on later lines through getValidLine when the
	 * header ends the line. An opening quote is skipped, and the name ends at a quote, period,
	 * whitespace or code 26. Example: "       PROGRAM-ID. \"HELLO\"." yields HELLO.
	 */
	public String getProgramName(StringBuffer data){
		StringBuffer progname = new StringBuffer(EMPTY_STR);
		String validLine = EMPTY_STR;
		int pos = 0;
		int startPos = 0;
		short column = getParagraphColumn(data.toString(), "PROGRAM-ID", true);
		// A column of 0 means the word did not match, so the next header type is tried.
		if(column == 0){
			column = getParagraphColumn(data.toString(), "CLASS-ID", true);
		}
		if(column == 0){
			column = getParagraphColumn(data.toString(), "METHOD-ID", true);
			validLine = getValidLine(data.toString(),column);
			if(validLine == null || validLine.trim().length() == 0)
				return progname.toString();
			
			do {
				if ((validLine.charAt(pos) == ' ') || (validLine.charAt(pos) == '\t')) {
					pos++;
					continue;
				}

				if (validLine.charAt(pos) == '"') {
					pos++;
				}
				if(pos >= validLine.length()){return progname.toString();}
				
				while (	(validLine.charAt(pos) != '\"') && (validLine.charAt(pos) != '.') && !this.isSpace(validLine.charAt(pos)) && !isEOF(validLine.charAt(pos)) ) 
				{
					// A '*' that is not the last character ends the name, keeping what was
					// collected.
					if ((pos + 1 < validLine.length()) && (validLine.charAt(pos) == '*')) {
						return progname.toString().trim();
					}													

					if(validLine.charAt(pos) != ' '){ 
						progname.append(validLine.charAt(pos));				
						pos++;
						if(pos >= validLine.length()){return progname.toString().trim();}
					}
					else{
						String getSetStr = validLine.substring(0,validLine.indexOf(' ')).trim();
						if(!getSetStr.equalsIgnoreCase("GET") && !getSetStr.equalsIgnoreCase("SET")){//$NON-NLS-1$ //$NON-NLS-2$
							break;
						}	
						String propStr = validLine.substring(validLine.indexOf(' ')).trim();
						if(!propStr.toUpperCase().startsWith("PROPERTY ")){ //$NON-NLS-1$
							break;
						}											
						String substr = propStr.substring(propStr.indexOf(' ')).trim();
						if(isDataInvalid(substr)){
							break;
						}					
						int cnt = 0;
						while (	(substr.charAt(cnt) != '\"') && (substr.charAt(cnt) != '.') && !this.isSpace(substr.charAt(cnt)) && !isEOF(substr.charAt(cnt)) ) 
						{
							if ((cnt + 1 < substr.length()) && (substr.charAt(cnt) == '*')) {						
								break;
							}	
							cnt++;
							if(cnt >= substr.length()){
								break;
								}
						}
						
						return validLine.substring(0, validLine.indexOf(substr)+cnt);								
					}	
					
				}
				return progname.toString().trim();
			}while (pos < data.length());
			return progname.toString();
		}
		// getValidLine reads ahead from fLineReader when the column is at or past the line end, so
		// a parse method must have set the reader first.
		validLine = getValidLine(data.toString(),column);
		if(validLine == null || validLine.trim().length() == 0)
			return progname.toString();
		
		do {
			if ((validLine.charAt(pos) == ' ') || (validLine.charAt(pos) == '\t')) {
				pos++;
				continue;
			}

			if (validLine.charAt(pos) == '"') {
				pos++;
			}
			if(pos >= validLine.length()){return progname.toString();}
			
			while (	(validLine.charAt(pos) != '\"') && (validLine.charAt(pos) != '.') && !this.isSpace(validLine.charAt(pos)) && !isEOF(validLine.charAt(pos)) ) 
			{
				if ((pos + 1 < validLine.length()) && (validLine.charAt(pos) == '*')) {
					return progname.toString();
				}													

				progname.append(validLine.charAt(pos));				
				pos++;
				if(pos >= validLine.length()){return progname.toString();}
			}
			
			break;
		}while (pos < data.length());
		return progname.toString();			
	}

	/**
	 * Returns the class names after INHERITS, split on spaces. Since getParagraphColumn returns
	 * one past the first nonblank for this word, column-1 points at the first name; when INHERITS
	 * is absent, -1 makes getValidLine start from index 0. Reading keeps spaces and stops at a
	 * quote, period, code 26 or line end. Example: "       CLASS-ID. A INHERITS B C." gives column
	 * 29, text "B C." and names B and C.
	 */
	public String[] getInherintanceName(StringBuffer data){
		StringBuffer progname = new StringBuffer(EMPTY_STR);
		String validLine = EMPTY_STR;
		int pos = 0;
		int startPos = 0;
		short column = getParagraphColumn(data.toString(), "INHERITS", false); //$NON-NLS-1$
		validLine = getValidLine(data.toString(),column-1);
		if(validLine == null || validLine.trim().length() == 0)
			return toStringArray(progname.toString());

		do {
			if ((validLine.charAt(pos) == ' ') || (validLine.charAt(pos) == '\t')) {
				pos++;
				continue;
			}

			if (validLine.charAt(pos) == '"') {
				pos++;
			}
			if(pos >= validLine.length()){return toStringArray(progname.toString());}

			while (	(validLine.charAt(pos) != '\"') && (validLine.charAt(pos) != '.') && !isEOF(validLine.charAt(pos)) && !isCRNL(validLine.charAt(pos)) ) 
			{						
				progname.append(validLine.charAt(pos));				
				pos++;
				if(pos >= validLine.length()){return toStringArray(progname.toString());}
			}
			break;
		}while (pos < data.length());		
		return toStringArray(progname.toString());							
	}

	/**
	 * Returns the literal after AS in a PROGRAM-ID (value 1) or CLASS-ID (value 2) header, or an
	 * empty string. It skips the name, checks the next token for AS, moves to one past the first
	 * nonblank after AS, which passes a literal's opening quote, and reads up to a quote, period
	 * or blank. Example: "PROGRAM-ID. HELLO AS \"Lit\"." gives Lit. Other values leave column 0,
	 * so the scan starts at the line's first nonblank.
	 */
	public String getLiteralName(StringBuffer data, int value){
		StringBuffer literalname = new StringBuffer(EMPTY_STR);
		String literalName = EMPTY_STR;
		String validLine = EMPTY_STR;
		int pos = 0;
		int startPos = 0;

		short column = 0;
		if (1 == value)
			column = getParagraphColumn(data.toString(), "PROGRAM-ID", true);//$NON-NLS-1$
		else if (2 == value)
			column = getParagraphColumn(data.toString(), "CLASS-ID", true);//$NON-NLS-1$
			
		validLine = getValidLine(data.toString(),column);
		String nameVal = validLine;
    
		if(validLine == null || validLine.trim().length() == 0)
			return literalname.toString();
    
		do {
			if ((validLine.charAt(pos) == ' ') || (validLine.charAt(pos) == '\t')) {
				pos++;
				continue;
			}

			if (validLine.charAt(pos) == '"') {
				pos++;
			}
			if(pos >= validLine.length()){return EMPTY_STR;}
    
			while (	(validLine.charAt(pos) != '\"') && (validLine.charAt(pos) != '.') && !this.isSpace(validLine.charAt(pos)) && !isEOF(validLine.charAt(pos)) ) 
			{
				
				pos++;
				if(pos >= validLine.length()){return EMPTY_STR;}
			}
			try{
				validLine = getValidLine(nameVal,pos);						
                
				startPos = skipSpace(validLine, 0);
				if(startPos >= validLine.length()){return EMPTY_STR;}
                
				if(validLine != null && validLine.length() < 2){
					return EMPTY_STR;
				}
                              
				String str = validLine.substring(startPos, startPos
						+ "AS".length()); //$NON-NLS-1$
				// A result of 0 means the two characters are AS in any case.
				int value1 = strncmpi(str, "AS"); //$NON-NLS-1$
				if (value1 >= 0) {
					int pos2 = startPos + (value1 + "AS".length()); //$NON-NLS-1$
					if(pos2 == validLine.length()){
						validLine = validLine + " "; //$NON-NLS-1$
					}
					char ch = validLine.charAt(pos2);
					if (isSpace(ch) || isCRNL(ch) || isEOF(ch)
							|| PERIOD.charAt(0) == ch)
						pos2 = skipSpace(validLine, pos2);
                    
					// One past the first nonblank after AS, the opening quote of a quoted literal.
					pos2 += 1;
					
					if(pos >= validLine.length()){return EMPTY_STR;}
                   
					column = (short)pos2;
					pos = 0;
					validLine = getValidLine(validLine,column);
					if(validLine == null || validLine.trim().length() == 0)
						return EMPTY_STR;
            
					do {
						if ((validLine.charAt(pos) == ' ') || (validLine.charAt(pos) == '\t')) {
							pos++;
							continue;
						}
            
						if (validLine.charAt(pos) == '"') {
							pos++;
						}
						if(pos >= validLine.length()){return EMPTY_STR;}
            
						while (	(validLine.charAt(pos) != '\"') && (validLine.charAt(pos) != '.') && !this.isSpace(validLine.charAt(pos)) && !isEOF(validLine.charAt(pos)) ) 
						{										
							literalname.append(validLine.charAt(pos));				
							pos++;
							// The literal must end at a quote, period or blank before the line
							// ends; otherwise nothing is returned.
							if(pos >= validLine.length()){return EMPTY_STR;}
						}                
						return literalname.toString();                    
					} while (pos < data.length());                    
					return EMPTY_STR;
				}
				return EMPTY_STR;
			}catch(Exception e){
				CBDTUiPlugin.logError(e);
				return EMPTY_STR; 
			}				
		}while (pos < data.length());
        
		return EMPTY_STR;
	}

	/**
	 * Splits on spaces and trims each token with trim, which also removes tabs and line ends at
	 * token edges; an empty line gives an empty array.
	 */
	private String[] toStringArray(String line){
		StringTokenizer strToken = new StringTokenizer(line, " "); //$NON-NLS-1$
		String[] names = null;
		if(strToken != null){
			int cnt = strToken.countTokens();
			names = new String[cnt];
			int i = 0;
			while(strToken.hasMoreTokens() && i < cnt){
				names[i] = trim(strToken.nextToken());
				i++;
			}
			return names;
		}
		return new String[0];
	}

	/**
	 * Strips spaces, tabs, CR and LF from both ends. Null, strings of length 0 or 1, and strings
	 * made only of whitespace come back unchanged.
	 */
	public String trim(String line){
		if(line != null && line.length() > 1){
			int start = 0;
			int end = 0;
			int i = 0;
			while(i < line.length()){
				start = i++;
				if(!isSpace(line.charAt(start))){
					break;
				}
			}
			i = line.length() - 1;
			while(i >= 0){
				end = i--; 
				if(!isSpace(line.charAt(end))){
					end += 1;
					break;
				}
			}
			if(start >= 0 && end >= 0 && start < line.length()
					&& end <= line.length() && start < end)
			{
				return line.substring(start, end);
			}else{
				return line;
			}
		}
		return line;
	}
	
	
	public Element getStartElement(){
		return startElement;
	}

	/**
	 * The innermost element of this parser's parse that holds the line (0-based), or null.
	 */
	public Element getElementAtPostion(int line, ISourceViewer viewer) {
		// Among elements starting at or before line whose end line is unset (negative) or at or
		// after line, the one with the largest start line wins.
		Element found = null;
		for (Iterator i = fLineMap.values().iterator(); i.hasNext();) {
			Element element = (Element) i.next();
			if (element.getStartLine() <= line && (element.getEndLine() < 0 || line <= element.getEndLine())
					&& (found == null || element.getStartLine() > found.getStartLine()))
				found = element;
		}
		return found;
	}
	
	/**
	 * Changes the static format for every instance; values other than "FIXED" and "VARIABLE",
	 * compared case-sensitively, behave as free format.
	 */
	public void setProgramFormat(String mode){
		fCurrentFormat = mode;		
	}	

	/**
	 * The parse methods taking an IFile overwrite this value when they start.
	 */
	public void setFromFile(boolean fromFile){
		this.fromFile = fromFile;		
	}	
	
	/**
	 * Returns the index of word's first occurrence in the upper-cased text when it starts the text
	 * or follows a space or tab, else -1; later occurrences are not tried. word itself is not
	 * upper-cased, so callers pass capitals. An occurrence at or after the first '*' anywhere on
	 * the line gives -1 and clears isParagraph. Example: "X PROGRAM-ID. Y" returns 2,
	 * "XPROGRAM-ID." returns -1.
	 */
	public int isKeywordAvailableInLine(String text, String word){
		int value = -1;
		int commentIndex = 0;
		
		try{
			String name = text.toUpperCase();
			int keywordIndex = 0;	
			commentIndex = name.indexOf("*"); //$NON-NLS-1$	
			keywordIndex = name.indexOf(word);
			if(keywordIndex == -1)
			{
				return -1;
			}
			if (commentIndex != -1 && keywordIndex >= commentIndex) {
				isParagraph = false;
				return -1;
			}
			else if(keywordIndex == 0){
				// For single word check.
				value = keywordIndex;	
			}
			else if((name.charAt(keywordIndex-1) == ' ') || (name.charAt(keywordIndex-1) == '\t')){			
				value = keywordIndex;			
			}
		}
		catch(NullPointerException e){
			CBDTUiPlugin.logError(e);
		}
		catch(Exception e){
			CBDTUiPlugin.logError(e);
		}		
		return value;
	}
	
	/**
	 * Clears the whole tree and drops the root; a second call finds startElement null and only
	 * logs the NullPointerException.
	 */
	public void disposeElements(){
		try {
			startElement.clearElements();
			startElement = null;
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		}		
	}	
	
	/**
	 * Refer the current program format
	 * with the existing formats
	 * @return
	 */
	private int isStructuredFormat()
	{
		// Callers test != 1 to select the column-based fixed and variable formats.
		int formatType = 1;
		if(fCurrentFormat != null)
		{
			if(fCurrentFormat.equals("FIXED")) //$NON-NLS-1$
				formatType = 2;
			else if(fCurrentFormat.equals("VARIABLE")) //$NON-NLS-1$
				formatType = 3;
		}						
		return formatType;
	}
	
	/**
	 * Check the given format type is free format or not
	 * @return
	 */
	private boolean isFreeFormat()
	{
		// A format must be set first: with fCurrentFormat null, equals throws
		// NullPointerException.
		if(fCurrentFormat.equals("FREE")) //$NON-NLS-1$
			return true;		

		return false;
	}
	
	private boolean isDivisionFound(String data, int pos) 
	{
		// Needs at least nine characters from pos, since the character after DIVISION is read too.
		if (strncmpi(data.substring(pos, pos+"DIVISION".length()),"DIVISION") == 0) 
		{
			char ch = data.charAt(pos + "DIVISION".length());
			if (isSpace(ch) || isCRNL(ch) || isEOF(ch) || '.' == ch)
				return true;			
		}
		return false;
	}
	
	private String getTrimString(String rawData) 
	{
		String trimData = EMPTY_STR;
		
		// Fixed-format lines over 72 characters from a file, or over 66 from a document, are cut
		// to their first 71 or 65; variable format uses 252 and 246, keeping 251 or 245. Example:
		// an 80-character fixed file line keeps indices 0 to 70. Free-format lines are never cut.
		if(isStructuredFormat() == 2){
			if(fromFile){
				if(rawData.length() > 72)
					trimData = rawData.substring(0, 71);
				else
					trimData = rawData;
			}
			else{
				if(rawData.length() > 66)
					trimData = rawData.substring(0, 65);
				else
					trimData = rawData;
			}
		}
		else if(isStructuredFormat() == 3){
			if(fromFile){
				if(rawData.length() > 252)
					trimData = rawData.substring(0, 251);
				else
					trimData = rawData;
			}
			else{
				if(rawData.length() > 246)
					trimData = rawData.substring(0, 245);
				else
					trimData = rawData;
			}
		}
		else
			trimData = rawData;
		
		return trimData;
	}
	
	/**
	 * Returns the text from the first nonblank at or after offset. When the line has none, it
	 * reads following lines from fLineReader, dropping their sequence area and cutting them to the
	 * margin, until one has text, storing each in fLineWrapper. It returns null if the first extra
	 * read finds no line, and the last blank text if lines run out later. A negative offset passes
	 * skipSpace unchanged and is treated as 0.
	 */
	private String getValidLine(String rawData, int offset){
		Object lineData = null;
		String data = rawData;
		boolean validLine = true;
		int linePos = offset; 
		int startPos = 0;
		if(isStructuredFormat() != 1 && fromFile)
		    startPos = IReferenceFormatConstants.NUMBER_LENGTH;
		
		if(linePos >= data.length()){			
			lineData = fLineReader.getNextLine();
			setLineWrapper((LineWrapper)lineData);
			if(lineData == null){				
				return null;
			}
			data = getTrimString(((LineWrapper)lineData).line.substring(startPos));
			linePos = 0;
		}
		while(validLine){
			linePos = skipSpace(data, linePos);		
			if(linePos < data.length())
				return data.substring(linePos < 0 ? 0 : linePos);
			
			lineData = fLineReader.getNextLine();
			setLineWrapper((LineWrapper)lineData);
			if(lineData == null){				
				return data;
			}
			data = getTrimString(((LineWrapper)lineData).line.substring(startPos));
			linePos = 0;			
		}
		return data;
	}

	public LineReader getLineReader() {
		return fLineReader;
	}

	public LineWrapper getLineWrapper() {
		return fLineWrapper;
	}

	public void setLineWrapper(LineWrapper lineWrapper) {
		fLineWrapper = lineWrapper;
	}    
	
	/**
	 * Empties, then nulls, the collections and the root; call no parse method afterwards, since
	 * createElement would throw at fLineMap.put and only log it.
	 */
	public void dispose(){		
		clear();
		fLineMap = null;
		fLineReader = null;
		fUnusedEnds = null;
		startElement = null;		
	}
	
	/**
	 * Empties the map and the unused list and disposes the reader, but keeps the reader reference,
	 * so getLineReader still returns the disposed reader.
	 */
	private void clear(){
		if(fLineMap != null){
			fLineMap.clear();
		}
		if(fLineReader != null){
			fLineReader.dispose();
		}
		if(fUnusedEnds != null){
			fUnusedEnds.clear();
		}
	}
}
