/*
 * Checks that language tabs filter the font grid: three fonts and three tabs load, selecting the
 * "Russian" tab narrows the grid to two, and the first tab brings back all three.
 */
package ru.tortador.lab.thememanager.ui.activities.fonts;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FontActivityByLangTest {

    @Before
    public void setUp() {
        FontScreens.prepare();
    }

    @Test
    public void languageTabsFilterTheFonts() {
        FontActivityByLang activity = Robolectric.setupActivity(FontActivityByLang.class);
        RecyclerView grid = activity.findViewById(R.id.recycler_engine);
        // Waiting for the grid first ensures the fonts, and the tabs derived from them, have
        // loaded.
        assertEquals(3, FontScreens.waitForItems(grid));
        TabLayout tabs = activity.findViewById(R.id.tabsMain);
        TestSupport.waitFor(() -> tabs.getTabCount() == 3);

        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The tab is found by its label, so the test does not depend on the Russian tab's
            // position.
            if ("Russian".equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
        }
        assertEquals(2, grid.getAdapter().getItemCount());
        // Tab 0 shows every font, so the count returns to the full three.
        tabs.getTabAt(0).select();
        assertEquals(3, grid.getAdapter().getItemCount());
    }
}
