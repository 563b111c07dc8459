/*
 * Keeps the night-mode switch as one boolean under "nightMode" in the shared Preferences file; a
 * value never set reads as false.
 */
package ru.tortador.lab.thememanager.Managers.preferences;

import android.content.Context;

public class NightModePrefs {
    private static final String KEY = "nightMode";

    public static boolean isEnabled(Context context) {
        return Preferences.getInstance(context).getBoolean(KEY);
    }

    public static void setEnabled(Context context, boolean enabled) {
        Preferences.getInstance(context).putBoolean(KEY, enabled);
    }
}
