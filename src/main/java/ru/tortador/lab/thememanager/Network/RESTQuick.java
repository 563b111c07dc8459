/*
 * Fetches a yes/no flag from a server. The constructor stores the url and at once starts one
 * background GET. A reply body of exactly "true" or "false", in any letter case, is posted to the
 * LiveData that getResult returns. Any other body, or a failed request, is logged and leaves that
 * LiveData without a value.
 */
package ru.tortador.lab.thememanager.Network;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RESTQuick extends AndroidViewModel {
    private String url;

    private final MutableLiveData<Boolean> result = new MutableLiveData<>();

    private void fetchResult() {
        new Thread(() -> {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                Response response = client.newCall(request).execute();

                String received = response.body().string();
                // No trimming is done, so a body such as "true\n" or "1" posts nothing; postValue
                // is used because this runs on the worker thread.
                if(received.equalsIgnoreCase("true") || received.equalsIgnoreCase("false")) {
                    result.postValue(Boolean.valueOf(received));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    public RESTQuick(Application application, String url) {
        super(application);
        this.url = url;
        // url must be assigned before this call, since the started thread reads it.
        fetchResult();
    }


    public LiveData<Boolean> getResult() { return result; }

    /**
     * Creating RESTQuickFactory
     */
    public static class RESTQuickFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final String url;

        public RESTQuickFactory(Application application, String url) {
            this.application = application;
            this.url = url;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is not consulted; every call returns a new RESTQuick for the stored
            // application and url.
            return (T) new RESTQuick(application, url);
        }
    }

}
