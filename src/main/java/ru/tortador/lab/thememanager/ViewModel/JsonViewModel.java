package ru.tortador.lab.thememanager.ViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.m;
import android.arch.lifecycle.r;
import android.arch.lifecycle.s;

import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.JsonLoaderHolder.JsonLoaderListener;
import ru.tortador.lab.thememanager.Network.JsonLoader;

/**
 * Turns a JsonLoader's callbacks into observable themes, names and messages.
 */
public class JsonViewModel extends AndroidViewModel {
    private String source;
    private JsonLoader loader;

    private final m<List<ThemesGson>> themesData = new m<>();
    private final m<List<String>> namesData = new m<>();
    private final m<String> messageData = new m<>();

    private void load() {
        // Source, cache directory and listener are set again before every load, so reload runs
        // with the same settings.
        loader.setSource(source);
        loader.setCacheDir(a().getCacheDir());
        loader.setListener(new JsonLoaderListener() {
            @Override
            public void onMessage(String message) {
                // null becomes "" so observers of messageData never receive null.
                if (message == null) {
                    message = "";
                }
                messageData.a(message);
            }

            @Override
            public void onLoaded(List<ThemesGson> list, List<String> nameList) {
                themesData.a(list);
                namesData.a(nameList);
            }

            // Status messages are not forwarded anywhere.
            @Override
            public void onStatus(String message) {
            }
        });

        loader.load();
    }

    public JsonViewModel(Application application, String source, JsonLoader loader) {
        super(application);
        this.source = source;
        this.loader = loader;
        load();
    }

    public LiveData<List<ThemesGson>> getThemesData() {
        return themesData;
    }

    public LiveData<String> getMessageData() {
        return messageData;
    }

    public LiveData<List<String>> getNamesData() {
        return namesData;
    }

    public void reload() {
        load();
    }

    /**
     * Creating JsonViewModelFactory
     */
    public static class JsonViewModelFactory extends s.b {

        private final Application application;
        private final String source;
        private final JsonLoader loader;

        public JsonViewModelFactory(Application application, String source, JsonLoader loader) {
            this.application = application;
            this.source = source;
            this.loader = loader;
        }

        @Override
        public <T extends r> T a(Class<T> modelClass) {
            // The factory hands over its own loader instance, so every model it builds shares that
            // loader.
            return (T) new JsonViewModel(application, source, loader);
        }
    }

}
