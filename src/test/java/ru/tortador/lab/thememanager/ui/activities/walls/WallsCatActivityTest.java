/*
 * Tests the wallpaper category screen and its WallViewModel. Opening a category from the hub's
 * third page shows its walls and title, and the first load caches the list file in the cache
 * directory. A refresh reads that cache without duplicating walls. A list that does not parse
 * leaves the cached one on screen and on disk, and a list the server lacks shows the connection
 * message.
 */
package ru.tortador.lab.thememanager.ui.activities.walls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.tortador.lab.thememanager.ui.activities.walls.WallsActivityTest.clickItem;
import static ru.tortador.lab.thememanager.ui.activities.walls.WallsActivityTest.count;
import static ru.tortador.lab.thememanager.ui.activities.walls.WallsActivityTest.grid;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;

import android.arch.lifecycle.ViewModelProviders;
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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;
import ru.tortador.lab.thememanager.ViewModel.WallViewModel;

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
        // The second item on page 2 is the Space category, as the title check below confirms.
        clickItem(grid(pager, 2), 1);
        Intent intent = shadowOf(hub).getNextStartedActivity();

        WallsCatActivity category = Robolectric.buildActivity(WallsCatActivity.class, intent).setup().get();
        RecyclerView walls = category.findViewById(R.id.recycler_engine);
        waitFor(() -> count(walls) == 2);
        assertEquals("Space", ((TextView) category.findViewById(R.id.catTitile)).getText().toString());

        // A refresh reads the list that the first load cached and shows each wall once.
        WallViewModel model = ViewModelProviders.of(category).get(WallViewModel.class);
        // The cache file is named after the list file, inside the screen's cache directory.
        File cache = new File(category.getCacheDir(), intent.getStringExtra("FRAG_PKG_WALL_URL"));
        waitFor(() -> cache.length() > 0);
        // The current list is kept so the wait can tell when refresh publishes a new list object.
        List<ThemesGson> shown = model.getWalls().getValue();
        model.refresh();
        waitFor(() -> model.getWalls().getValue() != shown);
        // Still two items after the refresh, so the cached walls were not added on top of the
        // shown ones.
        assertEquals(2, count(walls));
    }

    @Test
    public void listThatDoesNotParseKeepsTheCachedOne() throws Exception {
        // A one-package cache whose walls run from beginAt 1 to endAt 2, giving the two walls
        // counted below.
        String cached = "[{\"package\":\"Space\",\"beginAt\":1,\"endAt\":2,\"preview_pref\":\"_s.jpg\",\"cat_pref\":\"Space.jpg\"}]";
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Font-Data.json");
        // Font-Data.json is loaded as a wall list here; the test expects it not to parse, so the
        // screen has to fall back on this cache.
        Files.write(cache.toPath(), cached.getBytes());
        Intent intent = new Intent().putExtra("FRAG_PKG_WALL_SEARCH", "Space").putExtra("FRAG_PKG_WALL_URL", "Font-Data.json");
        WallsCatActivity category = Robolectric.buildActivity(WallsCatActivity.class, intent).setup().get();
        WallViewModel model = ViewModelProviders.of(category).get(WallViewModel.class);
        // The parse failure is published as an error, not as an empty list.
        waitFor(() -> model.getError().getValue() != null);
        assertEquals(2, count(category.findViewById(R.id.recycler_engine)));
        // The failed load must not overwrite the cache file.
        assertEquals(cached, new String(Files.readAllBytes(cache.toPath())));
    }

    @Test
    public void listThatTheServerLacksShowsTheError() {
        Intent intent = new Intent().putExtra("FRAG_PKG_WALL_SEARCH", "Space").putExtra("FRAG_PKG_WALL_URL", "Missing.json");
        WallsCatActivity category = Robolectric.buildActivity(WallsCatActivity.class, intent).setup().get();
        TextView loading = category.findViewById(R.id.loading_pro_themes_text);
        // A list missing on the server shows this message in the loading text, which stays
        // visible.
        waitFor(() -> loading.getText().toString().equals("Check your Internet connection"));
        assertEquals(View.VISIBLE, loading.getVisibility());
    }
}
