/*
 * Pager adapter for the font tabs. setData splits one list of ThemesGson into Bold and Thin
 * sublists by their summary text. getItem then gives a new FontsFragment the full list or one of
 * those sublists, while tab 3 shows a FontsOldFragment instead. The tab count is fixed at
 * construction, and all three lists start empty, so tabs built before setData get empty lists.
 */
package ru.tortador.lab.thememanager.Adapters.FragmentAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Fragments.Fonts.FontsFragment;
import ru.tortador.lab.thememanager.Fragments.Fonts.FontsOldFragment;

public class FontsSelectionAdapter extends FragmentStatePagerAdapter {

    /**
     * Number of pages reported to the pager; positions other than 0 to 3 fall to the default
     * branch and get the full list.
     */
    private int mNumOfTabs;
    private List<ThemesGson> gsonList;
    private List<ThemesGson> gsinListBold;
    private List<ThemesGson> gsinListThin;

    public FontsSelectionAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;

        this.gsonList = new ArrayList<>();
        this.gsinListBold = new ArrayList<>();
        this.gsinListThin = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        // A FontsFragment is made for every position, and for position 3 it is replaced and never
        // used; the casts below rely on currentFragment still being a FontsFragment.
        Fragment currentFragment = FontsFragment.newInstance();
        switch (position) {
            case 0:
                ((FontsFragment) currentFragment).dataToFragment(gsonList);
                break;
            case 1:
                ((FontsFragment) currentFragment).dataToFragment(gsinListBold);
                break;
            case 2:
                ((FontsFragment) currentFragment).dataToFragment(gsinListThin);
                break;
            case 3:
                currentFragment = new FontsOldFragment();
                break;
            default:
                ((FontsFragment) currentFragment).dataToFragment(gsonList);
                break;
        }
        return currentFragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    /**
     * Null entries are skipped and "Bold" is tested first, so a summary with both words lands only
     * in Bold. The Bold and Thin lists are rebuilt on each call.
     */
    public void setData(List<ThemesGson> gsonList) {
        // The caller's list is kept by reference for tab 0, not copied; a null list makes the loop
        // throw after the Bold and Thin lists have already been cleared.
        this.gsonList = gsonList;
        gsinListBold.clear();
        gsinListThin.clear();
        for (ThemesGson t : gsonList) {
            if (t != null) {
                if (t.summary.contains("Bold")) gsinListBold.add(t);
                else if (t.summary.contains("Thin")) gsinListThin.add(t);
            }
        }
    }
}
