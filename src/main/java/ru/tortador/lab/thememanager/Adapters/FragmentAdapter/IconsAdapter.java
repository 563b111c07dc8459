/*
 * Pager adapter with two icon tabs: position 0 builds a new DesignerIconsFragment and position 1 a
 * new CollectionIconsFragment on each getItem call.
 */
package ru.tortador.lab.thememanager.Adapters.FragmentAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ru.tortador.lab.thememanager.Fragments.Icons.CollectionIconsFragment;
import ru.tortador.lab.thememanager.Fragments.Icons.DesignerIconsFragment;

public class IconsAdapter extends FragmentStatePagerAdapter {

    private int mNumOfTabs;

    public IconsAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // Positions other than 0 and 1 leave this null, so only the first two tabs get a fragment.
        Fragment currentFragment = null;

        switch (position) {
            case 0:
                currentFragment = new DesignerIconsFragment();
                break;
            case 1:
                currentFragment = new CollectionIconsFragment();
                break;
        }

        return currentFragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
