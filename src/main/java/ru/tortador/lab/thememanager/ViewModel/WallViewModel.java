/*
 * Loads a JSON list of wallpaper packs for the UI and keeps a cached copy of it. The constructor
 * starts loadWalls, which runs on a new thread. It first parses the copy in the app's cache
 * directory, then downloads the same file name from the server and, when the text differs, parses
 * it again and rewrites the cache. parseJson builds one pack item per entry and one wall item per
 * index, keeps only the walls of one pack when a filter is set, shuffles the walls and posts both
 * lists through LiveData. The nested factory supplies the filter and the cache file name.
 */
package ru.tortador.lab.thememanager.ViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProvider;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Network.ApiConfig;
import ru.tortador.lab.thememanager.Network.ThemeLoader;

public class WallViewModel extends AndroidViewModel {

    /**
     * Holds the filtered, shuffled wall list; postValue from the worker thread delivers it to
     * observers on the main thread.
     */
    private final MutableLiveData<List<ThemesGson>> wallsLiveData = new MutableLiveData<>();
    /**
     * One item per pack, never filtered, in JSON order; its screen field holds the pack's category
     * path built from cat_pref.
     */
    private final MutableLiveData<List<ThemesGson>> packsLiveData = new MutableLiveData<>();
    /**
     * Only ever receives the single connectivity message posted at the end of loadWalls.
     */
    private final MutableLiveData<String> errorLiveData = new MutableLiveData<>();
    private List<ThemesGson> wallItems = new ArrayList<>();
    private List<ThemesGson> packItems = new ArrayList<>();
    /**
     * Pack name to keep; null or empty keeps every wall. It is matched with equals against each
     * wall's title, so case must match exactly.
     */
    private String themeFilter;
    /**
     * Serves twice: as the file name under getCacheDir() and as the last path segment of the
     * download URL.
     */
    private String cacheFileName;

    public WallViewModel(final Application application, String themeFilter, String cacheFileName) {
        super(application);
        this.themeFilter = themeFilter;
        this.cacheFileName = cacheFileName;
        // Loading starts at construction, so the first list can come from the cache before the
        // network reply arrives.
        loadWalls();
    }

    /**
     * Each element gives a pack name, an inclusive index range beginAt..endAt and a suffix
     * appended to every image path. Each parse fills new lists, so lists already posted are not
     * changed, and returns false when the text does not parse. Example: pack "Sea" with beginAt 1,
     * endAt 3 and suffix ".jpg" gives Sea/1.jpg, Sea/2.jpg and Sea/3.jpg. If endAt is below
     * beginAt, the pack is listed with no walls.
     */
    private synchronized boolean parseJson(String content) {
        try {
            JSONArray wallsArray = new JSONArray(content);
            packItems = new ArrayList<>();
            wallItems = new ArrayList<>();
            for (int i = 0; i < wallsArray.length(); i++) {
                JSONObject jObject = wallsArray.getJSONObject(i);
                int begin = jObject.getInt("beginAt");
                int end = jObject.getInt("endAt");
                String name = jObject.getString("package");
                String ext = jObject.getString("preview_pref");
                ThemesGson pack = new ThemesGson();
                pack.title = name;
                pack.screen = "THEMES_EMUI/Walls-2//" + jObject.getString("cat_pref");
                packItems.add(pack);
                for (int f = begin; f <= end; f++) {
                    // screen carries the suffix and link below leaves it off, so index 2 of pack
                    // Sea with suffix .jpg gives Sea/2.jpg and Sea/2.
                    String imgLink = "THEMES_EMUI/Walls-2/" + name + "/" + f + ext;
                    ThemesGson wallItem = new ThemesGson();
                    wallItem.title = name;
                    wallItem.screen = imgLink;
                    wallItem.link = "THEMES_EMUI/Walls-2/" + name + "/" + f;
                    wallItems.add(wallItem);
                }
            }

            // Only walls are filtered. With filter "Sea", walls titled "Sea" survive, while
            // packItems still lists every pack.
            if (themeFilter != null && !themeFilter.isEmpty()) {
                List<ThemesGson> newWallItems = new ArrayList<>();
                for (int i = 0; i < wallItems.size(); i++)
                    if (wallItems.get(i).title.equals(themeFilter))
                        newWallItems.add(wallItems.get(i));
                wallItems = newWallItems;
            }

            // The order is random on each successful parse, so a cache read followed by a changed
            // download can show two different orders.
            Collections.shuffle(wallItems);

            // Packs are posted before walls on each successful parse.
            packsLiveData.postValue(packItems);
            wallsLiveData.postValue(wallItems);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("WallViewModel", "Error reading json");
            return false;
        }
    }

