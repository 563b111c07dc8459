/*
 * Downloads a JSON list of themes from a given URL on a background thread, parses it with Gson and
 * publishes it through a LiveData that the UI observes. Each new instance starts one fetch from
 * its constructor, so observers get the list once it arrives. Any failure is logged and the app's
 * cache directory is deleted instead. The nested factory lets ViewModelProvider build the model
 * with the URL it needs.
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

public class ProfileApiViewModel extends AndroidViewModel {

    private String tag = "ProfileApiViewModel";

    private String url;

    private final MutableLiveData<List<ThemesGson>> themes = new MutableLiveData<>();
    private final MutableLiveData<String> status = new MutableLiveData<>();

    public ProfileApiViewModel(Application mainApplication, String url) {
        super(mainApplication);
        this.url = url;
        // The request begins as soon as the model is built, so nothing else needs to call a load
        // method.
        fetchThemes();
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory; it stops at the
     * first child that cannot be removed and returns false, and also returns false for null or a
     * path that is neither file nor directory.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list())
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;
            return fileOrDirectory.delete();
        }

        return fileOrDirectory != null && fileOrDirectory.isFile() && fileOrDirectory.delete();
    }

    private void fetchThemes() {
        // A separate thread is needed because Android rejects network calls on the main thread,
        // and postValue is used since setValue must run on the main thread.
        new Thread(() -> {
            OkHttpClient client = new OkHttpClient();
            Request req = new Request.Builder().url(url).build();

            Log.i(tag, "Creating OkHTTP");
            try {
                Response response = client.newCall(req).execute();

                if(!response.isSuccessful()) {
                    Log.e(tag, "Bad server response: " + response.code());
                    // Throwing here sends non-2xx replies through the same catch as network and
                    // parse errors.
                    throw new IOException("Bad server response: " + response.code() + " " + response.message());
                }

                Log.i(tag, "Reading JSON");

                String json = response.body().string();

                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<ThemesGson> type, which
                // erasure would otherwise lose.
                List<ThemesGson> list = gson.fromJson(json, new TypeToken<List<ThemesGson>>(){}.getType());
                themes.postValue(list);

            }catch (Exception e){
                Log.e(tag, "General fault! " + e.getMessage());
                clearCache();
            }
        }).start();
    }

    private void clearCache(){
        try {
            // The boolean result and any exception are discarded, so a partly deleted cache goes
            // unreported.
            deleteRecursive(getApplication().getCacheDir());
        }catch (Exception ignored){}
    }

    public LiveData<List<ThemesGson>> getThemes() { return themes; }

    public LiveData<String> getStatus() { return status; }


    public static class ProfileApiFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final String url;

        public ProfileApiFactory(Application application, String url){
            this.application = application;
            this.url = url;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is ignored, so this factory only ever yields a ProfileApiViewModel.
            return (T) new ProfileApiViewModel(application, url);
        }
    }
}
