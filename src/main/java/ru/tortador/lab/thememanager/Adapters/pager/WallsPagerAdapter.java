package ru.tortador.lab.thememanager.adapters.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ru.tortador.lab.thememanager.ui.wallpapers.WallCategoriesFragment;
import ru.tortador.lab.thememanager.ui.wallpapers.WallpapersFragment;

/**
 * Tab 0 holds the wallpaper categories and tab 1 the featured wallpapers.
 */
public class WallsPagerAdapter extends FragmentStatePagerAdapter {

    private int mNumOfTabs;

    public WallsPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return WallCategoriesFragment.newInstance();
        }
        return WallpapersFragment.newInstance();
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
