/*
 * Hands its file name and the app cache directory to the given ThemeLoader, installs a callback
 * and starts the loader. Loaded themes, names and error messages are then posted to three LiveData
 * fields, and because postValue is used the callback may run on any thread. reload repeats the
 * whole setup on the same loader instance and replaces its listener; status messages are
 * discarded.
 */
package ru.tortador.lab.thememanager.ViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.callbacks.ThemeLoadCallback;
import ru.tortador.lab.thememanager.Network.ThemeLoader;

/**
 * Turns a ThemeLoader's callbacks into observable themes, names and messages.
 */
public class JsonViewModel extends AndroidViewModel {
    private String source;
    /**
     * Supplied from outside; a factory holds one loader and hands that same instance to every view
     * model it creates.
     */
    private ThemeLoader loader;

    private final MutableLiveData<List<ThemesGson>> themesData = new MutableLiveData<>();
    private final MutableLiveData<List<String>> namesData = new MutableLiveData<>();
    private final MutableLiveData<String> messageData = new MutableLiveData<>();

    private void load() {
        loader.setFileName(source);
        loader.setCacheDirectory(getApplication().getCacheDir());
        loader.setListener(new ThemeLoadCallback() {
            @Override
            public void showError(String message) {
                // Null becomes "", so observers of messageData always get a non-null string.
                if (message == null) {
                    message = "";
                }
                messageData.postValue(message);
            }

            @Override
            public void onThemesLoaded(List<ThemesGson> list, List<String> nameList) {
                // Themes and names go out in two separate posts, so an observer of one may run
                // before the other has its new value.
                themesData.postValue(list);
                namesData.postValue(nameList);
            }

            @Override
            public void showStatus(String message) {
            }
        });

        // Started only after file name, cache directory and listener are set, so its first
        // callback already reaches this listener.
        loader.start();
    }

    public JsonViewModel(Application application, String source, ThemeLoader loader) {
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
    public static class JsonViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final String source;
        private final ThemeLoader loader;

        public JsonViewModelFactory(Application application, String source, ThemeLoader loader) {
            this.application = application;
            this.source = source;
            this.loader = loader;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new JsonViewModel(application, source, loader);
        }
    }

}
