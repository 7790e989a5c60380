/*
 * Part of the STAND-IN for the OS 2200 host (this machine has none): the host's files, kept as a
 * share tree on disk. <root>/<share>/<QUAL>/<FILE>/<ELT>[.<VER>]: a share and a qualifier are
 * folders, a program file is a folder, an element a file; a data file is a plain file directly in
 * the qualifier folder. ECL file names refer to the standard share folder "os2200". A project share
 * is a symbolic link <root>/<SHARE> -> <root>/os2200/<QUAL>/<FILE>. Names compare case-insensitively;
 * new ones are created upper case. COBOL procedures (made by PDP) are listed in the text file
 * <root>/.procs/<QUAL>/<FILE>, one "<PROCNAME> <ELT>[/<VER>]" per line.
 */
package os2200host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

final class Share {
	static final String STD = "os2200";
	final Path root;

	Share(Path root) {
		this.root = root;
	}

	/** A file name as ECL writes it: [dir#][qual*]file[(cycle)][.[elt[/ver]]]; elt empty for a file. */
	record Spec(String qual, String file, String elt, String ver) {
		boolean isElement() {
			return !elt.isEmpty();
		}

		String fileName() {
			return qual + "*" + file + ".";
		}

		String eltName() {
			return elt + (ver.isEmpty() ? "" : "/" + ver);
		}
	}

	/** Parses a file name; internal names given by @USE and a missing qualifier (the user id) are resolved. */
	static Spec spec(String text, HostSession s) {
		String t = text.trim().toUpperCase();
		int dot = t.indexOf('.');
		String filePart = dot < 0 ? t : t.substring(0, dot), eltPart = dot < 0 ? "" : t.substring(dot + 1);
		String used = filePart.contains("*") ? null : s.useNames.get(filePart);
		if (used != null && used.contains("*"))
			filePart = used.contains(".") ? used.substring(0, used.indexOf('.')) : used;
		filePart = filePart.substring(filePart.indexOf('#') + 1); // directory id STD# / SHARED#
		int star = filePart.indexOf('*');
		String qual = star < 0 ? s.user : filePart.substring(0, star);
		// A cycle in parentheses is dropped in this stub, so every cycle of a name gives the same
		// folder or file, unlike OS 2200, where each F-cycle of a file is a file of its own.
		String file = filePart.substring(star + 1).replaceAll("\\(.*", "");
		int slash = eltPart.indexOf('/');
		String elt = (slash < 0 ? eltPart : eltPart.substring(0, slash)).trim();
		String ver = slash < 0 ? "" : eltPart.substring(slash + 1).trim();
		if (qual == null || !qual.matches(NAME) || !file.matches(NAME) || !(elt.isEmpty() || elt.matches(NAME))
				|| !ver.matches("[A-Z0-9$*-]{0,12}"))
			throw new IllegalArgumentException("ILLEGAL FILE NAME " + t);
		return new Spec(qual, file, elt, ver);
	}

	private static final String NAME = "[A-Z0-9$-]{1,12}";

	/** The entry of dir named name, ignoring case; the upper-case name when there is none. */
	static Path find(Path dir, String name) {
		Path exact = dir.resolve(name.toUpperCase());
		if (Files.exists(exact) || !Files.isDirectory(dir))
			return exact;
		try (Stream<Path> s = Files.list(dir)) {
			return s.filter(p -> p.getFileName().toString().equalsIgnoreCase(name)).findFirst().orElse(exact);
		} catch (IOException e) {
			return exact;
		}
	}

	Path std() {
		Path p = find(root, STD);
		return Files.exists(p) ? p : root.resolve(STD);
	}

	/** The folder (program file) or plain file (data file) of a spec; may not exist. */
	Path file(Spec s) {
		return find(find(std(), s.qual()), s.file());
	}

