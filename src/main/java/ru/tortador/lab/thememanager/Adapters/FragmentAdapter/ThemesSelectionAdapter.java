/*
 * Pager adapter for the theme tabs, whose layout depends on the isEMUI5 flag. Without the flag the
 * tabs are all themes, themes sorted by folder in descending order, and designer icons. With it,
 * an EngineThemesFragment tab sits at position 1, which shifts the sorted tab to 2 and icons to 3.
 * Both paths build a full-list GridThemesFragment on every getItem call and keep it in
 * allThemesGrid, which updateData later refills. The theme list is held by reference, so changes
 * the caller makes to it reach updateData.
 */
package ru.tortador.lab.thememanager.Adapters.FragmentAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Fragments.Icons.DesignerIconsFragment;
import ru.tortador.lab.thememanager.Fragments.Themes.EngineThemesFragment;
import ru.tortador.lab.thememanager.Fragments.Themes.GridThemesFragment;

public class ThemesSelectionAdapter extends FragmentStatePagerAdapter {

    private List<ThemesGson> themesGsonList;
    private int mNumOfTabs;
    private boolean isEMUI5;
    /**
     * Full-list grid from the most recent getItem call, or null before the first one; updateData
     * writes to it.
     */
    private GridThemesFragment allThemesGrid;

    public ThemesSelectionAdapter(FragmentManager fm, int NumOfTabs, List<ThemesGson> themesGsonList, boolean isEMUI5) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.themesGsonList = themesGsonList;
        this.isEMUI5 = isEMUI5;
    }

    @Override
    public Fragment getItem(int position) {
        // isEMUI5 is set once in the constructor, so a given adapter always uses the same tab
        // layout.
        return isEMUI5 ? initEMUI5(position) : initNOTEMUI5(position);
    }

    private Fragment initNOTEMUI5(int position) {
        Fragment currentFragment;
        // A fresh full-list grid is built on every call and kept in allThemesGrid, even when
        // another tab is returned, so allThemesGrid is the grid from the latest getItem call.
        allThemesGrid = GridThemesFragment.newInstance();
        allThemesGrid.identifyFragment(position);
        allThemesGrid.dataToFragment(themesGsonList);

        if (position == 0) {
            currentFragment = allThemesGrid;
        } else if (position == 1) {
            GridThemesFragment fragment = GridThemesFragment.newInstance();
            currentFragment = fragment;

            // Sorting a copy leaves the shared themesGsonList in its own order, which tab 0 and
            // updateData still use.
            List<ThemesGson> themesSorted = new ArrayList<>();
            themesSorted.addAll(themesGsonList);
            Collections.sort(themesSorted, new Comparator<ThemesGson>() {
                @Override
                public int compare(ThemesGson lhs, ThemesGson rhs) {
                    // Swapping rhs and lhs gives descending order, e.g. folders "b", "a", "c"
                    // become "c", "b", "a"; a null folder on rhs throws NullPointerException.
                    return rhs.folder.compareTo(lhs.folder);
                }
            });

            fragment.dataToFragment(themesSorted);
        } else if (position == 2) {
            currentFragment = getIconFragment();
        } else {
            // Positions past the known tabs fall back to the full-list grid.
            currentFragment = allThemesGrid;
        }

        return currentFragment;
    }

    private Fragment initEMUI5(int position) {
        Fragment currentFragment;
        allThemesGrid = GridThemesFragment.newInstance();
        allThemesGrid.identifyFragment(position);
        allThemesGrid.dataToFragment(themesGsonList);

        if (position == 0) {
            currentFragment = allThemesGrid;
        } else if (position == 1) {
            // This tab exists only in the EMUI5 layout, which is why the sorted and icon tabs sit
            // one position later here than in initNOTEMUI5.
            currentFragment = new EngineThemesFragment();
        } else if (position == 2) {
            GridThemesFragment fragment = GridThemesFragment.newInstance();
            currentFragment = fragment;

            List<ThemesGson> themesSorted = new ArrayList<>();
            themesSorted.addAll(themesGsonList);
            Collections.sort(themesSorted, new Comparator<ThemesGson>() {
                @Override
                public int compare(ThemesGson lhs, ThemesGson rhs) {
                    return rhs.folder.compareTo(lhs.folder);
                }
            });

            fragment.dataToFragment(themesSorted);
        } else if (position == 3) {
            currentFragment = getIconFragment();
        } else {
            currentFragment = allThemesGrid;
        }

        return currentFragment;
    }

    private Fragment getIconFragment() {
        return new DesignerIconsFragment();
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    public void updateData() {
        // Does nothing before getItem has run, or when the constructor was given a null list.
        if (allThemesGrid != null && themesGsonList != null) {
            allThemesGrid.dataToFragment(themesGsonList);
        }
    }
}
