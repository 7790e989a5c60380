/*
 * Extends Eclipse's file document provider so that three kinds of editor input can be loaded,
 * saved and kept in step with disk: workspace files (IFileEditorInput), local files wrapped in
 * OS2200FileEditorInput, and FileStoreEditorInput. createElementInfo builds a FileInfo for each
 * kind. setDocumentContent opens a FileInputStream for the two external kinds and hands it to a
 * stream overload, which reads all bytes under a modal progress dialog. For external files the
 * FileInfo.fModificationStamp holds File.lastModified, and saving, synchronizing and
 * isSynchronized all compare against it. The fields file, externalFile and path are set while
 * loading and are read later when the progress label is built, so that label depends on the inputs
 * this provider loaded last.
 */
package com.fenrenix.tde.plus.editor;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200FileEditorInput;
import com.fenrenix.tde.core.OS2200ProjectUpdate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Properties;

import org.eclipse.core.internal.resources.ResourceStatus;
import org.eclipse.core.internal.utils.FileUtil;
import org.eclipse.core.internal.utils.Policy;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Document provider is implemented for handling the documents that are 
 * external to the eclipse.
 * 
 *
 */
public class PlusEditorDocumentProvider extends FileDocumentProvider {

	/** Indicates the default line separator */
	protected static String END_OF_LINE = "\n"; //$NON-NLS-1$

	/* Declaring the file for PlusEditor Document Provider */
	private IFile file = null;
	/**
	 * Set by createElementInfo for OS2200 and FileStore inputs. While it is non-null, its name
	 * becomes the progress label. Nothing here resets it, so it keeps overriding the
	 * workspace-based label once any external file has been opened.
	 */
	private File externalFile = null;
	/**
	 * Last label that getStringForMonitor built from path. Because it is a field, a parse that
	 * throws returns whatever label was built before, or null.
	 */
	private String fileNameforProgress;

	/**
	 * OS path of the last OS2200FileEditorInput read by setDocumentContent. getStringForMonitor
	 * parses it when there is no workspace IFile.
	 */
	String path = null;

