/*
 * Supplies the text and icon for each TreeElement in the COBOL views. getLabel shows the six fixed
 * folder kinds under the Messages text of their TYPE, and every other node under its name.
 * getImage first picks a workbench shared image by the kind of node. It then greys that image
 * while the node is marked copied and adds an error or warning overlay from its marker. The result
 * is cached in the plug-in's image registry. checkMainFileName compares the node's location with
 * the project's persistent main-file property.
 */
package org.eclipse.cobol.ui.views.common;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.views.actions.SelectionAction;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Text and icon of the nodes of the COBOL views: the fixed folders under their text from
 * Messages, the rest by name; an icon by kind of node, the main program's own, greyed while the
 * node is copied, with an error or warning overlay for its problem markers.
 */
public class COBOLTreeLabelProvider extends LabelProvider {

	public String getText(Object element) {
		// Objects other than TreeElement fall back to LabelProvider's own text.
		return element instanceof TreeElement ? getLabel((TreeElement) element) : super.getText(element);
	}

	/**
	 * The text a view shows for the node.
	 */
	static String getLabel(TreeElement element) {
		String type = element.getAttribute("TYPE"); //$NON-NLS-1$
		if (isFixedFolder(element)) {
			// For a fixed folder, TYPE serves as the Messages key, so the shown text does not
			// depend on the node's name.
			return Messages.getString(type);
		}
		return element.getName();
	}

	private static boolean isFixedFolder(TreeElement element) {
		return SelectionAction.isSourceFolder(element) || SelectionAction.isLinkingFolder(element)
				|| SelectionAction.isOtherFolder(element) || SelectionAction.isDependentFolder(element)
				|| SelectionAction.isTargetRepositoryFolder(element) || SelectionAction.isTargetObjectFolder(element);
	}

	public Image getImage(Object object) {
		if (!(object instanceof TreeElement)) {
			return null;
		}
		TreeElement element = (TreeElement) object;
		String key;
		// The branches are tried in order and the first match wins; a main program file therefore
		// gets the home icon instead of the plain file icon the later branch would give it.
		if (SelectionAction.isProject(element)) {
			IProject project = element.getIProject();
			// A project that has no project node, or is not open, shows the closed-project icon.
			key = project != null && project.isOpen() ? ISharedImages.IMG_OBJ_PROJECT : IDE.SharedImages.IMG_OBJ_PROJECT_CLOSED;
		} else if (SelectionAction.isSourceFile(element) && checkMainFileName(element)) {
			key = ISharedImages.IMG_ETOOL_HOME_NAV;
		} else if (isFixedFolder(element) || SelectionAction.isOtherSubFolder(element) || SelectionAction.isREPFolder(element)
				|| SelectionAction.isRepositoryClass(element)) {
			key = ISharedImages.IMG_OBJ_FOLDER;
		} else if (element.getAdapter(org.eclipse.core.resources.IResource.class) != null
				|| SelectionAction.isLinkingFile(element) || SelectionAction.isDependentFile(element)
				|| SelectionAction.isTargetFile(element) || SelectionAction.isTargetObjectFile(element)) {
			key = ISharedImages.IMG_OBJ_FILE;
		} else {
			key = ISharedImages.IMG_OBJ_ELEMENT;
		}
		int marker = element.getMarker();
		// The key joins the icon, the marker and the copied flag; for example, a copied file with
		// an error gets a key ending in .2.true. Each combination is therefore built only once and
		// then reused.
		String imageKey = "views." + key + '.' + marker + '.' + element.isCopied(); //$NON-NLS-1$
		ImageRegistry registry = CBDTUiPlugin.getDefault().getImageRegistry();
		if (registry.get(imageKey) == null) {
			ImageDescriptor base = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(key);
			if (element.isCopied()) {
				base = ImageDescriptor.createWithFlags(base, SWT.IMAGE_GRAY);
			}
			// A marker of -1, or any other value, gets no overlay.
			if (marker == IMarker.SEVERITY_ERROR || marker == IMarker.SEVERITY_WARNING) {
				String overlay = marker == IMarker.SEVERITY_ERROR ? ISharedImages.IMG_DEC_FIELD_ERROR
						: ISharedImages.IMG_DEC_FIELD_WARNING;
				base = new DecorationOverlayIcon(base, PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(overlay),
						IDecoration.BOTTOM_LEFT);
			}
			registry.put(imageKey, base);
		}
		// The registry creates the image from the stored descriptor on its first use.
		return registry.get(imageKey);
	}

	/**
	 * True when the node is the main program of its project (the project's MAIN_FILE property).
	 */
	public boolean checkMainFileName(TreeElement element) {
		// A null node, or one with no project node above it, gives false.
		IProject project = element == null ? null : element.getIProject();
		// Reading a persistent property of a closed project throws CoreException, hence the open
		// check.
		if (project == null || !project.isOpen()) {
			return false;
		}
		try {
			// An unset property reads as null, and equals(null) is false, so with no main file set
			// no node matches.
			return element.getLocation().equals(project.getPersistentProperty(ViewsUtil.fMainKey));
		} catch (CoreException e) {
			CBDTUiPlugin.logError(e);
			return false;
		}
	}
}
