/*
 * Part of the STAND-IN for the OS 2200 host (this machine has none): the few source checks its
 * compiler stand-ins make. Not a compiler: each check is one plain rule, applied to the real
 * source text. COBOL (fixed or free form): a nonnumeric literal not closed on its line (and not
 * continued), a sentence of the PROCEDURE DIVISION that does not start with a verb, and a data
 * name used by MOVE, COMPUTE, ADD ... TO, SUBTRACT ... FROM or GIVING that the DATA DIVISION (with
 * the procedures it copies) does not define, a COPY of a procedure the file does not hold. C and FORTRAN: a string literal not closed on its line, and unbalanced braces (C)
 * or parentheses (FORTRAN).
 */
package os2200host;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

final class SourceCheck {

	/** One finding: source line (1-based), column (0-based) and message. */
	record Diag(int line, int column, String message) {
	}

	/** A word, literal, parenthesis or sentence end of COBOL text, with its place. */
	private record Tok(String text, int line, int column) {
		boolean literal() {
			return text.startsWith("'") || text.startsWith("\"");
		}
	}

	static final Set<String> VERBS = Set.of("ACCEPT", "ADD", "ALTER", "CALL", "CANCEL", "CLOSE", "COMPUTE",
			"CONTINUE", "COPY", "DELETE", "DISPLAY", "DIVIDE", "ENTER", "ENTRY", "EVALUATE", "EXIT", "GO", "GOBACK",
			"IF", "INITIALIZE", "INSPECT", "MERGE", "MOVE", "MULTIPLY", "NEXT", "OPEN", "PERFORM", "READ", "RELEASE",
			"RETURN", "REWRITE", "SEARCH", "SET", "SORT", "START", "STOP", "STRING", "SUBTRACT", "UNSTRING", "USE",
			"WRITE", "ELSE", "WHEN");
	private static final Set<String> FIGURATIVE = Set.of("ZERO", "ZEROS", "ZEROES", "SPACE", "SPACES", "HIGH-VALUE",
			"HIGH-VALUES", "LOW-VALUE", "LOW-VALUES", "QUOTE", "QUOTES", "ALL", "ROUNDED", "CORR", "CORRESPONDING");

	/** True for a fixed-form COBOL line: sequence area of digits or blanks, then the indicator. */
	static boolean fixed(String line) {
		return line.length() >= 7 && line.substring(0, 6).matches("[0-9 ]{6}");
	}

	/**
	 * procs gives the text of a COBOL procedure (between its PROC and END lines) named by a COPY
	 * statement, or null when the file's procedure table has none of that name.
	 */
	static List<Diag> cobol(List<String> src, Function<String, List<String>> procs) {
		List<Diag> diags = new ArrayList<>();
		Set<String> names = new HashSet<>();
		List<Tok> proc = new ArrayList<>();
		String division = "";
		boolean[] entryStart = { true };
		for (int n = 1; n <= src.size(); n++) {
			boolean continued = n < src.size() && fixed(src.get(n)) && src.get(n).charAt(6) == '-';
			List<Tok> toks = line(src.get(n - 1), n, continued, diags);
			if (toks.size() >= 2 && toks.get(1).text().equals("DIVISION")) {
				division = toks.get(0).text();
				entryStart[0] = true;
				continue;
			}
			for (int i = 0; i + 1 < toks.size(); i++)
				if (toks.get(i).text().equals("COPY")) {
					List<String> body = procs.apply(toks.get(i + 1).text());
					if (body == null)
						diags.add(new Diag(n, toks.get(i + 1).column(), "COPY PROCEDURE " + toks.get(i + 1).text() + " NOT FOUND"));
					else if (division.equals("DATA"))
						for (String b : body)
							dataNames(line(b, 0, true, new ArrayList<>()), names, new boolean[] { true });
				}
			if (division.equals("DATA"))
				dataNames(toks, names, entryStart);
			else if (division.equals("PROCEDURE"))
				proc.addAll(toks);
		}
		List<Tok> sentence = new ArrayList<>();
		for (Tok t : proc) {
			if (!t.text().equals(".")) {
				sentence.add(t);
				continue;
			}
			checkSentence(sentence, names, diags);
			sentence.clear();
		}
		checkSentence(sentence, names, diags);
		diags.sort((a, b) -> a.line() != b.line() ? a.line() - b.line() : a.column() - b.column());
		return diags;
	}

