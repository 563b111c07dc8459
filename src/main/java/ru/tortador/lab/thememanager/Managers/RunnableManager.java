/*
 * Builds the URLs of the app's JSON catalogs and engine preview files from one of two base
 * servers. currentServer is mutable static state shared across the process: setCurrentServer0 and
 * setCurrentServer1 switch it, and getCurrentUrl prefixes any relative path with it. The
 * getFullUrl methods ignore currentServer and take the base from their int argument, so a caller
 * can pick a server per request.
 */
package ru.tortador.lab.thememanager.Managers;

public class RunnableManager {

    /**
     * Starts equal to server0, so getCurrentUrl uses server0 until setCurrentServer1 is called.
     */
    private static String currentServer = "http://nz.server.example/";
    private static String server0 = "http://nz.server.example/";
    private static String server1 = "http://lab.server.example/";

    /**
     * Relative paths are appended directly to a base that ends in a slash, so they must not start
     * with one.
     */
    private static String themesURL = "THEMES_EMUI/Production/Themes-Data-New.json";
    private static String enginethemesURL = "THEMES_EMUI/Production/Themes-Engine-Data.json";
    private static String emui5onlythemesURL = "THEMES_EMUI/Production/Themes-Data-EMUI5.json";
    private static String fontsURL = "THEMES_EMUI/Production/Font-Data-2.json";
    private static String fontsLocalURL = "THEMES_EMUI/Production/LocFont-Data-2.json";
    private static String iconsURL = "THEMES_EMUI/Production/Icons-Data.json";
    private static String iconsDesignerURL = "THEMES_EMUI/Production/Icons-Pro-Data.json";
    private static String iconsCollectionURL = "THEMES_EMUI/Production/Icons-Coll-Data.json";
    private static String wallsURL = "THEMES_EMUI/Production/Walls-Data.json";
    /**
     * Public, unlike the catalog paths, so other code can pass them to getCurrentUrl.
     */
    public static String preview0 = "engine/preview1.gif";
    public static String preview1 = "engine/preview2.gif";
    public static String preview2 = "engine/preview3.gif";

    public static String getCurrentServer(){
        return currentServer;
    }

    public static void setCurrentServer0(){
        currentServer = server0;
    }

    public static void setCurrentServer1(){
        currentServer = server1;
    }

    public static String getServer0() {
        return server0;
    }

    public static String getServer1(){
        return server1;
    }

    /**
     * Plain concatenation. getCurrentUrl(preview0) gives the current base followed by
     * engine/preview1.gif, with no check for a leading slash or null.
     */
    public static String getCurrentUrl(String url){
        return currentServer + url;
    }

    /**
     * Only 0 selects server0; any other value, such as 1 or -1, selects server1. Every getFullUrl
     * method below follows the same rule.
     */
    public static String getFullUrlThemes(int server){
        if(server==0){
            return getServer0() + themesURL;
        } else {
            return getServer1() + themesURL;
        }
    }

    public static String getFullUrlEngineThemes(int server){
        if(server==0){
            return getServer0() + enginethemesURL;
        } else {
            return getServer1() + enginethemesURL;
        }
    }

    public static String getFullUrlEMUI5OnlyThemes(int server){
        if(server==0){
            return getServer0() + emui5onlythemesURL;
        } else {
            return getServer1() + emui5onlythemesURL;
        }
    }

    public static String getFullUrlFonts(int server){
        if(server==0){
            return getServer0() + fontsURL;
        } else {
            return getServer1() + fontsURL;
        }
    }

    public static String getFullUrlFontsLocal(int server){
        if(server==0){
            return getServer0() + fontsLocalURL;
        } else {
            return getServer1() + fontsLocalURL;
        }
    }

    public static String getFullUrlIcons(int server){
        if(server==0){
            return getServer0() + iconsURL;
        } else {
            return getServer1() + iconsURL;
        }
    }

    public static String getFullUrlWalls(int server){
        if(server==0){
            return getServer0() + wallsURL;
        } else {
            return getServer1() + wallsURL;
        }
    }

    public static String getFullUrlIconsDesigner(int server){
        if(server==0){
            return getServer0() + iconsDesignerURL;
        } else {
            return getServer1() + iconsDesignerURL;
        }
    }

    public static String getFullUrlIconsCollection(int server){
        if(server==0){
            return getServer0() + iconsCollectionURL;
        } else {
            return getServer1() + iconsCollectionURL;
        }
    }

}
