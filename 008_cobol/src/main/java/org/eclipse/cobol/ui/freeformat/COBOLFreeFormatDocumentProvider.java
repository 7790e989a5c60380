/*
 * Supplies editor documents for COBOL free-format sources held as workspace files
 * (IFileEditorInput), as OS2200FileEditorInput files on disk, or as external FileStoreEditorInput
 * files. createElementInfo builds a FileInfo for each input, holding the document, an annotation
 * model and a stamp taken from the local file's last-modified time. The InputStream overload of
 * setDocumentContent reads the whole file under a progress dialog, replacing carriage returns with
 * spaces and tabs with four spaces. Saving, synchronization checks, deletion and modifiability
 * each branch on the input type and compare the stored stamp with File.lastModified. The fields
 * file and path are set while elements are created or loaded and are read later by the
 * progress-message builder, so they reflect the last input handled.
 */
package org.eclipse.cobol.ui.freeformat;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.MemChecker;
import com.fenrenix.tde.core.OS2200FileEditorInput;
import com.fenrenix.tde.core.OS2200ProjectUpdate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnmappableCharacterException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Iterator;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.common.COBOLBaseDocumentProvider;
import org.eclipse.core.internal.resources.ResourceStatus;
import org.eclipse.core.internal.utils.FileUtil;
import org.eclipse.core.internal.utils.Policy;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class COBOLFreeFormatDocumentProvider extends  COBOLBaseDocumentProvider
{
	/*
	 * 	The following variable is used to recapture the encoding used by user for IFileEditorinput
	 */
	private String encode = null;
	/**
	 * Progress text last built from path; getStringForMonitor returns it again when a later path
	 * matches none of its patterns.
	 */
	private String fileNameforProgress;
	/**
	 * Workspace file of the last IFileEditorInput handled by createElementInfo; the other input
	 * kinds set it to null so the progress text is built from path instead.
	 */
	private IFile file = null;
	/**
	 * createElementInfo sets this to the upper-cased location, but setDocumentContent later
	 * overwrites it with the unchanged OS path of the file being read.
	 */
	String path = null;
	private IEditorInput editorInput;

	private boolean readOnly;
	private static final String QUALIFIED_FILE_STATUS_RESTORE = "fileStatus"; //$NON-NLS-1$
	
	/**
	 * Compared by name in doSaveDocument, where a UTF-16 save is written as UTF-16LE with a byte
	 * order mark and a UTF-8 save also gets a byte order mark.
	 */
	private static final String CHARSET_UTF_16 = "UTF-16"; //$NON-NLS-1$
	private static final String CHARSET_UTF_16LE = "UTF-16LE"; //$NON-NLS-1$
	private static final String CHARSET_UTF_8 = "UTF-8"; //$NON-NLS-1$
	
	/**
	 * Used when loading: each CR becomes one space and each tab becomes four spaces, so
	 * "AB\tC\r\n" is loaded as "AB    C \n".
	 */
	private static final String CR = "\r";
	private static final String TAB_CHAR = "\t";
	private static final String ONE_SPACE = " ";
	private static final String FOUR_SPACES = "    ";
	
	/**
	 * Disconnects every connected element in turn; the first exception ends the loop, leaving the
	 * rest connected, and is logged rather than thrown.
	 */
	public void shutdown() {
		Iterator connectedElements;
		try {
			connectedElements = getConnectedElements();
			while (connectedElements.hasNext())
				disconnect(connectedElements.next());
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * method to change original file name to workfile file name in case of file
	 * not found
	 * 
	 * @param status
	 *            Resource status when problem is raised
	 * 
	 * @param project
	 *            Related project
	 * @return ResourceStatus New status when file name changed
	 */
	ResourceStatus remakeStatus(ResourceStatus status, IProject project) {

		String message = status.getMessage();
		// Only "File not found" messages are rewritten; every other status is returned unchanged.
		int index = message.indexOf("File not found");
		if (index < 0)
			return status;

		String workFile = getWorkFile(project);
		if (workFile == null) {
			return status;
		}
		// Takes the text after the last backslash, e.g. "...\QUAL.FILE." gives "QUAL.FILE."; the
		// trailing period is dropped and dots become slashes, giving "Cannot connect to element
		// QUAL/FILE in <workfile>". With no backslash, or one at index 0, the original status is
		// kept.
		int pathIndex = message.lastIndexOf("\\");
		if (pathIndex > 0) {
			message = message.substring(pathIndex + 1).trim();
			if (message.endsWith("."))
				message = message.substring(0, (message.length() - 1));
			message = message.replace(".", "/");
			message = "Cannot connect to element " + message + " in " + workFile;
			status = new ResourceStatus(IResourceStatus.FAILED_READ_LOCAL, message);
		}
		return status;
	}

	/**
	 * Get the work file name for a given <code>project</code>
	 * 
	 * @param project
	 *            Related project
	 * @return Workfile name
	 */
	String getWorkFile(IProject project) {
		// Returns null for a null or closed project, for one without the
		// "com.fenrenix.tde.core.OS2200" nature id, or when no resources preference node exists;
		// otherwise it reads the "<project>" key under the workFile node.
		if (project == null || !project.isOpen()) {
			return null;
		}
		try {
			if (project.getNature("com.fenrenix.tde.core.OS2200") == null) {
				return null;
			}
			Preferences preferences = Platform.getPreferencesService().getRootNode().node("project");
			String nodePath = project.getName() + '/' + "org.eclipse.core.resources";
			if (!preferences.nodeExists(nodePath)) {
				return null;
			}
			return preferences.node(nodePath).node("workFile").get("<project>", null);
		} catch (CoreException e) {
			return null;
		} catch (BackingStoreException e) {
			return null;
		}
	}

	@Override
	protected ElementInfo createElementInfo(Object element) throws CoreException {
		// Handles three input kinds separately and passes anything else to the base class; each
		// branch records its stamp from the file on disk.
		if (element instanceof IFileEditorInput) {
			IFileEditorInput finput = (IFileEditorInput) element;
			// Stored so that getStringForMonitor, run while createDocument loads the content, can
			// build its message from the workspace file.
			file = finput.getFile();
			IProject project = file.getProject();
			try {
				// Refreshes the resource from disk before reading; a refresh failure is reported
				// but loading still goes ahead.
				refreshFile((((IFileEditorInput) element).getFile()));
			} catch (CoreException e) {
				handleCoreException(e, Messages.getString("FileDocumentProvider_createElementInfo")); //$NON-NLS-1$
			}
			IDocument d = null;
			IStatus s = null;
			try {
				// A missing file skips createDocument and leaves d null.
				if (((IFileEditorInput) element).exists())
					 d = createDocument(element);

			} catch (CoreException x) {
				handleCoreException(x, Messages.getString("FileDocumentProvider_createElementInfo")); //$NON-NLS-1$
				// The failure's status goes into the FileInfo; a FAILED_READ_LOCAL "File not
				// found" is reworded to name the project's work file, and the editor gets an empty
				// document.
				s = x.getStatus();
				if (s instanceof ResourceStatus && s.getCode() == IResourceStatus.FAILED_READ_LOCAL) {
					s = remakeStatus((ResourceStatus) s, project);
				}
				d = createEmptyDocument();
			}
			// A file not there (its share not connected yet) opens as an empty document too.
			if (d == null)
				d = createEmptyDocument();
			// New documents take the line delimiter preference for this file, when one is set.
			if (d instanceof IDocumentExtension4) {
				IFile tmpFile = finput.getFile();
				String lineDelimiter = getLineDelimiterPreference(tmpFile);
				if (lineDelimiter != null)
					((IDocumentExtension4) d).setInitialLineDelimiter(lineDelimiter);
			}
			IAnnotationModel m = createAnnotationModel(element);
			// A FileSynchronizer is installed only for workspace files; the other kinds get null
			// and are reloaded by doSynchronize through their own handlers.
			FileSynchronizer fileSynchronizer = new FileDocumentProvider.FileSynchronizer(
					finput);
			fileSynchronizer.install();
			FileInfo info = new FileDocumentProvider.FileInfo(
					d, m, fileSynchronizer);
			// Uses the IResource override below, so the stamp is the file's last-modified time and
			// compares directly with the File-based stamps.
			info.fModificationStamp = computeModificationStamp(finput.getFile());
			info.fStatus = s;
			info.fEncoding = getPersistedEncoding(element);
			cacheEncodingState(element);
			return info;
		} else if (element instanceof OS2200FileEditorInput) {
			OS2200FileEditorInput finput = (OS2200FileEditorInput) element;
			// Clears the workspace file so progress text is built from the upper-cased path.
			file = null;
			path = (((OS2200FileEditorInput) element).getFileLocation())
					.toUpperCase();
			IDocument d = null;
			try {
				if (((OS2200FileEditorInput) element).exists())
					d = createDocument(element);
			} catch (CoreException x) {
				handleCoreException(x, "CoreException : while creating document");
				d = createEmptyDocument();
			}
			IStatus s = null;
			IAnnotationModel m = createAnnotationModel(element);
			FileInfo info = new FileDocumentProvider.FileInfo(
					d, m, null);
			info.fModificationStamp = computeModificationStamp(finput.getPath()
					.toFile());
			info.fStatus = s;
			// Takes the encoding from the input itself instead of from persisted settings.
			info.fEncoding = ((OS2200FileEditorInput) element).getEncoding();
			cacheEncodingState(element);
			return info;
		} else if (element instanceof FileStoreEditorInput) {
			FileStoreEditorInput finput = (FileStoreEditorInput) element;
			IDocument d = null;
			IStatus s = null;
			file = null;
			// The URI path, upper-cased, becomes the source for the progress message.
			path = (((FileStoreEditorInput) element).getURI().getPath())
					.toUpperCase();
			try {
				if (((FileStoreEditorInput) element).exists())
					d = createDocument(element);
			} catch (CoreException x) {
				handleCoreException(x, "CoreException : while creating document");
				d = createEmptyDocument();
			}
			if (d == null)
				d = createEmptyDocument();
			IAnnotationModel m = createAnnotationModel(element);
			FileInfo info = new FileDocumentProvider.FileInfo(
					d, m, null);
			info.fModificationStamp = computeModificationStamp(new File(finput
					.getURI().getPath()));
			info.fStatus = s;
			info.fEncoding = getPersistedEncoding(element);
			cacheEncodingState(element);
			return info;
		}

		return super.createElementInfo(element);
	}

	@Override
	public String getEncoding(Object element) {
		// OS2200 inputs report their own encoding and give null when none is set, with no
		// fallback; every other input uses the base lookup.
		if (element instanceof OS2200FileEditorInput) {
			String encoding = ((OS2200FileEditorInput) element).getEncoding();
			if (encoding != null) {
				return encoding;
			}
		} else {
			return super.getEncoding(element);
		}
		return null;
	}

	/**
	 * Returns the persisted encoding for the given element.
	 * 
	 * @param element
	 *            the element for which to determine the encoding
	 * 
	 * @return the persisted encoding for the given element
	 */

	@Override
	protected String getPersistedEncoding(Object element) {
		if (element instanceof OS2200FileEditorInput) {
			return ((OS2200FileEditorInput) element).getEncoding();
		}
		return super.getPersistedEncoding(element);
	}
	
	
	
	@Override
	protected long computeModificationStamp(IResource element) {
		// Keeps -1 (IResource.NULL_STAMP) as it is; otherwise swaps the workspace stamp for the
		// file's last-modified milliseconds, so it can be compared with
		// computeModificationStamp(File). A resource with no local location keeps its workspace
		// stamp.
		long stamp = element.getModificationStamp();
		IPath p = element.getLocation();
		if (p == null) {
			return stamp;
		}
		if (stamp != -1L) {
			stamp = p.toFile().lastModified();
		}

		return stamp;
	}

	
	private String getStringForMonitor(IFile element) {
		try {
		String monitorString = null;
		int i = 0;
			// With no workspace file the message comes from path. "C:/DIR/FILE.CBL" gives "Reading
			// contents of FILE.CBL from local File-System." A backslash path with exactly 6 parts
			// A\B\C\D\E\F gives "Reading contents of E*F.", and other backslash paths give
			// "Reading contents of <last> from <third-last>*<second-last>."
			if(element == null){
				if(path != null){  
					
					try
					{
						if (path.contains(":/")) { // e.g. C:/DIR/FILE.CBL
						// definitely windows file
							String[] patharray= path.split("/");
							i = patharray.length;
							monitorString = patharray[i-1];
							monitorString = monitorString.toUpperCase();
							fileNameforProgress = "Reading contents of "+monitorString+" from local File-System."; //$NON-NLS-1$ //$NON-NLS-2$
						}
						else if (path.contains(":\\")) { // e.g. C:\DIR\FILE.CBL
							// definitely windows file
							String[] patharray= path.split("\\\\");
							i = patharray.length;
							monitorString = patharray[i-1];
							monitorString = monitorString.toUpperCase();
							fileNameforProgress = "Reading contents of "+monitorString+" from local File-System."; //$NON-NLS-1$ //$NON-NLS-2$
						}
						else if (path.contains("\\")) { // host path: qualifier, file and element
												
									String[] patharray= path.split("\\\\");
									i = patharray.length;
									if(i == 6)
									{
										fileNameforProgress = "Reading contents of "+patharray[i-2]+"*"+patharray[i-1]+".";
									}else
									{
										fileNameforProgress = "Reading contents of "+patharray[i-1]+
																			" from "+patharray[i-3]+"*"+patharray[i-2]+".";
									}
								}
							}
						 catch(Exception e){
						}
					return fileNameforProgress;
				}
			return null;
			}else{
			// For workspace files the dots in the name become slashes, e.g. "PROG.CBL" gives
			// "PROG/CBL", followed by the project's workFile property; a CoreException is printed
			// and null is returned.
			String workfileName = OS2200ProjectUpdate.getProperties(element.getProject()).getProperty("workFile");
			String fName = element.getName().replace('.', '/');
			monitorString = "Reading contents of "+fName+" from "+workfileName;
			}
			return monitorString;
		} catch (CoreException e) {
			e.printStackTrace();

		}
		return null;
	}
	
	@Override
	protected boolean setDocumentContent(IDocument document, IEditorInput editorInput,
			String encoding) throws CoreException {

		// OS2200 and FileEditorInput contents are read straight from the OS file; a missing file
		// returns false, which leaves the document untouched. The stream is closed in finally, and
		// close errors are ignored.
		if (editorInput instanceof OS2200FileEditorInput) {
			OS2200FileEditorInput fileInput = (OS2200FileEditorInput) editorInput;
			File file = new File((fileInput.getPath()).toOSString());
			path = file.getPath();
			InputStream stream = null;
			try {
					stream = new FileInputStream(file);

			} catch (FileNotFoundException e) {
				return false;
			}
			try {
				setDocumentContent(document, stream, encoding);
			} finally {
				try {
					stream.close();
				} catch (IOException x) {
				}
			}

			return true;

		} else if (editorInput instanceof FileEditorInput){
			FileEditorInput fileInput = (FileEditorInput) editorInput;
			File file = new File((fileInput.getPath()).toOSString());
			path = file.getPath();
			
			IFile ifile = fileInput.getFile();
			// When the project reports character conversion for this file, the encoding becomes
			// "LETSJ" and is stored in the preference store under the file's name. The stream
			// overload only records this value in encode and decodes with the workspace encoding.
			boolean hasCharConversion = OS2200ProjectUpdate.hasCharConversion(ifile);
			if(hasCharConversion)
			{
				encoding = "LETSJ";
				PlatformUI.getPreferenceStore().setValue(ifile.getName(), "LETSJ");
			}
			InputStream stream = null;
			try {
				stream = new FileInputStream(file);

			} catch (FileNotFoundException e) {
				return false;
			}
			try {
				setDocumentContent(document, stream, encoding);
			} finally {
				try {
					stream.close();
				} catch (IOException x) {
				}
			}

			return true;

		
		}	


		return super.setDocumentContent(document, editorInput, encoding);
	}

	@Override
	protected void setDocumentContent(IDocument document, InputStream is, String encoding)
		    throws CoreException {
		
		// A null encoding falls back to the default; the value used is kept in the encode field.
		if (encoding == null) {
			encoding = getDefaultEncoding();
		}
		this.encode = encoding;
		// ProgressMonitorDialog.run(true, true, ...) runs the read on a separate thread and lets
		// the user cancel it.
		final IRunnableContext context =  new  ProgressMonitorDialog(Display.getDefault()
				.getActiveShell());
		final InputStream stream = is;
		// Callers must pass a FileInputStream; the cast comes before the try, so any other stream
		// type fails with a ClassCastException rather than a CoreException.
		FileInputStream fstream = (FileInputStream)stream ; 
		final FileChannel fc = fstream.getChannel();
		long size=0;
		try
		{
			size = fc.size();
			
			MemChecker memChecker = MemChecker.getInstance();
			// Check the size of the file
			boolean largeFile = memChecker.isLargeFile((int) size);
			
			// If the file is too large then report an error
			if (largeFile) {
				Status s = new Status(IStatus.ERROR,
						"org.eclipse.cobol.ui", 0,
						"Not enough memory to open the editor.", null); //$NON-NLS-1$
				throw new CoreException(s);
				
			}	
			context.run(true,true, new IRunnableWithProgress() {
				
				public void run(IProgressMonitor monitor)
				throws InvocationTargetException,InterruptedException {
					try {
			// This is the actual operation that got lot of time.
					COBOLFreeFormatDocumentProvider.END_OF_LINE = "\n";
					try {
						// The whole file goes into one buffer of fc.size() bytes, filled by a
						// single read call.
						final int length=(int) fc.size();
						monitor.beginTask(getStringForMonitor(file), 1); 
						monitor.subTask(" Bytes to be read " + length);
			
						ByteBuffer buf = ByteBuffer.allocate(length);
						fc.read(buf);
						
						buf.flip();
						
						// Decodes the entire backing array with the workspace encoding, not with
						// the encoding parameter.
						String decodeString = new String(buf.array(), ResourcesPlugin.getEncoding());
						
						//Removing carriage returns and updating the document accordingly.
						if(decodeString.contains(CR)) {
							decodeString = decodeString.replace(CR," ");
						}
						
						if(decodeString.contains(TAB_CHAR)){
							decodeString = decodeString.replace(TAB_CHAR, FOUR_SPACES);
						}
						
						// The document is set from the worker thread that the progress dialog
						// started.
						document.set(decodeString);
						monitor.worked(1);
					} 
				
					catch (IOException x) {
						String message = (x.getMessage() == null) ? "" : x.getMessage();
						Status s = new Status(IStatus.ERROR, CBDTUiPlugin.getPluginId(), 0, message, x);
						throw new CoreException(s);
					} 
			
				 
					
				} 
				catch (CoreException e) {
						// A read failure is wrapped so it can leave run(); the outer catch turns
						// it, or a cancellation, into a CoreException carrying the message, or ""
						// when there is none.
						throw new InvocationTargetException(e);
					}
					monitor.done();
				}
			});
		}
		
		catch(CoreException ex){
			throw ex;
		}catch (Exception e) {
			String message = (e.getMessage() == null) ? "" : e.getMessage();
			Status s = new Status(IStatus.ERROR, "org.eclipse.cobol.ui", 0, //$NON-NLS-1$	
					message, e);
			throw new CoreException(s);
		} finally {
			
			// The channel and stream are closed whatever the outcome; callers close the stream
			// again, which has no effect on a FileInputStream that is already closed.
			if (fc != null)
				try {fc.close();} catch (IOException ex) {}
			if(fstream!=null)
				try{fstream.close();}
				catch (IOException iox){}
		}
		
	}

	@Override
	protected void doSaveDocument(IProgressMonitor monitor, Object element,
			IDocument document, boolean overwrite) throws CoreException {
		IDocument expandedDocument = null;

		// The tab-expanded copy is passed only to the base save at the end; the two branches below
		// write document itself.
		if (fExpandTabs)
			expandedDocument = expandDoc(document);
		else
			expandedDocument = document;

		if (element instanceof OS2200FileEditorInput) {
			OS2200FileEditorInput fileEditorInput = (OS2200FileEditorInput) element;

			FileInfo info = null;
			File file = fileEditorInput.getPath().toFile();

			info = (FileInfo) getElementInfo(element);
			// did user configure for encoding?
			String encoding = fileEditorInput.getEncoding();

			// A null input encoding uses the default; UTF-16 is then narrowed to UTF-16LE when
			// element info exists.
			if (encoding == null) {
				encoding = getDefaultEncoding();
			}
			if ((info != null)
					&& (CHARSET_UTF_16.equals(encoding))) {
				// encoding UTF-16 default to UTF-16LE
				encoding = CHARSET_UTF_16LE;
			}

			Charset charset = null;
			try {
				charset = Charset.forName(encoding);
			} catch (UnsupportedCharsetException x) {
			} catch (IllegalCharsetNameException x) {
			}
			// A charset this Java does not have (e.g. LETSJ) saves in the default encoding.
			if (charset == null)
				charset = Charset.forName(getDefaultEncoding());
			
			// Malformed input is replaced, but an unmappable character raises
			// CharacterCodingException, which is caught below and leaves inputStream null.
			CharsetEncoder encoder = charset.newEncoder();
			encoder.onMalformedInput(CodingErrorAction.REPLACE);
			encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
			InputStream inputStream = null;
			try {
				ByteBuffer bb = encoder.encode(CharBuffer.wrap(document.get()));
				byte[] b;
				// A backing array can be longer than the encoded data, so the stream is limited to
				// bb.limit() bytes; for example, a 12-byte array holding 9 encoded bytes yields 9.
				if (bb.hasArray()) {
					b = bb.array();
				} else {
					b = new byte[bb.limit()];
					bb.get(b);  // Consumes buffer
				}
				inputStream = new ByteArrayInputStream(b, 0, bb.limit());
			} catch (CharacterCodingException cce) {
				// cannot encode the 'to be saved' string with the encoding format
				Assert.isTrue(cce instanceof UnmappableCharacterException);
			}

			// a utf-8 file needs to have a bom included.
			if ((info != null)
					&& (CHARSET_UTF_8.equals(encoding))) {

				inputStream = new SequenceInputStream(
						new ByteArrayInputStream(
								IContentDescription.BOM_UTF_8),
						inputStream);
			}

			// ensure BOM for UTF-16LE encoding.
			if ((info != null)
					&& (CHARSET_UTF_16LE.equals(encoding))) {

				// Java's UTF-16LE encoder writes no byte order mark, so one is prepended
				// explicitly.
				inputStream = new SequenceInputStream(
						new ByteArrayInputStream(
								IContentDescription.BOM_UTF_16LE),
						inputStream);
			}

			// Writes only when the file already exists; otherwise this branch does nothing and
			// only the base save runs.
			if (file.exists()) {
				// Unless overwrite is set, a disk stamp that differs from the loaded one throws
				// OUT_OF_SYNC_LOCAL before anything is written.
				if (info != null && !overwrite)
					this.checkSynchronizationState(info.fModificationStamp,
							(fileEditorInput.getPath()).toFile());

				fireElementStateChanging(element);

				try {
					byte[] bytes = document.get().getBytes();
					ByteArrayInputStream bin = new ByteArrayInputStream(
							bytes);
					// Streams the encoded bytes, with any byte order mark, to the input's file; on
					// failure listeners are told the state change failed and the exception is
					// rethrown.
					FileUtil.transferStreams(inputStream,
							fileEditorInput.getfFile().openOutputStream(0,
									Policy.subMonitorFor(monitor, 0)),
							fileEditorInput.getfFile().toString(), monitor);

				} catch (CoreException x) {
					fireElementStateChangeFailed(element);
					throw x;
				} catch (RuntimeException x) {
					fireElementStateChangeFailed(element);
					throw x;
				}

				// Markers follow the saved text, and the stamp is refreshed so the next save's
				// sync check sees this write as its own.
				if (info != null) {
					ResourceMarkerAnnotationModel fModel = (ResourceMarkerAnnotationModel) info.fModel;
					if (fModel != null)
						fModel.updateMarkers(info.fDocument);
					info.fModificationStamp = computeModificationStamp((fileEditorInput.getPath())
							.toFile());
				}
			}

		} else if (element instanceof FileStoreEditorInput) {
			// File-store inputs are written with the platform default charset through getBytes(),
			// with no encoder and no byte order mark.
			FileStoreEditorInput fileEditorInput = (FileStoreEditorInput) element;

			FileInfo info = (FileInfo) getElementInfo(element);

			File file = new File(fileEditorInput.getURI().getPath());

			if (file.exists()) {
				if (info != null && !overwrite)
					this.checkSynchronizationState(info.fModificationStamp,
							file);

				fireElementStateChanging(element);

				try {

					byte[] bytes = document.get().getBytes();
					ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
					FileUtil.transferStreams(bin, new FileOutputStream(file),
							file.getAbsolutePath(), monitor);
				} catch (CoreException x) {

					fireElementStateChangeFailed(element);

					info.fModificationStamp = computeModificationStamp(file);

					throw x;
				} catch (IOException ie) {
					ie.printStackTrace();
				}
				if (info != null) {
					ResourceMarkerAnnotationModel fModel = (ResourceMarkerAnnotationModel) info.fModel;
					if (fModel != null)
						fModel.updateMarkers(info.fDocument);
					info.fModificationStamp = computeModificationStamp(file);
				}
			}
		}
		// Every path, including both branches above, ends with the base save of the document,
		// tab-expanded when fExpandTabs is set.
		super.doSaveDocument(monitor, element, expandedDocument, overwrite);
	}

	/**
	 * Our Own method for save.
	 * 
	 * @param editorInputStream
	 * @param document
	 * @throws IOException
	 */
	private void saveExternalFile(OS2200FileEditorInput editorInputStream,
			IDocument document) throws IOException {
		// Truncates and rewrites the input's file with the text in the platform default charset;
		// the stream is closed even when the write fails.
		FileOutputStream outStream = null;
		try {
			File file = editorInputStream.getPath().toFile();
			outStream = new FileOutputStream(file);
			outStream.write(document.get().getBytes());
			outStream.flush();
		} finally {
			if (outStream != null) {
				outStream.close();
			}
		}
	}

	public boolean isModifiable(Object element) {
		// OS2200 and file-store inputs are modifiable exactly when the file on disk is writable.
		if (element instanceof OS2200FileEditorInput) {
			File f = ((OS2200FileEditorInput) element).getPath().toFile();
			return f.canWrite();
		}
		if (element instanceof FileStoreEditorInput) {
			FileStoreEditorInput finput = (FileStoreEditorInput) element;
			File f = new File(finput.getURI().getPath());
			return f.canWrite();
		}
		// A workspace file whose state is not yet validated reports true without checking;
		// validated or other inputs use the base rule.
		if (isStateValidated(element)
				|| !(element instanceof IFileEditorInput)) {
			return super.isModifiable(element);
		}
		return true;
	}

	public boolean isSynchronized(Object element) {
		// For OS2200 and file-store inputs, compares the current disk stamp with the one stored in
		// FileInfo; an input with no element info counts as not synchronized.
		if (element instanceof OS2200FileEditorInput) {
			if (getElementInfo(element) != null) {
				if (getModificationStamp(element) != this
						.getSynchronizationStamp(element)) {
					return false;
				} else {
					return true;
				}
			}
			return false;
		}
		if (element instanceof FileStoreEditorInput) {
			if (getElementInfo(element) != null) {
				if (getModificationStamp(element) != this
						.getSynchronizationStamp(element)) {
					return false;
				} else {
					return true;
				}
			}
			return false;
		}
		return super.isSynchronized(element);
	}

	public long getModificationStamp(Object element) {
		// IFileEditorInput is tested first, so it goes through the IResource overload and its
		// NULL_STAMP handling.
		if (element instanceof IFileEditorInput) {
			IFile resource = ((IFileEditorInput) element).getFile();
			return computeModificationStamp(resource);
		}
		if (element instanceof OS2200FileEditorInput) {
			return computeModificationStamp((((OS2200FileEditorInput) element)
					.getPath()).toFile());
		}
		if (element instanceof FileStoreEditorInput) {
			FileStoreEditorInput finput = (FileStoreEditorInput) element;
			return computeModificationStamp(new File(finput.getURI().getPath()));
		}

		return super.getModificationStamp(element);
	}

	/**
	 * File.lastModified returns 0 for a missing file, so a deleted file stops matching any real
	 * stored stamp.
	 */
	protected long computeModificationStamp(File file) {
		return file.lastModified();
	}

	public boolean isDeleted(Object element) {
		// A workspace file with no local location counts as deleted; file-store inputs use the
		// base check.
		if (element instanceof IFileEditorInput) {
			IFileEditorInput input = (IFileEditorInput) element;
			IPath location = input.getFile().getLocation();
			if (location == null)
				return true;
			return !location.toFile().exists();
		}
		if (element instanceof OS2200FileEditorInput) {
			OS2200FileEditorInput input = (OS2200FileEditorInput) element;
			IPath location = input.getPath();
			if (location == null)
				return true;
			return !location.toFile().exists();
		}
		return super.isDeleted(element);
	}

	/**
	 * Reloads the element's content when a change is detected in the file store.
	 */
	protected void doSynchronize(Object element, IProgressMonitor monitor) throws CoreException {
		// Workspace files are refreshed and reloaded through the base handler only when element
		// info exists; OS2200 and file-store inputs reload through the handlers below; any other
		// element type is ignored.
		if (element instanceof IFileEditorInput) {
			IFileEditorInput input = (IFileEditorInput) element;
			FileInfo info = (FileInfo) getElementInfo(element);
			if (info != null) {
				if (info.fFileSynchronizer != null) {
					info.fFileSynchronizer.uninstall();
					refreshFile(input.getFile(), monitor);
					info.fFileSynchronizer.install();
				} else
					refreshFile(input.getFile(), monitor);
				handleElementContentChanged((IFileEditorInput) element);
			}
			return;
		}
		
		else if (element instanceof OS2200FileEditorInput) {
			handleElementContentChanged1((OS2200FileEditorInput) element);
			return;
		}

		else if (element instanceof FileStoreEditorInput) {
			handleElementContentChanged2((FileStoreEditorInput) element);
			return;
		}
	}

	public void handleElementContentChanged(IFileEditorInput input) {
		super.handleElementContentChanged(input);
	}

	public void handleElementContentChanged1(OS2200FileEditorInput input) {

		// The input must be connected, because info is dereferenced below without a null check.
		FileInfo info = (FileInfo) getElementInfo(input);
		if (!(input instanceof OS2200FileEditorInput))
			if (info == null)
				return;

		// Reloads into a scratch document using the cached encoding; a load failure leaves it
		// empty and its status is kept for the FileInfo.
		IDocument document = createEmptyDocument();
		IStatus s = null;
		try {
			cacheEncodingState(input);
			setDocumentContent(document, input, info.fEncoding);
		} catch (CoreException e) {
			s = e.getStatus();
		}

		String d = document.get();
		String c = info.fDocument.get();
		// Text that differs replaces the editor's content after info stops listening to the
		// document, so the swap is not counted as an edit; either way the element ends clean, with
		// a fresh stamp.
		if (!d.equals(c)) {

			fireElementContentAboutToBeReplaced(input);

			removeUnchangedElementListeners(input, info);
			info.fDocument.removeDocumentListener(info);
			info.fDocument.set(d);
			info.fCanBeSaved = false;
			info.fModificationStamp = computeModificationStamp(input.getPath()
					.toFile());
			info.fStatus = s;
			addUnchangedElementListeners(input, info);

			fireElementContentReplaced(input);
		} else {
			removeUnchangedElementListeners(input, info);
			info.fCanBeSaved = false;
			info.fModificationStamp = computeModificationStamp(input.getPath()
					.toFile());
			info.fStatus = s;
			addUnchangedElementListeners(input, info);

			fireElementDirtyStateChanged(input, false);
		}
	}

	public void handleElementContentChanged2(FileStoreEditorInput input) {
		
		// Same flow as handleElementContentChanged1, but the reload passes a null encoding, so the
		// default is used, and the stamp comes from the URI path.
		FileInfo info = (FileInfo) getElementInfo(input);
		if (!(input instanceof OS2200FileEditorInput))
			if (info == null)
				return;
		IDocument document = createEmptyDocument();
		IStatus s = null;
		try {
			cacheEncodingState(input);
			setDocumentContent(document, input, null);
		} catch (CoreException e) {
			s = e.getStatus();
		}

		String d = document.get();
		String c = info.fDocument.get();
		if (!d.equals(c)) {

			fireElementContentAboutToBeReplaced(input);

			removeUnchangedElementListeners(input, info);
			info.fDocument.removeDocumentListener(info);
			info.fDocument.set(d);
			info.fCanBeSaved = false;
			info.fModificationStamp = computeModificationStamp(new File(input
					.getURI().getPath()));
			info.fStatus = s;
			addUnchangedElementListeners(input, info);

			fireElementContentReplaced(input);
		} else {
			removeUnchangedElementListeners(input, info);
			info.fCanBeSaved = false;
			info.fModificationStamp = computeModificationStamp(new File(input
					.getURI().getPath()));
			info.fStatus = s;
			addUnchangedElementListeners(input, info);

			fireElementDirtyStateChanged(input, false);
		}
	}

	public long getSynchronizationStamp(Object element) {
		FileInfo info;
		// Returns the stamp stored at creation or at the last save or reload; an input with no
		// element info, or of another kind, uses the base value.
		if (element instanceof IFileEditorInput) {
			info = (FileInfo) getElementInfo(element);
			if (info != null) {
				return info.fModificationStamp;
			}
		} else if (element instanceof OS2200FileEditorInput) {
			info = (FileInfo) getElementInfo(element);
			if (info != null) {
				return info.fModificationStamp;
			}
		} else if (element instanceof FileStoreEditorInput) {
			info = (FileInfo) getElementInfo(element);
			if (info != null) {
				return info.fModificationStamp;
			}
		}
		return super.getSynchronizationStamp(element);

	}

	/**
	 * Throws an exception if the file has been changed on the file system.
	 * 
	 * @param modificationStamp
	 *            the loaded stamp
	 * 
	 * @exception CoreException
	 *                if the file has been changed on the file system
	 */

	protected void checkSynchronizationState(long modificationStamp, File file)
			throws CoreException {
		// For example, a stamp of 1000 loaded against a disk time of 2000 throws
		// OUT_OF_SYNC_LOCAL; a missing file reads as 0 and also fails unless the stored stamp was
		// 0.
		if (modificationStamp != computeModificationStamp(file)) {
			Status s = new Status(IStatus.ERROR, PlatformUI.PLUGIN_ID,
					IResourceStatus.OUT_OF_SYNC_LOCAL, "Has been changed on the file system", //$NON-NLS-1$
					null);

			throw new CoreException(s);
		}
		

	}

	/**
	 * Returns the upper-cased location from createElementInfo or the OS path from
	 * setDocumentContent, whichever ran last.
	 */
	public String getPath() {
		return path;
	}

}
