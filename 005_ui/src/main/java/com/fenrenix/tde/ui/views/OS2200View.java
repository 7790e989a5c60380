/*
 * Lists workspace projects through the workbench content provider, keeping OS 2200-nature projects
 * and every closed project, and hiding .project and .settings. StateLabelProvider reads persistent
 * properties to mark a project whose IS_CONNECTED is "False" and files whose ZEROKB_FILE is "True"
 * or SYNC_FILE is "False". Build Project and an Open Project menu entry follow the selection.
 * OS2200ArchitectureUtils finds this view by its id and calls getViewer().refresh to show changed
 * properties.
 */
package com.fenrenix.tde.ui.views;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.OS2200ArchitectureConstant;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.ui.actions.OpenFileAction;
import com.fenrenix.tde.ui.actions.OpenProjectAction;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.actions.BuildAction;
import org.eclipse.ui.ide.IDEActionFactory;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;

/**
 * The OS 2200 projects of the workspace (and the closed projects, which may be ones) with their
 * files. A project shows whether its host share was reached at the last connect; a file shows
 * whether it is not fetched from the host yet, or differs from the host copy.
 */
public class OS2200View extends ViewPart {
	private TreeViewer viewer;
	private OpenProjectAction openProjectAction;

	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new WorkbenchContentProvider());
		viewer.setLabelProvider(new StateLabelProvider());
		viewer.addFilter(new ViewerFilter() {
			public boolean select(Viewer v, Object parent, Object element) {
				if (element instanceof IProject) {
					try {
						IProject p = (IProject) element;
						// A closed project's nature cannot be read, so it is always kept; a
						// CoreException hides the project.
						return !p.isOpen() || p.hasNature(OS2200CorePlugin.NATURE_ID);
					} catch (CoreException e) {
						return false;
					}
				}
				// Every other element is a resource below a project, so the cast holds.
				String name = ((IResource) element).getName();
				return !name.equals(".project") && !name.equals(".settings"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		// A file opens through OpenFileAction; a double click on a project or folder toggles its
		// expansion.
		viewer.addDoubleClickListener(event -> {
			Object o = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (o instanceof IFile)
				new OpenFileAction(getSite().getPage()).initiateOpenElement((IFile) o);
			else
				viewer.setExpandedState(o, !viewer.getExpandedState(o));
		});
		getSite().setSelectionProvider(viewer);
		BuildAction buildAction = new BuildAction(getSite(), IncrementalProjectBuilder.INCREMENTAL_BUILD); // Project > Build Project, as from Project Explorer
		// As a selection listener the build action works on the selected resources.
		viewer.addSelectionChangedListener(buildAction);
		getViewSite().getActionBars().setGlobalActionHandler(IDEActionFactory.BUILD_PROJECT.getId(), buildAction);

		openProjectAction = new OpenProjectAction(getSite());
		viewer.addSelectionChangedListener(openProjectAction);
		// OpenProjectAction also watches resource changes; dispose removes it from the workspace
		// again.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(openProjectAction);
		MenuManager menu = new MenuManager();
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(m -> {
			// Open Project is offered only when the first selected element is a closed project.
			if (openProjectAction.getStructuredSelection().getFirstElement() instanceof IProject
					&& !((IProject) openProjectAction.getStructuredSelection().getFirstElement()).isOpen())
				m.add(openProjectAction);
		});
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
	}

	public StructuredViewer getViewer() {
		return viewer;
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(openProjectAction);
		super.dispose();
	}

	/** Workbench labels, with the OS 2200 states of projects and files. */
	private static class StateLabelProvider extends WorkbenchLabelProvider {
		private static String property(IResource r, QualifiedName name) {
			try {
				// A closed or missing resource gives null rather than throwing.
				return r.isAccessible() ? r.getPersistentProperty(name) : null;
			} catch (CoreException e) {
				return null;
			}
		}

		protected String decorateText(String input, Object element) {
			IResource r = (IResource) element;
			// Only the exact value "False" marks a project; a missing property leaves its label as
			// it is.
			if (r instanceof IProject && "False".equals(property(r, OS2200ArchitectureConstant.IS_CONNECTED))) //$NON-NLS-1$
				return Messages.getString("OS2200View.0", input); //$NON-NLS-1$
			if (r instanceof IFile && "True".equals(property(r, OS2200ArchitectureConstant.ZEROKB_FILE))) //$NON-NLS-1$
				return Messages.getString("OS2200View.1", input); //$NON-NLS-1$
			return input;
		}

		public Color getForeground(Object element) {
			IResource r = (IResource) element;
			// A file out of sync is red even when it is also not fetched yet, since this test
			// comes first; Display.getCurrent is set because labels are made on the UI thread.
			if (r instanceof IFile && "False".equals(property(r, OS2200ArchitectureConstant.SYNC_FILE))) //$NON-NLS-1$
				return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
			if (r instanceof IFile && "True".equals(property(r, OS2200ArchitectureConstant.ZEROKB_FILE))) //$NON-NLS-1$
				return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
			return super.getForeground(element);
		}
	}
}
