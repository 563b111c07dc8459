/*
 * Maps pager positions to the main-screen fragments; getCount is simply the tab count given at
 * construction.
 */
package ru.tortador.lab.thememanager.view.pagers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ru.tortador.lab.thememanager.ui.fragments.themes.ApiThemesFragment;
import ru.tortador.lab.thememanager.ui.fragments.themes.CategoriesFragment;
import ru.tortador.lab.thememanager.ui.fragments.themes.ThemesEngineFragment;
import ru.tortador.lab.thememanager.ui.fragments.themes.ThemesFragment;

/**
 * Pages of the main screen: home, [pro,] newest, categories. The pro page is there only with four
 * tabs.
 */
public class ThemesPagerAdapter extends FragmentStatePagerAdapter {

    private int tabCount;

    public ThemesPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // With fewer than 4 tabs every position past 0 moves up one, skipping case 1: for 3 tabs,
        // positions 0, 1, 2 become 0, 2, 3, giving ApiThemesFragment, ThemesFragment and
        // CategoriesFragment.
        if (tabCount < 4 && position > 0) position++;
        switch (position) {
            case 0:
                return ApiThemesFragment.newInstance("Home-Categories.json");
            case 1:
                return ThemesEngineFragment.newInstance();
            case 2:
                return ThemesFragment.newInstance("Themes-Data-New.json", false);
            // Position 3 and anything beyond, as with more than 4 tabs, lands here.
            default:
                return CategoriesFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
