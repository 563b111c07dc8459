/*
 * Reads and writes one boolean switch, stored under a single key in the app's Preferences.
 */
package ru.tortador.lab.thememanager.Managers.preferences;

import android.content.Context;

/**
 * The data saver: theme screens then load thumbnails only.
 */
public class DataSaverPrefs {
    private static final String KEY = "dataSaver";

    public static boolean isEnabled(Context context) {
        return Preferences.getInstance(context).getBoolean(KEY);
    }

    public static void setEnabled(Context context, boolean enabled) {
        Preferences.getInstance(context).putBoolean(KEY, enabled);
    }
}
