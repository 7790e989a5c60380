/*
 * Part of the STAND-IN for the OS 2200 host (this machine has none): the processors a build
 * stream calls, each working on the real elements of the share tree. @ADD runs the images of a
 * stream element; the compilers @UCOB, @UFTN, @UC (listings in the UCS form: "*ERROR (...)"
 * message, caret line, numbered source line) and @ACOB (numbered source listing with " **"
 * diagnostic lines) check the source with SourceCheck and write an object element <OM>.rel when
 * it is clean; @ADMLP turns the DML statements of a COBOL source into CALLs ("ERROR  AT <line> -"
 * lines); @MAP and @LINK check that the object elements their IN/INCLUDE directives name exist
 * and write <ABS>.abs; @PDP enters the COBOL procedures ("<name> PROC" ... "END") of an element in
 * its file's procedure table; @BRKPT PRINT$/<file> sends the run's output to a data file. Every
 * listing ends with an "END <processor>" line. A blank source field makes a processor read the
 * images that follow, up to @EOF or the next statement.
 */
package os2200host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Processors {
	private static final String CRLF = HostSession.CRLF;
	private static final Set<String> DML = Set.of("FETCH", "STORE", "MODIFY", "ERASE", "FIND", "GET", "CONNECT",
			"DISCONNECT", "IMPART", "DEPART");

	static void register(Map<String, Ecl.Command> m) {
		m.put("ADD", Processors::add);
		for (String p : List.of("UCOB", "UFTN", "UC", "ACOB", "ADMLP"))
			m.put(p, (s, e) -> source(s, e, p));
		m.put("MAP", Processors::collect);
		m.put("LINK", Processors::collect);
		m.put("PDP", Processors::pdp);
		m.put("BRKPT", Processors::brkpt);
	}

	private static String banner(String proc) {
		return proc + " STAND-IN  " + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** The first element file matching a spec, or null. */
	private static Path element(HostSession s, Share.Spec spec) throws IOException {
		List<Path> found = spec.isElement() ? s.share.elements(spec) : List.of();
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<String> read(Path p) throws IOException {
		return Files.readAllLines(p, StandardCharsets.ISO_8859_1);
	}

	/** @ADD file.elt: the element's images run as if typed; the statement images are listed as they are read. */
	private static String add(HostSession s, Ecl e) throws IOException {
		Share.Spec spec = Share.spec(e.arg(0), s);
		Path p = element(s, spec);
		if (p == null && !spec.isElement() && Files.isRegularFile(s.share.file(spec)))
			p = s.share.file(spec);
		if (p == null)
			return "ERROR: @ADD: " + e.arg(0).toUpperCase() + " NOT FOUND" + CRLF;
		if (s.adds > 8)
			return "ERROR: @ADD NESTED TOO DEEPLY" + CRLF;
		StringBuilder b = new StringBuilder();
		s.adds++;
		try {
			for (String image : read(p)) {
				String t = image.trim();
				if (t.startsWith("@") && s.reader != null) { // the images a processor reads end here
					b.append(s.reader.end(s));
					s.reader = null;
					if (t.equalsIgnoreCase("@EOF"))
						continue;
				}
				if (t.startsWith("@"))
					b.append(t).append(CRLF);
				b.append(s.command(image));
			}
			if (s.reader != null) {
				b.append(s.reader.end(s));
				s.reader = null;
			}
		} finally {
			s.adds--;
		}
		return b.toString();
	}

	/** A processor whose first field names its source element, or (blank) reads the images that follow. */
	private static String source(HostSession s, Ecl e, String proc) throws IOException {
		if (e.arg(0).isEmpty()) {
			List<String> images = new ArrayList<>();
			s.reader = new Ecl.DataReader() {
				public String data(HostSession session, String line) {
					images.add(line);
					return "";
				}

				public String end(HostSession session) throws IOException {
					return run(session, e, proc, null, images);
				}
			};
			return "";
		}
		Share.Spec spec = Share.spec(e.arg(0), s);
		Path p = element(s, spec);
		if (p == null) {
			String msg = "ELEMENT " + spec.fileName() + spec.eltName() + " NOT FOUND";
			return banner(proc) + (proc.equals("ACOB") ? "" : "  LSS-1R1") + CRLF
					+ (proc.startsWith("U") ? "*ERROR (" + proc + ") " + msg : "ERROR: " + msg) + CRLF + "END " + proc
					+ "  ERRORS: 1" + CRLF;
		}
		return run(s, e, proc, spec, read(p));
	}

	private static String run(HostSession s, Ecl e, String proc, Share.Spec src, List<String> lines) throws IOException {
		String out = e.arg(1).isEmpty() ? (src == null ? "" : src.fileName() + src.elt()) : e.arg(1);
		Share.Spec outSpec = out.isEmpty() ? null : Share.spec(out, s);
		Share.Spec procFile = src != null ? src : outSpec;
		if (proc.equals("ADMLP")) // its output element is always named
			return admlp(s, lines, e.arg(1).isEmpty() ? null : outSpec);
		List<SourceCheck.Diag> diags = switch (proc) {
		case "UC" -> SourceCheck.c(lines);
		case "UFTN" -> SourceCheck.fortran(lines);
		default -> SourceCheck.cobol(lines, name -> procedure(s, procFile, name));
		};
		String object = diags.isEmpty() && outSpec != null && outSpec.isElement() ? write(s, outSpec, ".rel",
				"OBJECT MODULE OF " + (src == null ? "IMAGES" : src.fileName() + src.eltName()) + " BY " + proc) : null;
		String end = "END " + proc + "  ERRORS: " + diags.size() + "  "
				+ (object != null ? "OBJECT: " + object : "NO OBJECT CREATED") + CRLF;
		StringBuilder b = new StringBuilder();
		if (proc.equals("ACOB")) { // numbered source listing, diagnostics after their line
			b.append(banner(proc)).append(CRLF);
			int k = 0;
			for (int n = 1; n <= lines.size(); n++) {
				b.append(String.format("%6d %6d    %s", n, n, lines.get(n - 1))).append(CRLF);
				for (; k < diags.size() && diags.get(k).line() == n; k++)
					b.append(String.format(" **%5d%12s%c%6s%-11.11s%7s%s  LINE%6d", n, "", 'S', "", "ERROR", "",
							diags.get(k).message(), n)).append(CRLF);
			}
			return b.append(end).toString();
		}
		b.append(banner(proc)).append("  LSS-1R1").append(CRLF);
		for (SourceCheck.Diag d : diags)
			b.append("*ERROR (").append(proc).append(") ").append(d.message()).append(CRLF)
					.append(" ".repeat(d.column() + 7)).append('v').append(CRLF)
					.append(String.format("%05d  %s", d.line(), lines.get(d.line() - 1))).append(CRLF);
		return b.append(end).toString();
	}

	/** Writes an object element (file <ELT><type>) into a program file; returns its name, or null. */
	private static String write(HostSession s, Share.Spec spec, String type, String text) throws IOException {
		Path dir = s.share.file(spec);
		if (!Files.isDirectory(dir))
			return null;
		Path f = Share.find(dir, spec.elt() + type);
		// The object element holds one line of text naming its source. Unlike a real compiler,
		// this stub produces no object code, so nothing built here can be linked or run.
		Files.writeString(Files.exists(f) ? f : dir.resolve(spec.elt() + type), text + CRLF, StandardCharsets.ISO_8859_1);
		return spec.fileName() + spec.elt();
	}

	/**
	 * ADMLP: each DML statement of the PROCEDURE DIVISION becomes a comment followed by a CALL of the
	 * data base manager; it is an error when the DATA DIVISION has no SUB-SCHEMA SECTION.
	 */
	private static String admlp(HostSession s, List<String> lines, Share.Spec out) throws IOException {
		StringBuilder b = new StringBuilder(banner("ADMLP")).append(CRLF);
		boolean subschema = false, procedure = false;
		int errors = 0;
		List<String> result = new ArrayList<>();
		for (int n = 1; n <= lines.size(); n++) {
			String raw = lines.get(n - 1);
			String code = SourceCheck.fixed(raw) ? (raw.charAt(6) == '*' ? "" : raw.substring(7)) : raw;
			String[] w = code.trim().toUpperCase().split("[\\s.]+");
			subschema |= code.toUpperCase().matches("\\s*SUB-SCHEMA\\s+SECTION.*");
			procedure |= w.length > 1 && w[0].equals("PROCEDURE") && w[1].equals("DIVISION");
			if (procedure && DML.contains(w[0])) {
				if (!subschema) {
					b.append(String.format("%6d%7s%s", n, "", raw)).append(CRLF);
					b.append("ERROR  AT ").append(n).append(" - DML STATEMENT ").append(w[0])
							.append(" WITHOUT SUB-SCHEMA SECTION").append(CRLF);
					errors++;
				}
				result.add(SourceCheck.fixed(raw) ? raw.substring(0, 6) + "*" + raw.substring(7) : "*> " + raw);
				result.add(" ".repeat(11) + "CALL 'DBMS' USING DML-" + w[0] + (code.trim().endsWith(".") ? "." : ""));
			} else
				result.add(raw);
		}
		String written = errors == 0 && out != null && out.isElement() && Files.isDirectory(s.share.file(out))
				? out.fileName() + out.eltName() : null;
		if (written != null) {
			Path dir = s.share.file(out);
			Path f = Share.elementFile(dir, out.elt(), out.ver());
			Files.write(f, result, StandardCharsets.ISO_8859_1);
		}
		return b.append("END ADMLP  ERRORS: ").append(errors).append("  ")
				.append(written != null ? "OUTPUT: " + written : "NO OUTPUT CREATED").append(CRLF).toString();
	}

	/**
	 * @MAP / @LINK [directives],[absolute]: the directives (from the element named first, else from
	 * the images that follow) IN or INCLUDE object elements, which must exist, and LIB files.
	 */
	private static String collect(HostSession s, Ecl e) throws IOException {
		String proc = e.verb();
		if (e.arg(0).isEmpty()) {
			List<String> images = new ArrayList<>();
			s.reader = new Ecl.DataReader() {
				public String data(HostSession session, String line) {
					images.add(line);
					return "";
				}

				public String end(HostSession session) throws IOException {
					return collect(session, e, proc, images);
				}
			};
			return "";
		}
		Path p = element(s, Share.spec(e.arg(0), s));
		return p == null ? banner(proc) + CRLF + "ERROR  DIRECTIVES " + e.arg(0).toUpperCase() + " NOT FOUND" + CRLF
				+ "END " + proc + "  ERRORS: 1" + CRLF : collect(s, e, proc, read(p));
	}

	private static String collect(HostSession s, Ecl e, String proc, List<String> directives) throws IOException {
		StringBuilder b = new StringBuilder(banner(proc)).append(CRLF);
		int errors = 0, included = 0;
		for (String d : directives) {
			String[] w = d.trim().toUpperCase().split("[\\s,]+");
			if (w[0].isEmpty())
				continue;
			b.append(d.trim().toUpperCase()).append(CRLF);
			if (w[0].equals("END"))
				break;
			for (int i = 1; i < w.length; i++) {
				String problem = null;
				try {
					Share.Spec spec = Share.spec(w[i], s);
					Path file = s.share.file(spec);
					if (w[0].equals("LIB"))
						problem = Files.exists(file) ? null : "FILE " + spec.fileName() + " NOT FOUND";
					else if (!w[0].equals("IN") && !w[0].equals("INCLUDE"))
						problem = "DIRECTIVE " + w[0] + " NOT RECOGNIZED";
					else if (!spec.isElement() || !Files.exists(Share.find(file, spec.elt() + ".rel")))
						problem = "OBJECT ELEMENT " + spec.fileName() + spec.elt() + " NOT FOUND";
					else
						included++;
				} catch (IllegalArgumentException x) {
					problem = x.getMessage();
				}
				if (problem != null) {
					b.append("ERROR  ").append(problem).append(CRLF);
					errors++;
				}
			}
		}
		if (errors == 0 && included == 0) {
			b.append("ERROR  NO OBJECT ELEMENTS INCLUDED").append(CRLF);
			errors++;
		}
		String abs = null;
		if (errors == 0 && !e.arg(1).isEmpty()) {
			Share.Spec out = Share.spec(e.arg(1), s);
			// The absolute element holds one line of text counting the included elements. A real
			// link step writes an executable program.
			abs = out.isElement() ? write(s, out, ".abs", "ABSOLUTE OF " + included + " OBJECT ELEMENT(S) BY " + proc) : null;
		}
		return b.append("END ").append(proc).append("  ERRORS: ").append(errors).append("  ")
				.append(abs != null ? "ABSOLUTE: " + abs : "NO ABSOLUTE CREATED").append(CRLF).toString();
	}

	/** The procedure's lines (between "<name> PROC" and "END") from the procedure table of a file, or null. */
	static List<String> procedure(HostSession s, Share.Spec file, String name) {
		try {
			if (file == null)
				return null;
			Path table = s.share.procTable(file);
			if (!Files.isRegularFile(table))
				return null;
			for (String line : Files.readAllLines(table)) {
				String[] w = line.trim().toUpperCase().split("\\s+");
				if (w.length == 2 && w[0].equals(name)) {
					Path p = element(s, Share.spec(file.fileName() + w[1], s));
					List<String> body = p == null ? null : procs(read(p), new ArrayList<>()).get(name);
					if (body != null)
						return body;
				}
			}
		} catch (IOException | IllegalArgumentException x) {
			OS2200Host.log("procedure " + name + ": " + x);
		}
		return null;
	}

	/** The procedures of a source ("<name> PROC" line to "END" line), by name; problems go to errors. */
	private static Map<String, List<String>> procs(List<String> lines, List<String> errors) {
		Map<String, List<String>> map = new java.util.LinkedHashMap<>();
		String name = null;
		int start = 0;
		for (int n = 1; n <= lines.size(); n++) {
			String raw = lines.get(n - 1);
			if (SourceCheck.fixed(raw) && (raw.charAt(6) == '*' || raw.charAt(6) == '/'))
				continue;
			String code = (SourceCheck.fixed(raw) ? raw.substring(7) : raw).replace(".", " ").trim().toUpperCase();
			if (code.matches("[A-Z0-9-]+\\s+PROC")) {
				if (name != null)
					errors.add("PROCEDURE " + name + " AT LINE " + start + " HAS NO END");
				name = code.split("\\s+")[0];
				start = n;
				map.put(name, new ArrayList<>());
			} else if (code.equals("END")) {
				if (name == null)
					errors.add("END AT LINE " + n + " WITHOUT PROC");
				name = null;
			} else if (name != null)
				map.get(name).add(raw);
		}
		if (name != null)
			errors.add("PROCEDURE " + name + " AT LINE " + start + " HAS NO END");
		return map;
	}

	/** @PDP[,U] file.elt: lists the COBOL procedures of the element; U enters them in the procedure table. */
	private static String pdp(HostSession s, Ecl e) throws IOException {
		StringBuilder b = new StringBuilder(banner("PDP")).append(CRLF);
		Share.Spec spec = Share.spec(e.arg(0), s);
		Path p = element(s, spec);
		List<String> errors = new ArrayList<>();
		Map<String, List<String>> procs = p == null ? Map.of() : procs(read(p), errors);
		if (p == null)
			errors.add("ELEMENT " + spec.fileName() + spec.eltName() + " NOT FOUND");
		else if (procs.isEmpty())
			errors.add("NO PROCEDURES IN " + spec.fileName() + spec.eltName());
		for (String err : errors)
			b.append("ERROR: ").append(err).append(CRLF);
		boolean enter = errors.isEmpty() && e.option('u');
		for (Map.Entry<String, List<String>> proc : procs.entrySet())
			b.append(String.format("COBOL PROCEDURE %-30s %4d LINES  %s", proc.getKey(), proc.getValue().size(),
					enter ? "ENTERED IN " + spec.fileName() : "NOT ENTERED")).append(CRLF);
		if (enter) {
			Path table = s.share.procTable(spec);
			List<String> kept = new ArrayList<>();
			if (Files.isRegularFile(table))
				for (String line : Files.readAllLines(table)) {
					String[] w = line.trim().toUpperCase().split("\\s+");
					if (w.length == 2 && !w[1].equals(spec.eltName()) && !procs.containsKey(w[0]))
						kept.add(line);
				}
			for (String name : procs.keySet())
				kept.add(name + " " + spec.eltName());
			Files.createDirectories(table.getParent());
			Files.write(table, kept);
		}
		return b.append("END PDP  PROCEDURES: ").append(procs.size()).append("  ERRORS: ").append(errors.size())
				.append(CRLF).toString();
	}

	/** @BRKPT PRINT$/file sends the run's output to that data file (made new) until @BRKPT PRINT$ or @FIN. */
	private static String brkpt(HostSession s, Ecl e) throws IOException {
		String f = e.fields().trim().toUpperCase();
		if (!f.startsWith("PRINT$"))
			return "ERROR: @BRKPT: ONLY PRINT$ CAN BE BROKEN" + CRLF;
		if (f.indexOf('/') < 0) {
			s.printFile = null;
			return "";
		}
		Path p = s.share.file(Share.spec(f.substring(f.indexOf('/') + 1), s));
		if (Files.isDirectory(p))
			return "ERROR: " + f.substring(f.indexOf('/') + 1) + " IS A PROGRAM FILE" + CRLF;
		Files.createDirectories(p.getParent());
		Files.writeString(p, "", StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
		s.printFile = p;
		return "";
	}
}
