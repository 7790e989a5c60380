package org.eclipse.cobol.ui.views.common;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.cobol.core.build.BuildController;
import org.eclipse.cobol.core.build.util.CommonBuildUtil;
import org.eclipse.cobol.core.util.ValidateThreadUtil;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.build.BuildUtil;
import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.cobol.ui.views.dependency.DependencyView;
import org.eclipse.cobol.ui.views.outlineview.COBOLParser;
import org.eclipse.cobol.ui.views.outlineview.Element;
import org.eclipse.cobol.ui.views.structures.RepositoryData;
import org.eclipse.cobol.ui.views.structures.StructuresView;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IFileEditorMapping;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.FileEditorMapping;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.internal.views.navigator.ResourceNavigatorMessages;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

/**
 * 
 * Utility class holding the common static functions used by the views
 * 
 */
public class ViewsUtil {

	/**
	 * A single parser, created lazily, is shared by restoreData and parseAndAdd and reused for
	 * every file. dispose drops it, and the next parse creates a new one.
	 */
	private static COBOLParser fParser = null;
	private static Runnable fRunnable = null;
	/**
	 * Key of the project's persistent property that holds the main program. getMainSourceFileName
	 * reads it, and removeMainProgramSetting writes "" under an equal key.
	 */
	public static final QualifiedName fMainKey = new QualifiedName("org.eclipse.cobol.ui.views.dependency", "MAIN_FILE");

	/**
	 * Private constructor to prevent objects being created
	 */
	private ViewsUtil() {
		// empty constructor
	}

	/**
	 * Get the file where to save the views data
	 * 
	 * @param create
	 *            - return the file even if it does not exist yet
	 * @return views data File
	 */
	public static File getViewsFile(boolean create) {
		// getting the location where the state of the view should be saved
		IPath fullpath = CBDTUiPlugin.getDefault().getStateLocation()
				.append("CBDTViews.xml"); //$NON-NLS-1$
		// With create false, a missing file yields null. With create true, the handle is returned
		// even if nothing exists on disk yet, and the file itself is only created when written.
		if (!fullpath.toFile().exists() && !create) {
			return null;
		}
		return fullpath.toFile();
	}

	/**
	 * This gets the data from the file given
	 * 
	 * @param file
	 *            - The file from which to get the data
	 * @return IMemento
	 */
	public static IMemento getMemento(File file) {
		XMLMemento m = null;
		FileInputStream in = null;
		InputStreamReader is = null;
		try {
			if (file != null) {
				in = new FileInputStream(file);
				is = new InputStreamReader(in, "UTF-8"); //$NON-NLS-1$
				m = XMLMemento.createReadRoot(is);
			}
		} catch (FileNotFoundException e) {
			CBDTUiPlugin.logError(e);
		} catch (UnsupportedEncodingException e) {
			CBDTUiPlugin.logError(e);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		} finally {
			// The reader is closed before the underlying stream. Both are closed on every path,
			// including a failed parse.
			if (is != null) {
				try {
					is.close();
				} catch (IOException io) {
					CBDTUiPlugin.logError(io);
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException io) {
					CBDTUiPlugin.logError(io);
				}
			}
		}
		// Null when file is null or the read fails. Failures are logged, not thrown, so callers
		// must check for null.
		return m;
	}

	/**
	 * Gets the selected remote files in the Repository View
	 * 
	 * @param viewer
	 *            - The RepositoryViewer
	 * @return the selected remote files
	 */
	public static RemoteFile[] getSelectedRemoteFiles(TreeViewer viewer) {
		try {
			IStructuredSelection sel = (IStructuredSelection) viewer
					.getSelection();
			if (!sel.isEmpty()) {
				ArrayList fileList = new ArrayList();
				Iterator it = sel.iterator();
				while (it.hasNext()) {
					Object obj = it.next();
					if (obj instanceof TreeElement) {
						fileList
								.add(new RemoteFile((TreeElement) obj));
					}
				}
				// Never returns null. Entries that are not TreeElement are skipped, and an empty
				// selection or any error yields an empty array.
				if (fileList != null && !fileList.isEmpty()) {
					RemoteFile[] files = new RemoteFile[fileList.size()];
					fileList.toArray(files);
					return files;
				}
			}
			return new RemoteFile[0];
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
			return new RemoteFile[0];
		}
	}

	/**
	 * Adds a child built from the properties in the IMemento to the TreeElement
	 * 
	 * @param memento
	 *            - IMemento to work on
	 * @param parent
	 *            - TreeElement to add to
	 * @param sort
	 *            - flag to sort the elements being added
	 * @return the added TreeElement, or null
	 */
	public static TreeElement addChild(IMemento memento, TreeElement parent,
			boolean sort) {
		TreeElement treeElement = null;
		// Every saved node is expected to have a PROPERTIES child carrying LOCATION, NAME and
		// TYPE, as written by addProperties.
		IMemento properties = memento
				.getChild("PROPERTIES");
		String location = properties.getString("LOCATION");
		String name = properties.getString("NAME");
		String type = properties.getString("TYPE");
		if (parent != null) {
			treeElement = parent.addChild(location, name, type, sort);
			String isOpened = properties.getString("OPENED");
			if (treeElement != null) {
				treeElement.setAttribute("OPENED", isOpened);
				// DV_EXPANDED and SV_EXPANDED are read as required keys. Only a case-insensitive
				// "true" marks the node expanded, and any other value leaves the attribute unset.
				if (properties.getString(
						"DV_EXPANDED")
						.equalsIgnoreCase("true")) {
					treeElement.setAttribute(
							"DV_EXPANDED",
							"true");
				}
				if (properties.getString(
						"SV_EXPANDED")
						.equalsIgnoreCase("true")) {
					treeElement.setAttribute(
							"SV_EXPANDED",
							"true");
				}
				String problemMarker = properties
						.getString("PROBLEMMARKER");
				if (problemMarker != null&& problemMarker.equalsIgnoreCase("ERROR")) {
					treeElement.setMarker(IMarker.SEVERITY_ERROR);
				}
				else if(problemMarker != null&& problemMarker.equalsIgnoreCase("WARNING")){
					treeElement.setMarker(IMarker.SEVERITY_WARNING);
				}
				else {
				    treeElement.setMarker(-1);
				}
			} // end of if
		}
		// Null when there is no parent or the parent refused the child. Callers pass this result
		// on as the parent of the next level, so that whole subtree is then skipped.
		return treeElement;
	}

	/**
	 * Return the first selected TreeElement in the Tree
	 * 
	 * @param viewer
	 *            - The Tree in which to find the selection
	 * @return TreeElement
	 */
	public static TreeElement getSelection(TreeViewer viewer) {
		TreeElement treeElement = null;
		IStructuredSelection ss = (IStructuredSelection) viewer.getSelection();
		// Returns the first TreeElement in selection order, or null when the selection holds none.
		for (Iterator it = ss.iterator(); it.hasNext();) {
			Object obj = it.next();
			if (obj instanceof TreeElement) {
				treeElement = (TreeElement) obj;
				break;
			}
		}
		return treeElement;
	}
	
	/**
	 * Restores the data of a project node from the given IMemento
	 * 
	 * @param Root
	 *            - the project node to restore into
	 * @param memento
	 *            - where to get the data from
	 * @param sort
	 *            - flag to sort the elements
	 */
	public static void restoreData(TreeElement Root, IMemento memento,boolean sort) {
		// this will restore the data for the repository
		// goes through the folders and subfolders to add the files as well
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IMemento sourceFolder = memento.getChild("SOURCE_FOLDER");
		if (sourceFolder != null) {
			TreeElement treeElement = addChild(sourceFolder, Root,sort);
			IMemento[] sourceFileFolder = sourceFolder.getChildren("SOURCE_FILE");
			if (sourceFileFolder != null) {
				for (int i = 0; i < sourceFileFolder.length; i++) {
					TreeElement child = addChild(sourceFileFolder[i],treeElement,sort);
					IMemento targetRepository = sourceFileFolder[i].getChild("TARGET_REPOSITORY_FOLDER");
					if (targetRepository != null) {
						TreeElement targetRepClass = addChild(targetRepository,child,sort);
						IMemento[] targetRepositoryFiles = targetRepository.getChildren("TARGET_FILES");
						if (targetRepositoryFiles != null) {
							for (int j = 0; j < targetRepositoryFiles.length; j++) {
								addChild(targetRepositoryFiles[j],targetRepClass,sort);
							}
						}
					}
					IMemento sourceDependentFiles = sourceFileFolder[i].getChild(IViewConstants.DEPENDENT_FILES_FOLDER_NAME);
					if (sourceDependentFiles != null) {
						TreeElement dependentFolder = addChild(sourceDependentFiles, child, sort);
						IMemento[] dependentFiles = sourceDependentFiles.getChildren(IViewConstants.DEPENDENT_FILES_NAME);
						if (dependentFiles != null) {
							for (int j = 0; j < dependentFiles.length; j++) {
								addChild(dependentFiles[j], dependentFolder,sort);
							}
						}
					}
					IMemento targetObject = sourceFileFolder[i].getChild("TARGET_OBJECT_FOLDER");
					if (targetObject != null) {
						TreeElement targetObjFile = addChild(targetObject,child,sort);
						IMemento[] targetObjectFiles = targetObject.getChildren("TARGET_OBJECT_FILES");
						if (targetObjectFiles != null && targetObjFile!=null) {
							for (int j = 0; j < targetObjectFiles.length; j++) {
								addChild(targetObjectFiles[j],targetObjFile,sort);
							}
						}
					}
					IProject iproject = workspace.getRoot().getProject(
							Root.getName());
					if (iproject != null
							&& iproject.getLocation() != null
							&& iproject.getLocation().toFile().exists()) {
					    IFile fileToParse = null;
						// we just want to get the COBOLParser initialized
						// the first time a source file is found
						// and then use the same object to parser all
						// the source files
						IPath sourceFilePath = new Path(child
								.getLocation());
						try {
						    // A location that carries a device (for example a drive letter) is
						    // treated as a file outside the workspace and opened through
						    // RemoteFile.
						    if (sourceFilePath!=null&& 
							        sourceFilePath.getDevice() != null
									&& sourceFilePath.getDevice().length() > 0 ) {
						         RemoteFile remoteFile = new RemoteFile(sourceFilePath.toOSString());
						         if (remoteFile != null) {
						             fileToParse = remoteFile.fFileToOpen;
						         }
						    } else {
						        // A workspace location starts with the project name. That segment
						        // is dropped so that "Proj/src/A.CBL" resolves to member
						        // "src/A.CBL" of the project.
						        IResource member = iproject.findMember(sourceFilePath.removeFirstSegments(1).toString());
						        if (member != null && member instanceof IFile) {
					                fileToParse = (IFile) member;
						        }
						    }
						} catch (FileNotFoundException e) {
						    CBDTUiPlugin.logError(e);
						} catch (IOException e) {
						    CBDTUiPlugin.logError(e);
						}
						if (fParser == null) {
							fParser = new COBOLParser();
						}
						// The reference format preference is read again for every file, so a
						// change to it takes effect on the next restore without recreating the
						// shared parser.
						String style = getReferenceFormat();
						fParser.setProgramFormat(style);
						// setFromFile(true) is set only on this restore path; parseAndAdd does not
						// set it.
						fParser.setFromFile(true);
						try {
							if (fileToParse != null && fileToParse.exists()) {
								fParser.parseFile(fileToParse);
							}
						} catch (IOException e) {
						    CBDTUiPlugin.logError(e);
						}
						Element startElement = (fileToParse != null && fileToParse.exists()) ? fParser.getStartElement() : null;
						ArrayList childElements = null;
						if (startElement != null) {
							childElements = startElement.getChildElements();
							if (childElements != null && childElements.size() > 0) {
								for (int k = 0; k < childElements.size(); k++) {
									traverseAndAdd(child, (Element) childElements
											.get(k));
								} // end of for k
							} // end of if childElements
						} // end of if startElement
						
					} // end of if project
				} // end of for i
			} // end of if sourcefileFolder children
		} // end of if sourceFolder
		// The order is source folder first (with each file's repository, dependent and object
		// subfolders and its parsed outline), then linking files, then other files, and finally
		// repository data computed from the restored tree.
		IMemento linkingFilesFolder = memento.getChild(IViewConstants.LINKING_FILES_FOLDER_NAME);
		if (linkingFilesFolder != null) {
			TreeElement treeElement = addChild(linkingFilesFolder,Root,sort);

			IMemento[] linkingFiles = linkingFilesFolder.getChildren(IViewConstants.LINKING_FILES_NAME);
			if (linkingFiles != null) {
				for (int i = 0; i < linkingFiles.length; i++) {
					addChild(linkingFiles[i], treeElement,sort);
				}
			}
		}
		IMemento otherFilesFolder = memento.getChild(IViewConstants.OTHER_FILES_FOLDER_NAME);
		if (otherFilesFolder != null) {
			TreeElement treeElement = addChild(otherFilesFolder, Root, sort);
			// Other-files entries are added unsorted by addSubfolders and sorted once afterwards
			// by sortOtherFolders.
			addSubfolders(otherFilesFolder, treeElement);
			treeElement.sortOtherFolders();
		}
		// populate the repository data now
		RepositoryData.populateRepositoryDataWithoutElement(Root);
	}
	// this function will be called recursively
	// to restore the sub levels and the sub folders in the folder Other Files
	private static void addSubfolders(IMemento parentFolder, TreeElement treeElement) {
		// Recursive. Plain files of a folder are added before its subfolders, and each subfolder
		// is restored through a further call with its own node as parent.
		IMemento[] files  = parentFolder.getChildren(IViewConstants.OTHER_FILES_NAME);
		if (files  != null) {
                for (int i = 0; i < files.length; i++) {
                    addChild(files[i], treeElement,false);
                }
		}
		IMemento[] subFolders  = parentFolder.getChildren(IViewConstants.OTHER_FILES_SUBFOLDER_NAME);
		if (files  != null) {
                for (int i = 0; i < subFolders.length; i++) {
                    TreeElement element = addChild(subFolders[i], treeElement,false);
                    addSubfolders(subFolders[i], element);
                }
           
           
        }
	}

