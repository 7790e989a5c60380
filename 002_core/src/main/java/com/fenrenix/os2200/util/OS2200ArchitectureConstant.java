package com.fenrenix.os2200.util;

import org.eclipse.core.runtime.QualifiedName;

/**
 * Names of the resource properties the OS 2200 plug-ins keep on projects and files. The values
 * of the state properties are the texts "True" and "False".
 */
public final class OS2200ArchitectureConstant {
	/**
	 * All keys share the core plug-in's id as qualifier, so every plug-in reads the same
	 * properties.
	 */
	private static final String QUALIFIER = "com.fenrenix.tde.core"; //$NON-NLS-1$

	/** Character set of a converted link (persistent). */
	public static final QualifiedName CHAR_SET = new QualifiedName(QUALIFIER, "CharacterSet"); //$NON-NLS-1$
	/** Raw location of a link before its conversion (persistent). */
	public static final QualifiedName ORIGINAL_RAW = new QualifiedName(QUALIFIER, "OriginalRaw"); //$NON-NLS-1$
	/** Workspace path of a link before its conversion (persistent). */
	public static final QualifiedName ORIGINAL_LINK = new QualifiedName(QUALIFIER, "OriginalLink"); //$NON-NLS-1$
	/** Set on a link whose converted copy was written (persistent). */
	public static final QualifiedName TRANS_WRITTEN = new QualifiedName(QUALIFIER, "TranslationWritten"); //$NON-NLS-1$
	/** On a project: its host share could be reached at the last connect. */
	public static final QualifiedName IS_CONNECTED = new QualifiedName(QUALIFIER, "IsConnected"); //$NON-NLS-1$
	/** On a file: the local copy is the same as the host's. */
	public static final QualifiedName SYNC_FILE = new QualifiedName(QUALIFIER, "SyncFile"); //$NON-NLS-1$
	/** On a file: the local copy has not been fetched from the host yet. */
	public static final QualifiedName ZEROKB_FILE = new QualifiedName(QUALIFIER, "ZeroKBFile"); //$NON-NLS-1$
	/** On the workspace root: "True" when the data dictionary plug-in is present. */
	public static final QualifiedName DD_Plugin = new QualifiedName(QUALIFIER, "DDPlugin"); //$NON-NLS-1$

	/**
	 * Holds constants only; never instantiated.
	 */
	private OS2200ArchitectureConstant() {
	}
}
