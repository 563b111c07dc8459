/*
 * Tests ThemeLoader against the stub server under Robolectric. Each test resets the server and
 * HWThemes, builds a loader through one of its factories, and passes it to load, whose listener
 * appends every delivered list to loaded and every message to errors. The loader delivers from its
 * own threads, so tests poll with TestSupport.waitFor until a list or an error shows up. They then
 * check titles, counts and the cache file in the application's cache directory. Mirror choice is
 * tested on its own through the static chooseServer and the ApiConfig.baseUrl it sets.
 */
package ru.tortador.lab.thememanager.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.callbacks.ThemeLoadCallback;
import ru.tortador.lab.thememanager.TestSupport;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeLoaderTest {

    /**
     * One entry per onThemesLoaded call, in arrival order, so a test can tell the list read from
     * the cache (index 0) from a later one sent by the server (index 1).
     */
    private final List<List<ThemesGson>> loaded = new ArrayList<>();
    /**
     * Every message passed to showError, in order; tests that expect success check that it stays
     * empty.
     */
    private final List<String> errors = new ArrayList<>();
    private File cacheDir;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The same directory handed to the loader, so a test can seed the cache file beforehand or
        // inspect it afterwards.
        cacheDir = ((Application) RuntimeEnvironment.getApplication()).getCacheDir();
    }

    /**
     * Every call uses the same file name and directory, so a file written by one load is the cache
     * read by the next load in the same test; start comes last, after the name, directory and
     * listener are set.
     */
    private void load(ThemeLoader loader) {
        loader.setFileName("Themes-Data-New.json");
        loader.setCacheDirectory(cacheDir);
        loader.setListener(new ThemeLoadCallback() {
            @Override
            public void onThemesLoaded(List<ThemesGson> themesArray, List<String> categories) {
                loaded.add(themesArray);
            }

            @Override
            public void showError(String error) {
                errors.add(error);
            }

            // Status messages are dropped; no test checks them.
            @Override
            public void showStatus(String status) {
            }
        });
        loader.start();
    }

    private static List<String> titles(List<ThemesGson> themes) {
        List<String> titles = new ArrayList<>();
        for (ThemesGson theme : themes) titles.add(theme.title);
        return titles;
    }

    @Test
    public void loadsTheListSortedAndFilteredForTheDevicesEmuiAndCachesIt() {
        load(ThemeLoader.create(true, true, true, false));
        TestSupport.waitFor(() -> !loaded.isEmpty());

        // SDK 35 is EMUI 5: the EMUI4Only and EMUI3Only themes are dropped
        assertEquals(List.of("Dark Ocean", "Pixel Light", "Samsung Dark"), titles(loaded.get(0)));
        // The server's list must also have been written to the cache, not only delivered.
        assertTrue(new File(cacheDir, "Themes-Data-New.json").length() > 0);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void choosesAMirrorThatAnswers() {
        // With mirror-a and mirror-c marked down, mirror-b is the only host that answers, so it is
        // the only acceptable choice.
        StubServer.setDown("mirror-a.example", true);
        StubServer.setDown("mirror-c.example", true);

        ThemeLoader.chooseServer("Themes-Data-New.json");

        assertEquals("http://mirror-b.example/", ApiConfig.baseUrl);
    }

    @Test
    public void searchKeepsThemesWhoseSummaryHoldsAWord() {
        load(ThemeLoader.newSearch("Cute Samsung"));
        TestSupport.waitFor(() -> !loaded.isEmpty());

        // "Cute Pink" matches too, but it is EMUI4Only
        assertEquals(List.of("Samsung Dark"), titles(loaded.get(0)));
    }

    @Test
    public void anEmptyOrOlderCacheIsReplacedAndItsTypelessThemeDropped() throws Exception {
        File cache = new File(cacheDir, "Themes-Data-New.json");
        // A cache that exists but is zero bytes long; the first load must still deliver all five
        // themes from the server.
        cache.createNewFile();
        load(ThemeLoader.create(false, true, false, false));
        TestSupport.waitFor(() -> !loaded.isEmpty());
        assertEquals(5, loaded.get(0).size());

        loaded.clear();
        // Overwrites the cache with two themes, one without a type and one typed EMUI5; only the
        // typed one may survive the cache pass.
        Files.writeString(cache.toPath(), "[{\"title\":\"Plain\",\"summary\":\"no type\"},"
                + "{\"title\":\"Dark Ocean\",\"summary\":\"old\",\"type\":\"EMUI5\"}]");
        load(ThemeLoader.create(false, true, true, false));
        // Two deliveries are expected here: the cache's list first, then the server's.
        TestSupport.waitFor(() -> loaded.size() == 2);

        // the cache's list, as shown first, is not refilled by the server's
        assertEquals(List.of("Dark Ocean"), titles(loaded.get(0)));
        // The server's list, filtered for this device, holds three themes.
        assertEquals(3, loaded.get(1).size());
    }

    @Test
    public void whenNoMirrorAnswersTheCacheIsShownAndTheErrorReported() {
        // The first load runs while all mirrors are up, so it fills the cache with the full list
        // of five.
        load(ThemeLoader.create(false, true, false, false));
        TestSupport.waitFor(() -> !loaded.isEmpty());
        loaded.clear();
        // All three mirrors go down, so the second load can only show the cache and report the
        // failure.
        for (String host : new String[] {"mirror-a.example", "mirror-b.example", "mirror-c.example"}) {
            StubServer.setDown(host, true);
        }

        load(ThemeLoader.create(true, true, false, false));
        // Waits on the error rather than on a list, because the cached list arrives before the
        // failed server call is reported.
        TestSupport.waitFor(() -> !errors.isEmpty());

        assertEquals(5, loaded.get(0).size());
        // The error text is passed as the assertion message, so a failure prints the actual text.
        assertTrue(errors.get(0), errors.get(0).startsWith("Bad server response: 503"));
    }
}
