package ru.tortador.lab.thememanager.Managers;

public class RunnableManager {

    private static String currentSer = "http://nz.server.example/";
    private static String server0 = "http://nz.server.example/";
    private static String server1 = "http://lab.server.example/";

    private static String themesURL = "THEMES_EMUI/Production/Themes-Data-New.json";
    private static String enginethemesURL = "THEMES_EMUI/Production/Themes-Engine-Data.json";
    private static String emui5onlythemesURL = "THEMES_EMUI/Production/Themes-Data-EMUI5.json";
    private static String fontsURL = "THEMES_EMUI/Production/Font-Data-2.json";
    private static String fontsLocalURL = "THEMES_EMUI/Production/LocFont-Data-2.json";
    private static String iconsURL = "THEMES_EMUI/Production/Icons-Data.json";
    private static String icons_DESIGNERR_URL = "THEMES_EMUI/Production/Icons-Pro-Data.json";
    private static String icons_COLLECTION_URL = "THEMES_EMUI/Production/Icons-Coll-Data.json";
    private static String wallsURL = "THEMES_EMUI/Production/Walls-Data.json";
    public static String preview0 = "engine/preview1.gif";
    public static String preview1 = "engine/preview2.gif";
    public static String preview2 = "engine/preview3.gif";

    public static String getCurrentServer(){
        return currentSer;
    }

    public static void setCurrentServer0(){
        currentSer = server0;
    }

    public static void setCurrentServer1(){
        currentSer = server1;
    }

    public static String getServer0() {
        return server0;
    }

    public static String getServer1(){
        return server1;
    }

    public static String getCurrentUrl(String url){
        return currentSer + url;
    }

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
            return getServer0() + icons_DESIGNERR_URL;
        } else {
            return getServer1() + icons_DESIGNERR_URL;
        }
    }

    public static String getFullUrlIconsCollection(int server){
        if(server==0){
            return getServer0() + icons_COLLECTION_URL;
        } else {
            return getServer1() + icons_COLLECTION_URL;
        }
    }

}
