/*
 * Loads the wallpaper catalogue for the screen and publishes it through LiveData: a background
 * thread first replays the cached JSON, then selects a mirror, downloads fresh JSON and, when it
 * differs, re-parses and rewrites the cache. The JSON parser expands each category's number range
 * into one item per wallpaper, applies the optional package filter, shuffles the result and posts
 * both lists. Status strings are posted along the way so the UI can show progress or a connection
 * error. The mirror choice is written to the shared static ApiConfig.baseUrl, so it also affects
 * other code that reads it.
 */
package ru.tortador.lab.thememanager.ViewModel.Walls;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Network.ApiConfig;

public class WallViewModel extends AndroidViewModel {

    /**
     * The default factory can only call a no-argument constructor, so this factory carries the
     * application and package filter into the two-argument constructor for any requested class.
     */
    static public class WallFactory extends android.arch.lifecycle.ViewModelProvider.NewInstanceFactory {
        private final Application application;
        private final String packageFilter;

        public WallFactory(Application application, String packageFilter) {
            this.application = application;
            this.packageFilter = packageFilter;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new WallViewModel(application, packageFilter);
        }
    }

    private String cacheFileName;

    private final MutableLiveData<List<ThemesGson>> wallsLiveData;
    private final MutableLiveData<List<ThemesGson>> categoriesLiveData;
    private final MutableLiveData<String> statusLiveData;
    private String packageFilter;

    /**
     * Replaced by fresh lists on every successful parse rather than cleared, so the list objects
     * already posted to observers stay as they were.
     */
    private List<ThemesGson> wallItems;
    private List<ThemesGson> categories;

    public WallViewModel(Application application, String packageFilter) {
        super(application);

        wallsLiveData = new MutableLiveData<>();
        categoriesLiveData = new MutableLiveData<>();
        statusLiveData = new MutableLiveData<>();
        wallItems = new ArrayList<>();
        categories = new ArrayList<>();
        this.packageFilter = packageFilter;

        cacheFileName = "Walls-2-Data.json";

        // Loading starts as soon as the model exists, so observers attached afterwards get
        // whatever was posted last.
        loadData();
    }

    // Fills new lists each time, so the lists already posted are not changed
    private boolean loadFromJson(String jsonData){
        // Prefix for every generated path; the relative paths are resolved against the base URL
        // elsewhere.
        String wallFormat = "THEMES_EMUI/Walls-2/";

        try {
            JSONArray wallData = new JSONArray(jsonData);
            categories = new ArrayList<>();
            wallItems = new ArrayList<>();

            for (int f = 0; f < wallData.length(); f++) {
                JSONObject c = wallData.getJSONObject(f);

                // Every field is required: a missing key throws JSONException, which abandons the
                // whole parse and returns false with nothing posted.
                int stackNumberMin = c.getInt("beginAt");
                int stackNumberMax = c.getInt("endAt");
                String packageDir = c.getString("package");
                String prefUrl = c.getString("preview_pref");

                ThemesGson categoryItem = new ThemesGson();
                categoryItem.title = packageDir;
                // Categories are never filtered, so the category list always holds every package,
                // even when a filter is set.
                categoryItem.screen = wallFormat + "/" + c.getString("cat_pref");
                categories.add(categoryItem);

                // Inclusive range: beginAt 3, endAt 5, package "Abc" and preview_pref "_p.jpg"
                // give links "THEMES_EMUI/Walls-2/Abc/3" to ".../5", each with screen link plus
                // "_p.jpg". When beginAt is greater than endAt, no items are made, but the
                // category is still added.
                while (stackNumberMin <= stackNumberMax) {
                    String fullItemUrl = wallFormat + packageDir + "/" + stackNumberMin;
                    String fullItemPrefUrl = fullItemUrl + prefUrl;

                    ThemesGson wallItem = new ThemesGson();
                    wallItem.title = packageDir;
                    wallItem.screen = fullItemPrefUrl;
                    wallItem.link = fullItemUrl;

                    wallItems.add(wallItem);

                    stackNumberMin++;
                }
            }

            // A null or empty filter keeps all items. Otherwise only items whose package equals
            // the filter exactly survive, so an unknown filter posts an empty list.
            if (packageFilter != null && !packageFilter.isEmpty()){
                List<ThemesGson> filteredWallItems = new ArrayList<>();

                for (int i = 0; i < wallItems.size(); i++){
                    if(wallItems.get(i).title.equals(packageFilter)){
                        filteredWallItems.add(wallItems.get(i));
                    }
                }
                wallItems = filteredWallItems;
            }

            // The order is reshuffled on every parse, so the cached and the fresh load show
            // different orders.
            Collections.shuffle(wallItems);

            // postValue is used because this runs on the background thread started in loadData.
            categoriesLiveData.postValue(categories);
            wallsLiveData.postValue(wallItems);
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("WallViewModel", "Error reading json");
            return false;
        }
    }

