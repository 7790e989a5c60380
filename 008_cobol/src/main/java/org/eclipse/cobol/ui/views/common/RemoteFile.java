package org.eclipse.cobol.ui.views.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A file of the local file system, given as a workspace file (fFileToOpen) so editors can open
 * it and its contents can be read: the workspace file at that place, else a link to it in a
 * hidden project.
 */
public class RemoteFile {

	/** The hidden project holding the links to files outside the workspace. */
	private static final String LINKS_PROJECT = ".cobolExternalFiles"; //$NON-NLS-1$

	public IFile fFileToOpen;

	public RemoteFile(String absolutePath) throws IOException {
		File file = new File(absolutePath);
		if (!file.isFile()) {
			throw new FileNotFoundException(absolutePath);
		}
		// The canonical path makes two spellings of one file give the same location, and so the
		// same link.
		IPath location = new Path(file.getCanonicalPath());
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// A file already inside the workspace is used as it is; no link is made.
		fFileToOpen = root.getFileForLocation(location);
		if (fFileToOpen != null) {
			return;
		}
		try {
			IProject links = root.getProject(LINKS_PROJECT);
			if (!links.exists()) {
				// Created hidden, so the links project stays out of the usual views.
				links.create(links.getWorkspace().newProjectDescription(LINKS_PROJECT), IResource.HIDDEN, null);
			}
			if (!links.isOpen()) {
				links.open(null);
			}
			String name = location.lastSegment();
			fFileToOpen = links.getFile(name);
			// A name taken by a link to another file gets a counter prefix: A.CBL, then 1_A.CBL,
			// 2_A.CBL. An existing link to this same file is reused.
			for (int i = 1; fFileToOpen.exists() && !location.equals(fFileToOpen.getLocation()); i++) {
				fFileToOpen = links.getFile(i + "_" + name); //$NON-NLS-1$
			}
			// REPLACE lets a reused link be set to the location again without failing.
			fFileToOpen.createLink(location, IResource.REPLACE, null);
		} catch (CoreException e) {
			// Wrapped so callers only have to handle IOException.
			throw new IOException(e.getMessage(), e);
		}
	}

	public RemoteFile(TreeElement element) throws IOException {
		this(element.getAbsolutePath());
	}
}
