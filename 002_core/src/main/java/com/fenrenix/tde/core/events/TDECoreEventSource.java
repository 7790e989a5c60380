package com.fenrenix.tde.core.events;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;

import java.util.Observable;

/**
 * This class adheres to Singleton pattern and it will take care the delivery of TelnetHostEvents to the Listeners Interface
 */
public class TDECoreEventSource extends Observable {

    /*
     * Declarations
     */
    private static TDECoreEventSource eventSrc = null;
    private TDECoreEventListener               eventListener;

    /**
     * Constructor The constructor of the class
     * 
     */
    private TDECoreEventSource() {
        OS2200CorePlugin.logger.debug("Inside com.fenrenix.tde.core.events.TDECoreEventSource.TDECoreEventSource() method"); //$NON-NLS-1$
    }

    /**
     * Method getEventSource()
     * 
     * @return TDECoreEventSource
     */
    public static TDECoreEventSource getEventSource() {

        OS2200CorePlugin.logger.debug("Inside com.fenrenix.tde.core.events.TDECoreEventSource method"); //$NON-NLS-1$
        // Created on the first call; later calls return that same instance.
        if (eventSrc == null) {
            eventSrc = new TDECoreEventSource();
        }
        return eventSrc;
    }

    /**
     * The addListener(TDECoreEventListener) method
     * 
     * @param aHostMonitor
     *            TDECoreEventListener
     */
    public void addListener(TDECoreEventListener aHostMonitor) {

        OS2200CorePlugin.logger.debug("Adding Listener com.fenrenix.tde.core.events.TDECoreEventSource.addListener(TDECoreEventListener)"); //$NON-NLS-1$
        // Only one listener is held; each call replaces the previous one.
        eventListener = aHostMonitor;
    }

    /**
     * Method handleHostConStatusEvent(HostAccount, bool)
     * 
     * @param host1
     *            HostAccount
     * @param bool
     *            boolean
     */
    public void handleHostConStatusEvent(HostAccount host1, boolean bool) {

        OS2200CorePlugin.logger.debug("Inside com.fenrenix.tde.core.events.TDECoreEventSource.handleHostConStatusEvent(HostAccount, boolean) method"); //$NON-NLS-1$
        // With no listener registered the event is dropped. Delivery calls the listener directly
        // and does not go through the Observable observers.
        if (eventListener != null) {
            eventListener.handleHostConStatusEvent(host1, bool);
        }
    }

}
