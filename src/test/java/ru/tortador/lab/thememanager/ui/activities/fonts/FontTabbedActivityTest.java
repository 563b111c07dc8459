/*
 * Tests the font collections screen and the older FontTabbedActivity in another package. The new
 * screen's pager holds two collection fragments, the first searchable; tapping a font opens
 * FontInstallActivity, which downloadAndInstall drives against the stub server, failing once with
 * the mirror down before succeeding. The second test reloads the old screen's data and checks that
 * recreated fragments and views list each font once.
 */
package ru.tortador.lab.thememanager.ui.activities.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ru.tortador.lab.thememanager.Managers.Constants;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FontTabbedActivityTest {

    @Before
    public void setUp() {
        FontScreens.prepare();
    }

    /**
     * Downloads the font that the intent opens, first while the mirror is down and then again, and
     * taps on to the install steps, which it answers.
     */
    private static Intent downloadAndInstall(Intent open) {
        FontInstallActivity install = Robolectric.buildActivity(FontInstallActivity.class, open).setup().get();
        Button getFont = install.findViewById(R.id.btn_getFont);
        // The first attempt is made with the mirror down; the button is enabled again once that
        // failure is handled, which the wait detects.
        StubServer.setDown("mirror-a.example", true);
        getFont.performClick();
        TestSupport.waitFor(getFont::isEnabled);
        // The mirror comes back before the retry, so the second download succeeds.
        StubServer.setDown("mirror-a.example", false);
        getFont.performClick();
        // On success the button text changes to the success string, which marks the download as
        // done.
        TestSupport.waitFor(() -> getFont.getText().toString().equals(install.getString(R.string.download_onSuccess_Font)));
        // A third tap on the same button moves on to the install steps, whose intent is returned
        // for checks.
        getFont.performClick();
        return shadowOf(install).getNextStartedActivity();
    }

    @Test
    public void collectionsListSearchAndInstallFonts() {
        FontTabbedActivity activity = Robolectric.setupActivity(FontTabbedActivity.class);
        ViewPager pager = activity.findViewById(R.id.fragmentFontsContainer);
        // instantiateItem gives the fragment the adapter holds for each page, so both grids can be
        // reached without swiping.
        Fragment first = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        Fragment second = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        RecyclerView grid = first.getView().findViewById(R.id.recycler_engine);
        assertEquals(3, FontScreens.waitForItems(grid));
        assertEquals(2, FontScreens.waitForItems(second.getView().findViewById(R.id.recycler_engine)));

        ((EditText) first.getView().findViewById(R.id.search_layout_edittxt)).setText("HAND");
        // The upper-case query still finds Hand Script, so the search ignores case; one of the
        // three fonts remains.
        assertEquals(1, grid.getAdapter().getItemCount());
        FontScreens.clickItem(grid, 0);
        Intent next = downloadAndInstall(shadowOf(activity).getNextStartedActivity());
        // The theme file is named after the font's title.
        assertTrue(new File(Constants.THEMES_PATH, "Hand Script.hwt").isFile());
        assertTrue(next.getBooleanExtra("isFont", false));
        // A normal font carries no default-instruction extra; only the default font link sets it,
        // as checked below.
        assertFalse(next.hasExtra("isFontDefaultInstruction"));

        activity.findViewById(R.id.txt_default_font).performClick();
        next = downloadAndInstall(shadowOf(activity).getNextStartedActivity());
        assertTrue(new File(Constants.THEMES_PATH, "Default EMUI Font.hwt").isFile());
        assertTrue(next.getBooleanExtra("isFontDefaultInstruction", false));
    }

    @Test
    public void theOldCollectionsShowEachFontOnceAfterAReloadOrANewView() {
        // The fully qualified name selects the older activity in the activities.fonts package, not
        // the one in this package.
        ru.tortador.lab.thememanager.activities.fonts.FontTabbedActivity activity = Robolectric.setupActivity(ru.tortador.lab.thememanager.activities.fonts.FontTabbedActivity.class);
        ViewPager pager = activity.findViewById(R.id.fragmentFontsContainer);
        TestSupport.waitFor(() -> pager.getAdapter() != null);
        Fragment first = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        // getData reloads the collections; the wait for the old fragment to be removed shows the
        // pager replaced it.
        activity.getData();
        TestSupport.waitFor(() -> !first.isAdded());

        Fragment all = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        Fragment bold = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        // finishUpdate commits the adapter's pending transaction, so the new fragments get their
        // views.
        pager.getAdapter().finishUpdate(pager);
        // The second collection holds one font.
        assertEquals(1, FontScreens.waitForItems(bold.getView().findViewById(R.id.recycler_engine)));
        // Detaching and attaching rebuilds the first fragment's view; a count of 3 rather than 6
        // shows the fonts were not added twice.
        activity.getSupportFragmentManager().beginTransaction().detach(all).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(all).commitNow();
        assertEquals(3, FontScreens.waitForItems(all.getView().findViewById(R.id.recycler_engine)));
    }
}
