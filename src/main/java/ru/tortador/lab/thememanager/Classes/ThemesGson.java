/*
 * Holds one theme or font entry as Gson maps it from JSON, and orders entries by title, ignoring
 * case.
 */
package ru.tortador.lab.thememanager.Classes;

import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.List;

public class ThemesGson implements Comparator<ThemesGson> {
    /**
     * Title and summary start as empty strings. Gson uses the no-argument constructor, so these
     * stay "" when the JSON leaves them out.
     */
    public String title = "";
    public String summary = "";
    public String screen;
    public String folder;
    public String link;
    public String type;
    public String shot1;
    public String shot2;
    public String shot3;

    public ThemesGson() {}

    public ThemesGson(String title, String screen) {
        this.title = title;
        this.screen = screen;
    }

    /**
     * The list preview is the only thumbnail a theme has, so this is shorter than the shots.
     */
    public String[] getThumbArray() {
        return new String[] {screen};
    }

    public String[] getShotsArray() {
        // Always returns three slots in shot order, and a shot that is missing stays null.
        return new String[] {shot1, shot2, shot3};
    }

    /**
     * Sorts by title.
     */
    @Override
    public int compare(ThemesGson first, ThemesGson second) {
        return first.title.compareToIgnoreCase(second.title);
    }

    public static Type getTypeToken() {
        // The anonymous subclass keeps the generic List<ThemesGson> type at run time, so Gson can
        // parse a JSON array into that list.
        return new com.google.gson.reflect.TypeToken<List<ThemesGson>>() {}.getType();
    }
}
