/*
 * An immutable pair of an app's display label and its package name.
 */
package ru.tortador.lab.thememanager.Classes;

/**
 * An installed app that an icon pack has an icon for: its label and package.
 */
public class IconPackApp {

    private final String name;
    private final String pkg;

    public IconPackApp(String name, String pkg) {
        this.name = name;
        this.pkg = pkg;
    }

    public String getName() {
        return name;
    }

    public String getPkg() {
        return pkg;
    }
}
