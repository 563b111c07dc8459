/*
 * Decides whether to show the rating prompt from two stored values, a rated flag and a dismissal
 * count, both read fresh from Preferences on every call.
 */
package ru.tortador.lab.thememanager.Managers.preferences;

import android.content.Context;

/**
 * The rating prompt shows until the user rates the app or has dismissed it MAX_DISMISSES times.
 */
public class RatingPrefs {
    private static final String KEY_RATED = "rated";
    private static final String KEY_DISMISSES = "ratingDismisses";
    private static final int MAX_DISMISSES = 3;

    public static boolean shouldShow(Context context) {
        Preferences prefs = Preferences.getInstance(context);
        // With rated false and 2 dismissals, 2 < 3 gives true; a third recordDismiss makes the
        // count 3 and the prompt stops.
        return !prefs.getBoolean(KEY_RATED) && prefs.getInt(KEY_DISMISSES) < MAX_DISMISSES;
    }

    public static void setRated(Context context, boolean rated) {
        Preferences.getInstance(context).putBoolean(KEY_RATED, rated);
    }

    public static void recordDismiss(Context context) {
        Preferences prefs = Preferences.getInstance(context);
        prefs.putInt(KEY_DISMISSES, prefs.getInt(KEY_DISMISSES) + 1);
    }
}
