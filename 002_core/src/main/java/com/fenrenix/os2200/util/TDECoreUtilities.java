package com.fenrenix.os2200.util;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.views.markers.ExtendedMarkersView;

/**
 * Keeps the local cache copies of host files and the host share in step. The cache of the host
 * folder \\HOST\SHARE\QUAL\FILE is the folder cache/HOST/SHARE/QUAL/FILE in the core plug-in's
 * state location; the element names of a cached folder are listed in its table of contents. A
 * cache file not fetched from the host yet has the last-modified time 0.
 */
@SuppressWarnings("restriction")
public class TDECoreUtilities {
	/**
	 * Cache paths are recognised by this segment directly before "cache".
	 */
	private static final String PLUGIN_ID = "com.fenrenix.tde.core"; //$NON-NLS-1$
	private static final String CACHE_DIR = "cache"; //$NON-NLS-1$
	/**
	 * Starts with a dot, so synchronize never lists a host entry of this name, and monitor skips
	 * it.
	 */
	private static final String TOC = ".metaTOC"; //$NON-NLS-1$
	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss"; //$NON-NLS-1$
	private static final String CONSOLE_VIEW = "com.fenrenix.tde.core.views.OS2200ConsoleView"; //$NON-NLS-1$
	private static TDECoreUtilities instance;
	/**
	 * Keyed by the cache path string; another spelling of the same file makes a separate entry. A
	 * concurrent map, so threads need no lock to read or put.
	 */
	private final Map<String, FileInfo> fileInfos = new ConcurrentHashMap<String, FileInfo>();

	public static synchronized TDECoreUtilities getInstance() {
		if (instance == null)
			instance = new TDECoreUtilities();
		return instance;
	}

