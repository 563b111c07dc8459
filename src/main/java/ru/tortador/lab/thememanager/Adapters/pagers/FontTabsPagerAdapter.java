/*
 * Maps each tab index to a font collection file name and builds a new FontListFragment for it.
 */
package ru.tortador.lab.thememanager.adapters.pagers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ru.tortador.lab.thememanager.ui.fontlist.FontListFragment;

/**
 * One FontListFragment a tab, each on one font collection of the content server.
 */
public class FontTabsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Indexed by tab position: tab 0 gets the first name and tab 1 the second. A tabCount above 2
     * would index past the array end.
     */
    private static final String[] collections = {"Font-Data-2.json", "Font-Data.json"};

    private int tabCount;

    public FontTabsPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        return FontListFragment.newInstance(collections[position]);
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
