/*
 * Record for one font entry with string fields (folder, link, screen, locale, type, title) and an
 * int rType, read and written through getters and setters. The no-argument constructor leaves the
 * strings null. The int constructor fills them with empty strings and stores its argument as
 * rType. getTypeToken returns the generic List<FontData> type that Gson needs to turn a JSON array
 * into a typed list, because a plain class literal loses the element type.
 */
package ru.tortador.lab.thememanager.Classes;

import java.lang.reflect.Type;
import java.util.List;

public class FontData {

    public static String TYPE_SERIF = "serif";
    public static String TYPE_HANDWRITTEN = "handwritten";
    public static String TYPE_BOLD = "bold";

    public FontData() {}

    public FontData(int type) {
        folder = "";
        link = "";
        screen = "";
        locale = "";
        this.type = "";
        title = "";
        rType = type;
    }

    private String folder;
    private String link;
    private String screen;
    private String locale;
    private String type;
    private String title;

    private int rType = 0;

    public String getFolder() {
        return folder;
    }

    public String getLink() {
        return link;
    }

    public String getLocale() {
        return locale;
    }

    public String getScreen() {
        return screen;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getrType() {
        return rType;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setrType(int rType) {
        this.rType = rType;
    }

    public static Type getTypeToken() {
        return new com.google.gson.reflect.TypeToken<List<FontData>>() {}.getType();
    }

}
