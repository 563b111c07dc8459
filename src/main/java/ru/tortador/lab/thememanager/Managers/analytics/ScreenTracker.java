/*
 * Constructing an instance is the whole action: it fires one AnalyticsEvent in the Activities
 * category.
 */
package ru.tortador.lab.thememanager.Managers.analytics;

/**
 * Counts an opening of the named screen under data/Activities in the realtime database.
 */
public class ScreenTracker {

    public ScreenTracker(String screenName) {
        new AnalyticsEvent("Activities", screenName);
    }
}
