/*
 * Returns a new DesignerIconsFragment for every tab, each built on the same collection file.
 */
package ru.tortador.lab.thememanager.adapters.pagers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ru.tortador.lab.thememanager.ui.fragments.icons.DesignerIconsFragment;

/**
 * Each tab holds the list of designer icon packs.
 */
public class IconsPagerAdapter extends FragmentStatePagerAdapter {

    private int mNumOfTabs;

    public IconsPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is ignored, so every tab shows identical content.
        return DesignerIconsFragment.newInstance("Icons-Pro-Data-2.json");
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
