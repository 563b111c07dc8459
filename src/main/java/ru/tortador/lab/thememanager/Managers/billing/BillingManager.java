/*
 * Holds one process-wide flag for the premium purchase and notifies registered listeners when it
 * changes. Changes are made through setPremium. Listeners are attached directly or through
 * ConnectionMonitor and GoPremiumButton.
 */
package ru.tortador.lab.thememanager.Managers.billing;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Whether the user has bought the premium features. No billing service can be had here (see the
 * README): the state is unpaid, and only a test's own call to setPremium changes it. Listeners get
 * a "premium" property event with the new Boolean.
 */
public class BillingManager {
    private static final BillingManager instance = new BillingManager();
    /**
     * firePropertyChange skips the event when the old and new values are equal, so only real
     * changes notify listeners.
     */
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * Starts unpaid in every process; nothing here saves it.
     */
    private boolean premium = false;

    public static BillingManager getInstance() {
        return instance;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        boolean old = this.premium;
        this.premium = premium;
        support.firePropertyChange("premium", old, premium);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }
}