	/** The cache folder of a host path (any spelling of \\HOST\SHARE\...). */
	public static Path getFullProjectpath(IPath cifsPath) {
		// \\HOST\SHARE\Q\F and //HOST/SHARE/Q/F both give HOST/SHARE/Q/F under the cache folder.
		String rel = cifsPath.toString().replace('\\', '/').replaceFirst("^/+", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return new Path(Platform.getStateLocation(Platform.getBundle(PLUGIN_ID)).append(CACHE_DIR).append(rel).toOSString());
	}

	/** The host file of a cache file, as java.io reaches it, or null when the path is in no cache. */
	public static String getCIFSPathFromFilePath(String cachePath) {
		String[] s = new Path(cachePath).segments();
		// Scans from the end for .../com.fenrenix.tde.core/cache/ followed by at least HOST and
		// SHARE. For example, .../cache/H/S/Q/F gives \\H\S\Q\F, which is then mapped by
		// UncPath.toLocal.
		for (int i = s.length - 3; i > 0; i--) {
			if (s[i].equals(CACHE_DIR) && s[i - 1].equals(PLUGIN_ID))
				return UncPath.toLocal("\\\\" + String.join("\\", Arrays.copyOfRange(s, i + 1, s.length))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}

	/** A cache file's host element in OS 2200 form, e.g. QUAL*FILE.ELT/VER ON HOST. */
	public static String getOS2200FormatfromCachePath(IPath cachePath) {
		String[] s = cachePath.segments();
		int i = Arrays.asList(s).lastIndexOf(CACHE_DIR);
		// Needs exactly HOST, SHARE, QUAL, FILE and ELT after "cache". Any other path comes back
		// as OS text, unchanged.
		if (i < 1 || !s[i - 1].equals(PLUGIN_ID) || s.length - i != 6)
			return cachePath.toOSString();
		// The share is dropped and every dot of the element becomes "/": cache/h/s/q/f/e.v gives
		// Q*F.E/V ON H.
		return (s[i + 3] + "*" + s[i + 4] + "." + s[i + 5].replace('.', '/') + " ON " + s[i + 1]).toUpperCase(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The folder of an installed plug-in. */
	public static IPath getPluginDirectoryPath(String pluginId) {
		try {
			return new Path(FileLocator.getBundleFile(Platform.getBundle(pluginId)).getAbsolutePath());
		} catch (IOException e) {
			UtilLogger.getLogger().error("No folder for the plug-in " + pluginId, e); //$NON-NLS-1$
			// Gives an empty path, not null, when the plug-in folder cannot be found.
			return new Path(""); //$NON-NLS-1$
		}
	}

	private static File local(IFile file) {
		// Null when the resource has no location on disk.
		return file.getRawLocation() == null ? null : file.getRawLocation().toFile();
	}

	public static boolean isIFileADirectory(IFile file) {
		File f = local(file);
		return f != null && f.isDirectory();
	}

	/** A cache file that has not been fetched from the host yet. */
	public static boolean isUnInitializedFile(IFile file) {
		File f = local(file);
		// A missing file also has time 0 and so counts as not fetched.
		return f != null && f.lastModified() == 0;
	}

	/** The cache file holds the same bytes as its host file. */
	public static boolean isPhysicallyInSync(File cacheFile) {
		String remote = getCIFSPathFromFilePath(cacheFile.getPath());
		// A missing file or a folder on either side is never in sync.
		if (remote == null || !cacheFile.isFile() || !new File(remote).isFile())
			return false;
		try {
			// Both files are read whole, so comparing needs twice the element's size in heap.
			return Arrays.equals(Files.readAllBytes(cacheFile.toPath()), Files.readAllBytes(new File(remote).toPath()));
		} catch (IOException e) {
			UtilLogger.getLogger().warn("Cannot compare " + cacheFile + " with " + remote, e); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
	}

	public static boolean isPhysicallyInSync(IFile file) {
		File f = local(file);
		return f != null && isPhysicallyInSync(f);
	}

	/** The element names in the table of contents of a cache folder. */
	public static List<String> readTOC(File dir) {
		File toc = new File(dir, TOC);
		List<String> names = new ArrayList<String>();
		try {
			if (toc.isFile()) {
				for (String line : Files.readAllLines(toc.toPath(), StandardCharsets.UTF_8)) {
					// Blank lines are skipped and names trimmed, so spaces around a name are lost.
					if (!line.trim().isEmpty())
						names.add(line.trim());
				}
			}
		} catch (IOException e) {
			// readAllLines fails before any name is added, so an unreadable table reads as empty.
			UtilLogger.getLogger().error("Cannot read " + toc, e); //$NON-NLS-1$
		}
		return names;
	}

	private static void writeTOC(File dir, List<String> names) throws IOException {
		// Creates the cache folder on first write.
		dir.mkdirs();
		// Rewrites the whole table, one name per line.
		Files.write(new File(dir, TOC).toPath(), names, StandardCharsets.UTF_8);
	}

	public static void appendTOC(String elementName, File dir) throws IOException {
		List<String> names = readTOC(dir);
		// A name already listed is not added again, and the file is left untouched.
		if (!names.contains(elementName)) {
			names.add(elementName);
			writeTOC(dir, names);
		}
	}

	public static void removeFromTOC(String elementName, File dir) throws IOException {
		List<String> names = readTOC(dir);
		// Removes the first match only; the table is rewritten only when the name was there.
		if (names.remove(elementName))
			writeTOC(dir, names);
	}

	/**
	 * Lists the host folder into the table of contents of its cache folder and records the time
	 * under PrefKeyStoreConst.CACHE_TIMESTAMP and the host folder's path.
	 * @param isModel the listing is for the element selection of a project
	 */
	public static void synchronize(File cifsDir, File cacheDir, boolean isModel) throws IOException {
		// The host folder is reached through UncPath, so on other systems it is read under the
		// share root.
		String[] names = new File(UncPath.toLocal(cifsDir.getPath())).list();
		// list() returns null when the folder is missing or unreadable.
		if (names == null)
			throw new IOException(Messages.getString("TDECoreUtilities.0", cifsDir.getPath())); //$NON-NLS-1$
		List<String> elements = new ArrayList<String>();
		for (String name : names) {
			// Hidden entries and names containing ".." are left out, which also keeps .metaTOC out
			// of the listing.
			if (!name.startsWith(".") && !name.contains("..")) //$NON-NLS-1$ //$NON-NLS-2$
				elements.add(name);
		}
		// Natural String order, case-sensitive: "B" sorts before "a".
		elements.sort(null);
		writeTOC(cacheDir, elements);
		// The key holds the path as given, not the mapped one. getAbsolutePath resolves a relative
		// path against the working directory.
		PrefKeyStoreConst.storeInPreference(PrefKeyStoreConst.CACHE_TIMESTAMP + cifsDir.getAbsolutePath(),
				new SimpleDateFormat(DATE_FORMAT).format(new Date()));
	}

	/**
	 * On a double click in the Problems view on a problem of a whole OS 2200 project (a build
	 * listing line the builder could not put on a file), shows the project's OS 2200 console
	 * with that listing.
	 */
	public static void addDoubleClickListenerOnProblemsView() {
		// The view is looked up on the UI thread. If the Problems view is not open then, no
		// listener is added.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null ? null
						: PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IViewPart view = page == null ? null : page.findView(org.eclipse.ui.IPageLayout.ID_PROBLEM_VIEW);
				// ExtendedMarkersView is internal to the workbench, hence the restriction warning
				// suppressed on the class.
				if (!(view instanceof ExtendedMarkersView)
						|| !(view.getSite().getSelectionProvider() instanceof StructuredViewer))
					return;
				final ExtendedMarkersView problems = (ExtendedMarkersView) view;
				((StructuredViewer) view.getSite().getSelectionProvider()).addDoubleClickListener(event -> {
					IMarker[] markers = problems.getSelectedMarkers();
					// Only the first selected marker counts.
					IResource r = markers.length == 0 ? null : markers[0].getResource();
					try {
						// Only project markers of OS 2200 projects open a console. The project
						// name is the secondary id, giving one console per project.
						if (r instanceof IProject && ((IProject) r).hasNature("com.fenrenix.tde.core.OS2200")) //$NON-NLS-1$
							page.showView(CONSOLE_VIEW, r.getName(), IWorkbenchPage.VIEW_ACTIVATE);
					} catch (CoreException e) {
						UtilLogger.getLogger().warn("No console for " + r.getName(), e); //$NON-NLS-1$
					}
				});
			}
		});
	}

	/** Starts watching a cache file, or every file of a cache folder, unless it is watched already. */
	public void monitor(String path) {
		// Folders are walked to any depth, and each file is keyed by its path as given.
		File f = new File(path);
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			for (File child : files == null ? new File[0] : files) {
				// The table of contents has no host file and is never watched.
				if (child.isFile() && !child.getName().equals(TOC))
					monitor(child.getPath());
			}
			return;
		}
		String remote = getCIFSPathFromFilePath(path);
		// Times are taken now, so changes made before the first call go unnoticed. Paths outside
		// any cache are ignored.
		if (remote != null && !fileInfos.containsKey(path))
			addFileInfo(new FileInfo(path, remote, f.lastModified(), new File(remote).lastModified()));
	}

	public FileInfo getFileInfo(String cachePath) {
		return fileInfos.get(cachePath);
	}

	public void addFileInfo(FileInfo info) {
		// Replaces any earlier entry for the same cache path.
		fileInfos.put(info.getLocalFile(), info);
	}

	/** The cache file or the host file changed since the two were the same. */
	public boolean isFileModified(IFile file) {
		// The key is the OS spelling of the raw location, and it has to match the path that
		// monitor or copy stored.
		FileInfo info = file.getRawLocation() == null ? null : getFileInfo(file.getRawLocation().toOSString());
		return info != null && info.isFileModified();
	}

	private String copy(File from, File to, File local, File remote) {
		try {
			// getAbsoluteFile gives a bare file name a parent folder to create.
			to.getAbsoluteFile().getParentFile().mkdirs();
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// Times are read after the copy, so this pair becomes the new "same" state, and
			// isFileModified stays false until either side changes.
			addFileInfo(new FileInfo(local.getPath(), remote.getPath(), local.lastModified(), remote.lastModified()));
			return ""; //$NON-NLS-1$
		} catch (IOException | RuntimeException e) {
			UtilLogger.getLogger().warn("Cannot copy " + from + " to " + to, e); //$NON-NLS-1$ //$NON-NLS-2$
			// Some exceptions have no message. toString is used instead, so a failure never
			// returns "", which means done.
			return e.getMessage() == null ? e.toString() : e.getMessage();
		}
	}

	/** Copies the cache file to the host; "" when done, else the error. */
	public String copyToHost(File local, File remote) {
		return copy(local, remote, local, remote);
	}

	/**
	 * The monitor is not used; the copy runs as one step.
	 */
	public String copyToHost(File local, File remote, IProgressMonitor monitor) {
		return copyToHost(local, remote);
	}

	/** Copies the host file to the cache; "" when done, else the error. */
	public String copyToLocal(File remote, File local) {
		// The cache file is always passed as local, so FileInfo keeps the cache side first.
		return copy(remote, local, local, remote);
	}

	/** Makes the cache file of a host element that is not fetched yet, unless the cache file exists. */
	public void createUnInitializedFile(File remoteFile, File cacheFile) {
		try {
			// An existing cache file, fetched or not, is left alone.
			if (cacheFile.exists())
				return;
			cacheFile.getParentFile().mkdirs();
			Files.write(cacheFile.toPath(), new byte[0], StandardOpenOption.CREATE);
			// Time 0 is what isUnInitializedFile tests for.
			cacheFile.setLastModified(0);
		} catch (IOException e) {
			UtilLogger.getLogger().error("Cannot create " + cacheFile, e); //$NON-NLS-1$
		}
	}

	/**
	 * Fetches a cache file from the host.
	 * @param mark set the file's properties: fetched and in step
	 * @return "" when done, else the error
	 */
	public String downloadingUnInitializedElement(IFile file, boolean mark) {
		File local = local(file);
		String remote = local == null ? null : getCIFSPathFromFilePath(local.getPath());
		// Nothing to fetch when the file is not on disk or not under a cache folder.
		if (remote == null)
			return Messages.getString("TDECoreUtilities.1", file.getName()); //$NON-NLS-1$
		String result = copyToLocal(new File(remote), local);
		// Properties change only after a good copy. If setting them fails, that is logged and the
		// result still reports done.
		if (result.length() == 0 && mark) {
			try {
				file.setPersistentProperty(OS2200ArchitectureConstant.ZEROKB_FILE, "False"); //$NON-NLS-1$
				file.setPersistentProperty(OS2200ArchitectureConstant.SYNC_FILE, "True"); //$NON-NLS-1$
			} catch (CoreException e) {
				UtilLogger.getLogger().warn(e.getMessage(), e);
			}
		}
		return result;
	}
}
