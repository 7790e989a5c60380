/*
 * Gives a telnet view a toolbar action that switches it between buffered and non-buffered input.
 * Each switch, and each selection change, refreshes the action's text, tooltip and icon and the
 * view's image to match the view's current mode. init must run first, because every other method
 * reads the view it stores.
 */
package com.fenrenix.telnet.client.ui;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ViewActionDuplex implements IViewActionDelegate {
	private TelnetView myview = null;
	private ImageDescriptor duplexImageDescriptor = ClientPlugin
			.imageDescriptorFromPlugin("com.fenrenix.telnet.client", //$NON-NLS-1$
					"icons/duplex.gif"); //$NON-NLS-1$
	private ImageDescriptor bufferedImageDescriptor = ClientPlugin
			.imageDescriptorFromPlugin("com.fenrenix.telnet.client", //$NON-NLS-1$
					"icons/buffered.gif"); //$NON-NLS-1$
	private IAction action = null;
	private enum STATE {BUFFERED, NONBUFFERED}
	/**
	 * Stays null until the first caption update, so that first update always applies.
	 */
	private STATE  previousState=null;

	public void init(IViewPart view) {
		OS2200CorePlugin.logger.debug("");
		myview = (TelnetView) view;
	}

	public void run(IAction action) {
		OS2200CorePlugin.logger.debug("");
		try {
			myview.toggleBuffered();
			// Runs after the toggle, so the captions show the new mode; a failure in either step
			// is logged as a warning and not rethrown.
			setCaptions(action);
		} catch (Exception e) {
			OS2200CorePlugin.logger.warn(e);
		}
	}

	private void setCaptions(IAction acttion) {
		STATE thisState= myview.getBuffered()?STATE.BUFFERED:STATE.NONBUFFERED;
		// Skips the update when the same action is shown again and the mode has not changed, for
		// example on repeated selection changes while the view stays buffered.
		if (acttion != null && this.action==acttion && previousState!=null && previousState==thisState) return;
		this.action = acttion;
		// The action's icon shows the mode a click would switch to, while the view's image shows
		// the current mode. When buffered, the action gets the duplex icon and the view gets the
		// buffered image; when not, these are swapped.
		if (myview.getBuffered()) {
			acttion.setToolTipText(Messages.getString("ViewActionDuplex.1")); //$NON-NLS-1$
			acttion.setText(Messages.getString("ViewActionDuplex.1")); //$NON-NLS-1$
			acttion.setImageDescriptor(duplexImageDescriptor);
			Image ico = this.bufferedImageDescriptor.createImage();
			myview.setImage(ico);
			previousState=STATE.BUFFERED;
		} else {
			acttion.setToolTipText(Messages.getString("ViewActionDuplex.2")); //$NON-NLS-1$
			acttion.setText(Messages.getString("ViewActionDuplex.2")); //$NON-NLS-1$
			acttion.setImageDescriptor(bufferedImageDescriptor);
			Image ico = this.duplexImageDescriptor.createImage();
			myview.setImage(ico);
			previousState=STATE.NONBUFFERED;
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Refreshes the captions on each selection change, so the action matches the view's mode
		// even before it is first clicked.
		setCaptions(action);
	}

}
