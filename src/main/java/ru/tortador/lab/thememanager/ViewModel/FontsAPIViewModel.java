/*
 * Loads the font catalogue for the device language and lets the caller filter it by type. A worker
 * thread posts the shuffled contents of a cache file, then fetches fresh JSON and retries once in
 * English when the reply is an empty list. It saves the reply as the new cache file and posts it
 * shuffled if its text differs from the cached text. filterFonts reads the current fontsData value
 * on a background task and posts the matching fonts to filteredFonts. A failed fetch or parse
 * posts the exception text to errorData and deletes the cache file.
 */
package ru.tortador.lab.thememanager.ViewModel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.tortador.lab.thememanager.Classes.FontData;
import ru.tortador.lab.thememanager.Network.RequestUrls;

public class FontsAPIViewModel extends AndroidViewModel {
    private String logTag = "FontsAPIViewModel";
    private String cacheFileName = "Rest-Font.json";

    /**
     * Three-letter ISO 639-2 code set by the constructor; once a reply comes back empty it is
     * switched to "eng" and stays so for later reloads.
     */
    private String language = "";

    private final MutableLiveData<List<FontData>> fontsData = new MutableLiveData<>();
    private final MutableLiveData<List<FontData>> filteredFonts = new MutableLiveData<>();
    private final MutableLiveData<String> errorData = new MutableLiveData<>();

    private void loadFonts() {
        new Thread(() -> {
            try {
                Gson gson = new Gson();

                String available = "";
                final File cacheFile = new File(getApplication().getCacheDir(), cacheFileName);

                if(cacheFile.exists()) {
                    try {
                        try (Scanner scanner = new Scanner(cacheFile)) {
                            // The \A delimiter makes next() return the whole file as one token; an
                            // empty file makes it throw, the catch below absorbs that, and
                            // available stays "".
                            available = scanner.useDelimiter("\\A").next();
                        }
                        List<FontData> cache = gson.fromJson(available, FontData.getTypeToken());

                        Collections.shuffle(cache);

                        fontsData.postValue(cache);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //Fetch Data from Server
                String source = fetchFontsJson();

                List<FontData> list = gson.fromJson(source, FontData.getTypeToken());

                /*
                    If not received any data in this language setting en language as default
                */
                if (list.isEmpty()) {
                    // Only one retry is made; if the English list is also empty, it is still
                    // cached, and posted when its text differs.
                    language = "eng";
                    source = fetchFontsJson();
                    list = gson.fromJson(source, FontData.getTypeToken());
                }

                //Write data to file
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
                    // The raw reply text is cached, not the shuffled list, so the comparison below
                    // works on unshuffled server text.
                    fileOutputStream.write(source.getBytes());
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e) {
                    Log.e(logTag, "Failure to save Cache: " + e);
                }

                // Equal hash codes are taken to mean the reply matches the cache, so a repeated
                // reply does not replace the list already shown. With no cache file available is
                // "", hash 0, so any reply with a non-zero hash is posted.
                if(available.hashCode() != source.hashCode()) {
                    Collections.shuffle(list);
                    fontsData.postValue(list);
                }
            } catch (IOException | RuntimeException e) {
                // A failed request or a reply that does not parse lands here. The cache file is
                // deleted so the next load starts without cached data.
                Log.i(logTag, "Fail to get font API data: " + e);
                errorData.postValue(e.toString());

                try {
                    File cacheFile = new File(getApplication().getCacheDir(), cacheFileName);
                    cacheFile.delete();
                } catch (Exception e1) {}
            }
        }).start();
    }

    private String fetchFontsJson() throws IOException {
        String url = RequestUrls.getFontsUrl(language);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();

        if (!response.isSuccessful())
            throw new IOException("Bad server response: " + response.code() + " " + response.message());

        return response.body().string();
    }

    public FontsAPIViewModel(Application application) {
        super(application);
        // The language must be set before loadFonts, since its thread builds the URL from it.
        language = Locale.getDefault().getISO3Language();
        loadFonts();
    }

    /**
     * The flags combine as OR: each font whose type matches a set flag is kept, in fontsData
     * order, and roundedFont selects TYPE_BOLD entries. With all flags false an empty list is
     * posted; with no fontsData value yet nothing is posted.
     */
    @SuppressLint("StaticFieldLeak")
    public void filterFonts(boolean serifFont, boolean handFont, boolean roundedFont) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // getValue returns the last value applied, so a list that was posted but not yet
                // dispatched is not seen here.
                List<FontData> fontData = getFontsData().getValue();
                List<FontData> filterdFontsData = new ArrayList<>();
                if (fontData != null) {
                    for (int i = 0; i < fontData.size(); i++) {
                        FontData data = fontData.get(i);
                        if (serifFont && data.getType().equals(FontData.TYPE_SERIF)) {
                            filterdFontsData.add(data);
                        }
                        if (handFont && data.getType().equals(FontData.TYPE_HANDWRITTEN)) {
                            filterdFontsData.add(data);
                        }
                        if (roundedFont && data.getType().equals(FontData.TYPE_BOLD)) {
                            filterdFontsData.add(data);
                        }
                    }

                    filteredFonts.postValue(filterdFontsData);
                }
                return null;
            }
        }.execute();
    }

    public void reload() {
        loadFonts();
    }

    public LiveData<String> getErrorData() {
        return errorData;
    }

    public LiveData<List<FontData>> getFontsData() {
        return fontsData;
    }

    public LiveData<List<FontData>> getFilteredFonts() {
        return filteredFonts;
    }

    /**
     * Creating FontsAPIViewModelFactory
     */
    public static class FontsAPIViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;

        public FontsAPIViewModelFactory(Application application) {
            this.application = application;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new FontsAPIViewModel(application);
        }
    }

}
