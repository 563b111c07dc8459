/*
 * Builds the category list for one theme key and keeps it in step with the user's premium status.
 * A worker thread, started by the constructor and by reload, first posts any cached list. It then
 * fetches the categories, downloads each category's themes, inserts an exclusive category when
 * premium, and drops categories without themes. It appends one MainCategories(2) and caches the
 * result, posting it when it differs from the cached text. A billing listener inserts or removes
 * the exclusive category at index 1 of the shared list and reposts it; onCleared unregisters it,
 * and a failed load posts to errorData and wipes the app cache directory.
 */
package ru.tortador.lab.thememanager.ViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.os.Looper;
import android.util.Log;

import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.google.gson.Gson;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.tortador.lab.thememanager.Classes.MainCategories;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.CacheHolder.JsonCacheHelper;
import ru.tortador.lab.thememanager.Managers.CacheHolder.ThemesCache;
import ru.tortador.lab.thememanager.Managers.billing.BillingManager;
import ru.tortador.lab.thememanager.Managers.StorageManager;
import ru.tortador.lab.thememanager.Network.RequestUrls;
import ru.tortador.lab.thememanager.R;

public class APIViewModel extends AndroidViewModel {

    private String logTag = "APIViewModel";
    private final String themeKey;
    /**
     * Null until the first fetch in loadCategories completes, and the billing listener does
     * nothing while it is null. It is replaced on every load and edited by the listener from other
     * threads.
     */
    private List<MainCategories> categories;

    private final MutableLiveData<List<MainCategories>> categoriesData = new MutableLiveData<>();
    private final MutableLiveData<List<ThemesGson>> themesData = new MutableLiveData<>();
    /**
     * Receives "Empty set" when no category has themes, or the exception message of a failed load.
     */
    private final MutableLiveData<String> errorData = new MutableLiveData<>();
    /**
     * Kept so onCleared can pass the same instance to removePropertyChangeListener.
     */
    private PropertyChangeListener billingListener;

