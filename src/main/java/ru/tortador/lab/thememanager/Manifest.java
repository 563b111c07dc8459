/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package ru.tortador.lab.thememanager;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ru.tortador.lab.thememanager.permission.C2D_MESSAGE";
    }
}
