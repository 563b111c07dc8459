/*
 * Background task that checks two server URLs, picks one that answers HTTP 200, downloads a JSON
 * array of ThemesGson from it and returns the items in random order. When both servers answer, a
 * stored percentage from the "Server" shared preferences decides how often params[0] is chosen.
 * The chosen server is recorded through RunnableManager. While parsing, the task also collects the
 * distinct type values, after a leading "All", for the second callback style. Each constructor
 * sets one of the two delegates, and onPostExecute calls whichever one is set.
 */
package ru.tortador.lab.thememanager.Asyn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.RunnableManager;

public class DownloadJsonTask extends AsyncTask<String, Void, List<ThemesGson>> {

    private AsyncResponse delegate = null;//Call back interface
    private AsyncResponseWithString delegate2 = null;//Call back interface
    /**
     * Filled on the background thread and read in onPostExecute; an AsyncTask instance runs only
     * once, so it is never reset.
     */
    private List<String> itemsTypesList = new ArrayList<>();
    private SharedPreferences sharedPreferences;

    public DownloadJsonTask(AsyncResponse delegate, Context contex) {
        // Only this constructor reads preferences; the other leaves sharedPreferences null, so
        // getData falls back to 60.
        sharedPreferences = contex.getSharedPreferences("Server", Context.MODE_PRIVATE);
        this.delegate = delegate;
    }

    public DownloadJsonTask(AsyncResponseWithString delegate) {
        this.delegate2 = delegate;
    }

    @Override
    protected List<ThemesGson> doInBackground(String... params) {
        String url = "";
        List<ThemesGson> themesGsonArrayList = new ArrayList<>();

        // Both checks run one after the other before any download, each limited by a 3 s connect
        // timeout and a 10 s read timeout.
        boolean server0 = checkUrl(params[0]);
        boolean server1 = checkUrl(params[1]);

        // percentage chance of picking server[0] when both servers respond
        int NZServerChance = getData();

        if (server0 && server1) {
            // Both servers are reachable, pick one at random
            int random = new Random().nextInt(101);

            if (random > NZServerChance) {
                url = params[1];
                RunnableManager.setCurrentServer1();
            } else {
                url = params[0];
                RunnableManager.setCurrentServer0();
            }
        } else if (server0) {
            RunnableManager.setCurrentServer0();
            url = params[0];
        } else if (server1) {
            RunnableManager.setCurrentServer1();
            url = params[1];
        }

        // If neither server answers, url stays empty, new URL throws MalformedURLException (an
        // IOException) and the empty list is returned, with no current server set.
        try {
            InputStreamReader reader = new InputStreamReader(new URL(url).openStream());

            TypeToken<List<ThemesGson>> token = new TypeToken<List<ThemesGson>>() {
            };

            themesGsonArrayList = new Gson().fromJson(reader, token.getType());
            // An empty body parses to null: it counts as an empty list.
            if (themesGsonArrayList == null) themesGsonArrayList = new ArrayList<>();

            int count = 1;
            // "All" is added only after a successful parse; if fetching or parsing fails, the type
            // list stays empty.
            itemsTypesList.add(0, "All");

            try {
                for (int i = 0; i < themesGsonArrayList.size(); i++) {
                    // A null entry in the array makes get(i).type throw; the inner catch then
                    // stops collecting types but keeps the parsed list.
                    if (themesGsonArrayList.get(i).type != null && checkAgainTypeList(themesGsonArrayList.get(i).type)) {
                        // Types keep the order they are first seen, after "All": types A, B, A
                        // give ["All", "A", "B"].
                        itemsTypesList.add(count, themesGsonArrayList.get(i).type);
                        count++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (IOException | JsonSyntaxException | JsonIOException e) {
        }


        // Shuffling runs on every path, including the empty list left after a failure.
        Collections.shuffle(themesGsonArrayList);
        return themesGsonArrayList;
    }

    /**
     * Returns true if the type is not yet in itemsTypesList
     */
    private boolean checkAgainTypeList(String input) throws NullPointerException {
        // Each call scans the whole list, so collecting types costs items times distinct types
        // comparisons.
        for (int i = 0; i < itemsTypesList.size(); i++) if (input.equals(itemsTypesList.get(i))) return false;

        return true;
    }

    private boolean checkUrl(String url1) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(url1);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("GET");
            conn.connect();
            // Only 200 counts as available; any other status, such as 204 or 500, gives false.
            int connectionResponse = conn.getResponseCode();
            return connectionResponse == HttpURLConnection.HTTP_OK;
        } catch (IOException ioException) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private int getData() {
        // 60 is used when the key is absent or when no preferences were given.
        return sharedPreferences != null ? sharedPreferences.getInt("NZServer", 60) : 60;
    }

    @Override
    protected void onPostExecute(List<ThemesGson> result) {
        // result is never null, because every path in doInBackground ends with a list, possibly
        // empty.
        if (delegate != null) delegate.processFinish(result);
        if (delegate2 != null)
            delegate2.processFinish2(result, itemsTypesList);
    }


    public interface AsyncResponse {
        void processFinish(List<ThemesGson> result);
    }

    public interface AsyncResponseWithString {
        void processFinish2(List<ThemesGson> result, List<String> input);
    }
}