    private void loadWalls() {
        // Each call, including each refresh, starts its own thread.
        new Thread(() -> {
            try {
                String prevContent = "";
                File cachePath = new File(getApplication().getCacheDir(), cacheFileName);

                Log.i("WallViewModel", "Starting background");
                if (cachePath.exists()) {
                    Log.i("WallViewModel", "Cache file is exists " + cachePath.getName());
                    try {
                        // The \A delimiter makes next() return the whole file as one token. An
                        // empty file throws NoSuchElementException, which is caught below and only
                        // logged.
                        Scanner s = new Scanner(cachePath).useDelimiter("\\A");
                        prevContent = s.next();

                        // The result is ignored: if the cached text does not parse, prevContent
                        // still holds it and the download is compared against that text.
                        parseJson(prevContent);

                        Log.i("WallViewModel", "Cache file is successfully delivered to UI");
                    } catch (IOException | NullPointerException | JsonSyntaxException | NoSuchElementException e) {
                        Log.e("WallViewModel", "Cache file is failed " + cachePath.getName() + " " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // Runs before ApiConfig.baseUrl is read for the request below.
                if (!ApiConfig.useLocal)
                    ThemeLoader.chooseServer("Walls-2-Data.json");

                OkHttpClient client = new OkHttpClient();
                // With the default name the URL is baseUrl followed by
                // THEMES_EMUI/Production/Walls-2-Data.json.
                Request request = new Request.Builder()
                        .url(ApiConfig.baseUrl + "THEMES_EMUI/Production/" + cacheFileName)
                        .build();

                // execute() blocks this worker thread, and network failures arrive as IOException,
                // caught at the end.
                Response response = client.newCall(request).execute();

                if (!response.isSuccessful()) {
                    Log.e("WallViewModel", "Bad server response: " + response.code());
                    throw new IOException("Bad server response: " + response.code() + " " + response.message());
                }

                // string() reads the whole body into memory.
                String content = response.body().string();

                // The lists are parsed again and the cache rewritten only when the body's hash
                // differs from the cached text. A body that does not parse is reported like a bad
                // response, and the cache keeps the old text.
                if (content.hashCode() != prevContent.hashCode()) {
                    if (!parseJson(content))
                        throw new IOException("Bad server data");

                    Log.i("WallViewModel", "Cache file to write is exist" + cachePath.getName());
                    try {
                        Log.i("WallViewModel", "Start writing cache file " + cachePath.getName());
                        // Rewrites the whole cache file. A failed write is only logged, and the
                        // lists already posted stay as they are.
                        FileOutputStream fos = new FileOutputStream(cachePath);
                        fos.write(content.getBytes());
                        fos.flush();
                        fos.close();

                        Log.i("WallViewModel", "Writing cache done " + cachePath.getName());
                    } catch (IOException | NullPointerException e) {
                        Log.e("WallViewModel", "Writing has failed " + cachePath.getName() + " " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                // Every I/O failure, including the bad response or data thrown above, ends up
                // as this single connectivity message.
                errorLiveData.postValue("Check your Internet connection");
            }
        }).start();
    }

    public void refresh() {
        // Reads the cache again before the network, so observers may first receive a freshly
        // shuffled list from the cached text.
        loadWalls();
    }

    // получение данных
    public LiveData<List<ThemesGson>> getWalls() {
        return wallsLiveData;
    }

    public MutableLiveData<List<ThemesGson>> getPacks() {
        return packsLiveData;
    }

    public MutableLiveData<String> getError() {
        return errorLiveData;
    }

    // создание ViewModel
    public static class WallViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final String themeFilter, cacheFileName;

        public WallViewModelFactory(Application application, String themeFilter) {
            // Uses Walls-2-Data.json as both the cache name and the remote file name.
            this(application, themeFilter, "Walls-2-Data.json");
        }

        public WallViewModelFactory(Application application, String themeFilter, String cacheFileName) {
            this.application = application;
            this.themeFilter = themeFilter;
            this.cacheFileName = cacheFileName;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends android.arch.lifecycle.ViewModel> T create(final Class<T> modelClass) {
            // modelClass is ignored, so this factory only suits requests for WallViewModel.
            return (T) new WallViewModel(application, themeFilter, cacheFileName);
        }

    }

}
