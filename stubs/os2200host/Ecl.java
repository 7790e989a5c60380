/*
 * Part of the STAND-IN for the OS 2200 host (this machine has none): one ECL control statement as
 * the client sends it, and the interface of the statement handlers.
 */
package os2200host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** "@[label:]verb[,options] field,field,... [ . comment]": verb upper case, options lower case. */
record Ecl(String text, String verb, String options, String fields) {

	/** Handler of one ECL verb: returns the answer lines (each ending in CRLF); the session adds the SOE. */
	interface Command {
		String run(HostSession session, Ecl statement) throws IOException;
	}

	/** A processor reading the data lines that follow its call (until @EOF or the next statement). */
	interface DataReader {
		String data(HostSession session, String line) throws IOException;

		String end(HostSession session) throws IOException;
	}

	private static final Pattern LABEL = Pattern.compile("^\\s*[A-Za-z0-9$-]+:\\s*");
	private static final Pattern COMMENT = Pattern.compile("\\s\\.(\\s|$)");
	private static final Pattern STATEMENT = Pattern.compile("\\s*([^,\\s]*)(?:,(\\S*))?\\s*(.*)");

	static Ecl parse(String line) {
		String s = line.trim().substring(1); // drop '@'
		Matcher c = COMMENT.matcher(s);
		if (c.find())
			s = s.substring(0, c.start());
		s = LABEL.matcher(s).replaceFirst("");
		Matcher m = STATEMENT.matcher(s);
		m.matches();
		String options = m.group(2) == null ? "" : m.group(2).toLowerCase();
		return new Ecl(line.trim(), m.group(1).toUpperCase(), options, m.group(3).trim());
	}

	boolean option(char letter) {
		return options.indexOf(Character.toLowerCase(letter)) >= 0;
	}

	/** The comma-separated fields, trimmed ("a.,,b" gives "a.", "", "b"). */
	List<String> args() {
		List<String> list = new ArrayList<>();
		if (!fields.isEmpty())
			for (String f : fields.split(",", -1))
				list.add(f.trim());
		return list;
	}

	String arg(int i) {
		List<String> a = args();
		return i < a.size() ? a.get(i) : "";
	}
}