	/**
	 * This will traverse all the children of the TreeElement Node and add the
	 * children to the Tree
	 * 
	 * @param parent
	 *            - parent to which the children should be added
	 * @param elementToTraverse
	 *            - element to traverse
	 */
	public static void traverseAndAdd(TreeElement parent, Element elementToTraverse) {
		TreeElement child = null;
		if (elementToTraverse != null &&
				elementToTraverse.getData() != null) {
			// Block types handled: 0 environment, 1 data, 2 procedure, 3 declaratives, 4 section
			// or statement, 5 paragraph (a statement), 10 program, 11 class, 12 factory, 13 object,
			// 14 method. The element
			// data serves as both location and name of the new node.
			switch (elementToTraverse.getBlockType()) {
			case 0: // environment division
				child = parent.addChild(elementToTraverse.getData(),
						elementToTraverse.getData(),
						IViewConstants.ENVIRONMENT_ID_NAME,false);
				parent.sortTreeElements();
				break;

			case 1: // data division
				child = parent.addChild(elementToTraverse.getData(),
						elementToTraverse.getData(),
						IViewConstants.DATA_ID_NAME,false);
				parent.sortTreeElements();
				break;

			case 2: // procedure division
				child = parent.addChild(elementToTraverse.getData(),
						elementToTraverse.getData(),
						IViewConstants.PROCEDURE_ID_NAME,false);
				parent.sortTreeElements();
				break;

			case 3: // declaratives
				child = parent
						.addChild(elementToTraverse.getData(),
								elementToTraverse.getData(),
								IViewConstants.DECLARATIVES_ID_NAME,false);
				parent.sortTreeElements();
				break;

			// Block 4 is a section only when its parent is the environment (0) or data (1)
			// division. Under any other parent it becomes a statement node.
			case 4:
				// a section under the environment or data division,
				// otherwise a procedure statement
				if (elementToTraverse.getParent().getBlockType() != 0
						&& elementToTraverse.getParent().getBlockType() != 1) {
					child = parent
							.addChild(elementToTraverse.getData(),
									elementToTraverse.getData(),
									IViewConstants.STATEMENT_ID_NAME,false);
				} else {
					child = parent.addChild(elementToTraverse.getData(),
							elementToTraverse.getData(),
							IViewConstants.SECTION_ID_NAME,false);
				}
				parent.sortTreeElements();
				break;

			case 5: // paragraph
				child = parent.addChild(elementToTraverse.getData(),
						elementToTraverse.getData(),
						IViewConstants.STATEMENT_ID_NAME,false);
				parent.sortTreeElements();
				break;

			case 10: // program
				child = parent
						.addChild(elementToTraverse.getData(),
								elementToTraverse.getData(),
								IViewConstants.PROGRAM_ID_NAME,false);
				parent.sortTreeElements();

				break;

			case 11: // class
				child = parent
						.addChild(elementToTraverse.getData(),
								elementToTraverse.getData(),
								IViewConstants.CLASS_ID_NAME,false);
				parent.sortTreeElements();

				break;

			case 12: // factory
				// Unlike the other cases, a factory node is added without re-sorting the parent.
				child = parent
						.addChild(elementToTraverse.getData(),
								elementToTraverse.getData(),
								IViewConstants.FACTORY_ID_NAME,false);

				break;

			case 13: // object
				child = parent
						.addChild(elementToTraverse.getData(),
								elementToTraverse.getData(),
								IViewConstants.OBJECT_ID_NAME,false);
				parent.sortTreeElements();

				break;

			case 14: // method
				child = parent
						.addChild(elementToTraverse.getData(),
								elementToTraverse.getData(),
								IViewConstants.METHOD_ID_NAME,false);
				parent.sortTreeElements();

				break;

			default:
				break;
			}

			// to add the attributes for the Class(for the superclass/inherited
			// from property)
			if (child.getAttribute("TYPE").equals(
					IViewConstants.CLASS_ID_NAME)) {
				ArrayList newList = null;

				if (newList != null && newList.size() > 0) {
					child.setAttribute("INHERINTANCE",
							(String[]) newList
									.toArray(new String[newList.size()]));
				}

				String clname = elementToTraverse.getLiteralName();
				if (clname != null && clname.length() > 0) {
					child.setLiteralName(clname);
				}

			}
			if (child.getAttribute("TYPE").equals(
					IViewConstants.PROGRAM_ID_NAME)) {
				String pname = elementToTraverse.getLiteralName();
				if (pname != null && pname.length() > 0) {
					child.setLiteralName(pname);
				}
			}

			// LINE_NUMBER is what highlightCOBOLKeyWord later uses to find the element's line in
			// the editor document.
			child.setAttribute("LINE_NUMBER", elementToTraverse
					.getLineNumber());
			ArrayList childElements = elementToTraverse.getChildElements();

			if (childElements != null && childElements.size() > 0) {

				for (int i = 0; i < childElements.size(); i++) {
					// Recursion follows the parse tree depth, giving one call per nested element.
					traverseAndAdd(child, (Element) childElements.get(i));

				}
			}
		}
	}

	/**
	 * 
	 * Save the Data for the Tree
	 * 
	 * @param viewer
	 */
	public synchronized static void saveState(TreeViewer viewer) {
			// The method is synchronized so two saves cannot write to the same views file at the
			// same time.
			XMLMementoWrapper wrapper = createWriteRoot("CDBT_VIEW");
			XMLMemento m = wrapper.getXMLMemento();
			ViewsTreeModel InstanceModel = ViewsTreeModel.getInstance();
			if (InstanceModel != null) {
				TreeElement root = InstanceModel.getRoot();
				if (root != null) {
					// The viewer argument may be null. addProjectToViews and
					// checkAndAddProjectNodeOnImport call this without a view.
					saveData(root, m, viewer);
					File out = ViewsUtil.getViewsFile(true);
					FileOutputStream fout = null;
					OutputStreamWriter ow = null;
					try {
						fout = new FileOutputStream(out);
						ow = new OutputStreamWriter(fout, "UTF-8"); //$NON-NLS-1$
						wrapper.save(ow);
					} catch (IOException x) {
						// A partly written file is deleted so the next restore does not read
						// truncated XML. getViewsFile(false) then returns null and the restore is
						// skipped.
						out.delete();
						CBDTUiPlugin.logError("Error while saving the view", x); //$NON-NLS-1$
					} finally {
						if (ow != null) {
							try {
								ow.close();
								ow = null;
							} catch (IOException e) {
								CBDTUiPlugin.logError(e);
							}
						}
						if (fout != null) {
							try {
								fout.close();
								fout = null;
							} catch (IOException e) {
								CBDTUiPlugin.logError(e);
							}
						}
					}
				}
				// The model is marked clean even when the root is null, because this line sits
				// outside the root check.
				InstanceModel.setDirty(false);
			}
		m = null;
		wrapper = null;
	}

	/**
	 * Saves the data for the TreeElement
	 * 
	 * @param element
	 *            - the TreeElement
	 * @param memento
	 *            - data to be saved
	 * @param viewer -
	 *            TreeViewer
	 */
	private static void saveData(TreeElement element, IMemento memento,TreeViewer viewer) {
		TreeElement child = null;
		if (element.hasChildren()) {
			int size = element.sizeOfChildren();
			for (int i = 0; i < size; i++) {
				try {
					child = (TreeElement) element.getAllChildren().get(i);
					String childType = child
							.getAttribute("TYPE");
					// Outline nodes (program, class, object, factory and their members) and the
					// repository folder are not written. They are rebuilt on restore by parsing
					// the source file and by RepositoryData. Their descendants, such as divisions
					// and sections, are skipped too, because recursion stops at them.
					if (!childType.equals(IViewConstants.CLASS_ID_NAME)
							&& !childType.equals(IViewConstants.PROGRAM_ID_NAME)
							&& !childType.equals(IViewConstants.OBJECT_ID_NAME)
							&& !childType.equals(IViewConstants.OBJECT_METHOD_NAME)
							&& !childType.equals(IViewConstants.OBJECT_PROPERTY_NAME)
							&& !childType.equals(IViewConstants.FACTORY_ID_NAME)
							&& !childType.equals(IViewConstants.FACTORY_METHOD_NAME)
							&& !childType.equals(IViewConstants.FACTORY_PROPERTY_NAME)
							&& !childType.equals(IViewConstants.REPOSITORY_FOLDER_NAME)) {
						// The element tag is the node's TYPE. restoreData looks children up by
						// these same tag names, so a TYPE value and the restore lookup must stay
						// in step.
						IMemento tempMemento = memento.createChild(child.getAttribute("TYPE"));
						addProperties(tempMemento, child);
						saveData(child, tempMemento,viewer);
					}
				} catch (DOMException e) {
					CBDTUiPlugin.logError(e);
				} catch (Exception e) {
					// A failing child is logged and the loop moves on to its next sibling, so one
					// bad node does not stop the rest of the tree from being saved.
					CBDTUiPlugin.logError(e);
				}
			}
		}
	}

	/**
	 * Adds the properties of the TreeElement to the IMemento
	 * 
	 * @param memento
	 *            - IMemento to work on
	 * @param element
	 *            - TreeElement to get the properties from
	 */
	private static void addProperties(IMemento memento, TreeElement element) {
		IMemento properties = null;
		try {
			properties = memento
					.createChild("PROPERTIES");
			HashMap map = element.getProperties();
			Set sset = map.keySet();
			for (Iterator it = sset.iterator(); it.hasNext();) {
				String key = (String) it.next();
				// Only String values are persisted. Any property stored with another value type is
				// not written and is absent after a restore.
				if (map.get(key) instanceof String) {
					properties.putString(key, (String) map.get(key));
				}
			}
			//storing the problemMarker here
			if (element.getMarker() == IMarker.SEVERITY_ERROR) {
				properties.putString("PROBLEMMARKER","ERROR");
			}
			else if (element.getMarker() == IMarker.SEVERITY_WARNING) {
			    properties.putString("PROBLEMMARKER","WARNING");
			}
			else {
			    properties.putString("PROBLEMMARKER","FALSE");
			}
		} catch (RuntimeException t) {
			CBDTUiPlugin.logError(t);
		}
	}
	
	/**
	 * Parses the file of the TreeElement and adds the parsed elements to it
	 * 
	 * @param projectName -
	 *            the project the file belongs to
	 * @param element -
	 *            the TreeElement to add the elements
	 */
	public static void parseAndAdd(String projectName, TreeElement element ) {
		IFile fileToParse = null;
		String style = null;
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (project != null && project.getLocation() != null) {
			// The location starts with the project's name: "Proj/src/A.CBL" is "src/A.CBL" of it.
			fileToParse = project.getFile(new Path(element.getLocation()).removeFirstSegments(1));
			if (fileToParse != null && fileToParse.exists()) {
				// Files whose type the project's build does not support get no outline, and their
				// existing children are left as they are.
				if (!CommonBuildUtil.isSourceFileSupported(project,fileToParse.getName())) {
					return;
				}
				style = ViewsUtil.getReferenceFormat();
				if (fParser == null) {
					fParser = new COBOLParser();
				}
				fParser.setProgramFormat(style);
				try {
					fParser.parseFile(fileToParse);
				} catch (IOException e) {
                    CBDTUiPlugin.logError(e);
				} catch (Exception e) {
				    CBDTUiPlugin.logError(e);
				}
				Element startElement = fParser.getStartElement();
				// Old outline children are removed before the new parse result is added, so
				// parsing the same file again does not duplicate nodes.
				if (element.hasChildren()) {
					element.deleteChildren();
				}
				if (startElement != null) {
					int sizeOfChildren = startElement.getChildElements().size();
					ArrayList elementChildren = startElement.getChildElements();
					for (int i = 0; i < sizeOfChildren; i++) {
						traverseAndAdd(element, (Element) elementChildren.get(i));
					}
				}
			}
		}
	}

