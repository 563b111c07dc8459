/*
 * Looks up the size of a remote file. The constructor starts a background connection to the url
 * and posts the reported Content-Length to sizeData, in whole megabytes. An IOException posts
 * nothing.
 */
package ru.tortador.lab.thememanager.ViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileSizeViewModel extends AndroidViewModel {
    private String url;

    private MutableLiveData<String> sizeData = new MutableLiveData<>();

    private void loadFileSize() {
        new Thread(() -> {
            try {
                URL fileUrl = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
                conn.connect();

                // Integer division truncates: 5,767,168 bytes gives "5 MB", anything under
                // 1,048,576 bytes gives "0 MB", and an unknown length of -1 also gives "0 MB".
                String size = (conn.getContentLength() / 1024 / 1024) + " MB";
                sizeData.postValue(size);
            } catch (IOException e) {
            }
        }).start();
    }

    public FileSizeViewModel(Application application, String url) {
        super(application);

        this.url = url;

        loadFileSize();
    }

    public LiveData<String> getSizeData() {
        return sizeData;
    }

    public static class FileSizeViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final String url;

        public FileSizeViewModelFactory(Application application, String url) {
            this.application = application;
            this.url = url;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is not consulted; each call creates a new FileSizeViewModel for the
            // stored url.
            return (T) new FileSizeViewModel(application, url);
        }
    }
}
