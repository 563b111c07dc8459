/*
 * Loads a JSON theme list on a background thread and hands it to a UI callback through a
 * main-looper Handler. A caller builds an instance with create or newSearch, sets the file name,
 * cache directory and listener, and then calls start once. The worker first delivers any cached
 * copy, optionally probes mirrors to pick a base URL, downloads the list, delivers it again only
 * if it differs from the cache, and then rewrites the cache. Every delivery goes through
 * applyFilters, which sorts or shuffles, gathers categories, filters by EMUI level and search
 * words, and then posts the result. Failures are posted as a status reset followed by an error
 * message.
 */
package ru.tortador.lab.thememanager.Network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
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

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.EmuiEnvironment;
import ru.tortador.lab.thememanager.Managers.callbacks.ThemeLoadCallback;

public class ThemeLoader {

    /**
     * Config variables
     */
    private boolean checkConnection;
    /**
     * When false, categories is never assigned, so the listener receives null for categories.
     */
    private boolean loadCategories;
    /**
     * True sorts with the ThemesGson comparator; false shuffles, so each delivery can arrive in a
     * different order.
     */
    private boolean sortByName;
    private boolean filterByEmui;

    /**
     * Null turns off both reading and writing the cache; it is set only through setCacheDirectory.
     */
    private File cacheFile;
    /**
     * Bound to the main looper, so every listener call runs on the UI thread while loading runs on
     * the worker.
     */
    private Handler handler;
    /**
     * Must be set before start, because the posted tasks call it directly.
     */
    private ThemeLoadCallback listener;
    private Thread worker;

    /**
     * Messages for UI and request settings
     */
    private String errorMessage;
    private String statusMessage;
    /**
     * Appended to every base URL and also used as the cache file name, so it must be set before
     * setCacheDirectory and before start.
     */
    private String fileName;
    /**
     * Null or empty turns the summary search off.
     */
    private String searchQuery;

    /**
     * Worker tasks
     */
    private Runnable errorTask = new Runnable() {
        @Override
        public void run() {
            // Reads errorMessage when the main thread runs this task, not when it is posted.
            listener.showError(errorMessage);
        }
    };

    /**
     * Posted by reportStatus and, like errorTask, reads its field at run time; a null status is
     * passed to the listener unchanged.
     */
    private Runnable statusTask = new Runnable() {
        @Override
        public void run() {
            listener.showStatus(statusMessage);
        }
    };

    /**
     * Data
     */
    private List<ThemesGson> themes;
    /**
     * Replaced by a new list on every applyFilters call while loadCategories is on; otherwise it
     * stays null.
     */
    private List<String> categories;

    /**
     * Config, thread handlers
     */
    private ThemeLoader() {
        checkConnection = false;
        loadCategories = false;
        sortByName = false;
        filterByEmui = false;
        worker = null;
        cacheFile = null;
        themes = new ArrayList<>();
        statusMessage = "";
        errorMessage = "";
        searchQuery = "";
        handler = new Handler(Looper.getMainLooper());

        // The worker is created here, but its lambda reads the fields only when it runs, so
        // setters called before start still take effect.
        createWorker();

        // Runs on the creating thread, before the worker can read EmuiEnvironment.emuiLevel in
        // applyFilters.
        EmuiEnvironment.detectEmui();
    }

    /**
     * Creates new loader instance with predefined configs
     * Call any setters and then .start()
     *
     * @param checkConnection check connection before make a network request
     * @param sortByName      sort by name or randomly
     * @param filterByEmui    filter themes by current Emui version
     * @param loadCategories  load categories list
     * @return ThemeLoader instance
     */
    public static ThemeLoader create(boolean checkConnection, boolean sortByName, boolean filterByEmui, boolean loadCategories) {
        ThemeLoader instance = new ThemeLoader();
        instance.checkConnection = checkConnection;
        instance.sortByName = sortByName;
        instance.filterByEmui = filterByEmui;
        instance.loadCategories = loadCategories;

        return instance;
    }

