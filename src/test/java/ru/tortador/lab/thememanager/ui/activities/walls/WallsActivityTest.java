/*
 * Tests the wallpapers hub and holds the static helpers that the other screen tests import: grid
 * reaches a pager page's list, count reads its size safely, and clickItem lays the list out and
 * taps an item. The hub test checks the starting page and the item counts loaded on each of its
 * three pages.
 */
package ru.tortador.lab.thememanager.ui.activities.walls;

import static org.junit.Assert.assertEquals;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class WallsActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** The grid of a pager's page, for the grids of this area's hubs. */
    public static RecyclerView grid(ViewPager pager, int page) {
        // instantiateItem returns the fragment the adapter holds for that page; its view must
        // already exist, or getView returns null.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return fragment.getView().findViewById(R.id.recycler_engine);
    }

    public static int count(RecyclerView grid) {
        // A grid with no adapter yet counts as 0, so waitFor can poll before data arrives without
        // a null check.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    /** Lays the grid out on a phone-sized screen and taps the item. */
    public static void clickItem(RecyclerView grid, int position) {
        // Exact 1080 by 1920 specs give the grid a full phone-sized area, so view holders are
        // created for the visible items; a position beyond the laid-out rows would have no holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void hubListsWallpapersAndCategories() {
        WallsActivity activity = Robolectric.buildActivity(WallsActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);

        // The hub opens on its middle page, index 1.
        assertEquals(1, pager.getCurrentItem());
        // Pages 1 and 2 load asynchronously; the wait covers both before page 0 is checked.
        waitFor(() -> count(grid(pager, 1)) == 4 && count(grid(pager, 2)) == 2);
        assertEquals(2, count(grid(pager, 0)));
    }
}
