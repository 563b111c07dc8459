/*
 * Robolectric tests of the main screen's pages. Each test makes one page fragment through
 * ThemesPagerAdapter and adds it to a bare AppCompatActivity. It then polls with waitFor until the
 * page's list or message shows what the stub servers answered. page() stores that activity in
 * host, which the tests later use to find views and, through shadowOf, to read the next intent a
 * click started. The asserted counts and titles come from the stub data, so they change when that
 * data changes.
 */
package ru.tortador.lab.thememanager.ui.fragments.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.tortador.lab.thememanager.TestSupport.waitFor;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.TestSupport;
import ru.tortador.lab.thememanager.adapters.ThemeGridAdapter;
import ru.tortador.lab.thememanager.ui.activities.themes.CategoriesActivity;
import ru.tortador.lab.thememanager.ui.activities.themes.ThemeInstallActivity;
import ru.tortador.lab.thememanager.view.pagers.ThemesPagerAdapter;
import stubserver.StubServer;

/** The pages of the main screen: home, newest and categories. */
@RunWith(RobolectricTestRunner.class)
public class ThemesPagesTest {

    /**
     * The activity each test checks. It is set by page() or directly by a test, and shadowOf(host)
     * reads the intents that clicks on its views started.
     */
    private AppCompatActivity host;

    /** Shows page `position` of the four-tab main screen and returns its list once it holds `count` items. */
    private RecyclerView page(int position, int count) {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The pager adapter only serves as a factory for the page fragment here; it is never
        // attached to a ViewPager.
        Fragment page = new ThemesPagerAdapter(host.getSupportFragmentManager(), 4).getItem(position);
        // commitNow attaches the fragment synchronously on the already resumed activity, so
        // getView() on the next line has a view to search.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView list = page.getView().findViewById(R.id.recycler_engine);
        // Loading ends on other threads, so this polls until the adapter exists and holds exactly
        // count items. The null check comes first because the adapter may not be set yet.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // The list is measured and laid out by hand so that view holders exist for
        // findViewHolderForAdapterPosition. The 4000-pixel height leaves room for every row the
        // tests read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /**
     * Text of the tile at position. The list must already be laid out there, or
     * findViewHolderForAdapterPosition gives null and this throws NullPointerException.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.android_gridview_text)).getText().toString();
    }

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void homeListsCategoriesWithTheirThemes() throws Exception {
        // New themes, Dark themes, the single Pixel tile and the footer; no exclusive category unpaid
        RecyclerView home = page(0, 4);
        assertEquals("New themes", title(home, 0));
        assertEquals("Dark themes", title(home, 1));
        assertEquals("Pixel Light", title(home, 2));
        // rec_hor is the horizontal strip inside the Dark themes row, which holds that category's
        // two themes.
        RecyclerView strip = home.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rec_hor);
        assertEquals(2, strip.getAdapter().getItemCount());

        // A click on a theme in the strip must start ThemeInstallActivity with the theme in the
        // clickedItem extra; only the extra's mention of Dark is checked.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(ThemeInstallActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("clickedItem").contains("Dark"));
    }

    @Test
    public void newestListsThemesAndFiltersByTypedText() throws Exception {
        // On the four-tab pager, position 2 is the newest page, whose grid starts with three
        // themes.
        RecyclerView grid = page(2, 3);
        ((EditText) host.findViewById(R.id.search_layout_edittxt)).setText("dark");
        // Typing refilters the grid asynchronously. Two of the three themes match "dark", so the
        // wait ends at two.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // The adapter's items changed, so the grid is laid out again to build holders for them
        // before title() reads them.
        grid.layout(0, 0, 1000, 4000);
        assertTrue(title(grid, 0).contains("Dark") && title(grid, 1).contains("Dark"));
    }

    @Test
    public void newestShowsTheErrorWhenNoMirrorAnswers() throws Exception {
        // Downs all three mirror hosts, so each of them answers 503. The loop variable shadows the
        // host field, which the next line assigns.
        for (String host : new String[]{"mirror-a.example", "mirror-b.example", "mirror-c.example"}) StubServer.setDown(host, true);
        // Built by hand rather than through page(), which would wait for a filled list that never
        // comes.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // without the pro tab, newest is the second page
        Fragment page = new ThemesPagerAdapter(host.getSupportFragmentManager(), 3).getItem(1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The error text is found through the activity, and the wait ends once it shows the 503
        // status.
        TextView message = host.findViewById(R.id.loading_pro_themes_text);
        waitFor(() -> message.getText().toString().contains("503"));
    }

    @Test
    public void categoryOpensItsThemes() throws Exception {
        // Page 3 is categories. The position of Dark is searched for rather than assumed, so the
        // order of categories does not matter.
        RecyclerView categories = page(3, 3);
        int dark = 0;
        while (!((ThemeGridAdapter) categories.getAdapter()).getItem(dark).title.equals("Dark")) dark++;
        categories.findViewHolderForAdapterPosition(dark).itemView.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), intent.getComponent().getClassName());

        // The captured intent is replayed into a real CategoriesActivity, so the category it
        // carries is the one the click chose.
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        assertEquals("Dark", ((TextView) activity.findViewById(R.id.catTitile)).getText().toString());
        RecyclerView themes = activity.findViewById(R.id.recycler_engine);
        // Dark holds two themes, as the home strip showed.
        waitFor(() -> themes.getAdapter() != null && themes.getAdapter().getItemCount() == 2);
    }
}