	/**
	 * Add an item to the view
	 * 
	 * @param project -
	 *            the project to which the item has to be added
	 * @param fileLoc -
	 *            file location
	 * @param fileName -
	 *            file name
	 * @param type -
	 *            type of the folder
	 */
	public static void addItem(String project, String fileLoc,
			String fileName, String type) {
		TreeElement child = null;
		if (ViewsTreeModel.getInstance() != null) {
			try {
				TreeElement root = ViewsTreeModel.getInstance().getRoot();
				TreeElement treeElement = root.getChildFromName(project);
				if (treeElement != null && type.equals("SOURCE_FILE")) { //$NON-NLS-1$
					TreeElement sourceFolder = treeElement
							.getChildFromName("SOURCE_FOLDER"); //$NON-NLS-1$
					TreeElement element = sourceFolder
							.getChildFromLocation(fileLoc);
					// A source file is added only if no child already has this location. It is
					// inserted sorted and parsed straight away so its outline appears.
					if (element == null) {
						child = sourceFolder.addChild(fileLoc, fileName,
								type, true);
						// parse the file now and add the elements
						// to the added child node
						parseAndAdd(project, child);
					}
				} else if (type.equals("TARGET_FILES")) { //$NON-NLS-1$
					TreeElement targetRepository = treeElement
							.getChildFromName("TARGET_REPOSITORY_FOLDER");
					targetRepository.addChild(fileLoc, fileName, type, false);
				} else if (type.equals(IViewConstants.DEPENDENT_FILES_NAME)) {
					TreeElement targetRepository = treeElement.getChildFromName(IViewConstants.DEPENDENT_FILES_FOLDER_NAME);
					targetRepository.addChild(fileLoc, fileName, type, false);
				} else if (type.equals(IViewConstants.LINKING_FILES_NAME)) {
					TreeElement linkingFiles = treeElement.getChildFromName(IViewConstants.LINKING_FILES_FOLDER_NAME);
					linkingFiles.addChild(fileLoc, fileName, type, false);
				} else if (type.equals(IViewConstants.OTHER_FILES_NAME)) {
					TreeElement otherFiles = treeElement.getChildFromName(IViewConstants.OTHER_FILES_FOLDER_NAME);
					otherFiles.addChild(fileLoc, fileName, type, false);
				}
			} catch (NullPointerException e) {
			    CBDTUiPlugin.logError(e);
			} catch (Exception e) {
			    CBDTUiPlugin.logError(e);
			}
		}
	}

	/**
	 * Add an item to the Tree at the given position
	 * 
	 * @param project -
	 *            the project to which the item has to be added
	 * @param fileLoc -
	 *            file location
	 * @param fileName -
	 *            file name
	 * @param type -
	 *            type of the folder
	 * @param position -
	 *            position to add the item
	 */
	public static void addItemInPos(String project, String fileLoc, String fileName, String type, int position) {
		TreeElement child = null;
		if (ViewsTreeModel.getInstance() != null) {
			try {
				TreeElement root = ViewsTreeModel.getInstance().getRoot();
				TreeElement treeElement = root.getChildFromName(project);
				if (treeElement != null && type.equals("SOURCE_FILE")) { //$NON-NLS-1$
					TreeElement sourceFolder = treeElement.getChildFromName("SOURCE_FOLDER"); //$NON-NLS-1$
					TreeElement element = sourceFolder.getChildFromLocation(fileLoc);
					if (element == null) {
						// this will add at the position given
						child = sourceFolder.addChildInPos(fileLoc, fileName, type, position);
						// parse the file now and add the elements
						// to the added child node
						parseAndAdd(project, child);
					}
				} else if (type.equals("TARGET_FILES")) { //$NON-NLS-1$
					TreeElement targetRepository = treeElement.getChildFromName("TARGET_REPOSITORY_FOLDER");
					targetRepository.addChildInPos(fileLoc, fileName, type, position);
				} else if (type.equals(IViewConstants.DEPENDENT_FILES_NAME)) {
					TreeElement targetRepository = treeElement.getChildFromName(IViewConstants.DEPENDENT_FILES_FOLDER_NAME);
					targetRepository.addChildInPos(fileLoc, fileName, type, position);
				} else if (type.equals(IViewConstants.LINKING_FILES_NAME)) {
					TreeElement linkingFiles = treeElement.getChildFromName(IViewConstants.LINKING_FILES_FOLDER_NAME);
					linkingFiles.addChildInPos(fileLoc, fileName, type, position);
				} else if (type.equals(IViewConstants.OTHER_FILES_NAME)) {
					TreeElement otherFiles = treeElement.getChildFromName(IViewConstants.OTHER_FILES_FOLDER_NAME);
					otherFiles.addChildInPos(fileLoc, fileName, type, position);
				}
			} catch (NullPointerException e) {
			    CBDTUiPlugin.logError(e);
			} catch (Exception e) {
			    CBDTUiPlugin.logError(e);
			}
		} // end of if instanceOf ViewsTreeModel
	}

	/**
	 * Delete a file and it's children from the Tree
	 * 
	 * @param project -
	 *            project to delete from
	 * @param fileLoc -
	 *            location of the file
	 * @param type -
	 *            type of the folder in which the file is
	 */
	public static void deleteFile(String project, String fileLoc, String type) {
		if (ViewsTreeModel.getInstance() != null) {
			try {
				TreeElement root = ViewsTreeModel.getInstance().getRoot();
				TreeElement treeElement = root.getChildFromName(project);
				TreeElement element = null;

				if (type.equals("SOURCE_FILE")) { //$NON-NLS-1$
					element = treeElement.getChildFromName("SOURCE_FOLDER")
							.getChildFromLocation(fileLoc);
				} else if (type.equals(IViewConstants.OTHER_FILES_NAME)) {
					element = treeElement.getChildFromName(
									IViewConstants.OTHER_FILES_FOLDER_NAME)
							.getChildFromLocation(fileLoc);
				} else if (type.equals(IViewConstants.LINKING_FILES_NAME)) {
					element = treeElement.getChildFromName(
									IViewConstants.LINKING_FILES_FOLDER_NAME)
							.getChildFromLocation(fileLoc);
				} else if (type.equals(IViewConstants.PROJECT_NAME)) {
					// For a project type the project node itself is removed from the root.
					element = treeElement;
				}
				if (element != null) {
					TreeElement parent = element.getParent();
					// delete all the children of the element
					element.deleteChildren();
					parent.deleteChild(element);
				}
			} catch (NullPointerException e) {
			    CBDTUiPlugin.logError(e);
			} catch (Exception e) {
			    CBDTUiPlugin.logError(e);
			}
		}
	}

