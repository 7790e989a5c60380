package com.fenrenix.os2200.util;

import java.io.File;

/**
 * Where a host share path reaches the share on this machine. The code writes a share path
 * \\HOST\SHARE\... with backslashes, with File.separator or mixed; on Windows java.io reads them
 * as UNC paths. Elsewhere the share is linked (by "net use") under a root folder as
 * ROOT/HOST/SHARE, and the three spellings all map there, whatever the case of HOST and SHARE
 * (share paths ignore case on the host's platform). The root is the system property
 * os2200.unc.root, else $OS2200_UNC_ROOT, else ${OS2200_STANDIN_HOME:-~/.os2200standin}/unc.
 */
public final class UncPath {
	private UncPath() {
	}

	/** The path to hand to java.io for the given path; paths that name no share come back as given. */
	public static String toLocal(String path) {
		// On Windows, java.io takes UNC paths as they are.
		if (path == null || File.separatorChar == '\\')
			return path;
		String p = path.replace('\\', '/');
		// Only paths starting with exactly two slashes name a share. "///x" and plain paths pass
		// through.
		if (!p.startsWith("//") || p.startsWith("///")) //$NON-NLS-1$ //$NON-NLS-2$
			return path;
		// The limit of 3 keeps the rest of the path in one piece: //H/S/Q/F gives H, S and Q/F.
		String[] parts = p.substring(2).split("/", 3); //$NON-NLS-1$
		String local = root();
		for (int i = 0; i < parts.length; i++)
			local = i < 2 ? entry(local, parts[i]) : local + "/" + parts[i]; //$NON-NLS-1$
		return local;
	}

	/** dir/name, or the entry of dir that has the name in another case. */
	private static String entry(String dir, String name) {
		// The folder is listed only when the exact name is missing; list() gives null when dir
		// cannot be listed.
		String[] names = new File(dir, name).exists() ? null : new File(dir).list();
		for (int i = 0; names != null && i < names.length; i++)
			if (names[i].equalsIgnoreCase(name))
				return dir + "/" + names[i]; //$NON-NLS-1$
		// With no match, the name as given is used even if it does not exist.
		return dir + "/" + name; //$NON-NLS-1$
	}

	/** The share path //HOST/SHARE/... of a path that toLocal gave; other paths come back as given. */
	public static String toShare(String path) {
		// Only paths under the current root are changed. The case found on disk is kept, so
		// toShare(toLocal("//h/s/q")) can give "//H/S/q".
		if (path == null || File.separatorChar == '\\' || !path.startsWith(root() + "/")) //$NON-NLS-1$
			return path;
		// The slash after the root stays and one more is added: ROOT/H/S/q becomes //H/S/q.
		return "/" + path.substring(root().length()); //$NON-NLS-1$
	}

	private static String root() {
		// Read on every call, so a changed setting applies at once. A set but empty property skips
		// the environment variable and falls to the home default.
		String root = System.getProperty("os2200.unc.root", System.getenv("OS2200_UNC_ROOT")); //$NON-NLS-1$ //$NON-NLS-2$
		if (root != null && !root.isEmpty())
			return root;
		String home = System.getenv("OS2200_STANDIN_HOME"); //$NON-NLS-1$
		if (home == null || home.isEmpty())
			home = System.getProperty("user.home") + "/.os2200standin"; //$NON-NLS-1$ //$NON-NLS-2$
		return home + "/unc"; //$NON-NLS-1$
	}
}
