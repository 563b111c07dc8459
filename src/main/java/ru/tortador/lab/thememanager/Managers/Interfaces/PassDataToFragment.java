/*
 * A contract for list tabs: they receive their data, filter it by a search string and learn their
 * tab index.
 */
package ru.tortador.lab.thememanager.Managers.Interfaces;

import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;

/**
 * A tab of the old pagers that is handed its list by the pager and searched by the activity.
 */
public interface PassDataToFragment {

    void dataToFragment(List<ThemesGson> list);

    void searchIt(String toSearch);

    void identifyFragment(int tabPos);
}
