package com.fenrenix.tde.ui.listeners;

import com.fenrenix.tde.ui.views.HostManagerView;
import com.fenrenix.tde.ui.views.HostManagerViewModel;

import java.util.HashSet;

/**
 * Hands the results of the periodic host status check to the Host Manager view.
 */
public class HostManagerViewEventSource {
	/**
	 * Created lazily by getEventSource; one instance serves every caller.
	 */
	private static HostManagerViewEventSource eventSrc;
	private HostManagerView listener;

	private HostManagerViewEventSource() {
	}

	public static synchronized HostManagerViewEventSource getEventSource() {
		if (eventSrc == null)
			eventSrc = new HostManagerViewEventSource();
		return eventSrc;
	}

	/** The view to tell; null when it closes. */
	public void addListener(HostManagerView view) {
		// Only one view is kept: a later call replaces the earlier one.
		listener = view;
	}

	/** @param hosts the hosts with their state; null when there are none */
	public void handleHMVConStatusEvent(HashSet<HostManagerViewModel> hosts) {
		// Read once, so a concurrent addListener(null) cannot slip in between the null check and
		// the call.
		HostManagerView view = listener;
		if (view != null)
			view.handleHMVConStatusEvent(hosts);
	}
}
