/*
 * Part of the STAND-IN for the OS 2200 host (this machine has none): the CIFSUT shell commands the
 * client sends (pwd, cd, ls -2 / ls -2a, SIZE), over the share tree.
 */
package os2200host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The CIFSUT name space: "/" holds ".cifs_shares" and the shares; "/.cifs_shares" lists every
 * share, a project share with the work file it shows ("NAME  STD#Q*F"); "/.cifs_shares/<share>/..."
 * and "/<share>/..." are the share folders.
 */
final class Cifsut {
	private static final String CRLF = HostSession.CRLF;
	private static final String SHARES = ".cifs_shares";

	static String run(HostSession s, String line) throws IOException {
		String[] w = line.trim().split("\\s+");
		switch (w[0].toLowerCase()) {
		case "pwd":
			return s.cwd + CRLF;
		case "cd": {
			String path = normalize(s.cwd, w.length > 1 ? w[1] : "/");
			List<String> parts = parts(path);
			Path dir = virtual(parts) ? null : real(s.share, parts);
			if (!virtual(parts) && (dir == null || !Files.isDirectory(dir)))
				return "*ERROR: cd: " + path + ": No such directory" + CRLF;
			s.cwd = path;
			return "";
		}
		case "ls": {
			String arg = ".";
			for (int i = 1; i < w.length; i++)
				if (!w[i].startsWith("-"))
					arg = w[i];
			return list(s, normalize(s.cwd, arg));
		}
		case "size": {
			String path = normalize("/", w.length > 1 ? w[1] : "");
			Path f = real(s.share, parts(path));
			if (w.length != 3 || !w[2].matches("\\d+"))
				return "*ERROR: SIZE: usage: SIZE <path> <bytes>" + CRLF;
			return f != null && Files.isRegularFile(f) ? "" : "*ERROR: SIZE: " + path + ": No such data file" + CRLF;
		}
		default:
			return "*ERROR: " + w[0] + ": unknown command" + CRLF;
		}
	}

	private static String list(HostSession s, String path) throws IOException {
		List<String> parts = parts(path);
		StringBuilder b = new StringBuilder();
		if (parts.isEmpty()) {
			b.append(SHARES).append(CRLF);
			for (Path d : folders(s.share.root))
				b.append(d.getFileName()).append(CRLF);
			return b.toString();
		}
		if (virtual(parts)) { // the shares, a project share with its work file
			for (Path d : folders(s.share.root)) {
				String[] qf = Files.isSymbolicLink(d) ? s.share.qualFile(d) : null;
				b.append(qf == null ? d.getFileName() + CRLF : entry(d.getFileName().toString(), "STD#" + qf[0] + "*" + qf[1]));
			}
			return b.toString();
		}
		Path dir = real(s.share, parts);
		if (dir == null || !Files.isDirectory(dir))
			return "*ERROR: ls: " + path + ": No such directory" + CRLF;
		String[] qf = s.share.qualFile(dir); // set when dir is a program file: its entries are elements
		boolean qualifier = s.share.std().toRealPath().equals(dir.toRealPath().getParent());
		try (Stream<Path> st = Files.list(dir)) {
			for (Path p : st.sorted().toList()) {
				String name = p.getFileName().toString();
				if (name.startsWith("."))
					continue;
				if (Files.isDirectory(p))
					b.append(name).append(CRLF);
				else if (qf != null)
					b.append(entry(name, "STD#" + qf[0] + "*" + qf[1] + "." + String.join("/", Share.nameVersion(p)).replaceAll("/$", "")));
				else if (qualifier)
					b.append(entry(name, "STD#" + dir.toRealPath().getFileName().toString().toUpperCase() + "*" + name.toUpperCase() + "."));
				else
					b.append(name).append(CRLF);
			}
		}
		return b.toString();
	}

	/** "name" padded to column 19, at least two blanks, then the host name. */
	private static String entry(String name, String host) {
		return name + " ".repeat(Math.max(2, 19 - name.length())) + host + CRLF;
	}

	/** Visible sub-folders of a folder (following links), sorted. */
	private static List<Path> folders(Path dir) throws IOException {
		try (Stream<Path> st = Files.list(dir)) {
			return st.filter(Files::isDirectory).filter(p -> !p.getFileName().toString().startsWith(".")).sorted().toList();
		}
	}

	/** Absolute form of path (either slash) taken from cwd, with "." and ".." resolved. */
	static String normalize(String cwd, String path) {
		path = path.replace('\\', '/');
		List<String> out = new ArrayList<>(path.startsWith("/") ? List.of() : parts(cwd));
		for (String p : path.split("/"))
			if (p.equals("..")) {
				if (!out.isEmpty())
					out.remove(out.size() - 1);
			} else if (!p.isEmpty() && !p.equals("."))
				out.add(p);
		return "/" + String.join("/", out);
	}

	private static List<String> parts(String path) {
		List<String> l = new ArrayList<>();
		for (String p : path.split("/"))
			if (!p.isEmpty())
				l.add(p);
		return l;
	}

	/** True for "/" and "/.cifs_shares", which are no folders of the share tree. */
	private static boolean virtual(List<String> parts) {
		return parts.isEmpty() || (parts.size() == 1 && parts.get(0).equalsIgnoreCase(SHARES));
	}

	/** The share-tree entry of a path ("/.cifs_shares/<share>/..." or "/<share>/..."), null if there is none. */
	private static Path real(Share share, List<String> parts) {
		if (!parts.isEmpty() && parts.get(0).equalsIgnoreCase(SHARES))
			parts = parts.subList(1, parts.size());
		if (parts.isEmpty())
			return null;
		Path p = share.root;
		for (int i = 0; i < parts.size(); i++) {
			String name = parts.get(i);
			Path next = Share.find(p, name);
			if (!Files.exists(next) && i == 1) // qualifier folders may be named with a directory id: std#Q
				next = Share.find(p, name.substring(name.indexOf('#') + 1));
			if (name.startsWith(".") || !Files.exists(next))
				return null;
			p = next;
		}
		return p;
	}
}