    /**
     * Probes a mirror by requesting the production data file, with a 5 s connect and 2 s
     * read/write timeout. Any IOException or non-2xx status counts as unreachable.
     */
    private boolean isServerReachable(String adress) {
        boolean result = false;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(adress + "THEMES_EMUI/Production/Walls-2-Data.json").build();
        try {
            Response response = client.newCall(request).execute();
            result = response.isSuccessful();
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void loadData(){
        new Thread(() -> {
            try {
                statusLiveData.postValue("Checking internet connection");

                String oldString = "";
                File cacheFile = new File(getApplication().getCacheDir(), cacheFileName);

                Log.i("WallViewModel", "Starting background");
                if (cacheFile.exists()) {
                    Log.i("WallViewModel", "Cache file is exists " + cacheFile.getName());

                    try {
                        // The "\A" delimiter makes the whole file a single token. An empty file
                        // throws NoSuchElementException, which is caught below, and oldString then
                        // stays "".
                        oldString = new Scanner(cacheFile).useDelimiter("\\A").next();
                        loadFromJson(oldString);

                        Log.i("WallViewModel", "Cache file is successfully delivered to UI");
                    } catch (IOException | NullPointerException | JsonSyntaxException | NoSuchElementException e) {
                        Log.e("WallViewModel", "Cache file is failed " + cacheFile.getName() + " " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // The two probes run one after the other before the real download, so a slow
                // mirror adds up to its timeouts to the wait.
                selectServer();

                statusLiveData.postValue("Getting Data");
                Response response = new OkHttpClient().newCall(
                        new Request.Builder().url(ApiConfig.baseUrl + "THEMES_EMUI/Production/" + cacheFileName).build()
                ).execute();

                if (!response.isSuccessful()){
                    Log.e("WallViewModel", "Bad server response: " + response.code());
                    throw new IOException("Bad server response: " + response.code() + " " + response.message());
                }

                String responseString = response.body().string();

                // Data whose hash equals the cached text's hash is neither re-parsed nor
                // rewritten; the cached lists already shown stay in place.
                if ((responseString.hashCode() == oldString.hashCode()) == false) {
                    // Data that does not parse is reported like a bad response and not cached
                    if (!loadFromJson(responseString))
                        throw new IOException("Bad server data");

                    Log.i("WallViewModel", "Cache file to write is exist" + cacheFile.getName());

                    try {
                        Log.i("WallViewModel", "Start writing cache file " + cacheFile.getName());

                        FileOutputStream fos = new FileOutputStream(cacheFile);
                        fos.write(responseString.getBytes());
                        fos.flush();
                        fos.close();

                        Log.i("WallViewModel", "Writing cache done " + cacheFile.getName());

                    } catch (IOException | NullPointerException e){
                        Log.e("WallViewModel", "Writing has failed " + cacheFile.getName() + " " + e.getMessage());
                        e.printStackTrace();
                    }
                }

            } catch (IOException e){
                statusLiveData.postValue("Check your Internet connection");
            }
        }).start(); //END OF BACKGROUND
    }

    // Picks a reachable mirror as base URL, randomly when both respond
    private void selectServer(){
        boolean nz = isServerReachable("http://nz.wallmirror.example/");
        boolean lab = isServerReachable("http://alt.wallmirror.example/");
        if (nz && lab) {
            if (new Random().nextBoolean()) {
                ApiConfig.baseUrl = "http://nz.wallmirror.example/";
            } else ApiConfig.baseUrl = "http://alt.wallmirror.example/";
        } else if (nz) {
            ApiConfig.baseUrl = "http://nz.wallmirror.example/";
        } else if (lab) {
            ApiConfig.baseUrl = "http://alt.wallmirror.example/";
        }
    }

    public LiveData<List<ThemesGson>> getWalls() {
        return wallsLiveData;
    }

    public MutableLiveData<List<ThemesGson>> getCategories() {
        return categoriesLiveData;
    }

    public MutableLiveData<String> getStatus() {
        return statusLiveData;
    }
}
