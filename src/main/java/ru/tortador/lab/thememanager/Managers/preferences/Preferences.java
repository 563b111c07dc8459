/*
 * Wraps one private SharedPreferences file. A missing int reads 0 and a missing boolean reads
 * false. Writes use apply, so reads see them at once while the disk write runs in the background.
 */
package ru.tortador.lab.thememanager.Managers.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences file.
 */
public class Preferences {
    private static final String FILE_NAME = "ThemeManagerPrefs";
    private final SharedPreferences prefs;

    private Preferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every call makes a new wrapper over the same file, so no state is kept in the wrapper
     * itself.
     */
    public static Preferences getInstance(Context context) {
        return new Preferences(context);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
