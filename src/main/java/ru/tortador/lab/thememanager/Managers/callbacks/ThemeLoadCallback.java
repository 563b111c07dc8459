/*
 * Receives a theme loader's results on the UI thread: the filtered theme list with its optional
 * categories, error text and status text.
 */
package ru.tortador.lab.thememanager.Managers.callbacks;

import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;

/**
 * Callback that pass data to the UI
 */
public interface ThemeLoadCallback {

    public void onThemesLoaded(List<ThemesGson> themesArray, List<String> categories);

    public void showError(String error);

    public void showStatus(String status);

}
