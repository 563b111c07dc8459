/*
 * Tests APIViewModel built on Home-Categories.json against the stub server. loadedCategories waits
 * until the categories LiveData holds the network result, and the tests then switch
 * BillingManager's premium flag to see whether the exclusive category is added. BillingManager is
 * a singleton, so tearDown turns premium off again; otherwise a purchase made in one test would
 * carry into the next.
 */
package ru.tortador.lab.thememanager.ViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.MainCategories;
import ru.tortador.lab.thememanager.Managers.billing.BillingManager;
import ru.tortador.lab.thememanager.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class APIViewModelTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // Singleton state lives across tests in the same run, so it is reset here.
        BillingManager.getInstance().setPremium(false);
    }

    /**
     * Values posted before the network result, which lack the footer entry, are skipped by this
     * wait.
     */
    private static List<MainCategories> loadedCategories(APIViewModel model) {
        // the network result ends with the footer entry of type 2
        TestSupport.waitFor(() -> model.getCategoriesData().getValue() != null
                && lastType(model.getCategoriesData().getValue()) == 2);
        return model.getCategoriesData().getValue();
    }

    private static int lastType(List<MainCategories> categories) {
        // The type of the last entry; the caller checks first that the list is not null.
        return categories.get(categories.size() - 1).getType();
    }

    @Test
    public void buildsTheCategoriesWithTheirThemesAndNoExclusiveOneWhileUnpaid() {
        APIViewModel model = new APIViewModel((Application) RuntimeEnvironment.getApplication(), "Home-Categories.json", true);

        List<MainCategories> categories = loadedCategories(model);

        // Four entries, the type-2 footer among them, and none of them exclusive while premium is
        // off.
        assertEquals(4, categories.size());
        assertEquals("New themes", categories.get(0).getLocTitle("eng"));
        assertEquals(3, categories.get(0).getThemesList().size());
        for (MainCategories category : categories) {
            assertNotEquals("Exclusive Themes", category.getLocTitle("eng"));
        }
    }

    @Test
    public void aPurchaseAddsTheExclusiveCategorySecond() {
        APIViewModel model = new APIViewModel((Application) RuntimeEnvironment.getApplication(), "Home-Categories.json", true);
        loadedCategories(model);

        // Switching premium on must make the model fetch the exclusive themes and post a list of
        // five entries.
        BillingManager.getInstance().setPremium(true);
        // the list is posted again once the exclusive themes have arrived
        TestSupport.waitFor(() -> model.getCategoriesData().getValue().size() == 5
                && model.getCategoriesData().getValue().get(1).getThemesList() != null);

        MainCategories exclusive = model.getCategoriesData().getValue().get(1);
        assertEquals("Exclusive Themes", exclusive.getLocTitle("eng"));
        assertEquals(2, exclusive.getThemesList().size());
    }

    @Test
    public void aClearedModelNoLongerHearsPurchases() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // without a cache the list is posted once the model holds the server's categories
        File cache = new File(app.getCacheDir(), "Home-Categories.json");
        cache.delete();
        ViewModelStore store = new ViewModelStore();
        // Built through a ViewModelProvider on its own store, so that store.clear() below clears
        // this model.
        APIViewModel cleared = new ViewModelProvider(store, new APIViewModel.APIViewModelFactory(app, "Home-Categories.json", true)).get(APIViewModel.class);
        loadedCategories(cleared);
        // Waits until the first model has written its cache, then deletes it so the second model
        // also starts without a cache.
        TestSupport.waitFor(cache::exists);
        store.clear();
        cache.delete();
        APIViewModel live = new APIViewModel(app, "Home-Categories.json", true);
        loadedCategories(live);

        // both would fetch the exclusive themes, the cleared one first
        BillingManager.getInstance().setPremium(true);
        // Once the live model has added the exclusive category, the cleared one has had the same
        // chance to react.
        TestSupport.waitFor(() -> live.getCategoriesData().getValue().size() == 5);

        // The cleared model keeps its four entries, so it no longer reacted to the purchase.
        assertEquals(4, cleared.getCategoriesData().getValue().size());
    }

    @Test
    public void aFailedFeedReportsTheError() {
        // A downed host makes the stub server answer 503, which the expected error text shows.
        stubserver.StubServer.setDown("themes.example", true);

        APIViewModel model = new APIViewModel((Application) RuntimeEnvironment.getApplication(), "Home-Categories.json", true);

        // await returns the first non-null value of the error LiveData.
        assertEquals("Bad server response: 503 Service Unavailable", TestSupport.await(model.getErrorData()));
    }
}
