/*
 * Category record holding a title map keyed by locale, EMUI and query strings, an int type and a
 * list of ThemesGson entries. Both short constructors start with an empty title map and empty
 * strings and leave themesList null; the full constructor takes every value as given. getTypeToken
 * supplies the List<MainCategories> type for Gson, and getLocTitle picks a display title for a
 * locale from the map.
 */
package ru.tortador.lab.thememanager.Classes;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class MainCategories {
    private HashMap<String, String> title;
    private String EMUI;
    private String query;
    private int type;

    private List<ThemesGson> themesList;

    public MainCategories() {
        title = new HashMap<>();
        EMUI = "";
        query = "";
        type = 0;
    }

    public MainCategories(int type) {
        title = new HashMap<>();
        EMUI = "";
        query = "";
        this.type = type;
    }

    public MainCategories(HashMap<String, String> title, String EMUI, String query, int type, List<ThemesGson> themesList) {
        this.title = title;
        this.EMUI = EMUI;
        this.query = query;
        this.type = type;
        this.themesList = themesList;
    }

    private HashMap<String, String> getTitle() {
        return title;
    }

    public String getEMUI() {
        return EMUI;
    }

    /**
     * Falls back from the requested locale to the "eng" entry and then to the locale string
     * itself. With title {eng=Popular}, "rus" gives "Popular"; with an empty map it gives "rus".
     * Requires title to be non-null.
     */
    public String getLocTitle(String locale) {
        String res = title.get(locale);
        if (res == null) {
            res = title.get("eng");
            if (res == null)
                res = locale;
        }
        return res;
    }

    public String getQuery() {
        return query;
    }

    public List<ThemesGson> getThemesList() {
        return themesList;
    }

    public int getType() {
        return type;
    }

    public void setEMUI(String EMUI) {
        this.EMUI = EMUI;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setThemesList(List<ThemesGson> themesList) {
        this.themesList = themesList;
    }

    public void setTitle(HashMap<String, String> title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static Type getTypeToken() {
        return new com.google.gson.reflect.TypeToken<List<MainCategories>>() {}.getType();
    }
}