    /**
     * Keeps only the themes whose type is listed for the given level and replaces the contents of
     * themes with them. Level 0 returns early and keeps everything, while any level outside 0 to 3
     * matches no branch and empties the list. Example: at level 2, types [EMUI5, EMUI4Only, EMUI3]
     * become [EMUI4Only, EMUI3].
     */
    private void filterByVersion(int emuiVersion, List<ThemesGson> source) {
        List<ThemesGson> finalList = new ArrayList<>();
        int index = 0;


        if (emuiVersion == 0)
            return;

        if (emuiVersion == 1) {
            for (int i = 0; i < source.size(); i++) {
                if ("EMUI5".equals(source.get(i).type) || "EMUI4".equals(source.get(i).type) || "EMUI3".equals(source.get(i).type)) {
                    // index always equals finalList's size, so this appends and keeps the source
                    // order.
                    finalList.add(index, source.get(i));
                    index++;
                }
            }
        } else if (emuiVersion == 2) {
            for (int i = 0; i < source.size(); i++) {
                if ("EMUI4".equals(source.get(i).type) || "EMUI4Only".equals(source.get(i).type) || "EMUI3".equals(source.get(i).type)) {
                    finalList.add(index, source.get(i));
                    index++;
                }
            }
        } else if (emuiVersion == 3) {
            for (int i = 0; i < source.size(); i++) {
                if ("EMUI3".equals(source.get(i).type) || "EMUI3Only".equals(source.get(i).type)) {
                    finalList.add(index, source.get(i));
                    index++;
                }
            }
        }

        // source is the same list as themes when this is called from applyFilters, so the result
        // has to be collected before this clear.
        themes.clear();
        themes.addAll(finalList);
    }

    /**
     * Probes three mirrors one after another, each allowed 5 s to connect and 2 s to read, and
     * stores a random reachable one in the static ApiConfig.baseUrl. Example: if only the first
     * and third mirrors answer, servers holds those two and nextInt(2) picks one of them. If no
     * mirror answers, baseUrl keeps its previous value.
     */
    public static void chooseServer(String fileName) {
        boolean isAvailableNZ = isServerReachable("http://mirror-a.example/", fileName);
        boolean isAvailableNSK = isServerReachable("http://mirror-b.example/", fileName);
        boolean isAvailableBLR = isServerReachable("http://mirror-c.example/", fileName);

        List<String> servers = new ArrayList<>();

        if (isAvailableNZ)
            servers.add("http://mirror-a.example/");

        if (isAvailableNSK)
            servers.add("http://mirror-b.example/");

        if (isAvailableBLR)
            servers.add("http://mirror-c.example/");

        if (servers.size() != 0)
            ApiConfig.baseUrl = servers.get(new Random().nextInt(servers.size()));
    }