	@Override
	protected ElementInfo createElementInfo(Object element) throws CoreException {
		// Workspace branch; it also stores the IFile in the field file so that the progress label
		// can later be built from its project's properties.
		if (element instanceof IFileEditorInput) {
			IFileEditorInput input = (IFileEditorInput)element;
			this.file = input.getFile();
			IProject project = this.file.getProject();

			// Refresh the file before reading its content
			try {
				// Refreshing first lets createDocument see content changed outside Eclipse. A
				// failed refresh is only reported, and loading goes on.
				refreshFile(((IFileEditorInput)element).getFile());
			} catch (CoreException ex) {
				this.handleCoreException(ex, "CoreException : while refreshing element info."); //$NON-NLS-1$
			}
			
			IDocument document = null;
			IStatus status = null;
			try {
				// createDocument runs only when the input exists; otherwise document stays null
				// and status stays null.
				if(((IFileEditorInput)element).exists())
				{
					document = this.createDocument(element);
				}
			} catch (CoreException ex) {
				this.handleCoreException(ex, "CoreException : while creatign document"); //$NON-NLS-1$
				status = ex.getStatus();
				// A local read failure is reworded by remakeStatus so that the message names the
				// entity and the project's work file.
				if (status instanceof ResourceStatus && status.getCode() == IResourceStatus.FAILED_READ_LOCAL)
					status = remakeStatus((ResourceStatus)status, project);

				// create empty document for new file
				document = this.createEmptyDocument();
			}
			// Only IDocumentExtension4 documents accept an initial delimiter. The project
			// preference wins over the instance preference, and null leaves the document's own
			// default.
			if (document instanceof IDocumentExtension4) {
				String delimiter= getLineDelimiterPreference(input.getFile());
				if (delimiter != null)
					((IDocumentExtension4)document).setInitialLineDelimiter(delimiter);
			}

			IAnnotationModel model= this.createAnnotationModel(element);
			// Only workspace inputs get a FileSynchronizer, which reports resource changes to this
			// provider. The external branches pass null and rely on modification stamps alone.
			FileSynchronizer fileSynchronizer= new FileSynchronizer(input);
			fileSynchronizer.install();
			FileInfo fileInfo= new FileInfo(document, model, fileSynchronizer);
			// The stamp taken now is the baseline that getSynchronizationStamp returns and that
			// isSynchronized compares against.
			fileInfo.fModificationStamp= computeModificationStamp(input.getFile());
			fileInfo.fStatus= status;
			fileInfo.fEncoding= getPersistedEncoding(element);
			this.cacheEncodingState(element);
			return fileInfo;
		}
		//Checking for OS2200FileEditorInput to represent the local files that are external to the project
		else if(element instanceof OS2200FileEditorInput)
		{
			OS2200FileEditorInput input = (OS2200FileEditorInput)element;
			IStatus status = null;
			IDocument document = null;	
			// The URI's path component is taken as a local file path.
			externalFile = new File(input.getURI().getPath());

			try {
				if(((OS2200FileEditorInput)element).exists())
				{
					document = this.createDocument(element);
				}
			} catch (CoreException ex) {
				this.handleCoreException(ex, "CoreException : while creating document"); //$NON-NLS-1$
								// create empty document for new file
				document = this.createEmptyDocument();
			}

			IAnnotationModel model= this.createAnnotationModel(element);
			FileInfo fileInfo= new FileInfo(document, model, null);
			// The stamp is File.lastModified of the input's path; saving and
			// checkSynchronizationState compare it again later.
			fileInfo.fModificationStamp= computeModificationStamp(input.getPath().toFile());
			fileInfo.fStatus= status;
			fileInfo.fEncoding= getPersistedEncoding(element);
			this.cacheEncodingState(element);
			return fileInfo;
		}
		else if(element instanceof FileStoreEditorInput)
		{
			FileStoreEditorInput input = (FileStoreEditorInput)element;
			IStatus status = null;
			IDocument document = null;	
			externalFile = new File(input.getURI().getPath());

			try {
				if(((FileStoreEditorInput)element).exists())
				{
					document = this.createDocument(element);
				}
			} catch (CoreException ex) {
				this.handleCoreException(ex, "CoreException : while creating document"); //$NON-NLS-1$
								// create empty document for new file
				document = this.createEmptyDocument();
			}

			IAnnotationModel model= this.createAnnotationModel(element);
			FileInfo fileInfo= new FileInfo(document, model, null);
			// The same URI path is used for reading, for the stamp and, on save, for writing.
			fileInfo.fModificationStamp= computeModificationStamp(new File(input.getURI().getPath()));
			fileInfo.fStatus= status;
			fileInfo.fEncoding= getPersistedEncoding(element);
			this.cacheEncodingState(element);
			return fileInfo;
		}
		// Any other input kind uses the standard workspace handling.
		return super.createElementInfo(element);
	}

