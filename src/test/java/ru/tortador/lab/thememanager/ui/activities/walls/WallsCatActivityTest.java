package ru.tortador.lab.thememanager.ui.activities.walls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.tortador.lab.thememanager.ui.activities.walls.WallsActivityTest.clickItem;
import static ru.tortador.lab.thememanager.ui.activities.walls.WallsActivityTest.count;
import static ru.tortador.lab.thememanager.ui.activities.walls.WallsActivityTest.grid;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class WallsCatActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void categoryListsItsWallpapers() {
        WallsActivity hub = Robolectric.buildActivity(WallsActivity.class).setup().get();
        ViewPager pager = hub.findViewById(R.id.pager);
        waitFor(() -> count(grid(pager, 2)) == 2);
        clickItem(grid(pager, 2), 1);
        Intent intent = shadowOf(hub).getNextStartedActivity();

        WallsCatActivity category = Robolectric.buildActivity(WallsCatActivity.class, intent).setup().get();
        RecyclerView walls = category.findViewById(R.id.recycler_engine);
        waitFor(() -> count(walls) == 2);
        assertEquals("Space", ((TextView) category.findViewById(R.id.catTitile)).getText().toString());
    }

    @Test
    public void listThatTheServerLacksShowsTheError() {
        Intent intent = new Intent().putExtra("FRAG_PKG_WALL_SEARCH", "Space").putExtra("FRAG_PKG_WALL_URL", "Missing.json");
        WallsCatActivity category = Robolectric.buildActivity(WallsCatActivity.class, intent).setup().get();
        TextView loading = category.findViewById(R.id.loading_pro_themes_text);
        waitFor(() -> loading.getText().toString().equals("Check your Internet connection"));
        assertEquals(View.VISIBLE, loading.getVisibility());
    }
}
