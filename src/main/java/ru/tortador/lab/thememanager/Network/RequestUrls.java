/*
 * Builds each backend request URL by joining a fixed host, port 3010 and a route name, with the
 * given arguments as path segments. Arguments are appended exactly as given, with no encoding, so
 * callers must pass values that are already valid single path segments.
 */
package ru.tortador.lab.thememanager.Network;

public class RequestUrls {

    public static String likedThemesUrl(String accountId) {
        // For account "u1" this ends in liked_themes/u1.
        return "http://mirror-b.example:3010/liked_themes/" + accountId;
    }

    public static String addLikeUrl(String accountId, String themeName) {
        // Account first, then theme name: ("u1", "DarkOcean") ends in add_like_theme/u1/DarkOcean,
        // and the other two-argument methods use the same order.
        return "http://mirror-b.example:3010/add_like_theme/" + accountId + "/" + themeName;
    }

    public static String createUrl(String accountId) {
        return "http://mirror-b.example:3010/create/" + accountId;
    }

    public static String removeLikeUrl(String accountId, String themeName) {
        return "http://mirror-b.example:3010/remove_like_theme/" + accountId + "/" + themeName;
    }

    public static String latestThemesUrl(String accountId) {
        return "http://mirror-b.example:3010/getLastesThemes/" + accountId;
    }

    public static String isThemeLikedUrl(String accountId, String themeName) {
        return "http://mirror-b.example:3010/is_theme_liked/" + accountId + "/" + themeName;
    }

    public static String randomThemesUrl(String accountId) {
        return "http://mirror-b.example:3010/getRandomThemes/" + accountId;
    }

    public static String themesByQueryUrl(String accountId, String query) {
        // The query is one path segment after the account id.
        return "http://mirror-b.example:3010/themesByQuery/" + accountId + "/" + query;
    }

    public static String getExclusiveThemesUrl(String accountId) {
        return "http://mirror-b.example:3010/getExclusiveThemes/" + accountId;
    }

    public static String getFontsUrl(String language) {
        // Keyed by language rather than by account, unlike the other routes.
        return "http://mirror-b.example:3010/fontsByLanguage/" + language;
    }

    public static String likedFontsUrl(String accountId) {
        return "http://mirror-b.example:3010/liked_fonts/" + accountId;
    }

    public static String likeFontUrl(String accountId, String fontName) {
        return "http://mirror-b.example:3010/add_like_font/" + accountId + "/" + fontName;
    }

    public static String unlikeFontUrl(String accountId, String fontName) {
        return "http://mirror-b.example:3010/remove_like_font/" + accountId + "/" + fontName;
    }

    public static String fontLikeStatusUrl(String accountId, String fontName) {
        return "http://mirror-b.example:3010/is_font_liked/" + accountId + "/" + fontName;
    }

}
