package com.fenrenix.os2200.util;

import java.io.File;

/**
 * A local (cache) copy of a host file and the last-modified times both files had when they were
 * last the same, so that later changes on either side can be told.
 */
public class FileInfo {
	private final String localFile;
	private final String remoteFile;
	private final long localTime;
	private final long remoteTime;

	/**
	 * The times are the ones both files had when they were last the same, not the time of this
	 * call.
	 */
	public FileInfo(String localFile, String remoteFile, long localTime, long remoteTime) {
		this.localFile = localFile;
		this.remoteFile = remoteFile;
		this.localTime = localTime;
		this.remoteTime = remoteTime;
	}

	public String getLocalFile() {
		return localFile;
	}

	public String getRemoteFile() {
		return remoteFile;
	}

	/** The host copy changed (or vanished) since the two were the same. */
	public boolean remoteFileModified() {
		// lastModified is 0 for a missing file, so a vanished host file differs from any nonzero
		// recorded time.
		return new File(remoteFile).lastModified() != remoteTime;
	}

	/** The local copy changed since the two were the same. */
	public boolean localFileModified() {
		return new File(localFile).lastModified() != localTime;
	}

	/**
	 * Either side counts; ask each one to learn which.
	 */
	public boolean isFileModified() {
		return localFileModified() || remoteFileModified();
	}

	public String toString() {
		return localFile + " <-> " + remoteFile; //$NON-NLS-1$
	}
}
