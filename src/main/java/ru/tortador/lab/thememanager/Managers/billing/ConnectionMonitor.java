/*
 * Attaches a caller's listener to BillingManager's property changes for as long as this object is
 * connected. A null listener makes both the constructor and disconnect do nothing.
 */
package ru.tortador.lab.thememanager.Managers.billing;

import android.content.Context;

import java.beans.PropertyChangeListener;

/**
 * Stand-in for the connection to the store's billing service, which can't be had here: it
 * connects to nothing, so the purchase state stays as BillingManager holds it. A given listener
 * hears BillingManager's changes until disconnect().
 */
public class ConnectionMonitor {
    private final PropertyChangeListener listener;

    public ConnectionMonitor(Context context, PropertyChangeListener listener) {
        this.listener = listener;
        if (listener != null) {
            // From here until disconnect(), BillingManager holds a reference to the listener.
            BillingManager.getInstance().addPropertyChangeListener(listener);
        }
    }

    public void disconnect() {
        if (listener != null) {
            BillingManager.getInstance().removePropertyChangeListener(listener);
        }
    }
}
