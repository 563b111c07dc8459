/*
 * Maps the device's Android version to a level code stored in a static field, which other code
 * reads after detectEmui runs.
 */
package ru.tortador.lab.thememanager.Managers;

import android.os.Build;

/**
 * The EMUI generation of the device, told from its Android version: 1 for EMUI 5 (Android 7.0 and
 * later), 2 for EMUI 4 (Android 6.0) and 3 for EMUI 3 (older). 0, before detection, filters nothing.
 */
public class EmuiEnvironment {
    /**
     * Mutable and shared process-wide; every call to detectEmui recomputes it.
     */
    public static int emuiLevel = 0;

    public static void detectEmui() {
        // Tested first, since N and later must not fall into the older branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            emuiLevel = 1;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            emuiLevel = 2;
        } else {
            emuiLevel = 3;
        }
    }
}