	/** The tokens of one source line: none for a comment; fixed form from column 8 to 72. */
	private static List<Tok> line(String raw, int n, boolean continued, List<Diag> diags) {
		int off = 0;
		String code = raw;
		if (fixed(raw)) {
			if (raw.charAt(6) == '*' || raw.charAt(6) == '/')
				return List.of();
			off = 7;
			code = raw.substring(7, Math.min(raw.length(), 72));
		}
		int c = code.indexOf("*>");
		return tokens(c >= 0 ? code.substring(0, c) : code, n, off, continued, diags);
	}

	/** Names defined by data entries: the word after a level number, FD or SD that starts an entry. */
	private static void dataNames(List<Tok> toks, Set<String> names, boolean[] entryStart) {
		for (int i = 0; i < toks.size(); i++) {
			String w = toks.get(i).text();
			if (entryStart[0] && i + 1 < toks.size() && (w.matches("\\d{1,2}") || w.equals("FD") || w.equals("SD")))
				names.add(toks.get(i + 1).text());
			entryStart[0] = w.equals(".");
		}
	}

	private static void checkSentence(List<Tok> s, Set<String> names, List<Diag> diags) {
		if (s.isEmpty())
			return;
		String first = s.get(0).text();
		boolean header = s.size() == 1 || (s.size() == 2 && s.get(1).text().equals("SECTION"));
		if (header || first.equals("DECLARATIVES") || (first.equals("END") && s.size() == 2))
			return;
		if (!VERBS.contains(first) && !first.startsWith("END-"))
			diags.add(new Diag(s.get(0).line(), s.get(0).column(), "UNKNOWN VERB " + first));
		for (int i = 0; i < s.size(); i++) {
			String w = s.get(i).text();
			if (w.equals("MOVE") || w.equals("COMPUTE"))
				defined(s, i + 1, names, diags);
			if (w.equals("GIVING") || (w.equals("TO") || w.equals("FROM")) && receiving(s, i))
				for (int k = i + 1; k < s.size() && !ends(s.get(k).text()); k = next(s, k))
					defined(s, k, names, diags);
		}
	}

	/** TO after MOVE or ADD, FROM after SUBTRACT: the items that follow receive values. */
	private static boolean receiving(List<Tok> s, int at) {
		String prep = s.get(at).text();
		for (int i = at - 1; i >= 0; i--) {
			String w = s.get(i).text();
			if (VERBS.contains(w))
				return prep.equals("TO") ? w.equals("MOVE") || w.equals("ADD") : w.equals("SUBTRACT");
		}
		return false;
	}

	private static boolean ends(String w) {
		return VERBS.contains(w) || w.startsWith("END-") || w.equals("ON") || w.equals("NOT") || w.equals("SIZE")
				|| w.equals("GIVING") || w.equals("=");
	}

	/** The index after an item: its subscripts in parentheses and OF/IN qualifiers skipped. */
	private static int next(List<Tok> s, int k) {
		int depth = 0;
		for (k++; k < s.size(); k++) {
			String w = s.get(k).text();
			if (w.equals("("))
				depth++;
			else if (w.equals(")"))
				depth--;
			else if (depth == 0 && (w.equals("OF") || w.equals("IN")))
				k++;
			else if (depth == 0)
				return k;
		}
		return k;
	}

	private static void defined(List<Tok> s, int k, Set<String> names, List<Diag> diags) {
		if (k >= s.size())
			return;
		Tok t = s.get(k);
		String w = t.text();
		if (t.literal() || w.matches("[+-]?[0-9.]+") || w.equals("(") || w.equals(")") || FIGURATIVE.contains(w) || ends(w)
				|| names.contains(w) || w.equals("TO") || w.equals("FROM") || w.equals("FUNCTION"))
			return;
		diags.add(new Diag(t.line(), t.column(), "DATA NAME " + w + " IS NOT DEFINED"));
	}

