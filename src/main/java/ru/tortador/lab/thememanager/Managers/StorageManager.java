/*
 * A process-wide singleton that reports Android and EMUI version facts and builds the fixed
 * working folder paths of the theme editor. Every EMUI query re-runs EmuiEnvironment.detectEmui,
 * so the shared level is set before it is read.
 */
package ru.tortador.lab.thememanager.Managers;

import android.os.Build;

/**
 * Device facts and the working folders of the theme editor, all under Constants.THEMES_PATH.
 */
public class StorageManager {
    private static final StorageManager instance = new StorageManager();

    public static StorageManager getInstance() {
        return instance;
    }

    /**
     * Returns the same single instance as getInstance.
     */
    public static StorageManager getDirectories() {
        return instance;
    }

    public boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * The tab of engine themes, which need EMUI 5.
     */
    public boolean isProTabEnabled() {
        return isNougatOrLater();
    }

    /**
     * Detects again on every call, so the result is always 1, 2 or 3, never the starting 0.
     */
    public int getEmuiType() {
        EmuiEnvironment.detectEmui();
        return EmuiEnvironment.emuiLevel;
    }

    /**
     * The EMUI major version: 5, 4 or 3.
     */
    public int getEmuiVersion() {
        // Example: level 1 gives 5, level 2 gives 4 and level 3 gives 3.
        return 6 - getEmuiType();
    }

    /**
     * The EMUI level, by which the community API filters its theme lists.
     */
    public String getUrlParameter() {
        // The level as text, for example "1" on Android 7.0 and later.
        return String.valueOf(getEmuiType());
    }

    /**
     * Zip entry names in a chosen charset can be read only from Android 7.0 on.
     */
    public boolean useCp866Charset() {
        return isNougatOrLater();
    }

    /**
     * Path strings only; nothing here creates the folders.
     */
    public String getDecompileDir() {
        return Constants.THEMES_PATH + "/.cache/Decompile";
    }

    public String getStyleWorkDir() {
        return Constants.THEMES_PATH + "/.cache/Style";
    }

    public String getSystemUiDir() {
        return Constants.THEMES_PATH + "/.cache/SystemUI";
    }

    public String getTempDir() {
        return Constants.THEMES_PATH + "/.cache/IconPack";
    }
}