	/** The element files of a program file matching elt/ver; a version of all '*' (or "*") matches any. */
	List<Path> elements(Spec s) throws IOException {
		boolean anyVersion = s.ver().matches("\\*+");
		List<Path> found = new ArrayList<>();
		for (Path p : elements(file(s))) {
			String[] nv = nameVersion(p);
			if (nv[0].equalsIgnoreCase(s.elt()) && (anyVersion || nv[1].equalsIgnoreCase(s.ver())))
				found.add(p);
		}
		return found;
	}

	/** The element files of a program-file folder, sorted (hidden files and folders are no elements). */
	static List<Path> elements(Path dir) throws IOException {
		if (!Files.isDirectory(dir))
			return List.of();
		try (Stream<Path> s = Files.list(dir)) {
			return s.filter(Files::isRegularFile).filter(p -> !p.getFileName().toString().startsWith("."))
					.sorted().toList();
		}
	}

	/** "HELLO.COB" gives {"HELLO", "COB"}, "HELLO" gives {"HELLO", ""}. */
	static String[] nameVersion(Path element) {
		String n = element.getFileName().toString().toUpperCase();
		int dot = n.indexOf('.');
		return dot < 0 ? new String[] { n, "" } : new String[] { n.substring(0, dot), n.substring(dot + 1) };
	}

	/** The file an element elt/ver gets in a program-file folder. */
	static Path elementFile(Path dir, String elt, String ver) {
		return find(dir, elt + (ver.isEmpty() ? "" : "." + ver));
	}

	static long size(Path p) throws IOException {
		if (!Files.isDirectory(p))
			return Files.size(p);
		try (Stream<Path> s = Files.walk(p)) {
			return s.filter(Files::isRegularFile).mapToLong(f -> {
				try {
					return Files.size(f);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}).sum();
		}
	}

	/** Blocks for a byte count as @COPY reports them (one block per 1792 bytes, at least one). */
	static long blocks(long bytes) {
		return Math.max(1, (bytes + 1791) / 1792);
	}

	/** Last change of a file, or of a program file and its elements. */
	static LocalDateTime lastRef(Path p) throws IOException {
		long t = Files.getLastModifiedTime(p).toMillis();
		for (Path e : elements(p))
			t = Math.max(t, Files.getLastModifiedTime(e).toMillis());
		return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(t), ZoneId.systemDefault());
	}

	/** Copies a file or folder tree, replacing what is at the target. */
	static void copy(Path from, Path to) throws IOException {
		delete(to);
		if (!Files.isDirectory(from)) {
			Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
			return;
		}
		Files.createDirectories(to);
		for (Path e : elements(from))
			Files.copy(e, to.resolve(e.getFileName()));
	}

