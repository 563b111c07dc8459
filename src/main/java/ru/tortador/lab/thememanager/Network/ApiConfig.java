/*
 * Static server addresses, read at the moment of each call.
 */
package ru.tortador.lab.thememanager.Network;

public class ApiConfig {
    /**
     * Callers append relative paths to this, so keep the trailing slash.
     */
    public static String baseUrl = "http://mirror-a.example/";
    // When true, the wallpaper list is read from baseUrl as it is, without choosing a mirror.
    public static boolean useLocal = false;
    public static final String STYLE_DOWNLOAD_URL = "http://themes.example/THEMES_EMUI/Styles/";
}