	/**
	 * Renames a file in the Tree and also parses elements on it
	 * 
	 * @param project -
	 *            project to which the file belongs
	 * @param fileLoc -
	 *            the new location
	 * @param newName -
	 *            new name
	 * @param type -
	 *            type of the folder
	 */
	public static void renameFile(String project, String fileLoc,
			String newName, String type) {
		TreeElement parent = null;
		TreeElement child = null;
		try {
			// project nodes are not renamed here
			if (!type.equals(IViewConstants.PROJECT_NAME)) {
				TreeElement root = ViewsTreeModel.getInstance().getRoot();
				TreeElement treeElement = root.getChildFromName(project);
				if (treeElement != null) {
					if (type.equals("SOURCE_FILE")) { //$NON-NLS-1$
						parent = treeElement.getChildFromName("SOURCE_FOLDER"); //$NON-NLS-1$
					} else if (type.equals(IViewConstants.LINKING_FILES_NAME)) {
						parent = treeElement.getChildFromName(IViewConstants.LINKING_FILES_FOLDER_NAME);
					} else if (type.equals(IViewConstants.OTHER_FILES_NAME)) {
						parent = treeElement.getChildFromName(
										IViewConstants.OTHER_FILES_FOLDER_NAME);
					}

					IPath fileLocation = new Path(fileLoc);
					child = parent.getChildFromLocation(fileLoc);
					// For a location with a device, the display name comes from the last path
					// segment and overrides newName. For example "C:/dir/NEW.CBL" gives "NEW.CBL".
					if (fileLocation != null
							&& fileLocation.getDevice() != null
							&& fileLocation.getDevice().length() > 0
							&& fileLocation.segmentCount() > 0) {
						newName = fileLocation.segment(fileLocation
								.segmentCount() - 1);
					}
					child.setAttribute("LOCATION", fileLoc);
					child.setAttribute("NAME", newName);
					// parse the file now and add the elements
					// to the added child node
					parseAndAdd(project, child);
				} // end of if treeElement != null
			}
		} catch (Exception e) {
		    CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * The editor has been activated so we select the file in the Tree
	 * @param ep -
	 *            the IEditorPart
	 * @param viewer -
	 *            the TreeViewer
	 * @param rootNode -
	 *            the root node of the Tree
	 */
	public static void editorActivated(IEditorPart ep, TreeViewer viewer, TreeElement rootNode) {
		if (viewer == null) {
			return;
		}
		TreeElement selection = getSelection(viewer);
		if (selection == null) {
			return;
		}
		try {
			IEditorInput input = ep.getEditorInput();
			if (!(input instanceof IFileEditorInput)) {
				return;
			}
			IFile file = ((IFileEditorInput) input).getFile();
			if (file == null || !file.exists()) {
				return;
			}

			String locat = file.getFullPath().toString();
			// Tree locations are stored without a leading '/', so "/Proj/src/A.CBL" becomes
			// "Proj/src/A.CBL" before comparing.
			if (locat.startsWith(String.valueOf('/'))) {
			    locat = locat.substring(1);
			}

			// If the selection is an outline node or subfolder inside the file now being edited,
			// the selection is kept, so activating the editor does not pull the user back to the
			// file node.
			if((selection.getAttribute("TYPE").equals(IViewConstants.PROGRAM_ID_NAME)
				 || selection.getAttribute("TYPE").equals(IViewConstants.CLASS_ID_NAME)
				 || selection.getAttribute("TYPE").equals(IViewConstants.OBJECT_ID_NAME)
				 || selection.getAttribute("TYPE").equals(IViewConstants.FACTORY_ID_NAME)
				 || selection.getAttribute("TYPE").equals(IViewConstants.METHOD_ID_NAME)
				 || selection.getAttribute("TYPE").equals(IViewConstants.ENVIRONMENT_ID_NAME)
				 || selection.getAttribute("TYPE").equals(IViewConstants.DATA_ID_NAME)
				 || selection.getAttribute("TYPE").equals(IViewConstants.PROCEDURE_ID_NAME)
				 || selection.getAttribute("TYPE").equals(IViewConstants.DECLARATIVES_ID_NAME)
				 || selection.getAttribute("TYPE").equals(IViewConstants.SECTION_ID_NAME)
				 || selection.getAttribute("TYPE").equals(IViewConstants.STATEMENT_ID_NAME) 
				 || selection.getAttribute("TYPE").equals(IViewConstants.DEPENDENT_FILES_FOLDER_NAME) 
	    	     || selection.getAttribute("TYPE").equals("TARGET_OBJECT_FOLDER") 
				 || selection.getAttribute("TYPE").equals("TARGET_REPOSITORY_FOLDER"))
				 && getFileNode(getSelection(viewer)).getLocation().equals(locat)) {
				return;
			}
			if(viewer.getSelection() == null || viewer.getSelection().isEmpty()
					|| file.getProject() == null){
					return;
			}
			if(getSelection(viewer).getLocation().equals(locat)) {
				return;
			}

			TreeElement child;
			TreeElement projectNode = rootNode.getChildFromName(file.getProject().getName());
			StructuredSelection ss;

			String locate = file.getFullPath().toString();
			if (projectNode == null) {
				return;
			}

			child = projectNode.getChildFromName("SOURCE_FOLDER").getChildFromLocation(
							locate.substring(1));
			// get the child and compare with the selection before setting the
			// selection in the Tree
			if (child != null) {
				ss = new StructuredSelection(child);
				// The selection is set only when it differs, so re-activating an editor does not
				// fire a selection change for a node that is already selected.
				if (!viewer.getSelection().equals(ss)) {
					// setting the selection to the given child not the repeated
					// one
					viewer.setSelection(ss);
				}
			}
		} catch (NullPointerException e) {
		    CBDTUiPlugin.logError(e);
		} catch (Exception e) {
		    CBDTUiPlugin.logError(e);
		}

	}

	/**
	 * Gets the source file node that contains the given element
	 * 
	 * @param element
	 *            - the node from which to get the node
	 * @return - TreeElement
	 */
	private static TreeElement getFileNode(TreeElement element) {
		// Walks up the parents to the enclosing SOURCE_FILE node. The element must lie under such
		// a node.
		if (element.getAttribute("TYPE").equals(
				"SOURCE_FILE")) {
			return element;
		}
		return getFileNode(element.getParent());
	}

	/**
	 * Checks if the current OS is windows or unix
	 * 
	 * @return boolean - true if windows else false
	 */
	public static boolean isWindows() {
		// SWT names the Windows platform "win32". Any other platform counts as non-Windows.
		if (SWT.getPlatform().equalsIgnoreCase("win32")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens the source file in the Editor for the given Page
	 * 
	 * @param page -
	 *            the Page in which to open the Editor
	 * @param file -
	 *            file to be opened in the editor
	 * @return true if the editor was opened
	 */
	public static boolean openFileInEditor(IWorkbenchPage page, IFile file) {

		Shell shell = null;

		if (page != null) {
			IWorkbenchPart activePart = page.getActivePart();
			IWorkbenchPartSite site = activePart.getSite();
			shell = site.getShell();
		} else {
			shell = new Shell();
		}
		try {

			if (file != null) {
				// Editor choice falls back in order: the default editor for the file, then the
				// system in-place editor, then the system external editor id.
				IEditorDescriptor desc = IDE.getDefaultEditor(file);
				if (desc == null) {
					desc = PlatformUI.getWorkbench().getEditorRegistry()
							.findEditor("org.eclipse.ui.systemInPlaceEditor"); //$NON-NLS-1$
				}
				String editorID = "org.eclipse.ui.systemExternalEditor"; //$NON-NLS-1$
				if (desc != null) {
					editorID = desc.getId();
				}
				page.openEditor(new FileEditorInput(file), editorID);
				return true;
			}

		} catch (PartInitException e) {
			// Only PartInitException is shown to the user. Every other failure is just logged, and
			// false is returned.
			displayFileNotOpenableMessage(shell, e.getMessage());
		} catch (Exception e) {
		    CBDTUiPlugin.logError(e);
		}

		return false;
	}

	/**
	 * Get the actual File Name from the Long File Name
	 * 
	 * @param fileName
	 *            the file name to convert
	 * @param extension
	 *            the extension used in the fileName
	 * @return the canonical path of the file
	 */
	public static String getActualFileName(String fileName, String extension) {
		try {
			// Cuts at the last occurrence of extension and re-appends it, then canonicalizes. For
			// example "C:\d\PROG.CBL.BAK" with ".CBL" gives the canonical path of "C:\d\PROG.CBL".
			// When the extension is absent, the error is logged and null is returned.
			String mainPart = fileName.substring(0, fileName
					.lastIndexOf(extension));
			File fl = new File(mainPart + extension);
			return (fl.getCanonicalPath());
		} catch (Exception e) {
		    CBDTUiPlugin.logError(e);
		}
		return null;
	}

	/**
	 * Display the message indicating that the file cannot be opened
	 * 
	 * @param shell
	 *            -the block shell displaying the message
	 * @param message
	 */
	public static void displayFileNotOpenableMessage(Shell shell, String message) {

		String[] buttons = new String[1];

		buttons[0] = Messages.getString("Ok");
		MessageDialog md = new MessageDialog(
				shell,
				Messages.getString("FileOpenError"),
				null,
				message,
				MessageDialog.ERROR, 
				buttons, 0);
		md.open();
	}
	

	
	/**
	 * Get the file location for the Linking Files and the Other Files
	 * 
	 * @param fileName
	 *            - The name of the files
	 * @param loc
	 *            - the default location of the files given
	 * @param project
	 *            - the TreeElement project of the selection
	 * @return String - the new location of the file
	 */
	public static String getFileLocation(String fileName, String loc,TreeElement project) {
		// Builds a location for a linking or other file relative to the project when the given
		// directory is under the project path, and keeps it absolute otherwise.
		String location = project.getProject().getAbsolutePath();
		int index = loc.indexOf(location);
		if (isWindows()) {
			// On Windows the project path is matched ignoring case, so a location whose drive or
			// folder is spelled in another case still counts as inside the project.
			index = loc.toUpperCase().indexOf(location.toUpperCase());
		}
		// With project path /p there are three cases. Location /q gives /q/NAME. Location /p/src
		// gives src/NAME, because the project path and one separator are cut off. Location /p
		// gives NAME alone.
		if (index == -1) {
			loc = loc + File.separator + fileName;
		} else if (loc.length() != location.length()) {
			loc = loc.substring(index + location.length() + 1)
							+ File.separator + fileName;
		} else {
			loc = fileName;
		}
		return loc;
	}

	/**
	 * Gives the array of selected elements in the tree
	 * 
	 * @param viewer
	 *            - The tree from which to get the Selection
	 * @return - TreeElement[]
	 */
	public static TreeElement[] getAllSelection(TreeViewer viewer) {
		TreeElement[] selection = null;
		IStructuredSelection ss = (IStructuredSelection) viewer.getSelection();
		Iterator selectionObject = ss.iterator();
		// The array is sized to the whole selection. Entries that are not TreeElement leave null
		// slots at the end, so callers must skip nulls.
		selection = new TreeElement[ss.size()];
		int countSelected = 0;
		try {
	        while (selectionObject.hasNext()) {
	            Object obj = selectionObject.next();
	        	if (obj instanceof TreeElement) {
	        		selection[countSelected] = (TreeElement) obj;
	        		countSelected++;
	        	}
	        }
	        return selection;
		} catch (NullPointerException e) {
		    CBDTUiPlugin.logError(e);
		} catch (Exception e) {
		    CBDTUiPlugin.logError(e);
		}
		return null;
	}

	/**
	 * Get all the IEditorPart for the current active Page
	 * 
	 * @param page -
	 *            Active IWorkbenchPage
	 * @return IEditorPart[]
	 */
	public static IEditorPart[] getEditors(IWorkbenchPage page) {
		IEditorReference[] refs = page.getEditorReferences();
		IEditorPart[] parts = new IEditorPart[refs.length];
		for (int i = 0; i < refs.length; i++) {
			// getEditor(false) does not restore editors that were never opened in this session, so
			// such entries are null.
			parts[i] = refs[i].getEditor(false);
		}
		return parts;
	}

	/**
	 * Get all the IViewParts for the current active Page
	 * 
	 * @param page
	 *            -Active IWorkbenchPage
	 * @return IViewPart[]
	 */
	public static IViewPart[] getViews(IWorkbenchPage page) {
		if (page != null) {
			IViewReference[] refs = page.getViewReferences();
			IViewPart[] parts = new IViewPart[refs.length];
			for (int i = 0; i < refs.length; i++) {
				// getView(false) does not restore views, so entries may be null. The instanceof
				// checks in the callers pass over them.
				parts[i] = refs[i].getView(false);
			}
			return parts;
		} else {
			return new IViewPart[0];
		}
	}

	 /**
	 * Get the COBOL reference format for this Project
	 * @return String 
	 */
	public static String getReferenceFormat() {
	    IPreferenceStore pstore = CBDTUiPlugin.getDefault().getPreferenceStore();
		return pstore.getString("Reference Format");
	}
	
	/**
	 * Displays a message that the Build action is not supported
	 * for the given file.
	 * @param fileType : Type of the file. 
	 */
	public static void displayUnsupportedSourceMessage(String fileType) {

		if (fileType == null || fileType.length() <= 0) {
			return;
		}
		String[] buttons = new String[1];
		buttons[0] = Messages.getString("Ok");
		Shell shell = null;
		shell = CBDTUiPlugin.getActiveWorkbenchShell();
		// Without an active workbench shell no dialog is shown.
		if (shell == null) {
			return;
		}
		String fileExtension = "";
		// The extension starts at the first dot, so "A.B.CBL" yields ".B.CBL". With no dot, an
		// empty extension is passed to the message.
		if (fileType.indexOf(".") != -1) {
			fileExtension = fileType.substring(fileType.indexOf("."));
		}
		String buildMessage = MessageFormat.format(Messages
				.getString("ViewsActionUtil.BuildNotSupported.message"),
				new Object[] { fileExtension, fileType });
		MessageDialog md = new MessageDialog(shell, Messages
				.getString("ViewsActionUtil.BuildNotSupported.title"), null,
				buildMessage, MessageDialog.WARNING, buttons, 0);
		md.open();
	}
	
	/**
	 * Compiles the selected single source file for the given project
	 * It uses the associated build definitions to compile the file 
	 * 
	 * @param shell : shell to be used.
	 * @param fileElement : Source file to build.
	 */

	public static void compileSourceFile(final Shell shell, final IFile fileElement) {
		if (fileElement == null) {
			return;
		}
        final IProject project = fileElement.getProject();
        
        if (project == null) {
			return;
		}
		
        /*
         * This runnable class implementation of the progress dialog
         * which will be used for building the COBOL Source file.
         */  
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				BuildController buildController = new BuildController(project, monitor);				
				String fileName = fileElement.getName();
				if (CommonBuildUtil.isSourceFileSupported(project, fileName)) {
					buildController.compileCobolSourceFile(fileElement);
				}
			}
		};
		try {
			/*
			 * This will just display a pop up dialog for progress dialog for the
			 * building the file contents.
			 */     
			new ProgressMonitorDialog(shell).run(true, true, op);
			
			/*
			 * To handle the interrupted exception coming from the Progress dialog
			 */
		} catch (InvocationTargetException e) {
		    CBDTUiPlugin.logError(e);
		} catch (InterruptedException e) {
		    CBDTUiPlugin.logError(e);
		}

	}
	
	/**
	 * To display the status line message.
	 * 
	 * @param selection
	 *            Current selection in the viewer.
	 */
	public static String getStatusLineMessage(IStructuredSelection selection) {
		// One item shows its path, several items show a count, and an empty selection gives an
		// empty string.
		if (selection.size() == 1) {
			Object o = selection.getFirstElement();
			if (o instanceof IResource) {
				return ((IResource) o).getFullPath().makeRelative()
						.toString();
			} else if (o instanceof TreeElement) {
				return ((TreeElement) o).getStatusDisplayPath();
			} else if (o instanceof Element) {
				return ((Element) o).getPath();
			} else {
				return ResourceNavigatorMessages.ResourceNavigator_oneItemSelected;
			}
		} else if (selection.size() > 1) {
			return NLS.bind(ResourceNavigatorMessages.ResourceNavigator_statusLine, Integer.valueOf(selection.size()));
		}
		return ""; //$NON-NLS-1$		
	}
	
	/** 
	 * Helper method to change a interface file path or display file paths into
	 * OS specific format.
	 * 
	 * @param path 
	 * @return String in OS format.  
	 */
	public static String setOSString(String path) {
		if (isWindows() && path != null) {
			// Only Windows needs conversion. On other platforms '/' already is the separator, and
			// null passes through.
			return path.replace('/', File.separatorChar);
		}
		return path;
	}
	
	/**
	 * This is to update all the other different views.
	 * But this is common code for all the views.
	 */
	public static void updateOtherViews() {
		try {			
			// The refresh is posted with asyncExec, so it runs later on the UI thread and the
			// caller does not wait. With no workbench windows open nothing is scheduled.
			if (CBDTUiPlugin.getDefault().getWorkbench().getWorkbenchWindows().length > 0) {
				Display.getDefault().asyncExec(getRunnable());
			}
		} catch (Exception e) {
		    CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * This is common method, to get the refresh the other UI views. 
	 */
	public static Runnable getRunnable() {
		try {
			// One runnable is cached and reused for every asyncExec. dispose clears it, and it is
			// recreated on the next call.
			if (fRunnable == null)	{
				fRunnable = new Runnable()	{
					public void run()
					{
				        IWorkbenchWindow[] windows= CBDTUiPlugin.getDefault().getWorkbench().getWorkbenchWindows();
				        for(int looperWindows=0;looperWindows<windows.length;looperWindows++)
				        {
				        	IViewPart[] viewArray = ViewsUtil.getViews(windows[looperWindows].getActivePage());
					        for (int looperView = 0; looperView < viewArray.length;looperView++) {
					            if (viewArray[looperView] instanceof DependencyView) {
					                ((DependencyView) viewArray[looperView]).refresh();
					            }
					            if (viewArray[looperView] instanceof StructuresView) {
					                ((StructuresView) viewArray[looperView]).refresh();
					            }
					        }
				        }
					}
				};
			}
			return fRunnable;
		} catch (Exception e) {
		    CBDTUiPlugin.logError(e);
		}
		return null;
	}
	
	/**
	 * Refreshes the given TreeViewer
	 * 
	 * @param currentTreeviewer
	 *            The TreeViewer to be refreshed
	 * @param saveState
	 *            flag indicating to save the data or not
	 */
	public static void refreshTreeViewer(final TreeViewer currentTreeviewer,
			boolean saveState) {
		if (currentTreeviewer != null) {
			if (currentTreeviewer.getControl() != null) {
				// syncExec blocks the caller until the viewer has refreshed on its display thread.
				currentTreeviewer.getControl().getDisplay().syncExec(
						new Runnable() {
							public void run() {
								currentTreeviewer.refresh();
							}
						});
			}
		} else {
			// With no viewer, the only possible work is persisting the model, and that happens
			// only when saveState is true.
			if (saveState) {
				ViewsUtil.saveState(null);
			}
		}
	}


    /**
     * Returns the open editor part of the COBOL source file corresponding to the selected source file element.
     * 
     * @param selection selection whose first element represents the source file.
     * @return IEditor part return the editor for the source file.
     */
	public static IEditorPart getEditorPart(IStructuredSelection selection) {
		IEditorPart resolved = null;
		Object fileAsResource = null;
		if (selection == null) {
			return null;
		}
		if (selection.getFirstElement() instanceof TreeElement) {
			if (((TreeElement) selection.getFirstElement()).getFile()
					.getAdapter(IResource.class) != null) {
				fileAsResource = ((TreeElement) selection.getFirstElement())
						.getFile().getAdapter(IResource.class);
				if (fileAsResource != null && fileAsResource instanceof IFile) {
					IFile fileToLookup = (IFile) fileAsResource;
					IEditorReference editorReferences[] = CBDTUiPlugin
							.getActivePage().getEditorReferences();
					// No open editors means no match, so null is returned.
					if (editorReferences.length == 0) {
						return null;
					}
					for (int i = 0; i < editorReferences.length; i++) {
						// getEditor(true) restores editors that are not yet instantiated, so this
						// lookup may create editor parts.
						IEditorPart editorPart = editorReferences[i]
								.getEditor(true);

						if (editorPart != null) {
							IEditorInput editorInput = editorPart
									.getEditorInput();
							if (editorInput != null) {
								Object fileAdapter = editorInput
										.getAdapter(IFile.class);
								if (fileAdapter != null
										&& fileAdapter instanceof IFile) {
									if (fileAdapter.equals(fileToLookup)) {
										return editorPart;
									}
								}
							}
						}
					}
				}
			}
		}
		return resolved;
	}
	
	/**
	 * Activates already opened editor
	 * @param selection
	 * @return true if editor exist and then activated. Otherwise false (false also in 
	 * case of critical failures) 
	 */
	public static boolean bringToTopEditor(IStructuredSelection selection) {
		// Returns false without opening anything when the file has no open editor.
		IEditorPart part = getEditorPart(selection);
		if (part != null ){
			CBDTUiPlugin.getActivePage().bringToTop(part);
			return true;
		}
		return false;
	}
	/* Methods for UI - View Integration
	 * */
	/**
	 * This method get the Project information from the UI layer and will put the 
	 * project information in the views defined.   
	 *  
	 * @param project Name of the newly added project.
	 * @param sourceFiles Name of the source files.
	 * @param otherFiles Name of the Others files. 
	 */
	public static void addProjectToViews(final IProject project, String[] sourceFiles
			, String[] otherFiles) {
            
		final IViewPart viewPartAvailable = CBDTUiPlugin.getActivePage().findView(DependencyView.class.getName()); 
        // When the dependency view is open it adds the project itself. Otherwise the shared model
        // is updated directly below.
        if (viewPartAvailable != null) {
            try {
                DependencyView dv = ((DependencyView) viewPartAvailable);
                if (project.isOpen() && project.getLocation() != null && project.getLocation().toFile().exists()) {
                    dv.addProject(project.getLocation().toOSString(),project.getName());
                }
            } catch (NullPointerException e) {
                CBDTUiPlugin.logError(e);
            } catch (Exception e) {
                CBDTUiPlugin.logError(e);
            }
        } else {
        	/*
        	 * Code for adding the project in static model if Dependent view is not present   
        	 */
              if(project.getLocation() != null) {
             // get the base node
        	TreeElement mainNode = ViewsTreeModel.getInstance().getRoot();

            // An empty model is first filled from the saved file. Otherwise the saveState below
            // would overwrite the file with only this project.
            if (!mainNode.hasChildren()) {
                restoreState();
            }
   
           // Every project node gets the three fixed folders: source, linking files and other
           // files.
           TreeElement projNode = mainNode.addChild(project.getLocation()
                .toOSString(), project.getName(), IViewConstants.PROJECT_NAME, false);
           if (projNode == null) {
               return;
           }
           
           projNode.addChild(IViewConstants.SOURCE_FOLDER_VALUE, "SOURCE_FOLDER",
                        "SOURCE_FOLDER", false);
            
           projNode.addChild(IViewConstants.LINKING_FILES_FOLDER_VALUE,IViewConstants.LINKING_FILES_FOLDER_NAME,
                        IViewConstants.LINKING_FILES_FOLDER_NAME, false);
           projNode.addChild(IViewConstants.OTHER_FILES_FOLDER_VALUE,IViewConstants.OTHER_FILES_FOLDER_NAME,
                        IViewConstants.OTHER_FILES_FOLDER_NAME, false);
            // save the data now, as we need to get the files that are there by
            // traversing this Project in the added section below..
            saveState(null);
        }
       } // end of else condition that is  when Dependent view not present
         
       final IViewPart structuresViewPart = CBDTUiPlugin.getActivePage().findView(
            "org.eclipse.cobol.ui.views.structures.StructuresView");
        if (project.isOpen() && project.getLocation() != null
                && project.getLocation().toFile().exists()) {
            
            String location = project.getLocation().toOSString();
            TreeElement root = ViewsTreeModel.getInstance().getRoot();
            TreeElement projectobj = root.addChild(location,project.getName(),IViewConstants.PROJECT_NAME
                            ,false);
            if (projectobj != null) {
                projectobj.addChild(IViewConstants.SOURCE_FOLDER_VALUE,"SOURCE_FOLDER"
                        ,"SOURCE_FOLDER",false);
                            projectobj.addChild(IViewConstants.LINKING_FILES_FOLDER_VALUE,
                                    IViewConstants.LINKING_FILES_FOLDER_NAME, IViewConstants.LINKING_FILES_FOLDER_NAME,false);
                            projectobj.addChild(IViewConstants.OTHER_FILES_FOLDER_VALUE,
                                    IViewConstants.OTHER_FILES_FOLDER_NAME, IViewConstants.OTHER_FILES_FOLDER_NAME,false);
            }
        }
        
        addSourceFiles(project.getName(), sourceFiles);
        addOtherFiles(project.getName(), otherFiles);
        //populate the repository data now
        RepositoryData.populateRepositoryData(ViewsTreeModel.getInstance().getRoot().getChildFromName(project.getName()));
        if (structuresViewPart != null) {
			try{
				
				// When ValidateThreadUtil reports a valid thread, the views are refreshed
				// directly. Otherwise the refresh is run on the display thread with syncExec, and
				// this method waits for it.
				if (ValidateThreadUtil.isValidThread()) {
					final StructuresView sv = (StructuresView) structuresViewPart;
					if(project.getLocation() != null)
						sv.refreshAllViews();
					sv.refresh();
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							final StructuresView sv = (StructuresView) structuresViewPart;
							if(project.getLocation() != null)
								sv.refreshAllViews();
							sv.refresh();
						}
					});
				}
				
			}
			catch(Exception e ){
			    CBDTUiPlugin.logError(e);
			}
       }
		if (viewPartAvailable != null) {
			try {
				if(ValidateThreadUtil.isValidThread()) {
					final DependencyView dv = (DependencyView) viewPartAvailable;
					if (project.getLocation() != null)
						dv.refreshAllViews();
					dv.refresh();
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							final DependencyView dv = (DependencyView) viewPartAvailable;
							if (project.getLocation() != null)
								dv.refreshAllViews();
							dv.refresh();
						}
					});
				}
				
			}
			catch(Exception e ){
				 CBDTUiPlugin.logError(e);
			}

		}
        
    }     
	/**
	 * Add the source files to the Dependent Views
	 */
	public static void addSourceFiles(String projectName, String[] sourceFiles){
	    if (sourceFiles != null && projectName != null) {
	        TreeElement root = ViewsTreeModel.getInstance().getRoot();
	        TreeElement projectObj = root.getChildFromName(projectName);
	        TreeElement sourceFolder = projectObj.getChildFromName("SOURCE_FOLDER");
	        for (int i = 0; i < sourceFiles.length; i++) {
	            // Source locations are the project name plus the given relative name, so "Proj"
	            // and "src/A.CBL" give "Proj/src/A.CBL". These entries are inserted sorted.
	            sourceFolder.addChild(projectName + '/' + sourceFiles[i],sourceFiles[i],"SOURCE_FILE", true);
	        }
	    }
	}
	
    /**
     * Delete the source files from the local Views
     */
    public static void deleteSourceFiles(String projectName, String[] sourceFiles){
        if (sourceFiles != null && projectName != null) {
           TreeElement child = null;  
           TreeElement root = ViewsTreeModel.getInstance().getRoot();
           TreeElement projectObj = root.getChildFromName(projectName);
           TreeElement sourceFolder = projectObj.getChildFromName("SOURCE_FOLDER");
            
            for (int i = 0; i < sourceFiles.length; i++) {
                child = sourceFolder.getChildFromName(sourceFiles[i]);
                if (child != null) {
                    sourceFolder.deleteChild(child);
                }
                // The entry is looked up twice: by name in the source folder, and then by location
                // through deleteFile.
                deleteFile(projectName,sourceFiles[i],"SOURCE_FILE");
            }
        }
    }
    
	/**
	 * Add the other files to the Dependent Views
	 */
	public static void addOtherFiles(String projectName, String[] otherFiles){

	    if (otherFiles != null && projectName != null) {
	        TreeElement root = ViewsTreeModel.getInstance().getRoot();
	        TreeElement projectObj = root.getChildFromName(projectName);
	        TreeElement otherFolder = projectObj.getChildFromName(IViewConstants.OTHER_FILES_FOLDER_NAME);
	        
	        for (int i = 0; i < otherFiles.length; i++) {
	            // Other files are added unsorted, with the same project-prefixed location scheme
	            // as source files.
	            otherFolder.addChild(projectName + '/' + otherFiles[i], otherFiles[i],IViewConstants.OTHER_FILES_NAME, false);
	        }
	    }
		
	}
	
	/**
	 * Deletes the other files from the local views
	 */
	public static void deleteOtherFiles(String projectName, String[] otherFiles){
	    if (otherFiles != null && projectName != null) {
	        TreeElement root = ViewsTreeModel.getInstance().getRoot();
	        TreeElement projectObj = root.getChildFromName(projectName);
	        TreeElement otherFolder = projectObj.getChildFromName(IViewConstants.OTHER_FILES_FOLDER_NAME);
		     TreeElement child = null;  
	        for (int i = 0; i < otherFiles.length; i++) {
	            child = otherFolder.getChildFromName(otherFiles[i]);
	            if (child != null) {
	                otherFolder.deleteChild(child);
	            }
	            deleteFile(projectName,otherFiles[i],IViewConstants.OTHER_FILES_NAME);
	        }
	    }
	}
	
	/**
	 * Restores all the data for the Views
	 * from a saved file
	 */
	private static void restoreState() {
		try {
			File f = ViewsUtil.getViewsFile(false);

			if (f != null) {
				TreeElement rootNode = ViewsTreeModel.getInstance().getRoot();
				IMemento m = ViewsUtil.getMemento(f);
				// Each saved PROJECT node is restored with its subtree. The project node itself is
				// added unsorted, and its contents are added sorted.
				IMemento[] projects = m
						.getChildren(IViewConstants.PROJECT_NAME);
				if (projects != null) {
					for (int i = 0; i < projects.length; i++) {
						TreeElement project = ViewsUtil.addChild(projects[i],rootNode, false);
						ViewsUtil.restoreData(project, projects[i], true);
					}
				}
			}

		} catch (Exception e) {
		    CBDTUiPlugin.logError(e);
		}
	}

    /**
     * Resets the a main program value. It is used when a project is deleted from workspace  
     * @param projectName project name
     */
    public static void removeMainProgramSetting(String projectName) {
        if(projectName == null){
            return;
        }
        TreeElement rootNode = ViewsTreeModel.getInstance().getRoot();
        rootNode.getChildFromName(projectName);
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        try {
             if (project != null && project.getLocation() != null) {
                 // The main program is reset by storing an empty string rather than removing the
                 // property.
                 project.setPersistentProperty(fMainKey,"");
             }
        } catch (CoreException e) {
            CBDTUiPlugin.logError(e); 
        } catch (Exception e) {
            CBDTUiPlugin.logError(e);            
        }
    }
	   
	/**
	 * Helper method to create a XMLMemento to save the session files. 
	 * 
	 * @param type
	 * @return XMLMementoWrapper
	 */
	private static XMLMementoWrapper createWriteRoot(String type) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder parser = factory.newDocumentBuilder();
			Document document = parser.newDocument();
			org.w3c.dom.Element element = document.createElement(type);
			document.appendChild(element);
			XMLMemento memento = new XMLMemento(document, element);
			return new XMLMementoWrapper(memento, document);
		} catch (ParserConfigurationException e) {
			// Turned into an Error, which is unchecked, so saveState does not have to declare or
			// handle parser setup failures.
			throw new Error(e);
		}
	}
	
	/**
	 * Initializes the ViewsTreeModel as some of the elements of the Model needs
	 * to be available before they can be used.
	 */
	public static void initViewsModel() {
		ViewsTreeModel.getInstance();
	}

	
	/**
	 * Sorts the method elements found under the given elements by name
	 * 
	 * @param sortElements the elements to sort
	 */
	public static void sortElements(ArrayList sortElements) {
		if (sortElements==null || sortElements.size() <= 0) {
			return ;
		}
		int elmSize = sortElements.size();
		ArrayList sortList = null;
		Element childElm =null;
	    ArrayList sortChilds =null;
	    Element fnElem = null;
		// Descends until it finds an element whose first child is a method (block type 14), then
		// sorts all of that child's siblings by their data.
		for (int i = 0; i < elmSize; i++) {
			ArrayList childlist = ((Element)sortElements.get(i)).getChildElements();
			if (childlist.size() > 0) {
			    fnElem = null;
				childElm = ((Element)childlist.get(0));
				// 14 is the block type of a method
				if (childElm.getBlockType() == 14) {
					//1. Fetch parent
					//2. Sort them based in the methodname.
					//3. Add them to the element again.
					Element rootParent = childElm.getParent();
					ArrayList rootParList = rootParent.getChildElements();
					int rpSize = rootParList.size();
					sortList = new ArrayList(rpSize);
					HashMap hashMap = new HashMap(rpSize);  
					fnElem = null;
					for (int sz = 0; sz < rpSize; sz++) { 
						fnElem = (Element)rootParList.get(sz);
						sortList.add(fnElem.getData());
						hashMap.put(fnElem.getData(), fnElem);
					}
					// The elements are re-added in sorted order of their data, looked up through
					// the map by name.
					Collections.sort(sortList);
					rootParent.getChildElements().clear();
					for (int sz = 0; sz < rpSize; sz++) { 
						rootParent.addChildElement((Element)hashMap.get(sortList.get(sz)));
					}
					sortList = null;
					sortChilds = null;
					sortList = null;
				}
				else {
					//Sort the childs if any.
					sortElements(childlist);
				}
			}
		}
	}
	
	/**
	 * This function is added to avoid the project node being hidden under the deleted project
	 * node.
	 * @param project
	 */
	public static void checkAndAddProjectNodeOnImport(IProject project) {
	    if (project == null) {
	        return;
	    }
       TreeElement rootNode = ViewsTreeModel.getInstance().getRoot();
       TreeElement proj = rootNode.getChildFromName(project.getName());
       if (proj == null) {
           if (project.getLocation() != null) {
               TreeElement mainNode = ViewsTreeModel.getInstance().getRoot();
               // Same reason as in addProjectToViews: restore the saved file first so saveState
               // does not write only this project.
               if (!mainNode.hasChildren()) {
                   restoreState();
               }
               TreeElement projNode = mainNode.addChild(
                       project.getLocation().toOSString(), project.getName(),
                       IViewConstants.PROJECT_NAME, false);
               if (projNode == null) {
                   return;
               }
               // create/if not in xml, the source/linking/other folders
               projNode.addChild(IViewConstants.SOURCE_FOLDER_VALUE,"SOURCE_FOLDER","SOURCE_FOLDER", false);
               projNode.addChild(IViewConstants.LINKING_FILES_FOLDER_VALUE,IViewConstants.LINKING_FILES_FOLDER_NAME, IViewConstants.LINKING_FILES_FOLDER_NAME, false);
               projNode.addChild(IViewConstants.OTHER_FILES_FOLDER_VALUE,IViewConstants.OTHER_FILES_FOLDER_NAME, IViewConstants.OTHER_FILES_FOLDER_NAME, false);
               saveState(null);
           }
       }
	}

		
	/**
	 * Add the linking files to the Dependent View
	 */
	public static void addLinkingFiles(IProject project, String[] linkingFiles){
		String fileNameWithDirPath = "";
		
	    if (linkingFiles != null && project != null) {
	        String selectedprojectName = project.getName();
	        // get the base node
	        TreeElement rootNode = ViewsTreeModel.getInstance().getRoot();
	        TreeElement proj = rootNode.getChildFromName(selectedprojectName);
	        TreeElement linkingFilesNode = proj.getChildFromName(IViewConstants.LINKING_FILES_FOLDER_NAME);
	        for (int i = 0; i < linkingFiles.length; i++) {
	            // sample entry for the linkingFiles[i] parameter is
	            // /Sample/Source/VTANSRC.O
	            IPath selectedFileLocationtemp = new Path(linkingFiles[i]);
	            // The last segment is the file name. The remaining directory goes through
	            // getFileLocation, whose result ends in '/' so the name can be appended to it.
	            if (selectedFileLocationtemp.segmentCount() > 0) {
	                String fileNametemp = selectedFileLocationtemp
	                        .segment(selectedFileLocationtemp.segmentCount() - 1);
	                fileNameWithDirPath = getFileLocation(project,
	                        selectedFileLocationtemp.removeLastSegments(1)
	                                .toOSString());

	                linkingFilesNode.addChild(fileNameWithDirPath
	                        .concat(fileNametemp), fileNametemp,
	                        IViewConstants.LINKING_FILES_NAME, false);
	            }
	        }
	    }
	}
	   
	public static void addSourceFilesToDepView(IProject project,
	        String[] sourceFiles) {
		String fileNameWithDirPath = "";
		
		if (sourceFiles != null && project != null) {
			String selectedprojectName = project.getName();
			// get the base node
			TreeElement rootNode = ViewsTreeModel.getInstance().getRoot();
			TreeElement proj = rootNode.getChildFromName(selectedprojectName);
			// we have to add corresponding to the selected source files
			// in the editor

			TreeElement sourceNode = proj
					.getChildFromName("SOURCE_FOLDER");

			for (int i = 0; i < sourceFiles.length; i++) {
				// sample entry for the sourceFiles[i] parameter is
				// /Sample/Source/VTANSRC.CBL
				IPath selectedFileLocationtemp = new Path(sourceFiles[i]);
				if (selectedFileLocationtemp.segmentCount() > 0) {
					String fileNametemp = selectedFileLocationtemp
							.segment(selectedFileLocationtemp.segmentCount() - 1);
					fileNameWithDirPath = getFileLocation(project,
							selectedFileLocationtemp.removeLastSegments(1)
									.toOSString());
					// When no directory part comes back, the location is just the project name and
					// the file name.
					if (fileNameWithDirPath != null
							&& fileNameWithDirPath.length() > 0) {
						sourceNode.addChild((project.getName() + '/')
								.concat(fileNameWithDirPath).concat(
										fileNametemp), fileNametemp,
								"SOURCE_FILE", true);
					} else {
						sourceNode.addChild(project.getName() + '/'
								+ fileNametemp, fileNametemp,
								"SOURCE_FILE", true);
					}
				}
			}

		}

	}

    /*
     *  Get the file location for the added linking/other files
     *  we get project reference as the files added are in this project only.
     */
	public static String getFileLocation(IProject project,String fileLocation ) {
	    
	    // Turns a directory into a '/'-separated path that ends in '/', so a file name can be
	    // appended to it directly. A null project or an empty location is returned unchanged.
	    String retVal = fileLocation;
	    
	    if (project == null) {
	        return retVal;
	    }
		if (fileLocation == null || (fileLocation!=null && fileLocation.length()==0)) {
			return retVal;
		}
		
		IPath location =  project.getWorkspace().getRoot().getLocation().makeAbsolute();
		if (location == null) {
			return retVal;
		}
		String strLocation = "";
		try {
			strLocation = location.toFile().getCanonicalPath();
		} catch (IOException ioe) {
		    CBDTUiPlugin.logError(ioe);
		}
		
		// appending File.separator.
		if (! retVal.endsWith(File.separator)) {
			// The separator added here survives only when the location lies outside the workspace
			// root. The branch below rebuilds retVal in the other case.
			retVal += File.separator;
		}
		
		// Only a location strictly below the workspace root is shortened. With root /ws and
		// location /ws/Sample/Source, the root and one separator are cut off, leaving
		// Sample/Source.
		if(fileLocation.length() > strLocation.length()  
    			&& fileLocation.startsWith(strLocation))
		{
			retVal = fileLocation.substring(strLocation.length()+1);
			
			IPath verify = new Path (retVal);
			IResource	 res = project.getWorkspace().getRoot().findMember(verify.segments()[0]);
			// The shortened form is kept only when its first segment names a workspace project,
			// and that project is refreshed at depth zero. Otherwise the full location is put
			// back.
			if (res instanceof IProject) {
				try {
					project.getWorkspace().getRoot().findMember(verify.segments()[0]).refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
				} catch (CoreException e) {
				    CBDTUiPlugin.logError(e);
				}
			} else {
				retVal = fileLocation;
			}
			
			
			if (retVal.indexOf(File.separatorChar) > 0) {
				retVal = retVal.replace(File.separatorChar, '/');
			}
				if (retVal.length() > 0 
				&& ! retVal.endsWith(String.valueOf('/'))){
				
				retVal += '/';
			}
		}
		
		if (retVal.indexOf(File.separatorChar) > 0) {
			retVal = retVal.replace(File.separatorChar, '/');
		}
			// A non-empty result always ends with '/'. addLinkingFiles and addSourceFilesToDepView
			// rely on this when they concat the bare file name onto it.
			if (retVal.length() > 0 
			&& ! retVal.endsWith(String.valueOf('/'))){
			
			retVal += '/';
		}

		
		
		return retVal;
	}
	
	/*
	 * Gets the source file elements of the given project.
	 */
	public static ArrayList getSourceFiles(String projectName){
	    ArrayList files = new ArrayList(10);
	    // No need to check the project name
	    if(projectName == null || (projectName!=null && projectName.length()==0)){
	        return files;
	    }
	    
	    // Get the project Reference and then the source folder
	    // Make sure that Other check if not NULL.
	    TreeElement projRef = ViewsTreeModel.getInstance().getRoot().getChildFromName(projectName);
	    if(projRef == null) {
	        return files; 
	    }
	    TreeElement srcFolder  = projRef.getChildFromName("SOURCE_FOLDER"); 
	    if (srcFolder == null) {
	        return files;
	    }
	    
	    // All files under the source folder.
	    ArrayList fileChilds = srcFolder.getAllChildren();
	    if ((fileChilds == null)) {
	        return files;
	    }
	   return fileChilds;
	}
	
	
    /**
     * Gets the list of source files for the given project
     * The list includes the source paths and file names relative to the project
     * The format or reference files list is same as supplied by
     * findReferences function 
     * 
     * @param projectName
     * @return ArrayList<String>
     */
    public static ArrayList getSourceFileNamesList(String projectName) {
    	return getListOfFileNames(projectName, "SOURCE_FOLDER", 
    			"SOURCE_FILE", true);
    }

    /**
     * Gets the list of linking files for the given project
     * The list includes the absolute paths of the files
     * 
     * @param projectName
     * @return ArrayList<String>
     */
    public static ArrayList getLinkingFileNamesList(String projectName) {
    	return getListOfFileNames(projectName, IViewConstants.LINKING_FILES_FOLDER_NAME, 
    			IViewConstants.LINKING_FILES_NAME, false);
    }
    
    /**
     * Gets the names of the source files of the given project
     * that have the name option set
     * @param projectName
     * @return ArrayList<String>
     */
	public static ArrayList getSourceFilesWithNameOption(String projectName) {
		ArrayList files = new ArrayList(10);
		if (projectName == null || (projectName != null && projectName.length() == 0)) {
			return files;
		}
		TreeElement projRef = ViewsTreeModel.getInstance().getRoot().getChildFromName(projectName);
		if (projRef == null) {
			return files;
		}
		TreeElement srcFolder = projRef.getChildFromName("SOURCE_FOLDER");
		ArrayList sourceFiles = srcFolder.getAllChildrenOfType("SOURCE_FILE");
		if (sourceFiles == null || sourceFiles.size() <= 0) {
			return files;
		}
		int sizeOfFiles = sourceFiles.size();
		Object resource = null;
		for (int count = 0; count < sizeOfFiles; count++) {
		    Object sourceFile = sourceFiles.get(count);
		    if (sourceFile != null && sourceFile instanceof TreeElement) {
		        resource = ((TreeElement) sourceFile).getAdapter(IResource.class);
				if (resource != null && resource instanceof IFile) {
					// Only files whose persisted name option is set are listed, by node name.
					if (BuildUtil.getNameOptionFromResourcePersistance((IFile)resource)) {
						files.add(((TreeElement) sourceFile).getName());
					}
				}
			}
		}
		return files;
	}
	
    /**
     * The the main program value set by the user
     * 
     * @param projectName
     * @return String Value of main source file
     */
    public static String getMainSourceFileName(String projectName) {
        // No need to check the project name
        String value = "";
        // Returns "" for a missing project name. For an existing project with no stored value,
        // getPersistentProperty returns null, so null is possible here.
        if (projectName == null
                || (projectName != null && projectName.length() == 0)) {
            return value;
        }
    
        try {
    
            // Checking of the exsistence of the Project.
            IProject project = ResourcesPlugin.getWorkspace().getRoot()
                    .getProject(projectName);
            if (project != null && project.getLocation() != null) {
                value = project.getPersistentProperty(fMainKey);
            }
        } catch (CoreException e) {
            CBDTUiPlugin.logError(e);
        } catch (Exception e) {
            CBDTUiPlugin.logError(e);
        }
        return value;
    }
    
    
    /**
     * Gets the list of file names for the given project
     * The list includes either the paths relative to the project
     * or the absolute paths of the files
     * 
     * @param projectName
     * @param folderName
     * @param childType
     * @param relativePaths
     * @return ArrayList<String>
     */
    private static ArrayList getListOfFileNames(String projectName, 
    		String folderName, String childType, boolean relativePaths) {
        ArrayList files = new ArrayList(10);
        if (projectName == null || (projectName != null && projectName.length() == 0)) {
            return files;
        }
        TreeElement projRef = ViewsTreeModel.getInstance().getRoot().getChildFromName(projectName);
        if (projRef == null) {
            return files;
        }
        TreeElement filesFolder = projRef.getChildFromName(folderName);
        ArrayList fileItems = filesFolder.getAllChildrenOfType(childType);
        if (fileItems == null || fileItems.size() <= 0) {
            return files;
        }
        int sizeOfFiles = fileItems.size();
        Object item = null;
        String strItem = "";
        
        for (int count = 0; count < sizeOfFiles; count++) {
	        item = fileItems.get(count);
	        if (item != null && item instanceof TreeElement) { 
		        if (relativePaths) {
			        // Relative mode drops the first segment, the project name, so a/b/c becomes
			        // b/c. Absolute mode uses the node's absolute path.
			        strItem = ((TreeElement)item).getPath();
			        IPath path = new Path(strItem);
	                if(path.segmentCount() > 0){
			        	strItem = path.removeFirstSegments(1).toString();
			        	files.add(strItem);
	                }
		        } else {
					files.add(((TreeElement)item).getAbsolutePath());
		        }
	        }
        }
        return files;
    }

    /**
     * Sets the name option on all the given source files 
     * 
     * @param projectName project name
     * @param items names of the source files to be updated with the option flag
     */
    public static void updateSourceFilesWithNameOption(String projectName, String[] items) {
        if (projectName == null || (projectName != null && projectName.length() == 0)) {
            return;
        }
        if (items == null || (items != null && items.length <= 0)) {
            return;
        }
        // This method assumes that TreeElement names are unique.
        ArrayList withNameOption = new ArrayList();
        TreeElement projRef = ViewsTreeModel.getInstance().getRoot().getChildFromName(projectName);
        TreeElement srcFolder = projRef.getChildFromName("SOURCE_FOLDER");
        Object resource = null;
    
        TreeElement elementToUpdate = null;
        for (int count = 0; count < items.length; count++) {
            elementToUpdate = srcFolder.getChildFromName(items[count]);
            resource = elementToUpdate.getAdapter(IResource.class);
            if (resource != null && resource instanceof IFile) {
				BuildUtil.setNameOptionInFilePersistance(
						(IFile) resource, true);
				withNameOption.add(elementToUpdate);
			}
		}
	}
    
	public static void refreshDependencyView(final IProject project) {
		if (project == null) {
			return;
		}
		final IViewPart dependencyViewPart = CBDTUiPlugin.getActivePage().findView(
				"org.eclipse.cobol.ui.views.dependency.DependencyView");
		if (dependencyViewPart != null) {
			try {
				if (ValidateThreadUtil.isValidThread()) {
					final DependencyView dv = (DependencyView) dependencyViewPart;
					if (project.getLocation() != null)
						dv.refreshAllViews();
					dv.refresh();
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							final DependencyView dv = (DependencyView) dependencyViewPart;
							if (project.getLocation() != null)
								dv.refreshAllViews();
							dv.refresh();
						}
					});
				}
				
			} catch (Exception e) {
				CBDTUiPlugin.logError(e);
			}
		}
	}

	public static ArrayList getOtherFiles(String projectName) {
		    ArrayList files = new ArrayList(10);
	        if (projectName == null || (projectName != null && projectName.length() == 0)) {
	            return files;
	        }
	        TreeElement projRef = ViewsTreeModel.getInstance().getRoot().getChildFromName(projectName);
	        return projRef.getChildFromName(IViewConstants.OTHER_FILES_FOLDER_NAME).getAllChildren();
	     
	    }

	public static TreeElement isSourceFileExists(String selectedprojectName, String fileName ) {
		
	    if(selectedprojectName == null || (selectedprojectName!=null && selectedprojectName.length()==0)){
	        return null;
	    } 
	    if(fileName == null || (fileName!=null && fileName.length()==0)){
	        return null;
	    }
	    TreeElement rootNode = ViewsTreeModel.getInstance().getRoot();
		TreeElement proj = rootNode.getChildFromName(selectedprojectName);
		TreeElement sourceFolder = proj.getChildFromName("SOURCE_FOLDER");
		return sourceFolder.isChildFromNameExists(fileName);
		
	}
	 /**
     * Refreshes the project of the given project node from the local file system.
     * 
     * @param selection the project node
     * @param shell shell for the progress dialog
     */
	public static void refreshFromLocal(TreeElement selection, Shell shell) {
        IRunnableWithProgress op = null;
        String type = selection.getAttribute("TYPE");
        String projectName = selection.getName();
        // Only project nodes are refreshed. DEPTH_ZERO refreshes the project resource itself, not
        // its members.
        if (type.equals(IViewConstants.PROJECT_NAME)) {
            final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            if(project == null || 
                    (project !=null && project.getLocation() == null)) {
                return;
            }
            op = new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) {
                    try {
                        if (project.isOpen() 
                                && project.getLocation().toFile().exists()) {
                            project.refreshLocal(IResource.DEPTH_ZERO, monitor);
                        }
                    } catch (CoreException e) {
                        CBDTUiPlugin.logError(e);
                    } catch (Exception e) {
                        CBDTUiPlugin.logError(e);
                    } 
                }
            };
           
            try {
                // The refresh runs forked in the progress dialog, and a closed project or missing
                // folder is skipped inside it.
                new ProgressMonitorDialog(shell).run(true, true, op);
            } catch (InvocationTargetException e) {
                CBDTUiPlugin.logError(e);
            } catch (InterruptedException e) {
                CBDTUiPlugin.logError(e);
            } catch (Exception e) {
                CBDTUiPlugin.logError(e);
            }
        }
    }

	public static ArrayList getFilesForFolder(TreeElement selectedProject, String folderName) {
		TreeElement folder = null;
		String valuefolderName = "";
		ArrayList<TreeElement> childs = new ArrayList<TreeElement>();
		ArrayList<TreeElement> allChilds = new ArrayList<TreeElement>(10);
		childs = selectedProject.getChildren();

		for (int i = 0; i < childs.size(); i++) {
			folder = childs.get(i);
			valuefolderName = folder.getAttribute("TYPE");
		    
	        // folderName must be one of the three folder types. Any other value returns an empty
	        // list.
	        if (folder != null && valuefolderName.equals(IViewConstants.LINKING_FILES_FOLDER_NAME)
					&& valuefolderName.equals(folderName)) {
	        	allChilds = folder.getChildren();
			}
	        if (folder != null && valuefolderName.equals(IViewConstants.OTHER_FILES_FOLDER_NAME)
					&& valuefolderName.equals(folderName)) {
	        	allChilds = folder.getChildren();
			}
	        if (folder != null && valuefolderName.equals("SOURCE_FOLDER")
					&& valuefolderName.equals(folderName)) {
	        	allChilds = folder.getChildren();
			}
		}
		return allChilds;

	}

	/*
	 * Returns a list of file extensions, which is associated to the COBOL editor in the Window Preference Dialog. 
	 */
	public static ArrayList getCobolEditorFiles() {
		IFileEditorMapping[] maps = WorkbenchPlugin.getDefault()
				.getEditorRegistry().getFileEditorMappings();
		ArrayList values = new ArrayList(10);
		for (int i = 0; i < maps.length; i++)	{
			// This uses the internal workbench editor registry. Each mapping is cloned before its
			// editors are read.
			FileEditorMapping map = (FileEditorMapping) ((FileEditorMapping) maps[i]).clone();
			IEditorDescriptor[] descs = map.getEditors();	
			for (int j = 0; descs != null &&j < descs.length; j++) {
				if("org.eclipse.cobol.ui.editor.COBOLEditor".equalsIgnoreCase(descs[j].getId())) {
					values.add(map.getExtension());
				}

			}
		}
		return values;
	}
	
	/*
	 * This checks the extension of the file
	 * associated with the COBOLEditor. Again, the association can be viewed in the 
	 * 	Window Preference dialog. 
	 */
	public static boolean isValidCOBOLSource(String name) {
		ArrayList extensions = getCobolEditorFiles();
		for (int cntr = 0; name != null && extensions != null
				&& cntr < extensions.size(); cntr++) {
			// Compares against bare extensions, so name must be an extension such as "cbl", not a
			// file name. Case is ignored.
			if (name.equalsIgnoreCase((String) extensions.get(cntr))) {
				return true;
			}
		}
		return false;
	}
	
	private static TreeElement getOtherFilesFolderFromTreeModal(IProject project) {
		TreeElement rootNode = ViewsTreeModel.getInstance().getRoot();
        // Null as soon as the root, the project node or its other-files folder is missing.
        if (rootNode == null) {
        	return null;
        }
        TreeElement projNode = rootNode.getChildFromName(project.getName());
        if (projNode == null) {
        	return null;
        }
        TreeElement otherFilesFolder = projNode.getChildFromName(IViewConstants.OTHER_FILES_FOLDER_NAME);
        if (otherFilesFolder == null) {
        	return null;
        }
        return otherFilesFolder;
	}
	
	/**
	 * Refresh the releted views for the active workbench.
	 * @param element
	 */
	public static void refreshViews(TreeElement element) {
		// this will get the depView/structure view and refresh those
		// windows which are of the current workbench
		 //get the list of windows		
	 
		 IWorkbenchWindow[] windows= CBDTUiPlugin.getDefault().getWorkbench().getWorkbenchWindows();
		 
		 for(int looperWindows=0;looperWindows<windows.length;looperWindows++)
		 {
			 IViewPart[] viewArray = getViews(windows[looperWindows].getActivePage());
	        for (int looperView = 0; looperView < viewArray.length;looperView++) {
	            if (viewArray[looperView] instanceof DependencyView) {
	                DependencyView dv = ((DependencyView) viewArray[looperView]);
	                dv.getViewer().refresh(element);
	            }
	            if (viewArray[looperView] instanceof StructuresView) {
	                StructuresView sv = ((StructuresView) viewArray[looperView]);
	                sv.getViewer().refresh(element);
	                
	            }
	        }
	    }
	}
	
	/**
	 * Refreshes the views of the given type in all workbench windows and
	 * selects the given element in them.
	 * 
	 * @param element
	 *            Element to be added or Refreshed.
	 * @param viewType
	 *            The view type to refresh (1 dependency view, 2 structures view).
	 */
	public static void refreshViews(TreeElement element, int viewType) {
		// viewType 1 refreshes only dependency views, and 2 refreshes only structures views. Views
		// are checked in every workbench window.
		int KDependencyView = 1;
		int KStructuresView = 2;
		
		// this will get the depView/structure view and refresh those
		// windows which are of the current workbench
		 //get the list of windows		
	 
		 IWorkbenchWindow[] windows= CBDTUiPlugin.getDefault().getWorkbench().getWorkbenchWindows();
		 StructuredSelection ssInit = new StructuredSelection(element);
		 for (int looperWindows=0;looperWindows<windows.length;looperWindows++)
		 {
			 IViewPart[] viewArray = getViews(windows[looperWindows].getActivePage());
	        for (int looperView = 0; looperView < viewArray.length; looperView++) {
	            if (viewArray[looperView] instanceof DependencyView) {
	               if (KDependencyView == viewType) {
		               DependencyView dv = ((DependencyView) viewArray[looperView]);
		               dv.refresh();				
		               if (ssInit != null) {
		                   if (element != null) {
		                       if (element.getAllChildren() != null) {
		                       	dv.getViewer().refresh(element.getAllChildren().toArray(),true);
		                       	dv.getViewer().setSelection(ssInit);
		                       }
		                   }
		               }
	               }
	            }
	            if (viewArray[looperView] instanceof StructuresView) {
	                if (KStructuresView == viewType) {
		                StructuresView sv = ((StructuresView) viewArray[looperView]);
		                TreeViewer viewer = sv.getViewer();
		               
		                    // The expand-to-level flag is set before the refresh and cleared after
		                    // expanding, so the viewer sees the expansion as one bracketed
		                    // operation.
		                    if((viewer instanceof ProblemTreeViewer)) {
		                        ((ProblemTreeViewer)viewer).setExpandToLevelFired(true);
		                    }
		                    sv.refresh();
		               
		                if (ssInit != null) {
		                    if (element != null) {
		                        if (element.getAllChildren() != null) {
		                        	sv.getViewer().refresh(element.getAllChildren().toArray(),true);
		                        	sv.getViewer().setSelection(ssInit);
		                        	{
		                                expandToLevel(element,  viewer);                                
		                            }
		                    	   if((viewer instanceof ProblemTreeViewer)) {
		                               ((ProblemTreeViewer)viewer).setExpandToLevelFired(false);
		                           }
		                        }
		                    }
		                }
	                }
	            }
	        }
		 }
	}
	
    private static void expandToLevel(TreeElement element, TreeViewer viewer) {
        TreeElement currentElement;
        ArrayList data = element.getAllChildren();
        if(data != null) {
        for (int i = 0; i < data.size(); i++) {
            currentElement = ((TreeElement) (data.get(i)));
            // Dependent-files and target-repository folders are not expanded, and neither is
            // anything below them. Every other node is expanded one level and then recursed into.
            if(!currentElement.getAttribute("TYPE").equals(IViewConstants.DEPENDENT_FILES_FOLDER_NAME)
                    && !currentElement.getAttribute("TYPE").equals("TARGET_REPOSITORY_FOLDER")) {
                viewer.expandToLevel(currentElement, 1);
                expandToLevel(currentElement, viewer);
            }
        }
        }
    }

	public static TreeElement isFileExistInOtherFolder(TreeElement element, IPath path) {
            TreeElement retElement = null;
            TreeElement parentElement = null;
            IPath parentPath = path.removeLastSegments(1);
            String newPath = path.toString();
            // A path with no parent folder cannot be inside a subfolder, so null is returned.
            if (path.segmentCount() == 0 || parentPath.segmentCount() == 0) {
                return null;
            }
            if(newPath.startsWith(String.valueOf('/'))) {
                newPath = newPath.substring(1);
            }
            retElement = element.getChildFromLocation(newPath);
            if(retElement != null) {
                return retElement;
            }
            // For "/Proj/dir/X.TXT", the direct lookup uses "Proj/dir/X.TXT". Failing that, the
            // subfolder is searched with relative path "dir" and name "dir", and then child
            // "X.TXT" is looked up in it.
            parentElement = COBOLResourceDeltaVisitor
            	.getOtherSubFolder(element, parentPath.removeFirstSegments(1), parentPath.segment(parentPath.segmentCount()-1));
            if(parentElement != null) {
                retElement = parentElement.getChildFromName(path.segment(path.segmentCount() - 1));
            }
            return retElement;
    }
	public static void deleteFileInOtherFolder(TreeElement element, IPath path  ) {
 
        IPath parentPath = path.removeLastSegments(1);
        TreeElement parentElement = null;
        String newPath = path.toString();
        if (path.segmentCount() == 0) {
        	return;
        }
        if(newPath.startsWith(String.valueOf('/'))) {
            newPath = newPath.substring(1);
        }
        // A direct match by location is removed and ends the search. Only otherwise is the
        // enclosing subfolder searched.
        TreeElement otherFileTreeElement = element.getChildFromLocation(newPath);
        if(otherFileTreeElement != null ) {
            element.deleteChild(otherFileTreeElement);
            return;
        }
            parentElement = COBOLResourceDeltaVisitor
            .getOtherSubFolder(element, parentPath.removeFirstSegments(1), parentPath.segment(parentPath.segmentCount()-1));
            if (parentElement != null ) {
                parentElement.deleteChild(parentElement.getChildFromName(path.segment(path.segmentCount()-1)));
            }
        }

    /**
     * Refresh a TreeElement
     * @param elements of project
     */
    public static void refreshTreeElement(ArrayList elements) {
        if(elements == null) {
            return;
        }
        TreeElement element = null;
        int size = elements.size();
        for(int count=0;count<size;count++) {
            element = (TreeElement)elements.get(count);
            // Null entries in the list are skipped.
            if(element == null) {
                continue;
            }
            refreshTreeElement(element);
        }
    }
    
    private static void refreshTreeElement(TreeElement element) {
        if(element == null) {
            return;
        }
        String type = element.getAttribute("TYPE");
        if(type.equalsIgnoreCase(IViewConstants.PROJECT_NAME)) {
            IProject project = element.getIProject();
            try {
                if (project != null) {
                    // A project node only triggers a depth-zero refresh of the project resource.
                    project.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
                }
            } catch (CoreException e) {
                CBDTUiPlugin.logError(e);
            }
        } else {
            if (type.equalsIgnoreCase("SOURCE_FILE")
                    || type.equalsIgnoreCase(IViewConstants.LINKING_FILES_NAME)
                    || type.equalsIgnoreCase(
                            IViewConstants.REPOSITORY_CLASS_NAME)
                    || type.equalsIgnoreCase(
                            IViewConstants.DEPENDENT_FILES_NAME)
                    || type.equalsIgnoreCase("TARGET_OBJECT_FILES")
                    || type.equalsIgnoreCase(IViewConstants.OTHER_FILES_NAME)) {
                String fileName = element.getName();
                String newLocation = "";
                String oldLocation = element.getLocation().toLowerCase(); 
                // The stored location is compared in lower case and with OS separators against the
                // canonical absolute path.
                oldLocation = oldLocation.replace('/',java.io.File.separatorChar);
                String absLocation = element.getAbsolutePath();
                File fObj = new File(absLocation);
                
                try {
                    absLocation = fObj.getCanonicalPath();
                    IPath newAbsPath = new Path(absLocation);
                    fileName = newAbsPath.lastSegment();
                    // NAME and LOCATION change only when the file exists and its canonical path
                    // still ends with the stored location. The new location is stored without a
                    // leading '/'.
                    if (fObj.exists()) {
                        if (absLocation.toLowerCase().endsWith(oldLocation)) {
                            int index = absLocation.toLowerCase().lastIndexOf(oldLocation);
                            if (index != -1) {
                            	
                            	newLocation = absLocation.substring(index,absLocation.length());
                            	
                            	IPath path = new Path(newLocation);
                                newLocation = path.toString();
                                
                                // Make it IViews compatible
                                if (newLocation.startsWith(String.valueOf('/'))) {
                                    newLocation = newLocation.substring(1);
                                }
                                element.setAttribute("NAME", fileName);
                                element.setAttribute("LOCATION", newLocation);
                            }
                        }
                    }
                } catch (IOException e) {
                    CBDTUiPlugin.logError(e);
                }       
               
            }
        }
    }

	public static boolean isSelectedElementOpenable(String elementType) {
	  if (elementType.equals(IViewConstants.LINKING_FILES_NAME)
				||elementType.equals(IViewConstants.OTHER_FILES_NAME)
				||elementType.equals("TARGET_FILES")
				||elementType.equals(IViewConstants.DEPENDENT_FILES_NAME)
				||elementType.equals("SOURCE_FILE")
				||elementType.equals(IViewConstants.PROGRAM_ID_NAME)
				||elementType.equals(IViewConstants.CLASS_ID_NAME)
				||elementType.equals(IViewConstants.OBJECT_ID_NAME)
				||elementType.equals(IViewConstants.FACTORY_ID_NAME) 
				||elementType.equals(IViewConstants.METHOD_ID_NAME)
				||elementType.equals(IViewConstants.ENVIRONMENT_ID_NAME)
				||elementType.equals(IViewConstants.DATA_ID_NAME) 
				||elementType.equals(IViewConstants.PROCEDURE_ID_NAME)
				||elementType.equals(IViewConstants.DECLARATIVES_ID_NAME) 
				||elementType.equals(IViewConstants.SECTION_ID_NAME)
				||elementType.equals(IViewConstants.STATEMENT_ID_NAME) 
		 ) {
		    return true;
		  } else {
		      return false;
		   }
	}

	public static boolean canHighlightElement(String elementType) {
		if (elementType.equals(IViewConstants.PROGRAM_ID_NAME)
		        ||elementType.equals(IViewConstants.CLASS_ID_NAME)
				||elementType.equals(IViewConstants.OBJECT_ID_NAME)
				||elementType.equals(IViewConstants.FACTORY_ID_NAME) 
				||elementType.equals(IViewConstants.METHOD_ID_NAME)
				||elementType.equals(IViewConstants.ENVIRONMENT_ID_NAME)
				||elementType.equals(IViewConstants.DATA_ID_NAME) 
				||elementType.equals(IViewConstants.PROCEDURE_ID_NAME)
				||elementType.equals(IViewConstants.DECLARATIVES_ID_NAME) 
				||elementType.equals(IViewConstants.SECTION_ID_NAME)
				||elementType.equals(IViewConstants.STATEMENT_ID_NAME)
				||elementType.equals("SOURCE_FILE")
		 ) {
		    return true;
		  } else {
		      return false;
		   }
	}

	 public  static void   highlightCOBOLKeyWord(IEditorPart editorPart, TreeElement    element) {
	        try {
	        // find the absolute location of the keyword from the cobolelement.
	        if (element.getAttribute("TYPE").equals(
                    "SOURCE_FILE")) {
	            return;
	        }
	        if(CBDTUiPlugin.getActivePage()==null){
	        	return ;
	        }
	        else{
	        IEditorPart activeEditor = CBDTUiPlugin.getActivePage().getActiveEditor();
	        if (!(activeEditor instanceof COBOLEditor)) {
	            return;
	        }
	        }
	        
	        COBOLEditor textEditor = (COBOLEditor) editorPart;
			if (textEditor == null) {
	            textEditor = (COBOLEditor) CBDTUiPlugin.getActivePage().getActiveEditor();           
	        } 
	        IDocument doc = textEditor.getCurrentSourceViewer().getDocument();	         
	      	// The element's line number goes straight to IDocument, whose lines are counted from
	      	// 0.
	      	int startOffset = doc.getLineOffset(element.getLineNumber());
	      	String line =doc.get(startOffset, doc.getLineLength(element.getLineNumber()));
	      	line = line.toUpperCase();
	      	
	      	int elementLength = (element.getName()).length();
	      		      	
	      	int elementOffset;

			if(element.getAttribute("TYPE").equals(IViewConstants.PROGRAM_ID_NAME)|| 
					element.getAttribute("TYPE").equals(IViewConstants.CLASS_ID_NAME) || element.getAttribute("TYPE").equals(IViewConstants.METHOD_ID_NAME))
				{	
			    // look for the name after the keyword of the element
			    String keyword = getKeyword(element);
			    // The name is searched after the keyword so it does not match inside the keyword.
			    // In "       PROGRAM-ID. PROG." the keyword starts at 7, the search starts at 17
			    // and finds PROG at 19, whereas a plain search would hit 7.
			    elementOffset = line.indexOf(keyword);
			    if(elementOffset >=0)
			    	elementOffset = line.indexOf((element.getName()).toUpperCase(),elementOffset+keyword.length());
			}
			else{
				elementOffset = line.indexOf((element.getName()).toUpperCase());
			}
	      		   	

	      	// If the name is not found on the line, the selection starts at the line start with
	      	// the name's length.
	      	if (elementOffset >= 0) {  
	         	startOffset+=elementOffset; 
	      	} 
	      	if( !(textEditor== null)) { 
	            textEditor.selectAndReveal(startOffset,elementLength );
	       	} 
	        } catch (ArrayIndexOutOfBoundsException e) {
	            //check if we can get a runtime exception here as 
	            // the element still exists even if the file is not there
	            CBDTUiPlugin.logError(e);
	        } catch (NullPointerException e) {
	            CBDTUiPlugin.logError(e);
	        } catch (Exception e) {
	            CBDTUiPlugin.logError(e);
	        }
	    }
	    
	   public static String  getKeyword(Element element){
	    	switch(element.getBlockType()) {
			  case 0:
			    return "ENVIRONMENT";
			
			  case 1:
			    return "DATA";
			  
			  case 2:
			    return "PROCEDURE";
			
			  case 3:
			    return "DECLARATIVES";
			  
			  case 4:
			    // For block type 4 the element's own data serves as the keyword. Types without a
			    // case, such as factory (12) and object (13), give "".
			    return element.getData();  

			  case 10:
			    return "PROGRAM-ID";
			
			  case 11:
			    return "CLASS-ID";

			  case 14:
			    return "METHOD-ID";
			  
			  default:
			    return "";
           }
	    }
	    
	   public static String  getKeyword(TreeElement element) {
	        String type = element.getAttribute("TYPE");        
	        if(type.equalsIgnoreCase(IViewConstants.PROGRAM_ID_NAME)) {         
	            return "PROGRAM-ID";
	        }  
	        if(type.equalsIgnoreCase(IViewConstants.CLASS_ID_NAME)) {        
	            return "CLASS-ID";
	        }  
	        if(type.equalsIgnoreCase(IViewConstants.METHOD_ID_NAME)) {        
	            return "METHOD-ID";
	        }  
	        if(type.equalsIgnoreCase(IViewConstants.ENVIRONMENT_ID_NAME)) {         
	            return "ENVIRONMENT";
	        }  
	        if(type.equalsIgnoreCase(IViewConstants.DATA_ID_NAME)) {         
	            return "DATA";
	        }  
	        if(type.equalsIgnoreCase(IViewConstants.PROCEDURE_ID_NAME)) {         
	            return "PROCEDURE";
	        }  
	        if(type.equalsIgnoreCase(IViewConstants.DECLARATIVES_ID_NAME)) {          
	            return "DECLARATIVES";
	        }  
	        // Only program, class, method and the four division-level types have keywords;
	        // everything else gives "".
	        return "";
	    }

    public static void dispose() {
        // Both cached objects are recreated lazily on their next use.
        if (fParser != null) {
            fParser = null;
        }
        fRunnable = null;
    }
	   
	/*
	 * Get the TREE Elements under a TARGET_REPOSITORY_FOLDER
	 */
	public static  TreeElement[] getTargetRepositoryElements(TreeElement element) {
	    ArrayList targetFiles = new ArrayList(10);
		ArrayList listElem = new ArrayList(10);
		TreeElement folder = element.getChildFromType("TARGET_REPOSITORY_FOLDER");
		int size = 0;
		
		if (folder != null) {
			listElem = folder.getAllChildrenOfType("TARGET_FILES");
			if(listElem == null) {
				// This method returns an empty array when nothing is found, while the two methods
				// below return null, so callers must handle both.
				return new TreeElement[0];
			}
			size = listElem.size();
			for (int i = 0; i < size; i++) {
				targetFiles.add((TreeElement)listElem.get(i));
			}
		}
		
		return (TreeElement[]) targetFiles.toArray(new TreeElement[targetFiles
				.size()]);
	}
	
	public static  TreeElement[] getDependentFilesElement(TreeElement element) {
		ArrayList listElem = new ArrayList(10);
		TreeElement folder = element.getChildFromType(IViewConstants.DEPENDENT_FILES_FOLDER_NAME);
		
		if (folder != null) {
			listElem = folder.getAllChildrenOfType(IViewConstants.DEPENDENT_FILES_NAME);
		}
		
		// Null, not an empty array, when there is no dependent-files folder or it is empty.
		if(listElem == null || !(listElem.size() > 0)) {
			return null;
		}
		return (TreeElement[]) listElem.toArray(new TreeElement[listElem
		                                                        .size()]);
	}
	public static  TreeElement[] getTargetObjectElements(TreeElement element) {
	    ArrayList listElem = new ArrayList(10);
		TreeElement folder = element.getChildFromType("TARGET_OBJECT_FOLDER");
		
		if (folder != null) {
			listElem = folder.getAllChildrenOfType("TARGET_OBJECT_FILES");
		}
		
		// Null, not an empty array, when there is no target object folder or it has no files.
		if(listElem == null || !(listElem.size() > 0)) {
			return null;
		}
		return (TreeElement[]) listElem.toArray(new TreeElement[listElem
		                                                        .size()]);
	
	
	}
	
}
