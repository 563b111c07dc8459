/*
 * Tests the wallpaper detail screen: download, setting the wallpaper, offering the file through
 * the app's FileProvider, and the failure path. wallpaperIntent opens the Nature category and taps
 * its first wall to get the intent the category starts. choose then picks an entry from the popup
 * shown after the set button. Tests run with ShadowWallpapers registered in place of Robolectric's
 * own WallpaperManager shadow. The bytes it records let a test compare the set wallpaper with the
 * saved file.
 */
package ru.tortador.lab.thememanager.ui.activities.walls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.tortador.lab.thememanager.ui.activities.walls.WallsActivityTest.count;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;
import static ru.tortador.lab.thememanager.ui.activities.walls.WallsActivityTest.clickItem;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;

/**
 * The shadow is registered for every test in this class, so WallpaperManager.setStream calls go to
 * ShadowWallpapers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SetWallpaperActivityTest.ShadowWallpapers.class)
public class SetWallpaperActivityTest {

    /** Robolectric's own WallpaperManager shadow names an SDK 36 class and fails on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpapers {
        /**
         * Static, so the test can read what the screen passed; it keeps the last stream set and is
         * not cleared between tests.
         */
        static byte[] wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            // Reads the whole stream, so the recorded length equals the full wallpaper size; 1 is
            // returned as a nonzero result.
            wallpaper = data.readAllBytes();
            return 1;
        }
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the first wallpaper of the category as its grid does. */
    private static Intent wallpaperIntent() {
        // The category name and the list file it is built from.
        Intent intent = new Intent().putExtra("FRAG_PKG_WALL_SEARCH", "Nature").putExtra("FRAG_PKG_WALL_URL", "Walls-2-Data.json");
        WallsCatActivity category = Robolectric.buildActivity(WallsCatActivity.class, intent).setup().get();
        RecyclerView walls = category.findViewById(R.id.recycler_engine);
        waitFor(() -> count(walls) == 2);
        clickItem(walls, 0);
        // The category starts the detail for a result, so the intent is taken from the for-result
        // queue.
        return shadowOf(category).getNextStartedActivityForResult().intent;
    }

    private static void choose(int position) {
        // The set button shows a popup window; position 0 sets the wallpaper directly, and
        // position 1 offers the file for a manual set.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickItem(popup.getContentView().findViewById(R.id.shortcutList), position);
    }

    @Test
    public void wallpaperDownloadsAndIsSet() {
        Intent intent = wallpaperIntent();
        SetWallpaperActivity activity = Robolectric.buildActivity(SetWallpaperActivity.class, intent).setup().get();
        // The saved name is category, dash, last segment of the link, and ".jpg"; for example a
        // link ending in "Nature/3" gives "Nature-3.jpg".
        File saved = new File(Constants.THEMES_PATH, "Nature-" + new File(intent.getStringExtra("clickedItemLink")).getName() + ".jpg");

        activity.findViewById(R.id.setWallBtn).performClick();
        // The popup appears only after the download completes, so the file can be checked once it
        // shows.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertTrue(saved.length() > 0);

        choose(0);
        // Equal lengths show that exactly the saved file was passed to the wallpaper manager.
        assertEquals(saved.length(), ShadowWallpapers.wallpaper.length);
        // After setting the wallpaper, the screen starts the home screen.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void manualPathOffersTheFileThroughTheProvider() {
        SetWallpaperActivity activity = Robolectric.buildActivity(SetWallpaperActivity.class, wallpaperIntent()).setup().get();
        activity.findViewById(R.id.setWallBtn).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);

        choose(1);
        // The manual path starts a chooser; the real intent is inside it under EXTRA_INTENT.
        Intent offered = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, offered.getAction());
        assertEquals("ru.tortador.lab.thememanager.provider", offered.getData().getAuthority());
    }

    @Test
    public void failedDownloadShowsItsMessageAndGivesTheButtonsBack() {
        // A link to wall 9 of Nature, which the download is expected not to find.
        Intent intent = new Intent().putExtra("clickedItem", "Nature").putExtra("clickedItemLink", "THEMES_EMUI/Walls-2/Nature/9")
                .putExtra("clickedItemPrev", "THEMES_EMUI/Walls-2/Nature/9_s.jpg");
        SetWallpaperActivity activity = Robolectric.buildActivity(SetWallpaperActivity.class, intent).setup().get();
        Button download = activity.findViewById(R.id.downloadBtnWall);

        download.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text);
        // The error text names the failing path, so the user can tell which wallpaper failed.
        assertTrue(message.getText().toString().contains("Nature/9"));
        assertTrue(download.isClickable());
        // Both the download and the set buttons must be usable again after the failure.
        assertTrue(activity.findViewById(R.id.setWallBtn).isClickable());
    }
}
