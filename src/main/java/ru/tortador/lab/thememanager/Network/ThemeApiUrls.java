package ru.tortador.lab.thememanager.Network;

public class ThemeApiUrls {

    public static String likedThemesUrl(String accountId) {
        return "http://mirror-b.example:3010/liked_themes/" + accountId;
    }

    public static String addLikeUrl(String accountId, String themeName) {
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
        return "http://mirror-b.example:3010/themesByQuery/" + accountId + "/" + query;
    }

}
