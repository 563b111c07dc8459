package ru.tortador.lab.thememanager.Classes;

/**
 * Gson fills these fields by name. title and summary start empty rather than null, because search
 * reads them.
 */
public class ThemesGson {
    public String title = "";
    public String summary = "";
    public String screen;
    public String folder;
    public String link;
    public String type;
    public String shot1;
    public String shot2;
    public String shot3;
}
