/*
 * Maps wallpaper-tab positions to fragments; getCount is the number passed at construction.
 */
package ru.tortador.lab.thememanager.views.pagers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ru.tortador.lab.thememanager.ui.wallpapers.WallCategoriesFragment;
import ru.tortador.lab.thememanager.ui.wallpapers.WallpapersFragment;

/**
 * Pages of the wallpaper tabs: 0 the packs by device, 1 the featured wallpapers, 2 the categories.
 */
public class WallPagerAdapter extends FragmentStatePagerAdapter {

    private int mNumOfTabs;

    public WallPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Only position 1 gives WallpapersFragment; 0, 2 and any other position give a new
        // WallCategoriesFragment.
        if (position == 1) {
            return WallpapersFragment.newInstance();
        }
        return WallCategoriesFragment.newInstance();
    }

    @Override
    public int getCount() {
        // With more than 3 tabs, the extra pages repeat WallCategoriesFragment.
        return mNumOfTabs;
    }
}
