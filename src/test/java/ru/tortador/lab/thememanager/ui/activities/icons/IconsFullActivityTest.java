/*
 * Walks the icon flow end to end. The icons hub lists packs on its pager's first page, and tapping
 * one starts the pack's download screen. That screen shows the pack size in its button label. A
 * click saves the .hwt file under THEMES_PATH and starts InstallScrollActivity with isIcons set.
 * Pager grids are reached through the grid, count and clickItem helpers of WallsActivityTest.
 */
package ru.tortador.lab.thememanager.ui.activities.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.tortador.lab.thememanager.ui.activities.walls.WallsActivityTest.count;
import static ru.tortador.lab.thememanager.ui.activities.walls.WallsActivityTest.grid;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;
import static ru.tortador.lab.thememanager.ui.activities.walls.WallsActivityTest.clickItem;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ui.activities.InstallScrollActivity;
import ru.tortador.lab.thememanager.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class IconsFullActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void packShowsItsSizeDownloadsAndOpensTheInstallSteps() {
        IconsFullActivity hub = Robolectric.buildActivity(IconsFullActivity.class).setup().get();
        ViewPager pager = hub.findViewById(R.id.pager);
        // The pack list loads asynchronously, so the test waits for both items before tapping the
        // first.
        waitFor(() -> count(grid(pager, 0)) == 2);
        clickItem(grid(pager, 0), 0);

        // Robolectric only records the intent the hub started, so the test replays it into a new
        // controller to get the real download screen.
        ActivityController<IconDownloadActivity> controller = Robolectric.buildActivity(IconDownloadActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        IconDownloadActivity pack = controller.get();
        Button download = pack.findViewById(R.id.icon_down_button);
        // The size is fetched asynchronously; the regex waits for a label ending in a space and a
        // whole megabyte count in brackets, such as " (12 MB)".
        waitFor(() -> download.getText().toString().matches(".* \\(\\d+ MB\\)"));
        // The title is read now because the downloaded file is named title + ".hwt".
        String title = ((android.widget.TextView) pack.findViewById(R.id.icons_down_title)).getText().toString();

        // The lifecycle round trip before the click checks that a screen that was left and resumed
        // still downloads and navigates.
        controller.pause().stop().restart().resume();
        download.performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line can still take it.
        waitFor(() -> shadowOf(pack).peekNextStartedActivity() != null);
        Intent steps = shadowOf(pack).getNextStartedActivity();
        assertEquals(InstallScrollActivity.class.getName(), steps.getComponent().getClassName());
        assertTrue(steps.getBooleanExtra("isIcons", false));
        // A non-empty file proves the bytes were written, not just that navigation happened.
        assertTrue(new File(Constants.THEMES_PATH, title + ".hwt").length() > 0);
    }
}
