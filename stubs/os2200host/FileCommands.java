/*
 * Part of the STAND-IN for the OS 2200 host (this machine has none): the ECL statements on files
 * that the client sends (@USE, @PRT, @CAT, @SAVE, @COPY, @DELETE, @ASG, @FREE, @SYM, @FIN, @EOF,
 * @FREEM, @CIFSUT), done on the share tree.
 */
package os2200host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

final class FileCommands {
	private static final String CRLF = HostSession.CRLF;

	static void register(Map<String, Ecl.Command> m) {
		m.put("CIFSUT", (s, e) -> {
			s.cifsut = true;
			return "CIFSUT STAND-IN " + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + CRLF;
		});
		m.put("USE", FileCommands::use);
		m.put("PRT", FileCommands::prt);
		m.put("CAT", FileCommands::cat);
		m.put("ASG", FileCommands::asg);
		m.put("SAVE", (s, e) -> exists(s, e) ? "" : notCatalogued(e.arg(0)));
		m.put("COPY", FileCommands::copy);
		m.put("DELETE", FileCommands::delete);
		m.put("FREE", (s, e) -> {
			s.useNames.remove(e.arg(0).toUpperCase().replaceAll("\\.$", ""));
			return "";
		});
		m.put("SYM", (s, e) -> "DEVICE NAME SPECIFIED IS NOT CONFIGURED" + CRLF); // no printers here
		m.put("EOF", (s, e) -> "");
		m.put("FREEM", (s, e) -> "");
		m.put("FIN", (s, e) -> {
			s.useNames.clear();
			s.cwd = "/";
			s.printFile = null;
			return "RUN FINISHED  " + LocalDateTime.now().format(DateTimeFormatter.ofPattern("MMddyy  HHmmss")) + CRLF;
		});
	}

	private static String notCatalogued(String name) {
		return "ERROR: FILE " + name.toUpperCase() + " IS NOT CATALOGUED" + CRLF;
	}

	private static boolean exists(HostSession s, Ecl e) {
		return Files.exists(s.share.file(Share.spec(e.arg(0), s)));
	}

	/** @USE name,file: an internal name for a file. */
	private static String use(HostSession s, Ecl e) {
		if (e.arg(0).isEmpty() || e.arg(1).isEmpty())
			return "ERROR: @USE NEEDS AN INTERNAL NAME AND A FILE NAME" + CRLF;
		s.useNames.put(e.arg(0).toUpperCase().replaceAll("\\.$", ""), e.arg(1).toUpperCase());
		return "";
	}

	/** @PRT,T[L] file: table of contents; @PRT,F file: file facts with LAST REF; @PRT[,I]: the banner. */
	private static String prt(HostSession s, Ecl e) throws IOException {
		if (e.option('t') && !e.arg(0).isEmpty())
			return s.share.toc(Share.spec(e.arg(0), s));
		if (!e.option('f'))
			return HostSession.furpur();
		Share.Spec spec = Share.spec(e.arg(0), s);
		Path p = s.share.file(spec);
		if (!Files.exists(p))
			return HostSession.furpur() + notCatalogued(e.arg(0));
		return HostSession.furpur() + "STD#" + spec.qual() + "*" + spec.file() + "(1)   "
				+ (Files.isDirectory(p) ? "PROGRAM FILE" : "DATA FILE") + "   SIZE: " + Share.blocks(Share.size(p))
				+ " BLOCK(S)" + CRLF + "LAST REF: "
				+ Share.lastRef(p).format(DateTimeFormatter.ofPattern("M/d/yy 'AT' HH:mm:ss")) + CRLF;
	}

	/** @CAT file: a new (empty) program-file folder. */
	private static String cat(HostSession s, Ecl e) throws IOException {
		Path p = s.share.file(Share.spec(e.arg(0), s));
		if (Files.exists(p))
			return "E:244433 file is already catalogued." + CRLF;
		Files.createDirectories(p);
		return "";
	}

	/** @ASG,A needs the file; with C or T a missing file is catalogued. */
	private static String asg(HostSession s, Ecl e) throws IOException {
		if (exists(s, e))
			return "";
		return e.option('c') || e.option('t') ? cat(s, e) : notCatalogued(e.arg(0));
	}

	/** @COPY from,to copies a file; with an element on either side, or option I, it writes an element. */
	private static String copy(HostSession s, Ecl e) throws IOException {
		Share.Spec src = Share.spec(e.arg(0), s), dst = Share.spec(e.arg(1), s);
		Path fromFile = s.share.file(src), toFile = s.share.file(dst);
		if (!Files.exists(fromFile))
			return notCatalogued(e.arg(0));
		if (!Files.exists(toFile))
			return notCatalogued(e.arg(1));
		Path from = fromFile;
		if (Files.isDirectory(fromFile) && src.isElement()) {
			List<Path> found = s.share.elements(src);
			if (found.isEmpty())
				return "ERROR: ELEMENT " + src.eltName() + " NOT FOUND IN " + src.fileName() + CRLF;
			from = found.get(0);
		}
		boolean toElement = dst.isElement() || e.option('i') || !from.equals(fromFile);
		if (toElement) {
			if (!Files.isDirectory(toFile))
				return "ERROR: " + dst.fileName() + " IS NOT A PROGRAM FILE" + CRLF;
			if (Files.isDirectory(from))
				return "ERROR: " + src.fileName() + " IS A PROGRAM FILE, NAME AN ELEMENT" + CRLF;
			String[] nv = dst.isElement() ? new String[] { dst.elt(), dst.ver() } : Share.nameVersion(from);
			Path to = Share.elementFile(toFile, nv[0], nv[1]);
			if (!Files.exists(to) || !Files.isSameFile(from, to))
				Files.copy(from, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} else if (!Files.isSameFile(fromFile, toFile))
			Share.copy(fromFile, toFile);
		long n = Share.blocks(Share.size(from));
		return n + (n == 1 ? " BLOCK  COPIED." : " BLOCKS COPIED.") + CRLF;
	}

	/** @DELETE file deletes the file; @DELETE file.elt/ver the element(s) (a version of '*' is any). */
	private static String delete(HostSession s, Ecl e) throws IOException {
		Share.Spec spec = Share.spec(e.arg(0), s);
		Path p = s.share.file(spec);
		if (!Files.exists(p))
			return notCatalogued(e.arg(0));
		if (!spec.isElement()) {
			Share.delete(p);
			return "";
		}
		List<Path> found = s.share.elements(spec);
		for (Path f : found)
			Files.delete(f);
		return found.isEmpty() ? "ERROR: ELEMENT " + spec.eltName() + " NOT FOUND IN " + spec.fileName() + CRLF : "";
	}
}
