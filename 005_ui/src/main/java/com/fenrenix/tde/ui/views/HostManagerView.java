/*
 * Shows each host account as a tree root with its share state, and under it the workspace projects
 * that use that host. States are cached in the connected map, keyed by connection name, and filled
 * by this view's Disconnect and by the three event sources it joins in createPartControl. Events
 * may come on any thread, so their handlers only write the map and post a refresh to the UI thread
 * through refreshLater. A host with no cached state falls back to a live check. dispose hands null
 * to each source in place of this view.
 */
package com.fenrenix.tde.ui.views;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.tde.core.events.TDECoreEventListener;
import com.fenrenix.tde.core.events.TDECoreEventSource;
import com.fenrenix.tde.ui.listeners.HostManagerViewEventSource;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.listeners.TelnetEventSource;
import com.fenrenix.telnet.listeners.TestEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;

/**
 * The Host Manager view: every host account with the state of its share, and under each the
 * OS 2200 projects that use it. The state comes from each connect of a share and from the periodic
 * host status check; it shows the connections anew when they are added, changed or removed. A double click on a project (or Connect) connects its share; Disconnect
 * disconnects it.
 */
public class HostManagerView extends ViewPart implements TDECoreEventListener, TestEventListener {
	private TreeViewer viewer;
	/** Connection name -> connected. */
	private final Map<String, Boolean> connected = new ConcurrentHashMap<String, Boolean>();

	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				// The roots are every host account; the input set on the viewer is ignored.
				return HostAccount.getHostAccounts();
			}

			public Object[] getChildren(Object parentElement) {
				List<IProject> projects = new ArrayList<IProject>();
				if (parentElement instanceof HostAccount) {
					// A project is a child when its upper-cased name is in the host's project
					// list; a null list gives no children.
					List<String> names = OS2200ProjectUpdate.getProjListFromAssociatedHost((HostAccount) parentElement);
					for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
						if (names != null && names.contains(p.getName().toUpperCase()))
							projects.add(p);
					}
				}
				return projects.toArray();
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				// hasChildren builds the whole child list, so each call walks every project in the
				// workspace.
				return getChildren(element).length > 0;
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof IProject)
					return ((IProject) element).getName();
				// Any element that is not a project is taken as a host account, the only other
				// kind the content provider returns.
				HostAccount ha = (HostAccount) element;
				// The text from HostManagerView.0 with connection name, CIFS host and CIFS user,
				// then "  -  " and the connected or not-connected text.
				return Messages.getString("HostManagerView.0", ha.getConnectionName(), ha.getCifsHostId(), //$NON-NLS-1$
						ha.getCifsUserId()) + "  -  " + Messages.getString(isConnected(ha) ? "HostManagerView.1" //$NON-NLS-1$ //$NON-NLS-2$
								: "HostManagerView.2"); //$NON-NLS-1$
			}

			public Image getImage(Object element) {
				ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
				if (element instanceof IProject)
					return images.getImage(IDE.SharedImages.IMG_OBJ_PROJECT);
				// A connected host gets the element icon, any other host the error icon.
				return images.getImage(isConnected((HostAccount) element) ? ISharedImages.IMG_OBJ_ELEMENT
						: ISharedImages.IMG_OBJS_ERROR_TSK);
			}
		});
		// The view itself is the input only so that the viewer has one.
		viewer.setInput(this);
		// Expanding everything shows each host's projects without a click; every refresh expands
		// again.
		viewer.expandAll();
		// A double click on a host node does nothing, since connect acts only on an open project.
		viewer.addDoubleClickListener(event -> connect());

		final Action connect = new Action(Messages.getString("HostManagerView.3")) { //$NON-NLS-1$
			public void run() {
				connect();
			}
		};
		final Action disconnect = new Action(Messages.getString("HostManagerView.4")) { //$NON-NLS-1$
			public void run() {
				disconnect();
			}
		};
		MenuManager menu = new MenuManager();
		// The menu is emptied and rebuilt each time it opens, so Connect and Disconnect are
		// offered only while an open project is selected.
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(m -> {
			if (selectedProject() != null) {
				m.add(connect);
				m.add(disconnect);
			}
		});
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().setSelectionProvider(viewer);

		TDECoreEventSource.getEventSource().addListener(this);
		// HostManagerViewEventSource keeps one listener, so a second view opened later replaces
		// this one.
		HostManagerViewEventSource.getEventSource().addListener(this);
		TelnetEventSource.getEventSource().addListener(this);
	}

	private boolean isConnected(HostAccount ha) {
		Boolean state = connected.get(ha.getConnectionName());
		// Used by both label and image on every refresh; with no cached state for the connection
		// the share is checked live each time.
		return state != null ? state.booleanValue() : OS2200FileInterface.isCifsConnected(ha);
	}

	private IProject selectedProject() {
		Object o = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		// A closed project counts as no selection.
		return o instanceof IProject && ((IProject) o).isOpen() ? (IProject) o : null;
	}

	private void connect() {
		final IProject project = selectedProject();
		if (project == null)
			return;
		// The connect runs on the UI thread under a busy cursor, blocking the view until it
		// returns.
		BusyIndicator.showWhile(viewer.getControl().getDisplay(), () -> {
			OS2200FileInterface.checkAndConnectCIFS(project, true);
		});
		// connect itself does not touch the map; the refresh shows the cached state or the live
		// check.
		updateHostManagerView();
	}

	private void disconnect() {
		IProject project = selectedProject();
		if (project == null)
			return;
		try {
			// The login account is looked up from the project's hostId property before the
			// disconnect runs.
			LoginAccount la = LoginAccount.getLoginAccount(
					OS2200ProjectUpdate.getProperties(project).getProperty(OS2200ProjectUpdate.hostId));
			long status = OS2200ProjectUpdate.disconnectOS2200(project);
			// Only a status of 0 or 2250 marks the connection as not connected; any other status
			// leaves its cached state as it was.
			if (la != null && (status == 0 || status == 2250))
				connected.put(la.getHostAccount().getConnectionName(), Boolean.FALSE);
		} catch (CoreException e) {
			OS2200CorePlugin.logger.warn(e.getMessage(), e);
		}
		updateHostManagerView();
	}

	/** Shows the host accounts and their projects anew. */
	public void updateHostManagerView() {
		// Refreshes posted by refreshLater can run after the view is closed, so a disposed tree is
		// skipped.
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.refresh(true);
			viewer.expandAll();
		}
	}

	/** Shows the state of one host; on the UI thread. */
	public void updateHstMgrView(HostAccount ha, boolean isConnected) {
		connected.put(ha.getConnectionName(), isConnected);
		updateHostManagerView();
	}

	/** A share was connected (any thread). */
	public void handleHostConStatusEvent(HostAccount host, boolean isConnected) {
		connected.put(host.getConnectionName(), isConnected);
		refreshLater();
	}

	/** The result of the periodic status check (any thread); null when there are no hosts. */
	public void handleHMVConStatusEvent(HashSet<HostManagerViewModel> hosts) {
		// A null set only refreshes and keeps the cached states.
		if (hosts != null) {
			for (HostManagerViewModel model : hosts)
				connected.put(model.getHostAccount().getConnectionName(), model.isConnected());
		}
		refreshLater();
	}

	/** A connection was added or changed. */
	public void handleEvent(HostAccount hostAccount) {
		refreshLater();
	}

	/** A connection was removed. */
	public void handleEvent(String connectionName) {
		// Dropping the entry makes a connection added again under this name start from the live
		// check.
		connected.remove(connectionName);
		refreshLater();
	}

	public void handleEvent() {
		refreshLater();
	}

	private void refreshLater() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		// Once the display is disposed at shutdown, late events are dropped instead of posted.
		if (!display.isDisposed())
			display.asyncExec(this::updateHostManagerView);
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		TDECoreEventSource.getEventSource().addListener(null);
		// HostManagerViewEventSource checks for null before each call, so events after this are
		// ignored.
		HostManagerViewEventSource.getEventSource().addListener(null);
		TelnetEventSource.getEventSource().addListener(null);
		super.dispose();
	}
}