    /**
     * Requests the theme file itself, so a mirror counts as reachable only if it serves fileName
     * with a 2xx status; any IOException yields false.
     */
    private static boolean isServerReachable(String url, String fileName) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url + "THEMES_EMUI/Production/" + fileName)
                .build();

        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates worker thread
     */
    private void createWorker() {
        worker = new Thread(() -> loadThemes());
    }


    /**
     * Preset for searches: probes the servers, shuffles, filters by EMUI level and skips
     * categories.
     */
    public static ThemeLoader newSearch(String query) {
        ThemeLoader loader = ThemeLoader.create(true, false, true, false);
        loader.setSearchQuery(query);
        return loader;
    }

    /**
     * Body of the worker thread. The cache step and the network step are independent: a broken
     * cache only logs, and the download still runs. As a result the listener can be called twice,
     * first with the cached data and then with the fresh data.
     */
    private void loadThemes() {
        Log.i("GetJsonData", "Starting background");

        String cache = "";
        if (cacheFile != null && cacheFile.exists()) {
            Log.i("GetJsonData", "Cache file is exists " + cacheFile.getName());
            try (Scanner scanner = new Scanner(cacheFile)) {
                // \A matches only at the start of input, so next() returns the whole file as one
                // token; an empty file throws NoSuchElementException, which the catch below
                // handles.
                cache = scanner.useDelimiter("\\A").next();

                // If parseThemes returns null, addAll throws NullPointerException, which this
                // catch also handles.
                themes.addAll(parseThemes(cache));

                applyFilters();

                Log.i("GetJsonData", "Cache file is successfully delivered to UI");
            } catch (IOException | NullPointerException | JsonSyntaxException | NoSuchElementException ex) {
                Log.e("GetJsonData", "Cache file is failed " + cacheFile.getName() + " " + ex.getMessage());
                ex.printStackTrace();
            }
        }

        if (checkConnection) {
            Log.i("GetJsonData", "Checking connection to server");
            reportStatus("Checking connection to server");
            chooseServer(fileName);
        }

        Log.i("GetJsonData", "Getting data...");
        reportStatus("Getting data...");
        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = new Request.Builder()
                .url(ApiConfig.baseUrl + "THEMES_EMUI/Production/" + fileName)
                .build();

        Log.i("GetJsonData", "Creating OkHTTP");
        try {
            Response response = okHttpClient.newCall(request).execute();

            // A non-2xx status becomes an IOException so that it takes the same path as network
            // failures.
            if (!response.isSuccessful()) {
                Log.e("GetJsonData", "Bad server response: " + response.code());
                throw new IOException("Bad server response: " + response.code() + " " + response.message());
            }

            Log.i("GetJsonData", "Reading JSON");
            String content = response.body().string();

            // When the hashes match, the download is neither parsed nor posted, and the UI keeps
            // what the cache delivery sent.
            boolean isHashSame = content.hashCode() == cache.hashCode();
            Log.i("GetJsonData HASH", "Is cache hash is same as network? " + isHashSame);
            if (!isHashSame) {
                // A new list: the cache's list may already be on the UI thread.
                themes = new ArrayList<>();
                themes.addAll(parseThemes(content));

                Log.i("GetJsonData", "JSON is converted to List");

                Log.i("GetJsonData", "Data send to UI");

                applyFilters();
            }

            // Runs after every successful download, even when the hashes matched, and overwrites
            // the whole file.
            if (cacheFile != null) {
                Log.i("GetJsonData", "Cache file to write is exist" + cacheFile.getName());
                try {
                    Log.i("GetJsonData", "Start writing cache file " + cacheFile.getName());
                    FileOutputStream cacheStream = new FileOutputStream(cacheFile);
                    cacheStream.write(content.getBytes());
                    cacheStream.flush();
                    cacheStream.close();
                    Log.i("GetJsonData", "Writing cache done " + cacheFile.getName());
                } catch (IOException | NullPointerException e) {
                    Log.e("GetJsonData", "Writing has failed " + cacheFile.getName() + " " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            // null resets the status display; it is posted before the error, so the two run in
            // that order on the UI thread.
            reportStatus(null);
            reportError(ex.getMessage());
            Log.e("GetJsonData", "General fault! " + ex.getMessage());
        }
    }

    /**
     * The TypeToken subclass keeps the generic List<ThemesGson> type that erasure would drop, so
     * Gson builds ThemesGson elements.
     */
    private List<ThemesGson> parseThemes(String rawThemes) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<ThemesGson>>() {
        }.getType();
        return gson.fromJson(rawThemes, listType);
    }

    /**
     * Categories are gathered after sorting but before the EMUI and search filters. They therefore
     * list every type in the full list, including types that those filters then remove. Example:
     * types [EMUI4, EMUI3, EMUI4] give categories [All, EMUI4, EMUI3], in the sorted or shuffled
     * order.
     */
    private void applyFilters() {
        if (this.sortByName) {
            Collections.sort(themes, new ThemesGson());
        } else {
            Collections.shuffle(themes);
        }

        if (loadCategories) {
            Log.i("GetJsonData", "Looking for categories");
            categories = new ArrayList<>();
            categories.add(0, "All");
            int categoryIndex = 1;
            for (int i = 0; i < themes.size(); i++) {
                if (themes.get(i).type != null && isNewCategory(themes.get(i).type)) {
                    categories.add(categoryIndex, themes.get(i).type);
                    categoryIndex++;
                }
            }
            Log.i("GetJsonData", "Looking for categories Done");
        }

        if(filterByEmui)
            filterByVersion(EmuiEnvironment.emuiLevel, themes);

        if (searchQuery != null && !searchQuery.isEmpty()) {
            // The query is split on runs of whitespace, and a theme is kept if its summary
            // contains any one of the words, case-sensitively. Example: a query of dark blue keeps
            // a summary that contains only blue.
            String[] parts = searchQuery.split("\\s+");
            List<ThemesGson> finalList = new ArrayList<>();

            for (int i = 0; i < themes.size(); i++) {
                for (String part : parts) {
                    if (themes.get(i).summary.contains(part)) {
                        finalList.add(themes.get(i));
                        break;
                    }
                }
            }

            themes.clear();
            themes.addAll(finalList);
        }

        // The lists as they stand now, since the worker may go on to replace them.
        List<ThemesGson> readyThemes = themes;
        List<String> readyCategories = categories;
        handler.post(() -> listener.onThemesLoaded(readyThemes, readyCategories));
    }

    /**
     * Linear scan over the categories gathered so far, including the leading All entry, so a type
     * named All is never added a second time.
     */
    private boolean isNewCategory(String type) {
        for (int i = 0; i < categories.size(); i++) {
            if (type.equals(categories.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends an error to UI
     *
     * @param errorMessage error message from General fault!
     */
    private void reportError(String errorMessage) {
        Log.e("GetJsonData", errorMessage + " " + this.fileName);
        this.errorMessage = errorMessage;
        handler.post(errorTask);
    }

    /**
     * Sends status to UI (Use null to reset status screen)
     *
     * @param statusMessage general status of network request
     *                      - Getting data...
     *                      - Checking connection to server
     */
    private void reportStatus(String statusMessage) {
        this.statusMessage = statusMessage;
        handler.post(statusTask);
    }

    /**
     * Works once per instance, since a Thread can be started only once.
     */
    public void start() {
        this.worker.start();
    }

    public void setCacheDirectory(File cacheDirectory) {
        // Reads fileName at call time, so setFileName must be called first.
        this.cacheFile = new File(cacheDirectory, this.fileName);
    }

    public void setListener(ThemeLoadCallback listener) {
        this.listener = listener;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }
}