	/**
	 * For both external kinds a FileInputStream is required, because the stream overload casts the
	 * stream to FileInputStream to get its channel.
	 */
	@Override
	protected boolean setDocumentContent(IDocument document, IEditorInput editorInput, String encoding) throws CoreException {		
		File file = null;
		InputStream inputStream = null;
		if(editorInput instanceof OS2200FileEditorInput)
		{
			OS2200FileEditorInput input = (OS2200FileEditorInput)editorInput;
			FileInputStream fi = null;
			file = new File(input.getPath().toOSString());	
			// Recorded so that getStringForMonitor can build the progress label from this path.
			path = file.getPath();
			try {
				fi= new FileInputStream(file);
			} catch (FileNotFoundException ex) {
				// A missing file returns false and leaves the document untouched.
				return false;
			} 
			try {
				setDocumentContent(document, fi, encoding);
			} finally {
				try {
					// The overload also closes this stream in its own finally; a second close on a
					// FileInputStream has no further effect.
					fi.close();
					fi= null;
				} catch (IOException x) {
				}
			}
			return true;
		}
		else if (editorInput instanceof FileStoreEditorInput)
		{

			URI uri = ((FileStoreEditorInput) editorInput).getURI();
			try {
				inputStream = new FileInputStream(new File(uri.getPath()));
				try {
					setDocumentContent(document, inputStream, encoding);
				} catch (Exception ex) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
					return true;
				} finally {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			return true;
		}
		// Workspace files and other inputs are read by the superclass.
		return super.setDocumentContent(document, editorInput, encoding);
	}

	/**
	 * Reads the whole stream into the document while showing a progress dialog.
	 */
	protected void setDocumentContent(final IDocument document, final InputStream contentStream, String encoding) throws CoreException {
		// A null encoding means the default encoding resolved by the provider.
		if (encoding == null) {
			encoding= getDefaultEncoding();
		}
		final String charset= encoding;
		Shell shell=Display.getDefault().getActiveShell();
		// run(true, false, …) runs the reader on a worker thread without a cancel button, while
		// the dialog blocks the calling UI thread until it finishes.
		IRunnableContext progressDialog = new ProgressMonitorDialog(shell);

		try {
			progressDialog.run(true, false, new IRunnableWithProgress(){ 
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try{
						// This field is static, so every provider instance sees the value written
						// here.
						END_OF_LINE = "\n"; //$NON-NLS-1$
						FileChannel channel = null;
						FileInputStream ins = null;
						try
						{
							// contentStream must be a FileInputStream. Any other stream fails the
							// cast, ends in the generic catch below, and leaves the document as it
							// was.
							ins = ((FileInputStream)contentStream);
							channel = ins.getChannel();
							// The whole file goes into one buffer sized from the channel, so the
							// size must fit in an int.
							int length = (int)channel.size();
							int backIndex = 0;
							String example = ""; //$NON-NLS-1$
							// Label from the workspace file's project; it is replaced just below
							// whenever externalFile is set.
							String stringForMonitor = getStringForMonitor(file);
							if(externalFile!=null)
							{
								String name = externalFile.getName();
								stringForMonitor = Messages.getString("PlusEditorDocumentProvider_0") + name + Messages.getString("PlusEditorDocumentProvider_1");
							}
							// The task has a single unit of work, and the subtask shows the byte
							// count, for example the prefix followed by 2048 for a 2048-byte file.
							monitor.beginTask(stringForMonitor, 1);
							monitor.subTask(Messages.getString("PlusEditorDocumentProvider_2")+length);
							final ByteBuffer bb=ByteBuffer.allocate(length);
							channel.read(bb);
							// The bytes are decoded with the encoding resolved above; a charset this
							// Java does not have (e.g. LETSJ) reads in the default encoding.
							document.set(Charset.isSupported(charset) ? new String(bb.array(), charset) : new String(bb.array()));
						}
						catch(IOException e){	
							// A null exception message becomes an empty string, so the status
							// always carries a message.
							String errorMessage= e.getMessage() == null ? "" : e.getMessage(); //$NON-NLS-1$
							Status error= new Status(IStatus.ERROR, "com.fenrenix.tde.plus.editor.PlusEditor", 0, errorMessage, e); //$NON-NLS-1$
							throw new CoreException(error);
						}
						catch (Exception e) {
							// Failures other than I/O are printed and swallowed, so the document
							// keeps its earlier content and the caller sees no error.
							e.printStackTrace();
						}
						finally{
							if (channel != null) {
								try {
									channel.close();
								} catch (IOException e) {}
								channel= null;
							}
							if (ins != null) {
								try {
									ins.close();
								} catch (IOException e) {}
								ins= null;
							}
						}
					}
					catch(CoreException ex){
						// Wrapping lets the CoreException cross the IRunnableWithProgress
						// boundary; it is unwrapped below and rethrown to callers of this method.
						throw new InvocationTargetException(ex);
					}
					// Reached only when no CoreException was thrown.
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			// Only a CoreException cause is rethrown; other causes and interruption are printed
			// and the method returns normally.
			if (e.getCause() instanceof CoreException)
				throw (CoreException) e.getCause();
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}    
	}



	@Override
	protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) throws CoreException {
		// OS2200 branch: the write goes through the input's file store, not through a workspace
		// resource.
		if (element instanceof OS2200FileEditorInput) {
			OS2200FileEditorInput input = (OS2200FileEditorInput)element;
			FileInfo info= (FileInfo) this.getElementInfo(element);
			if (input.getPath().toFile().exists()) {
				// The conflict check is skipped when overwrite is set. Otherwise a stored stamp of
				// 1000 against a disk value of 2000 throws OUT_OF_SYNC_LOCAL before anything is
				// written.
				if (info != null &&!overwrite) {
					this.checkSynchronizationState(info.fModificationStamp, input.getPath().toFile());
				}

				this.fireElementStateChanging(element);
				try {
					// getBytes() encodes with the platform default charset, not with fEncoding.
					byte[] bytes = document.get().getBytes();
					FileUtil.transferStreams(new ByteArrayInputStream(bytes), input.getfFile().openOutputStream(IResource.NONE, Policy.subMonitorFor(monitor, 0)), input.getfFile().toString(), monitor);
				} catch (CoreException ex) {
					// On failure, the stamp is re-read from disk before rethrowing, so a later
					// check compares against the file as it now is.
					this.fireElementStateChangeFailed(element);
					info.fModificationStamp = computeModificationStamp(input.getPath().toFile());
					throw ex;
				}

				if (info != null) {
					// Markers are moved to match the saved document's positions; the model must be
					// a ResourceMarkerAnnotationModel for the cast to hold.
					ResourceMarkerAnnotationModel model= (ResourceMarkerAnnotationModel) info.fModel;
					if (model != null) {
						model.updateMarkers(info.fDocument);
					}
					// A fresh stamp after writing makes isSynchronized report true until the file
					// changes on disk again.
					info.fModificationStamp = computeModificationStamp(input.getPath().toFile());
				}


			} else {
				// A file that no longer exists is reported as an error instead of being created
				// again.
				throw new CoreException(new Status(IStatus.ERROR, "com.fenrenix.tde.plus.editor.PlusEditor", 0, "File does not exist: " + input.getPath().toOSString(), null)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else if (element instanceof FileStoreEditorInput) {
			// A file outside the workspace is written back where it was read from.
			File file = new File(((FileStoreEditorInput)element).getURI().getPath());
			// FileStore saves replace the file's content with no stamp check, whatever the
			// overwrite flag.
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(document.get().getBytes());
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.fenrenix.tde.plus.editor.PlusEditor", 0, String.valueOf(e.getMessage()), e)); //$NON-NLS-1$
			}
			// Stamp updated so the saved state counts as in sync.
			FileInfo info = (FileInfo) this.getElementInfo(element);
			if (info != null)
				info.fModificationStamp = computeModificationStamp(file);
		}
		else{
			// Workspace files are saved by the superclass.
			super.doSaveDocument(monitor, element, document, overwrite);
		}
	}

	/**
	 * Saving the external file with out any refreshing.
	 * @param document 
	 * @throws IOException 
	 */
	private void saveExternalFile(OS2200FileEditorInput input, IDocument document) throws IOException
	{
		FileOutputStream fileOutputStream= null;
		try
		{
			File file = null;
			file = input.getPath().toFile();
			// Opening truncates the file. The stream is closed in finally even if the write fails,
			// and the IOException reaches the caller. The modification stamp is not updated here.
			fileOutputStream = new FileOutputStream(file);
			String docString = document.get();
			fileOutputStream.write(docString.getBytes());
			fileOutputStream.flush();

		}
		finally
		{
			if(fileOutputStream != null)
			{
				fileOutputStream.close();
			}
		}
	}
	


	/**
	 * Returns the project-scope line separator when it is set, otherwise the instance-scope one,
	 * and null if neither is set.
	 */
	protected String getLineDelimiterPreference(IFile file) {

		if (file != null) {
			IProject project= file.getProject();
			if(project != null)
			{
				IScopeContext[] scopeContext= new IScopeContext[] { new ProjectScope(file.getProject())};

				// A null default makes an unset project preference fall through to the instance
				// lookup.
				String lineDelimiter= Platform.getPreferencesService().getString(Platform.PI_RUNTIME, Platform.PREF_LINE_SEPARATOR, null, scopeContext);
				if (lineDelimiter != null)
					return lineDelimiter;
			}
		}

		IScopeContext[] scopeContext= new IScopeContext[] { new InstanceScope() };

		return Platform.getPreferencesService().getString(Platform.PI_RUNTIME, Platform.PREF_LINE_SEPARATOR, null, scopeContext);
	}

	/**
	 * Example: a message ending in "File not found: C:\work\A.B." takes "A.B." after the last
	 * backslash, drops the trailing dot to get "A.B", and names the entity "A/B" together with the
	 * work file.
	 */
	ResourceStatus remakeStatus (ResourceStatus status, IProject project) {
		String msg = status.getMessage();
		// Messages without "File not found", projects with no work file, and messages whose last
		// backslash is at index 0 or missing are returned unchanged.
		if (msg.indexOf("File not found") >= 0) { //$NON-NLS-1$
			String fileName = getWorkFile(project);
			if (fileName != null) {
				int index = msg.lastIndexOf("\\"); //$NON-NLS-1$
				if (index > 0) {
					String baseName = msg.substring(index + 1).trim();
					if (baseName.endsWith(".")) { //$NON-NLS-1$
						baseName = baseName.substring(0, baseName.length() - 1);
					}
					String entity = baseName.replace(".", "/"); //$NON-NLS-1$ //$NON-NLS-2$
					status = new ResourceStatus(IResourceStatus.FAILED_READ_LOCAL, Messages.getString("PlusEditorDocumentProvider_3") +entity+Messages.getString("PlusEditorDocumentProvider_4")+fileName); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return status;
	}

	/**
	 * Reads the key "<project>" under the node project/<name>/org.eclipse.core.resources/workFile.
	 * It returns null for a closed project, a project without the OS2200 nature, a missing node,
	 * or a preference error.
	 */
	String getWorkFile(IProject project) {
		if (project == null || !project.isOpen())
			return null;
		try {
			if (project.getNature("com.fenrenix.tde.core.OS2200") == null) { //$NON-NLS-1$
				return null;
			}
			IEclipsePreferences root = Platform.getPreferencesService().getRootNode();
			Preferences prefs = root.node("project"); //$NON-NLS-1$
			String node = project.getName() + '/' + "org.eclipse.core.resources"; //$NON-NLS-1$
			// nodeExists is checked first because node() on OSGi preferences creates a missing
			// node.
			if (prefs.nodeExists(node)) {
				prefs = prefs.node(node);
			} else {
				return null;
			}
			prefs = prefs.node("workFile"); //$NON-NLS-1$
			return prefs.get("<project>", null); //$NON-NLS-1$

		} catch (CoreException ex) {
		} catch (BackingStoreException ex) {
		}
		return null;
	}

	/**
	 * With an IFile, the label is prefix + name with dots turned into slashes + separator + the
	 * project's workFile property; for example, a file named "A.B" gives "A/B". Without an IFile,
	 * the label is parsed from path.
	 */
	private String getStringForMonitor(IFile fileName){

		String stringForMonitor = null;
		Properties projectProperties;
		try {
			String workFile = null;
			String fileNameMonitor = null;
			if(fileName==null)
			{
				if(path!=null)
				{
					try{
						String[] tokens = null;
						int length = 0;
						// Extracting the filename for C:\USER\USER.USER.MODE.TYPE
						if(path.contains(":/")) //$NON-NLS-1$
						{
							tokens = path.split("/"); //$NON-NLS-1$
							length = tokens.length;
							fileNameforProgress = Messages.getString("PlusEditorDocumentProvider_5") + tokens[length-1].toUpperCase() + Messages.getString("PlusEditorDocumentProvider_6"); //$NON-NLS-1$ //$NON-NLS-2$
						}
						else if(path.contains(":\\"))  //$NON-NLS-1$
						{
							// The split pattern is a regex for a single backslash.
							tokens = path.split("\\\\"); //$NON-NLS-1$
							length = tokens.length;
							fileNameforProgress = Messages.getString("PlusEditorDocumentProvider_5") + tokens[length-1].toUpperCase() + Messages.getString("PlusEditorDocumentProvider_6"); //$NON-NLS-1$ //$NON-NLS-2$
						}
						// Extracting the filename for a network path such as \\\\server\\share\\QUAL.FILE.NAME
						else if(path.contains("\\")) //$NON-NLS-1$
						{	
							// "\\srv\share\q\f" splits into six tokens, two of them empty, giving
							// prefix + "q*f.". "\\srv\share\q\f\e" gives seven tokens, giving
							// prefix + "e" + separator + "q*f.".
							tokens = path.split("\\\\"); //$NON-NLS-1$
							length = tokens.length;
							if(length == 6)
								fileNameforProgress = Messages.getString("PlusEditorDocumentProvider_5") + tokens[length-2]+"*" + tokens[length-1] + "."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							else
								fileNameforProgress = Messages.getString("PlusEditorDocumentProvider_5") + tokens[length-1]+ Messages.getString("PlusEditorDocumentProvider_11") + tokens[length-3]+"*"+tokens[length-2] + "."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						}

					}catch(Exception e){} // proceed without user friendly message.
					return fileNameforProgress;}
				return null;
			}

			// A CoreException from reading the project properties is printed, and null is
			// returned.
			projectProperties = OS2200ProjectUpdate.getProperties(fileName.getProject());
			workFile = projectProperties.getProperty("workFile"); //$NON-NLS-1$
			fileNameMonitor = fileName.getName().replace('.', '/');
			return stringForMonitor = Messages.getString("PlusEditorDocumentProvider_5") + fileNameMonitor + Messages.getString("PlusEditorDocumentProvider_11") + workFile; //$NON-NLS-1$ //$NON-NLS-2$

		} catch (CoreException e1) {
			e1.printStackTrace();
		}
		return null;	
	}

	@Override
	public boolean isModifiable(Object element) {
		// External files are modifiable exactly when the OS reports them writable.
		if(element instanceof OS2200FileEditorInput){
			File f = ((OS2200FileEditorInput)element).getPath().toFile();
			return f.canWrite();
		}
		else if(element instanceof FileStoreEditorInput){
			FileStoreEditorInput input = (FileStoreEditorInput)element;
			File file = new File(input.getURI().getPath());
			return file.canWrite();
		}
		// Workspace inputs whose state is not yet validated are reported as modifiable, so editing
		// is not blocked before validation.
		if (!this.isStateValidated(element) && element instanceof IFileEditorInput) {
			return true;
		}
		return super.isModifiable(element);
	}
	@Override
	public boolean isSynchronized(Object element) {
		// Only OS2200 inputs are compared here: false when no info is held, otherwise true when
		// the current lastModified equals the stored stamp. FileStore inputs use the superclass.
		if (element instanceof  OS2200FileEditorInput) {

			FileInfo info = (FileInfo)this.getElementInfo(element);
			if (info == null) {
				return false;
			} else {
				return (this.getModificationStamp(element) == this.getSynchronizationStamp(element));
			}
		}
		return super.isSynchronized(element);
	}
	@Override
	public long getModificationStamp(Object element) {
		// Workspace files use the superclass's IFile-based stamp; OS2200 files use lastModified of
		// their path.
		if(element instanceof IFileEditorInput){
			IFileEditorInput input = (IFileEditorInput)element;
			return this.computeModificationStamp(input.getFile());
		}
		else if(element instanceof OS2200FileEditorInput)
		{
			OS2200FileEditorInput input = (OS2200FileEditorInput)element;
			return computeModificationStamp(input.getPath().toFile());
		}
		return super.getModificationStamp(element); 
	}

	/**
	 * File.lastModified returns 0 for a missing file or on an I/O error, so a deleted file never
	 * matches a real stored stamp.
	 */
	protected long computeModificationStamp(File file){
		return file.lastModified();
	}
	@Override
	public boolean isDeleted(Object element) {


		// A workspace file with no local location counts as deleted.
		if (element instanceof IFileEditorInput) {
			IFileEditorInput input= (IFileEditorInput) element;
			IPath location= input.getFile().getLocation();
			if (location == null)
				return true;
			return !location.toFile().exists();
		}else if(element instanceof OS2200FileEditorInput){
			OS2200FileEditorInput input = (OS2200FileEditorInput)element;
			IPath location = input.getPath();
			if (location == null)
				return true;
			return !location.toFile().exists();		
		}
		return super.isDeleted(element);
	}

	/**
	 * Reloads content for workspace and OS2200 inputs; FileStore and other inputs do nothing here.
	 */
	protected void doSynchronize(Object element, IProgressMonitor monitor) throws CoreException {
		if (element instanceof IFileEditorInput) {
			IFileEditorInput input = (IFileEditorInput)element;
			FileInfo info= (FileInfo) this.getElementInfo(element);
			if (info == null) {
				return;
			} else {
				if (info.fFileSynchronizer != null) {
					// The synchronizer is uninstalled during the refresh so that the refresh's own
					// change is not handled by it; the content is then reloaded once by
					// handleElementContentChanged.
					info.fFileSynchronizer.uninstall();
					refreshFile(input.getFile(), monitor);
					info.fFileSynchronizer.install();
				} else {
					refreshFile(input.getFile(), monitor);
				}

				this.handleElementContentChanged((IFileEditorInput) element);
			}
		}else if(element instanceof OS2200FileEditorInput){
			OS2200FileEditorInput input = (OS2200FileEditorInput)element;
			handleElementContentChanged1(input);
		}
	}


	@Override
	public long getSynchronizationStamp(Object element) {
		// Workspace and OS2200 inputs both return the stamp stored in FileInfo; without info, or
		// for other kinds, the superclass answers.
		if (element instanceof IFileEditorInput) {
			FileInfo info= (FileInfo) this.getElementInfo(element);
			if (info != null) {
				return info.fModificationStamp;
			}
		}
		if (element instanceof OS2200FileEditorInput) {
			FileInfo info= (FileInfo) this.getElementInfo(element);
			if (info != null) {
				return info.fModificationStamp;
			}
		}
		return super.getSynchronizationStamp(element);
	}	
	/**
	 * Throws OUT_OF_SYNC_LOCAL whenever the disk stamp differs from modificationStamp, in either
	 * direction.
	 */
	protected void checkSynchronizationState(long modificationStamp, File file) throws CoreException {
		long sychStamp = this.computeModificationStamp(file);
		if (modificationStamp != sychStamp) {

			IStatus status = new Status(IStatus.ERROR, PlatformUI.PLUGIN_ID, IResourceStatus.OUT_OF_SYNC_LOCAL, Messages.getString("PlusEditorDocumentProvider_14"),null); //$NON-NLS-1$

			throw new CoreException(status);	
		}
	}



	/**
	 * Delegates unchanged; the override widens the method's access to public.
	 */
	@Override
	public void handleElementContentChanged(IFileEditorInput fileEditorInput) {
		super.handleElementContentChanged(fileEditorInput);
	}

	/**
	 * Reads the file into a fresh document and compares the text. If it differs, it fires the
	 * replace events around swapping the text in; if not, it only clears the dirty state. In both
	 * cases the stamp is refreshed from disk.
	 */
	public void handleElementContentChanged1(OS2200FileEditorInput fileStoreEditorInput) {
		FileInfo info= (FileInfo) this.getElementInfo(fileStoreEditorInput);

		// The instanceof test holds for any non-null argument, so the block runs whenever an input
		// is passed.
		if(fileStoreEditorInput instanceof OS2200FileEditorInput || info != null){

			IDocument document= createEmptyDocument();
			IStatus status= null;
			boolean contentChanged= false;
			try {
				cacheEncodingState(fileStoreEditorInput);
				setDocumentContent(document, fileStoreEditorInput, null);
			} catch (CoreException x) {
				status= x.getStatus();
			}

			String newContent= document.get();
			contentChanged= ! newContent.equals(info.fDocument.get());

			if (contentChanged) {
				fireElementContentAboutToBeReplaced(fileStoreEditorInput);

				removeUnchangedElementListeners(fileStoreEditorInput, info);

				// info stops listening before the new text is set, so the replacement is not
				// treated as a user edit.
				info.fDocument.removeDocumentListener(info);
				info.fDocument.set(newContent);

				// fCanBeSaved false marks the document clean, and the new stamp makes it count as
				// in sync with disk.
				info.fCanBeSaved= false;
				info.fModificationStamp = computeModificationStamp(fileStoreEditorInput.getPath().toFile());
				info.fStatus= status;

				addUnchangedElementListeners(fileStoreEditorInput, info);

				fireElementContentReplaced(fileStoreEditorInput);
			} else {
				removeUnchangedElementListeners(fileStoreEditorInput, info);

				// Same bookkeeping as the changed case, without touching the text, followed by a
				// dirty-state event only.
				info.fCanBeSaved= false;
				info.fModificationStamp = computeModificationStamp(fileStoreEditorInput.getPath().toFile());
				info.fStatus= status;

				addUnchangedElementListeners(fileStoreEditorInput, info);

				fireElementDirtyStateChanged(fileStoreEditorInput, false);
			}
		}
	}

	/**
	 * Follows the same flow as handleElementContentChanged1 for FileStore inputs, reading the file
	 * and taking its stamp through the URI's path.
	 */
	public void handleElementContentChanged2(FileStoreEditorInput fileStoreEditorInput) {
		FileInfo info= (FileInfo) this.getElementInfo(fileStoreEditorInput);

		if((Object) fileStoreEditorInput instanceof OS2200FileEditorInput || info != null){

			IDocument document= createEmptyDocument();
			IStatus status= null;
			boolean contentChanged= false;
			try {
				cacheEncodingState(fileStoreEditorInput);
				setDocumentContent(document, fileStoreEditorInput, null);
			} catch (CoreException x) {
				status= x.getStatus();
			}

			String newContent= document.get();
			contentChanged= ! newContent.equals(info.fDocument.get());

			if (contentChanged) {
				fireElementContentAboutToBeReplaced(fileStoreEditorInput);

				removeUnchangedElementListeners(fileStoreEditorInput, info);

				info.fDocument.removeDocumentListener(info);
				info.fDocument.set(newContent);

				info.fCanBeSaved= false;
				info.fModificationStamp = computeModificationStamp(new File(fileStoreEditorInput.getURI().getPath()));
				info.fStatus= status;

				addUnchangedElementListeners(fileStoreEditorInput, info);

				fireElementContentReplaced(fileStoreEditorInput);
			} else {
				removeUnchangedElementListeners(fileStoreEditorInput, info);

				info.fCanBeSaved= false;
				info.fModificationStamp = computeModificationStamp(new File(fileStoreEditorInput.getURI().getPath()));
				info.fStatus= status;

				addUnchangedElementListeners(fileStoreEditorInput, info);

				fireElementDirtyStateChanged(fileStoreEditorInput, false);
			}
		}
	}
}