	/** Words (upper case), literals, parentheses and sentence-ending periods of one line of code. */
	private static List<Tok> tokens(String code, int line, int off, boolean continued, List<Diag> diags) {
		List<Tok> toks = new ArrayList<>();
		int i = 0;
		while (i < code.length()) {
			char ch = code.charAt(i);
			if (ch == ' ' || ch == ',' || ch == ';' || ch == '\t') {
				i++;
			} else if (ch == '\'' || ch == '"') {
				int end = closing(code, i);
				if (end < 0) {
					if (!continued)
						diags.add(new Diag(line, off + i, "NONNUMERIC LITERAL NOT TERMINATED"));
					toks.add(new Tok(code.substring(i), line, off + i));
					break;
				}
				toks.add(new Tok(code.substring(i, end + 1), line, off + i));
				i = end + 1;
			} else if (ch == '(' || ch == ')' || (ch == '.' && (i + 1 == code.length() || code.charAt(i + 1) == ' '))) {
				toks.add(new Tok(String.valueOf(ch), line, off + i));
				i++;
			} else {
				int start = i;
				while (i < code.length() && " ,;\t()'\"".indexOf(code.charAt(i)) < 0
						&& !(code.charAt(i) == '.' && (i + 1 == code.length() || code.charAt(i + 1) == ' ')))
					i++;
				toks.add(new Tok(code.substring(start, i).toUpperCase(), line, off + start));
			}
		}
		return toks;
	}

	/** Index of the quote closing the literal opened at i (a doubled quote stays inside), or -1. */
	private static int closing(String s, int i) {
		char q = s.charAt(i);
		for (int k = i + 1; k < s.length(); k++)
			if (s.charAt(k) == q) {
				if (k + 1 < s.length() && s.charAt(k + 1) == q)
					k++;
				else
					return k;
			}
		return -1;
	}

	/** C: string and character literals closed on their line (or continued by '\'), braces balanced. */
	static List<Diag> c(List<String> src) {
		List<Diag> diags = new ArrayList<>();
		List<int[]> open = new ArrayList<>();
		boolean comment = false;
		for (int n = 1; n <= src.size(); n++) {
			String s = src.get(n - 1);
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				if (comment) {
					if (s.startsWith("*/", i)) {
						comment = false;
						i++;
					}
				} else if (s.startsWith("/*", i))
					comment = true;
				else if (s.startsWith("//", i))
					break;
				else if (ch == '"' || ch == '\'') {
					int k = i + 1;
					while (k < s.length() && s.charAt(k) != ch)
						k += s.charAt(k) == '\\' ? 2 : 1;
					if (k >= s.length()) {
						if (!s.endsWith("\\"))
							diags.add(new Diag(n, i, (ch == '"' ? "STRING" : "CHARACTER") + " LITERAL NOT TERMINATED"));
						break;
					}
					i = k;
				} else if (ch == '{')
					open.add(new int[] { n, i });
				else if (ch == '}') {
					if (open.isEmpty())
						diags.add(new Diag(n, i, "UNMATCHED '}'"));
					else
						open.remove(open.size() - 1);
				}
			}
		}
		for (int[] o : open)
			diags.add(new Diag(o[0], o[1], "'{' IS NOT CLOSED"));
		diags.sort((a, b) -> a.line() - b.line());
		return diags;
	}

	/** FORTRAN: literals closed on their line (unless continued), parentheses balanced on each line. */
	static List<Diag> fortran(List<String> src) {
		List<Diag> diags = new ArrayList<>();
		for (int n = 1; n <= src.size(); n++) {
			String s = src.get(n - 1);
			if (s.isEmpty() || "Cc*!".indexOf(s.charAt(0)) >= 0 || s.trim().startsWith("!"))
				continue;
			boolean continued = n < src.size() && src.get(n).length() > 5 && " 0".indexOf(src.get(n).charAt(5)) < 0;
			int depth = 0;
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				if (ch == '!')
					break;
				if (ch == '\'' || ch == '"') {
					int end = closing(s, i);
					if (end < 0) {
						if (!continued)
							diags.add(new Diag(n, i, "CHARACTER CONSTANT NOT TERMINATED"));
						depth = 0;
						break;
					}
					i = end;
				} else if (ch == '(')
					depth++;
				else if (ch == ')' && --depth < 0) {
					diags.add(new Diag(n, i, "UNBALANCED PARENTHESES"));
					depth = 0;
				}
			}
			if (depth > 0 && !continued)
				diags.add(new Diag(n, s.length(), "UNBALANCED PARENTHESES"));
		}
		return diags;
	}
}