    public APIViewModel(Application application, String themeKey, boolean downloadPopoular) {
        super(application);
        this.themeKey = themeKey;

        // Loading starts before the listener is registered; a billing event that arrives before
        // categories is set is ignored, not queued.
        loadCategories();

        BillingManager.getInstance().addPropertyChangeListener(billingListener = event -> {
            Log.i("BillingFeatures", "View Model got update on changed property: " + event.getPropertyName() + " [old -> " + event.getOldValue() + "] | [new -> " + event.getNewValue() + "]");
            if (categories != null) {
                // A new value of TRUE means premium was gained; any other value is treated as loss
                // of premium.
                if (event.getNewValue().equals(Boolean.TRUE)) {
                    Log.i("BillingFeatures", "View Model will add Exclusive themes");
                    // addExclusiveThemes makes a blocking network call, so on the main thread it
                    // is moved to a new thread; on any other thread it runs directly in the
                    // caller's thread.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    addExclusiveThemes(true);
                                } catch (IOException e) {
                                    Log.i("BillingFeatures", "Addding themes was not susseful " + e.toString());
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        try {
                            addExclusiveThemes(true);
                        } catch (IOException e) {
                            Log.i("BillingFeatures", "Addding themes was not susseful " + e.toString());
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.i("BillingFeatures", "View Model will remove Exclusive themes");
                    try {
                        // Removal happens only when index 1 carries the English title "Exclusive
                        // Themes"; with fewer than two categories get(1) throws, and the catch
                        // below absorbs it.
                        if (categories.get(1).getLocTitle("eng").equals("Exclusive Themes")) {
                            categories.remove(1);
                            postCategories(categories);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * MainCategories.getTypeToken supplies the generic list type Gson needs to build
     * MainCategories elements.
     */
    private List<MainCategories> parseCategories(String JSON) {
        Gson gson = new Gson();
        return gson.fromJson(JSON, MainCategories.getTypeToken());
    }

    /**
     * Shuffles each category's themes in place, then posts the same list object through postValue,
     * so this may be called from any thread. A category whose themes list is null makes shuffle
     * throw; that is logged and the loop goes on, so one bad category does not stop the post.
     */
    private void postCategories(List<MainCategories> mainCategories) {
        //Shuffle Themes in List
        for (int i = 0; i < mainCategories.size(); i++) {
            MainCategories mainCategory = mainCategories.get(i);
            try {
                //Main Categories themes list shuffle
                Collections.shuffle(mainCategory.getThemesList());
            } catch (NullPointerException e) {
                Log.e(logTag, "NullPointerException in sendData(), details: " + e);
            }
        }
        //Post output
        categoriesData.postValue(mainCategories);
    }

    private void addExclusiveThemes(boolean update) throws IOException {
        // Requires at least two categories, since get(1) is read first. Checking the query at
        // index 1 keeps a repeated premium event from inserting a second exclusive category.
        if (!categories.get(1).getQuery().equals("Exclusive Themes")) {
            Log.i("BillingFeatures", "Adding Exclusive Themes");
            MainCategories exlCtg = new MainCategories();
            HashMap<String, String> titles = new HashMap<>();
            titles.put("eng", getApplication().getString(R.string.exlThemesTitle));
            exlCtg.setTitle(titles);
            exlCtg.setQuery("Exclusive Themes");
            // The category is inserted before its themes are fetched. If fetchExclusiveThemes
            // throws, the category stays at index 1 with its themes list unset, and during
            // loadCategories the prune step then removes it.
            categories.add(1, exlCtg);
            categories.get(1).setThemesList(fetchExclusiveThemes());
            // loadCategories passes false because it posts the finished list itself; the billing
            // listener passes true to publish the change at once.
            if (update) postCategories(categories);
        }
    }


    /**
     * Deletes depth-first, so children go before their directory, and the first failed delete
     * stops the walk and returns false. Null, or a path that is neither a file nor a directory,
     * returns false.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String name : fileOrDirectory.list()) {
                File child = new File(fileOrDirectory, name);
                if (!deleteRecursive(child))
                    return false;
            }
            return fileOrDirectory.delete();
        }
        return fileOrDirectory != null && fileOrDirectory.isFile() && fileOrDirectory.delete();
    }


    /**
     * Blocking GET of one category's themes; a non-2xx status becomes an IOException, which
     * loadCategories catches for each category separately.
     */
    private List<ThemesGson> downloadThemes(String query) throws IOException {
        String url;

        url = buildThemesUrl(query);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();

        if (!response.isSuccessful()) {
            throw new IOException("Bad server response: " + response.code() + " " + response.message());
        }

        String themesJSON = response.body().string();

        Gson gson = new Gson();
        return gson.fromJson(themesJSON, ThemesGson.getTypeToken());
    }

    private String buildThemesUrl(String query) {
        // An empty query asks for the latest-themes URL and any other query goes to the by-query
        // URL; both carry StorageManager's URL parameter.
        return query.isEmpty() ? RequestUrls.latestThemesUrl(StorageManager.getInstance().getUrlParameter())
                : RequestUrls.themesByQueryUrl(StorageManager.getInstance().getUrlParameter(), query);
    }

    private void loadCategories() {
        new Thread(() -> {
            ThemesCache cache = ThemesCache.create(getApplication().getCacheDir(), themeKey);
            JsonCacheHelper jsch = JsonCacheHelper.getInstance();

            // The cached list is posted first, so observers get data before the network round
            // trip; cachedJson is kept for comparison with the fresh result.
            String cachedJson = cache.read();
            List<MainCategories> list = jsch.fromJson(cachedJson, MainCategories.getTypeToken());
            if (list != null) postCategories(list);

            try {
                DeviceBandwidthSampler.getInstance().startSampling();
                // Synchronized, since a billing change inserts or removes the exclusive category
                // from another thread.
                categories = Collections.synchronizedList(fetchCategories());
                DeviceBandwidthSampler.getInstance().stopSampling();

                // A failing category is logged and skipped; its themes list stays unset, so the
                // prune below drops it. A copy is walked, so an insert meanwhile shifts nothing.
                for (MainCategories category : new ArrayList<>(categories)) {
                    try {
                        DeviceBandwidthSampler.getInstance().startSampling();
                        category.setThemesList(downloadThemes(category.getQuery()));
                        DeviceBandwidthSampler.getInstance().stopSampling();
                    } catch (Exception e) {
                        Log.i(logTag, "Error in downloadTask() -> getThemesGsonData(), cause: " + e);
                    }
                }

                // Any error from the premium check or the exclusive fetch is swallowed, so the
                // regular categories still load.
                try {
                    if (BillingManager.getInstance().isPremium()) {
                        addExclusiveThemes(false);
                    }
                } catch (Exception e) {
                }

                //Delete categories whose ThemesList is null or empty
                for (Iterator<MainCategories> iterator = categories.iterator(); iterator.hasNext(); ) {
                    MainCategories r = iterator.next();
                    if (r.getThemesList() != null) {
                        if (r.getThemesList().isEmpty()) {
                            iterator.remove();
                        }
                    } else {
                        iterator.remove();
                    }
                }

                // When every category was pruned, the cache is left untouched and nothing is
                // posted to categoriesData.
                if (categories.isEmpty())
                    errorData.postValue("Empty set");
                else {
                    // Appended after the prune, so the prune never checks its themes list; it
                    // becomes part of both the posted list and the cached JSON.
                    categories.add(new MainCategories(2));

                    String categoriesJson = jsch.toJson(categories);
                    // Posting only on a text difference avoids reposting what was already shown
                    // from the cache; the cache is rewritten either way.
                    if (JsonCacheHelper.isDifferent(categoriesJson, cachedJson)) postCategories(categories);
                    cache.write(categoriesJson);
                }

            } catch (Exception e) {
                // Reached when the category list itself cannot be fetched or parsed, or a later
                // step outside the inner catches fails. The whole cache directory is cleared, so
                // the next load has no cached list to show first.
                Log.i(logTag, "General failure in downloadTask(), cause: " + e);
                clearCache();
                errorData.postValue(e.getLocalizedMessage());
            }
        }).start();
    }

    /**
     * Deletes everything under the app cache directory, not only this key's cache, and ignores any
     * failure.
     */
    private void clearCache() {
        try {
            deleteRecursive(getApplication().getCacheDir());
        } catch (Exception e) {
        }
    }

    private List<MainCategories> fetchCategories() throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url("http://themes.example/THEMES_EMUI/Production/" + themeKey).build();
        Response response = client.newCall(request).execute();

        if (!response.isSuccessful())
            throw new IOException("Bad server response: " + response.code() + " " + response.message());

        return parseCategories(response.body().string());
    }

    private List<ThemesGson> fetchExclusiveThemes() throws IOException {
        String url;

        url = RequestUrls.getExclusiveThemesUrl(StorageManager.getInstance().getUrlParameter());

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();

        if (!response.isSuccessful()) {
            throw new IOException("Bad server response: " + response.code() + " " + response.message());
        }

        String themesJSON = response.body().string();
        Log.i("getExlusiveThemes", "Exl Themes Server json is: " + themesJSON);

        Gson gson = new Gson();
        return gson.fromJson(themesJSON, ThemesGson.getTypeToken());
    }

    @Override
    protected void onCleared() {
        // Unregisters the listener added in the constructor, so billing events stop editing this
        // view model's categories after it is cleared.
        BillingManager.getInstance().removePropertyChangeListener(billingListener);
    }

    public void reload() {
        // Starts a full new load on a new thread, which posts the cached list first again; an
        // earlier load that is still running is not stopped.
        loadCategories();
    }


    /**
     * Get Live data
     */
    public LiveData<List<MainCategories>> getCategoriesData() {
        return categoriesData;
    }

    public LiveData<List<ThemesGson>> getThemesData() {
        return themesData;
    }

    public LiveData<String> getErrorData() {
        return errorData;
    }


    /**
     * Creating APIViewModelFactory
     */
    public static class APIViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final String themeKey;
        private final boolean popoularReq;

        public APIViewModelFactory(Application application, String themeKey, boolean popoular) {
            this.application = application;
            this.themeKey = themeKey;
            this.popoularReq = popoular;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is not consulted; each call creates a new APIViewModel from the three
            // stored values.
            return (T) new APIViewModel(application, themeKey, popoularReq);
        }
    }
}
