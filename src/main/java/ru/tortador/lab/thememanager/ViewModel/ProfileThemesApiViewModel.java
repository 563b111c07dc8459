/*
 * Fetches a theme list from a url given by the caller on a background thread and posts the parsed
 * ThemesGson list to themesData as received, with no local cache used. A non-2xx status or any
 * other failure posts the fixed text "Error" to errorData and deletes everything under the app
 * cache directory. The first fetch starts in the constructor and reload starts another.
 */
package ru.tortador.lab.thememanager.ViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.tortador.lab.thememanager.Classes.ThemesGson;

public class ProfileThemesApiViewModel extends AndroidViewModel {
    private String logTag = "ProfileThemesApi";

    private String url;

    private final MutableLiveData<List<ThemesGson>> themesData = new MutableLiveData<>();
    private final MutableLiveData<String> errorData = new MutableLiveData<>();

    /**
     * Depth-first delete: children go before their directory, and the first failed delete stops
     * the walk with false. Null, or a path that is neither a file nor a directory, returns false.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;
            }
            return fileOrDirectory.delete();
        }
        return fileOrDirectory != null && fileOrDirectory.isFile() && fileOrDirectory.delete();
    }

    private void fetchThemes() {
        new Thread(() -> {

            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder().url(url).build();

            Log.i(logTag, "Creating OkHTTP");
            try {
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    Log.e(logTag, "Bad server response: " + response.code());
                    // Turning a bad status into an exception routes it through the single catch
                    // below, which treats every failure alike.
                    throw new IOException("Bad server response: " + response.code() + " " + response.message());
                }

                Log.i(logTag, "Reading JSON");
                String themesJSON = response.body().string();
                Gson gson = new Gson();
                // The anonymous TypeToken subclass captures List<ThemesGson> as a runtime type, so
                // Gson builds ThemesGson elements rather than generic maps.
                List<ThemesGson> themesGsonList = gson.fromJson(themesJSON, new TypeToken<List<ThemesGson>>(){}.getType());

                themesData.postValue(themesGsonList);
            }catch (Exception e) {
                errorData.postValue("Error");
                Log.e(logTag, "General fault! " + e.getMessage());
                // This also deletes the Rest-Font.json file that FontsAPIViewModel keeps in the
                // same cache directory, so its next load starts without cached fonts.
                clearCache();
            }
        }).start();
    }


    private void clearCache() {
        try {
            deleteRecursive(getApplication().getCacheDir());
        } catch (Exception e) {
        }
    }

    public ProfileThemesApiViewModel(Application application, String url) {
        super(application);
        this.url = url;
        fetchThemes();
    }

    public void reload() {
        fetchThemes();
    }

    /**
     * Get Live data
     */

    public LiveData<List<ThemesGson>> getThemesData() {
        return themesData;
    }

    public LiveData<String> getErrorData() {
        return errorData;
    }

    /**
     * Creating ProfileThemesApiViewModelFactory
     */
    public static class ProfileThemesApiViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final String url;

        public ProfileThemesApiViewModelFactory(Application application, String url) {
            this.application = application;
            this.url = url;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is not consulted; each call builds a new view model for the stored url.
            return (T) new ProfileThemesApiViewModel(application, url);
        }
    }
}