	/** Deletes a file, or a program-file folder with its content. */
	static void delete(Path p) throws IOException {
		if (Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS))
			try (Stream<Path> s = Files.walk(p)) {
				for (Path q : s.sorted(Comparator.reverseOrder()).toList())
					Files.delete(q);
			}
		else
			Files.deleteIfExists(p);
	}

	/** The qualifier and file name of a program-file folder or data file inside the standard share, else null. */
	String[] qualFile(Path p) throws IOException {
		Path real = p.toRealPath(), std = std().toRealPath();
		return real.getParent() != null && std.equals(real.getParent().getParent())
				? new String[] { real.getParent().getFileName().toString().toUpperCase(),
						real.getFileName().toString().toUpperCase() }
				: null;
	}

	private static final DateTimeFormatter TOC_TIME = DateTimeFormatter.ofPattern("MMddyy  HHmmss");

	/** The @PRT,TL listing: element table, next available location and the procedure tables. */
	String toc(Spec s) throws IOException {
		Path dir = file(s);
		if (!Files.isDirectory(dir))
			return "ERROR: " + s.fileName() + (Files.exists(dir) ? " IS NOT A PROGRAM FILE" : " IS NOT CATALOGUED")
					+ "  FAC STATUS: 400000000000" + HostSession.CRLF;
		StringBuilder b = new StringBuilder(HostSession.furpur());
		b.append(String.format("%-40s%s", "DIRECTORY STD#" + s.qual() + "*" + s.file() + "(1)", "ELEMENT TABLE"))
				.append(HostSession.CRLF);
		long sectors = 0;
		for (Path e : elements(dir)) {
			String[] nv = nameVersion(e);
			b.append(tocRow(nv[0], nv[1], subtype(nv[1]), "  ", lastRef(e), 0));
			sectors += (Files.size(e) + 111) / 112;
		}
		Map<String, List<String>> procs = procs(s);
		List<String[]> table = new ArrayList<>();
		int seq = 0;
		for (Map.Entry<String, List<String>> p : procs.entrySet()) {
			String[] nv = p.getKey().split("/", 2);
			b.append(tocRow(nv[0], nv.length > 1 ? nv[1] : "", "COB PROC ", "-Q", lastRef(dir), ++seq));
			for (String name : p.getValue())
				table.add(new String[] { name, Integer.toString(seq) });
		}
		b.append("NEXT AVAILABLE LOCATION-  ").append(sectors + 1).append(HostSession.CRLF);
		if (table.isEmpty())
			b.append("COBOL PROCEDURE TABLE EMPTY").append(HostSession.CRLF);
		else {
			b.append("COBOL PROCEDURE TABLE").append(HostSession.CRLF);
			b.append("    PROCEDURE NAME").append(" ".repeat(30)).append("SEQUENCE").append(HostSession.CRLF);
			for (int i = 0; i < table.size(); i += 2)
				b.append("    ").append(procEntry(table.get(i)))
						.append(i + 1 < table.size() ? procEntry(table.get(i + 1)) : "")
						.append(HostSession.CRLF);
		}
		return b.append("FORTRAN PROCEDURE TABLE EMPTY").append(HostSession.CRLF).toString();
	}

	/** Columns: name 3-14, version 17-28, subtype 31-39, type 40-41, date, sequence 65-71 (procedures). */
	private static String tocRow(String name, String ver, String subtype, String type, LocalDateTime time, int seq) {
		String row = String.format("   %-12.12s  %-12.12s  %-9s%-2s  %s", name, ver, subtype, type, time.format(TOC_TIME));
		return (seq == 0 ? row : String.format("%-65s%7d", row, seq)) + HostSession.CRLF;
	}

	/** One procedure-table entry of 60 columns from column 4 or 64: mark 0, name 2-31, sequence 48-55. */
	private static String procEntry(String[] proc) {
		return String.format("  %-30.30s%16s%8s    ", proc[0], "", proc[1]);
	}

	/** Subtype column from the element version: C, COB, PLS, FOR, else plain SYMB. */
	static String subtype(String ver) {
		return switch (ver) {
		case "C", "H" -> "C    SYMB";
		case "COB", "CBL" -> "COB  SYMB";
		case "PLS" -> "PLS  SYMB";
		case "FOR" -> "FOR  SYMB";
		default -> "     SYMB";
		};
	}

	/** The procedure table of the file of a spec: <root>/.procs/<QUAL>/<FILE> (may not exist). */
	Path procTable(Spec s) {
		return find(find(root.resolve(".procs"), s.qual()), s.file());
	}

	/** Procedure element (ELT or ELT/VER) to its COBOL procedure names, from <root>/.procs/<QUAL>/<FILE>. */
	private Map<String, List<String>> procs(Spec s) throws IOException {
		Map<String, List<String>> map = new LinkedHashMap<>();
		Path f = procTable(s);
		if (Files.isRegularFile(f))
			for (String line : Files.readAllLines(f)) {
				String[] w = line.trim().toUpperCase().split("\\s+");
				if (w.length == 2)
					map.computeIfAbsent(w[1], k -> new ArrayList<>()).add(w[0]);
			}
		return map;
	}
}
